/*
 * Shows the saved shortcuts in a list and lets pro users add new ones through ShortcutPickHelper.
 * getList loads the shortcuts from storage and, when there are none, adds a placeholder entry with
 * null fields. shortcutPicked drops that placeholder and removeItem restores it, so the list
 * always has at least one entry. The adapter, helper, button and list are static so the static
 * removeItem and customize can update storage and refresh the list, and onDestroy nulls them. Each
 * picked shortcut gets its id from a stored counter that is incremented by one per pick.
 */
package com.dorvovex.controlcenter.Fragments;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.dorvovex.controlcenter.Adapter.ShortcutAdapter;
import com.dorvovex.controlcenter.DataTypes.MyAppInfo;
import com.dorvovex.controlcenter.R;
import com.dorvovex.controlcenter.Services.MainService;
import com.dorvovex.controlcenter.Tools.ShortcutPickHelper;
import com.dorvovex.controlcenter.Tools.Utils;

import java.util.ArrayList;
import java.util.List;

import net.i2p.android.ext.floatingactionbutton.FloatingActionButton;

public class ShortcutsFragment extends Fragment implements AdapterView.OnItemClickListener, ShortcutPickHelper.OnPickListener, View.OnClickListener {

    private ListView listView;
    private static ShortcutAdapter adapter;
    private static ShortcutPickHelper helper;
    View view;
    private static FloatingActionButton shortcutAdd;
    /**
     * Shared with the static methods. It holds either the saved shortcuts or the single
     * placeholder.
     */
    private static List<MyAppInfo> list = new ArrayList<MyAppInfo>();

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated through the fragment context's inflater rather than the inflater passed in.
        view = LayoutInflater.from(getContext()).inflate(R.layout.fragment_shortcuts, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        setupViews();
        setupListView();
    }

    private void setupViews() {
        // The helper reports picks back through shortcutPicked. Its results arrive through
        // onActivityResult.
        helper = new ShortcutPickHelper(getActivity(), this);
        listView = (ListView) view.findViewById(R.id.list);
        shortcutAdd = (FloatingActionButton) view.findViewById(R.id.shortcut_add);
        shortcutAdd.setOnClickListener(this);
    }

    private void setupListView() {
        // getList also replaces the static list, so the adapter gets the same list object that
        // shortcutPicked and removeItem change.
        adapter = new ShortcutAdapter(getContext(), getList());
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
    }

    public List<MyAppInfo> getList() {
        list = Utils.getShortcuts(getContext());
        if (list.isEmpty()) {
            // Placeholder entry. shortcutPicked recognises it by its null label.
            list.add(new MyAppInfo(null, null, null, null, 0l, -1));
        }
        return list;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    }

    @Override
    public void shortcutPicked(String uri, String friendlyName, boolean isApplication) {
        if (uri != null) {
            MyAppInfo info = new MyAppInfo();
            info.intent = uri;
            info.icon = Utils.getDrawableForTarget(uri, getContext());
            info.label = friendlyName;

            // Next id is the stored counter plus one, and the counter is saved only after the item
            // is stored. For example, a counter of 5 gives the new shortcut id 6 and leaves the
            // counter at 6.
            int id = Utils.getInt(Utils.SHORTCUT_ID, Utils.SHORTCUT_ID_DEFAULT, getContext()) + 1;
            info.id = id;
            Utils.addItem(info, getContext());
            Utils.updateItem(info, getContext());
            Utils.saveInt(Utils.SHORTCUT_ID, id, getContext());
            // Drops the placeholder before the first real shortcut is added.
            if (list.size() == 1 && list.get(0).label == null)
                list.clear();
            list.add(info);
            adapter.setList(list);
            adapter.notifyDataSetChanged();
        }
    }

    public static void removeItem(MyAppInfo info, Context context) {
        Utils.removeItem(info, context);
        list.remove(info);
        // Puts the placeholder back when the last shortcut is removed, the same way getList does.
        if (list.isEmpty())
            list.add(new MyAppInfo(null, null, null, null, 0l, -1));
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The helper sees the result first, so a picked shortcut arrives through shortcutPicked.
        helper.onActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }


    public void addItem() {
        helper.pickShortcut(null, null, 0, false);
    }

    public static void customize(final MyAppInfo info, final Context context) {
        final View view = LayoutInflater.from(context).inflate(R.layout.customize, null, false);
        final EditText name = (EditText) view.findViewById(R.id.app_name);
        final ImageView icon = (ImageView) view.findViewById(R.id.app_icon);
        final Button ok = (Button) view.findViewById(R.id.ok);
        final Button cancel = (Button) view.findViewById(R.id.cancel);

        name.setText(info.label);
        icon.setImageDrawable(info.icon);
        final AlertDialog dialog = new AlertDialog.Builder(context)
                .setView(view).setCancelable(true).create();
        dialog.show();
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Blank names are rejected. Otherwise the trimmed name is saved and the static
                // adapter is refreshed.
                if (!name.getText().toString().trim().isEmpty()) {
                    info.label = name.getText().toString().trim();
                    Utils.updateItem(info, context);
                    adapter.notifyDataSetChanged();
                    dialog.dismiss();
                } else
                    Utils.showToast(v.getContext().getString(R.string.edit_app_error_toast), v.getContext());
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.shortcut_add:
                // Only pro users can open the picker. Everyone else gets the pro dialog.
                if (Utils.isPro(getContext()))
                    addItem();
                else
                    Utils.showProAppDialog(getContext());
                break;
        }
    }

    /**
     * Matched against the request code in onRequestPermissionsResult.
     */
    private final int PERMISSION_REQUEST_CODE = 1;

    private void checkpermNAdd() {
        String[] permissions = {Manifest.permission.CALL_PHONE};
        // Without CALL_PHONE the service is stopped before the permission request.
        // onRequestPermissionsResult starts it again.
        if (!Utils.hasPermissions(getContext(), permissions)) {
            stopService();
            ActivityCompat.requestPermissions(getActivity(), permissions, PERMISSION_REQUEST_CODE);
        } else {
            addItem();
        }
    }

    private void stopService() {
        getContext().stopService(new Intent(getContext(), MainService.class));
    }

    @Override
    public void onDestroy() {
        // Clears the static references so they do not keep this fragment's views and context alive
        // after destruction.
        helper = null;
        adapter = null;
        shortcutAdd = null;
        list = null;
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        if (getChildFragmentManager().getFragments() != null)
            for (Fragment fragment : getChildFragmentManager().getFragments())
                getChildFragmentManager().beginTransaction().remove(fragment).commitAllowingStateLoss();
        super.onDestroyView();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case PERMISSION_REQUEST_CODE:
                // The service is restarted and the picker opened whether the permission was
                // granted or denied. A denial only adds a toast.
                getContext().startService(new Intent(getContext(), MainService.class));
                addItem();
                // An interrupted request delivers no results
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_DENIED)
                    Utils.showToast("You need to provide call permission in order use dialer shortcuts!", getContext());
                break;
        }
    }
}
