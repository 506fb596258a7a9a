/*
 * Drives the launcher screen through both of its start paths under Robolectric and checks that
 * each ends on the home screen. On a first start the guide pager shows, the test jumps to its last
 * page and taps the one visible start button. On a later start the stored version code is seeded
 * first, so the splash image shows instead, and the main looper clock is moved on until the home
 * screen is launched. Both tests end in assertHomeStarted, which checks that the launcher finished
 * and builds the home activity from the exact intent it sent.
 */
package cn.beldevan.nilai.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import cn.beldevan.nilai.R;

import com.zenteno.core.display.PreferenceUtil;
import com.zenteno.core.display.SystemInfo;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LauncherActivityTest {

    @Test
    public void firstStartShowsGuidePagesThenHome() {
        LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        ViewPager pager = (ViewPager) launcher.findViewById(R.id.view_pager);
        assertEquals(View.VISIBLE, pager.getVisibility());
        assertEquals(View.GONE, launcher.findViewById(R.id.iv_launcher).getVisibility());
        // Three guide pages are expected, so index 2 below is the last one.
        assertEquals(3, pager.getAdapter().getCount());

        pager.setCurrentItem(2, false);
        // Idling the main looper lets the pager lay out the page it jumped to without animation.
        shadowOf(Looper.getMainLooper()).idle();
        View start = null;
        // The pager also keeps neighbouring pages as children, so the start button is taken as the
        // one that is visible. If none is visible, start stays null and the click below throws.
        for (int i = 0; i < pager.getChildCount(); i++) {
            View button = pager.getChildAt(i).findViewById(R.id.btn_start_go);
            if (button.getVisibility() == View.VISIBLE) {
                start = button;
            }
        }
        start.performClick();

        assertHomeStarted(launcher);
        // Finishing the guide should store the current version code, which is what makes the next
        // launch a later one.
        assertEquals(SystemInfo.versionCode, PreferenceUtil.getInt("version_code", -1));
    }

    @Test
    public void laterStartShowsSplashThenHome() {
        // Seeding the current version code in advance makes this launch take the splash path.
        PreferenceUtil.put("version_code", SystemInfo.versionCode);
        LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        assertEquals(View.VISIBLE, launcher.findViewById(R.id.iv_launcher).getVisibility());
        assertEquals(View.GONE, launcher.findViewById(R.id.view_pager).getVisibility());

        // Moving the looper clock on by 1500 ms lets the splash's delayed step run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertHomeStarted(launcher);
    }

    private void assertHomeStarted(LauncherActivity launcher) {
        // getNextStartedActivity removes the intent it returns, so this helper can check only one
        // launch per activity.
        Intent next = shadowOf(launcher).getNextStartedActivity();
        assertEquals(NewHomeActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(launcher.isFinishing());

        NewHomeActivity home = Robolectric.buildActivity(NewHomeActivity.class, next).setup().get();
        TextView homeTab = (TextView) home.findViewById(R.id.tv_tab_main);
        assertEquals("首页", homeTab.getText().toString());
        assertTrue(homeTab.isShown());
        assertTrue(home.findViewById(R.id.tv_tab_me).isShown());
    }
}
