/*
 * Lets the user tick apps into a blacklist kept as a set of package names under
 * Utils.BLACKLIST_APPS. The set is read once in the constructor and each checkbox is drawn from
 * it. Every tick or untick changes the in-memory set and saves the whole set again, so all rows of
 * one adapter share the set and see each other's changes.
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.hanks.library.AnimateCheckBox;
import com.dorvovex.controlcenter.DataTypes.MyAppInfo;
import com.dorvovex.controlcenter.R;
import com.dorvovex.controlcenter.Tools.Utils;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class BlackListAdapter extends ArrayAdapter<MyAppInfo> {

    private List<MyAppInfo> list;
    private Context context;
    Set<String> blackListedApps;

    public BlackListAdapter(Context context, List<MyAppInfo> list) {
        super(context, -1, list);
        this.context = context;
        this.list = list;
        // A null result means no set was returned. A new empty HashSet replaces it so that
        // contains, add and remove can run without checks.
        blackListedApps = Utils.getStringSet(Utils.BLACKLIST_APPS, null, context);
        if (blackListedApps == null) {
            blackListedApps = new HashSet<>();
        }
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Nullable
    @Override
    public MyAppInfo getItem(int position) {
        return list.get(position);
    }

    @NonNull
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        // A new row is inflated per call and convertView is ignored.
        final View view = LayoutInflater.from(context).inflate(R.layout.app_list_item, parent, false);

        TextView name = (TextView) view.findViewById(R.id.app_name);
        final ImageView icon = (ImageView) view.findViewById(R.id.app_icon);
        final AnimateCheckBox checkBox = (AnimateCheckBox) view.findViewById(R.id.app_checkbox);
        RelativeLayout item = (RelativeLayout) view.findViewById(R.id.app);

        final MyAppInfo info = getItem(position);

        name.setText(info.label);
        icon.setImageDrawable(info.icon);

        // Matching is by package name, so entries sharing a package name show the same state.
        checkBox.setChecked(blackListedApps.contains(info.packageName));

        checkBox.setOnCheckedChangeListener(new AnimateCheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(View v, boolean isChecked) {
                if (isChecked) {
                    // Adding a name already present, or removing one that is absent, leaves the
                    // set unchanged, but the set is still saved.
                    blackListedApps.add(info.packageName);
                } else {
                    blackListedApps.remove(info.packageName);
                }
                Utils.saveStringSet(Utils.BLACKLIST_APPS, blackListedApps, context);

            }

        });

        // Clicks on the whole item layout flip the checkbox, which runs the listener above and
        // saves.
        item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkBox.setChecked(!checkBox.isChecked());
            }
        });


        return view;
    }
}
