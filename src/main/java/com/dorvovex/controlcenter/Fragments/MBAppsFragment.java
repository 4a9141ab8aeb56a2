/*
 * Settings page for the menu bar's app section: it binds the rows, seek bars and checkboxes, loads
 * their saved values, and writes each change back through Utils while passing it on to MenuBar.
 * The fragment is the listener for every control, and onClick, onProgressChanged and
 * onCheckedChanged dispatch by view id. Choosing an icon pack opens a dialog over iconPackList,
 * which a background task fills at start-up; free installs may see an interstitial first and get
 * the dialog once it closes. The dialog is held in a static field so iconDialogdismiss can close
 * it from outside.
 */
package com.dorvovex.controlcenter.Fragments;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.daimajia.swipe.SwipeLayout;
import com.github.florent37.materialviewpager.MaterialViewPagerHelper;
import com.github.ksoichiro.android.observablescrollview.ObservableScrollView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.NativeExpressAdView;
import com.dorvovex.controlcenter.Activities.AppsActivity;
import com.dorvovex.controlcenter.Activities.SortApps;
import com.dorvovex.controlcenter.Adapter.IconPackAdapter;
import com.dorvovex.controlcenter.DataTypes.MyAppInfo;
import com.dorvovex.controlcenter.Elements.IconPackManager;
import com.dorvovex.controlcenter.Elements.MenuBar;
import com.dorvovex.controlcenter.R;
import com.dorvovex.controlcenter.Tools.Utils;

import java.util.ArrayList;
import java.util.List;

import org.adw.library.widgets.discreteseekbar.DiscreteSeekBar;

public class MBAppsFragment extends Fragment implements DiscreteSeekBar.OnProgressChangeListener, CompoundButton.OnCheckedChangeListener, View.OnClickListener, AdapterView.OnItemClickListener {

