package com.norvedor.tachistoscopio;

public final class BuildConfig {
    public static final boolean DEBUG = false;
}
