package com.music.download;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
