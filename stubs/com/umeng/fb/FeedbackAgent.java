// Stand-in for the Umeng feedback SDK (plain: no feedback service, so there are no replies to sync and no
// feedback screen to open).
package com.umeng.fb;

import android.content.Context;

public class FeedbackAgent {
    private final Context context;

    public FeedbackAgent(Context context) {
        this.context = context;
    }

    public void sync() {
    }

    public void startFeedbackActivity() {
    }
}
