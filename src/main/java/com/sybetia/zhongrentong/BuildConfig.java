package com.sybetia.zhongrentong;

public final class BuildConfig {
    public static final boolean DEBUG = true;
}
