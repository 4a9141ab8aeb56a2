/*
 * Runs the app's screen overlays as a long-lived started service: a menu bar window, a floating
 * button held by FloatingViewManager, and that button's panel window. onStartCommand builds any
 * missing overlays, listens for preference changes and can go foreground with an ongoing
 * notification. With usage access granted and a blacklist toggle on, it polls the foreground app
 * once a second to hide or show the overlays. Panel callbacks set panelOpen and hide the button
 * while a panel is open. onDestroy tears everything down and broadcasts DONT_KILL_SERVICE so the
 * receiver can restart the service.
 */
package com.dorvovex.controlcenter.Services;

import android.annotation.TargetApi;
import android.app.AppOpsManager;
import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Process;
import android.os.Vibrator;
import android.support.annotation.Nullable;
import android.support.v4.app.NotificationCompat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.weldetor.fgchecker.AppChecker;
import com.dorvovex.controlcenter.Activities.MainActivity;
import com.dorvovex.controlcenter.DataTypes.MyAppInfo;
import com.dorvovex.controlcenter.Elements.AssistiveTouch;
import com.dorvovex.controlcenter.Elements.FloatingView.FloatingViewListener;
import com.dorvovex.controlcenter.Elements.FloatingView.FloatingViewManager;
import com.dorvovex.controlcenter.Elements.Listeners.AssistiveTouchChangeListener;
import com.dorvovex.controlcenter.Elements.Listeners.MenuBarChangeListener;
import com.dorvovex.controlcenter.Elements.MenuBar;
import com.dorvovex.controlcenter.R;
import com.dorvovex.controlcenter.Tools.Utils;

import java.util.Set;

