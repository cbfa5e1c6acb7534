package com.syneno.function.gallery.ui;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.os.Looper;

import com.syneno.function.gallery.MediaStoreRows;

import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;

/** Storage granted and MediaStore rows served before each gallery test. */
public abstract class GalleryTestSetup {

    @Before
    public void grantStorage() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        MediaStoreRows.install();
    }

    /** Lets ButterKnife's click debounce re-enable, so the next test's first click counts. */
    @After
    public void settle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
