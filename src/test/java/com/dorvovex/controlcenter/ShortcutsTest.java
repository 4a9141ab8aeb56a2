/*
 * Robolectric tests for ShortcutsFragment, the third page of MenuBar's pager. They check that
 * picked shortcuts are stored through DatabaseHelper under increasing ids kept in
 * Utils.SHORTCUT_ID, listed by label, renamed and removed. They also drive ShortcutPickHelper's
 * picker through the activity's results. setUp() runs AsyncTask work inline, installs a Chrome
 * package for intents to target and builds a new MenuBar for each test. The helpers select the
 * page again each time they are called and read only the list's visible child rows.
 */
package com.dorvovex.controlcenter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dorvovex.controlcenter.Activities.MenuBar;
import com.dorvovex.controlcenter.DataTypes.MyAppInfo;
import com.dorvovex.controlcenter.Fragments.ShortcutsFragment;
import com.dorvovex.controlcenter.Tools.DatabaseHelper;
import com.dorvovex.controlcenter.Tools.ShortcutPickHelper;
import com.dorvovex.controlcenter.Tools.Utils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

// The shortcuts page of the control center settings (storing, renaming,
// removing picked shortcuts) and ShortcutPickHelper's picker flow through the activity's results.
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ShortcutsTest {

    /**
     * Component of the installed Chrome package. site() intents and the picked app both target it.
     */
    private ComponentName chrome;
    private MenuBar activity;

    @Before
    public void setUp() {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        Device.grantAll();
        chrome = Device.installApp("com.android.chrome", "Chrome", Color.RED);
        activity = Robolectric.buildActivity(MenuBar.class).setup().get();
    }

    @Test
    public void pickedShortcutIsStoredWithNextIdAndListed() {
        ShortcutPickHelper.OnPickListener page = shortcutsPage();
        // An empty list shows one placeholder row with the no_shortcuts_added text.
        assertEquals(Arrays.asList(activity.getString(R.string.no_shortcuts_added)), rowTexts());
        // The next id is the stored counter plus one: 20005 gives 20006, and the counter is then
        // saved as 20006.
        Utils.saveInt(Utils.SHORTCUT_ID, 20005, activity);
        // The shortcut is given as a serialized intent URI, and it is stored exactly as given.
        String uri = site("https://example.com/news");

        page.shortcutPicked(uri, "News", false);
        Device.idle();

        MyAppInfo row = new DatabaseHelper(activity).get(20006);
        assertEquals(uri, row.intent);
        assertEquals("News", row.label);
        assertEquals(20006, Utils.getInt(Utils.SHORTCUT_ID, 0, activity));
        assertEquals(Arrays.asList("News"), rowTexts());
    }

    @Test
    public void renameRefusesABlankNameAndShowsTheTrimmedOne() {
        shortcutsPage().shortcutPicked(site("https://example.com/a"), "First", false);
        Device.idle();
        // With no counter stored, the first shortcut gets SHORTCUT_ID_DEFAULT + 1.
        long id = Utils.SHORTCUT_ID_DEFAULT + 1;

        // A tap on shortcut_top opens the rename dialog. A name of only blanks is refused with a
        // toast, the dialog stays open and the label is unchanged.
        row(0).findViewById(R.id.shortcut_top).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        EditText name = dialog.findViewById(R.id.app_name);
        name.setText("   ");
        dialog.findViewById(R.id.ok).performClick();
        assertEquals(activity.getString(R.string.edit_app_error_toast), ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());
        assertEquals("First", new DatabaseHelper(activity).get(id).label);
        // A padded name is saved trimmed and the dialog closes. The list shows the new label after
        // an idle.
        name.setText(" Morning news ");
        dialog.findViewById(R.id.ok).performClick();
        assertFalse(dialog.isShowing());
        assertEquals("Morning news", new DatabaseHelper(activity).get(id).label);
        Device.idle();
        assertEquals(Arrays.asList("Morning news"), rowTexts());

    }

    @Test
    public void removingRowsDeletesThemAndLaterShortcutsTakeNewIds() {
        ShortcutsFragment page = shortcutsPage();
        page.shortcutPicked(site("https://example.com/a"), "First", false);
        page.shortcutPicked(site("https://example.com/b"), "Second", false);
        page.shortcutPicked(site("https://example.com/c"), "Third", false);
        Device.idle();
        // The three picks take consecutive ids, starting at first.
        long first = Utils.SHORTCUT_ID_DEFAULT + 1;

        // A tap on shortcut_base deletes the row in the database and removes it from the list.
        row(0).findViewById(R.id.shortcut_base).performClick();
        Device.idle();
        assertFalse(new DatabaseHelper(activity).exists(first));
        assertEquals(Arrays.asList("Second", "Third"), rowTexts());
        page.shortcutPicked(site("https://example.com/d"), "Fourth", false);
        // Ids are not reused: Third keeps first + 2, and Fourth gets first + 3 rather than the
        // freed id first.
        assertEquals("Third", new DatabaseHelper(activity).get(first + 2).label);
        assertEquals("Fourth", new DatabaseHelper(activity).get(first + 3).label);

        // Three more removals of row 0 empty the store, and the placeholder row comes back.
        for (int i = 0; i < 3; i++) {
            row(0).findViewById(R.id.shortcut_base).performClick();
            Device.idle();
        }
        assertTrue(Utils.getShortcuts(activity).isEmpty());
        assertEquals(Arrays.asList(activity.getString(R.string.no_shortcuts_added)), rowTexts());
    }

    @Test
    public void pickerResultsReachThePageAndStoreShortcutsAndAppsButNotCancelledPicks() {
        // A second installed package that acts as the create-shortcut provider.
        ComponentName provider = Device.installApp("com.android.contacts", "Contacts", Color.BLUE);
        ShortcutsFragment page = shortcutsPage();
        ShadowActivity shadow = shadowOf(activity);

        // What the add button runs behind the pro check: the picker lists create-shortcut
        // activities plus an "Applications" entry.
        page.addItem();
        // The picker is started for a result, with ACTION_PICK_ACTIVITY wrapping an
        // ACTION_CREATE_SHORTCUT intent in EXTRA_INTENT.
        Intent picker = shadow.getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK_ACTIVITY, picker.getAction());
        assertEquals(Intent.ACTION_CREATE_SHORTCUT, ((Intent) picker.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());

        // A cancelled pick hands back nothing.
        shadow.receiveResult(picker, Activity.RESULT_CANCELED, null);
        assertTrue(Utils.getShortcuts(activity).isEmpty());

        // A create-shortcut activity is started; its result is stored named after it.
        page.addItem();
        picker = shadow.getNextStartedActivityForResult().intent;
        // Returning the provider's component makes the page start that component for a result in
        // turn.
        shadow.receiveResult(picker, Activity.RESULT_OK, new Intent(Intent.ACTION_CREATE_SHORTCUT).setComponent(provider));
        Intent create = shadow.getNextStartedActivityForResult().intent;
        assertEquals(provider, create.getComponent());
        Intent call = new Intent(Intent.ACTION_CALL, Uri.parse("tel:5551234"));
        // The stored label is the provider's app label, then ": ", then the shortcut name. The
        // stored intent is the call intent with the name extra added, serialized with toUri(0).
        shadow.receiveResult(create, Activity.RESULT_OK, new Intent()
                .putExtra(Intent.EXTRA_SHORTCUT_INTENT, call).putExtra(Intent.EXTRA_SHORTCUT_NAME, "Call Mom"));
        MyAppInfo shortcut = Utils.getShortcuts(activity).get(0);
        assertEquals("Contacts: Call Mom", shortcut.label);
        assertEquals(new Intent(call).putExtra(Intent.EXTRA_SHORTCUT_NAME, "Call Mom").toUri(0), shortcut.intent);

        // The "Applications" entry opens the app list; a picked app is stored under its label.
        page.addItem();
        picker = shadow.getNextStartedActivityForResult().intent;
        // A pick whose name extra is "Applications" starts an app chooser whose EXTRA_INTENT has
        // action MAIN, instead of storing anything.
        shadow.receiveResult(picker, Activity.RESULT_OK, new Intent().putExtra(Intent.EXTRA_SHORTCUT_NAME, "Applications"));
        Intent apps = shadow.getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_MAIN, ((Intent) apps.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setComponent(chrome);
        shadow.receiveResult(apps, Activity.RESULT_OK, launch);
        // The picked app is the second shortcut stored, labelled with the app's own label and
        // holding launch.toUri(0).
        MyAppInfo app = Utils.getShortcuts(activity).get(1);
        assertEquals("Chrome", app.label);
        assertEquals(launch.toUri(0), app.intent);
        Device.idle();
        assertEquals(Arrays.asList("Contacts: Call Mom", "Chrome"), rowTexts());
    }

    private String site(String url) {
        // Builds a VIEW intent for the URL aimed at Chrome and serializes it with toUri(0), the
        // form the page stores.
        return new Intent(Intent.ACTION_VIEW, Uri.parse(url)).setComponent(chrome).toUri(0);
    }

    private ShortcutsFragment shortcutsPage() {
        ((ViewPager) activity.findViewById(R.id.pager)).setCurrentItem(2, false);
        Device.idle();
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments())
            if (fragment instanceof ShortcutsFragment)
                return (ShortcutsFragment) fragment;
        throw new AssertionError("no shortcuts page");
    }

    private ListView list() {
        return shortcutsPage().getView().findViewById(R.id.list);
    }

    private View row(int position) {
        ListView list = list();
        // Child views exist only for visible rows, so a child's index is the adapter position
        // minus the first visible position.
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    /**
     * Collects the app_name text of each visible row, including the placeholder row when the list
     * is empty.
     */
    private List<String> rowTexts() {
        ListView list = list();
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++)
            texts.add(((TextView) list.getChildAt(i).findViewById(R.id.app_name)).getText().toString());
        return texts;
    }
}
