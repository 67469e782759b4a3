package com.fenlalix.braincar.utils.dfu;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

public class NotificationActivity extends AppCompatActivity { // empty activity 空的虚拟Activity
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        // setContentView is never called, so this screen stays blank once opened.
        super.onCreate(savedInstanceState);
    }
}
