package com.dorvovex.controlcenter.Activities;

import android.content.Intent;
import android.support.annotation.StringRes;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.dorvovex.controlcenter.R;

/**
 * Base of the app's screens: the layout's toolbar as the support action bar, titled pages in its
 * pager, and picker results handed on to the fragments that started them through getActivity().
 */
public abstract class ToolbarActivity extends AppCompatActivity {

    /**
     * The up arrow, when shown, goes back like the back key.
     */
    protected void setupToolbar(@StringRes int title, boolean up) {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setTitle(title);
        actionBar.setDisplayHomeAsUpEnabled(up);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
    }

    /**
     * Fills the layout's pager with the pages, titled in the tabs by the matching string.
     */
    protected void setupPager(final Fragment[] pages, final int[] titles) {
        ViewPager pager = findViewById(R.id.pager);
        pager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return pages[position];
            }

            @Override
            public int getCount() {
                return pages.length;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return getString(titles[position]);
            }
        });
        ((TabLayout) findViewById(R.id.tabs)).setupWithViewPager(pager);
    }

    /**
     * Shows the fragment as the only content of the layout's container, once per activity.
     */
    protected void showFragment(Fragment fragment) {
        if (getSupportFragmentManager().findFragmentById(R.id.container) == null)
            getSupportFragmentManager().beginTransaction().add(R.id.container, fragment).commit();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A fragment's own startActivityForResult marks the upper 16 bits and super delivers it;
        // pickers started through getActivity() come back unmarked and go to every fragment.
        if ((requestCode >> 16) == 0) {
            for (Fragment fragment : getSupportFragmentManager().getFragments())
                fragment.onActivityResult(requestCode, resultCode, data);
        }
    }
}
