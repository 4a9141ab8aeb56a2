/*
 * Runs the main settings screen for the overlay service. It loads saved preferences into
 * checkboxes and switches, starts or stops MainService to match them, and asks for the
 * draw-over-apps and write-settings permissions when they are needed. onViewCreated sets things up
 * in a fixed order: the tutorial on first run, then the views, then a service sync that runs only
 * after the first-run flag is set, then toggles, parallax, click listeners and ads. Each toggle
 * change is saved to preferences and restarts the service. onActivityResult checks permissions and
 * service state again when the tutorial or the overlay settings screen returns.
 */
package com.dorvovex.controlcenter.Fragments;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.NativeExpressAdView;
import com.dorvovex.controlcenter.Activities.AssistiveTouch;
import com.dorvovex.controlcenter.Activities.GeneralSettings;
import com.dorvovex.controlcenter.Activities.MenuBar;
import com.dorvovex.controlcenter.Activities.TutorialActivity;
import com.dorvovex.controlcenter.Elements.ParallaxScroll;
import com.dorvovex.controlcenter.R;
import com.dorvovex.controlcenter.Services.MainService;
import com.dorvovex.controlcenter.Tools.Utils;

public class MainFragment extends Fragment implements CompoundButton.OnCheckedChangeListener,
        View.OnClickListener, SharedPreferences.OnSharedPreferenceChangeListener, ParallaxScroll.OnScrollChangedListener {

    /**
     * Static so that changeEnable can uncheck the box without a fragment reference. onDestroy
     * clears it.
     */
    private static CheckBox enable;
    private CheckBox boot;
    private View view;
    private ParallaxScroll scrollView;
    private Switch assistEnable;
    private RelativeLayout assistiveTouch;
    /**
     * Service intent used by stopService. setupViews creates it and each startService call
     * rebuilds it.
     */
    private Intent intent;
    private ImageView ATBack;
    private View ATBackContainer;
    private RelativeLayout settings;
    private NativeExpressAdView adViewBig, adViewSmall;
    private RelativeLayout menuBar;
    private Switch menuEnable;
    private View MBBackContainer;
    private ImageView MBBack;
    private TextView MBBackText;
    /**
     * Stops permission dialogs from stacking. A dialog is shown only while this is false, and
     * every dialog button resets it.
     */
    private boolean isPDshowing = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Kept in a field because the setup methods look up child views through it.
        view = inflater.inflate(R.layout.fragment_main, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setupTutorial();
        // Must run before setupCheckBoxes and serviceStatus, which use the enable box and the
        // service intent set here.
        setupViews();
        // On first run the tutorial opens instead, and the service sync waits for onActivityResult
        // with TUTORIAL_RESULT_CODE.
        if (Utils.getBoolean(Utils.FIRST_TIME_DONE, false, getContext()))
            serviceStatus();
        setupCheckBoxes();
        setupParallax();
        init();
        setupAd();
        Utils.saveBoolean(Utils.SHOW_TRIGGER, true, getContext());
        // Lets the toggles be reloaded when FIRST_TIME_DONE changes. onDestroy unregisters it.
        getContext().getSharedPreferences(Utils.PREF_NAME, Context.MODE_PRIVATE).registerOnSharedPreferenceChangeListener(this);
    }

    private void setupTutorial() {
        if (!Utils.getBoolean(Utils.FIRST_TIME_DONE, false, getContext()))
            startActivityForResult(new Intent(getContext(), TutorialActivity.class), Utils.TUTORIAL_RESULT_CODE);
    }

    private void setupAd() {
        // Pro users get both ad containers hidden. Everyone else gets both native ads loaded.
        if (!Utils.isPro(getContext())) {
            adViewBig = (NativeExpressAdView) view.findViewById(R.id.native_big_ad);
            adViewSmall = (NativeExpressAdView) view.findViewById(R.id.native_medium_ad);
            refreshAd();
        } else {
            view.findViewById(R.id.native_big).setVisibility(View.GONE);
            view.findViewById(R.id.native_medium).setVisibility(View.GONE);
        }
    }

    private void refreshAd() {

        adViewBig.loadAd(new AdRequest.Builder().build());
        adViewSmall.loadAd(new AdRequest.Builder().build());
    }

    private void serviceStatus() {
        // ENABLED defaults to true, so on a fresh install the service is started. The service is
        // started only if it is not running and stopped only if it is running, so repeated calls
        // never restart it.
        if (Utils.getBoolean(Utils.ENABLED, true, getActivity())) {
            if (!isMyServiceRunning(MainService.class))
                startService();
        } else
            if (isMyServiceRunning(MainService.class))
                stopService();
    }

    private void checkPermission() {
        // Runtime overlay permission exists only above API 22. Older versions skip both dialogs.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
            // Set to true only when overlay permission is already granted. This keeps the
            // write-settings dialog from competing with the overlay dialog in the same call.
            boolean sysCheck = false;
            if (!Settings.canDrawOverlays(getContext())) {
                AlertDialog.Builder dialog = new AlertDialog.Builder(getContext());
                dialog.setCancelable(false);
                dialog.setTitle(R.string.draw_over_apps_perm);
                dialog.setMessage(R.string.draw_over_apps_perm_summary);
                dialog.setPositiveButton("YES", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        isPDshowing = false;
                        Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                                Uri.parse("package:" + getActivity().getPackageName()));
                        // OVERLAY_PERMISSION_REQUEST_CODE is handled in onActivityResult, which
                        // checks again and retries startService.
                        startActivityForResult(intent, Utils.OVERLAY_PERMISSION_REQUEST_CODE);

                    }
                });
                dialog.setNegativeButton("NO", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        isPDshowing = false;
                        // Declining closes the activity unless the permission was granted in the
                        // meantime.
                        if (!canDraw())
                            getActivity().finish();
                    }
                });
                // The builder is made on every call but is shown only when no permission dialog is
                // open.
                if (!isPDshowing) {
                    dialog.show();
                    isPDshowing = true;
                }
            } else
                sysCheck = true;

            // The write-settings prompt needs three things: write permission missing, overlay
            // permission granted, and FIRST_TIME_SYSREQ false (DEFAULT_SYSREQ when unset). Saving
            // FIRST_TIME_DONE here can trigger onSharedPreferenceChanged, which reloads the
            // toggles.
            if (!checkSystemWritePermission() && sysCheck && !Utils.getBoolean(Utils.FIRST_TIME_SYSREQ, Utils.DEFAULT_SYSREQ, getContext())) {
                Utils.saveBoolean(Utils.FIRST_TIME_DONE, true, getContext());
                AlertDialog.Builder systemWriteDialog = new AlertDialog.Builder(getContext());
                systemWriteDialog.setTitle("Permission Require");
                systemWriteDialog.setMessage("System write permission required for android M and above to use some features! You can choose to ignore this but some features might not be functional");
                systemWriteDialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        isPDshowing = false;
                        openAndroidPermissionsMenu();
                    }
                });
                systemWriteDialog.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        isPDshowing = false;
                    }
                });
                if (!isPDshowing) {
                    systemWriteDialog.show();
                    isPDshowing = true;
                }
            }
        }
    }

    private boolean checkSystemWritePermission() {
        // Below API 23 writing settings needs no runtime grant, so the result is true.
        boolean retVal = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            retVal = Settings.System.canWrite(getContext());
        return retVal;
    }

    private void openAndroidPermissionsMenu() {
        Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
        intent.setData(Uri.parse("package:" + getContext().getPackageName()));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivityForResult(intent, Utils.SYSTEM_WRITE_PERMISSION_REQUEST_CODE);
    }

    private boolean canDraw() {
        // On API 22 and below the manifest alone grants overlay drawing.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP_MR1)
            return true;
        return Settings.canDrawOverlays(getContext());
    }

    private void setupViews() {
        intent = new Intent(getActivity(), MainService.class);
        enable = (CheckBox) view.findViewById(R.id.enable_check);
        boot = (CheckBox) view.findViewById(R.id.boot_check);
        assistEnable = (Switch) view.findViewById(R.id.assist_touch_switch);
        assistiveTouch = (RelativeLayout) view.findViewById(R.id.assist_touch);
        assistiveTouch.setOnClickListener(this);
        menuEnable = (Switch) view.findViewById(R.id.mb_switch);
        menuBar = (RelativeLayout) view.findViewById(R.id.menu_bar);
        menuBar.setOnClickListener(this);
        settings = (RelativeLayout) view.findViewById(R.id.gen_settings);
    }

    private void setupCheckBoxes() {

        // Each value is set before its listener is attached, so the first load does not fire
        // onCheckedChanged. On a reload from onSharedPreferenceChanged the listeners already
        // exist, so any value that changes does fire it.
        if (boot != null) {
            boot.setChecked(Utils.getBoolean(Utils.ONBOOT, true, getActivity()));
            boot.setOnCheckedChangeListener(this);
        }

        if (enable != null) {
            // Shown as enabled only when overlays can be drawn and ENABLED is true, which is its
            // default.
            enable.setChecked(canDraw() && Utils.getBoolean(Utils.ENABLED, true, getContext()));
            enable.setOnCheckedChangeListener(this);
        }

        if (menuEnable != null) {
            menuEnable.setChecked(Utils.getBoolean(Utils.MENU_BAR_ENABLE, Utils.DEFAULT_MB_ENABLE, getContext()));
            menuEnable.setOnCheckedChangeListener(this);
        }

        if (assistEnable != null) {
            assistEnable.setChecked(Utils.getBoolean(Utils.ASSISTIVE_TOUCH_ENABLE, Utils.DEFAULT_AT_ENABLE, getContext()));
            assistEnable.setOnCheckedChangeListener(this);
        }

    }

    private void setupParallax() {
        scrollView = (ParallaxScroll) view.findViewById(R.id.main_scroll);
        ATBackContainer = view.findViewById(R.id.assist_touch_back_container);
        ATBack = (ImageView) view.findViewById(R.id.at_mockup);
        MBBackContainer = view.findViewById(R.id.mb_back_container);
        MBBack = (ImageView) view.findViewById(R.id.mb_mockup);
        MBBackText = (TextView) view.findViewById(R.id.menu_bar_text);
        scrollView.setOnScrollChangedListener(this);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

        switch (buttonView.getId()) {
            case R.id.enable_check:
                try {
                    // A NullPointerException from saving or showing the toast is swallowed so that
                    // the start or stop below still runs.
                    Utils.saveBoolean(Utils.ENABLED, isChecked, buttonView.getContext());
                    Utils.showToast(isChecked ? getString(R.string.service_enable) : getString(R.string.service_disable)
                            , buttonView.getContext());
                } catch (NullPointerException ignored) {
                }
                // Without overlay permission, startService shows the permission dialog instead of
                // starting.
                if (isChecked)
                    startService();
                else
                    stopService();

                break;

            case R.id.boot_check:
                // Only saved here. This fragment neither starts nor stops the service for this
                // setting.
                Utils.saveBoolean(Utils.ONBOOT, isChecked, getActivity());
                Utils.showToast(isChecked ? getString(R.string.start_at_boot_enable) : getString(R.string.start_at_boot_disable), getActivity());
                break;

            case R.id.assist_touch_switch:
                Utils.saveBoolean(Utils.ASSISTIVE_TOUCH_ENABLE, isChecked, getContext());
                // The service is restarted so that it picks up the new flag.
                startNstopService();
                break;

            case R.id.mb_switch:
                Utils.saveBoolean(Utils.MENU_BAR_ENABLE, isChecked, getContext());
                startNstopService();
                break;

        }

    }

    private void init() {
        settings.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.assist_touch:
                startActivity(new Intent(getContext(), AssistiveTouch.class));
                break;

            case R.id.gen_settings:
                getContext().startActivity(new Intent(getContext(), GeneralSettings.class));
                break;

            case R.id.menu_bar:
                startActivity(new Intent(getContext(), MenuBar.class));
                break;
        }
    }

    private void startService() {
        intent = new Intent(getActivity(), MainService.class);
        // Without overlay permission, or if the start throws, checkPermission shows a dialog. If
        // the box was unchecked, setChecked(true) fires onCheckedChanged, which saves ENABLED as
        // true, shows the toast and calls startService again. The second setChecked changes
        // nothing, so the chain ends there.
        if (canDraw()) {
            try {
                getContext().startService(intent);
                enable.setChecked(true);
            } catch (Exception e) {
                checkPermission();
            }
        } else
            checkPermission();
    }

    private void stopService() {
        // Stops only a running service, using the intent held in the field.
        if (isMyServiceRunning(MainService.class))
            getContext().stopService(intent);
    }

    private boolean isMyServiceRunning(Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) getActivity().getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            // Compares fully qualified class names against each running service reported by the
            // system.
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    /**
     * The stop comes first so the start creates a fresh service instance. A start alone on a
     * running service would not recreate it. A service the user disabled stays stopped.
     */
    private void startNstopService() {
        stopService();
        if (Utils.getBoolean(Utils.ENABLED, true, getContext()))
            startService();
    }

    public static void changeEnable() {
        // Does nothing once onDestroy has cleared the field. Otherwise unchecking fires
        // onCheckedChanged, which saves ENABLED as false and stops the service.
        if (enable != null)
            enable.setChecked(false);
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // Only the first-run flag causes the toggles to be reloaded.
        if (key.equals(Utils.FIRST_TIME_DONE))
            setupCheckBoxes();
    }

    @Override
    public void onDestroy() {
        // Clears the static reference so the destroyed view is not kept alive.
        enable = null;
        getContext().getSharedPreferences(Utils.PREF_NAME, Context.MODE_PRIVATE).unregisterOnSharedPreferenceChangeListener(this);
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        // Each child fragment is removed with commitAllowingStateLoss, so removal still goes
        // through after state has been saved.
        if (getChildFragmentManager().getFragments() != null)
            for (Fragment fragment : getChildFragmentManager().getFragments())
                getChildFragmentManager().beginTransaction().remove(fragment).commitAllowingStateLoss();
        super.onDestroyView();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // When the overlay settings screen returns, both calls run. If permission is still
        // missing, both reach checkPermission, and isPDshowing keeps the second dialog from
        // opening.
        if (requestCode == Utils.OVERLAY_PERMISSION_REQUEST_CODE) {
            checkPermission();
            startService();
        } else if (requestCode == Utils.TUTORIAL_RESULT_CODE) {
            Utils.printSysMsg("Received");
            serviceStatus();
        }
    }

    // Shifts the mockup images against the scroll direction for a parallax effect
    @Override
    public void onScrollChanged(int X, int Y) {
        Rect scrollBounds = new Rect();
        // getLocalVisibleRect below overwrites scrollBounds. Only its boolean result, whether the
        // container is visible at all, is used.
        scrollView.getHitRect(scrollBounds);
        float density = Utils.getDensity(getContext());

        int screen_height_pixels = Utils.getDisplayHeight(getContext());
        int half_screen_height = screen_height_pixels / 2;
        int container_height_pixels = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 200, getResources().getDisplayMetrics());
        // Screen y at which a 200dp container sits vertically centered. For example, on a 1920 px
        // screen at density 3: half is 960, the container is 600, so center is 660.
        int center = half_screen_height - container_height_pixels / 2;

        if (ATBackContainer.getLocalVisibleRect(scrollBounds)) {
            int[] loc_screen = new int[]{0, 0};
            ATBackContainer.getLocationOnScreen(loc_screen);
            // Offset from the centered position as a percentage of half the screen, with integer
            // division. With the numbers above, a container top at 1620 gives (960*100)/960 = 100,
            // so the image moves by -100*0.4*3 = -120 px. A top at 660 gives 0, so the image does
            // not move.
            int final_loc = ((loc_screen[1] - (center)) * 100) / half_screen_height;
            ATBack.setTranslationY(-final_loc * 0.4f * density);
        }
        if (MBBackContainer.getLocalVisibleRect(scrollBounds)) {
            int[] loc_screen = new int[]{0, 0};
            MBBackContainer.getLocationOnScreen(loc_screen);
            int final_loc = ((loc_screen[1] - (center)) * 100) / half_screen_height;
            MBBack.setTranslationY(-final_loc * 0.4f * density);
        }

    }
}
