/*
 * Runs MainService under Robolectric and drives its MenuBar overlay with synthetic touch, key and
 * broadcast events, then checks system settings, shadows and the panel's layout. startService()
 * sets every system state a tile toggles to off, starts the service and keeps the panel window;
 * each test opens it with dragOpen() and tests it with isOpen(), which needs both a full-height
 * window and a visible body. settle() moves the paused main looper on by one second, so posted and
 * delayed work up to that point runs. The blur test calls BlurBackground.blur directly, without
 * the panel.
 */
package com.dorvovex.controlcenter;

import android.app.Application;
import android.app.AlarmManager;
import android.bluetooth.BluetoothAdapter;
import android.content.*;
import android.graphics.*;
import android.hardware.camera2.CameraManager;
import android.media.AudioManager;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.provider.Settings;
import android.support.v7.widget.RecyclerView;
import android.view.*;
import android.widget.*;

import com.dorvovex.controlcenter.Activities.MainActivity;
import com.dorvovex.controlcenter.DataTypes.MyAppInfo;
import com.dorvovex.controlcenter.Elements.*;
import com.dorvovex.controlcenter.Services.MainService;
import com.dorvovex.controlcenter.Tools.Utils;

import org.adw.library.widgets.discreteseekbar.DiscreteSeekBar;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.*;

import java.time.Duration;
import java.util.*;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

