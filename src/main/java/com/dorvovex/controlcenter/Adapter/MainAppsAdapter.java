/*
 * Binds the menu bar's app icons into a RecyclerView. Each icon is sized square to mIconSize, can
 * be shown in greyscale, and can show its label. The size starts from the saved Utils.ICON_SIZE
 * setting, while the grey and name flags start false and change only through their setters.
 * setIconSize and setGrey also reach into the holders kept in holderList, whereas setAppsList and
 * setNameVisibility only store values that take effect on the next bind.
 */
package com.dorvovex.controlcenter.Adapter;

import android.content.Context;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorvovex.controlcenter.DataTypes.MyAppInfo;
import com.dorvovex.controlcenter.R;
import com.dorvovex.controlcenter.Tools.Utils;

import java.util.ArrayList;
import java.util.List;

public class MainAppsAdapter extends RecyclerView.Adapter<MainAppsAdapter.ViewHolder> {

    private List<MyAppInfo> list;

    private Context context;
    private int mIconSize;
    private boolean mShowName;
    private boolean isGrey = false;
    /**
     * Holders that setIconSize and setGrey update directly, in addition to the values they store
     * for later binds.
     */
    private List<ViewHolder> holderList = new ArrayList<>();


    public class ViewHolder extends RecyclerView.ViewHolder {

        ImageView icon;
        TextView name;

        public ViewHolder(View view) {
            super(view);
            this.icon = (ImageView) view.findViewById(R.id.icon);
            this.name = (TextView) view.findViewById(R.id.name);
        }
    }

    public MainAppsAdapter(Context context, List<MyAppInfo> list) {
        this.context = context;
        this.list = list;
        // Utils.getDefaultIconSize is given as the default for the saved ICON_SIZE value.
        mIconSize = Utils.getInt(Utils.ICON_SIZE, Utils.getDefaultIconSize(context), context);

    }

    @Override
    public MainAppsAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(context).inflate(R.layout.menu_bar_app_item, parent, false);
        return new ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MainAppsAdapter.ViewHolder holder, int position) {

        MyAppInfo info = getItem(position);

        holder.icon.setImageDrawable(info.icon);

        // Every bind sets the size and the grey filter, so a recycled holder keeps neither from
        // an earlier setting.
        ViewGroup.LayoutParams params = holder.icon.getLayoutParams();
        params.height = mIconSize;
        params.width = mIconSize;
        holder.icon.setLayoutParams(params);
        if (isGrey()) {
            ColorMatrix matrix = new ColorMatrix();
            // Saturation 0 reduces every pixel to its grey value, so the icon shows in greyscale
            // while keeping its brightness.
            matrix.setSaturation(0);
            ColorMatrixColorFilter filter = new ColorMatrixColorFilter(matrix);
            holder.icon.setColorFilter(filter);
        } else
            holder.icon.clearColorFilter();

        // mShowName stays false until setNameVisibility(true), so labels start hidden. GONE rather
        // than INVISIBLE also removes the label's space.
        if (mShowName) {
            holder.name.setText(info.label);
            holder.name.setVisibility(View.VISIBLE);
        } else holder.name.setVisibility(View.GONE);

    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    @Override
    public long getItemId(int position) {

        // The id comes straight from MyAppInfo.id with no null check, so every entry must be
        // non-null.
        return list.get(position).id;
    }

    public MyAppInfo getItem(int position) {
        return list.get(position);
    }

    /**
     * Only the reference is replaced; rows already bound change only after the adapter is
     * notified.
     */
    public void setAppsList(List<MyAppInfo> list) {
        this.list = list;
    }

    /**
     * The new size is stored for later binds and then written to each held holder's layout params,
     * so a size of 96 gives a 96 by 96 icon. Any exception in that loop is caught and ignored, and
     * the stored size is kept.
     */
    public void setIconSize(int size) {
        mIconSize = size;
        try {
            if (holderList.isEmpty()) return;
            else {
                for (int i = 0; i < holderList.size(); i++) {
                    ViewHolder holder = holderList.get(i);
                    ViewGroup.LayoutParams params = holder.icon.getLayoutParams();
                    params.height = mIconSize;
                    params.width = mIconSize;
                    holder.icon.setLayoutParams(params);
                    notifyDataSetChanged();
                }
            }
        } catch (Exception e) {
        }

    }

    public int getIconSize() {
        return mIconSize;
    }

    /**
     * Stores the flag only; rows already bound keep their label state until they are rebound.
     */
    public void setNameVisibility(boolean isChecked) {
        mShowName = isChecked;
    }

    public boolean isNameShown() {
        return mShowName;
    }

    public boolean isGrey() {
        return isGrey;
    }

    /**
     * Stores the flag that onBindViewHolder reads when choosing between the greyscale filter and
     * clearColorFilter.
     */
    public void setGrey(boolean grey) {
        isGrey = grey;

        try {
            if (holderList.isEmpty()) return;

            else {
                for (int i = 0; i < holderList.size(); i++) {

                    ColorMatrix matrix = new ColorMatrix();
                    matrix.setSaturation(0);
                    ColorMatrixColorFilter filter = new ColorMatrixColorFilter(matrix);
                    holderList.get(i).icon.setColorFilter(filter);

                }
            }
        } catch (Exception e) {
        }

    }

}
