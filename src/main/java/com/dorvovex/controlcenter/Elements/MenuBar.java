/*
 * Implements a pull-out control panel hosted as its own window: a thin trigger strip that, when
 * dragged, grows to fill the screen and slides a body up or down with an overshoot animation.
 * Touches go through onTouchEvent and defaultMove, which call open and close. Those resize the
 * window through expand and reduce, animate the body through moveTo and updateView, swap the
 * anchor arrow, rearm an alarm-driven auto-hide and report to the MenuBarChangeListener. The body
 * holds quick-setting toggles, brightness and volume sliders, a media strip and a launchable app
 * list. A broadcast receiver and the SettingsObserver keep these in step with system state and the
 * app's preferences.
 */
package com.dorvovex.controlcenter.Elements;

import android.animation.TimeInterpolator;
import android.animation.ValueAnimator;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.bluetooth.BluetoothAdapter;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.database.ContentObserver;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;
import android.os.Parcelable;
import android.os.Vibrator;
import android.provider.Settings;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AndroidRuntimeException;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.OvershootInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.dorvovex.controlcenter.Activities.MainActivity;
import com.dorvovex.controlcenter.Adapter.MainAppsAdapter;
import com.dorvovex.controlcenter.DataTypes.MyAppInfo;
import com.dorvovex.controlcenter.Elements.Listeners.MenuBarChangeListener;
import com.dorvovex.controlcenter.Elements.Listeners.RecyclerItemClickListener;
import com.dorvovex.controlcenter.R;
import com.dorvovex.controlcenter.Tools.Utils;

import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.adw.library.widgets.discreteseekbar.DiscreteSeekBar;

/**
 * Serves as the touch listener for its own child views, the progress listener for both sliders,
 * and the click listener for the media settings and small album-art views, dispatching each by
 * view id.
 */
public class MenuBar extends RelativeLayout implements View.OnTouchListener, DiscreteSeekBar.OnProgressChangeListener, View.OnClickListener {

    /**
     * body is the sliding panel whose top margin updateView moves; it is visible only while the
     * window is expanded.
     */
    private RelativeLayout
            body,
            anchorLayout;

    /**
     * List order is the toggle index: 0 wifi, 1 bluetooth, 2 orientation, 3 flash, 4 airplane,
     * matching the rows of QSImages and the cases of checkConditionForQS and setConditionForQS.
     */
    private List<RelativeLayout>
            QSettings = new ArrayList<>();

    /**
     * Broadcast by the auto-hide alarm and handled by mBroadcastReceiver, which closes the panel
     * only if it is OPEN.
     */
    private static final String
            ACTION_HIDE_APP_CONTAINER = "com.android.internal.policy.statusbar.HIDE_CONTAINER";

    /**
     * Delay in milliseconds before the panel hides after the last touch; static, so every instance
     * shares it, and it is overwritten from preferences by SettingsObserver.
     */
    private static long
            AUTO_HIDE_DELAY = 3000;


    /**
     * Static so the static update methods can reach it from outside; it stays null until setupApps
     * runs, which is why those methods check for null.
     */
    private static MainAppsAdapter
            appsAdapter;

    private final BroadcastReceiver
            mBroadcastReceiver;

    private float
            mDimAmount = 0.5f;

    /**
     * Geometry of the collapsed trigger window in pixels. SettingsObserver fills them: width and
     * position are percentages of display width, height is taken as stored.
     */
    private int
            mPosition,
            mHeight,
            mWidth;

    /**
     * OPENING and CLOSING are set just before calling open or close so their guards (not already
     * OPEN, not already CLOSE) let the call run again.
     */
    private STATE
            mState = STATE.CLOSE;

    private AlarmManager
            mAM;

    /**
     * Seven eighths of display height: on a 1920 px display, 1920 - 240 = 1680. defaultMove
     * applies different rules to releases above and below it.
     */
    public int
            THRESHOLD;

    private final int
            ANCHOR_OPEN = 0,
            ANCHOR_CLOSE = 1;

    private boolean
            mVibrate,
            isPortrait;

    /**
     * Passed to Vibrator.vibrate(long) as a duration in milliseconds.
     */
    private int
            mVibrateIntensity;

    private SettingsObserver
            mSettingsObserver;

    private WindowManager
            mWM;

    /**
     * Duration and overshoot tension for every moveTo animation.
     */
    private final long
            MOVE_DURATION = 450;

    private final float
            OVERSHOOT_TENSION = 1.25f;

    /**
     * Kept so the next moveTo can cancel an animation still running.
     */
    private ValueAnimator
            mAnimator;

    private TimeInterpolator
            mAnimatorInterpolator;

    private RecyclerView
            appsList;

    private ImageView
            play,
            next,
            prev,
            anchor,
            albumArt,
            albumArtSmall;

    private RelativeLayout
            dummy,
            content,
            wifi,
            bluetooth,
            flash,
            orientation,
            airplane,
            MPSettings;

    private LinearLayout
            QSLayout;

    private DiscreteSeekBar
            vol,
            brightness;

    private SeekBar
            volLand;

    private AudioManager
            audioManager;

    private TextView
            trackName,
            albumName;

    private int
            dY = 0;

    /**
     * Broadcast actions whose extras carry artist, album and track, all registered in
     * onFinishInflate.
     */
    public static String
            MP_SERVICE_CMD = "com.android.music.musicservicecommand",
            MP_META_CHANGED = "com.android.music.metachanged",
            MP_PLAY_STATE_CHANGED = "com.android.music.playstatechanged",
            MP_UPDATE_PROGRESS = "com.android.music.updateprogress";

    private LinearLayout.LayoutParams
            QSparams;

    private RelativeLayout.LayoutParams
            mLayoutParams;

    private List<ImageView>
            MPButtons = new ArrayList<>();

    private String
            VOLUME_CHANGED_ACTION = "android.media.VOLUME_CHANGED_ACTION";

