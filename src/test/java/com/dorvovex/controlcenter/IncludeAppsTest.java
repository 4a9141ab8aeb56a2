/*
 * Each test installs four solid-colour launcher apps and a fake icon pack, then drives
 * AppsActivity, SortApps, MenuBar or the AssistiveTouch settings through clicks, menu items and
 * touch events. Results are read back from what Utils stores, with panel giving labels and
 * panelIcons giving one pixel per icon, and from the rows the screens show. AsyncTasks normally
 * run inline so app lists are loaded by the end of setup. Solid colours let one pixel tell which
 * icon was stored: grey, red, green and yellow for the apps, and blue or magenta from the pack.
 * The panel the asserts expect by default is Settings, then the red app, then the green one.
 */
package com.dorvovex.controlcenter;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.util.Base64;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dorvovex.controlcenter.Activities.AppsActivity;
import com.dorvovex.controlcenter.Activities.AssistiveTouch;
import com.dorvovex.controlcenter.Activities.MenuBar;
import com.dorvovex.controlcenter.Activities.SortApps;
import com.dorvovex.controlcenter.Adapter.AppListAdapter;
import com.dorvovex.controlcenter.DataTypes.MyAppInfo;
import com.dorvovex.controlcenter.Fragments.MBAppsFragment;
import com.dorvovex.controlcenter.Fragments.SortAppsFragment;
import com.dorvovex.controlcenter.Tools.Utils;
import com.hanks.library.AnimateCheckBox;
import com.woxthebox.draglistview.DragListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

