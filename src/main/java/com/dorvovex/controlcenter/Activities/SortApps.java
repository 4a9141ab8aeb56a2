package com.dorvovex.controlcenter.Activities;

import android.os.Bundle;

import com.dorvovex.controlcenter.Fragments.SortAppsFragment;
import com.dorvovex.controlcenter.R;

/**
 * Reorders, renames and deletes the control center's apps.
 */
public class SortApps extends ToolbarActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_single);
        setupToolbar(R.string.sort_apps_title, true);
        showFragment(new SortAppsFragment());
    }
}