public class MainService extends Service implements
        SharedPreferences.OnSharedPreferenceChangeListener,
        View.OnClickListener, FloatingViewListener, AssistiveTouchChangeListener,
        MenuBarChangeListener {
    /**
     * Both startForeground calls use this id, so turning the notification off and on again reuses
     * one notification slot.
     */
    private static final int NOTIFICATION_ID = 9562656;
    protected MenuBar menuBar;
    private boolean isFirstMove;
    private WindowManager mWindowManager;
    private AssistiveTouch assistiveTouch;
    protected ImageView aTouch;
    /**
     * Copies of the two blacklist toggles, taken on each onStartCommand. Preference changes do not
     * refresh them, so they hold until the next start command.
     */
    private boolean mbEnable;
    private boolean atEnable;
    /**
     * The polling loop's handler and task are kept in fields so a later start command or onDestroy
     * can remove the pending task.
     */
    private Handler handler;
    private Runnable runnable;
    // Whether the control panel or the floating button's panel is open.
    private boolean panelOpen;

    FloatingViewManager.Options mFloatingOptions;
    private FloatingViewManager mFloatingManager;
    private float initATPos;

    public MainService() {
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // onStartCommand can run many times: at boot, after the DONT_KILL_SERVICE restart and
        // after sticky restarts. addMenuBar and addAssistiveTouch only build an overlay when its
        // field is still null.
        mWindowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        isFirstMove = true;
        addMenuBar();
        addAssistiveTouch();

        SharedPreferences sharedPreferences = getSharedPreferences(Utils.PREF_NAME,
                Context.MODE_PRIVATE);

        sharedPreferences.registerOnSharedPreferenceChangeListener(this);
        if (Utils.getBoolean(Utils.NOTIF_ENABLED, true, this)) {
            startForeground(NOTIFICATION_ID, createNotification());
        }

        mbEnable = Utils.getBoolean(Utils.BLACKLIST_MB_ENABLE,
                Utils.DEFAULT_BLACKLIST_MB_ENABLE, getApplicationContext());
        atEnable = Utils.getBoolean(Utils.BLACKLIST_AT_ENABLE,
                Utils.DEFAULT_BLACKLIST_AT_ENABLE, getApplicationContext());
        if (mbEnable || atEnable) {
            checkAppLaunch();
        }

        // START_STICKY asks the system to recreate the service after it is killed. The intent
        // argument is never read, so a recreated start with a null intent runs the same setup.
        return START_STICKY;
    }

    // Polls the foreground app every second to apply the blacklist
    private void checkAppLaunch() {

        // Without usage access no loop is scheduled, so the blacklist is never applied.
        // hasUsageStatsPermission shows how each API level is judged.
        if (hasUsageStatsPermission(this)) {
            final AppChecker appChecker = new AppChecker();
            // A later start command replaces the loop of an earlier one.
            if (handler != null)
                handler.removeCallbacks(runnable);
            // The Handler binds to the thread calling onStartCommand, which is the main thread, so
            // each tick may change overlay views directly.
            handler = new Handler();
            runnable = new Runnable() {
                @Override
                public void run() {
                    try {
                        String packageName = appChecker.getForegroundApp(MainService.this);
                        removeifBlackListed(packageName);
                    } catch (Exception ignored) {

                    } finally {
                        // Reposting in finally keeps the loop alive even when a lookup or a
                        // visibility change throws. The exception itself is dropped.
                        handler.postDelayed(this, 1000);
                    }
                }
            };
            handler.postDelayed(runnable, 1000);
        }
    }

    /**
     * Runs on every poll tick. When this app is in front and ENABLED_CUST is on, it calls
     * setBack(true); when this app is in front and ENABLED_CUST is off, setBack is not called at
     * all; for any other app it calls setBack(false). It then rereads BLACKLIST_APPS; with no
     * saved set, visibility is left as it is. Example: blacklist {com.a}, mbEnable true, atEnable
     * false, com.a in front: the bar goes GONE and the button keeps its state.
     */
    private void removeifBlackListed(String packageName) {
        Set<String> blackList = Utils.getStringSet(Utils.BLACKLIST_APPS,
                null, this);

        if (packageName.equals(getApplicationContext().getPackageName())) {
            if (menuBar != null && Utils.getBoolean(Utils.ENABLED_CUST,
                    Utils.ENABLED_CUST_DEFAULT, getApplicationContext())) {
                menuBar.setBack(true);
            }
        }else if (menuBar != null) {
            menuBar.setBack(false);
        }
        // When the app is not blacklisted both overlays that are on are shown again, even if a
        // switch hid only one of them; the floating icon stays hidden while a panel is open.
        if (blackList!=null) {
            if (blackList.contains(packageName)) {
                if (mbEnable && menuBar != null)
                    menuBar.setVisibility(View.GONE);
                if (atEnable && mFloatingManager != null)
                    mFloatingManager.setVisibility(false);
            } else {
                if (menuBar != null)
                    menuBar.setVisibility(View.VISIBLE);
                if (mFloatingManager != null)
                    mFloatingManager.setVisibility(!panelOpen);
            }
        }
    }

    /**
     * On Lollipop and later this asks AppOpsManager whether the usage-stats op is allowed for this
     * uid, and any mode other than MODE_ALLOWED counts as denied. Below Lollipop the exact level
     * decides: API 19 returns true, API 20 returns false, and anything older returns true.
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    boolean hasUsageStatsPermission(Context context) {
        boolean granted = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            AppOpsManager appOps = (AppOpsManager) context
                    .getSystemService(Context.APP_OPS_SERVICE);
            int mode = appOps.checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS,
                    Process.myUid(), context.getPackageName());

            granted = (mode == AppOpsManager.MODE_ALLOWED);

        } else if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
            granted = false;
        }

        return granted;
    }

    /**
     * Attaches a bar only when MENU_BAR_ENABLE is on and no bar exists. menuBar is assigned before
     * addView, so if attaching throws, the field still holds the detached view and later calls
     * skip it until changeOrientation clears the field.
     */
    protected void addMenuBar() {
        boolean enable = Utils.getBoolean(Utils.MENU_BAR_ENABLE,
                Utils.DEFAULT_MB_ENABLE, getApplicationContext());
        if (enable&&menuBar == null) {
            try {
                menuBar = (MenuBar) View.inflate(getApplicationContext(),
                        R.layout.menu_bar, null);
                menuBar.setMoveListener(this);
                WindowManager.LayoutParams params = getMenuBarLayoutParams();
                mWindowManager.addView(menuBar, params);
            } catch (Exception e) {
                Utils.printSysMsg(Utils.LOG + e.getMessage());
            }
        }
    }

    /**
     * Runs when ASSISTIVE_TOUCH_ENABLE is on and any of the button view, its manager or the panel
     * is missing; all three are then created again. The button gets its icon, size and click
     * listener before the manager attaches it. The panel is a separate window that reports through
     * onVisibilityChange. A failure partway through is only logged, and the fields not yet reached
     * keep their old values.
     */
    private void addAssistiveTouch() {

        boolean enable = Utils.getBoolean(Utils.ASSISTIVE_TOUCH_ENABLE,
                Utils.DEFAULT_AT_ENABLE, getApplicationContext());

        if (enable&&(aTouch == null
                || (mFloatingManager == null) || (assistiveTouch == null ))) {

            try {
                aTouch = (ImageView) LayoutInflater.from(this).inflate(R.layout.assistive_touch,
                        null, false);
                aTouch.setImageDrawable(Utils.genATIcon(getApplicationContext()));
                setATSize();
                aTouch.setOnClickListener(this);
                mFloatingManager = new FloatingViewManager(this, this);
                mFloatingManager.setFixedTrashIconImage(R.drawable.ic_trash_fixed);
                mFloatingManager.setActionTrashIconImage(R.drawable.ic_trash_action);
                mFloatingManager.setTrashViewEnabled(Utils.getBoolean(Utils.AT_TRASH_ENABLE
                        , Utils.DEFAULT_AT_TRASH_ENABLE, getApplicationContext()));
                mFloatingManager.setDisplayMode(FloatingViewManager.DISPLAY_MODE_SHOW_ALWAYS);
                mFloatingOptions = new FloatingViewManager.Options();
                // Converts 16 dp to pixels: at density 2.0 the margin is 32 px, and at 3.0 it is
                // 48 px.
                mFloatingOptions.overMargin = (int) (16 * Utils.getDensity(this));
                mFloatingManager.addViewToWindow(aTouch, mFloatingOptions);

                assistiveTouch = (AssistiveTouch) View.inflate(getApplicationContext(),
                        R.layout.assistive_touch_layout, null);
                assistiveTouch.setOnVisibilityListener(this);
                mWindowManager.addView(assistiveTouch, getAssistLayoutParams());
            } catch (Exception e) {
                Utils.printSysMsg(e.getMessage());
            }

        }
    }

    protected void removeAppCircleSidebar() {
        if (menuBar != null) {
            try {
                mWindowManager.removeView(menuBar);
            } catch (Exception e) {
            }
        }
    }

    private void removeAssistLayout() {
        if (assistiveTouch != null) {
            try {
                mWindowManager.removeView(assistiveTouch);
            } catch (Exception e) {
            }

        }
    }

    /**
     * Sizes the bar from TRIGGER_WIDTH and TRIGGER_HEIGHT and pins it to the bottom-left corner.
     * TRIGGER_POSITION is the x offset from the left edge, so a position of 100 places the bar 100
     * px right of that edge, along the bottom.
     */
    protected WindowManager.LayoutParams getMenuBarLayoutParams() {
        int maxHeight = Utils.getInt(Utils.TRIGGER_HEIGHT, Utils.HEIGHT_DEFAULT,
                this);
        int maxWidth = Utils.getInt(Utils.TRIGGER_WIDTH, Utils.WIDTH_DEFAULT,
                this);
        int position = Utils.getInt(Utils.TRIGGER_POSITION, Utils.POSITION_DEFAULT,
                this);

        // Not focusable and not touch-modal, so key input stays with the app underneath and
        // touches outside the window pass through to it. Outside touches are still reported to the
        // window.
        int flags =
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                        | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                        | WindowManager.LayoutParams.FLAG_TOUCHABLE_WHEN_WAKING
                        | WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH
                        | WindowManager.LayoutParams.FLAG_SPLIT_TOUCH;

        WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                maxWidth,
                maxHeight,
                WindowManager.LayoutParams.TYPE_PRIORITY_PHONE,
                flags,
                PixelFormat.TRANSLUCENT);

        params.gravity = Gravity.LEFT | Gravity.BOTTOM;
        params.x = position;
        params.setTitle("Circle Sidebar");

        return params;
    }

    private WindowManager.LayoutParams getAssistLayoutParams() {

        int flags =
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                        | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                        | WindowManager.LayoutParams.FLAG_TOUCHABLE_WHEN_WAKING
                        | WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH
                        | WindowManager.LayoutParams.FLAG_SPLIT_TOUCH;

        WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                0,
                0,
                WindowManager.LayoutParams.TYPE_PRIORITY_PHONE,
                flags,
                PixelFormat.TRANSLUCENT);

        params.setTitle("Circle Sidebar");

        return params;
    }

    /**
     * Runs for each key written to the PREF_NAME file while the service is registered. The
     * notification toggle starts or stops foreground mode. The blacklist branch is empty because
     * the poll rereads the set on each tick. Icon size and image apply only once the button
     * exists. Other changes, including the blacklist toggles, are not applied here.
     */
    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        if (key.equals(Utils.NOTIF_ENABLED)) {
            if (Utils.getBoolean(Utils.NOTIF_ENABLED, true, this)) {
                startNotif();
            } else {
                stopNotif();
            }
         }else if (key.equals(Utils.BLACKLIST_APPS)) {

        } else if (key.equals(Utils.AT_ICON_SIZE) && aTouch != null) {
            setATSize();
        } else if (key.equals(Utils.AT_ICON) && aTouch != null) {
            aTouch.setImageDrawable(Utils.genATIcon(getApplicationContext()));
        }
    }

    /**
     * The floating button is AT_ICON_SIZE px square, as its settings screen shows it.
     */
    private void setATSize() {
        int size = Utils.getInt(Utils.AT_ICON_SIZE, Utils.DEFAULT_AT_ICON_SIZE, getApplicationContext());
        aTouch.setLayoutParams(new FrameLayout.LayoutParams(size, size));
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        changeOrientation();
    }

    /**
     * Any configuration change lands here, not only rotation. addMenuBar rereads its settings, so
     * a bar switched off in settings stays gone after this call.
     */
    public void changeOrientation() {
        // The bar is rebuilt even when the old one was missing or never attached.
        try {
            mWindowManager.removeView(menuBar);
        } catch (Exception e) {
        }
        menuBar = null;
        addMenuBar();

    }

    private void stopNotif() {
        // Passing true also removes the notification. The service keeps running, but no longer as
        // a foreground service.
        stopForeground(true);
    }

    private void startNotif() {
        startForeground(NOTIFICATION_ID, createNotification());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.assist_touch:

                boolean needFeedback = Utils.getBoolean(Utils.AT_FEEDBACK_ENABLE,
                        Utils.DEFAULT_AT_FEEDBACK_ENABLE, getApplicationContext());
                if (needFeedback) {
                    Vibrator vibrator =
                            (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
                    // The stored intensity is passed as the vibration length in milliseconds.
                    vibrator.vibrate(Utils.getInt(Utils.AT_FEEDBACK_INTENSITY,
                            Utils.DEFAULT_AT_FEEDBACK_INTENSITY, getApplicationContext()));

                }

                // 1 opens the assistive touch panel, 2 opens the menu bar and 3 launches the
                // stored app; any other value does nothing. Case 2 does nothing while the menu
                // bar is off.
                int singleClickAction = Utils.getInt(Utils.AT_SINGLE_CLICK_ACTION,
                        Utils.DEFAULT_AT_CLICK_ACTION, getApplicationContext());

                switch (singleClickAction) {
                    case Utils.DEFAULT_AT_CLICK_ACTION:
                        assistiveTouch.setOpened(true);
                        break;
                    case Utils.MENUOPEN_AT_CLICK_ACTION:
                        if (menuBar != null)
                            menuBar.setOpened(true);
                        break;
                    case Utils.APPOPEN_AT_CLICK_ACTION:
                        String appLabel = Utils.getString(Utils.AT_SCLICK_APPOPEN_ACTION,
                                null,getApplicationContext());
                        launchApplication(Utils.getAppInfoFromName(getApplicationContext(),
                                appLabel));
                        break;
                }
                break;


        }
    }

    /**
     * Starts the app's main activity the way a launcher would. FLAG_ACTIVITY_NEW_TASK is needed
     * because the start comes from a non-activity context. A null app info, or a component that no
     * longer exists, is skipped silently.
     */
    private void launchApplication(MyAppInfo myAppInfo) {
        if (myAppInfo != null) {
            ComponentName cn = new ComponentName(myAppInfo.packageName, myAppInfo.className);
            Intent intent = Intent.makeMainActivity(cn);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            try {
                getApplicationContext().startActivity(intent);

            } catch (ActivityNotFoundException activityNotFoundException) {
            }
        }
    }



    /**
     * Storing the toggle as off stops later start commands from adding the button again until it
     * is switched back on.
     */
    @Override
    public void onFinishFloatingView() {
        Utils.saveBoolean(Utils.ASSISTIVE_TOUCH_ENABLE,false,getApplicationContext());
    }


    @Override
    public void OnMoved(int yValue) {

    }

    /**
     * Menu bar callback. It records the open state so the blacklist poll keeps the button hidden,
     * and it hides the floating button while the bar is open.
     */
    @Override
    public void OnMoveCompleted(boolean isOpen) {
        panelOpen = isOpen;
        if (mFloatingManager != null) {
            mFloatingManager.setVisibility(!isOpen);
        }
    }

    /**
     * The floating button's own panel gets the same handling: the button is hidden while the panel
     * shows and comes back when it closes.
     */
    @Override
    public void onVisibilityChange(boolean isVisible) {
        panelOpen = isVisible;
        if (mFloatingManager != null)
            mFloatingManager.setVisibility(!isVisible);
    }

    /**
     * Tears down in this order: floating views, menu bar window, panel window, polling task,
     * preference listener. The final DONT_KILL_SERVICE broadcast reaches CustomActionReceiver,
     * which starts the service again while ENABLED is on.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            // This throws when the button was never created; the catch only logs it, so the rest
            // of the cleanup still runs.
            mFloatingManager.removeAllViewToWindow();
        } catch (Exception e) {
            Utils.printSysMsg(e.getMessage());
        }
        removeAppCircleSidebar();
        removeAssistLayout();
        if (handler != null) {
            handler.removeCallbacks(runnable);
        }
        getSharedPreferences(Utils.PREF_NAME, Context.MODE_PRIVATE)
                .unregisterOnSharedPreferenceChangeListener(this);
        if (menuBar != null) {
            menuBar = null;
        }
        Intent intent = new Intent(Utils.DONT_KILL_SERVICE);
        sendBroadcast(intent);
    }

    /**
     * Builds the ongoing, minimum-priority service notification, and tapping it opens
     * MainActivity. Request code 0 with FLAG_UPDATE_CURRENT makes each build update the same
     * pending intent rather than add a new one.
     */
    private Notification createNotification() {
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this);
        builder.setWhen(System.currentTimeMillis());
        builder.setSmallIcon(R.mipmap.ic_launcher);
        String title = getString(R.string.app_name) + " is Active";
        String desc = getString(R.string.on_notification_desc);
        builder.setContentTitle(title);
        builder.setContentText(desc);
        builder.setOngoing(true);
        builder.setPriority(NotificationCompat.PRIORITY_MIN);
        builder.setCategory(NotificationCompat.CATEGORY_SERVICE);
        Intent notifyIntent =
                new Intent(this, MainActivity.class);
        PendingIntent notifyPendingIntent =
                PendingIntent.getActivity(
                        this,
                        0,
                        notifyIntent,
                        PendingIntent.FLAG_UPDATE_CURRENT
                );

        builder.setContentIntent(notifyPendingIntent);
        return builder.build();
    }
}
