/*
 * Supplies the background face bitmap and a marker's point on it.
 */
package com.syneno.function.edit.ui;

import android.graphics.Bitmap;
import android.graphics.Point;

interface SignFaceProvider {
    Bitmap getBackgroundFace();

    Point getSignPoint(SignView.MarkerType signInfo);
}
