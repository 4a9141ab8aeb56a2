package com.dorvovex.controlcenter;

import android.Manifest;
import android.app.AppOpsManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.Process;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host's side of the device for the start and the tests: installed apps, what a user grants,
 * and looks at what is drawn.
 */
public final class Device {

    /**
     * One resource id serves every installed app; the drawable is resolved per package, so apps
     * sharing the id still get their own bitmaps.
     */
    private static final int ICON = 0x7f7f0001;
    /**
     * Static, so uids keep counting across tests in the same JVM: the first install gets 10100,
     * the next 10101, and no two packages share one.
     */
    private static int nextUid = 10100;

    private Device() {
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * Installs a launcher app whose icon is a plain bitmap of the colour, as app icons are PNGs.
     */
    public static ComponentName installApp(String packageName, String label, int color) {
        // The activity's class is always the package plus ".MainActivity"; tests that expect a
        // started component rely on this name.
        ComponentName component = new ComponentName(packageName, packageName + ".MainActivity");
        ApplicationInfo application = new ApplicationInfo();
        application.packageName = packageName;
        application.nonLocalizedLabel = label;
        application.uid = nextUid++;
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = application;
        ShadowPackageManager packages = shadowOf(app().getPackageManager());
        packages.installPackage(info);
        ActivityInfo activity = packages.addActivityIfNotPresent(component);
        activity.nonLocalizedLabel = label;
        activity.applicationInfo = application;
        // The MAIN/LAUNCHER filter is what makes the activity show up in launcher queries and
        // launch intents for the package.
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        packages.addIntentFilterForActivity(component, filter);
        Bitmap icon = Bitmap.createBitmap(48, 48, Bitmap.Config.ARGB_8888);
        icon.eraseColor(color);
        // Both the application and the activity point at the icon, so either lookup resolves to
        // the coloured bitmap.
        application.icon = activity.icon = ICON;
        packages.addDrawableResolution(packageName, ICON, new BitmapDrawable(app().getResources(), icon));
        return component;
    }

    /**
     * What a user grants through the tutorial: overlays, system settings, storage, phone and
     * usage access.
     */
    public static void grantAll() {
        ShadowSettings.setCanDrawOverlays(true);
        // Runtime permissions are granted to this app's own package only.
        shadowOf(app()).grantPermissions(Manifest.permission.WRITE_SETTINGS,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CALL_PHONE);
        // Usage access is an app op rather than a runtime permission, so it is set on
        // AppOpsManager for this app's uid and package, as is write settings.
        AppOpsManager appOps = (AppOpsManager) app().getSystemService(AppOpsManager.class);
        shadowOf(appOps).setMode(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(),
                app().getPackageName(), AppOpsManager.MODE_ALLOWED);
        shadowOf(appOps).setMode(AppOpsManager.OPSTR_WRITE_SETTINGS, Process.myUid(),
                app().getPackageName(), AppOpsManager.MODE_ALLOWED);
    }

    /**
     * The overlay windows the app has added, in the order it added them.
     */
    public static List<View> windows() {
        return ((ShadowWindowManagerImpl) Shadow.extract(app().getSystemService(WindowManager.class))).getViews();
    }

    /**
     * The overlay window of that type, or with no type the floating button's window.
     */
    public static View window(Class<?> type) {
        // With a null type, the first window holding R.id.assist_touch wins; otherwise the first
        // window of that class.
        for (View window : windows())
            if (type == null ? window.findViewById(R.id.assist_touch) != null : type.isInstance(window))
                return window;
        // Null once no such window is left, e.g. after the button has been removed.
        return null;
    }

    public static void idle() {
        // Runs every task already posted to the main looper, so posted clicks, page changes and
        // dialogs are done before a test asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The texts a user sees in the laid out view: every TextView on screen (buttons too), in
     * layout order.
     */
    public static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        collect(view, texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        // A view that is hidden or wholly off screen is dropped together with all of its children.
        if (!view.isShown() || !view.getGlobalVisibleRect(new Rect()))
            return;
        // Empty texts are skipped, so a blank TextView adds no entry.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0)
            texts.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                collect(((ViewGroup) view).getChildAt(i), texts);
    }

    /**
     * Lays the view out at the size and draws it over the background colour, as a PNG.
     */
    public static Bitmap screenshot(View view, int width, int height, int background, File file) throws IOException {
        // EXACTLY specs force the view to the given size, whatever its layout params ask for.
        view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, width, height);
        // State drawables are shown in their end state rather than mid-animation.
        view.jumpDrawablesToCurrentState();
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // The background is drawn first, so transparent parts of the view show it.
        canvas.drawColor(background);
        view.draw(canvas);
        if (file != null) {
            // The path needs a parent directory; the directory is created if it is missing.
            file.getParentFile().mkdirs();
            try (FileOutputStream out = new FileOutputStream(file)) {
                // PNG is lossless, so the quality argument has no effect.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
        }
        return bitmap;
    }

    public static int grey() {
        return Color.rgb(0x60, 0x7D, 0x8B);
    }
}
