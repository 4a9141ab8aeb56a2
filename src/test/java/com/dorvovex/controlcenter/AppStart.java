package com.dorvovex.controlcenter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.View;

import com.dorvovex.controlcenter.Activities.MainActivity;
import com.dorvovex.controlcenter.Activities.TutorialActivity;
import com.dorvovex.controlcenter.Elements.MenuBar;
import com.dorvovex.controlcenter.Services.MainService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app's start, run by the README's start command (not part of the test run): Android's side
 * is played by Robolectric and by this class, which launches the app, answers what it asks of the
 * host, prints the texts on the screens and writes screenshots under target/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStart {

    @Test
    public void start() throws Exception {
        Device.grantAll();
        Device.installApp("com.android.settings", "Settings", Color.rgb(0x60, 0x7D, 0x8B));
        Device.installApp("com.android.chrome", "Chrome", Color.rgb(0xF4, 0x43, 0x36));
        Device.installApp("com.android.camera2", "Camera", Color.rgb(0x21, 0x96, 0xF3));
        Device.installApp("com.whatsapp", "WhatsApp", Color.rgb(0x4C, 0xAF, 0x50));
        Device.installApp("com.google.android.youtube", "YouTube", Color.rgb(0xFF, 0x57, 0x22));
        Device.installApp("com.example.notes", "Notes", Color.rgb(0xFF, 0xC1, 0x07));

        // The app is started with its launcher intent, as a launcher would do it.
        Intent launch = Device.app().getPackageManager().getLaunchIntentForPackage(Device.app().getPackageName());
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, launch).setup();
        ShadowActivity mainShadow = shadowOf(main.get());

        // First run: the main screen asks for the tutorial; a user pages through it to the end.
        Intent request = mainShadow.getNextStartedActivityForResult().intent;
        ActivityController<TutorialActivity> tutorial = Robolectric.buildActivity(TutorialActivity.class, request).setup();
        print("Tutorial", tutorial.get());
        // Next is pressed until the tutorial finishes itself. The loop never ends if that never
        // happens.
        while (!tutorial.get().isFinishing()) {
            tutorial.get().findViewById(R.id.next).performClick();
            Device.idle();
        }
        // The tutorial's result is handed back to the main screen, as Android would do on return.
        mainShadow.receiveResult(request, shadowOf(tutorial.get()).getResultCode(), shadowOf(tutorial.get()).getResultIntent());
        Device.idle();

        // The main screen then starts the overlay service.
        Intent service = shadowOf(Device.app()).getNextStartedService();
        Robolectric.buildService(MainService.class, service).create().startCommand(0, 1);
        DisplayMetrics metrics = main.get().getResources().getDisplayMetrics();
        // The screenshot covers the full display size of the main screen.
        Device.screenshot(main.get().getWindow().getDecorView(), metrics.widthPixels, metrics.heightPixels,
                Color.WHITE, new File("target/main-screen.png"));
        print("Main screen", main.get());

        // The control panel, opened as the floating button's default action does.
        MenuBar panel = (MenuBar) Device.window(MenuBar.class);
        panel.setOpened(true);
        // One second lets the panel's opening animation finish before the screenshot.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Device.screenshot(panel, metrics.widthPixels, metrics.heightPixels, Device.grey(),
                new File("target/control-panel.png"));
        print("Control panel", panel);
        System.out.println("Screenshots: target/main-screen.png, target/control-panel.png");
    }

    private static void print(String title, Activity activity) {
        print(title, activity.getWindow().getDecorView());
    }

    private static void print(String title, View view) {
        System.out.println("== " + title);
        for (String text : Device.texts(view))
            System.out.println("   " + text);
    }
}
