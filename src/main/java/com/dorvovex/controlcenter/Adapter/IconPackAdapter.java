/*
 * Lists icon packs as rows whose checkbox marks the pack saved under Utils.ICON_PACK. An entry
 * with a null packageName is checked when nothing is saved. Tapping a checkbox applies that pack
 * through Utils.updateIcons, saves its package name and closes the icon dialog in MBAppsFragment.
 * A list of exactly one entry is shown as a message row instead of a choice.
 */
package com.dorvovex.controlcenter.Adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.hanks.library.AnimateCheckBox;
import com.dorvovex.controlcenter.DataTypes.MyAppInfo;
import com.dorvovex.controlcenter.Fragments.MBAppsFragment;
import com.dorvovex.controlcenter.R;
import com.dorvovex.controlcenter.Tools.Utils;

import java.util.List;

public class IconPackAdapter extends ArrayAdapter<MyAppInfo> {

    private List<MyAppInfo> list;
    private Context mContext;

    public IconPackAdapter(Context context, List<MyAppInfo> list) {
        // The list given to super is the same object getItem reads, so the inherited count matches
        // it.
        super(context, -1, list);
        this.mContext = context;
        this.list = list;
    }

    @Nullable
    @Override
    public MyAppInfo getItem(int position) {
        return list.get(position);
    }

    @NonNull
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final View view = LayoutInflater.from(mContext).inflate(R.layout.app_list_item, parent, false);
        TextView name = (TextView) view.findViewById(R.id.app_name);
        ImageView icon = (ImageView) view.findViewById(R.id.app_icon);
        AnimateCheckBox checkBox = (AnimateCheckBox) view.findViewById(R.id.app_checkbox);

        // A list of size one is drawn as the no_icon_packs text, with the icon and checkbox hidden
        // and no click listener attached.
        if (list.size() == 1) {
            icon.setVisibility(View.GONE);
            checkBox.setVisibility(View.GONE);
            name.setText(R.string.no_icon_packs);
        } else {
            final MyAppInfo info = getItem(position);
            name.setText(info.label);
            icon.setImageDrawable(info.icon);

            String currentPackage = Utils.getString(Utils.ICON_PACK, null, mContext);

            // A named pack is checked only when it equals the saved name, for example saved x and
            // packageName x. The null-package entry is checked only when nothing is saved; every
            // other combination is unchecked.
            if (info.packageName != null) {
                if (currentPackage != null) {
                    if (currentPackage.equals(info.packageName)) { //Currently selected icon pack
                        checkBox.setChecked(true);
                    } else {
                        checkBox.setChecked(false);
                    }
                } else {
                    checkBox.setChecked(false);
                }
            } else {
                if (info.packageName == null && currentPackage == null) {
                    checkBox.setChecked(true);
                } else {
                    checkBox.setChecked(false);
                }
            }

            // Only a tap on the checkbox selects a pack; the row itself has no listener.
            checkBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The name is read again from the list at click time and may be null, in which
                    // case null goes to updateIcons and saveString unchanged.
                    String packageName = list.get(position).packageName;
                    Utils.updateIcons(packageName, getContext());
                    Utils.saveString(Utils.ICON_PACK, packageName, v.getContext());
                    // Closing the dialog comes last, after the icons are updated and the choice
                    // saved.
                    MBAppsFragment.iconDialogdismiss();
                }
            });


        }


        return view;
    }


}
