package com.netease.sixteenhour.activity;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
