package com.syneno.app;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.WindowManager;

import androidx.fragment.app.FragmentManager;

import com.android.absbase.ui.BaseActivity;

/**
 * The app's screens' base. Screens are full screen (no status bar) unless they turn isFullScreen
 * off. getMainHandler posts to the main thread.
 */
public class Base2Activity extends BaseActivity {
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        if (isFullScreen()) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        super.onCreate(savedInstanceState);
    }

    protected boolean isFullScreen() {
        return true;
    }

    /** Whether an ad covers the screen now; screens that show ads say so. */
    protected boolean isAdVisible() {
        return false;
    }

    /** Whether back may leave the screen; screens that turn back handling off say so. */
    protected boolean isBackEnabled() {
        return true;
    }

    @Override
    public void onBackPressed() {
        if (isBackEnabled()) {
            super.onBackPressed();
        }
    }

    public FragmentManager getCompatFragmentManager() {
        return getSupportFragmentManager();
    }

    public Handler getMainHandler() {
        return mainHandler;
    }
}
