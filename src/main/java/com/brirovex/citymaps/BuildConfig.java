package com.brirovex.citymaps;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
