/*
 * Builds the settings page for the floating touch button: icon image, icon size, single-tap
 * action, haptic feedback and a trash toggle. Each control writes its value to Utils preferences
 * as soon as it changes, so nothing is saved on leaving the page. onViewCreated runs setupViews,
 * which wires each section, and then sets up the ads. Every icon choice ends in Utils.savebytes of
 * Utils.genBytes: the bundled drawable, a picked image cropped to a file, or an icon taken from an
 * installed icon pack that two AsyncTasks load in turn. Toggling trash restarts MainService so
 * that it reads the new setting.
 */
package com.dorvovex.controlcenter.Fragments;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.camera.CropImageIntentBuilder;
import com.github.florent37.materialviewpager.MaterialViewPagerHelper;
import com.github.ksoichiro.android.observablescrollview.ObservableScrollView;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.NativeExpressAdView;
import com.hanks.library.AnimateCheckBox;
import com.dorvovex.controlcenter.DataTypes.MyAppInfo;
import com.dorvovex.controlcenter.Elements.IconPackManager;
import com.dorvovex.controlcenter.R;
import com.dorvovex.controlcenter.Services.MainService;
import com.dorvovex.controlcenter.Tools.Utils;

import fr.castorflex.android.circularprogressbar.CircularProgressBar;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.adw.library.widgets.discreteseekbar.DiscreteSeekBar;

/**
 * The fragment is its own listener for every control, so onClick, onProgressChanged and
 * onCheckedChanged each switch on the view id to tell the sources apart.
 */
public class ATIconCust extends Fragment implements View.OnClickListener, DiscreteSeekBar.OnProgressChangeListener, CompoundButton.OnCheckedChangeListener {

    /**
     * Set in onCreateView and used by every setup method to find controls, so those methods only
     * work once onCreateView has run.
     */
    private View view;

    //------------- ICON PACK VAR
    private ArrayAdapter<MyAppInfo> iconPacksAdapter;
    /**
     * Filled on the first background load and then reused, so later openings of the pack dialog
     * for this fragment instance skip the IconPackManager scan.
     */
    private List<MyAppInfo> allIconPacks;
    /**
     * These belong to whichever dialog is being built: each task's onPreExecute reassigns them to
     * the new dialog's views and onPostExecute fills them.
     */
    private RecyclerView iconsList;
    private ListView iconPacks;
    private RecyclerView.Adapter<ViewHolder> allIconsAdapter;
    //------------ CIRCULAR PROG BAR
    private CircularProgressBar circularProgressBar;
    private RelativeLayout ATicon, singleAction;
    private DiscreteSeekBar iconSize, feedbackintensity;
    private TextView iconSizeText, feedbackintensityText;
    private CheckBox feedback, trashEnable;
    //-------------AD
    private NativeExpressAdView adViewBig, adViewSmall;
    //-----------  ICON PICK
    private int REQUEST_PICTURE = 1;
    /**
     * Request codes that onActivityResult uses to tell the picked image (REQUEST_PICTURE, 1) from
     * the finished crop (2).
     */
    private int REQUEST_CROP_PICTURE = 2;
    private ObservableScrollView scrollView;

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated without attaching to the container, because the fragment manager adds the
        // returned view itself.
        view = inflater.inflate(R.layout.fragment_at_cust, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // setupAd needs the view field that onCreateView set, so it runs after the controls are
        // wired.
        setupViews();
        setupAd();
    }

    private void setupViews() {
        scrollView = (ObservableScrollView) view.findViewById(R.id.at_cust_scroll);
        // Registers this scroll view with the surrounding MaterialViewPager so that the pager
        // reacts to its scrolling.
        MaterialViewPagerHelper.registerScrollView(getActivity(), scrollView, null);
        setupATIcon();
        setupActions();

        setupFeedback();
        setupTrash();
    }

    private void setupATIcon() {
        ATicon = (RelativeLayout) view.findViewById(R.id.icon_img);
        ATicon.setOnClickListener(this);
        iconSize = (DiscreteSeekBar) view.findViewById(R.id.at_icon_size);
        iconSizeText = (TextView) view.findViewById(R.id.at_icon_size_text);
        // The stored size is applied before the listener is attached, so restoring it does not
        // write the same value back.
        int size = Utils.getInt(Utils.AT_ICON_SIZE, Utils.DEFAULT_AT_ICON_SIZE, getContext());
        iconSize.setProgress(size);
        // The label shows the raw progress as pixels; a progress of 48 shows "48px".
        iconSizeText.setText(size + "px");
        iconSize.setOnProgressChangeListener(this);
    }