// The control panel's apps (tick, select all, clear all, reset), sorting (drag, delete, rename, icon) and icon packs; the floating button's icon from a pack.
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class IncludeAppsTest {

    /**
     * Package of the fake icon pack; the fake Resources answer only for this package.
     */
    private static final String PACK = "com.example.iconpack";
    private final Context app = Device.app();

    @Before
    public void setUp() {
        // AsyncTasks run on the calling thread as soon as they are executed, so list loads finish
        // inside setup().
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // Each app's icon colour is what panelIcons later reports for it.
        Device.installApp("com.android.settings", "Settings", Color.GRAY);
        Device.installApp("com.android.chrome", "Chrome", Color.RED);
        Device.installApp("com.whatsapp", "WhatsApp", Color.GREEN);
        Device.installApp("com.example.notes", "Notes", Color.YELLOW);
        // Installed before the panel is first read, so the pack is present for every test.
        installIconPack();
        // The first read seeds the default apps, before any control panel an earlier test left
        // behind could do it in the middle of a step.
        Utils.getAllinDB(app);
    }

    @Test
    public void tickingAnAppAddsItToThePanelAndUntickingRemovesIt() {
        // The control-panel settings; its apps page holds the Include Apps and Icon Pack rows.
        MenuBar settings = Robolectric.buildActivity(MenuBar.class).setup().get();
        appsPage(settings).findViewById(R.id.includeApps).performClick();
        // AppsActivity is built from the intent the row started, the same way a user would reach
        // it.
        AppsActivity activity = Robolectric.buildActivity(AppsActivity.class, shadowOf(settings).getNextStartedActivity()).setup().get();
        Device.idle();

        // Ticking Notes appends it after the three default apps.
        checkBox(activity, "Notes").performClick();
        assertEquals(Arrays.asList("Settings", "Chrome", "WhatsApp", "Notes"), panel());
        // Fetched again because checkBox builds a fresh row from the adapter, so its checked state
        // reflects what is stored now.
        AnimateCheckBox notes = checkBox(activity, "Notes");
        assertTrue(notes.isChecked());
        notes.performClick();
        assertEquals(Arrays.asList("Settings", "Chrome", "WhatsApp"), panel());
    }

    @Test
    public void menuSelectsAllClearsAllAndResetsToDefaultApps() {
        AppsActivity activity = Robolectric.buildActivity(AppsActivity.class).setup().get();
        Device.idle();
        // Select all adds every launcher app, including this app itself, and the stored order is
        // alphabetical by label.
        shadowOf(activity).clickMenuItem(R.id.select_all);
        assertEquals(Arrays.asList("Chrome", "Control Center", "Notes", "Settings", "WhatsApp"), panel());
        shadowOf(activity).clickMenuItem(R.id.clear_all);
        assertEquals(Arrays.asList(), panel());
        // Reset restores the three default apps, and the list's boxes follow: the red app ticked,
        // Notes not.
        shadowOf(activity).clickMenuItem(R.id.reset);
        assertEquals(Arrays.asList("Settings", "Chrome", "WhatsApp"), panel());
        assertTrue(checkBox(activity, "Chrome").isChecked());
        assertFalse(checkBox(activity, "Notes").isChecked());
    }

    @Test
    public void appListSurvivesLeavingWhileItLoadsAndCountsAShorterNewList() {
        List<Runnable> loading = new ArrayList<>();
        // Queues the load instead of running it, so the activity can be destroyed before its task
        // runs.
        ShadowPausedAsyncTask.overrideExecutor(loading::add);
        Robolectric.buildActivity(AppsActivity.class).setup().pause().stop().destroy();
        // The queued loads then run against a destroyed activity; the test passes if this throws
        // nothing.
        for (Runnable task : loading)
            task.run();
        Device.idle();

        List<MyAppInfo> apps = Utils.getAllApps(app, true);
        AppListAdapter adapter = new AppListAdapter(app, apps);
        // Replacing the list with a one-item sublist must bring getCount down to 1; this needs at
        // least one installed app, which setUp ensures.
        adapter.setList(apps.subList(0, 1));
        assertEquals(1, adapter.getCount());
    }

    @Test
    public void pullToRefreshThenLeavingSortAppsReloadsWithoutTheScreen() {
        ActivityController<SortApps> screen = Robolectric.buildActivity(SortApps.class).setup();
        Device.idle();
        ((SortAppsFragment) screen.get().getSupportFragmentManager().getFragments().get(0)).onRefresh();
        screen.pause().stop().destroy();
        // Three seconds of looper time let any delayed reload run after destroy; the test has no
        // assert and passes if nothing throws.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
    }

    @Test
    public void draggingARowByItsHandleSavesTheNewOrder() {
        DragListView list = sortApps().findViewById(R.id.drag_list_view);
        assertEquals(Arrays.asList("Settings", "Chrome", "WhatsApp"), rows(list));
        RecyclerView recycler = list.getRecyclerView();
        // The drag handle of the top row, which holds Settings.
        View handle = recycler.getChildAt(0).findViewById(R.id.app_order);
        int[] origin = new int[2];
        int[] at = new int[2];
        // Location in window of the handle minus that of the list gives the handle's centre in the
        // list's own coordinates, which is what dispatchTouchEvent on the list expects.
        list.getLocationInWindow(origin);
        handle.getLocationInWindow(at);
        float x = at[0] - origin[0] + handle.getWidth() / 2f;
        float y = at[1] - origin[1] + handle.getHeight() / 2f;
        // Two row heights, enough to carry the top row past both others to the bottom.
        float distance = 2 * recycler.getChildAt(0).getHeight();
        long time = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0));
        // Ten moves, 20 ms apart in event time, each followed by 20 ms of looper time, so drag
        // handling that goes by time keeps up with the finger.
        for (int step = 1; step <= 10; step++) {
            list.dispatchTouchEvent(MotionEvent.obtain(time, time + step * 20, MotionEvent.ACTION_MOVE, x, y + distance * step / 10, 0));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(time, time + 300, MotionEvent.ACTION_UP, x, y + distance, 0));
        // A second of looper time for the drop animation and the order save to finish.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        // The top row moved down two places, and the stored panel order matches the screen.
        assertEquals(Arrays.asList("Chrome", "WhatsApp", "Settings"), rows(list));
        assertEquals(Arrays.asList("Chrome", "WhatsApp", "Settings"), panel());
    }

    @Test
    public void deletingARowRemovesTheApp() {
        DragListView list = sortApps().findViewById(R.id.drag_list_view);
        // Clicking a row's base deletes that app from the panel and from the list.
        row(list, "Chrome").findViewById(R.id.sort_base).performClick();
        assertEquals(Arrays.asList("Settings", "WhatsApp"), panel());
        assertEquals(Arrays.asList("Settings", "WhatsApp"), rows(list));
    }

    @Test
    public void renameRefusesABlankNameThenSavesAndShowsTheNewOne() {
        DragListView list = sortApps().findViewById(R.id.drag_list_view);
        // Clicking a row's top opens the edit dialog for that app.
        row(list, "Chrome").findViewById(R.id.sort_top).performClick();
        Dialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        EditText name = dialog.findViewById(R.id.app_name);
        // A name of spaces only is refused: a toast shows, the dialog stays open and nothing is
        // stored.
        name.setText("   ");
        dialog.findViewById(R.id.ok).performClick();
        assertEquals(app.getString(R.string.edit_app_error_toast), ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());
        assertEquals(Arrays.asList("Settings", "Chrome", "WhatsApp"), panel());

        // A real name closes the dialog and replaces the label both in storage and on the row.
        name.setText("Browser");
        dialog.findViewById(R.id.ok).performClick();
        assertFalse(dialog.isShowing());
        assertEquals(Arrays.asList("Settings", "Browser", "WhatsApp"), panel());
        assertEquals(Arrays.asList("Settings", "Browser", "WhatsApp"), rows(list));
    }

    @Test
    public void pictureChosenForARowBecomesItsIcon() throws Exception {
        SortApps activity = sortApps();
        row(activity.findViewById(R.id.drag_list_view), "Chrome").findViewById(R.id.sort_top).performClick();
        // The icon in the edit dialog opens a chooser whose item 1 leads to picking a picture for
        // a result.
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.app_icon).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 1, 1);
        ShadowActivity shadow = shadowOf(activity);
        // Any content URI works as the picked picture, since the picture itself is read from the
        // file the crop step writes.
        shadow.receiveResult(shadow.getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/images/3")));
        Intent crop = shadow.getNextStartedActivityForResult().intent;
        // A blue picture stands in for the crop output under the file name the app reads after
        // cropping.
        Bitmap picture = Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.BLUE);
        try (FileOutputStream out = new FileOutputStream(new File(app.getFilesDir(), "controlcenter.jpg"))) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The crop result carries no data; the app takes the icon from that file, so the red app's
        // icon turns blue and the others stay.
        shadow.receiveResult(crop, Activity.RESULT_OK, null);
        assertEquals(Arrays.asList(Color.GRAY, Color.BLUE, Color.GREEN), panelIcons());
        // A hand-set icon marks the panel as customized, which later makes an icon pack ask before
        // applying.
        assertTrue(Utils.getBoolean(Utils.CUSTOMIZED, false, app));
    }

    @Test
    public void choosingIconPackGivesSelectedAppsItsIconsAndKeepsUnmappedOnes() {
        ListView packs = openIconPackDialog();
        // Item 0 is the default choice; the fake pack is item 1.
        assertEquals("Blue Icons", ((MyAppInfo) packs.getAdapter().getItem(1)).label);
        tap(packs, 1);
        assertEquals(PACK, Utils.getString(Utils.ICON_PACK, null, app));
        // The appfilter maps only the red app, so it gets the pack's blue icon while grey and
        // green keep their own.
        assertEquals(Arrays.asList(Color.GRAY, Color.BLUE, Color.GREEN), panelIcons());
    }

    @Test
    public void withCustomizedIconsPackAsksFirstAndDefaultBringsBackAppIcons() {
        // With a customized panel, choosing a pack asks first and stores nothing until confirmed.
        Utils.saveBoolean(Utils.CUSTOMIZED, true, app);
        ListView packs = openIconPackDialog();
        tap(packs, 1);
        assertNull(Utils.getString(Utils.ICON_PACK, null, app));
        press(Dialog.BUTTON_POSITIVE);
        assertEquals(Arrays.asList(Color.GRAY, Color.BLUE, Color.GREEN), panelIcons());

        // Item 0, once confirmed, clears the stored pack and brings back every app's own icon, red
        // included.
        tap(packs, 0);
        press(Dialog.BUTTON_POSITIVE);
        assertNull(Utils.getString(Utils.ICON_PACK, null, app));
        assertEquals(Arrays.asList(Color.GRAY, Color.RED, Color.GREEN), panelIcons());
    }

    @Test
    public void iconPickedFromPackBecomesAssistiveTouchIcon() {
        // The floating button's settings screen; its icon image opens a list of icon sources.
        Robolectric.buildActivity(AssistiveTouch.class).setup().get().findViewById(R.id.icon_img).performClick();
        // Source item 2 opens the list of installed icon packs, where the fake pack is the only
        // entry, at position 0.
        tap(ShadowAlertDialog.getLatestAlertDialog().getListView(), 2);
        ListView packs = ShadowDialog.getLatestDialog().findViewById(R.id.list);
        assertEquals("Blue Icons", ((MyAppInfo) packs.getAdapter().getItem(0)).label);
        tap(packs, 0);

        RecyclerView grid = ShadowDialog.getLatestDialog().findViewById(R.id.icon_list);
        // Measured and laid out at 720 × 720 px so the RecyclerView binds its children before they
        // are counted.
        grid.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 720, 720);
        // Two icons, one for each drawable the appfilter names; the second is the magenta one.
        assertEquals(2, grid.getChildCount());
        grid.getChildAt(1).findViewById(R.id.icon).performClick();
        // The chosen icon is stored as Base64-encoded image bytes, so decoding them must give a
        // magenta pixel.
        byte[] bytes = Base64.decode(Utils.getString(Utils.AT_ICON, null, app), Base64.DEFAULT);
        assertEquals(Color.MAGENTA, BitmapFactory.decodeByteArray(bytes, 0, bytes.length).getPixel(1, 1));
    }

    private static View appsPage(MenuBar activity) {
        // Idles first so the pager's fragments are attached; the first MBAppsFragment's view is
        // returned, and the test fails if none is attached.
        Device.idle();
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments())
            if (fragment instanceof MBAppsFragment)
                return fragment.getView();
        throw new AssertionError("apps page not shown");
    }

    private static ListView openIconPackDialog() {
        // Builds a fresh MenuBar each time and returns the list inside the icon-pack dialog it
        // opens.
        appsPage(Robolectric.buildActivity(MenuBar.class).setup().get()).findViewById(R.id.iconPack).performClick();
        return ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.iconPackList);
    }

    private static SortApps sortApps() {
        // Idled so the sort list is loaded before the test reads rows.
        SortApps activity = Robolectric.buildActivity(SortApps.class).setup().get();
        Device.idle();
        return activity;
    }

    private static AnimateCheckBox checkBox(AppsActivity activity, String label) {
        // Each call builds a new row from the adapter with no recycled view, so the box shows the
        // current state; fails if no item has the label.
        ListView list = activity.findViewById(R.id.list);
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            if (((MyAppInfo) list.getAdapter().getItem(i)).label.equals(label))
                return list.getAdapter().getView(i, null, list).findViewById(R.id.app_checkbox);
        throw new AssertionError(label + " not listed");
    }

    /** The names the sort list shows, top to bottom. */
    private static List<String> rows(DragListView list) {
        // 100 ms of looper time so pending layout changes and animations settle before the rows
        // are read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        List<View> shown = new ArrayList<>();
        for (int i = 0; i < list.getRecyclerView().getChildCount(); i++)
            shown.add(list.getRecyclerView().getChildAt(i));
        // Children are sorted by their top edge because their index order need not match the
        // screen order after a drag.
        shown.sort((a, b) -> a.getTop() - b.getTop());
        List<String> labels = new ArrayList<>();
        for (View row : shown)
            labels.add(((TextView) row.findViewById(R.id.app_name)).getText().toString());
        return labels;
    }

    private static View row(DragListView list, String label) {
        // Searches only the rows currently laid out, returning the first whose name matches, and
        // fails if none does.
        RecyclerView recycler = list.getRecyclerView();
        for (int i = 0; i < recycler.getChildCount(); i++)
            if (((TextView) recycler.getChildAt(i).findViewById(R.id.app_name)).getText().toString().equals(label))
                return recycler.getChildAt(i);
        throw new AssertionError(label + " not shown");
    }

    private static void tap(ListView list, int position) {
        // The clicked view is built fresh from the adapter, as with checkBox; idling lets the
        // click's dialogs and saves happen.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        Device.idle();
    }

    private static void press(int button) {
        // Clicks a button of the latest alert dialog, then idles so its work completes.
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        Device.idle();
    }

    /** Labels of the control panel's apps as stored, in panel order. */
    private List<String> panel() {
        List<String> labels = new ArrayList<>();
        // Read through Utils, so this is the stored panel, not what a screen shows.
        for (MyAppInfo info : Utils.getSelectedApps(app))
            labels.add(info.label);
        return labels;
    }

    /** Colours of the stored app icons, in panel order. */
    private List<Integer> panelIcons() {
        List<Integer> colors = new ArrayList<>();
        // Every icon is a solid colour, so pixel (5, 5) stands for the whole icon.
        for (MyAppInfo info : Utils.getSelectedApps(app))
            colors.add(((BitmapDrawable) info.icon).getBitmap().getPixel(5, 5));
        return colors;
    }

    /**
     * An ADW icon pack: an activity answering org.adw.launcher.THEMES, and resources (what
     * getResourcesForApplication serves for the package) with a raw appfilter mapping Chrome to a
     * blue icon and another app to a magenta one; Settings and WhatsApp have no entry.
     */
    private void installIconPack() {
        // The pack's package and a themes activity make it show up as an icon pack; its resources
        // are replaced by the object below.
        ApplicationInfo application = new ApplicationInfo();
        application.packageName = PACK;
        application.nonLocalizedLabel = "Blue Icons";
        PackageInfo info = new PackageInfo();
        info.packageName = PACK;
        info.applicationInfo = application;
        ShadowPackageManager packages = shadowOf(app.getPackageManager());
        packages.installPackage(info);
        ComponentName theme = new ComponentName(PACK, PACK + ".Theme");
        packages.addActivityIfNotPresent(theme).applicationInfo = application;
        packages.addIntentFilterForActivity(theme, new IntentFilter("org.adw.launcher.THEMES"));
        // The package manager returns this object as the pack's resources, so the app reads the
        // appfilter and drawables from it.
        ShadowPackageManager.resources.put(PACK, new Resources(app.getAssets(), app.getResources().getDisplayMetrics(), app.getResources().getConfiguration()) {
            final List<String> names = Arrays.asList("raw/appfilter", "drawable/chrome", "drawable/other");

            @Override
            public int getIdentifier(String name, String type, String pack) {
                // Ids are list index + 1: raw/appfilter is 1, drawable/chrome 2, drawable/other 3.
                // Any other name or package gives 0, which means not found.
                return PACK.equals(pack) ? names.indexOf(type + "/" + name) + 1 : 0;
            }

            @Override
            public InputStream openRawResource(int id) {
                // Every raw id returns the same appfilter XML; the red app's component maps to
                // "chrome", and a package that is not installed maps to "other".
                return new ByteArrayInputStream(("<resources>"
                        + "<item component=\"ComponentInfo{com.android.chrome/com.android.chrome.MainActivity}\" drawable=\"chrome\"/>"
                        + "<item component=\"ComponentInfo{com.example.other/com.example.other.Main}\" drawable=\"other\"/>"
                        + "</resources>").getBytes());
            }

            @Override
            public Drawable getDrawable(int id) {
                Bitmap icon = Bitmap.createBitmap(48, 48, Bitmap.Config.ARGB_8888);
                // Id 2, drawable/chrome, is blue; any other id, such as 3 for drawable/other, is
                // magenta.
                icon.eraseColor(id == 2 ? Color.BLUE : Color.MAGENTA);
                return new BitmapDrawable(this, icon);
            }
        });
    }
}
