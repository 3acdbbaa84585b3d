package com.jixiang.module_base.burypoint;

/**
 * Event ids of recorded clicks.
 */
public class BusyPointButtonViewQuery {
    /** A tap on the ongoing notification. */
    public static final String bh_tzl = "bh_tzl";
}
