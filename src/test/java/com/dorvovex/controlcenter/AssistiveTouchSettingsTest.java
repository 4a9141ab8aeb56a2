/*
 * Drives the AssistiveTouch settings activity under Robolectric by clicking its views and list
 * dialogs, then reads back what it stored through the Utils preferences. Each test opens a fresh
 * activity with open(), takes the newest dialog from ShadowDialog and picks an entry by its
 * visible label through click(), which finds the label's position with items() and performs the
 * list item click there. The picture test feeds the activity results by hand, first for the
 * content request and then for the crop, and it writes the crop's output file itself. savedIcon()
 * turns the stored Base64 text back into a bitmap so that pixels can be compared.
 */
package com.dorvovex.controlcenter;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Base64;
import android.widget.ListView;
import android.widget.TextView;

import com.dorvovex.controlcenter.Activities.AssistiveTouch;
import com.dorvovex.controlcenter.DataTypes.MyAppInfo;
import com.dorvovex.controlcenter.Services.MainService;
import com.dorvovex.controlcenter.Tools.Utils;

import org.adw.library.widgets.discreteseekbar.DiscreteSeekBar;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

// Assistive-touch settings (default or cropped-picture icon, size, single-tap action, haptics, trash); the icon from a pack is in IncludeAppsTest.
@RunWith(RobolectricTestRunner.class)
public class AssistiveTouchSettingsTest {

    /**
     * Application context that every Utils preference read and write in these tests goes through.
     */
    private final Context app = Device.app();

    @Before
    public void setUp() {
        // The background part of each AsyncTask runs inline on the calling thread instead of on a
        // pool, so the app lists the activity loads are filled before the test reads them.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // These labels are what the Custom App chooser lists later, next to Control Center.
        Device.installApp("com.example.notes", "Notes", Color.YELLOW);
        Device.installApp("com.android.chrome", "Chrome", Color.RED);
    }

    @Test
    public void customAppAsSingleTapWithControlCenterOffSavesAppActionAndItsLabel() {
        // With the panel off, the single-tap menu has no Open Control Center entry, so Custom App
        // sits at position 2 of three.
        Utils.saveBoolean(Utils.MENU_BAR_ENABLE, false, app);
        open().findViewById(R.id.icon_single_action).performClick();
        Dialog actions = ShadowDialog.getLatestDialog();
        assertEquals(Arrays.asList("No Action", "Default", "Custom App"), items(actions));
        click(actions, "Custom App");
        // The saved number is an action code and not the list position: Custom App is at position
        // 2 here, yet it stores 3, the same code it stores in the four-entry menu.
        assertEquals(3, Utils.getInt(Utils.AT_SINGLE_CLICK_ACTION, -1, app));

        // Choosing Custom App opens a second dialog of apps, and the app's label is saved, not its
        // package name.
        click(ShadowDialog.getLatestDialog(), "Notes");
        assertEquals("Notes", Utils.getString(Utils.AT_SCLICK_APPOPEN_ACTION, null, app));
    }

    @Test
    public void singleTapChoicesWithControlCenterOnSaveTheNumbersMainServiceReads() {
        AssistiveTouch activity = open();
        // Menu order while the panel is enabled; each entry's position equals the code that is
        // saved for it.
        List<String> choices = Arrays.asList("No Action", "Default", "Open Control Center", "Custom App");
        List<Integer> saved = new ArrayList<>();
        // The menu is reopened on each pass so every entry is picked from a fresh dialog, and the
        // code is read right after that click.
        for (String choice : choices) {
            activity.findViewById(R.id.icon_single_action).performClick();
            assertEquals(choices, items(ShadowDialog.getLatestDialog()));
            click(ShadowDialog.getLatestDialog(), choice);
            saved.add(Utils.getInt(Utils.AT_SINGLE_CLICK_ACTION, -1, app));
        }
        assertEquals(Arrays.asList(0, 1, 2, 3), saved);
        // Only "Custom App" goes on to the app chooser.
        assertEquals(Arrays.asList("Chrome", "Control Center", "Notes"), items(ShadowDialog.getLatestDialog()));
    }

