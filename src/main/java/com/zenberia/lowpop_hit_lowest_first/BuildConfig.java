package com.zenberia.lowpop_hit_lowest_first;

public final class BuildConfig {
    public static final boolean DEBUG = true;
}
