package com.weldetor.fgchecker.detectors;

import android.content.Context;

/**
 * Implementations may return null, so callers must handle it.
 */
public interface Detector {
    /**
     * Package name of the app in the foreground, or null when it cannot be told.
     */
    String getForegroundApp(Context context);
}
