/*
 * Connects AboutActivity to its layout. The constructor finds each required view by id, stores the
 * back icon and version text into the activity's fields, and attaches debouncing click listeners
 * that call onClickBack, onClickAd and onClickPrivacy. The clicked views are kept in fields so
 * unbind can detach their listeners and drop every reference. unbind may run only once; a second
 * call throws.
 */
package com.syneno.ui.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.syneno.R;

public class AboutActivity_ViewBinding implements Unbinder {
    private AboutActivity target;

    private View topBackView;
    private View aboutAdView;
    private View aboutPrivacyView;

    public AboutActivity_ViewBinding(final AboutActivity target, View source) {
        this.target = target;

        View view;
        // The description string names the field and method that need this id, and it is used in
        // the error raised when the view is missing.
        view = Utils.findRequiredView(source, R.id.top_back, "field 'mToolbarBack' and method 'onClickBack'");
        target.mToolbarBack = Utils.castView(view, R.id.top_back, "field 'mToolbarBack'", ImageView.class);
        topBackView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onClickBack();
            }
        });
        target.mAboutVersion = Utils.findRequiredViewAsType(source, R.id.about_version, "field 'mAboutVersion'", TextView.class);
        view = Utils.findRequiredView(source, R.id.about_ad, "method 'onClickAd'");
        aboutAdView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onClickAd();
            }
        });
        view = Utils.findRequiredView(source, R.id.about_privacy, "method 'onClickPrivacy'");
        aboutPrivacyView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onClickPrivacy();
            }
        });
    }

    @Override
    public void unbind() {
        AboutActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // target is cleared before the views, so the null check above catches any later call.
        this.target = null;

        target.mToolbarBack = null;
        target.mAboutVersion = null;

        topBackView.setOnClickListener(null);
        topBackView = null;
        aboutAdView.setOnClickListener(null);
        aboutAdView = null;
        aboutPrivacyView.setOnClickListener(null);
        aboutPrivacyView = null;
    }
}
