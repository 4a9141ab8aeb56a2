/*
 * Each test builds the tutorial with Robolectric and drives it only through view clicks and the
 * back key, then checks the pager position, dialogs, stored preferences and started intents. Every
 * click goes through the click helper, which idles the main looper so posted page changes and
 * dialogs happen before the asserts. Permissions are either all granted through Device.grantAll or
 * left missing, and a missing one makes the tutorial prompt on a specific page. The full
 * first-launch test builds MainActivity and the tutorial separately. It then hands the tutorial's
 * result back to MainActivity itself, which is what lets MainService start.
 */
package com.dorvovex.controlcenter;

import android.app.AlertDialog;
import android.app.AppOpsManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Process;
import android.provider.Settings;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.dorvovex.controlcenter.Activities.MainActivity;
import com.dorvovex.controlcenter.Activities.TutorialActivity;
import com.dorvovex.controlcenter.Services.MainService;
import com.dorvovex.controlcenter.Tools.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

// First run — MainActivity opens the tutorial, paging/back/skip/finish save FIRST_TIME_DONE and return to start MainService.
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class FirstRunTest {

    @Test
    public void firstLaunchPagesThroughTutorialThenMainScreenStartsService() {
        // With every grant in place no permission prompt can interrupt the paging; the assert on
        // the latest dialog further down depends on this.
        Device.grantAll();
        // Launching through the package manager's launch intent starts MainActivity the way the
        // launcher would on a first run.
        Intent launch = Device.app().getPackageManager().getLaunchIntentForPackage(Device.app().getPackageName());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        // On a first launch MainActivity must have started the tutorial for a result; the request
        // is kept so its intent can both build the tutorial and be answered later.
        ShadowActivity.IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(TutorialActivity.class.getName(), request.intent.getComponent().getClassName());

        TutorialActivity tutorial = Robolectric.buildActivity(TutorialActivity.class, request.intent).setup().get();
        ViewPager pager = tutorial.findViewById(R.id.pager_image);
        // Two Next presses from page 0 reach page 2, and one Back returns to page 1, so Back moves
        // exactly one page.
        click(tutorial, R.id.next);
        click(tutorial, R.id.next);
        assertEquals(2, pager.getCurrentItem());
        click(tutorial, R.id.back);
        assertEquals(1, pager.getCurrentItem());
        // At most 12 more presses, stopping as soon as the tutorial finishes, so a tutorial that
        // never finishes fails the assertion below instead of looping forever.
        for (int i = 0; i < 12 && !tutorial.isFinishing(); i++)
            click(tutorial, R.id.next);

        assertTrue(tutorial.isFinishing());
        assertTrue(prefs(Utils.FIRST_TIME_DONE));
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        // The tutorial's own result code and intent are delivered against the original request, as
        // the system would do when the tutorial closes.
        shadowOf(main).receiveResult(request.intent, shadowOf(tutorial).getResultCode(), shadowOf(tutorial).getResultIntent());
        Device.idle();
        // Only after the result arrives and the looper is idled should MainService appear among
        // the started services.
        assertEquals(MainService.class.getName(), shadowOf(Device.app()).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void skipAppearsAfterFirstPageAndBackKeyStaysOnFirstPage() {
        // No grants are made here, yet the first Next press shows no prompt and Skip still
        // finishes the tutorial, so permissions are only checked on later pages.
        TutorialActivity tutorial = Robolectric.buildActivity(TutorialActivity.class).setup().get();
        ViewPager pager = tutorial.findViewById(R.id.pager_image);
        TextView title = tutorial.findViewById(R.id.pager_title);
        assertEquals(View.GONE, tutorial.findViewById(R.id.skip).getVisibility());
        // Back on the first page neither moves the pager nor closes the tutorial.
        tutorial.onBackPressed();
        assertEquals(0, pager.getCurrentItem());
        assertFalse(tutorial.isFinishing());

        click(tutorial, R.id.next);
        assertEquals(tutorial.getString(R.string.tutorial_desc_21), title.getText().toString());
        assertEquals(View.VISIBLE, tutorial.findViewById(R.id.skip).getVisibility());
        // From page 1, Back returns to page 0 and the title follows the page.
        tutorial.onBackPressed();
        assertEquals(0, pager.getCurrentItem());
        assertEquals(tutorial.getString(R.string.tutorial_desc_11), title.getText().toString());

        click(tutorial, R.id.next);
        click(tutorial, R.id.skip);
        assertTrue(tutorial.isFinishing());
        // Skip finishes with result code 1 and marks the first run as done.
        assertEquals(1, shadowOf(tutorial).getResultCode());
        assertTrue(prefs(Utils.FIRST_TIME_DONE));
    }

    @Test
    public void missingOverlayGrantPromptsOnOverlayPageAndNextAgainMovesOn() {
        // No overlay grant, so leaving page 1 is blocked by a prompt.
        TutorialActivity tutorial = Robolectric.buildActivity(TutorialActivity.class).setup().get();
        ViewPager pager = tutorial.findViewById(R.id.pager_image);
        click(tutorial, R.id.next);
        // The second Next would go from page 1 to 2; instead the overlay dialog shows and the
        // pager stays on page 1.
        click(tutorial, R.id.next);

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals(tutorial.getString(R.string.draw_over_apps_perm), shadowOf(dialog).getTitle().toString());
        assertEquals(1, pager.getCurrentItem());
        // The positive button opens the overlay-permission screen for this package, as a package:
        // URI.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Device.idle();
        Intent settings = shadowOf(tutorial).getNextStartedActivity();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, settings.getAction());
        assertEquals("package:" + tutorial.getPackageName(), settings.getDataString());

        // A further Next moves on to page 2 although the permission is still missing, so the
        // prompt blocks only once; the tutorial has not finished, so nothing is saved yet.
        click(tutorial, R.id.next);
        assertEquals(2, pager.getCurrentItem());
        assertFalse(prefs(Utils.FIRST_TIME_DONE));
    }

    @Test
    public void missingUsageAccessPromptsOnTheLastPageAndTheNextPressFinishes() {
        Device.grantAll();
        // Everything is granted except usage access, so the only prompt left is the one on the
        // last page.
        shadowOf(Device.app().getSystemService(AppOpsManager.class)).setMode(AppOpsManager.OPSTR_GET_USAGE_STATS,
                Process.myUid(), Device.app().getPackageName(), AppOpsManager.MODE_IGNORED);
        TutorialActivity tutorial = Robolectric.buildActivity(TutorialActivity.class).setup().get();
        ViewPager pager = tutorial.findViewById(R.id.pager_image);
        // Pages forward until the last index, images.length - 1; the press after that is the one
        // that would finish.
        while (pager.getCurrentItem() < TutorialActivity.images.length - 1)
            click(tutorial, R.id.next);
        click(tutorial, R.id.next);

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals(tutorial.getString(R.string.usage_access), shadowOf(dialog).getTitle().toString());
        // On the last page the usage-access prompt replaces finishing, so the tutorial is still
        // open.
        assertFalse(tutorial.isFinishing());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Device.idle();
        assertEquals(Settings.ACTION_USAGE_ACCESS_SETTINGS, shadowOf(tutorial).getNextStartedActivity().getAction());

        // A second Next on the last page finishes even though usage access is still off.
        click(tutorial, R.id.next);
        assertTrue(tutorial.isFinishing());
        assertTrue(prefs(Utils.FIRST_TIME_DONE));
    }

    /**
     * Idling after performClick lets handlers the tutorial posts, such as page switches or
     * dialogs, run before the caller asserts.
     */
    private static void click(TutorialActivity tutorial, int id) {
        tutorial.findViewById(id).performClick();
        Device.idle();
    }

    /**
     * Defaults to false, so a key that was never saved reads as not done.
     */
    private static boolean prefs(String key) {
        return Utils.getBoolean(key, false, Device.app());
    }
}
