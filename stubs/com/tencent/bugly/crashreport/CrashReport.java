/*
 * A plain stand-in for com.tencent.bugly.crashreport.CrashReport with the one member this app
 * calls. It reports nothing and makes no network connection.
 */
package com.tencent.bugly.crashreport;

import android.content.Context;

public class CrashReport {

    public static void initCrashReport(Context context, String appId, boolean isDebug) {
    }
}
