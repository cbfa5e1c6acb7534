// Stand-in for the image library me.xiaopan.sketch (no registry serves it): SketchImageView, an
// image view.
package me.xiaopan.sketch;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

public class SketchImageView extends AppCompatImageView {
    public SketchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
