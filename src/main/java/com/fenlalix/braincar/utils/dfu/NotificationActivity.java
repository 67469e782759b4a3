package com.fenlalix.braincar.utils.dfu;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.fenlalix.braincar.view.WelcomeActivity;

public class NotificationActivity extends AppCompatActivity { // empty activity 空的虚拟Activity
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        // Shows nothing: back to the app's screen, or the app started when it is not running.
        super.onCreate(savedInstanceState);
        if (isTaskRoot()) {
            startActivity(new Intent(this, WelcomeActivity.class));
        }
        finish();
    }
}