    /**
     * One row per toggle, in QSettings order; column 0 is the off image and column 1 the on image.
     */
    private int[][]
            QSImages = new int[][]{
            new int[]{R.drawable.ic_wifi_normal, R.drawable.ic_wifi_checked},
            new int[]{R.drawable.ic_bluetooth_normal, R.drawable.ic_bluetooth_checked},
            new int[]{R.drawable.ic_configuration_normal, R.drawable.ic_configuration_checked},
            new int[]{R.drawable.ic_slide_flash_normal, R.drawable.ic_slide_flash_pressed},
            new int[]{R.drawable.ic_plane_normal, R.drawable.ic_plane_checked}
    };

    private MenuBarChangeListener
            listener;

    /**
     * Transient states only steer the guards in open and close and the anchor image.
     */
    private enum STATE {OPEN, OPENING, CLOSING, CLOSE}

    public MenuBar(Context context) {
        this(context, null);
    }

    public MenuBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Gathers the system services, derives THRESHOLD and builds the receiver; the receiver is
     * registered only later, in onFinishInflate.
     */
    public MenuBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mWM = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        mAM = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        audioManager = (AudioManager) context.getSystemService((Context.AUDIO_SERVICE));

        THRESHOLD = Utils.getDisplayHeight(getContext()) - (Utils.getDisplayHeight(getContext()) / 8);
        mAnimatorInterpolator = new OvershootInterpolator(OVERSHOOT_TENSION);
        // Captured once here; onConfigurationChanged updates it, but sizes built during setup
        // follow the old orientation until refreshViews runs.
        isPortrait = getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;

        mBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Dispatches each registered action: screen off and the auto-hide alarm close an
                // open panel, volume and radio changes refresh their controls, and media actions
                // refresh the player strip.
                String action = intent.getAction();
                Utils.printSysMsg(action);

