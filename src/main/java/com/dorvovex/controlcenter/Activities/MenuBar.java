package com.dorvovex.controlcenter.Activities;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.dorvovex.controlcenter.Fragments.MBAppsFragment;
import com.dorvovex.controlcenter.Fragments.MBCustomization;
import com.dorvovex.controlcenter.Fragments.ShortcutsFragment;
import com.dorvovex.controlcenter.R;

/**
 * Control center settings: its apps, its trigger and look, and its shortcuts.
 */
public class MenuBar extends ToolbarActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        setupToolbar(R.string.menu_bar_title, true);
        setupPager(new Fragment[]{new MBAppsFragment(), new MBCustomization(), new ShortcutsFragment()},
                new int[]{R.string.tab_apps, R.string.tab_customize, R.string.tab_shortcuts});
    }
}
