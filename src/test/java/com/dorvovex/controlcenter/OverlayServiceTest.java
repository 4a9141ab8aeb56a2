/*
 * Robolectric tests for MainService, the overlay service. They check which windows it adds and in
 * what order, its foreground notification, the floating button's size and icon, and what it undoes
 * on destroy. start() creates the service, delivers start id 1 and then idles. Tests then change
 * preferences while it runs and read the result back through Device.windows(). windowKinds() turns
 * the window list into a string, so each check compares both the kinds and the order of the
 * windows.
 */
package com.dorvovex.controlcenter;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.*;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import android.view.*;

import com.dorvovex.controlcenter.Elements.MenuBar;
import com.dorvovex.controlcenter.Services.MainService;
import com.dorvovex.controlcenter.Tools.Utils;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowApplication;

import java.util.*;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

// The overlay service's windows, foreground notification, button size and icon, and teardown.
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class OverlayServiceTest {

    private final Context app = Device.app();

    @Before
    public void grant() {
        // Access is granted before every test so that the service can add its windows.
        Device.grantAll();
    }

    @Test
    public void startAddsPanelAndButtonWindowsWithNotificationAndSavedButtonSize() {
        // The saved value of 80 appears as an 80 by 80 button, so this size is applied without any
        // dp scaling.
        Utils.saveInt(Utils.AT_ICON_SIZE, 80, app);

        start();

        // Order of adding: the MenuBar window, then the button's container, then the
        // AssistiveTouch window.
        assertEquals("[MenuBar, button, AssistiveTouch]", windowKinds());
        View button = button();
        assertEquals(80, button.getWidth());
        assertEquals(80, button.getHeight());
        List<Notification> shown = notifications();
        assertEquals(1, shown.size());
        assertTrue(shown.get(0).extras.getString(Notification.EXTRA_TITLE).endsWith(" is Active"));
    }

    @Test
    public void notificationAndButtonSizeFollowPreferenceChangesWhileRunning() {
        start();

        // The notification changes as soon as the preference is saved, with no idle, while the new
        // button size is only checked after an idle.
        Utils.saveBoolean(Utils.NOTIF_ENABLED, false, app);
        assertEquals(0, notifications().size());
        Utils.saveBoolean(Utils.NOTIF_ENABLED, true, app);
        assertEquals(1, notifications().size());

        Utils.saveInt(Utils.AT_ICON_SIZE, 120, app);
        Device.idle();
        assertEquals(120, button().getWidth());
        assertEquals(120, button().getHeight());

        // An 8 by 8 blue bitmap is saved as the button icon. Pixel (4, 4) of the shown drawable
        // proves the button picked it up.
        Bitmap icon = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        icon.eraseColor(Color.BLUE);
        Utils.savebytes(app, Utils.genBytes(new BitmapDrawable(app.getResources(), icon)));
        Device.idle();
        assertEquals(Color.BLUE, ((BitmapDrawable) ((ImageView) button()).getDrawable()).getBitmap().getPixel(4, 4));
    }

    @Test
    public void startHonoursSwitchesAndARepeatedStartAddsNoSecondWindows() {
        Utils.saveBoolean(Utils.NOTIF_ENABLED, false, app);
        Utils.saveBoolean(Utils.MENU_BAR_ENABLE, false, app);
        // With the notification and the control panel both off, the service shows no notification
        // and adds only the button and AssistiveTouch windows.
        ServiceController<MainService> service = start();
        assertEquals(0, notifications().size());
        assertEquals("[button, AssistiveTouch]", windowKinds());
        // A tap set to open the control panel does nothing while the panel is off.
        Utils.saveInt(Utils.AT_SINGLE_CLICK_ACTION, Utils.MENUOPEN_AT_CLICK_ACTION, app);
        // With no assertion, this passes as long as the click does not throw.
        button().performClick();

        Utils.saveBoolean(Utils.MENU_BAR_ENABLE, true, app);
        // Two more starts, with ids 2 and 3, after the panel is switched on. Only one MenuBar
        // window is appended, and the existing windows are not added again.
        service.startCommand(0, 2);
        service.startCommand(0, 3);
        Device.idle();
        assertEquals("[button, AssistiveTouch, MenuBar]", windowKinds());
    }

    @Test
    public void destroyRemovesEveryWindowAndAsksToBeKeptAlive() {
        ServiceController<MainService> service = start();
        assertEquals("[MenuBar, button, AssistiveTouch]", windowKinds());

        service.destroy();
        Device.idle();

        assertEquals("[]", windowKinds());
        // The enclosing class of each receiver is compared with Elements.MenuBar, so no receiver
        // of the panel may stay registered.
        for (ShadowApplication.Wrapper receiver : shadowOf(Device.app()).getRegisteredReceivers())
            assertNotEquals(MenuBar.class, receiver.broadcastReceiver.getClass().getEnclosingClass());
        List<String> actions = new ArrayList<>();
        for (Intent sent : shadowOf(Device.app()).getBroadcastIntents())
            actions.add(sent.getAction());
        // The broadcast list is printed if the assert fails. A broadcast with action
        // "dontKillService" must have been sent during destroy.
        assertTrue(actions.toString(), actions.contains("dontKillService"));
    }

    private static ServiceController<MainService> start() {
        // Flags 0 and start id 1; the later startCommand calls in the tests use ids 2 and 3.
        ServiceController<MainService> service = Robolectric.buildService(MainService.class).create().startCommand(0, 1);
        Device.idle();
        return service;
    }

    private List<Notification> notifications() {
        return shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications();
    }

    // The overlay windows in the order they were added; "button" is the button's container.
    private static String windowKinds() {
        // Any window that contains an assist_touch view counts as "button"; every other window is
        // named by its class's simple name.
        List<String> kinds = new ArrayList<>();
        for (View window : Device.windows())
            kinds.add(window.findViewById(R.id.assist_touch) != null ? "button" : window.getClass().getSimpleName());
        return kinds.toString();
    }

    // The floating button: the assist_touch view inside its container window.
    private static View button() {
        // Returns the first assist_touch view found, or null if no window contains one.
        for (View window : Device.windows()) {
            View button = window.findViewById(R.id.assist_touch);
            if (button != null)
                return button;
        }
        return null;
    }
}
