package com.emilsjolander.components.stickylistheaders;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