    @Test
    public void pickedPictureIsCroppedAndSavedAsIconWhileDefaultRestoresBundledIcon() throws Exception {
        AssistiveTouch activity = open();
        ShadowActivity shadow = shadowOf(activity);
        // The icon dialog's entries are string resources, so they are matched through getString
        // and not as literals.
        activity.findViewById(R.id.icon_img).performClick();
        click(ShadowDialog.getLatestDialog(), app.getString(R.string.customize_select_pic));
        // The started intent carries the GET_CONTENT request inside its EXTRA_INTENT extra, the
        // shape Intent.createChooser builds, so the action is read from there.
        ShadowActivity.IntentForResult pick = shadow.getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, ((Intent) pick.intent.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());

        Uri picture = Uri.parse("content://media/external/images/media/7");
        // Returning the picked image URI makes the activity start the crop step with that same URI
        // as the crop intent's data.
        shadow.receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(picture));
        ShadowActivity.IntentForResult crop = shadow.getNextStartedActivityForResult();
        assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
        assertEquals(picture, crop.intent.getData());
        // The crop is told to write into controlcenterat.jpg in the app's files directory, and the
        // test checks that exact file through EXTRA_OUTPUT.
        File cropped = new File(app.getFilesDir(), "controlcenterat.jpg");
        assertEquals(Uri.fromFile(cropped), crop.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT));

        // No crop app runs here, so the test writes the output itself as a 20x20 blue PNG;
        // BitmapFactory decodes by content, so the .jpg name does not matter.
        writePicture(cropped, Color.BLUE);
        shadow.receiveResult(crop.intent, Activity.RESULT_OK, null);
        // After RESULT_OK the stored icon decodes to blue, and pixel (5,5) lies inside the 20x20
        // picture.
        assertEquals(Color.BLUE, savedIcon().getPixel(5, 5));
        // A crop the user backs out of keeps the icon.
        writePicture(cropped, Color.GREEN);
        shadow.receiveResult(crop.intent, Activity.RESULT_CANCELED, null);
        // The file now holds green, so a blue pixel shows that the canceled result did not read
        // the file again.
        assertEquals(Color.BLUE, savedIcon().getPixel(5, 5));

        activity.findViewById(R.id.icon_img).performClick();
        click(ShadowDialog.getLatestDialog(), app.getString(R.string.customize_default_icon));
        // Default icon stores the bundled assistive_touch bitmap; sameAs compares the size, config
        // and pixels of the decoded copy against it.
        assertTrue(((BitmapDrawable) app.getResources().getDrawable(R.drawable.assistive_touch)).getBitmap().sameAs(savedIcon()));
    }

    @Test
    public void sizeHapticsAndTrashAreSavedAndTrashRestartsTheService() {
        AssistiveTouch activity = open();
        // Started and stopped services are recorded on the application shadow; clearing first
        // drops any start recorded before this point, so later lookups see only the trash switch's
        // effect.
        ShadowApplication shadowApp = shadowOf(Device.app());
        shadowApp.clearStartedServices();

        ((DiscreteSeekBar) activity.findViewById(R.id.at_icon_size)).setProgress(80);
        // Each progress change is saved at once and shown in the label as the number followed by
        // px.
        assertEquals(80, Utils.getInt(Utils.AT_ICON_SIZE, -1, app));
        assertEquals("80px", ((TextView) activity.findViewById(R.id.at_icon_size_text)).getText().toString());
        // The button never gets smaller than 20 px.
        ((DiscreteSeekBar) activity.findViewById(R.id.at_icon_size)).setProgress(0);
        // Progress 0 is stored as 20, so the floor is applied before the value is saved.
        assertEquals(20, Utils.getInt(Utils.AT_ICON_SIZE, -1, app));
        // Haptics start off, so a single click saves AT_FEEDBACK_ENABLE as true.
        activity.findViewById(R.id.enable_haptic).performClick();
        assertTrue(Utils.getBoolean(Utils.AT_FEEDBACK_ENABLE, false, app));
        ((DiscreteSeekBar) activity.findViewById(R.id.vibrate)).setProgress(40);
        assertEquals(40, Utils.getInt(Utils.AT_FEEDBACK_INTENSITY, -1, app));

        // The running service is stopped and started again to pick the switch up.
        ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
        // A RunningServiceInfo naming MainService is given to the ActivityManager shadow, so a
        // running-services query returns it.
        running.service = new ComponentName(app, MainService.class);
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(Collections.singletonList(running));
        activity.findViewById(R.id.trash_enable).performClick();
        // Trash starts enabled, so the first click saves false.
        assertFalse(Utils.getBoolean(Utils.AT_TRASH_ENABLE, true, app));
        assertEquals(MainService.class.getName(), shadowApp.getNextStoppedService().getComponent().getClassName());
        assertEquals(MainService.class.getName(), shadowApp.getNextStartedService().getComponent().getClassName());
        // A service the user turned off is not started again.
        Utils.saveBoolean(Utils.ENABLED, false, app);
        // This second click turns trash back on; with ENABLED false, no restart follows.
        activity.findViewById(R.id.trash_enable).performClick();
        // Null means no start is left unread in the shadow's queue, so nothing was restarted.
        assertNull(shadowApp.getNextStartedService());
    }

    private static AssistiveTouch open() {
        // setup() drives create, start, post-create, resume and visible in order; Device.idle
        // follows before any view is read.
        AssistiveTouch activity = Robolectric.buildActivity(AssistiveTouch.class).setup().get();
        Device.idle();
        return activity;
    }

    private static ListView list(Dialog dialog) {
        // The activity may show either the framework AlertDialog or the support-library one; both
        // give their rows through getListView, so the helper casts to whichever class the dialog
        // is.
        return dialog instanceof android.app.AlertDialog ? ((android.app.AlertDialog) dialog).getListView()
                : ((android.support.v7.app.AlertDialog) dialog).getListView();
    }

    private static List<String> items(Dialog dialog) {
        List<String> items = new ArrayList<>();
        for (int i = 0; i < list(dialog).getAdapter().getCount(); i++) {
            Object item = list(dialog).getAdapter().getItem(i);
            // App choosers hold MyAppInfo items, read by label; plain menus hold text, read with
            // toString.
            items.add(item instanceof MyAppInfo ? ((MyAppInfo) item).label : item.toString());
        }
        return items;
    }

    private static void click(Dialog dialog, String item) {
        int position = items(dialog).indexOf(item);
        ListView list = list(dialog);
        // A row view is built from the adapter for the position, because performItemClick needs a
        // view and the dialog's rows may not be laid out.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        Device.idle();
    }

    private static void writePicture(File file, int color) throws Exception {
        // A single-colour 20x20 bitmap, so any pixel inside reads back as that colour; PNG is
        // lossless and ignores the quality value, so the colour survives exactly.
        Bitmap bitmap = Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    private Bitmap savedIcon() {
        // AT_ICON holds the icon as Base64 text; decoding it gives the image bytes, and decoding
        // those gives the bitmap the activity saved.
        byte[] bytes = Base64.decode(Utils.getString(Utils.AT_ICON, null, app), Base64.DEFAULT);
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }
}
