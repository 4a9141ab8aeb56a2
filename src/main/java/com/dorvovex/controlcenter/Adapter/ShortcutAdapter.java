/*
 * Shows the user's shortcuts as swipeable rows. The top part opens ShortcutsFragment.customize for
 * the item, and the part revealed by swiping removes it through ShortcutsFragment.removeItem. An
 * entry whose label is null is drawn as a disabled no_shortcuts_added message. setList swaps the
 * shown list, and getItem and getCount read that list instead of the one held by the superclass.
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
import android.widget.LinearLayout;
import android.widget.TextView;

import com.daimajia.swipe.SwipeLayout;
import com.dorvovex.controlcenter.DataTypes.MyAppInfo;
import com.dorvovex.controlcenter.Fragments.ShortcutsFragment;
import com.dorvovex.controlcenter.R;

import java.util.List;

public class ShortcutAdapter extends ArrayAdapter<MyAppInfo> {

    private List<MyAppInfo> list;
    private Context context;


    public ShortcutAdapter(Context context, List<MyAppInfo> objects) {
        super(context, -1, objects);
        this.context = context;
        this.list = objects;
    }

    /**
     * Replaces only this adapter's reference. The list inside ArrayAdapter stays the old one, but
     * getItem, getCount and getView all use this field.
     */
    public void setList(List<MyAppInfo> mList) {
        list = mList;
    }

    @Nullable
    @Override
    public MyAppInfo getItem(int position) {
        return list.get(position);
    }


    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public long getItemId(int position) {
        MyAppInfo info = getItem(position);
        // A null entry gets id 1.
        return info == null ? 1 : info.id;

    }

    @NonNull
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        final View view = LayoutInflater.from(context).inflate(R.layout.shortcut_item, parent, false);

        final TextView name = (TextView) view.findViewById(R.id.app_name);
        final ImageView icon = (ImageView) view.findViewById(R.id.app_icon);
        final SwipeLayout swipeLayout = (SwipeLayout) view.findViewById(R.id.shortcut);

        final LinearLayout bottom = (LinearLayout) view.findViewById(R.id.shortcut_base);
        LinearLayout top = (LinearLayout) view.findViewById(R.id.shortcut_top);
        ImageView deleteAnchor = (ImageView) view.findViewById(R.id.delete_anchor);


        MyAppInfo info = getItem(position);
        // A null label is drawn as the no_shortcuts_added row. The delete anchor is hidden,
        // swiping is off and the row is disabled, and the early return leaves it without click
        // listeners.
        if (info.label == null) {
            name.setText(R.string.no_shortcuts_added);
            deleteAnchor.setVisibility(View.INVISIBLE);
            swipeLayout.setSwipeEnabled(false);
            view.setEnabled(false);
            return view;
        }

        name.setText(info.label);
        icon.setImageDrawable(info.icon);

        bottom.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both listeners close the swipe first, then look the item up by the position
                // captured when getView ran.
                swipeLayout.close();
                ShortcutsFragment.removeItem(getItem(position), v.getContext());
            }
        });
        top.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                swipeLayout.close();
                ShortcutsFragment.customize(getItem(position), v.getContext());
            }
        });
        return view;
    }
}
