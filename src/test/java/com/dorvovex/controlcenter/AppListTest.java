/*
 * Robolectric tests that read and change the stored list of apps and shortcuts through Utils and
 * DatabaseHelper, comparing labels and order values. Before each test, setUp installs five apps.
 * The first read of the list, or the service start, seeds the store from them, so each test begins
 * with Settings, Chrome, WhatsApp and YouTube at orders 0 to 3. controlPanelApps finds the panel's
 * adapter among the windows the service added.
 */
package com.dorvovex.controlcenter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.WindowManager;

import com.dorvovex.controlcenter.Adapter.MainAppsAdapter;
import com.dorvovex.controlcenter.DataTypes.MyAppInfo;
import com.dorvovex.controlcenter.Elements.MenuBar;
import com.dorvovex.controlcenter.Services.MainService;
import com.dorvovex.controlcenter.Tools.DatabaseHelper;
import com.dorvovex.controlcenter.Tools.Utils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

// The stored list of apps and shortcuts (Utils + DatabaseHelper): first-run seeding, order,
// the shortcut-id placeholder row, adding, removing and updating entries.
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppListTest {

    private Context context;

    @Before
    public void setUp() {
        context = Device.app();
        Device.grantAll();
        // Installed in label order; three are in Utils.DEFAULT_PACKAGES, Notes is not.
        Device.installApp("com.android.chrome", "Chrome", Color.RED);
        Device.installApp("com.example.notes", "Notes", Color.YELLOW);
        Device.installApp("com.android.settings", "Settings", Color.GRAY);
        Device.installApp("com.google.android.youtube", "YouTube", Color.MAGENTA);
        Device.installApp("com.whatsapp", "WhatsApp", Color.GREEN);
    }

    @Test
    public void controlPanelShowsInstalledDefaultAppsInDefaultOrderWithoutThePlaceholder() {
        // No read of the list came before, so the service start is what seeds it here.
        MainService service = Robolectric.buildService(MainService.class).create().startCommand(0, 1).get();
        Device.idle();
        MainAppsAdapter apps = controlPanelApps(service);

        // Notes is installed but not a default app, so it is left out. The order is the default
        // order, not install or label order.
        assertEquals(Arrays.asList("Settings", "Chrome", "WhatsApp", "YouTube"), labels(apps));
        // The first run also reserved the shortcut ids: a placeholder row and the counter.
        MyAppInfo placeholder = new DatabaseHelper(context).get(Utils.SHORTCUT_ID_DEFAULT);
        assertTrue(new DatabaseHelper(context).exists(Utils.SHORTCUT_ID_DEFAULT));
        // The placeholder row keeps order -1 and the counter starts at its id, yet no list shows
        // it.
        assertEquals(-1, placeholder.order);
        assertEquals(Utils.SHORTCUT_ID_DEFAULT, Utils.getInt(Utils.SHORTCUT_ID, 0, context));

        // A later change makes the panel read the stored list again; the placeholder stays out.
        Utils.removeItem(apps.getItem(1), context);
        assertEquals(Arrays.asList("Settings", "WhatsApp", "YouTube"), labels(controlPanelApps(service)));
    }

    @Test
    public void laterReadsKeepTheStoredOrderCloseGapsAndLeaveOutThePlaceholder() {
        List<MyAppInfo> seeded = Utils.getAllinDB(context);
        assertEquals(Arrays.asList("Settings", "Chrome", "WhatsApp", "YouTube"), labels(seeded));
        assertEquals(Arrays.asList(0, 1, 2, 3), orders(seeded));

        // Sorted by the user with gaps (YouTube first), then one app removed.
        seeded.get(3).order = 0;
        seeded.get(0).order = 4;
        seeded.get(1).order = 7;
        seeded.get(2).order = 9;
        Utils.saveSelectedList(seeded, context);
        Utils.removeItem(seeded.get(1), context);

        // Reading three times shows that renumbering gives the same result on every read and does
        // not drift.
        for (int read = 0; read < 3; read++) {
            List<MyAppInfo> all = Utils.getAllinDB(context);
            assertEquals(Arrays.asList("YouTube", "Settings", "WhatsApp"), labels(all));
            assertEquals(Arrays.asList(0, 1, 2), orders(all));
            assertEquals(labels(all), labels(Utils.getSelectedApps(context)));
            assertTrue(Utils.getShortcuts(context).isEmpty());
        }
        assertTrue(new DatabaseHelper(context).exists(Utils.SHORTCUT_ID_DEFAULT));
    }

    @Test
    public void addRemoveAndUpdateKeepAppsAndShortcutsApart() {
        Utils.getAllinDB(context);
        MyAppInfo notes = Utils.getAppInfoFromName(context, "Notes");
        // The id is one past the placeholder's, so this entry counts as a shortcut, not an app.
        MyAppInfo shortcut = new MyAppInfo(null, null, "Call Mom", null, Utils.SHORTCUT_ID_DEFAULT + 1, 0);
        shortcut.intent = "tel:5551234#Intent;action=android.intent.action.CALL;end";

        // Added entries go after the last row; an id already stored is not added again.
        Utils.addItem(notes, context);
        Utils.addItem(shortcut, context);
        // This entry reuses Notes's id, so it must be refused whatever its other fields hold.
        Utils.addItem(new MyAppInfo("x", "x", "Duplicate", null, notes.id, 0), context);
        assertEquals(Arrays.asList("Settings", "Chrome", "WhatsApp", "YouTube", "Notes", "Call Mom"),
                labels(Utils.getAllinDB(context)));
        // Selected apps leave the shortcut out, getShortcuts returns only it, and its intent
        // string comes back unchanged.
        assertEquals(Arrays.asList("Settings", "Chrome", "WhatsApp", "YouTube", "Notes"),
                labels(Utils.getSelectedApps(context)));
        List<MyAppInfo> shortcuts = Utils.getShortcuts(context);
        assertEquals(Arrays.asList("Call Mom"), labels(shortcuts));
        assertEquals(shortcut.intent, shortcuts.get(0).intent);

        // Updates change stored ids only; unknown ids add nothing.
        shortcut.label = "Call Dad";
        Utils.updateItem(shortcut, context);
        // 424242 is not stored, so the update must insert nothing.
        Utils.updateItem(new MyAppInfo(null, null, "Ghost", null, 424242, 0), context);
        assertFalse(new DatabaseHelper(context).exists(424242));
        assertEquals("Call Dad", Utils.getShortcuts(context).get(0).label);

        // saveSelectedList updates stored entries and inserts new ones.
        notes.label = "My notes";
        // Camera's order of 99 still places it last, after the renamed Notes.
        MyAppInfo camera = new MyAppInfo("com.example.camera", "com.example.camera.Main", "Camera", null, 777, 99);
        Utils.saveSelectedList(Arrays.asList(notes, camera), context);
        // Removing the only shortcut leaves getShortcuts empty.
        Utils.removeItem(shortcut, context);
        assertEquals(Arrays.asList("Settings", "Chrome", "WhatsApp", "YouTube", "My notes", "Camera"),
                labels(Utils.getAllinDB(context)));
        assertTrue(Utils.getShortcuts(context).isEmpty());
    }

    private static MainAppsAdapter controlPanelApps(MainService service) {
        WindowManager windows = (WindowManager) service.getSystemService(Activity.WINDOW_SERVICE);
        // The shadow window manager lists the views the service added; the MenuBar among them
        // holds the panel's list.
        for (View window : ((ShadowWindowManagerImpl) Shadow.extract(windows)).getViews())
            if (window instanceof MenuBar)
                return (MainAppsAdapter) ((RecyclerView) window.findViewById(R.id.apps)).getAdapter();
        // Fails the test when the service added no panel window.
        throw new AssertionError("no control panel window");
    }

    /**
     * Labels come out in adapter order, so the comparisons also check order.
     */
    private static List<String> labels(MainAppsAdapter adapter) {
        List<String> labels = new ArrayList<>();
        for (int i = 0; i < adapter.getItemCount(); i++)
            labels.add(adapter.getItem(i).label);
        return labels;
    }

    private static List<String> labels(List<MyAppInfo> list) {
        List<String> labels = new ArrayList<>();
        for (MyAppInfo info : list)
            labels.add(info.label);
        return labels;
    }

    private static List<Integer> orders(List<MyAppInfo> list) {
        List<Integer> orders = new ArrayList<>();
        for (MyAppInfo info : list)
            orders.add(info.order);
        return orders;
    }
}
