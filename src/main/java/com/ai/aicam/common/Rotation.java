package com.ai.aicam.common;

/**
 * The rotation changes of the device
 *
 */
public enum Rotation {
    /**
     * Values correspond in order to Surface.ROTATION_0, _90, _180 and _270.
     */
    Rotation_0,
    Rotation_90,
    Rotation_180,
    Rotation_270
}
