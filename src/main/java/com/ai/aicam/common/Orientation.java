package com.ai.aicam.common;

/**
 * Defines the type of orientation possible for camera and activity
 *
 */
public enum Orientation {
    /**
     * The helpers report Portrait for every configuration that is not landscape.
     */
    Landscape,
    Portrait
}
