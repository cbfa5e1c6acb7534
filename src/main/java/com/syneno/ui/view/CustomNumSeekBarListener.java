/*
 * Callbacks for the start of tracking, each progress change with a boolean flag, and the end of
 * tracking.
 */
package com.syneno.ui.view;

public interface CustomNumSeekBarListener {
    void onStartTracking(CustomNumSeekBar seekBar);

    void onProgressChanged(CustomNumSeekBar seekBar, int progress, boolean isUserTrack);

    void onStopTracking(CustomNumSeekBar seekBar);
}
