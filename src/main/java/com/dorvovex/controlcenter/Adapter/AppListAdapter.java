/*
 * Shows installed apps as rows with a label, an icon and an animated checkbox. Each checkbox
 * mirrors whether Utils reports the app as included, and every change is written back through
 * Utils.addItem or Utils.removeItem. The app list is held in a static field shared by every
 * instance, so getCount, getView and the static toggleAll all read whichever list a constructor or
 * setList set last; killList clears it.
 */
package com.dorvovex.controlcenter.Adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.hanks.library.AnimateCheckBox;
import com.dorvovex.controlcenter.DataTypes.MyAppInfo;
import com.dorvovex.controlcenter.R;
import com.dorvovex.controlcenter.Tools.Utils;

import java.util.List;

public class AppListAdapter extends ArrayAdapter<MyAppInfo> {


    private View view;

    public Context context;
    private TextView name;
    private ImageView icon;
    /**
     * Static, so the last constructor or setList call wins for every instance. After killList it
     * is null, and getCount, getView and toggleAll need a new list first.
     */
    public static List<MyAppInfo> list;

    public AppListAdapter(Context context, List<MyAppInfo> objects) {
        // -1 is passed as the resource id because getView inflates app_list_item itself and never
        // uses the superclass layout.
        super(context, -1, objects);
        this.context = context;
        list = objects;
    }

    public void setList(List<MyAppInfo> mList) {
        list = mList;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @NonNull
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        LayoutInflater inflater = (LayoutInflater)
                context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // A fresh row is inflated on every call and convertView is ignored, so each row gets new
        // listeners bound to its own item.
        view = inflater.inflate(R.layout.app_list_item, parent, false);

        name = (TextView) view.findViewById(R.id.app_name);
        final AnimateCheckBox checkBox = (AnimateCheckBox) view.findViewById(R.id.app_checkbox);

        icon = (ImageView) view.findViewById(R.id.app_icon);
        // Rows and getCount both read the static list, so after setList the rows show mList.
        final MyAppInfo info = list.get(position);

        name.setText(info.label);
        if (info.icon != null) icon.setImageDrawable(info.icon);
        else icon.setImageDrawable(null);
        // The checkbox is set before its listener is attached, so showing the saved state does not
        // call addItem or removeItem.
        checkBox.setChecked(Utils.isIncluded(info, getContext()));

        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping anywhere on the row flips the checkbox, which fires the listener below
                // and saves the change.
                checkBox.setChecked(!checkBox.isChecked());
            }
        });

        checkBox.setOnCheckedChangeListener(new AnimateCheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(View v, boolean isChecked) {
                if (isChecked) {
                    Utils.addItem(info, getContext());
                } else {
                    Utils.removeItem(info, getContext());
                }
            }
        });
        return view;
    }

    /**
     * reset takes priority over checked. With reset true, Utils.getDefaultApps runs and checked is
     * ignored; otherwise checked true passes the whole static list to saveSelectedList and false
     * passes it to deleteList.
     */
    public static void toggleAll(boolean reset, boolean checked, Context context) {
        if (!reset) {
            if (checked) {
                Utils.saveSelectedList(list, context);
            } else {
                Utils.deleteList(list, context);
            }
        } else {
            Utils.getDefaultApps(context);
        }
    }

    public static void killList() {
        list = null;
    }
}
