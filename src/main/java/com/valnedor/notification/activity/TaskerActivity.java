/*
 * Edits the stored settings of a Locale-style plugin action that turns the service on or off. The
 * switch is set from the boolean in the plugin bundle of the incoming intent. On save, the
 * activity returns RESULT_OK with a new bundle holding the switch state and a short blurb that
 * reflects it, then closes.
 */
package com.valnedor.notification.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;

import com.valnedor.notification.R;

public class TaskerActivity extends AppCompatActivity {
    SwitchCompat switch_tasker_service;
    Button button_save_tasker_config;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tasker);
        switch_tasker_service = findViewById(R.id.switch_tasker_service);
        button_save_tasker_config = findViewById(R.id.button_save_tasker_config);
        boolean taskerBooleanConfig = true;
        try {
            // Defaults to on when the bundle is missing, e.g. when a new action is being set up.
            taskerBooleanConfig = getIntent().getBundleExtra("com.twofortyfouram.locale.intent.extra.BUNDLE").getBoolean("tasker_config_service_switch", true);
        } catch (Exception e) {}
        switch_tasker_service.setChecked(taskerBooleanConfig);
        button_save_tasker_config.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                // Uses the same key that onCreate reads, so reopening the action shows the saved
                // state.
                bundle.putBoolean("tasker_config_service_switch", switch_tasker_service.isChecked());
                final Intent intent = new Intent();
                intent.putExtra("com.twofortyfouram.locale.intent.extra.BUNDLE", bundle);
                // The blurb is the short summary text for the configured action; its first word
                // follows the switch state.
                intent.putExtra("com.twofortyfouram.locale.intent.extra.BLURB", (switch_tasker_service.isChecked() ? "开启" : "关闭") + "播报服务");
                setResult(Activity.RESULT_OK, intent);
                finish();
            }
        });

    }
}
