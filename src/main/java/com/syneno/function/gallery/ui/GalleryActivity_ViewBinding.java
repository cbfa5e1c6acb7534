/*
 * Wires twelve views of the gallery activity's layout to click handlers on that activity, then
 * detaches them again. The constructor looks up each view by id under the given root, stores it in
 * a field and attaches a listener that forwards the click to one activity method. unbind must run
 * at most once: it clears the activity reference first, then removes every listener and drops
 * every stored view.
 */
package com.syneno.function.gallery.ui;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.syneno.R;

public class GalleryActivity_ViewBinding implements Unbinder {
    /**
     * Non-null until unbind runs, so it also marks whether the bindings are still live.
     */
    private GalleryActivity activity;

    /**
     * The view fields are kept only so unbind can reach each view and remove its listener.
     */
    private View numLayoutView;
    private View backView;
    private View cancelView;
    private View shareView;
    private View deleteView;
    private View albumView;
    private View crownView;
    private View settingsView;
    private View otherAlbumView;
    private View secretVaultView;
    private View selectNextView;
    private View selectDeleteAllView;

    /**
     * The root view must contain all twelve ids; if one is missing, findRequiredView throws and
     * views bound before it keep their listeners.
     */
    public GalleryActivity_ViewBinding(final GalleryActivity activity, View view) {
        this.activity = activity;

        View view1;
        // The quoted text names the handler in the exception message raised when num_layout is not
        // under the root.
        view1 = Utils.findRequiredView(view, R.id.num_layout, "method 'onNumLayoutClicked'");
        numLayoutView = view1;
        // DebouncingOnClickListener drops a click that arrives before a reset it posts to the main
        // thread after an earlier accepted click has run.
        view1.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                // Calls through the captured constructor parameter, not the field, so nulling the
                // field in unbind does not affect this listener.
                activity.onNumLayoutClicked();
            }
        });
        view1 = Utils.findRequiredView(view, R.id.back, "method 'onBackBtnClicked'");
        backView = view1;
        view1.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                activity.onBackBtnClicked();
            }
        });
        view1 = Utils.findRequiredView(view, R.id.cancel, "method 'onCancelBtnClicked'");
        cancelView = view1;
        view1.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                activity.onCancelBtnClicked();
            }
        });
        view1 = Utils.findRequiredView(view, R.id.share, "method 'onShareBtnClicked'");
        shareView = view1;
        view1.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                activity.onShareBtnClicked();
            }
        });
        view1 = Utils.findRequiredView(view, R.id.delete, "method 'onDeleteBtnClicked'");
        deleteView = view1;
        view1.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                activity.onDeleteBtnClicked();
            }
        });
        view1 = Utils.findRequiredView(view, R.id.my_album, "method 'onAlbumBtnClicked'");
        albumView = view1;
        view1.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                activity.onAlbumBtnClicked();
            }
        });
        view1 = Utils.findRequiredView(view, R.id.btn_crown, "method 'onAlbumBtnCrown'");
        crownView = view1;
        view1.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                activity.onAlbumBtnCrown();
            }
        });
        view1 = Utils.findRequiredView(view, R.id.btn_settings, "method 'onAlbumBtnSettins'");
        settingsView = view1;
        view1.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                activity.onAlbumBtnSettins();
            }
        });
        view1 = Utils.findRequiredView(view, R.id.other_album, "method 'onOtherAlbumBtnClicked'");
        otherAlbumView = view1;
        view1.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                activity.onOtherAlbumBtnClicked();
            }
        });
        view1 = Utils.findRequiredView(view, R.id.secret_vault, "method 'onSecretVaultBtnClicked'");
        secretVaultView = view1;
        view1.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                activity.onSecretVaultBtnClicked();
            }
        });

        // select_next and select_delete_all are bound like the others and must exist in the same
        // layout.
        view1 = Utils.findRequiredView(view, R.id.select_next, "method 'onSelectNextBtnClicked'");
        selectNextView = view1;
        view1.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                activity.onSelectNextBtnClicked();
            }
        });

        view1 = Utils.findRequiredView(view, R.id.select_delete_all, "method 'onSelectDeleteAllBtnClick'");
        selectDeleteAllView = view1;
        view1.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                activity.onSelectDeleteAllBtnClick();
            }
        });
    }

    @Override
    public void unbind() {
        if (activity == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }

        // Cleared before the views so a repeated call fails at the guard instead of acting on
        // nulled fields.
        activity = null;

        // Setting the listener to null removes the view's reference to the listener, which holds
        // the activity.
        numLayoutView.setOnClickListener(null);
        numLayoutView = null;

        backView.setOnClickListener(null);
        backView = null;

        cancelView.setOnClickListener(null);
        cancelView = null;

        shareView.setOnClickListener(null);
        shareView = null;

        deleteView.setOnClickListener(null);
        deleteView = null;

        albumView.setOnClickListener(null);
        albumView = null;

        crownView.setOnClickListener(null);
        crownView = null;

        settingsView.setOnClickListener(null);
        settingsView = null;

        otherAlbumView.setOnClickListener(null);
        otherAlbumView = null;

        secretVaultView.setOnClickListener(null);
        secretVaultView = null;

        selectNextView.setOnClickListener(null);
        selectNextView = null;

        // Last binding released; after this no field holds a view or the activity.
        selectDeleteAllView.setOnClickListener(null);
        selectDeleteAllView = null;
    }
}
