package com.dorvovex.controlcenter.Activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.dorvovex.controlcenter.R;
import com.dorvovex.controlcenter.Services.MainService;
import com.dorvovex.controlcenter.Tools.Utils;

/**
 * Settings MainService reads: its notification, hiding the overlays in blacklisted apps, and the
 * blacklist itself.
 */
public class GeneralSettings extends ToolbarActivity implements CompoundButton.OnCheckedChangeListener, View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_general_settings);
        setupToolbar(R.string.general_settings_title, true);
        setupCheckBox(R.id.notif_check, Utils.getBoolean(Utils.NOTIF_ENABLED, true, this));
        setupCheckBox(R.id.blacklist_mb_check, Utils.getBoolean(Utils.BLACKLIST_MB_ENABLE, Utils.DEFAULT_BLACKLIST_MB_ENABLE, this));
        setupCheckBox(R.id.blacklist_at_check, Utils.getBoolean(Utils.BLACKLIST_AT_ENABLE, Utils.DEFAULT_BLACKLIST_AT_ENABLE, this));
        findViewById(R.id.blacklist).setOnClickListener(this);
    }

    /**
     * The state is set before the listener, so restoring it saves nothing.
     */
    private void setupCheckBox(int id, boolean checked) {
        CheckBox checkBox = findViewById(id);
        checkBox.setChecked(checked);
        checkBox.setOnCheckedChangeListener(this);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        switch (buttonView.getId()) {
            case R.id.notif_check:
                // MainService follows this preference by itself.
                Utils.saveBoolean(Utils.NOTIF_ENABLED, isChecked, this);
                break;
            case R.id.blacklist_mb_check:
                Utils.saveBoolean(Utils.BLACKLIST_MB_ENABLE, isChecked, this);
                restartService();
                break;
            case R.id.blacklist_at_check:
                Utils.saveBoolean(Utils.BLACKLIST_AT_ENABLE, isChecked, this);
                restartService();
                break;
        }
    }

    /**
     * MainService reads the blacklist switches only when it starts.
     */
    private void restartService() {
        if (Utils.getBoolean(Utils.ENABLED, true, this)) {
            stopService(new Intent(this, MainService.class));
            startService(new Intent(this, MainService.class));
        }
    }

    @Override
    public void onClick(View v) {
        startActivity(new Intent(this, BlackListActivity.class));
    }
}
