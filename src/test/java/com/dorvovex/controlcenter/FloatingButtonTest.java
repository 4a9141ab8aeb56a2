/*
 * Each test starts MainService in @Before with every grant in place, one launcher app installed
 * and the Wi-Fi, Bluetooth, rotation and torch states all off, then works on the overlay windows
 * the service adds. Windows are found through Device.window: no type gives the floating button's
 * window, AssistiveTouch or MenuBar give those panels, and ImageView gives the trash. Taps are
 * either performClick on the button's inner view or synthetic MotionEvents in raw screen
 * coordinates. Panel state is read through isOpen and the resource ids of tile backgrounds. The
 * xhdpi qualifier doubles dp to px, so the screen is 720 × 1280 px.
 */
package com.dorvovex.controlcenter;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.*;
import android.graphics.Color;
import android.hardware.camera2.CameraManager;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.view.*;
import android.widget.ImageView;

import com.dorvovex.controlcenter.Elements.AssistiveTouch;
import com.dorvovex.controlcenter.Elements.MenuBar;
import com.dorvovex.controlcenter.Services.MainService;
import com.dorvovex.controlcenter.Tools.Utils;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.*;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

// The floating button: its tap actions, the AssistiveTouch panel's tiles, the trash and
// where a drag leaves it.
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class FloatingButtonTest {

    /**
     * The test application, shared with Device, so prefs and system services read here are the
     * ones the service uses.
     */
    private final Application app = Device.app();
    /**
     * Kept so a test can send the service another start command after changing state.
     */
    private ServiceController<MainService> service;

    @Before
    public void startService() {
        Device.grantAll();
        // A green launcher app, so the open-app tap action has a target to find by its label.
        Device.installApp("com.whatsapp", "WhatsApp", Color.GREEN);
        // Everything off before the panel reads the states.
        app.getSystemService(WifiManager.class).setWifiEnabled(false);
        // Bluetooth and rotation start off, so one click on each tile must turn them on.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        Settings.System.putInt(app.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0);
        // Registers camera "0" so the flash tile has a torch to switch and the test can read its
        // mode.
        shadowOf(camera()).addCamera("0", ShadowCameraCharacteristics.newCameraCharacteristics());
        // A static field, reset so a torch state from an earlier test cannot make the flash tile
        // start on.
        Utils.mTorchState = false;

        // Create plus one start command with start id 1, then idle so the overlay windows are
        // added before any test looks for them.
        service = Robolectric.buildService(MainService.class).create().startCommand(0, 1);
        Device.idle();
    }

    @Test
    public void tapOnTheButtonOpensTheAssistivePanelAndHidesTheButton() {
        View button = Device.window(null);
        assertFalse(isOpen(Device.window(AssistiveTouch.class)));

        // The button's window starts at (702, 426), 50 px square.
        touch(button, MotionEvent.ACTION_DOWN, 727, 451);
        // DOWN and UP at the same point, the square's centre (702 + 25, 426 + 25), make a tap, not
        // a drag, so the button opens the panel.
        touch(button, MotionEvent.ACTION_UP, 727, 451);
        Device.idle();

        assertTrue(isOpen(Device.window(AssistiveTouch.class)));
        // While the panel is open the button's view is GONE rather than removed.
        assertEquals(View.GONE, button.getVisibility());
    }

    @Test
    public void savedSingleTapActionDecidesWhatTheButtonDoes() {
        // The inner view carrying the click listener, inside the button's window.
        View assistTouch = Device.window(null).findViewById(R.id.assist_touch);

        // With the no-action setting a tap opens neither overlay and starts no activity.
        Utils.saveInt(Utils.AT_SINGLE_CLICK_ACTION, Utils.DEFAULT_AT_CLICK_NOACTION, app);
        assistTouch.performClick();
        Device.idle();
        assertFalse(isOpen(Device.window(AssistiveTouch.class)));
        assertFalse(isOpen(Device.window(MenuBar.class)));
        assertNull(shadowOf(app).getNextStartedActivity());

        Utils.saveInt(Utils.AT_SINGLE_CLICK_ACTION, Utils.APPOPEN_AT_CLICK_ACTION, app);
        // The app to open is stored by its label; the started intent must name that app's launcher
        // activity.
        Utils.saveString(Utils.AT_SCLICK_APPOPEN_ACTION, "WhatsApp", app);
        assistTouch.performClick();
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(new ComponentName("com.whatsapp", "com.whatsapp.MainActivity"), started.getComponent());
        // The activity is started from outside an activity, which on Android requires
        // FLAG_ACTIVITY_NEW_TASK.
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);

        // The menu action opens MenuBar, and the AssistiveTouch panel stays closed.
        Utils.saveInt(Utils.AT_SINGLE_CLICK_ACTION, Utils.MENUOPEN_AT_CLICK_ACTION, app);
        assistTouch.performClick();
        Device.idle();
        assertTrue(isOpen(Device.window(MenuBar.class)));
        assertFalse(isOpen(Device.window(AssistiveTouch.class)));
    }

    @Test
    public void panelTilesToggleBluetoothWifiRotationFlashAndGoHome() {
        // Relies on the default single-tap action opening the AssistiveTouch panel.
        Device.window(null).findViewById(R.id.assist_touch).performClick();
        View panel = Device.window(AssistiveTouch.class);
        // Bluetooth was switched off in setUp, so the tile starts with the disabled icon.
        assertEquals(R.drawable.ic_bluetooth_disabled, image(panel, R.id.icon2));

        // One click each on the Bluetooth, Wi-Fi, rotation and flash tiles, as the asserts below
        // show; each turns its state on and swaps its icon.
        for (int tile : new int[]{R.id.icon2, R.id.icon4, R.id.icon6, R.id.icon8})
            panel.findViewById(tile).performClick();
        assertTrue(BluetoothAdapter.getDefaultAdapter().isEnabled());
        assertTrue(app.getSystemService(WifiManager.class).isWifiEnabled());
        // Rotation is read from the system setting, with 0 as default, so 1 means auto-rotate was
        // written.
        assertEquals(1, Settings.System.getInt(app.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0));
        assertTrue(shadowOf(camera()).getTorchMode("0"));
        assertEquals(R.drawable.ic_bluetooth_checked, image(panel, R.id.icon2));
        assertEquals(R.drawable.ic_wifi_checked, image(panel, R.id.icon4));
        assertEquals(R.drawable.ic_configuration_checked, image(panel, R.id.icon6));
        assertEquals(R.drawable.ic_slide_flash_pressed, image(panel, R.id.icon8));

        // The home tile starts an ACTION_MAIN intent with CATEGORY_HOME and its background stays
        // on the home drawable.
        panel.findViewById(R.id.icon5).performClick();
        Intent home = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_MAIN, home.getAction());
        assertTrue(home.hasCategory(Intent.CATEGORY_HOME));
        assertEquals(R.drawable.iphone_home, image(panel, R.id.icon5));
    }

    @Test
    public void droppingTheButtonOnTheTrashRemovesItForGood() {
        View button = Device.window(null);
        touch(button, MotionEvent.ACTION_DOWN, 727, 451);
        // Moving away from the DOWN point starts a drag, and only then does the trash window
        // appear.
        touch(button, MotionEvent.ACTION_MOVE, 600, 700);
        View trash = Device.window(ImageView.class);
        assertNotNull("trash shown while dragging", trash);
        WindowManager.LayoutParams at = (WindowManager.LayoutParams) trash.getLayoutParams();
        // The trash is centred horizontally: (720 − its measured width) / 2, with 720 px the
        // screen width at 360 dp and xhdpi.
        assertEquals((720 - trash.getMeasuredWidth()) / 2, at.x);
        // The button's centre onto the trash's centre.
        float x = at.x + trash.getMeasuredWidth() / 2f, y = at.y + trash.getMeasuredHeight() / 2f;
        touch(button, MotionEvent.ACTION_MOVE, x, y);
        touch(button, MotionEvent.ACTION_UP, x, y);
        Device.idle();

        // Dropping onto the trash removes both the button window and the trash window.
        assertNull(Device.window(null));
        assertNull(Device.window(ImageView.class));
        // Default true, so only a saved false passes: the disable is stored, not just shown.
        assertFalse(Utils.getBoolean(Utils.ASSISTIVE_TOUCH_ENABLE, true, app));
        // A second start command, start id 2, must not bring the button back, since the saved flag
        // is read again.
        service.startCommand(0, 2);
        Device.idle();
        assertNull(Device.window(null));
    }

    @Test
    public void dragElsewhereSettlesAtTheNearerSideOnScreen() {
        View button = Device.window(null);
        touch(button, MotionEvent.ACTION_DOWN, 727, 451);
        // Relative to DOWN at (727, 451) the finger ends 527 px left and 551 px up, which would
        // put the window at (175, −125): in the left half and above the top edge.
        touch(button, MotionEvent.ACTION_MOVE, 300, 100);
        touch(button, MotionEvent.ACTION_MOVE, 200, -100);
        touch(button, MotionEvent.ACTION_UP, 200, -100);
        Device.idle();

        // Left side, sticking out 16 dp; back below the top edge; the trash hidden again.
        WindowManager.LayoutParams at = (WindowManager.LayoutParams) button.getLayoutParams();
        // The window snaps to the left side at x = −32, 16 dp times 2 px per dp, and y is clamped
        // to 0.
        assertEquals(-32, at.x);
        assertEquals(0, at.y);
        // After an ordinary drop the trash window stays added but GONE, unlike a drop on it, which
        // removes it.
        assertEquals(View.GONE, Device.window(ImageView.class).getVisibility());
        assertNotNull(Device.window(null));
    }

    /**
     * Open means full width and a visible body; a closed overlay fails at least one of these. A
     * null overlay throws, so callers pass windows that exist.
     */
    private static boolean isOpen(View overlay) {
        return overlay.getLayoutParams().width == ViewGroup.LayoutParams.MATCH_PARENT
                && overlay.findViewById(R.id.body).getVisibility() == View.VISIBLE;
    }

    /**
     * The resource id the tile's background drawable was created from, which lets icons be
     * compared by id; this works only for drawables loaded from resources.
     */
    private static int image(View panel, int id) {
        return shadowOf(panel.findViewById(id).getBackground()).getCreatedFromResId();
    }

    // Screen coordinates of the finger; the button's window goes by their change since DOWN.
    private static void touch(View view, int action, float rawX, float rawY) {
        // Down time and event time are 0 and meta state 0; the x and y given become the event's
        // raw coordinates, which the button's handler compares with those at DOWN.
        MotionEvent event = MotionEvent.obtain(0, 0, action, rawX, rawY, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    /**
     * Needed in setUp to add camera "0" and in the tile test to read its torch mode.
     */
    private CameraManager camera() {
        return app.getSystemService(CameraManager.class);
    }
}
