/*
 * Shows the FAQ as an expandable list: getData turns paired heading and detail string resources
 * into FAQItems, and setupList gives them to a FAQAdapter. Toolbar navigation routes to
 * onBackPressed.
 */
package com.dorvovex.controlcenter.Activities;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ExpandableListView;

import com.dorvovex.controlcenter.Adapter.FAQAdapter;
import com.dorvovex.controlcenter.DataTypes.FAQItems;
import com.dorvovex.controlcenter.R;

import java.util.ArrayList;
import java.util.List;

public class FAQActivity extends AppCompatActivity {
    private ExpandableListView list;
    private FAQAdapter adapter;
    private Toolbar toolbar;

    public FAQActivity() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_faq);

        setupToolbar();
        setupList();
    }

    private void setupToolbar() {
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);

        }
        actionBar.setTitle(R.string.faq_activity_title);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
    }

    private void setupList() {
        list = findViewById(R.id.list);
        adapter = new FAQAdapter(this,getData());
        list.setAdapter(adapter);
    }

    private List<FAQItems> getData() {

        List<FAQItems> list = new ArrayList<>();
        // headings and details are parallel arrays matched by index, so each new question needs an
        // entry at the same position in both.
        int[] headings = {R.string.notification,R.string.iconres,R.string.appLaunchLag,R.string.dying,R.string.trigger_issues,R.string.ram_usage,R.string.miui};

        int[] details = {R.string.notification_details,R.string.iconres_detail,R.string.appLaunchingLag_details,
        R.string.dying_detail, R.string.trigger_issues_detail, R.string.ram_usage_detail, R.string.miui_details};
        // The loop stops at the shorter array, so an unmatched extra entry is dropped instead of
        // throwing; seven of each gives seven items.
        for (int i = 0; i < headings.length && i < details.length; i++) {


            FAQItems currentData = new FAQItems(getResources().getString(headings[i]),getResources().getString(details[i]));
            list.add(currentData);
        }

        return list;
    }


    @Override
    protected void onDestroy() {
        Runtime.getRuntime().gc();
        super.onDestroy();
    } 
}
