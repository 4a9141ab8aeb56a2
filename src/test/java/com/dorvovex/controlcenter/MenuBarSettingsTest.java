/*
 * Robolectric tests for the control-panel settings pages hosted in the MenuBar activity. Seek bars
 * and check boxes save values through Utils and update their labels or enable state; some pages
 * also show dialogs. page() builds a new MenuBar each time it is called and returns the view of
 * the requested fragment, so a second call shows what was saved. setUp() makes AsyncTask work run
 * straight away; one test swaps in a queue to hold it back instead.
 */
package com.dorvovex.controlcenter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.dorvovex.controlcenter.Activities.MenuBar;
import com.dorvovex.controlcenter.Fragments.MBAppsFragment;
import com.dorvovex.controlcenter.Fragments.MBCustomization;
import com.dorvovex.controlcenter.Tools.Utils;

import org.adw.library.widgets.discreteseekbar.DiscreteSeekBar;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

// Control-panel settings pages (apps page sizes, timer, names, grey; trigger, vibration, style, album art; pro dialog).
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class MenuBarSettingsTest {

    private final Context app = Device.app();
    /**
     * Set by each page() call to the MenuBar it just built. The pro-dialog test checks this one
     * for started activities.
     */
    private MenuBar activity;

    @Before
    public void setUp() {
        // With Runnable::run as the executor, each AsyncTask's background work runs at once on the
        // calling thread.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    @Test
    public void appsPageSavesIconSizeInPixelsAutoHideInMillisecondsNamesAndGreyIcons() {
        View page = page(MBAppsFragment.class);
        // The screen is xhdpi, with 2 pixels per dp, so 48 is saved as 96 pixels while the label
        // shows "48dp".
        seek(page, R.id.iconSize, 48);
        assertEquals(96, Utils.getInt(Utils.ICON_SIZE, -1, app));
        assertEquals("48dp", text(page, R.id.iconSize_text));

        // Seconds are saved in milliseconds: 45 becomes 45000 and reads "45 sec". At 60, 60000
        // reads "1 min"; that label is trimmed because it may carry trailing blanks.
        seek(page, R.id.auto_hide_timer, 45);
        assertEquals(45000, Utils.getInt(Utils.AUTO_HIDE_TIME, -1, app));
        assertEquals("45 sec", text(page, R.id.auto_hide_timer_text));
        seek(page, R.id.auto_hide_timer, 60);
        assertEquals(60000, Utils.getInt(Utils.AUTO_HIDE_TIME, -1, app));
        assertEquals("1 min", text(page, R.id.auto_hide_timer_text).trim());

        // APP_NAMES is read with a default of true and GREY_SCALE with a default of false, so each
        // assert passes only if the click stored the flipped value.
        page.findViewById(R.id.app_names).performClick();
        assertFalse(Utils.getBoolean(Utils.APP_NAMES, true, app));
        page.findViewById(R.id.grey_icons).performClick();
        assertTrue(Utils.getBoolean(Utils.GREY_SCALE, false, app));

        // Reopened, the page shows what was saved; minutes and seconds are spelled out.
        Utils.saveInt(Utils.AUTO_HIDE_TIME, 90000, app);
        // A new MenuBar reads back the saved values. 96 pixels shows as "48dp", and 90000 ms is 90
        // s, which is 1 min plus 30 sec.
        page = page(MBAppsFragment.class);
        assertEquals("48dp", text(page, R.id.iconSize_text));
        assertEquals("1 min 30 sec", text(page, R.id.auto_hide_timer_text));
    }

    @Test
    public void customizationPageSavesTriggerVibrationAndAlbumArtAndDisablesTheirRows() {
        View page = page(MBCustomization.class);
        // Trigger values are saved exactly as set, with no unit conversion. The height label uses
        // "px".
        seek(page, R.id.trigger_width, 70);
        seek(page, R.id.trigger_height, 120);
        seek(page, R.id.trigger_position, 40);
        assertEquals(70, Utils.getInt(Utils.TRIGGER_WIDTH, -1, app));
        assertEquals(120, Utils.getInt(Utils.TRIGGER_HEIGHT, -1, app));
        assertEquals(40, Utils.getInt(Utils.TRIGGER_POSITION, -1, app));
        assertEquals("120px", text(page, R.id.trigger_height_text));

        // Vibration is saved in milliseconds as set. Turning haptics off disables the intensity
        // seek bar.
        seek(page, R.id.vibrate, 25);
        assertEquals(25, Utils.getInt(Utils.VIBRATE_INTENSITY, -1, app));
        assertEquals("25ms", text(page, R.id.vibrate_text));
        page.findViewById(R.id.enable_haptic).performClick();
        assertFalse(Utils.getBoolean(Utils.VIBRATE_ENABLED, true, app));
        assertFalse(page.findViewById(R.id.vibrate).isEnabled());

        // Album-art scale is shown as a percentage. Turning off the big album art disables the
        // blur seek bar.
        seek(page, R.id.scale, 80);
        seek(page, R.id.blur, 30);
        assertEquals(80, Utils.getInt(Utils.MP_ALBUM_ART_SCALING, -1, app));
        assertEquals(30, Utils.getInt(Utils.MP_ALBUM_ART_RADIUS, -1, app));
        assertEquals("80%", text(page, R.id.scale_text));
        page.findViewById(R.id.enable_backAA).performClick();
        assertFalse(Utils.getBoolean(Utils.MP_ALBUM_ART_BIG, true, app));
        assertFalse(page.findViewById(R.id.blur).isEnabled());
    }

    @Test
    public void customizationPageShowsTheSavedTriggerChoiceAgain() {
        // With FIRST_TIME_DONE set, enable_cust starts checked. After one click, a rebuilt page
        // shows it unchecked and ENABLED_CUST reads false.
        Utils.saveBoolean(Utils.FIRST_TIME_DONE, true, app);
        View page = page(MBCustomization.class);
        assertTrue(((CheckBox) page.findViewById(R.id.enable_cust)).isChecked());
        page.findViewById(R.id.enable_cust).performClick();

        page = page(MBCustomization.class);
        assertFalse(((CheckBox) page.findViewById(R.id.enable_cust)).isChecked());
        assertFalse(Utils.getBoolean(Utils.ENABLED_CUST, true, app));
    }

    @Test
    public void leavingTheAppsPageBeforeTheIconPackScanRunsIsHarmless() {
        List<Runnable> scans = new ArrayList<>();
        // Queued tasks are held rather than run, so the icon-pack scan can only run after the
        // activity is destroyed.
        ShadowPausedAsyncTask.overrideExecutor(scans::add);
        Robolectric.buildActivity(MenuBar.class).setup().pause().stop().destroy();
        // Makes sure at least one task was queued, so the loop below really runs a scan after
        // teardown. The test passes if nothing throws.
        assertFalse(scans.isEmpty());
        for (Runnable scan : scans)
            scan.run();
        Device.idle();
    }

    @Test
    public void legacyStyleIsSavedWhileIOS10OnlySaysComingSoon() {
        View page = page(MBCustomization.class);
        // Choosing iOS 10 only shows a "Coming Soon..." dialog; AT_STYLE stays unset, so it reads
        // as the -1 default.
        page.findViewById(R.id.style).performClick();
        page.findViewById(R.id.style_iOS10).performClick();
        TextView title = ShadowDialog.getLatestDialog().findViewById(R.id.alertTitle);
        assertEquals("Coming Soon...", title.getText().toString());
        assertEquals(-1, Utils.getInt(Utils.AT_STYLE, -1, app));

        page.findViewById(R.id.style_legacy).performClick();
        assertEquals(Utils.AT_LEGACY_STYLE, Utils.getInt(Utils.AT_STYLE, -1, app));
    }

    @Test
    public void freeAppOffersProInsteadOfSortingApps() {
        // In the free app, sortApps shows the pro dialog, and the MenuBar that page() just built
        // starts no activity.
        View page = page(MBAppsFragment.class);
        page.findViewById(R.id.sortApps).performClick();
        assertEquals(app.getString(R.string.pro_app_dialog_title),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    /**
     * Each call builds a new MenuBar and overwrites activity. It throws AssertionError if no
     * fragment of the requested type is attached.
     */
    private View page(Class<? extends Fragment> type) {
        activity = Robolectric.buildActivity(MenuBar.class).setup().get();
        Device.idle();
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments())
            if (type.isInstance(fragment))
                return fragment.getView();
        throw new AssertionError(type.getSimpleName() + " not shown");
    }

    /**
     * The assertions that follow rely on the seek bar's change listener saving the value as
     * progress is set.
     */
    private static void seek(View page, int id, int value) {
        ((DiscreteSeekBar) page.findViewById(id)).setProgress(value);
    }

    private static String text(View page, int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }
}
