/*
 * Robolectric tests that drive MainActivity's About page, FAQActivity and ReportActivity by
 * clicking views and checking the intents each click starts. openAboutPage sets up the state the
 * tests share: it saves the first-run flag, keeps the activity controller in a static field, moves
 * the pager to page 1 and clears intents already recorded. After that, next() returns only intents
 * started by the test's own clicks, in order, so each click's check must come before the next
 * click.
 */
package com.dorvovex.controlcenter;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.dorvovex.controlcenter.Activities.Developer;
import com.dorvovex.controlcenter.Activities.FAQActivity;
import com.dorvovex.controlcenter.Activities.MainActivity;
import com.dorvovex.controlcenter.Activities.ReportActivity;
import com.dorvovex.controlcenter.Tools.Utils;
import com.daimajia.swipe.SwipeLayout;
import com.sackcentury.shinebuttonlib.ShineButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.HashSet;
import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

// About, Developer, FAQ, Report: the About page's rows, store links, share and report buttons; FAQ entries expand; the report email.
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AboutTest {

    /**
     * Static so that the rate test can pause, stop and destroy the activity openAboutPage built;
     * each call to openAboutPage replaces it.
     */
    private static ActivityController<MainActivity> opened;

    @Test
    public void aboutRowsOpenDeveloperFaqShareAndReportWithSubject() {
        MainActivity main = openAboutPage();
        main.findViewById(R.id.dev).performClick();
        assertEquals(Developer.class.getName(), next().getComponent().getClassName());

        main.findViewById(R.id.faq).performClick();
        assertEquals(FAQActivity.class.getName(), next().getComponent().getClassName());

        main.findViewById(R.id.share).performClick();
        // The started intent carries the send intent in EXTRA_INTENT; its text only has to end
        // with this package's store id.
        Intent share = next().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("id=" + main.getPackageName()));

        main.findViewById(R.id.report).performClick();
        SwipeLayout reportSwipe = main.findViewById(R.id.report_swipe);
        assertEquals(SwipeLayout.DragEdge.Left, reportSwipe.getDragEdge());
        // The next frame, once the slide's time has passed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        reportSwipe.computeScroll();
        assertEquals(SwipeLayout.Status.Open, reportSwipe.getOpenStatus());
        // Each pair is a button id and the string its ReportActivity intent must carry under
        // Utils.REPORT, compared as resolved text.
        int[][] buttons = {{R.id.issues, R.string.issue_report}, {R.id.questions, R.string.ask_question},
                {R.id.suggestions, R.string.suggestion_submit}};
        for (int[] button : buttons) {
            main.findViewById(button[0]).performClick();
            Intent report = next();
            assertEquals(ReportActivity.class.getName(), report.getComponent().getClassName());
            assertEquals(main.getString(button[1]), report.getStringExtra(Utils.REPORT));
        }
    }

    @Test
    public void rateLikeAndOtherAppsOpenTheStore() throws InterruptedException {
        MainActivity main = openAboutPage();
        main.findViewById(R.id.app1).performClick();
        assertEquals("market://details?id=com.dorvovex.circlesidebar", next().getDataString());
        main.findViewById(R.id.app3).performClick();
        assertEquals("market://details?id=com.dorvovex.controlcenterpro", next().getDataString());

        // Threads alive before the click are recorded so that only threads started by the rate
        // click are joined below; the name filter keeps to the default names Java gives new
        // threads.
        Set<Thread> before = new HashSet<>(Thread.getAllStackTraces().keySet());
        main.findViewById(R.id.rate).performClick();
        // The like flag is saved and the button checked at once, before any delay.
        assertTrue(Utils.getBoolean(Utils.LIKE, false, main));
        assertTrue(((ShineButton) main.findViewById(R.id.like)).isChecked());
        // The store opens from the app's own worker thread once its short delay has passed, even
        // when the user has left the screen by then.
        opened.pause().stop().destroy();
        for (Thread thread : Thread.getAllStackTraces().keySet())
            if (!before.contains(thread) && thread.getName().startsWith("Thread-"))
                thread.join(5000);
        // Runs only after the joins, so work the finished thread left queued is handled before
        // next() is read.
        Device.idle();
        Intent store = next();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=" + main.getPackageName(), store.getDataString());
    }

    @Test
    public void faqShowsSevenEntriesThatEachExpandToTheirAnswer() {
        FAQActivity faq = Robolectric.buildActivity(FAQActivity.class).setup().get();
        ExpandableListView list = faq.findViewById(R.id.list);
        Device.idle();
        assertEquals(7, list.getExpandableListAdapter().getGroupCount());
        assertEquals(faq.getString(R.string.notification), text(list, 0, R.id.heading));
        for (int group = 0; group < 7; group++) {
            // The flat position equals the group index only because earlier groups were collapsed
            // again. For example, once group 2 expands, its answer row sits at flat position 3,
            // which text reads.
            list.performItemClick(list.getChildAt(group), group, group);
            Device.idle();
            assertTrue(list.isGroupExpanded(group));
            assertEquals(list.getExpandableListAdapter().getChild(group, 0), text(list, group + 1, R.id.description));
            list.performItemClick(list.getChildAt(group), group, group);
            Device.idle();
            assertFalse(list.isGroupExpanded(group));
        }
    }

    @Test
    public void reportSendsEmailChooserWithIssueSubjectAndBody() {
        ReportActivity report = openReport(R.string.issue_report);
        ((TextView) report.findViewById(R.id.title)).setText("Crash");
        ((TextView) report.findViewById(R.id.body)).setText("It stops when opened");
        report.findViewById(R.id.submit).performClick();

        Intent chooser = shadowOf(report).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent email = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, email.getAction());
        assertEquals("message/rfc822", email.getType());
        // The expected subject joins the report kind and the typed title with a colon and a space.
        assertEquals("Issue: Crash", email.getStringExtra(Intent.EXTRA_SUBJECT));
        assertTrue(email.getStringExtra(Intent.EXTRA_TEXT).contains("It stops when opened"));
    }

    @Test
    public void reportRefusesBothFieldsEmptyAndPicksSubjectFromTheButton() {
        ReportActivity empty = openReport(R.string.issue_report);
        empty.findViewById(R.id.submit).performClick();
        // With title and body both empty, a toast appears and nothing is started.
        assertEquals(empty.getString(R.string.report_activity_toast_empty_body), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(empty).getNextStartedActivity());

        // Only the title is filled here, so a title alone is enough to send.
        assertEquals("Question: Why?", subjectSent(openReport(R.string.ask_question), "Why?"));
        assertEquals("Suggestion: Dark mode", subjectSent(openReport(R.string.suggestion_submit), "Dark mode"));
    }

    private static MainActivity openAboutPage() {
        Device.grantAll();
        // Marks the first run as done so the first-run path is skipped.
        Utils.saveBoolean(Utils.FIRST_TIME_DONE, true, Device.app());
        opened = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = opened.get();
        ((ViewPager) main.findViewById(R.id.pager)).setCurrentItem(1);
        Device.idle();
        // Clears what the setup started so the first next() returns the test's first click.
        shadowOf(Device.app()).clearNextStartedActivities();
        return main;
    }

    private static ReportActivity openReport(int subject) {
        Intent intent = new Intent(Device.app(), ReportActivity.class)
                .putExtra(Utils.REPORT, Device.app().getString(subject));
        return Robolectric.buildActivity(ReportActivity.class, intent).setup().get();
    }

    private static String subjectSent(ReportActivity report, String title) {
        ((TextView) report.findViewById(R.id.title)).setText(title);
        report.findViewById(R.id.submit).performClick();
        Intent chooser = shadowOf(report).getNextStartedActivity();
        // Reads the subject of the email carried inside the started intent.
        return ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_SUBJECT);
    }

    private static Intent next() {
        return shadowOf(Device.app()).getNextStartedActivity();
    }

    private static String text(ExpandableListView list, int position, int id) {
        // getChildAt counts only visible rows, so the flat position is shifted by the first
        // visible one.
        return ((TextView) list.getChildAt(position - list.getFirstVisiblePosition()).findViewById(id)).getText().toString();
    }
}
