/*
 * Builds a settings screen where each control loads its saved value through Utils and writes every
 * change straight back. The screen covers the quick-panel style picker, the trigger width, height
 * and position sliders, haptic feedback, and album-art scaling and blur. onCreateView stores the
 * inflated root in the view field, and onViewCreated then calls the setup methods, init and
 * setupAd in order, each finding its widgets through that field. The fragment itself is the only
 * listener for every checkbox, slider and button, and each callback switches on the view id to
 * choose which key to save and which group of rows to enable.
 */
package com.dorvovex.controlcenter.Fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.daimajia.swipe.SwipeLayout;
import com.github.florent37.materialviewpager.MaterialViewPagerHelper;
import com.github.ksoichiro.android.observablescrollview.ObservableScrollView;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.NativeExpressAdView;
import com.dorvovex.controlcenter.R;
import com.dorvovex.controlcenter.Tools.Utils;

import org.adw.library.widgets.discreteseekbar.DiscreteSeekBar;

/**
 * A single instance serves as checked-change, progress-change and click listener, so adding a
 * control means giving it a new id case in the matching callback below.
 */
public class MBCustomization extends Fragment implements CompoundButton.OnCheckedChangeListener,
        DiscreteSeekBar.OnProgressChangeListener, View.OnClickListener {

    /**
     * A swipe row that slides out the two style buttons; onClick opens and closes it.
     */
    private SwipeLayout styleSwipe;
    private RelativeLayout styleLayout;
    private TextView styleCurr;
    private Button legacyStyle, iOSStyle;

    private CheckBox enableCust;
    private DiscreteSeekBar width, height, position;
    private TextView widthText, heightText, positionText;
    /**
     * The root inflated in onCreateView; every findViewById in this class goes through it, so it
     * must be set before onViewCreated runs.
     */
    private View view;

    private CheckBox haptic;
    private DiscreteSeekBar vibrate;
    private TextView vibrateText;

    private ObservableScrollView scrollView;

    private NativeExpressAdView adViewBig, adViewSmall;

    private CheckBox albumArtEnable;
    private DiscreteSeekBar scale, radius;
    private TextView scaleText, radiusText;

    /**
     * Ids toggled together by updateCustViews: title, value text, spacer and slider for each of
     * the three trigger settings.
     */
    int[] custViewList = {
            R.id.trigger_width_title, R.id.trigger_width_text, R.id.dummy2, R.id.trigger_width,
            R.id.trigger_height_title, R.id.trigger_height_text, R.id.dummy3, R.id.trigger_height,
            R.id.trigger_position_title, R.id.trigger_position_text, R.id.dummy4, R.id.trigger_position
    };
    /**
     * Ids toggled by updateMiscViews to follow the haptic checkbox.
     */
    int[] miscViewList = {
            R.id.vibration_title, R.id.vibration_summary, R.id.vibrate_text, R.id.vibrate
    };
    /**
     * Ids toggled by updateAlbumArtViews to follow the album-art checkbox: title, value text,
     * slider and summary for scale and for blur.
     */
    int[] album = {
            R.id.scale_title, R.id.scale_text, R.id.scale, R.id.scale_summary,
            R.id.blur_title, R.id.blur_text, R.id.blur, R.id.blur_summary
    };

    public MBCustomization() {
        // Required empty public constructor
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.fragment_mb_cust, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The setup calls fetch widgets and register listeners; init runs afterwards because it
        // sets progress on sliders that setupCust and setupMisc have already looked up.
        setupViews();
        setupStyle();
        setupCust();
        setupMisc();
        setupAlbumArt();

        init();
        setupAd();
    }

    private void setupViews() {
        scrollView = (ObservableScrollView) view.findViewById(R.id.mb_cust_scroll);

        // Registers the scroll view with the MaterialViewPager helper so the pager header follows
        // this list's scrolling.
        MaterialViewPagerHelper.registerScrollView(getActivity(), scrollView, null);
    }
    private void setupStyle() {
        styleSwipe = (SwipeLayout) view.findViewById(R.id.style_swipe);
        styleLayout = (RelativeLayout) view.findViewById(R.id.style);
        styleCurr = (TextView) view.findViewById(R.id.style_text);
        legacyStyle = (Button) view.findViewById(R.id.style_legacy);
        iOSStyle = (Button) view.findViewById(R.id.style_iOS10);

        styleSwipe.setShowMode(SwipeLayout.ShowMode.PullOut);
        // In PullOut mode, the style_base view is dragged in from the left edge beside the row.
        styleSwipe.addDrag(SwipeLayout.DragEdge.Left, view.findViewById(R.id.style_base));

        styleLayout.setOnClickListener(this);

        // Any saved value other than the legacy constant is shown as "iOS 10". A missing key
        // defaults to legacy and so reads "LEGACY". The label is set only here, so it shows the
        // style saved when the view was created.
        styleCurr.setText(Utils.getInt(Utils.AT_STYLE, Utils.AT_LEGACY_STYLE, getContext()) == Utils.AT_LEGACY_STYLE ? "LEGACY" : "iOS 10");

        legacyStyle.setOnClickListener(this);
        iOSStyle.setOnClickListener(this);

    }
    private void setupCust() {
        enableCust = (CheckBox) view.findViewById(R.id.enable_cust);

        width = (DiscreteSeekBar) view.findViewById(R.id.trigger_width);
        widthText = (TextView) view.findViewById(R.id.trigger_width_text);
        height = (DiscreteSeekBar) view.findViewById(R.id.trigger_height);
        heightText = (TextView) view.findViewById(R.id.trigger_height_text);
        position = (DiscreteSeekBar) view.findViewById(R.id.trigger_position);
        positionText = (TextView) view.findViewById(R.id.trigger_position_text);

        // If the checkbox is missing, its state and the enabling of the row group are skipped, but
        // the slider listeners below are still registered.
        if (enableCust != null) {

            // Before the first run is done customization is off; after it the saved ENABLED_CUST
            // is shown, on until the user turns it off.
            if(!Utils.getBoolean(Utils.FIRST_TIME_DONE, false, getActivity())) {
                enableCust.setChecked(false);
                Utils.saveBoolean(Utils.ENABLED_CUST, false, getActivity());
            } else {
                enableCust.setChecked(Utils.getBoolean(Utils.ENABLED_CUST, true, getActivity()));
                // Writes back the shown state so that ENABLED_CUST is stored explicitly, even when
                // it came from the default of true.
                Utils.saveBoolean(Utils.ENABLED_CUST, enableCust.isChecked(), getActivity());
            }

            // The listener is attached after setChecked, so the initial state does not trigger a
            // redundant save through onCheckedChanged.
            enableCust.setOnCheckedChangeListener(this);

            updateCustViews(enableCust.isChecked());
        }

        width.setOnProgressChangeListener(this);
        height.setOnProgressChangeListener(this);
        position.setOnProgressChangeListener(this);
    }
    private void setupMisc() {
        haptic = (CheckBox) view.findViewById(R.id.enable_haptic);
        vibrate = (DiscreteSeekBar) view.findViewById(R.id.vibrate);
        vibrateText = (TextView) view.findViewById(R.id.vibrate_text);

        if(haptic != null) {
            // With no saved value, haptic feedback starts enabled. The listener is added after
            // setChecked for the same reason as in setupCust.
            haptic.setChecked(Utils.getBoolean(Utils.VIBRATE_ENABLED, true, getActivity()));
            haptic.setOnCheckedChangeListener(this);
            updateMiscViews(haptic.isChecked());
        }

        vibrate.setOnProgressChangeListener(this);
    }
    private void setupAlbumArt() {
        albumArtEnable = (CheckBox) view.findViewById(R.id.enable_backAA);
        scale = (DiscreteSeekBar) view.findViewById(R.id.scale);
        scaleText = (TextView) view.findViewById(R.id.scale_text);
        radius = (DiscreteSeekBar) view.findViewById(R.id.blur);
        radiusText = (TextView) view.findViewById(R.id.blur_text);

        albumArtEnable.setOnCheckedChangeListener(this);
        boolean enabled = Utils.getBoolean(Utils.MP_ALBUM_ART_BIG, Utils.DEFAULT_MP_ALBUM_ART_BIG, getContext());
        albumArtEnable.setChecked(enabled);

        int val = Utils.getInt(Utils.MP_ALBUM_ART_SCALING, Utils.DEFAULT_MP_AA_SCALING, getContext());
        scale.setOnProgressChangeListener(this);
        scale.setProgress(val);
        // Scale is labelled as a percentage; a stored 80 shows as "80%".
        scaleText.setText(val + "%");

        val = Utils.getInt(Utils.MP_ALBUM_ART_RADIUS, Utils.DEFAULT_MP_AA_RADIUS, getContext());
        radius.setOnProgressChangeListener(this);
        radius.setProgress(val);
        // Appending an empty string turns the int into text, so the radius has no unit.
        radiusText.setText(val + "");

        updateAlbumArtViews(enabled);
    }
    private void init() {

        // Each trigger key is read twice, once for the slider and once for its label, so both show
        // the same stored number; a stored width of 20 displays as "20px".
        width.setProgress(Utils.getInt(Utils.TRIGGER_WIDTH, Utils.WIDTH_DEFAULT, getActivity()));
        height.setProgress(Utils.getInt(Utils.TRIGGER_HEIGHT, Utils.HEIGHT_DEFAULT, getActivity()));
        position.setProgress(Utils.getInt(Utils.TRIGGER_POSITION, Utils.POSITION_DEFAULT, getActivity()));
        widthText.setText(Utils.getInt(Utils.TRIGGER_WIDTH, Utils.WIDTH_DEFAULT, getActivity()) + "px");
        heightText.setText(Utils.getInt(Utils.TRIGGER_HEIGHT, Utils.HEIGHT_DEFAULT, getActivity()) + "px");
        positionText.setText(Utils.getInt(Utils.TRIGGER_POSITION, Utils.POSITION_DEFAULT, getActivity()) + "px");

        // Vibration intensity is labelled in milliseconds, matching the suffix used in
        // onProgressChanged.
        vibrate.setProgress(Utils.getInt(Utils.VIBRATE_INTENSITY, Utils.VIBRATE_INTENSITY_DEFAULT, getActivity()));
        vibrateText.setText(Utils.getInt(Utils.VIBRATE_INTENSITY, Utils.VIBRATE_INTENSITY_DEFAULT, getActivity()) + "ms");

    }
    private void setupAd() {
        // Non-pro users get both native ads loaded. For pro users, the enclosing native_big and
        // native_medium containers are hidden, and the ad view fields stay unassigned.
        if(!Utils.isPro(getContext())) {
            adViewBig = (NativeExpressAdView) view.findViewById(R.id.native_big_ad);
            adViewSmall = (NativeExpressAdView) view.findViewById(R.id.native_medium_ad);
            refreshAd();
        } else {
            view.findViewById(R.id.native_big).setVisibility(View.GONE);
            view.findViewById(R.id.native_medium).setVisibility(View.GONE);
        }
    }
    private void refreshAd() {

        // Each ad view gets its own request built with default settings.
        AdRequest adRequestBig = new AdRequest.Builder().build();
        AdRequest adRequestSmall = new AdRequest.Builder().build();

        adViewBig.loadAd(adRequestBig);
        adViewSmall.loadAd(adRequestSmall);
    }

    /**
     * setEnabled is applied to every id in the list, so any new row that should follow the
     * checkbox must be added to custViewList.
     */
    private void updateCustViews(boolean checked) {
        for(int j = 0; j < custViewList.length; j++) {
            view.findViewById(custViewList[j]).setEnabled(checked);
        }
    }
    private void updateMiscViews(boolean isChecked) {
        for(int j = 0; j < miscViewList.length; j++) {
            view.findViewById(miscViewList[j]).setEnabled(isChecked);
        }
    }
    private void updateAlbumArtViews(boolean isChecked) {
        for(int j = 0; j < album.length; j++) {
            view.findViewById(album[j]).setEnabled(isChecked);
        }
    }

    /**
     * Each checkbox persists its key immediately, then enables or disables its group of rows so
     * the dependent controls match the saved state.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        switch (buttonView.getId()) {
            case R.id.enable_haptic:
                Utils.saveBoolean(Utils.VIBRATE_ENABLED, isChecked, getActivity());
                updateMiscViews(isChecked);
                break;
            case R.id.enable_cust:
                Utils.saveBoolean(Utils.ENABLED_CUST, isChecked, getActivity());
                updateCustViews(isChecked);
                break;
            case R.id.enable_backAA:
                Utils.saveBoolean(Utils.MP_ALBUM_ART_BIG, isChecked, getContext());
                updateAlbumArtViews(isChecked);
                break;
        }
    }

    /**
     * Each slider updates its label with the same unit that init and setupAlbumArt use, and saves
     * on every change. fromUser is not checked, so programmatic progress changes are saved as
     * well.
     */
    @Override
    public void onProgressChanged(DiscreteSeekBar seekBar, int value, boolean fromUser) {
        switch (seekBar.getId()) {
            case R.id.vibrate:
                vibrateText.setText(value + "ms");
                Utils.saveInt(Utils.VIBRATE_INTENSITY, value, getContext());
                break;
            case R.id.trigger_height:
                heightText.setText(value + "px");
                Utils.saveInt(Utils.TRIGGER_HEIGHT, value, getContext());
                break;
            case R.id.trigger_width:
                widthText.setText(value + "px");
                Utils.saveInt(Utils.TRIGGER_WIDTH, value, getContext());
                break;
            case R.id.trigger_position:
                positionText.setText(value + "px");
                Utils.saveInt(Utils.TRIGGER_POSITION, value, getContext());
                break;
            case R.id.scale:
                scaleText.setText(value + "%");
                Utils.saveInt(Utils.MP_ALBUM_ART_SCALING, value, getContext());
                break;
            case R.id.blur:
                radiusText.setText(value + "");
                Utils.saveInt(Utils.MP_ALBUM_ART_RADIUS, value, getContext());
                break;
        }
    }

    /**
     * Legacy saves its style constant and collapses the row. The iOS 10 button saves nothing, only
     * shows the coming-soon notice before collapsing. Tapping the row itself opens the swipe with
     * animation.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.style_legacy:
                Utils.saveInt(Utils.AT_STYLE, Utils.AT_LEGACY_STYLE, getContext());
                styleSwipe.close();
                break;
            case R.id.style_iOS10:
                Utils.showComingSoon(getContext());
                styleSwipe.close();
                break;
            case R.id.style:
                styleSwipe.open(true);
                break;
        }
    }

    /**
     * Left empty because values are saved in onProgressChanged while the slider moves, so nothing
     * is needed when a drag starts.
     */
    @Override
    public void onStartTrackingTouch(DiscreteSeekBar seekBar) {

    }

    /**
     * Empty for the same reason: the last onProgressChanged call has already stored the final
     * value.
     */
    @Override
    public void onStopTrackingTouch(DiscreteSeekBar seekBar) {

    }
}
