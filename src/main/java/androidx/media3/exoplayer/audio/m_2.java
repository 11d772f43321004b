package androidx.media3.exoplayer.audio;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;
import android.widget.TextView;
import android.widget.Toast;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.LifecycleCoroutineScope;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LifecycleOwnerKt;
import java.util.Iterator;

/** Small shared helpers: toasts from string resources, log lines, string building, preferences. */
public final class m_2 {

    private m_2() {
    }

    /** Lifecycle scope of a fragment's view (message: what was checked to be non-null). */
    public static LifecycleCoroutineScope c(Fragment fragment, String message) {
        LifecycleOwner owner = fragment.getViewLifecycleOwner();
        if (owner == null) {
            throw new NullPointerException(message);
        }
        return LifecycleOwnerKt.getLifecycleScope(owner);
    }

    /** The exception for a collection that should have been empty. */
    public static RuntimeException e(Iterator<?> iterator) {
        return new IllegalStateException("Unexpected element: " + iterator.next());
    }

    /** Text of an edit field. */
    public static String g(TextView editText) {
        return String.valueOf(editText.getText());
    }

    public static String j(String first, Object second) {
        return first + second;
    }

    public static String k(String s1, Object v1, String s2, Object v2, String s3) {
        return s1 + v1 + s2 + v2 + s3;
    }

    public static StringBuilder l(String prefix, Object value, String suffix) {
        StringBuilder sb = new StringBuilder(prefix);
        sb.append(value);
        sb.append(suffix);
        return sb;
    }

    /** Logs prefix + value + suffix under tag. */
    public static void m(Object value, String prefix, String suffix, String tag) {
        Log.d(tag, prefix + value + suffix);
    }

    /** Stores a boolean preference. */
    public static void o(SharedPreferences prefs, String key, boolean value) {
        prefs.edit().putBoolean(key, value).apply();
    }

    /** Toast of a fragment's string resource. */
    public static void p(Fragment fragment, int resId, Context context, int duration) {
        Toast.makeText(context, fragment.getString(resId), duration).show();
    }

    /** Toast of a string resource. */
    public static void q(Context res, int resId, Context context, int duration) {
        Toast.makeText(context, res.getString(resId), duration).show();
    }

    public static void r(Context res, int resId, Context context, int duration) {
        q(res, resId, context, duration);
    }

    public static void s(Context res, int resId, Context context, int duration) {
        q(res, resId, context, duration);
    }

    /** Logs prefix + value + suffix under tag. */
    public static void t(String prefix, Object value, String suffix, String tag) {
        Log.d(tag, prefix + value + suffix);
    }

    /** Appends value to the builder and logs the line under tag. */
    public static void u(StringBuilder sb, Object value, String tag) {
        sb.append(value);
        Log.d(tag, sb.toString());
    }

    public static void u(String text, Object value, String tag) {
        Log.d(tag, text + value);
    }

    /** Appends s1, value, s2 to the builder. */
    public static StringBuilder v(StringBuilder sb, String s1, Object value, String s2) {
        sb.append(s1);
        sb.append(value);
        sb.append(s2);
        return sb;
    }

    /** Appends value to the builder and logs the line under tag. */
    public static void x(StringBuilder sb, Object value, String tag) {
        u(sb, value, tag);
    }

    public static void x(String text, Object value, String tag) {
        u(text, value, tag);
    }
}
