// Stand-in for the private SDK class com.android.absbase.ui.activity.SuggestActivity: the screen
// an in-app suggestion opens; it shows nothing of its own.
package com.android.absbase.ui.activity;

import com.android.absbase.ui.BaseActivity;

public class SuggestActivity extends BaseActivity {
}
