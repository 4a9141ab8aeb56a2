package com.dorvovex.controlcenter.Activities;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import com.dorvovex.controlcenter.Fragments.IncludeAppsFragment;
import com.dorvovex.controlcenter.R;

/**
 * Picks the apps the control center shows; the menu ticks all, clears all or resets to the
 * default apps.
 */
public class AppsActivity extends ToolbarActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_single);
        setupToolbar(R.string.apps_activity_all_apps_title, true);
        showFragment(new IncludeAppsFragment());
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.apps_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.select_all:
                IncludeAppsFragment.updateList(false, true, this);
                return true;
            case R.id.clear_all:
                IncludeAppsFragment.updateList(false, false, this);
                return true;
            case R.id.reset:
                // Clears every app first, so only the default ones stay ticked.
                IncludeAppsFragment.updateList(false, false, this);
                IncludeAppsFragment.updateList(true, false, this);
                return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
