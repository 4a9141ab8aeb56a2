/*
 * Handles the broadcasts that start, stop, restart and configure MainService. A completed boot
 * starts the service only when ENABLED and ONBOOT are both on, and each defaults to true when
 * unsaved. The stop action turns ENABLED off before stopping the service. DONT_KILL_SERVICE, which
 * MainService sends from onDestroy, starts the service again while ENABLED holds. The edge action
 * flips the saved trigger side.
 */
package com.dorvovex.controlcenter.Services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.dorvovex.controlcenter.Fragments.MainFragment;
import com.dorvovex.controlcenter.R;
import com.dorvovex.controlcenter.Tools.Utils;

public class CustomActionReceiver extends BroadcastReceiver {

    public CustomActionReceiver() {
    }

    @Override
    public void onReceive(final Context context, Intent intent) {
        String action = intent.getAction();
        if (action.equals(Intent.ACTION_BOOT_COMPLETED)) {
            boolean enabled = Utils.getBoolean(Utils.ENABLED, true, context);
            if (enabled && Utils.getBoolean(Utils.ONBOOT, true, context)) {
                Utils.showToast(context.getString(R.string.on_boot_toast), context);
                System.out.println(action);
                showMenuBar(context);
            }
        }

        if (action.equals(Utils.SERVICE_CHANGE_EDGE)) {
            changeSide(context);

        } else if (action.equals(Utils.SERVICE_STOP_SERVICE)) {

            // The stop action clears the enabled state, saved and shown in the main screen, so the
            // DONT_KILL_SERVICE broadcast from onDestroy does not restart the service.
            Utils.saveBoolean(Utils.ENABLED, false, context);
            context.stopService(new Intent(context, MainService.class));
            MainFragment.changeEnable();

        }

        if (action.equals(Utils.DONT_KILL_SERVICE)) {
            boolean enabled = Utils.getBoolean(Utils.ENABLED, true, context);
            if (enabled) {
                context.startService(new Intent(context.getApplicationContext(), MainService.class));
            }
        }
    }

    /**
     * Flips TRIGGER_SIDE_RIGHT. With nothing saved, the default true is read, so the first call
     * stores false.
     */
    private void changeSide(Context context) {
        boolean side = Utils.getBoolean(Utils.TRIGGER_SIDE_RIGHT, true, context);
        side = !side;
        Utils.saveBoolean(Utils.TRIGGER_SIDE_RIGHT, side, context);

    }

    /**
     * The intent carries no extras because MainService.onStartCommand reads all its settings from
     * preferences.
     */
    private void showMenuBar(Context context) {
        Intent service = new Intent(context, MainService.class);
        context.startService(service);

    }

}
