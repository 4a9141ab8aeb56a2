/*
 * Covers both sides of the blacklist: BlackListActivity saving ticked package names under
 * BLACKLIST_APPS, and MainService hiding its overlays while usage events show a listed package in
 * front. The service tests fake a foreground change by adding a MOVE_TO_FOREGROUND event to the
 * UsageStatsManager shadow and moving the paused main looper on by one second, which lets the
 * service's poll run. Device.window(MenuBar.class) is the panel and Device.window(null) the
 * button, and both are judged by visibility. Usage access at service start decides whether polling
 * runs at all, and a second start must not leave a second poll.
 */
package com.dorvovex.controlcenter;

import android.app.AppOpsManager;
import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.graphics.Color;
import android.os.Looper;
import android.os.Process;
import android.view.*;
import android.widget.*;

import com.dorvovex.controlcenter.Activities.BlackListActivity;
import com.dorvovex.controlcenter.Elements.MenuBar;
import com.dorvovex.controlcenter.Services.MainService;
import com.dorvovex.controlcenter.Tools.Utils;
import com.hanks.library.AnimateCheckBox;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.*;

import java.time.Duration;
import java.util.*;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

// Ticking apps on the blacklist screen, and the service hiding its overlays while a
// blacklisted app is in the foreground.
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class BlacklistTest {

    private final Context app = Device.app();

    @Before
    public void installApps() {
        // WhatsApp is the app that gets blacklisted and Chrome the app that brings the overlays
        // back.
        Device.installApp("com.android.chrome", "Chrome", Color.RED);
        Device.installApp("com.whatsapp", "WhatsApp", Color.GREEN);
    }

    @Test
    public void tickingAppsOnTheBlacklistScreenSavesThem() {
        // The app list loads in an AsyncTask; run it on the calling thread.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        BlackListActivity screen = Robolectric.buildActivity(BlackListActivity.class).setup().get();
        Device.idle();

        // A tap on the row toggles the app just as the box does, so after one of each both
        // packages are saved.
        row(screen, "WhatsApp").performClick();
        checkBox(screen, "Chrome").performClick();
        assertEquals(new HashSet<>(Arrays.asList("com.whatsapp", "com.android.chrome")), blacklist());
        // A second tap on Chrome's box removes it again: the saved set is rewritten on each
        // toggle, not only on leaving the screen.
        checkBox(screen, "Chrome").performClick();
        assertEquals(Collections.singleton("com.whatsapp"), blacklist());

        // Leaving restarts the service for the new list, but not one the user disabled.
        Utils.saveBoolean(Utils.ENABLED, false, app);
        // Cleared so the check below sees only starts made by the second screen.
        shadowOf(Device.app()).clearStartedServices();
        // A fresh screen is built and paused; pausing is the point of leaving the screen.
        Robolectric.buildActivity(BlackListActivity.class).setup().pause();
        assertNull(shadowOf(Device.app()).getNextStartedService());
    }

    @Test
    public void overlaysHideWhileABlacklistedAppIsInFrontAndComeBackForOthers() {
        // Grants what the service checks, including usage access, as the no-access test shows by
        // taking that back afterwards.
        Device.grantAll();
        Utils.saveStringSet(Utils.BLACKLIST_APPS, Collections.singleton("com.whatsapp"), app);
        // startCommand(0, 1) calls onStartCommand with no flags and start id 1.
        Robolectric.buildService(MainService.class).create().startCommand(0, 1);
        Device.idle();

        foreground("com.whatsapp", 2);
        // Both overlays go GONE, not only the panel.
        assertEquals(View.GONE, Device.window(MenuBar.class).getVisibility());
        assertEquals(View.GONE, Device.window(null).getVisibility());

        // Chrome's event is 1 minute old, newer than WhatsApp's at 2 minutes, so Chrome counts as
        // the foreground app and both overlays return.
        foreground("com.android.chrome", 1);
        assertEquals(View.VISIBLE, Device.window(MenuBar.class).getVisibility());
        assertEquals(View.VISIBLE, Device.window(null).getVisibility());
    }

    @Test
    public void withTheControlPanelOffTheButtonStillHidesForABlacklistedApp() {
        Device.grantAll();
        // With the panel disabled, only the button window is checked.
        Utils.saveBoolean(Utils.MENU_BAR_ENABLE, false, app);
        Utils.saveStringSet(Utils.BLACKLIST_APPS, Collections.singleton("com.whatsapp"), app);
        Robolectric.buildService(MainService.class).create().startCommand(0, 1);
        Device.idle();

        foreground("com.whatsapp", 2);
        assertEquals(View.GONE, Device.window(null).getVisibility());
        foreground("com.android.chrome", 1);
        assertEquals(View.VISIBLE, Device.window(null).getVisibility());
    }

    @Test
    public void aSecondStartKeepsOnePollThatEndsWithTheService() {
        Device.grantAll();
        Utils.saveStringSet(Utils.BLACKLIST_APPS, Collections.singleton("com.whatsapp"), app);
        // Two starts and then destroy on one controller; a poll left from either start would still
        // be queued after destroy.
        Robolectric.buildService(MainService.class).create().startCommand(0, 1).startCommand(0, 2).destroy();
        // Three seconds covers several 1 s polls; afterwards getNextScheduledTaskTime gives
        // Duration.ZERO only when no task is left.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(Duration.ZERO, shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime());
    }

    @Test
    public void withoutUsageAccessAtStartNothingPolls() {
        Device.grantAll();
        AppOpsManager appOps = app.getSystemService(AppOpsManager.class);
        // MODE_DEFAULT takes back the usage access that grantAll set, before the service starts.
        shadowOf(appOps).setMode(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(),
                app.getPackageName(), AppOpsManager.MODE_DEFAULT);
        Utils.saveStringSet(Utils.BLACKLIST_APPS, Collections.singleton("com.whatsapp"), app);
        Robolectric.buildService(MainService.class).create().startCommand(0, 1);
        Device.idle();

        // Access granted later is not picked up by the running service.
        Device.grantAll();
        // WhatsApp comes to the front, yet with no poll running both overlays stay visible even
        // after three more seconds.
        foreground("com.whatsapp", 2);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));

        assertEquals(View.VISIBLE, Device.window(MenuBar.class).getVisibility());
        assertEquals(View.VISIBLE, Device.window(null).getVisibility());
    }

    // The app came to the foreground minutes ago; the service's next 1 s poll sees it. (The poll
    // reads the wall clock and leaves out events stamped in its own millisecond.)
    private void foreground(String packageName, int minutesAgo) {
        UsageStatsManager usage = app.getSystemService(UsageStatsManager.class);
        // The multiplication is done in long; for 2 minutes the event is stamped 120000 ms before
        // now.
        shadowOf(usage).addEvent(packageName, System.currentTimeMillis() - minutesAgo * 60_000L,
                UsageEvents.Event.MOVE_TO_FOREGROUND);
        // One second of looper time lets the next poll run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private Set<String> blacklist() {
        // Null while nothing has been saved.
        return Utils.getStringSet(Utils.BLACKLIST_APPS, null, app);
    }

    private static View row(BlackListActivity screen, String label) {
        // Only the rows laid out as the list's children are searched, matched by their app_name
        // text; the row's app view is returned because that is the part that gets clicked.
        ListView list = screen.findViewById(R.id.list);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (((TextView) row.findViewById(R.id.app_name)).getText().toString().equals(label))
                return row.findViewById(R.id.app);
        }
        // The failure lists the texts on screen, so a missing label can be traced.
        throw new AssertionError("no row for " + label + " in " + Device.texts(list));
    }

    private static AnimateCheckBox checkBox(BlackListActivity screen, String label) {
        // The checkbox lives inside the row's app view.
        return row(screen, label).findViewById(R.id.app_checkbox);
    }
}
