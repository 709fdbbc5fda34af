package com.ai.aicam.common;

/**
 * The camera focus modes
 *
 */
public enum FocusMode {
    /**
     * Each value maps to a Camera.Parameters FOCUS_MODE_* string in isFocusModeSupported.
     */
    Auto,
    Macro,
    ContinuousPhoto,
    ContinuousVideo
}
