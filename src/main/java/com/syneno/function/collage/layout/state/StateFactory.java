/*
 * Returns a new default crop state, typed as CropState, on every create call.
 */
package com.syneno.function.collage.layout.state;

public class StateFactory {

    public static CropState create() {
        return new DefaultCropState();
    }
}