// The control panel (Elements/MenuBar): opening by drag, tiles, sliders, app row, music,
// the ways it closes, and the blurred album art.
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ControlPanelTest {

    private final Application app = Device.app();
    private final ContentResolver settings = app.getContentResolver();
    /**
     * Kept so the landscape test can pass it a configuration change.
     */
    private MainService service;
    /**
     * The landscape test swaps this for the panel rebuilt after rotation.
     */
    private MenuBar panel;

    @Before
    public void startService() {
        Device.grantAll();
        Device.installApp("com.android.chrome", "Chrome", Color.RED);
        Device.installApp("com.whatsapp", "WhatsApp", Color.GREEN);
        // Everything off before the panel reads the states.
        app.getSystemService(WifiManager.class).setWifiEnabled(false);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        Settings.System.putInt(settings, Settings.System.ACCELEROMETER_ROTATION, 0);
        Settings.Global.putInt(settings, Settings.Global.AIRPLANE_MODE_ON, 0);
        // One camera, id "0", so the torch tile has a camera to switch.
        shadowOf(camera()).addCamera("0", ShadowCameraCharacteristics.newCameraCharacteristics());
        // The torch state is a static field on Utils, so it is reset here and not carried over
        // from an earlier test.
        Utils.mTorchState = false;

        service = Robolectric.buildService(MainService.class).create().startCommand(0, 1).get();
        Device.idle();
        panel = (MenuBar) Device.window(MenuBar.class);
    }

    @Test
    public void dragUpFromTheTriggerOpensThePanelAndBackClosesIt() {
        assertFalse(isOpen());

        dragOpen();

        assertTrue(isOpen());
        View body = panel.findViewById(R.id.body);
        // When open, the body's top margin equals the panel's upper limit Y.
        assertEquals(panel.getUpperLimitY(), ((RelativeLayout.LayoutParams) body.getLayoutParams()).topMargin);
        // The button hides while the panel is open and shows again after it closes.
        assertEquals(View.GONE, Device.window(null).getVisibility());

        panel.dispatchKeyEventPreIme(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        settle();
        assertFalse(isOpen());
        assertEquals(View.VISIBLE, Device.window(null).getVisibility());
    }

    @Test
    public void aShortDragDownOnTheTriggerLeavesThePanelClosed() {
        // Released below the start, yet above the closed Y (display height - 25).
        int closedY = Utils.getDisplayHeight(app) - 25;
        drag(closedY - 40, closedY - 30, closedY - 20);
        assertFalse(isOpen());
    }

    @Test
    public void panelBuiltInLandscapeOpensAndClosesOnceTurnedToPortrait() {
        // +land changes only the orientation qualifier; the service rebuilds the panel, so the
        // window is looked up again.
        RuntimeEnvironment.setQualifiers("+land");
        service.onConfigurationChanged(app.getResources().getConfiguration());
        panel = (MenuBar) Device.window(MenuBar.class);
        RuntimeEnvironment.setQualifiers("+port");
        // The turn back to portrait goes to the panel itself, not to the service, so the panel
        // built in landscape must handle it.
        panel.dispatchConfigurationChanged(app.getResources().getConfiguration());

        dragOpen();
        assertTrue(isOpen());
        panel.dispatchKeyEventPreIme(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        settle();
        assertFalse(isOpen());
    }

    @Test
    public void reboundAppIconsFollowGreyAndSizeBackToTheDefaults() {
        // Greyscale and a 100 px icon size are saved before the panel opens.
        Utils.saveBoolean(Utils.GREY_SCALE, true, app);
        Utils.saveInt(Utils.ICON_SIZE, 100, app);
        dragOpen();
        ImageView icon = reboundIcon();
        assertNotNull(icon.getColorFilter());
        assertEquals(100, icon.getLayoutParams().width);

        // Reverting both settings and binding again shows that holders read the preferences on
        // each bind, not once.
        Utils.saveBoolean(Utils.GREY_SCALE, false, app);
        Utils.saveInt(Utils.ICON_SIZE, Utils.getDefaultIconSize(app), app);
        icon = reboundIcon();
        assertNull(icon.getColorFilter());
        assertEquals(Utils.getDefaultIconSize(app), icon.getLayoutParams().width);
    }

    @Test
    public void tilesSwitchTheSystemStatesAndShowTheirOnImage() {
        dragOpen();
        // Before any click the Wi-Fi tile shows its normal image, matching the off state set in
        // startService.
        assertEquals(R.drawable.ic_wifi_normal, image(R.id.icon1));

        // The asserts below show tiles 1 to 4 are Wi-Fi, Bluetooth, rotation and torch, in that
        // order.
        for (int tile : new int[]{R.id.icon1, R.id.icon2, R.id.icon3, R.id.icon4})
            panel.findViewById(tile).performClick();
        assertTrue(app.getSystemService(WifiManager.class).isWifiEnabled());
        assertTrue(BluetoothAdapter.getDefaultAdapter().isEnabled());
        assertEquals(1, Settings.System.getInt(settings, Settings.System.ACCELEROMETER_ROTATION, 0));
        assertTrue(shadowOf(camera()).getTorchMode("0"));
        assertEquals(R.drawable.ic_wifi_checked, image(R.id.icon1));
        assertEquals(R.drawable.ic_bluetooth_checked, image(R.id.icon2));
        assertEquals(R.drawable.ic_configuration_checked, image(R.id.icon3));
        assertEquals(R.drawable.ic_slide_flash_pressed, image(R.id.icon4));
        assertTrue(isOpen());

        // Airplane mode also closes the panel.
        panel.findViewById(R.id.icon5).performClick();
        assertEquals(1, Settings.Global.getInt(settings, Settings.Global.AIRPLANE_MODE_ON, 0));
        assertEquals(R.drawable.ic_plane_checked, image(R.id.icon5));
        assertFalse(isOpen());
    }

    @Test
    public void tapOnAnAppOrShortcutInTheRowStartsIt() {
        MyAppInfo shortcut = new MyAppInfo("com.android.chrome", null, "News", null, 30001, 0);
        shortcut.intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://example.com/news")).toUri(0);
        // The shortcut is saved to the row with its ACTION_VIEW intent stored as a URI string.
        Utils.addItem(shortcut, app);
        dragOpen();
        RecyclerView apps = panel.findViewById(R.id.apps);
        // The installed default apps and the shortcut, with no blank entry for the placeholder row.
        List<String> labels = new ArrayList<>();
        for (int i = 0; i < apps.getChildCount(); i++)
            labels.add(((TextView) apps.getChildAt(i).findViewById(R.id.name)).getText().toString());
        assertEquals("[Chrome, WhatsApp, News]", labels.toString());

        // Child 1 is WhatsApp; the tap starts its launch activity and closes the panel.
        tap(apps, apps.getChildAt(1));
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(new ComponentName("com.whatsapp", "com.whatsapp.MainActivity"), started.getComponent());
        assertFalse(isOpen());

        dragOpen();
        // The panel closed on the last tap, so it is dragged open again; the shortcut starts the
        // intent parsed back from its stored URI string.
        tap(apps, apps.getChildAt(2));
        started = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals(Uri.parse("https://example.com/news"), started.getData());
    }

    @Test
    public void slidersSetBrightnessAndVolumeAndMusicControlsWork() {
        Settings.System.putInt(settings, Settings.System.SCREEN_BRIGHTNESS, 150);
        dragOpen();
        DiscreteSeekBar brightness = panel.findViewById(R.id.brightness_seek);
        // The slider shows the system value (150 is step 6) and writes nothing back.
        assertEquals(6, brightness.getProgress());
        assertEquals(150, Settings.System.getInt(settings, Settings.System.SCREEN_BRIGHTNESS, -1));
        // One DPAD_RIGHT step moves the slider from 6 to 7, which writes 178 to the brightness
        // setting.
        brightness.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
        ((DiscreteSeekBar) panel.findViewById(R.id.volume)).setProgress(11);
        Device.idle();
        // The settings observer reads the written value back onto the slider: it stays at 7.
        assertEquals(7, brightness.getProgress());
        assertEquals(178, Settings.System.getInt(settings, Settings.System.SCREEN_BRIGHTNESS, -1));
        assertEquals(11, audio().getStreamVolume(AudioManager.STREAM_MUSIC));

        // Each button sends a down and an up event for its media key through AudioManager, in
        // click order.
        for (int button : new int[]{R.id.play, R.id.next, R.id.prev})
            panel.findViewById(button).performClick();
        List<String> keys = new ArrayList<>(), expected = new ArrayList<>();
        for (KeyEvent key : shadowOf(audio()).getDispatchedMediaKeyEvents())
            keys.add(key.getKeyCode() + (key.getAction() == KeyEvent.ACTION_DOWN ? " down" : " up"));
        for (int code : new int[]{KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE, KeyEvent.KEYCODE_MEDIA_NEXT, KeyEvent.KEYCODE_MEDIA_PREVIOUS}) {
            expected.add(code + " down");
            expected.add(code + " up");
        }
        assertEquals(expected, keys);

        // The metachanged broadcast carries track, album and artist extras, and the first two are
        // checked on the panel.
        app.sendBroadcast(new Intent("com.android.music.metachanged").putExtra("track", "Blue Train")
                .putExtra("album", "Blue Train Sessions").putExtra("artist", "Coltrane"));
        Device.idle();
        assertEquals("Blue Train", ((TextView) panel.findViewById(R.id.track_name)).getText().toString());
        assertEquals("Blue Train Sessions", ((TextView) panel.findViewById(R.id.album_name)).getText().toString());
    }

    @Test
    public void settingsButtonScreenOffAndTheAutoHideAlarmCloseThePanel() {
        dragOpen();
        // Settings starts MainActivity and closes the panel as well.
        panel.findViewById(R.id.settings).performClick();
        assertEquals(MainActivity.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertFalse(isOpen());

        dragOpen();
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        settle();
        assertFalse(isOpen());

        // The times read before and after the drag bound the auto-hide alarm to
        // DEFAULT_AUTO_HIDE_TIMER after the moment the panel opened.
        long before = System.currentTimeMillis();
        dragOpen();
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm hide = alarms.peekNextScheduledAlarm();
        assertTrue(hide.getTriggerAtMs() >= before + Utils.DEFAULT_AUTO_HIDE_TIMER);
        assertTrue(hide.getTriggerAtMs() <= System.currentTimeMillis() + Utils.DEFAULT_AUTO_HIDE_TIMER);
        // Firing the alarm by hand closes the panel.
        alarms.fireAlarm(hide);
        settle();
        assertFalse(isOpen());
    }

    @Test
    public void blurGivesAScaledCopyAndLeavesTheInputAlone() {
        // A null input gives null.
        assertNull(BlurBackground.blur(app, null));

        // Scaling 10 shrinks each side tenfold: 200x100 becomes 20x10.
        Utils.saveInt(Utils.MP_ALBUM_ART_SCALING, 10, app);
        Bitmap art = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);
        art.eraseColor(Color.BLUE);
        Bitmap blurred = BlurBackground.blur(app, art);
        // A new bitmap comes back, and the input is neither recycled nor changed.
        assertNotSame(art, blurred);
        assertEquals(20, blurred.getWidth());
        assertEquals(10, blurred.getHeight());
        assertFalse(art.isRecycled());
        assertEquals(200, art.getWidth());
        assertEquals(Color.BLUE, art.getPixel(100, 50));
    }

    // DOWN on the trigger strip at the bottom, MOVE up, UP well above THRESHOLD.
    private void dragOpen() {
        // The 640 dp xhdpi screen is 1280 px tall, so y 1275 is 5 px above its bottom edge, and
        // 900 and 500 move upward.
        drag(1275, 900, 500);
    }

    private void drag(int down, int move, int up) {
        for (int[] step : new int[][]{{MotionEvent.ACTION_DOWN, down}, {MotionEvent.ACTION_MOVE, move}, {MotionEvent.ACTION_UP, up}}) {
            // x stays at 20 and only y changes; down, move and up all share time 0.
            MotionEvent event = MotionEvent.obtain(0, 0, step[0], 20, step[1], 0);
            panel.dispatchTouchEvent(event);
            event.recycle();
        }
        settle();
    }

    private static void settle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private boolean isOpen() {
        // A closed panel changes its window height, so being open needs both a full-height window
        // and a visible body.
        return panel.getLayoutParams().height == ViewGroup.LayoutParams.MATCH_PARENT
                && panel.findViewById(R.id.body).getVisibility() == View.VISIBLE;
    }

    // The first app icon of the row, once the row's holders are bound again.
    private ImageView reboundIcon() {
        RecyclerView apps = panel.findViewById(R.id.apps);
        // notifyDataSetChanged makes the holders bind again, reading the current preferences.
        apps.getAdapter().notifyDataSetChanged();
        settle();
        return apps.getChildAt(0).findViewById(R.id.icon);
    }

    private int image(int id) {
        // Returns the drawable resource the tile's background was created from.
        return shadowOf(panel.findViewById(id).getBackground()).getCreatedFromResId();
    }

    // A tap (DOWN and UP, no movement) over the middle of the row's child.
    private static void tap(RecyclerView list, View child) {
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            // The coordinates are the child's centre within the RecyclerView.
            MotionEvent event = MotionEvent.obtain(0, 0, action, child.getLeft() + child.getWidth() / 2f,
                    child.getTop() + child.getHeight() / 2f, 0);
            list.dispatchTouchEvent(event);
            event.recycle();
        }
        Device.idle();
    }

    private CameraManager camera() {
        return app.getSystemService(CameraManager.class);
    }

    private AudioManager audio() {
        return app.getSystemService(AudioManager.class);
    }
}
