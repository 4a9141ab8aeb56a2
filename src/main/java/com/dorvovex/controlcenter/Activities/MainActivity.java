package com.dorvovex.controlcenter.Activities;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.dorvovex.controlcenter.Fragments.AboutFragment;
import com.dorvovex.controlcenter.Fragments.MainFragment;
import com.dorvovex.controlcenter.R;

/**
 * Launcher screen: the service settings page and the About page.
 */
public class MainActivity extends ToolbarActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        setupToolbar(R.string.main_activity_title, false);
        setupPager(new Fragment[]{new MainFragment(), new AboutFragment()},
                new int[]{R.string.tab_settings, R.string.tab_about});
    }
}
