package com.weldetor.fgchecker;

import android.content.Context;

import com.weldetor.fgchecker.detectors.Detector;
import com.weldetor.fgchecker.detectors.LollipopDetector;

/**
 * Tells which app is in the foreground, through the usage stats detector.
 */
public class AppChecker {

    /**
     * One detector for the checker's life. No choice is made here by API level.
     */
    private final Detector detector = new LollipopDetector();

    /**
     * Null without usage access or when no app came to the foreground in the last hour.
     */
    public String getForegroundApp(Context context) {
        return detector.getForegroundApp(context);
    }
}
