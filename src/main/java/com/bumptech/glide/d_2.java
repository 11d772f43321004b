package com.bumptech.glide;

import android.content.Context;
import android.content.SharedPreferences;

/** Small shared static helpers (error rethrow, HTTP method rule, onboarding flag). */
public final class d_2 {

    private d_2() {
    }

    /** Rethrows errors that must never be swallowed; anything else returns normally. */
    public static void z(Throwable t) {
        if (t instanceof VirtualMachineError) {
            throw (VirtualMachineError) t;
        }
        if (t instanceof ThreadDeath) {
            throw (ThreadDeath) t;
        }
        if (t instanceof LinkageError) {
            throw (LinkageError) t;
        }
    }

    /** Whether an HTTP method may carry a request body (every method but GET and HEAD). */
    public static boolean p(String method) {
        return !(method.equals("GET") || method.equals("HEAD"));
    }

    /** Records that onboarding was completed (read back by AppIntroActivity at start). */
    public static void v(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("wave_onboarding", Context.MODE_PRIVATE);
        prefs.edit().putBoolean("onboarding_completed", true).putInt("onboarding_version", 1).apply();
    }
}
