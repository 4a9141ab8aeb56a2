/*
 * Each test builds the settings activity and flips its switches with setChecked, which runs their
 * change listeners. It then idles the looper and reads the results back from Utils preferences and
 * from the shadow application's queues of started and stopped services. A restart counts as one
 * stop followed by one start of MainService. Preferences are read with default true, so reading
 * false proves a false was saved.
 */
package com.dorvovex.controlcenter;

import android.widget.CompoundButton;

import com.dorvovex.controlcenter.Activities.BlackListActivity;
import com.dorvovex.controlcenter.Activities.GeneralSettings;
import com.dorvovex.controlcenter.Services.MainService;
import com.dorvovex.controlcenter.Tools.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

// General settings: notification and blacklist switches are saved (blacklist ones restart MainService), the row opens BlackListActivity.
@RunWith(RobolectricTestRunner.class)
public class GeneralSettingsTest {

    @Test
    public void switchesSaveAndBlacklistSwitchesRestartServiceAndRowOpensBlacklist() {
        GeneralSettings settings = Robolectric.buildActivity(GeneralSettings.class).setup().get();

        // The notification switch only saves its value; it neither stops nor starts any service.
        check(settings, R.id.notif_check, false);
        assertFalse(pref(Utils.NOTIF_ENABLED));
        assertNull(shadowOf(Device.app()).getNextStoppedService());
        assertNull(shadowOf(Device.app()).getNextStartedService());

        // Each blacklist switch saves its value and restarts MainService so the service picks up
        // the change.
        check(settings, R.id.blacklist_mb_check, false);
        assertFalse(pref(Utils.BLACKLIST_MB_ENABLE));
        assertRestarted();

        check(settings, R.id.blacklist_at_check, false);
        assertFalse(pref(Utils.BLACKLIST_AT_ENABLE));
        assertRestarted();

        // The blacklist row opens BlackListActivity.
        settings.findViewById(R.id.blacklist).performClick();
        assertEquals(BlackListActivity.class.getName(),
                shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void savedStateIsShownAndDisabledServiceIsNotStartedBySwitches() {
        // Saved before the activity is built, so the switches show the stored values when it is
        // set up.
        Utils.saveBoolean(Utils.NOTIF_ENABLED, false, Device.app());
        Utils.saveBoolean(Utils.BLACKLIST_AT_ENABLE, false, Device.app());
        // With the app disabled, turning a blacklist switch on still saves its value but starts no
        // service.
        Utils.saveBoolean(Utils.ENABLED, false, Device.app());
        GeneralSettings settings = Robolectric.buildActivity(GeneralSettings.class).setup().get();
        assertFalse(((CompoundButton) settings.findViewById(R.id.notif_check)).isChecked());
        assertFalse(((CompoundButton) settings.findViewById(R.id.blacklist_at_check)).isChecked());

        check(settings, R.id.blacklist_at_check, true);
        assertTrue(pref(Utils.BLACKLIST_AT_ENABLE));
        assertNull(shadowOf(Device.app()).getNextStartedService());
    }

    /**
     * setChecked fires the switch's listener directly; idling lets any posted work run before the
     * asserts.
     */
    private static void check(GeneralSettings settings, int id, boolean checked) {
        ((CompoundButton) settings.findViewById(id)).setChecked(checked);
        Device.idle();
    }

    /**
     * Each call takes one entry from each queue, so a second call checks a second, separate
     * restart.
     */
    private static void assertRestarted() {
        assertEquals(MainService.class.getName(), shadowOf(Device.app()).getNextStoppedService().getComponent().getClassName());
        assertEquals(MainService.class.getName(), shadowOf(Device.app()).getNextStartedService().getComponent().getClassName());
    }

    /**
     * Default true, so a false result can only come from a saved value.
     */
    private static boolean pref(String key) {
        return Utils.getBoolean(key, true, Device.app());
    }
}
