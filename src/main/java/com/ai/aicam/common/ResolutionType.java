package com.ai.aicam.common;

/**
 * The resolution type used by the camera
 *
 */
public enum ResolutionType {
    Surface,
    Picture,
    Preview
}
