/*
 * Wires its inflated btn_agree child to the stored listener once inflation finishes. The listener
 * is read at click time, so it may be set before or after inflation.
 */
package com.syneno.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.syneno.R;

/**
 * Privacy consent shown on the splash screen. Tapping the agree button tells the listener.
 */
public class PrivacyCheckView extends LinearLayout {

    public interface OnPrivacyViewClickListener {
        void onAgree();
    }

    private OnPrivacyViewClickListener listener;

    public PrivacyCheckView(Context context) {
        super(context);
    }

    public PrivacyCheckView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Child views exist only once inflation is done, so the lookup goes here; the inflated
        // layout must contain btn_agree.
        findViewById(R.id.btn_agree).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onAgree();
                }
            }
        });
    }

    public void setOnPrivacyViewClickListener(OnPrivacyViewClickListener listener) {
        this.listener = listener;
    }
}
