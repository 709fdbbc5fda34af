package com.ai.aicam;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
