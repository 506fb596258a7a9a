/*
 * Shows short or long toasts from any thread using the application context. A caller already on
 * the main looper shows the toast at once; any other thread posts the same work to the main thread
 * through AppContainer.postToMain.
 */
package cn.beldevan.nilai.views;

import android.os.Looper;
import android.widget.Toast;

import com.zenteno.core.AppContainer;

public class ToastUtils {

    public static void showShort(final String message) {
        // myLooper() is null on a thread without a looper. The comparison then fails, so such
        // threads take the posting branch.
        if (Looper.myLooper() == Looper.getMainLooper()) {

            Toast.makeText(AppContainer.appContext, message, Toast.LENGTH_SHORT)
                 .show();
        } else {
            // The message is captured as final, so the toast uses the string from the time of the
            // call.
            AppContainer.postToMain(new Runnable() {
                @Override
                public void run() {

                    Toast.makeText(AppContainer.appContext, message, Toast.LENGTH_SHORT)
                         .show();
                }
            });
        }
    }

    public static void showLong(final String message) {
        // Same thread check and posting as showShort; only the duration differs.
        if (Looper.myLooper() == Looper.getMainLooper()) {

            Toast.makeText(AppContainer.appContext, message, Toast.LENGTH_LONG)
                 .show();
        } else {
            AppContainer.postToMain(new Runnable() {
                @Override
                public void run() {

                    Toast.makeText(AppContainer.appContext, message, Toast.LENGTH_LONG)
                         .show();
                }
            });
        }
    }

}
