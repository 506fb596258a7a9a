/*
 * Resolves a color state list for a resource id, and hands drawables to k.a().a. On API 23 and
 * later it calls Context.getColorStateList; on older versions it first checks a per-Context cache,
 * then inflates the XML itself, then falls back to d.b. The cache maps each Context to a
 * SparseArray of entries keyed by resource id. Each entry holds the inflated list with the
 * Configuration it was made under, and every cache read and write holds the d_3 lock.
 */
package android.support.v7.c.a;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.annotation.aa;
import android.support.annotation.l;
import android.support.annotation.o;
import android.support.annotation.z;
import android.support.v4.content.d;
import android.support.v7.widget.k;
import android.util.Log;
import android.util.SparseArray;
import android.util.TypedValue;

import java.util.WeakHashMap;

public final class AppCompatResources {

    private static final String a_4 = "AppCompatResources";
    /**
     * One TypedValue per thread, reused by e() so the type check does not allocate a new
     * TypedValue on each call.
     */
    private static final ThreadLocal<TypedValue> b = new ThreadLocal<>();
    /**
     * Weakly keyed by Context, so a context's cached lists can be dropped once nothing else refers
     * to that context.
     */
    private static final WeakHashMap<Context, SparseArray<a>> c = new WeakHashMap<>(0);
    private static final Object d_3 = new Object();

    private AppCompatResources() {
    }

    public static ColorStateList a(@z Context context, @l int resId) {
        ColorStateList colorStateList;
        if(Build.VERSION.SDK_INT >= 23) {
            colorStateList = context.getColorStateList(resId);
        } else {
            // Below API 23 a cached list that is valid for the current configuration wins. Only a
            // non-null inflation result is cached, so plain color values and failed inflations
            // reach d.b on every call.
            colorStateList = d(context, resId);
            if(colorStateList == null) {
                colorStateList = c(context, resId);
                if(colorStateList != null) {
                    a(context, resId, colorStateList);
                } else {
                    colorStateList = d.b(context, resId);
                }
            }
        }

        return colorStateList;
    }

    @aa
    public static Drawable b(@z Context context, @o int resId) {
        return k.a().a(context, resId);
    }

    @aa
    private static ColorStateList c(Context context, int resId) {
        ColorStateList colorStateList;
        // Plain color values are left for the caller's fallback, and only other resources are
        // parsed here as XML. Any exception during inflation is logged and becomes null, which
        // also sends the caller to the fallback.
        if(e(context, resId)) {
            colorStateList = null;
        } else {
            Resources resources = context.getResources();
            XmlResourceParser parser = resources.getXml(resId);

            try {
                colorStateList = android.support.v7.c.a.a.a(resources, parser, context.getTheme());
            } catch (Exception e) {
                Log.e("AppCompatResources", "Failed to inflate ColorStateList, leaving it to the framework", e);
                colorStateList = null;
            }
        }

        return colorStateList;
    }

    @aa
    private static ColorStateList d(@z Context context, @l int resId) {
        synchronized (d_3) {
            SparseArray<a> entries = c.get(context);
            if (entries != null && entries.size() > 0) {
                a entry = entries.get(resId);
                if (entry != null) {
                    // An entry is reused only while its stored Configuration equals the context's
                    // current one. After a change such as rotation the entry is removed and null
                    // is returned, so the caller inflates again.
                    if (entry.b.equals(context.getResources().getConfiguration())) {
                        return entry.a;
                    }

                    entries.remove(resId);
                }
            }
        }

        return null;
    }

    private static void a(@z Context context, @l int resId, @z ColorStateList colorStateList) {
        synchronized (d_3) {
            SparseArray<a> entries = c.get(context);
            if (entries == null) {
                entries = new SparseArray<>();
                c.put(context, entries);
            }

            // An id already present is overwritten; the Configuration is stored so d() can detect
            // stale entries.
            entries.append(resId, new a(colorStateList, context.getResources().getConfiguration()));
        }
    }

    // true when the resource resolves to a plain color value (TypedValue color int types)
    private static boolean e(@z Context context, @l int resId) {
        Resources resources = context.getResources();
        TypedValue value = a();
        // resolveRefs is true, so the type check sees the final value rather than an intermediate
        // reference.
        resources.getValue(resId, value, true);
        return value.type >= 28 && value.type <= 31;
    }

    @z
    private static TypedValue a() {
        TypedValue value = b.get();
        if (value == null) {
            value = new TypedValue();
            b.set(value);
        }

        return value;
    }

    private static class a {
        final ColorStateList a;
        final Configuration b;

        a(@z ColorStateList colorStateList, @z Configuration configuration) {
            this.a = colorStateList;
            this.b = configuration;
        }
    }
}
