/*
 * Feeds the draggable sort list. Each row shows an app's icon and label, can be dragged by the
 * view with id mGrabHandleId, and swipes open to a delete area. Taps on the top part hand the item
 * to SortAppsFragment.customize and redraw the row from the MyAppInfo it returns. Taps on the
 * delete part pass the item to SortAppsFragment.removeItem. Item ids come from MyAppInfo.id and
 * are declared stable, which lets the drag library follow rows while they move.
 */
package com.dorvovex.controlcenter.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.daimajia.swipe.SwipeLayout;
import com.woxthebox.draglistview.DragItemAdapter;
import com.dorvovex.controlcenter.DataTypes.MyAppInfo;
import com.dorvovex.controlcenter.Fragments.SortAppsFragment;
import com.dorvovex.controlcenter.R;

import java.util.List;

public class AppsReorderAdapter extends DragItemAdapter<MyAppInfo, AppsReorderAdapter.ViewHolder> {

    private int mLayoutId;
    private int mGrabHandleId;
    Context context;

    /**
     * dragOnLongPress goes to DragItemAdapter and decides whether dragging needs a long press
     * rather than a plain touch.
     */
    public AppsReorderAdapter(Context context, List<MyAppInfo> list, int layoutId, int grabHandleId, boolean dragOnLongPress) {
        super(dragOnLongPress);
        this.context = context;
        mLayoutId = layoutId;
        mGrabHandleId = grabHandleId;
        // Stable ids come from getItemId, so two entries sharing a MyAppInfo.id look like the same
        // row to the list.
        setHasStableIds(true);
        setItemList(list);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final View view = LayoutInflater.from(parent.getContext())
                .inflate(mLayoutId, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        // The superclass bind runs first so the drag library can update the holder for the item at
        // this position.
        super.onBindViewHolder(holder, position);
        final MyAppInfo info = getItem(position);
        holder.icon.setImageDrawable(info.icon);
        holder.name.setText(info.label);

        holder.itemTop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The id checks keep a click on the grab handle from doing anything; a click on
                // itemTop passes because its id is sort_top.
                if (v.getId() != mGrabHandleId) {
                    if (v.getId() == R.id.sort_top) {

                        // The item is looked up again with the position captured at bind time;
                        // DragListView rebinds every row when a drag starts and when it ends, so
                        // that position stays current.
                        MyAppInfo mInfo = SortAppsFragment.customize(getItem(position), v.getContext());
                        // The row is redrawn directly from the returned item without notifying the
                        // adapter.
                        holder.name.setText(mInfo.label);
                        holder.icon.setImageDrawable(mInfo.icon);

                    }
                }
            }
        });


        holder.delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v.getId() != mGrabHandleId) {
                    // Only a click on sort_base, the view held in delete, triggers removal.
                    if (v.getId() == R.id.sort_base) SortAppsFragment.removeItem(getItem(position), v.getContext());
                }
            }
        });

    }

    @Override
    public long getItemId(int position) {
        MyAppInfo info = getItem(position);
        // A null entry gets id 0.
        return info == null ? 0 : info.id;
    }

    public MyAppInfo getItem(int position) {
        return getItemList().get(position);
    }

    public class ViewHolder extends DragItemAdapter<MyAppInfo, ViewHolder>.ViewHolder {

        public TextView name;
        public ImageView icon;
        public SwipeLayout swipeLayout;
        public LinearLayout itemTop, delete;

        public ViewHolder(final View itemView) {
            // The grab handle id goes to the library holder so it knows which child view starts a
            // drag.
            super(itemView, mGrabHandleId);
            name = (TextView) itemView.findViewById(R.id.app_name);
            icon = (ImageView) itemView.findViewById(R.id.app_icon);
            swipeLayout = (SwipeLayout) itemView.findViewById(R.id.sort_item);
            itemTop = (LinearLayout) itemView.findViewById(R.id.sort_top);
            delete = (LinearLayout) itemView.findViewById(R.id.sort_base);

        }


    }


}