    private void setupActions() {
        singleAction = (RelativeLayout) view.findViewById(R.id.icon_single_action);
        singleAction.setOnClickListener(this);
    }

    private void setupFeedback() {
        feedback = (CheckBox) view.findViewById(R.id.enable_haptic);
        feedbackintensity = (DiscreteSeekBar) view.findViewById(R.id.vibrate);
        feedbackintensityText = (TextView) view.findViewById(R.id.vibrate_text);
        // These listeners are attached before the stored values are applied, so applying them can
        // call back into onCheckedChanged and onProgressChanged, which only write the same values
        // back.
        feedback.setOnCheckedChangeListener(this);
        feedbackintensity.setOnProgressChangeListener(this);

        feedback.setChecked(Utils.getBoolean(Utils.AT_FEEDBACK_ENABLE, Utils.DEFAULT_AT_FEEDBACK_ENABLE, getContext()));
        int intensity = Utils.getInt(Utils.AT_FEEDBACK_INTENSITY, Utils.DEFAULT_AT_FEEDBACK_INTENSITY, getContext());
        feedbackintensity.setProgress(intensity);
        // The intensity is shown in milliseconds; a progress of 40 shows "40ms".
        feedbackintensityText.setText(intensity + "ms");
    }

    private void setupTrash() {
        trashEnable = (CheckBox) view.findViewById(R.id.trash_enable);
        // The state is restored before the listener is attached, so setting up the view does not
        // restart MainService.
        trashEnable.setChecked(Utils.getBoolean(Utils.AT_TRASH_ENABLE, Utils.DEFAULT_AT_TRASH_ENABLE, getContext()));
        trashEnable.setOnCheckedChangeListener(this);
    }

    @Override
    public void onClick(View v) {
        // Only icon_img and icon_single_action register this listener, so the default branch
        // handles the single-action row.
        switch (v.getId()) {
            case R.id.icon_img:
                customIconPicker();
                break;
            default:
                showDialog(v.getId());
                break;
        }

    }

