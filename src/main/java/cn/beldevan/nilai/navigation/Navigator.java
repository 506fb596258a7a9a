/*
 * Central launcher for the app's screens, started each time from the application context.
 * dispatchPush turns a push message type and its JSON payload into navigation. If the home
 * activity is alive it opens the target directly; otherwise it starts LauncherActivity with the
 * target intent in its "action" extra. The other static helpers each build and start a single
 * screen.
 */
package cn.beldevan.nilai.navigation;

import android.content.Intent;

import cn.beldevan.nilai.activity.LauncherActivity;
import cn.beldevan.nilai.activity.NewHomeActivity;
import cn.beldevan.nilai.activity.PCCMainActivity;
import cn.beldevan.nilai.activity.PlayDetailActivity;
import cn.beldevan.nilai.activity.PlayEditActivity;
import cn.beldevan.nilai.activity.RefundPolicyActivity;
import cn.beldevan.nilai.activity.ServiceDetailActivity;
import cn.beldevan.nilai.activity.WebViewActivity;

import com.zenteno.account.session.AccountManager;
import com.zenteno.core.AppContainer;
import com.zenteno.core.log.Logger;

import org.json.JSONObject;

public class Navigator {
    /**
     * Values passed as the "__index" extra of the main page.
     */
    public static final int INDEX_FIRST = 0;
    public static final int INDEX_SECOND = 1;

    public static void dispatchPush(String type, JSONObject content) {
        try {
            // Unknown types fall through with no effect; a missing key or a null type throws, and
            // the catch below logs it.
            if (type.equals("activity")) {
                String url = content.getString("webURL");
                if (isHomeActivityAlive()) {
                    AppContainer.appContext.startActivity(createWebIntent(url));
                } else {
                    startLauncher(createWebIntent(url));
                }
            } else if (type.equals("guide")) {
                String userId = content.getString("guideId");
                if (isHomeActivityAlive()) {
                    // With the home activity alive, the main page opens on its first index; the
                    // launcher path below sends no "__index" extra.
                    startMainPage(userId, INDEX_FIRST);
                } else {
                    Intent intent = new Intent(AppContainer.appContext, PCCMainActivity.class);
                    intent.setPackage(AppContainer.appContext.getPackageName())
                            .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                            .putExtra("__user_id", userId);
                    startLauncher(intent);
                }
            } else if (type.equals("index")) {
               // Starts the launcher only when no activity is on top; otherwise this push does
               // nothing.
               if(AppContainer.getTopActivity()==null){
                   startLauncher(null);
               }
            }

        } catch (Exception e) {
            Logger.error("MIPushReceiver", "无法解析push消息" + content.toString(), e);
        }
    }

    /**
     * The target intent, which may be null, is put in the "action" extra.
     */
    public static void startLauncher(Intent action) {
        Intent intent = new Intent(AppContainer.appContext, LauncherActivity.class)
                .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                .putExtra("action", action);

        AppContainer.appContext.startActivity(intent);
    }

    public static void startMainPage(String userId, int index) {
        Intent intent = new Intent(AppContainer.appContext, PCCMainActivity.class);
        // FLAG_ACTIVITY_NEW_TASK is set because the start comes from the application context
        // rather than from an Activity.
        intent.setPackage(AppContainer.appContext.getPackageName())
                .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                .putExtra("__user_id", userId)
                .putExtra("__index", index);

        AppContainer.appContext.startActivity(intent);
    }

    public static void logoutAccount() {
        AccountManager.getInstance().startLoginActivity();
    }

    private static Intent createWebIntent(String url) {
        Intent intent= new Intent(AppContainer.appContext, WebViewActivity.class);
        intent.setPackage(AppContainer.appContext.getPackageName())
                .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                .putExtra("webUrl", url);
        return intent;
    }

    public static void startPlayEdit(int type) {
        Intent intent = new Intent(AppContainer.appContext, PlayEditActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("type", type);
        AppContainer.appContext.startActivity(intent);
    }

    public static void startServiceDetail(String serviceId, int serviceType) {
        // Flags are left as ServiceDetailActivity.createIntent set them.
        Intent intent = ServiceDetailActivity.createIntent(AppContainer.appContext, serviceId, serviceType);
        AppContainer.appContext.startActivity(intent);
    }

    public static void startRefundPolicy(int refundPolicy) {
        Intent intent = new Intent(AppContainer.appContext, RefundPolicyActivity.class);
        intent.putExtra("refundPolicy", refundPolicy);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        AppContainer.appContext.startActivity(intent);
    }

    public static void startPlayDetail(String serviceId) {
        Intent intent = PlayDetailActivity.createIntent(AppContainer.appContext, serviceId);
        // setFlags replaces any flags createIntent had set with NEW_TASK alone.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        AppContainer.appContext.startActivity(intent);
    }

    /**
     * Asks AppContainer whether an activity matching the home activity's class name as a prefix is
     * present.
     */
    private static boolean isHomeActivityAlive() {
        return AppContainer.hasActivityWithPrefix(NewHomeActivity.class.getName());
    }
}
