/*
 * Info-level logging under the fixed tag PLog; a null message prints as "null".
 */
package com.jixiang.module_base.utils;

import android.util.Log;

public class PLog {
    public static void pi(String msg) {
        Log.i("PLog", String.valueOf(msg));
    }
}
