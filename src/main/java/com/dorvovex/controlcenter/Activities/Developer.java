package com.dorvovex.controlcenter.Activities;

import android.os.Bundle;

import com.dorvovex.controlcenter.R;

/**
 * A few words about the developer, opened from the About page.
 */
public class Developer extends ToolbarActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_developer);
        setupToolbar(R.string.developer_title, true);
    }
}