    private void showDialog(final int id) {
        AlertDialog.Builder dialog = new AlertDialog.Builder(getContext());
        dialog.setTitle("Select Custom Action");
        // The entries are added in a fixed order because the chosen position itself is saved as
        // the action value.
        final ArrayAdapter<String> adapter = new ArrayAdapter<String>(getContext(), android.R.layout.select_dialog_item);
        adapter.add("No Action");
        adapter.add("Default");
        // With the menu bar disabled this entry is skipped, so the list has three entries and
        // "Custom App" moves to index 2.
        if (Utils.getBoolean(Utils.MENU_BAR_ENABLE, Utils.DEFAULT_MB_ENABLE, getContext()))
            adapter.add("Open Control Center");
        adapter.add("Custom App");
        dialog.setAdapter(adapter, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Only the single-action row has a preference key here; any other id just closes
                // the dialog without saving.
                switch (id) {
                    case R.id.icon_single_action:
                        String action = Utils.AT_SINGLE_CLICK_ACTION;
                        // "Custom App" is always the last entry: index 3 with "Open Control
                        // Center" listed, 2 without it. It is saved as the app action either way,
                        // so MainService reads 1 panel, 2 control center, 3 app.
                        int value = which == adapter.getCount() - 1 ? Utils.APPOPEN_AT_CLICK_ACTION : which;
                        Utils.saveInt(action, value, getContext());
                        // Choosing the app action also needs a target, so a second dialog opens to
                        // pick the app.
                        if (value == Utils.APPOPEN_AT_CLICK_ACTION) {
                            showAppsDialog(id);
                            dialog.dismiss();
                        }
                        break;
                    default:
                        dialog.dismiss();
                        break;
                }

            }
        });
        dialog.show();
    }

    private void showAppsDialog(final int id) {
        AlertDialog.Builder dialog = new AlertDialog.Builder(getContext());
        dialog.setTitle("Choose App");
        final AppsAdapter adapter = new AppsAdapter(getContext(), Utils.getAllApps(getContext(), true));

        switch (id) {
            case R.id.icon_single_action:
                final String action = Utils.AT_SCLICK_APPOPEN_ACTION;
                dialog.setAdapter(adapter, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The app's label is stored, not its package name, so whatever reads
                        // AT_SCLICK_APPOPEN_ACTION has to look the app up by label.
                        Utils.saveString(action, adapter.getItem(which).label, getContext());
                    }
                });
                dialog.show();
                break;
        }
    }

    @Override
    public void onProgressChanged(DiscreteSeekBar seekBar, int value, boolean fromUser) {
        // Called on each step of a drag, and each value is saved at once, so the stored setting
        // always matches the bar.
        switch (seekBar.getId()) {
            case R.id.at_icon_size:
                iconSizeText.setText(value + "px");
                Utils.saveInt(Utils.AT_ICON_SIZE, value, getContext());
                break;
            case R.id.vibrate:
                feedbackintensityText.setText(value + "ms");
                Utils.saveInt(Utils.AT_FEEDBACK_INTENSITY, value, getContext());
                break;
        }
    }

    /**
     * Nothing is needed when a drag starts or stops, because onProgressChanged has already saved
     * each value.
     */
    @Override
    public void onStartTrackingTouch(DiscreteSeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(DiscreteSeekBar seekBar) {

    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Both checkboxes come through here; feedback only stores its flag, while trash also
        // restarts the service.
        switch (buttonView.getId()) {
            case R.id.trash_enable:
                Utils.saveBoolean(Utils.AT_TRASH_ENABLE, isChecked, getContext());
                // The service is restarted so that it picks up the new trash setting. stopService
                // only runs if the service is currently found running, and a service the user
                // disabled stays stopped.
                stopService();
                if (Utils.getBoolean(Utils.ENABLED, true, getContext()))
                    startService();
                break;
            case R.id.enable_haptic:
                Utils.saveBoolean(Utils.AT_FEEDBACK_ENABLE, isChecked, getContext());
                break;

        }
    }

    //--------------- ICON PICKER METHODS


    private void customIconPicker() {
        // The order of these three strings fixes the indexes 0, 1 and 2 that the click handler
        // switches on.
        String[] items = {getContext().getString(R.string.customize_default_icon), getContext().getString(R.string.customize_select_pic), getContext().getString(R.string.customize_select_pack)};
        android.app.AlertDialog.Builder dialog = new android.app.AlertDialog.Builder(getContext());
        dialog.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case 0:
                        defaultIcon();
                        break;
                    case 1:
                        selectPic();
                        break;
                    case 2:
                        // A new task is created for each choice, since an AsyncTask can only be
                        // executed once.
                        new getIconPacks().execute();
                        break;
                }
                // The picker closes after any choice; the follow-up step opens its own dialog or
                // activity.
                dialog.dismiss();
            }
        });
        dialog.show();
    }


    private void defaultIcon() {
        // Converts the bundled icon to bytes and stores it, replacing any custom or pack icon.
        Utils.savebytes(getContext(), Utils.genBytes(getContext().getResources().getDrawable(R.drawable.assistive_touch)));
    }

    private void selectPic() {
        // Started through the hosting activity, so the result is delivered through the activity
        // before reaching onActivityResult here.
        getActivity().startActivityForResult(getPickImageIntent(), REQUEST_PICTURE);
    }

    public Intent getPickImageIntent() {
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        return Intent.createChooser(intent, "Select picture");
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The same file path is built for both results, so the file the cropper writes in the
        // first step is the one decoded in the second.
        File croppedImageFile = new File(getContext().getFilesDir(), "controlcenterat.jpg");
        if (requestCode == REQUEST_PICTURE && resultCode == Activity.RESULT_OK) {
            Uri croppedImage = Uri.fromFile(croppedImageFile);
            // Requests a 200 by 200 crop written to controlcenterat.jpg in the app's files
            // directory.
            CropImageIntentBuilder cropImage = new CropImageIntentBuilder(200, 200, croppedImage);
            cropImage.setOutlineColor(0xFF03A9F4);
            // The crop source is the content URI returned by the image picker.
            cropImage.setSourceImage(data.getData());
            startActivityForResult(cropImage.getIntent(getContext()), REQUEST_CROP_PICTURE);
        } else if (requestCode == REQUEST_CROP_PICTURE && resultCode == Activity.RESULT_OK) {
            // Decodes the cropped file into a bitmap and stores its bytes as the new icon.
            Utils.savebytes(getContext(), Utils.genBytes(new BitmapDrawable(getContext().getResources(), BitmapFactory.decodeFile(croppedImageFile.getAbsolutePath()))));
        }
    }

    /**
     * Holds the single ImageView of an icon-grid cell so that onBindViewHolder can set it without
     * looking it up again.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        private ImageView icon;

        public ViewHolder(View itemView) {
            super(itemView);
            icon = (ImageView) itemView.findViewById(R.id.icon);
        }
    }

    //----------------- ICON PACK ASYNC
    public class getIconPacks extends AsyncTask<List<MyAppInfo>, Void, List<MyAppInfo>> {

        /**
         * The pack chooser dialog, kept so the item click can close it after launching getIcons.
         */
        private android.app.AlertDialog dialog;
        private TextView msg;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Inflated with no parent because the view is handed to the dialog rather than added
            // to a layout.
            View view = LayoutInflater.from(getContext()).inflate(R.layout.customize_iconpacklist, null, false);
            dialog = new android.app.AlertDialog.Builder(getContext()).setView(view).setCancelable(true).create();
            iconPacks = (ListView) view.findViewById(R.id.list);
            circularProgressBar = (CircularProgressBar) view.findViewById(R.id.progress);
            msg = (TextView) view.findViewById(R.id.msg);
            msg.setVisibility(View.GONE);
            dialog.show();

        }

        @Override
        protected List<MyAppInfo> doInBackground(List<MyAppInfo>... params) {
            // Only the first run scans for packs; later runs return the cached list at once.
            if (allIconPacks == null) {
                allIconPacks = new IconPackManager().getIconPacks(getContext());
            }
            return allIconPacks;
        }

        @Override
        protected void onPostExecute(List<MyAppInfo> myAppInfos) {
            circularProgressBar.progressiveStop();
            circularProgressBar.setVisibility(View.INVISIBLE);

            // The first entry of the returned list is left out, so the chooser is only shown when
            // there are at least two entries; otherwise the message view replaces it.
            if (myAppInfos.size() > 1) {
                final List<MyAppInfo> iconList = new ArrayList<>();
                // Copies entries from index 1 onward; with three returned entries the chooser
                // lists two.
                for (int i = 1; i < myAppInfos.size(); i++) iconList.add(myAppInfos.get(i));

                // The layout id of -1 is never used, because getView below inflates every row
                // itself.
                iconPacksAdapter = new ArrayAdapter<MyAppInfo>(getContext(), -1, iconList) {
                    @Override
                    public int getCount() {
                        return iconList.size();
                    }

                    @Nullable
                    @Override
                    public MyAppInfo getItem(int position) {
                        return iconList.get(position);
                    }

                    @NonNull
                    @Override
                    public View getView(int position, View convertView, ViewGroup parent) {
                        // A new row is inflated for each position, with the checkbox hidden since
                        // one tap picks a pack.
                        View view = LayoutInflater.from(getContext()).inflate(R.layout.app_list_item, parent, false);
                        TextView name = (TextView) view.findViewById(R.id.app_name);
                        ImageView icon = (ImageView) view.findViewById(R.id.app_icon);
                        AnimateCheckBox box = (AnimateCheckBox) view.findViewById(R.id.app_checkbox);
                        box.setVisibility(View.GONE);
                        name.setText(getItem(position).label);
                        icon.setImageDrawable(getItem(position).icon);
                        return view;
                    }
                };
                iconPacks.setAdapter(iconPacksAdapter);
                iconPacks.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // The pack's package name is passed to getIcons, which loads its icons in
                        // a second dialog.
                        new getIcons().execute(iconList.get(position).packageName);
                        dialog.dismiss();
                    }
                });
            } else {
                iconPacks.setVisibility(View.GONE);
                msg.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Loads every icon of one pack in the background and shows them in a four-column grid; a tap
     * on an icon saves it as the button image.
     */
    public class getIcons extends AsyncTask<List<Drawable>, Void, List<Drawable>> {

        android.app.AlertDialog dialog;
        String iconPack;
        ImageView cancel;

        /**
         * This overload must be used instead of the plain execute, because it sets iconPack before
         * the work starts; otherwise iconPack would still be null in doInBackground.
         */
        public void execute(String packageName) {
            iconPack = packageName;
            // The array passed is empty and unused; doInBackground only reads the iconPack field.
            execute(new List[0]);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            View view = LayoutInflater.from(getContext()).inflate(R.layout.icon_selector_list, null, false);
            // Not cancelable, so before loading ends the dialog can only close by picking an icon;
            // the close button is revealed after loading.
            dialog = new android.app.AlertDialog.Builder(getContext()).setView(view).setCancelable(false).create();
            iconsList = (RecyclerView) view.findViewById(R.id.icon_list);
            cancel = (ImageView) view.findViewById(R.id.close);
            cancel.setVisibility(View.GONE);

            // Four columns, scrolling vertically.
            RecyclerView.LayoutManager grid = new GridLayoutManager(getContext(), 4, GridLayoutManager.VERTICAL, false);
            iconsList.setLayoutManager(grid);
            circularProgressBar = (CircularProgressBar) view.findViewById(R.id.progress);
            dialog.show();
        }

        @Override
        protected List<Drawable> doInBackground(List<Drawable>... params) {
            // Builds an IconPack for the chosen package and returns all of its drawables.
            return new IconPackManager.IconPack(iconPack, getContext()).getAllIcons();
        }

        @Override
        protected void onPostExecute(final List<Drawable> iconList) {
            circularProgressBar.progressiveStop();
            circularProgressBar.setVisibility(View.INVISIBLE);
            cancel.setVisibility(View.VISIBLE);

            cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            // The adapter reads the list passed to onPostExecute directly, so positions match the
            // order getAllIcons returned.
            allIconsAdapter = new RecyclerView.Adapter<ViewHolder>() {
                @Override
                public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                    View v = LayoutInflater.from(getContext()).inflate(R.layout.icon_selector_list_item, parent, false);
                    return new ViewHolder(v);
                }

                @Override
                public void onBindViewHolder(ViewHolder holder, final int position) {
                    holder.icon.setImageDrawable(getItem(position));
                    holder.icon.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Stores the tapped drawable as the icon and closes the grid.
                            Utils.savebytes(getContext(), Utils.genBytes(getItem(position)));
                            if (dialog != null)
                                dialog.dismiss();
                        }
                    });
                }

                @Override
                public int getItemCount() {
                    return iconList.size();
                }

                public Drawable getItem(int position) {
                    return iconList.get(position);
                }
            };

            iconsList.setAdapter(allIconsAdapter);
        }
    }

    //----------------------SERVICE STARTER

    private void startService() {
        try {
            // Any exception from starting the service is caught and ignored, so the checkbox
            // change still completes.
            getContext().startService(new Intent(getActivity(), MainService.class));
        } catch (Exception ex) {

        }
    }

    private void stopService() {
        // The service is stopped only when it is found running, so stopService is not called
        // needlessly.
        if (isMyServiceRunning(MainService.class)) {
            getContext().stopService(new Intent(getActivity(), MainService.class));
        }
    }

    private boolean isMyServiceRunning(Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) getActivity().getSystemService(Context.ACTIVITY_SERVICE);
        // Integer.MAX_VALUE sets no practical limit on the list; a match is made by comparing the
        // service's class name with the given class name.
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    //------------------------APP CHOOSER ADAPTER

    public class AppsAdapter extends ArrayAdapter<MyAppInfo> {

        /**
         * The same list is given to the superclass, and getItem reads this field directly.
         */
        List<MyAppInfo> list;

        public AppsAdapter(Context context, List<MyAppInfo> objects) {
            // The layout id of -1 is never used, because getView inflates each row itself.
            super(context, -1, objects);
            this.list = objects;
        }

        @Nullable
        @Override
        public MyAppInfo getItem(int position) {
            return list.get(position);
        }

        @NonNull
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = LayoutInflater.from(getContext()).inflate(R.layout.app_list_item, parent, false);
            // The checkbox in the shared row layout is hidden, because one tap selects an app.
            view.findViewById(R.id.app_checkbox).setVisibility(View.GONE);
            TextView name = (TextView) view.findViewById(R.id.app_name);
            ImageView icon = (ImageView) view.findViewById(R.id.app_icon);
            name.setText(getItem(position).label);
            icon.setImageDrawable(getItem(position).icon);
            return view;
        }
    }

    //----------------------AD SHOW/HIDE/REFRESH METHODS

    private void setupAd() {
        // Only non-pro users get ads; pro users have both ad containers hidden instead.
        if (!Utils.isPro(getContext())) {
            adViewBig = (NativeExpressAdView) view.findViewById(R.id.native_big_ad);
            adViewSmall = (NativeExpressAdView) view.findViewById(R.id.native_medium_ad);
            refreshAd();
        } else {
            // The container views are hidden, not just the ad views, so no empty space is left on
            // the page.
            view.findViewById(R.id.native_big).setVisibility(View.GONE);
            view.findViewById(R.id.native_medium).setVisibility(View.GONE);
        }
    }

    private void refreshAd() {
        // Each ad view gets its own newly built request.
        adViewBig.loadAd(new AdRequest.Builder().build());
        adViewSmall.loadAd(new AdRequest.Builder().build());
    }

}