                if (action.equals(Intent.ACTION_SCREEN_OFF)) {
                    if (mState == STATE.OPEN) {
                        // Closes from the open panel's top, so the animation starts where the body
                        // sits.
                        close(getUpperLimitY());
                    }
                } else if (action.equals(ACTION_HIDE_APP_CONTAINER)) {
                    if (mState == STATE.OPEN) {
                        close(getUpperLimitY());
                    }
                } else if (action.equals(VOLUME_CHANGED_ACTION)) {
                    vol.setProgress(Utils.getVolume(getContext()));
                } else if (action.equals(BluetoothAdapter.ACTION_STATE_CHANGED)) {
                    updateBluetoothQS();
                } else if (action.equals(WifiManager.WIFI_STATE_CHANGED_ACTION)) {
                    updateWifiQS();
                } else if (action.equals(MP_META_CHANGED) || action.equals(MP_PLAY_STATE_CHANGED) ||
                        action.equals("play") || action.equals(MP_UPDATE_PROGRESS)
                        || action.equals(MP_SERVICE_CMD)) {
                    // Each extra may be absent; updateMP changes the text only when both track and
                    // album are non-null, and art is loaded only in that case.
                    String artist = intent.getStringExtra("artist");
                    String album = intent.getStringExtra("album");
                    String track = intent.getStringExtra("track");
                    Utils.printSysMsg(artist + album + track);
                    updateMP(track, album);
                    if (album != null && track != null) {
                        // The same bitmap feeds both views: the small one shows it as is, the big
                        // one shows a blurred copy.
                        Bitmap image = Utils.getAlbumArt(getContext(), album, track);
                        albumArtSmall.setImageBitmap(image);
                        albumArt.setImageBitmap(BlurBackground.blur(getContext(), image));
                    }
                }
            }
        };
    }

    @Override
    protected void onFinishInflate() {
        // Child views exist only after inflation, so registration, view setup and the observer all
        // happen here rather than in the constructor.
        super.onFinishInflate();
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        filter.addAction(ACTION_HIDE_APP_CONTAINER);
        filter.addAction(VOLUME_CHANGED_ACTION);
        filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        filter.addAction(MP_SERVICE_CMD);
        filter.addAction(MP_META_CHANGED);
        filter.addAction(MP_PLAY_STATE_CHANGED);
        filter.addAction(MP_UPDATE_PROGRESS);

        // Paired with the unregister in onDetachedFromWindow.
        getContext().registerReceiver(mBroadcastReceiver, filter);
        setupViews();
        // The Handler is bound to the calling thread's looper, so onChange runs on that thread.
        mSettingsObserver = new SettingsObserver(new Handler());
    }

    /**
     * setupApps assigns appsAdapter, which SettingsObserver.update uses without a null check, so
     * this must finish before the view is attached.
     */
    private void setupViews() {

        setupMenuBar();
        setupBrightnessSlider();
        setupQuickSettings();
        setupApps();
        setupMusic();
    }

    /**
     * Only recomputes sizes and list orientation for the current isPortrait; listeners, tiles and
     * the dummy view are not rebuilt.
     */
    public void refreshViews() {
        refreshBrightnessSlider();
        refreshQSViews();
        refreshAppsList();
        refreshMusic();
    }

    private void setupQuickSettings() {

        // The ids icon1 to icon5 are bound in toggle order, and the order of the adds that follow
        // sets each toggle's index.
        wifi = (RelativeLayout) findViewById(R.id.icon1);
        bluetooth = (RelativeLayout) findViewById(R.id.icon2);
        orientation = (RelativeLayout) findViewById(R.id.icon3);
        flash = (RelativeLayout) findViewById(R.id.icon4);
        airplane = (RelativeLayout) findViewById(R.id.icon5);

        QSettings.add(wifi);
        QSettings.add(bluetooth);
        QSettings.add(orientation);
        QSettings.add(flash);
        QSettings.add(airplane);

        qSInit();
    }

    /**
     * For each toggle: paints it from the live system state, spaces it evenly across the screen
     * and attaches a click handler bound to its index.
     */
    private void qSInit() {
        if (!QSettings.isEmpty()) {
            for (int i = 0; i < QSettings.size(); ++i) {
                final RelativeLayout currentQS = QSettings.get(i);
                final int index = i;
                boolean state = checkConditionForQS(index);
                currentQS.setBackgroundResource(QSImages[index][state==true?1:0]);
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) currentQS.getLayoutParams();
                if (isPortrait) {
                    // Five 55 dp tiles; the space left is split into ten margins, two per tile. At
                    // 1080 px wide and density 3: (1080 - 825) / 10 = 25 px on each side.
                    int margin = (int) ((Utils.getDisplayWidth(getContext()) - Utils.getDensity(getContext()) * 55 * 5) / 10);
                    params.setMargins(margin, 0, margin, 0);
                } else {
                    // In landscape the tiles form a column, so display height and vertical margins
                    // are used instead.
                    int margin = (int) ((Utils.getDisplayHeight(getContext()) - Utils.getDensity(getContext()) * 55 * 5) / 10);
                    params.setMargins(0, margin, 0, margin);
                }
                currentQS.setLayoutParams(params);
                currentQS.setOnClickListener(new OnClickListener() {
                                                 @Override
                                                 public void onClick(View v) {
                                                     // Reads the live state at click time instead of the
                                                     // state painted at setup, so a change made elsewhere
                                                     // is still toggled correctly.
                                                     boolean state = checkConditionForQS(index);
                                                     if(setConditionForQS(index,!state)) {
                                                         // state holds the old value, so state ? 0 : 1 picks
                                                         // the image for the new one; the tile is repainted
                                                         // only when the setter reports success.
                                                         currentQS.setBackgroundResource(QSImages[index][state?0:1]);
                                                     }

                                                     // Index 4 is airplane mode; toggling it also closes
                                                     // an open panel.
                                                     if (index == 4 && mState == STATE.OPEN) {
                                                         close(getUpperLimitY());
                                                     }
                                                 }
                                             }
                );
            }
        }
    }

    /**
     * Maps a toggle index to its Utils setter; any other index returns false, so the click handler
     * leaves the image unchanged.
     */
    private boolean setConditionForQS(int index, boolean state) {
        switch (index) {
            case 0:
                return Utils.setWifiStatus(getContext(), state);
            case 1:
                return Utils.setBluetoothStatus(state);
            case 2:
                return Utils.setOrientationState(getContext(), state);
            case 3:
                return Utils.setFlashState(getContext(), state);
            case 4:
                return Utils.setAirplaneState(getContext(), state);
            default:
                return false;
        }
    }

    /**
     * Maps a toggle index to its Utils getter; any other index reads as off.
     */
    private boolean checkConditionForQS(int index) {
        switch (index) {
            case 0:
                return Utils.getWifiStatus(getContext());
            case 1:
                return Utils.getBluetoothStatus();
            case 2:
                return Utils.getOrientationState(getContext());
            case 3:
                return Utils.getFlashState(getContext());
            case 4:
                return Utils.getAirplaneState(getContext());
            default:
                return  false;
        }
    }

    /**
     * Wires the panel's touch targets: touches on content are consumed, while touches on
     * anchorLayout fall through to this view's onTouchEvent for dragging.
     */
    private void setupMenuBar() {
        body = (RelativeLayout) findViewById(R.id.body);
        body.setVisibility(View.GONE);
        content = (RelativeLayout) findViewById(R.id.main_body);
        content.setOnTouchListener(this);
        anchorLayout = (RelativeLayout) findViewById(R.id.anchorLayout);
        anchorLayout.setOnTouchListener(this);
        anchor = (ImageView) findViewById(R.id.anchor);

        // The dummy view is set up only in portrait. Every later use of it is guarded by
        // isPortrait, and by the lookup for a panel built in landscape and then rotated.
        if (isPortrait) {
            dummy = (RelativeLayout) findViewById(R.id.dummy);
            dummy.setOnTouchListener(this);
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) dummy.getLayoutParams();
            // The dummy view covers the screen above the open panel, less 50 px; a tap on it
            // closes the panel through onTouch.
            params.height = getUpperLimitY() - 50;
            dummy.setLayoutParams(params);

            dummy.setVisibility(View.GONE);
        }
    }

    /**
     * Slider width is two thirds of display width; landscape first subtracts 225 dp. At 1920 px
     * and density 2: (1920 - 450) * 2/3 = 980 px.
     */
    private void setupBrightnessSlider() {

        brightness = (DiscreteSeekBar) findViewById(R.id.brightness_seek);
        ViewGroup.LayoutParams params = brightness.getLayoutParams();
        if (isPortrait) {
            params.width = (int) (Utils.getDisplayWidth(getContext()) * 0.6666667f);
        } else {
            params.width = (int) ((Utils.getDisplayWidth(getContext()) - 150 * 1.5f * Utils.getDensity(getContext())) * 0.6666667f);
        }

        brightness.setLayoutParams(params);
        brightness.setOnProgressChangeListener(this);
        // Maps system brightness 0..255 onto a 0..10 slider by multiplying by 10/255 and rounding, so
        // it inverts the write. For example, 255 gives 10, 128 gives 5 and 178 gives 7.
        brightness.setProgress(Math.round(Settings.System.getInt(getContext().getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, Utils.DEFAULT_SCREEN_BRIGHTNESS) * 0.039215688f));
    }

    private void setupMusic() {
        play = (ImageView) findViewById(R.id.play);
        // Buttons are added as play, next, prev, so the list index matches the cases in
        // setConditionForMP.
        MPButtons.add(play);
        next = (ImageView) findViewById(R.id.next);
        MPButtons.add(next);
        prev = (ImageView) findViewById(R.id.prev);
        MPButtons.add(prev);
        vol = (DiscreteSeekBar) findViewById(R.id.volume);
        albumArt = (ImageView) findViewById(R.id.album_art);
        albumArtSmall = (ImageView) findViewById(R.id.album_art_small);
        trackName = (TextView) findViewById(R.id.track_name);
        albumName = (TextView) findViewById(R.id.album_name);
        MPSettings = (RelativeLayout) findViewById(R.id.settings);
        MPInit();
    }

    private void MPInit() {
        if (!MPButtons.isEmpty()) {
            // An empty album is not null, so the placeholder text is shown.
            updateMP("No Track Selected", "");
            for (int i = 0; i < MPButtons.size(); ++i) {
                final ImageView currButton = MPButtons.get(i);
                final int index = i;
                currButton.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        setConditionForMP(index);
                    }
                });
            }

            ViewGroup.LayoutParams params = vol.getLayoutParams();

            if (isPortrait) {
                params.width = (int) (Utils.getDisplayWidth(getContext()) * 0.6666667f);
            } else {
                params.width = (int) ((Utils.getDisplayWidth(getContext()) - 150 * 1.5f * Utils.getDensity(getContext())) * 0.6666667f);
            }

            vol.setLayoutParams(params);
            vol.setOnProgressChangeListener(this);
            // The maximum is set from the music stream before the current volume, so the slider
            // spans that stream's range.
            vol.setMax(Utils.getMaxVolume(getContext()));
            vol.setProgress(Utils.getVolume(getContext()));
            MPSettings.setOnClickListener(this);
            albumArtSmall.setOnClickListener(this);
        }
    }

    /**
     * Play icon and big-art visibility follow Utils.isMusicPlaying; when both strings are given,
     * the text is set and the big-art visibility is decided by preference instead.
     */
    private void updateMP(String track, String album) {
        if (Utils.isMusicPlaying(getContext())) {
            play.setBackgroundResource(R.drawable.pause);
            albumArt.setVisibility(View.VISIBLE);
        } else {
            play.setBackgroundResource(R.drawable.play1);
            albumArt.setVisibility(View.GONE);
        }

        if (track != null && album != null) {
            trackName.setText(track);
            albumName.setText(album);

            if (Utils.getBoolean(Utils.MP_ALBUM_ART_BIG, Utils.DEFAULT_MP_ALBUM_ART_BIG, getContext())) {
                albumArt.setVisibility(View.VISIBLE);
            } else {
                albumArt.setVisibility(View.GONE);
            }
            // Sets only the background; the receiver draws the album bitmap over it as the image.
            albumArtSmall.setBackgroundResource(R.drawable.default_song_album);
        }
    }

    /**
     * Sends one media key per button; the click handler ignores the result.
     */
    private boolean setConditionForMP(int index) {
        switch (index) {
            case 0: {
                return Utils.MPControls(getContext(), KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE);
            }
            case 1:
                return Utils.MPControls(getContext(), KeyEvent.KEYCODE_MEDIA_NEXT);
            case 2:
                return Utils.MPControls(getContext(), KeyEvent.KEYCODE_MEDIA_PREVIOUS);
            default:
                return false;
        }
    }

    @Override
    public void onProgressChanged(DiscreteSeekBar seekBar, int value, boolean fromUser) {
        // Both sliders report here; the view id decides which setting is written.
        switch (seekBar.getId()) {
            case R.id.brightness_seek:
                try {
                    // Inverse of the read mapping: slider 0..10 times 25.5 gives 0..255. For
                    // example, 4 becomes 102. Only the user's own moves are written: setup and
                    // the settings observer set the slider from the system value.
                    if (fromUser)
                        Settings.System.putInt(getContext().getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, (int) (value * 25.5f));
                } catch (Exception e) {
                    Utils.printSysMsg(e.getMessage());
                }
                break;
            case R.id.volume:
                Utils.setVolume(getContext(),value);
                break;
            default:
        }
    }

    @Override
    public void onStartTrackingTouch(DiscreteSeekBar seekBar) {
        // If brightness mode is automatic, or unset and so taken as automatic, it is switched to
        // manual when a drag begins, so the values written on progress are used as manual
        // brightness.
        switch (seekBar.getId()) {
            case R.id.brightness_seek:
                if (Settings.System.getInt(getContext().getContentResolver(),
                        Settings.System.SCREEN_BRIGHTNESS_MODE, Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC)
                        == Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC) {
                    Settings.System.putInt(getContext().getContentResolver(),
                            Settings.System.SCREEN_BRIGHTNESS_MODE,
                            Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
                }
                break;
            default:
        }
    }

    @Override
    public void onStopTrackingTouch(DiscreteSeekBar seekBar) {

    }

    private void setupApps() {
        // The list runs horizontally in portrait and vertically in landscape, matching the panel's
        // shape.
        appsList = (RecyclerView) findViewById(R.id.apps);
        final LinearLayoutManager layoutManager;
        if (isPortrait) {
            layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        } else {
            layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        }
        appsList.setLayoutManager(layoutManager);
        appsAdapter = new MainAppsAdapter(getContext(), Utils.getAllinDB(getContext()));
        appsList.setAdapter(appsAdapter);
        appsList.addOnItemTouchListener(new RecyclerItemClickListener(getContext(), new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Re-reads the list from storage on each click and indexes it by position, so it
                // must be in the same order as the adapter's data.
                launch(Utils.getAllinDB(getContext()).get(position));
            }
        }));
    }

    @Override
    protected void onAttachedToWindow() {
        // The null check covers an attach before onFinishInflate; observe also pulls every
        // preference once.
        super.onAttachedToWindow();
        if (mSettingsObserver != null) {
            mSettingsObserver.observe();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (mSettingsObserver != null) {
            // Only the content observer is unregistered here. The shared-preference listener
            // stays registered.
            mSettingsObserver.unobserve();
        }
        // The receiver registered in onFinishInflate goes with the window.
        getContext().unregisterReceiver(mBroadcastReceiver);
    }

    /**
     * Opens with the body starting from the bottom of the display, or closes starting from the
     * offset Y.
     */
    public void setOpened(boolean enable) {
        if (enable) {
            open(Utils.getDisplayHeight(getContext()));
        } else {
            close(getOffsetY());
        }
    }

    /**
     * Draws the trigger region background, or removes it with resource 0.
     */
    public void setBack(boolean isEnabled) {
        if (isEnabled) {
            this.setBackgroundResource(R.drawable.trigger_region);
        } else {
            this.setBackgroundResource(0);
        }
    }

    public boolean getBack() {
        // setBack(false) clears the background, so any background means the region is shown.
        return getBackground() != null;
    }

    /**
     * Re-reads the grey-scale preference into the adapter if one exists.
     */
    public static void updateGreyScale(Context context) {
        if (appsAdapter != null) {
            appsAdapter.setGrey(Utils.getBoolean(Utils.GREY_SCALE, Utils.DEFAULT_GREY_SCALE, context));
        }
    }

    /**
     * Each update method repaints one tile at its fixed index from live state; flash, index 3, has
     * no such method, so only its click repaints it.
     */
    private void updateWifiQS() {
        if (!QSettings.isEmpty()) {
            boolean state = Utils.getWifiStatus(getContext());
                QSettings.get(0).setBackgroundResource(QSImages[0][state ? 1 : 0]);
        }
    }

    private void updateBluetoothQS() {
        if (!QSettings.isEmpty()) {
            boolean state = Utils.getBluetoothStatus();
            QSettings.get(1).setBackgroundResource(QSImages[1][state ? 1 : 0]);
        }
    }

    private void updateOrientation() {
        if (!QSettings.isEmpty()) {
            boolean state = Utils.getOrientationState(getContext());
            QSettings.get(2).setBackgroundResource(QSImages[2][state ? 1 : 0]);
        }
    }

    private void updateAirPlane() {
        if (!QSettings.isEmpty()) {
            boolean state = Utils.getAirplaneState(getContext());
            QSettings.get(4).setBackgroundResource(QSImages[4][state ? 1 : 0]);
        }
    }

    /**
     * Reloads the stored app list into the adapter and redraws it.
     */
    public static void updateList(Context context) {
        if (appsAdapter != null) {
            appsAdapter.setAppsList(Utils.getAllinDB(context));
            appsAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Passes the size to the adapter without notifying it, unlike updateList and
     * updateAppNameVisibility.
     */
    public static void updateIconSize(int size) {
        if (appsAdapter != null) {
            appsAdapter.setIconSize(size);
        }
    }

    public static void updateAppNameVisibility(boolean isChecked) {
        if (appsAdapter != null) {
            appsAdapter.setNameVisibility(isChecked);
            appsAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Entries without an intent string are launched by component, others as parsed shortcuts; the
     * panel closes in every case, including a null entry.
     */
    public void launch(MyAppInfo info) {
        if (info != null) {
            if (info.intent == null){
                launchApplication(info);
            } else {
                launchShortCut(info);
            }
        }
        close(getUpperLimitY());
    }

    private void launchApplication(MyAppInfo info) {
        ComponentName cn = new ComponentName(info.packageName, info.className);
        // A main-activity intent for the stored component; NEW_TASK lets it start from a context
        // that is not an activity.
        Intent intent = Intent.makeMainActivity(cn);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            getContext().startActivity(intent);
        } catch (ActivityNotFoundException anf) {
            // A missing activity is handed to Utils.packageChangeCheck instead of being shown to
            // the user.
            Utils.packageChangeCheck(info, getContext());
        }
    }

    private void launchShortCut(MyAppInfo info) {
        try {
            // The stored string is parsed as an intent URI; a parse failure is only printed, and
            // launch still closes the panel.
            Intent intent = Intent.parseUri(info.intent, 0);
            try {
                getContext().startActivity(intent);
            } catch (AndroidRuntimeException e) {
                // The first start runs without NEW_TASK; a runtime error leads to one retry with
                // the flag, then to a toast, while a SecurityException goes to dialer.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                try {
                    getContext().startActivity(intent);
                }
                catch (android.util.AndroidRuntimeException exception) {
                    Toast.makeText(getContext(), "Sorry! Shortcut type not supported", Toast.LENGTH_LONG).show();
                } catch (SecurityException securityException) {
                    dialer(intent);
                }
            }
        } catch (URISyntaxException e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds a chooser for ACTION_DIAL on the shortcut's data and adds every activity that views
     * sms: as an extra choice.
     */
    private void dialer(Intent mainIntent) {
        List<Intent> finalIntents = new ArrayList<Intent>();
        final Intent textIntent = new Intent(Intent.ACTION_VIEW);
        textIntent.setType("text/plain");
        textIntent.setData(Uri.parse("sms:"));
        final PackageManager packageManager = getContext().getPackageManager();
        List<ResolveInfo> smsActivities = packageManager.queryIntentActivities(textIntent, 0);
        for (ResolveInfo res : smsActivities) {
            final String packageName = res.activityInfo.packageName;
            final Intent intent = new Intent(textIntent);
            intent.setComponent(new ComponentName(res.activityInfo.packageName, res.activityInfo.name));
            intent.setPackage(packageName);
            finalIntents.add(intent);
        }
        Intent callIntent = new Intent(Intent.ACTION_DIAL);
        callIntent.setData(mainIntent.getData());
        Intent chooserIntent = Intent.createChooser(callIntent, "Select an app");
        chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, finalIntents.toArray(new Parcelable[]{}));
        chooserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        getContext().startActivity(chooserIntent);
    }

    /**
     * Down records the raw Y and may buzz; move widens the window and lets the body follow the
     * finger; up or cancel resolves to open or closed.
     */
    public boolean onTouchEvent(MotionEvent event) {
        boolean handled = true;
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                dY = (int) event.getRawY();
                if (mVibrate) {
                    vibrate();
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (event.getRawY() != dY) {
                    expand();
                    changeAnchor(STATE.OPENING);
                    updateView((int) event.getRawY());
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:

                // A release no more than 1 px below the start, upward included, forces the current
                // end state to rerun through the transient state; defaultMove still runs
                // afterward.
                if (event.getRawY() - dY <= 1.0f) {
                    if (mState == STATE.OPEN) {
                        mState = STATE.OPENING;
                        open((int) event.getRawY());
                    } else if (mState == STATE.CLOSE) {
                        mState = STATE.CLOSING;
                        close((int) event.getRawY());
                    }
                }
                defaultMove(event.getRawY());
                break;
            default:
                handled = false;
                break;
        }
        return handled;
    }

    /**
     * Buzzes for mVibrateIntensity milliseconds.
     */
    private void vibrate() {
        Vibrator vib = (Vibrator) getContext().getSystemService(Context.VIBRATOR_SERVICE);
        vib.vibrate(mVibrateIntensity);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.album_art_small:
                if (mState == STATE.OPEN) {
                    close(getUpperLimitY());
                }
                Utils.musicPlayers(getContext());
                break;
            case R.id.settings:
                if (mState == STATE.OPEN) {
                    close(getUpperLimitY());
                }
                getContext().startActivity(new Intent(getContext(), MainActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Returning false for anchorLayout lets its touches bubble to onTouchEvent, which handles
        // dragging.
        boolean consumed = true;
        if (v.getId() == R.id.main_body) {
            // touches on the panel body are swallowed
        } else if (v.getId() == R.id.dummy) {
            close(getUpperLimitY());
        } else {
            consumed = false;
        }
        return consumed;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Every touch inside the panel pushes the auto-hide alarm back by AUTO_HIDE_DELAY;
        // interception itself is left to the parent class.
        updateAutoHideTimer(AUTO_HIDE_DELAY);
        return super.onInterceptTouchEvent(ev);
    }

    public void setMoveListener(MenuBarChangeListener listener) {
        this.listener = listener;
    }

    /**
     * Grows the window to fill the screen at x 0 with the flags from Utils.enableKeyEvents, so the
     * back key reaches dispatchKeyEventPreIme, and shows the body.
     */
    private void expand() {
        WindowManager.LayoutParams params = (WindowManager.LayoutParams) getLayoutParams();
        params.height = ViewGroup.LayoutParams.MATCH_PARENT;
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.x = 0;
        params.flags = Utils.enableKeyEvents();
        mWM.updateViewLayout(this, params);
        body.setVisibility(View.VISIBLE);
    }

    /**
     * Shrinks the window back to the trigger geometry with key events disabled; a failed update is
     * only logged, and the body is hidden regardless.
     */
    private void reduce() {
        WindowManager.LayoutParams params = (WindowManager.LayoutParams) getLayoutParams();
        params.height = mHeight;
        params.width = mWidth;
        params.x = mPosition;
        params.flags = Utils.disableKeyEvents();
        try {
            mWM.updateViewLayout(this, params);
        } catch (Exception e) {
            Utils.printSysMsg(Utils.LOG + e.getMessage());
        }
        body.setVisibility(View.GONE);
    }

    /**
     * Expands before animating so the body is visible while it moves from currentY to the upper
     * limit. setMoveListener must already have been called, since listener is used without a
     * check.
     */
    private void open(int currentY) {
        if (mState != STATE.OPEN) {
            mState = STATE.OPEN;
            expand();
            moveTo(currentY, getUpperLimitY());
            changeAnchor(mState);
            updateAutoHideTimer(AUTO_HIDE_DELAY);
            if (isPortrait && dummy != null) {
                dummy.setVisibility(View.VISIBLE);
            }
            listener.OnMoveCompleted(true);
        }
    }

    /**
     * Animates toward 25 px above the bottom, then shrinks the window at once, and sets a 500 ms
     * alarm, which the receiver ignores since the state is no longer OPEN.
     */
    private void close(int currentY) {
        if (mState != STATE.CLOSE) {
            if (isPortrait && dummy != null) {
                dummy.setVisibility(View.GONE);
            }
            mState = STATE.CLOSE;
            moveTo(currentY, -getOffsetY());
            changeAnchor(mState);
            reduce();
            updateAutoHideTimer(500);
            listener.OnMoveCompleted(false);
        }
    }

    /**
     * Applies trigger geometry without touching flags; IllegalArgumentException, which
     * updateViewLayout throws for a view not attached to the window manager, is ignored.
     */
    private void updateLayout() {
        WindowManager.LayoutParams params = (WindowManager.LayoutParams) getLayoutParams();
        params.height = mHeight;
        params.width = mWidth;
        params.x = mPosition;
        try {
            mWM.updateViewLayout(this, params);
        } catch (IllegalArgumentException e) {

        }
    }

    /**
     * Decides by direction and by which side of THRESHOLD the release lands. With a 1920 px
     * display (threshold 1680, step 240): 1900 to 1500 opens; 1900 to 1700 moves only 200 and
     * closes; 800 to 1100 moves 300 and closes; 800 to 900 stays open. A release exactly on
     * THRESHOLD matches no branch.
     */
    private void defaultMove(float y) {
        int currentY = (int) y;
        if ((currentY <= dY) && (currentY < THRESHOLD)) {
            System.out.println("Moving up and above threshold");

            // Releasing above the open panel's top sets OPENING so open reruns and animates the
            // body back down to the upper limit.
            if (currentY < getUpperLimitY()) {
                mState = STATE.OPENING;
            }
            open(currentY);
        } else if ((currentY < dY) && (currentY > THRESHOLD)) {

            System.out.println("Moving up and below threshold");

            if ((dY - currentY) >= (Utils.getDisplayHeight(getContext()) / 8)) {
                mState = STATE.OPENING;
                open(currentY);
            } else {
                mState = STATE.CLOSING;
                close(currentY);
            }
        } else if ((currentY > dY) && (currentY < THRESHOLD)) {

            System.out.println("Moving down and above threshold");

            if ((currentY - dY) >= (Utils.getDisplayHeight(getContext()) / 8)) {
                mState = STATE.CLOSING;
                close(currentY);
            } else {
                mState = STATE.OPENING;
                open(currentY);
            }
        } else if ((currentY >= dY) && (currentY > THRESHOLD)) {

            System.out.println("Moving down and below threshold");

            // Released anywhere below the start, the window shrinks back, even when the finger
            // stayed above the closed Y.
            mState = STATE.CLOSING;
            close(currentY);
        }
    }

    /**
     * OPENING and CLOSING share the same in-between arrow.
     */
    private void changeAnchor(STATE status) {
        if (anchor != null) {
            switch (status) {
                case OPEN:
                    anchor.setImageResource(R.drawable.arrow_close);
                    break;
                case OPENING:
                    anchor.setImageResource(R.drawable.arrow_opening);
                    break;
                case CLOSE:
                    anchor.setImageResource(R.drawable.arrow_open);
                    break;
                case CLOSING:
                    anchor.setImageResource(R.drawable.arrow_opening);
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public boolean dispatchKeyEventPreIme(KeyEvent event) {
        // Back pressed while open closes the panel; the event is still passed on.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                if (mState == STATE.OPEN) {
                    close(getUpperLimitY());
                }
            }
        }
        return super.dispatchKeyEventPreIme(event);
    }

    /**
     * For 1920 px this is -1895; close moves to its negation, 25 px above the bottom edge.
     */
    public int getOffsetY() {
        return (25 - Utils.getDisplayHeight(getContext()));
    }

    /**
     * Portrait only: display height minus the panel height in dp times density. At density 3 with
     * names on and a 144 px icon: 425 + 48 = 473 dp, 1419 px, so 1920 - 1419 = 501. Landscape
     * returns 0, the top edge.
     */
    public int getUpperLimitY() {
        int result = 0;
        if (isPortrait) {
            // height of the open panel in dp, grown for app names and icon size
            int additional = 400;
            if (Utils.getBoolean(Utils.APP_NAMES, Utils.APP_NAMES_DEFAULT, getContext())) {
                additional = 400 + 25;
            }
            additional += Utils.getInt(Utils.ICON_SIZE, Utils.getDefaultIconSize(getContext()), getContext()) / Utils.getDensity(getContext());
            Utils.printSysMsg(additional);
            result = (int) (Utils.getDisplayHeight(getContext()) - (additional * Utils.getDensity(getContext())));
        }
        return result;
    }

    /**
     * Sets the body's top margin to y and reports y to the listener, which must have been set.
     */
    public void updateView(int y) {
        mLayoutParams = (RelativeLayout.LayoutParams) body.getLayoutParams();
        mLayoutParams.topMargin = y;
        body.setLayoutParams(mLayoutParams);
        listener.OnMoved(y);
    }

    /**
     * Each call creates a new animator. An animation already running is cancelled first, so only
     * one moves the body.
     */
    public void moveTo(int cur, int dest) {
        if (mAnimator != null)
            mAnimator.cancel();
        mAnimator = ValueAnimator.ofInt(cur, dest);
        mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // Each frame's animated int becomes the top margin; the overshoot interpolator
                // carries it slightly past dest before it settles.
                updateView((int) animation.getAnimatedValue());
            }
        });
        mAnimator.setDuration(MOVE_DURATION);
        mAnimator.setInterpolator(mAnimatorInterpolator);
        mAnimator.start();
    }

    private void updateAutoHideTimer(long delay) {
        // Same action and request code 0 yield the same PendingIntent, so cancel then set replaces
        // the earlier alarm and at most one hide is pending. RTC alarms do not wake the device.
        Intent intent = new Intent(ACTION_HIDE_APP_CONTAINER);
        PendingIntent pi = PendingIntent.getBroadcast(getContext(), 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        try {
            mAM.cancel(pi);
        } catch (Exception e) {
        }
        Calendar time = Calendar.getInstance();
        time.setTimeInMillis(System.currentTimeMillis() + delay);
        mAM.set(AlarmManager.RTC, time.getTimeInMillis(), pi);
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        // Only the flag changes here; refreshViews must be called to relayout for the new
        // orientation.
        super.onConfigurationChanged(newConfig);
        isPortrait = newConfig.orientation == Configuration.ORIENTATION_PORTRAIT;
    }

    /**
     * Refresh methods redo the width rules from setup for the current orientation and do nothing
     * if setup has not run.
     */
    private void refreshMusic() {
        if (vol != null) {
            ViewGroup.LayoutParams params = vol.getLayoutParams();

            if (isPortrait) {
                params.width = (int) (Utils.getDisplayWidth(getContext()) * 0.6666667f);
            } else {
                params.width = (int) ((Utils.getDisplayWidth(getContext()) - 150 * 1.5f * Utils.getDensity(getContext())) * 0.6666667f);
            }

            vol.setLayoutParams(params);
        }
    }

    private void refreshAppsList() {
        if (appsList != null) {
            final LinearLayoutManager layoutManager;
            if (isPortrait) {
                layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
            } else {
                layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
            }
            appsList.setLayoutManager(layoutManager);
        }
    }

    private void refreshQSViews() {
        if (!QSettings.isEmpty()) {
            for (int i = 0; i < QSettings.size(); ++i) {
                final RelativeLayout currentQS = QSettings.get(i);
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) currentQS.getLayoutParams();
                if (isPortrait) {
                    int margin = (int) ((Utils.getDisplayWidth(getContext()) - Utils.getDensity(getContext()) * 55 * 5) / 10);
                    params.setMargins(margin, 0, margin, 0);
                } else {
                    int margin = (int) ((Utils.getDisplayHeight(getContext()) - Utils.getDensity(getContext()) * 55 * 5) / 10);
                    params.setMargins(0, margin, 0, margin);
                }
                currentQS.setLayoutParams(params);
            }
        }
    }

    public void refreshBrightnessSlider() {
        if (brightness != null) {
            ViewGroup.LayoutParams params = brightness.getLayoutParams();
            if (isPortrait) {
                params.width = (int) (Utils.getDisplayWidth(getContext()) * 0.6666667f);
            } else {
                params.width = (int) ((Utils.getDisplayWidth(getContext()) - 150 * 1.5f * Utils.getDensity(getContext())) * 0.6666667f);
            }

            brightness.setLayoutParams(params);
        }
    }

    /**
     * Observes the system brightness, brightness-mode, rotation and airplane settings, and listens
     * for changes to the app's own preferences.
     */
    private class SettingsObserver extends ContentObserver implements SharedPreferences.OnSharedPreferenceChangeListener {

        SharedPreferences
                prefs = getContext().getSharedPreferences(Utils.PREF_NAME, Context.MODE_PRIVATE);

        public SettingsObserver(Handler handler) {
            super(handler);
        }

        void observe() {
            ContentResolver resolver = getContext().getContentResolver();
            resolver.registerContentObserver(
                    Settings.System.getUriFor(Settings.System.SCREEN_BRIGHTNESS), false, this);
            resolver.registerContentObserver(
                    Settings.System.getUriFor(Settings.System.SCREEN_BRIGHTNESS_MODE), false, this);
            resolver.registerContentObserver(
                    Settings.System.getUriFor(Settings.System.ACCELEROMETER_ROTATION), false, this);

            // Airplane mode is read from Settings.Global from API 17 on, and from Settings.System
            // before that.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                resolver.registerContentObserver(
                        Settings.Global.getUriFor(Settings.Global.AIRPLANE_MODE_ON), false, this);
            } else {
                resolver.registerContentObserver(
                        Settings.System.getUriFor(Settings.System.AIRPLANE_MODE_ON), false, this);
            }

            if (prefs != null) {
                init();
            }

            // Pulls every preference once so the window and adapter match stored values when
            // attached.
            update();
        }

        private void init() {
            prefs.registerOnSharedPreferenceChangeListener(this);
        }

        void unobserve() {
            // The same observer was registered for each setting, so this one call removes all
            // those registrations.
            getContext().getContentResolver().unregisterContentObserver(this);
        }

        @Override
        public void onChange(boolean selfChange) {
            // Any observed setting refreshes all of these; wifi and bluetooth tiles are refreshed
            // by the receiver instead.
            updateBrightness();
            updateOrientation();
            updateAirPlane();
            updateVolume();
        }

        private void updateVolume() {
            // Only prints the music stream volume; the slider is updated by the receiver.
            System.out.println(audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
        }

        @Override
        public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
            update(key);
        }

        private void updateBrightness() {
            ContentResolver resolver = getContext().getContentResolver();

            if (brightness != null) {
                // Uses the same 0 to 255 onto 0 to 10 mapping as setupBrightnessSlider.
                int value = Math.round(Settings.System.getInt(resolver,
                        Settings.System.SCREEN_BRIGHTNESS, Utils.DEFAULT_SCREEN_BRIGHTNESS) * 0.039215688f);
                brightness.setProgress(value);
            }
        }

        public void update() {
            // The three geometry fields must be set before updateLayout applies them; the int
            // preference widens to the long delay.
            AUTO_HIDE_DELAY = Utils.getInt(Utils.AUTO_HIDE_TIME, Utils.DEFAULT_AUTO_HIDE_TIMER, getContext());
            mHeight = Utils.getInt(Utils.TRIGGER_HEIGHT, Utils.HEIGHT_DEFAULT, getContext());
            // Width and position are stored as percentages: 50 on a 1080 px display gives 540 px.
            mWidth = (int) (Utils.getInt(Utils.TRIGGER_WIDTH, Utils.WIDTH_DEFAULT, getContext()) * (Utils.getDisplayWidth(getContext()) / 100f));
            mPosition = (int) (Utils.getInt(Utils.TRIGGER_POSITION, Utils.POSITION_DEFAULT, getContext()) * (Utils.getDisplayWidth(getContext()) / 100f));
            updateLayout();
            mDimAmount = Utils.getInt(Utils.DIM, Utils.DIM_DEFAULT, getContext());
            mVibrate = Utils.getBoolean(Utils.VIBRATE_ENABLED, Utils.VIBRATE_ENABLED_DEFAULT, getContext());
            mVibrateIntensity = Utils.getInt(Utils.VIBRATE_INTENSITY, Utils.VIBRATE_INTENSITY_DEFAULT, getContext());
            setBack(Utils.getBoolean(Utils.SHOW_TRIGGER, true, getContext()));
            updateList(getContext());
            updateIconSize(Utils.getInt(Utils.ICON_SIZE, Utils.getDefaultIconSize(getContext()), getContext()));
            updateAppNameVisibility(Utils.getBoolean(Utils.APP_NAMES, Utils.APP_NAMES_DEFAULT, getContext()));
            // appsAdapter is used directly here, so setupApps must have run before observe.
            appsAdapter.setGrey(Utils.getBoolean(Utils.GREY_SCALE, Utils.DEFAULT_GREY_SCALE, getContext()));
        }

        private void update(String key) {
            // Reloads only the changed key and reapplies what depends on it; keys not listed are
            // ignored.
            if (key.equals(Utils.TRIGGER_HEIGHT)) {
                mHeight = Utils.getInt(Utils.TRIGGER_HEIGHT, Utils.HEIGHT_DEFAULT, getContext());
                updateLayout();
            } else if (key.equals(Utils.TRIGGER_WIDTH)) {
                mWidth = (int) (Utils.getInt(Utils.TRIGGER_WIDTH, Utils.WIDTH_DEFAULT, getContext()) * (Utils.getDisplayWidth(getContext()) / 100f));
                updateLayout();
            } else if (key.equals(Utils.TRIGGER_POSITION)) {
                mPosition = (int) (Utils.getInt(Utils.TRIGGER_POSITION, Utils.POSITION_DEFAULT, getContext()) * (Utils.getDisplayWidth(getContext()) / 100f));
                updateLayout();
            } else if (key.equals(Utils.SHOW_TRIGGER)) {
                setBack(Utils.getBoolean(Utils.SHOW_TRIGGER, true, getContext()));
            } else if (key.equals(Utils.DIM)) {
                mDimAmount = Utils.getInt(Utils.DIM, Utils.DIM_DEFAULT, getContext());
            } else if (key.equals(Utils.VIBRATE_ENABLED)) {
                mVibrate = Utils.getBoolean(Utils.VIBRATE_ENABLED, Utils.VIBRATE_ENABLED_DEFAULT, getContext());
            } else if (key.equals(Utils.VIBRATE_INTENSITY)) {
                mVibrateIntensity = Utils.getInt(Utils.VIBRATE_INTENSITY, Utils.VIBRATE_INTENSITY_DEFAULT, getContext());
            } else if (key.equals(Utils.ICON_PACK)) {
                updateList(getContext());
            } else if (key.equals(Utils.ICON_SIZE)) {
                updateIconSize(Utils.getInt(Utils.ICON_SIZE, Utils.getDefaultIconSize(getContext()), getContext()));
            } else if (key.equals(Utils.APP_NAMES)) {
                updateAppNameVisibility(Utils.getBoolean(Utils.APP_NAMES, Utils.APP_NAMES_DEFAULT, getContext()));
            } else if (key.equals(Utils.AUTO_HIDE_TIME)) {
                AUTO_HIDE_DELAY = Utils.getInt(Utils.AUTO_HIDE_TIME, Utils.DEFAULT_AUTO_HIDE_TIMER, getContext());
            } else if (key.equals(Utils.GREY_SCALE)) {
                updateGreyScale(getContext());
            }
        }
    }
}
