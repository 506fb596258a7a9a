/*
 * Sends an error-log event to the server on a background thread, tagged with the current user's
 * id.
 */
package cn.beldevan.nilai.tracking;

import cn.beldevan.nilai.api.NilaiApi;
import cn.beldevan.nilai.data.User;
import cn.beldevan.nilai.user.UserSession;

import com.zenteno.core.AppContainer;

public class StatReporter {
    public void reportEvent(final int type, final String title, final String message) {
        AppContainer.runInBackground(new Runnable() {
            @Override
            public void run() {
                NilaiApi api = new NilaiApi();
                User session = UserSession.getInstance().getUser();
                // With no user in the session, the event is dropped and nothing is queued for
                // later.
                if (session != null) {
                    api.uploadErrorLog(type, session.userId, title, message);
                }
            }
        });
    }
}
