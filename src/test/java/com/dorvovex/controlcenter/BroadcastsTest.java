/*
 * Sends broadcasts through the application context and checks what the manifest receiver does to
 * MainService and to the saved preferences. Each send() runs Device.idle afterwards, and the
 * started- and stopped-service records on the application shadow are read next. ENABLED and ONBOOT
 * both count as on by default, as the first boot shows. stopService saves ENABLED as false, and
 * dontKillService then starts nothing until ENABLED is true again.
 */
package com.dorvovex.controlcenter;

import android.content.Intent;
import android.widget.CompoundButton;

import com.dorvovex.controlcenter.Activities.MainActivity;
import com.dorvovex.controlcenter.Services.MainService;
import com.dorvovex.controlcenter.Tools.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

// Boot and broadcasts — the manifest's CustomActionReceiver for BOOT_COMPLETED, changeEdge, stopService and dontKillService.
@RunWith(RobolectricTestRunner.class)
public class BroadcastsTest {

    @Test
    public void bootCompletedStartsTheServiceOnlyWhileEnabledAndStartAtBootOn() {
        // Fresh preferences: the first boot starts MainService, so ENABLED and ONBOOT default to
        // on.
        send(Intent.ACTION_BOOT_COMPLETED);
        assertStarted();

        Utils.saveBoolean(Utils.ENABLED, false, Device.app());
        send(Intent.ACTION_BOOT_COMPLETED);
        assertNull(shadowOf(Device.app()).getNextStartedService());

        Utils.saveBoolean(Utils.ENABLED, true, Device.app());
        // ENABLED is on again but ONBOOT is off, and there is still no start, so both must be
        // true.
        Utils.saveBoolean(Utils.ONBOOT, false, Device.app());
        send(Intent.ACTION_BOOT_COMPLETED);
        assertNull(shadowOf(Device.app()).getNextStartedService());
    }

    @Test
    public void changeEdgeFlipsTheTriggerSide() {
        send("changeEdge");
        // The getBoolean defaults are the opposite of each expected value, so each assert shows
        // that a value was written: the side goes from right to left and back.
        assertFalse(Utils.getBoolean(Utils.TRIGGER_SIDE_RIGHT, true, Device.app()));
        send("changeEdge");
        assertTrue(Utils.getBoolean(Utils.TRIGGER_SIDE_RIGHT, false, Device.app()));
    }

    @Test
    public void stopServiceStopsAndUnticksTheOpenMainScreenAndDontKillRestartsOnlyWhileEnabled() {
        Device.grantAll();
        Utils.saveBoolean(Utils.FIRST_TIME_DONE, true, Device.app());
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        // Drops any start recorded during setup, so only the broadcasts' starts count.
        shadowOf(Device.app()).clearStartedServices();

        send("stopService");
        assertEquals(MainService.class.getName(), shadowOf(Device.app()).getNextStoppedService().getComponent().getClassName());
        // The open screen's enable_check is unticked, alongside ENABLED being saved as false.
        assertFalse(((CompoundButton) main.get().findViewById(R.id.enable_check)).isChecked());
        assertFalse(Utils.getBoolean(Utils.ENABLED, true, Device.app()));
        // dontKillService asks for the service back; with ENABLED false it starts nothing.
        send("dontKillService");
        assertNull(shadowOf(Device.app()).getNextStartedService());
        main.pause().stop().destroy();

        Utils.saveBoolean(Utils.ENABLED, true, Device.app());
        // After re-enabling, the same broadcast starts MainService.
        send("dontKillService");
        assertStarted();
    }

    @Test
    public void stopServiceWithMainScreenClosedStaysStoppedWhenTheServiceAsksToBeRestarted() {
        Device.grantAll();
        Utils.saveBoolean(Utils.FIRST_TIME_DONE, true, Device.app());
        // The main screen was opened and left, so no main switch is around to untick.
        Robolectric.buildActivity(MainActivity.class).setup().pause().stop().destroy();
        shadowOf(Device.app()).clearStartedServices();

        send("stopService");
        assertEquals(MainService.class.getName(), shadowOf(Device.app()).getNextStoppedService().getComponent().getClassName());
        // MainService.onDestroy then broadcasts dontKillService.
        send("dontKillService");
        // No start: stopService saved ENABLED as false even with no switch around to untick.
        assertNull(shadowOf(Device.app()).getNextStartedService());
    }

    private static void send(String action) {
        // An implicit broadcast, received by the receivers Robolectric registers from the
        // manifest.
        Device.app().sendBroadcast(new Intent(action));
        Device.idle();
    }

    private static void assertStarted() {
        assertEquals(MainService.class.getName(), shadowOf(Device.app()).getNextStartedService().getComponent().getClassName());
    }
}
