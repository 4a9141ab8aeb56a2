package com.weldetor.fgchecker.detectors;

import android.annotation.TargetApi;
import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.os.Build;

import com.dorvovex.controlcenter.Tools.Utils;

public class LollipopDetector implements Detector {


    @Override
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public String getForegroundApp(Context context) {
        String currentApp = null;
        if (!Utils.hasUsageStatsPermission(context)) {
            // Without usage access there is nothing to query
        } else {
            // We only call UsageStatsManager if we are sure we have permissions
            UsageStatsManager usageStatsManager = (UsageStatsManager) context.getSystemService("usagestats");
            // The window is the last hour, 1000*3600 = 3,600,000 ms before now.
            long time = System.currentTimeMillis();
            // We get usage events for the last hour
            UsageEvents usageEvents = usageStatsManager.queryEvents(time-1000*3600, time);
            // Main loop to find the current foreground app
            UsageEvents.Event event = new UsageEvents.Event();
            // Events arrive in time order, so the last foreground move seen wins; null is returned
            // if none happened in the hour.
            while (usageEvents.hasNextEvent()) {
                usageEvents.getNextEvent(event);
                if (event.getEventType() == UsageEvents.Event.MOVE_TO_FOREGROUND){
                    currentApp = event.getPackageName();
                }
            }
        }
        return currentApp;
    }
}
