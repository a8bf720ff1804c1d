package com.elrotec.puzzle.graBLOX;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
