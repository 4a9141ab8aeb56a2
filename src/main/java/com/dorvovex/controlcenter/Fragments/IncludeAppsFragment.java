/*
 * Shows every installed app in a list. onViewCreated starts a ListTask that fetches the apps from
 * Utils.getAllApps off the main thread, and its onPostExecute installs an AppListAdapter and hides
 * the spinner. The adapter sits in a static field so other screens can call updateList to toggle
 * entries and refresh the list without holding this fragment; onDestroy releases it and clears the
 * field.
 */
package com.dorvovex.controlcenter.Fragments;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.dorvovex.controlcenter.Adapter.AppListAdapter;
import com.dorvovex.controlcenter.DataTypes.MyAppInfo;
import com.dorvovex.controlcenter.R;
import com.dorvovex.controlcenter.Tools.Utils;

import fr.castorflex.android.circularprogressbar.CircularProgressBar;

import java.util.List;

public class IncludeAppsFragment extends Fragment {

    private ListView listView;
    private View view;
    /**
     * Static so updateList can reach it; null before the first list loads and again after
     * onDestroy.
     */
    private static AppListAdapter adapter;
    private CircularProgressBar circularProgressBar;
    private ListTask listTask;

    /**
     * The title is set here because the host's action bar exists by this point; the cast requires
     * an AppCompatActivity host.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        ((AppCompatActivity)getActivity()).getSupportActionBar().setTitle(R.string.apps_activity_all_apps_title);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_include_apps, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setupViews();
        listTask = new ListTask();
        listTask.execute();
    }

    private void setupViews() {
        listView = (ListView) view.findViewById(R.id.list);
        circularProgressBar = (CircularProgressBar) view.findViewById(R.id.progress);
    }

    /**
     * Null and illegal-state exceptions are swallowed, so a list that arrives after the fragment
     * has lost its context or views is dropped silently instead of crashing.
     */
    private void setupList(List<MyAppInfo> list) {
        try {
            adapter = new AppListAdapter(getContext(), list);
            listView.setAdapter(adapter);
            listView.setVisibility(View.VISIBLE);
        } catch (NullPointerException | IllegalStateException e) {}
    }

    /**
     * reset and toggle go unchanged to the adapter's toggleAll; with no list showing the call does
     * nothing.
     */
    public static void updateList(final boolean reset, final boolean toggle, Context context) {
        if (adapter != null) {
            adapter.toggleAll(reset, toggle, context);
            adapter.notifyDataSetChanged();
        }
    }

    public class ListTask extends AsyncTask<List<MyAppInfo>, Void, List<MyAppInfo>> {
        // Taken on the main thread, as the fragment may be detached before the work runs.
        private final Context context = getContext().getApplicationContext();

        @Override
        protected List<MyAppInfo> doInBackground(List<MyAppInfo>... params) {
            return Utils.getAllApps(context, true);
        }

        @Override
        protected void onPostExecute(List<MyAppInfo> myAppInfoList) {
            // Runs on the main thread; the list is made visible first, then the spinner is stopped
            // and hidden.
            setupList(myAppInfoList);
            circularProgressBar.progressiveStop();
            circularProgressBar.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onDestroy() {
        // The adapter is released before the static reference is cleared, so later updateList
        // calls become no-ops; a list still loading is not shown.
        if (listTask != null) listTask.cancel(false);
        if (adapter != null) adapter.killList();
        adapter = null;
        view = null;
        listView = null;
        super.onDestroy();
    }

    /**
     * Child fragments are removed before the view goes away, allowing state loss so the removal
     * still commits after the state has been saved.
     */
    @Override
    public void onDestroyView() {
        if (getChildFragmentManager().getFragments() != null){
            for (Fragment fragment : getChildFragmentManager().getFragments()){
                getChildFragmentManager().beginTransaction().remove(fragment).commitAllowingStateLoss();
            }
        }
        super.onDestroyView();
    }
}
