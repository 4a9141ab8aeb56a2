package com.dorvovex.controlcenter.Activities;

import android.os.Bundle;

import com.dorvovex.controlcenter.Fragments.ATIconCust;
import com.dorvovex.controlcenter.R;

/**
 * Floating button settings.
 */
public class AssistiveTouch extends ToolbarActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_single);
        setupToolbar(R.string.assistive_touch_title, true);
        showFragment(new ATIconCust());
    }
}
