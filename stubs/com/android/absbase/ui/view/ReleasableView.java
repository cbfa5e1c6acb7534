// Stand-in for the private SDK interface com.android.absbase.ui.view.ReleasableView: a view that
// holds resources (such as a loaded ad) until release is called.
package com.android.absbase.ui.view;

public interface ReleasableView {
    void release();
}
