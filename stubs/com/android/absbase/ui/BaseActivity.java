// Stand-in for the private SDK class com.android.absbase.ui.BaseActivity: the SDK's base screen,
// an AppCompatActivity.
package com.android.absbase.ui;

import androidx.appcompat.app.AppCompatActivity;

public class BaseActivity extends AppCompatActivity {
}
