package com.samsung.swift.app.kiesair;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