    private RelativeLayout includeApps;
    private RelativeLayout sortApps;
    private RelativeLayout iconPack;
    private DiscreteSeekBar iconSize;
    private TextView iconSizeText;
    private DiscreteSeekBar autoHide;
    private TextView autoHideText;
    private CheckBox appNames;
    private CheckBox greyScale;
    private SwipeLayout iconSizeSwipe;
    private LinearLayout iconSizeTop;
    private LinearLayout iconSizeBottom;
    private List<MyAppInfo> iconPackList = new ArrayList<>();
    /**
     * Static so iconDialogdismiss can reach it without an instance; set to null again in
     * onDestroy.
     */
    private static AlertDialog iconPackDialog = null;
    private IconPackAdapter iconPackAdapter;
    private View view;
    private NativeExpressAdView adViewSmall;
    private InterstitialAd mInterstitialAd;
    private ObservableScrollView scrollView;
    /**
     * Tracks the icon-size panel because iconSize_top toggles it open and closed, while
     * iconSize_bottom always closes it.
     */
    private boolean isIconSwipeShowing = false;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_mb_apps, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setupViews();
        setupApps();
        setupCustomization();
        setupMisc();
        init();
        setUpInterstitial();
        setupAd();
        // The icon pack scan starts once per view; if it has not finished when the row is tapped,
        // iconPack loads the list itself.
        new getListTask().execute();
    }

    private void setupViews() {
        scrollView = (ObservableScrollView) view.findViewById(R.id.mb_apps_scroll);
        // Registers this page's scroll view with the host's MaterialViewPager so the pager header
        // follows the scrolling here.
        MaterialViewPagerHelper.registerScrollView(getActivity(), scrollView, null);
        includeApps = (RelativeLayout) view.findViewById(R.id.includeApps);
        sortApps = (RelativeLayout) view.findViewById(R.id.sortApps);
        iconPack = (RelativeLayout) view.findViewById(R.id.iconPack);
        iconSize = (DiscreteSeekBar) view.findViewById(R.id.iconSize);
        iconSizeText = (TextView) view.findViewById(R.id.iconSize_text);
        autoHide = (DiscreteSeekBar) view.findViewById(R.id.auto_hide_timer);
        autoHideText = (TextView) view.findViewById(R.id.auto_hide_timer_text);
        iconSizeSwipe = (SwipeLayout) view.findViewById(R.id.iconSize_layout);
        iconSizeTop = (LinearLayout) view.findViewById(R.id.iconSize_top);
        iconSizeBottom = (LinearLayout) view.findViewById(R.id.iconSize_bottom);
        appNames = (CheckBox) view.findViewById(R.id.app_names);
        greyScale = (CheckBox) view.findViewById(R.id.grey_icons);
    }

    private void init() {
        // The timer is stored in milliseconds but the seek bar counts seconds: a stored 90000
        // becomes progress 90, shown as 1 min 30 sec.
        final int timer = Utils.getInt(Utils.AUTO_HIDE_TIME, Utils.DEFAULT_AUTO_HIDE_TIMER, getContext());
        autoHide.setProgress(timer/1000);
        autoHideText.setText(getTimerText(timer/1000));
        // Icon size is stored in pixels and shown in dp, rounded so that the size saved back is
        // the stored one; at density 3.0 a stored 144 px gives progress 48.
        int iconSizeDp = Math.round(Utils.getInt(Utils.ICON_SIZE, Utils.getDefaultIconSize(getContext()), getActivity()) / Utils.getDensity(getContext()));
        iconSize.setProgress(iconSizeDp);
        iconSizeText.setText(iconSizeDp + "dp" );
        appNames.setChecked(Utils.getBoolean(Utils.APP_NAMES,Utils.APP_NAMES_DEFAULT, getContext()));
        greyScale.setChecked(Utils.getBoolean(Utils.GREY_SCALE, Utils.DEFAULT_GREY_SCALE, getContext()));
    }

    /**
     * Formats whole seconds: 90 gives "1 min 30 sec", 120 gives "2 min " with a trailing space,
     * and 45 gives "45 sec".
     */
    private String getTimerText(int timer) {
        String time;
        if (timer >= 60){
            if (timer % 60 != 0)
                time = (timer/60) + " min " + (timer % 60) + " sec";
            else
                time = (timer/60) + " min ";
        } else if (timer < 60){
            time = (timer) + " sec";
        }else time = "sec";
        return time;
    }

    private void setupCustomization() {
        autoHide.setOnProgressChangeListener(this);
        iconSize.setOnProgressChangeListener(this);
    }

    private void setupApps() {
        includeApps.setOnClickListener(this);
        sortApps.setOnClickListener(this);
        iconPack.setOnClickListener(this);
        iconSizeTop.setOnClickListener(this);
        iconSizeBottom.setOnClickListener(this);
    }

    private void setupMisc() {
        appNames.setOnCheckedChangeListener(this);
        greyScale.setOnCheckedChangeListener(this);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.iconSize_bottom:
                // Reset saves the default size in pixels and moves the seek bar to its dp
                // equivalent, truncated; a default of 144 px at density 3.0 shows 48.
                Utils.saveInt(Utils.ICON_SIZE, Utils.getDefaultIconSize(getContext()), getActivity());
                iconSize.setProgress((int) (Utils.getDefaultIconSize(getContext()) / Utils.getDensity(getContext())));
                iconSizeSwipe.close();
                isIconSwipeShowing = false;
                break;
            case R.id.iconSize_top:
                // The top row toggles the reset panel, tracked by isIconSwipeShowing rather than
                // read back from the swipe layout.
                if (!isIconSwipeShowing) {
                    iconSizeSwipe.open();
                    isIconSwipeShowing = true;
                }else {
                    iconSizeSwipe.close();
                    isIconSwipeShowing = false;
                }
                break;
            case R.id.includeApps:
                startActivity(new Intent(getContext(), AppsActivity.class));
                break;
            case R.id.sortApps:
                // Sorting is pro-only; free installs get the upgrade dialog instead.
                if (Utils.isPro(getContext())) {
                    startActivity(new Intent(getContext(), SortApps.class));
                }else {
                    Utils.showProAppDialog(getContext());
                }
                break;
            case R.id.iconPack:
                // Pro installs open the picker directly; free installs go through
                // showInterstitial, which opens the picker when the ad closes, or at once if no ad
                // is ready.
                if (Utils.isPro(getContext())) {
                    iconPack();
                }else{
                    showInterstitial();
                }
                break;
        }
    }

    /**
     * A fresh dialog is built on each call, and if the background scan has not delivered yet the
     * list is loaded here on the main thread. The new dialog replaces the static reference, so
     * iconDialogdismiss closes only the most recent one.
     */
    private void iconPack() {
        final View view = LayoutInflater.from(getContext()).inflate(R.layout.icon_pack_dialog,null ,false);
        ListView listView = (ListView) view.findViewById(R.id.iconPackList);
        if (iconPackList.isEmpty())
            iconPackList = getIconPackList(getContext());
        iconPackAdapter = new IconPackAdapter(getContext(), iconPackList);
        listView.setAdapter(iconPackAdapter);
        listView.setOnItemClickListener(this);
        iconPackDialog = new AlertDialog.Builder(getContext())
                .setView(view)
                .setCancelable(true)
                .create();
        iconPackDialog.show();
    }

    private List<MyAppInfo> getIconPackList(Context context) {
        return new IconPackManager().getIconPacks(context);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        switch (buttonView.getId()){
            case R.id.app_names:
                // Each checkbox saves its preference before notifying MenuBar, so the bar changes
                // without reopening.
                Utils.saveBoolean(Utils.APP_NAMES, isChecked, getContext());
                MenuBar.updateAppNameVisibility(isChecked);
                break;
            case R.id.grey_icons:
                Utils.saveBoolean(Utils.GREY_SCALE, isChecked, getContext());
                MenuBar.updateGreyScale(getContext());
                break;
        }
    }

    @Override
    public void onProgressChanged(DiscreteSeekBar seekBar, int value, boolean fromUser) {
        switch (seekBar.getId()){
            case R.id.auto_hide_timer:
                final int timer = value;
                autoHideText.setText(getTimerText(timer));
                // Progress is in seconds and saved in milliseconds, so 90 is stored as 90000 and
                // shown as 1 min 30 sec.
                Utils.saveInt(Utils.AUTO_HIDE_TIME, timer * 1000 , getContext());
                break;
            case R.id.iconSize:
                iconSizeText.setText(value + "dp");
                // dp progress is turned into pixels by truncation: 47 at density 1.5 gives 70.5,
                // saved and passed to MenuBar as 70.
                int size = (int) (value * Utils.getDensity(getContext()));
                Utils.saveInt(Utils.ICON_SIZE, size, getContext());
                MenuBar.updateIconSize(size);
                break;
        }
    }

    /**
     * Touch start and stop need no handling, since every progress step is already saved in
     * onProgressChanged.
     */
    @Override
    public void onStartTrackingTouch(DiscreteSeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(DiscreteSeekBar seekBar) {

    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, final View view, int pos, long l) {
        // pos indexes iconPackList, the same list the adapter was built from in iconPack.
        final String pack = iconPackList.get(pos).packageName;
        // With customized icons the user must confirm before the pack replaces them; otherwise the
        // pack is applied at once. On both paths updateIcons runs before the pack name is saved,
        // so if it throws, the old pack stays recorded and a toast is shown.
        if (Utils.getBoolean(Utils.CUSTOMIZED, false, view.getContext())) {
            final AlertDialog.Builder dialog = new AlertDialog.Builder(view.getContext());
            dialog.setTitle("Warning");
            dialog.setMessage("If you apply a new icon pack, then your custom icons for the selected list will be reset!\nProceed?");
            dialog.setPositiveButton("YES", new DialogInterface.OnClickListener() {
                                @Override
                public void onClick(DialogInterface dialog, int whichButton) {
                    try {
                        Utils.updateIcons(pack, getContext());
                        Utils.saveString(Utils.ICON_PACK, pack, getActivity());
                        dialog.dismiss();
                        // Closing both the confirmation and the picker takes the user straight
                        // back to the settings page.
                        iconPackDialog.dismiss();
                    } catch (Exception e) {
                        Utils.showToast(getString(R.string.something_went_wrong), getContext());
                    }
                }
            });
            dialog.setNegativeButton("NO", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    dialog.dismiss();
                    iconPackDialog.dismiss();
                }
            });
            dialog.show();
        }else {
            try{
                Utils.updateIcons(pack, getContext());
                Utils.saveString(Utils.ICON_PACK, pack, getActivity());
                iconPackDialog.dismiss();
            }catch (Exception e){
                Utils.showToast(getString(R.string.something_went_wrong), getContext());
            }
        }
    }

    /**
     * Lets code outside the fragment close the picker; does nothing before the first dialog or
     * after onDestroy.
     */
    public static void iconDialogdismiss(){
        if (iconPackDialog != null)
            iconPackDialog.dismiss();
    }

    /**
     * Scans for icon packs off the main thread at start-up, so a tap on the row can usually skip
     * the scan.
     */
    private class getListTask extends AsyncTask<Void, Void, List<MyAppInfo>>{
        // Taken on the main thread, as the fragment may be detached before the scan runs.
        private final Context context = getContext().getApplicationContext();

        @Override
        protected List<MyAppInfo> doInBackground(Void... voids) {
            return getIconPackList(context);
        }

        @Override
        protected void onPostExecute(List<MyAppInfo> iconPacks) {
            // Set on the main thread, where iconPack and onItemClick read the list.
            iconPackList = iconPacks;
        }
    }

    @Override
    public void onDestroy() {
        // A picker that is still showing is closed before the static reference is dropped.
        iconDialogdismiss();
        iconPackDialog = null;
        iconPackAdapter = null;
        super.onDestroy();
    }

    private void setUpInterstitial() {
        // The ads SDK is initialized with the app id before the interstitial is built and its
        // first request is made.
        MobileAds.initialize(getContext(), getString(R.string.app_id));
        mInterstitialAd = new InterstitialAd(getContext());
        mInterstitialAd.setAdUnitId(getString(R.string.interstitial_unit));
        // Closing the ad opens the picker the user asked for and preloads the next ad.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                iconPack();
                requestAd();
            }
        });
        requestAd();
    }

    private void requestAd() {
        // A request is made only when the ad is neither loading nor loaded, so repeated calls
        // don't stack requests.
        boolean isLoading = mInterstitialAd.isLoading();

        if (!isLoading && !mInterstitialAd.isLoaded()) {
            AdRequest adRequest = new AdRequest.Builder().build();
            mInterstitialAd.loadAd(adRequest);
        }
    }

    private void showInterstitial() {
        // With no ad ready the picker opens at once, so a tap on the icon pack row always leads to
        // the picker.
        if (mInterstitialAd != null && mInterstitialAd.isLoaded()) {
            mInterstitialAd.show();
        }else {
            iconPack();
        }
    }


    /**
     * Free installs load the medium native ad; pro installs hide its container.
     */
    private void setupAd() {
        if (!Utils.isPro(getContext())){
            adViewSmall = (NativeExpressAdView)view.findViewById(R.id.native_medium_ad);
            refreshAd();
        }else {
            view.findViewById(R.id.native_medium).setVisibility(View.GONE);
        }
    }

    private void refreshAd(){
        AdRequest request =  new AdRequest.Builder().build();
        adViewSmall.loadAd(request);
    }

}
