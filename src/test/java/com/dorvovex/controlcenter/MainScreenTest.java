/*
 * Robolectric tests for the main screen's MainActivity. Its switches save preferences through
 * Utils and start, stop or restart MainService; its rows open other screens; finishing the
 * tutorial refreshes it; it asks for overlay access; and launching it while disabled stops a
 * running service. Each test opens screens through open(), which records every controller so that
 * closeScreens() can tear them down afterwards. assertStarted() and assertStopped() each take the
 * next queued service intent, so the asserts must follow the same order as the starts and stops
 * the screen makes.
 */
package com.dorvovex.controlcenter;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;
import android.widget.CompoundButton;

import com.dorvovex.controlcenter.Activities.AssistiveTouch;
import com.dorvovex.controlcenter.Activities.GeneralSettings;
import com.dorvovex.controlcenter.Activities.MainActivity;
import com.dorvovex.controlcenter.Activities.MenuBar;
import com.dorvovex.controlcenter.Activities.TutorialActivity;
import com.dorvovex.controlcenter.Services.MainService;
import com.dorvovex.controlcenter.Tools.Utils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

// Main screen — enable/boot/floating-button/control-panel switches, the three settings rows, and the FIRST_TIME_DONE refresh.
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class MainScreenTest {

    /**
     * Controllers for every activity made by open(). Each new one is inserted at index 0, so the
     * list runs newest first.
     */
    private final List<ActivityController<?>> opened = new ArrayList<>();

    @After
    public void closeScreens() {
        // Because the list runs newest first, a screen opened from the main screen, such as the
        // tutorial, is torn down before the main screen itself.
        for (ActivityController<?> controller : opened)
            controller.pause().stop().destroy();
    }

    @Test
    public void switchesSaveTheirSettingAndStartStopOrRestartTheService() {
        MainActivity main = openMain();
        // openMain() grants access and marks the tutorial done, so launching the screen starts
        // MainService. Taking that start here means each later assertStarted() sees only a start
        // made by a switch.
        assertStarted();
        // Lists MainService as running in the shadow ActivityManager for the rest of this test.
        serviceRunning(true);

        // Unchecking the enable box saves ENABLED as false, shows the service_disable toast and
        // stops the service.
        check(main, R.id.enable_check, false);
        assertFalse(pref(Utils.ENABLED));
        assertEquals(main.getString(R.string.service_disable), ShadowToast.getTextOfLatestToast());
        assertStopped();
        check(main, R.id.enable_check, true);
        assertTrue(pref(Utils.ENABLED));
        assertStarted();

        check(main, R.id.boot_check, false);
        assertFalse(pref(Utils.ONBOOT));

        // Turning off the floating-button switch saves its key and restarts the service: exactly
        // one stop followed by one start.
        check(main, R.id.assist_touch_switch, false);
        assertFalse(pref(Utils.ASSISTIVE_TOUCH_ENABLE));
        assertStopped();
        assertStarted();

        check(main, R.id.mb_switch, false);
        assertFalse(pref(Utils.MENU_BAR_ENABLE));
        assertStopped();
        assertStarted();

        // Once the user turned the service off, the switches leave it off.
        check(main, R.id.enable_check, false);
        // Turning the control-panel switch back on here saves that switch but does not turn the
        // service or the enable box back on.
        check(main, R.id.mb_switch, true);
        assertFalse(pref(Utils.ENABLED));
        assertFalse(enabled(main));
        // Earlier starts were already taken by assertStarted(), so null here means the last two
        // switches queued no start.
        assertNull(shadowOf(Device.app()).getNextStartedService());
    }

    @Test
    public void rowsOpenAssistiveTouchControlPanelAndGeneralSettings() {
        MainActivity main = openMain();
        // rows and screens are parallel arrays: a click on rows[i] must start screens[i], compared
        // by class name.
        int[] rows = {R.id.assist_touch, R.id.menu_bar, R.id.gen_settings};
        Class<?>[] screens = {AssistiveTouch.class, MenuBar.class, GeneralSettings.class};
        for (int i = 0; i < rows.length; i++) {
            main.findViewById(rows[i]).performClick();
            assertEquals(screens[i].getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void finishingTutorialWhileMainScreenIsOpenRefreshesTheEnableBox() {
        // Opened without openMain(), so access is not granted and FIRST_TIME_DONE is unset. The
        // enable box starts unchecked and the screen starts the tutorial for a result.
        MainActivity main = open(MainActivity.class, null);
        assertFalse(enabled(main));

        Device.grantAll();
        // The tutorial is built from the main screen's own pending request, so finishing it
        // reports back to that same main screen.
        Intent request = shadowOf(main).getNextStartedActivityForResult().intent;
        TutorialActivity tutorial = open(TutorialActivity.class, request);
        // Next, then skip, ends the tutorial. The main screen is not reopened, so the checked box
        // below must come from a refresh of the open screen.
        tutorial.findViewById(R.id.next).performClick();
        tutorial.findViewById(R.id.skip).performClick();
        Device.idle();

        assertTrue(enabled(main));
    }

    @Test
    public void withoutOverlayAccessEnablingAsksForItAndDecliningClosesTheScreen() {
        // FIRST_TIME_DONE is set but access is not granted, so the screen shows the draw-over-apps
        // dialog instead of the tutorial and starts no service.
        Utils.saveBoolean(Utils.FIRST_TIME_DONE, true, Device.app());
        MainActivity main = open(MainActivity.class, null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(main.getString(R.string.draw_over_apps_perm), shadowOf(dialog).getTitle().toString());
        assertFalse(enabled(main));
        assertNull(shadowOf(Device.app()).getNextStartedService());

        // The positive button opens the overlay permission settings. After access is granted,
        // returning a result (code 0, no data) starts the service and checks the box.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Device.idle();
        Intent settings = shadowOf(main).getNextStartedActivity();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, settings.getAction());
        Device.grantAll();
        shadowOf(main).receiveResult(settings, 0, null);
        Device.idle();
        assertStarted();
        assertTrue(enabled(main));

        // Access is withdrawn again, so a second main screen shows the dialog again, and its
        // negative button finishes that screen.
        ShadowSettings.setCanDrawOverlays(false);
        MainActivity second = open(MainActivity.class, null);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        Device.idle();
        assertTrue(second.isFinishing());
    }

    @Test
    public void whileDisabledLaunchStopsTheRunningService() {
        // ENABLED is saved as false before launch while the service is listed as running, so
        // opening the screen must stop it.
        Utils.saveBoolean(Utils.ENABLED, false, Device.app());
        serviceRunning(true);
        MainActivity main = openMain();
        assertStopped();
        assertFalse(enabled(main));
    }

    private MainActivity openMain() {
        Device.grantAll();
        Utils.saveBoolean(Utils.FIRST_TIME_DONE, true, Device.app());
        return open(MainActivity.class, null);
    }

    /**
     * setup() moves the activity through creation up to resumed and visible. A null intent lets
     * Robolectric build a default one.
     */
    private <T extends android.app.Activity> T open(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        opened.add(0, controller);
        return controller.get();
    }

    /**
     * Idles after setChecked so that work the change listener posts is done before the caller
     * asserts.
     */
    private static void check(MainActivity main, int id, boolean checked) {
        ((CompoundButton) main.findViewById(id)).setChecked(checked);
        Device.idle();
    }

    /**
     * Fills the shadow ActivityManager's running-service list with only MainService, or empties
     * it.
     */
    private static void serviceRunning(boolean running) {
        ActivityManager.RunningServiceInfo info = new ActivityManager.RunningServiceInfo();
        info.service = new ComponentName(Device.app(), MainService.class);
        ActivityManager manager = (ActivityManager) Device.app().getSystemService(Context.ACTIVITY_SERVICE);
        shadowOf(manager).setServices(running ? Collections.singletonList(info)
                : Collections.<ActivityManager.RunningServiceInfo>emptyList());
    }

    /**
     * getNextStartedService removes the intent it returns. If no start is queued it returns null,
     * and the next line then throws.
     */
    private static void assertStarted() {
        Intent started = shadowOf(Device.app()).getNextStartedService();
        assertEquals(MainService.class.getName(), started.getComponent().getClassName());
    }

    private static void assertStopped() {
        Intent stopped = shadowOf(Device.app()).getNextStoppedService();
        assertEquals(MainService.class.getName(), stopped.getComponent().getClassName());
    }

    private static boolean enabled(MainActivity main) {
        return ((CompoundButton) main.findViewById(R.id.enable_check)).isChecked();
    }

    /**
     * Reads with a default of true, so assertFalse passes only when false was actually stored.
     */
    private static boolean pref(String key) {
        return Utils.getBoolean(key, true, Device.app());
    }
}
