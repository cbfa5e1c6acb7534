/*
 * Checks how effect data becomes tutorials and local files: TutorialManager must be registered
 * before EffectStore refreshes, so that the refreshed effects feed the tutorial list, and an
 * online effect is both placed and found on disk under a hashed name.
 */
package com.syneno.function.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.android.absbase.AppContext;
import com.google.gson.Gson;
import com.syneno.R;
import com.syneno.bean.TutorialLocalDataBean;
import com.syneno.config.AppPaths;
import com.syneno.function.store.EffectBean;
import com.syneno.function.store.EffectStore;
import com.syneno.function.tutorial.TutorialManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class EffectStoreTest {

    @Before
    public void setUp() {
        // The store and the path constants need the application context, so it is set before every
        // test.
        AppContext.init(RuntimeEnvironment.getApplication());
    }

    @Test
    public void tutorialsComeFromTheShippedEffectDataMergedWithTheLocalOnes() {
        // Registering comes first so that the refresh below reaches the manager and merges the
        // shipped effects with the local tutorials.
        TutorialManager.INSTANCE.register();
        EffectStore.getInstance().refreshEffects();

        TutorialLocalDataBean ageCamera = TutorialManager.INSTANCE.getTutorialById("201");
        // Tutorial "201" has to resolve to the tutorial folder and to its string resource title.
        assertEquals(AppPaths.tutorialDir, ageCamera.getDir());
        assertEquals(R.string.guide_age_camera_title, (int) ageCamera.getTitleResId());
        // After the merge the manager holds eight tutorials in total.
        assertEquals(8, TutorialManager.INSTANCE.getTutorials().size());
    }

    @Test
    public void anEffectFileIsLookedUpUnderTheMd5OfItsRemoteName() throws Exception {
        // The download address carries a query string, and "wh" holds the width and height
        // separated by " x ".
        EffectBean pack = new Gson().fromJson(
                "{\"pkgName\": \"pack\", \"downloadUrl\": \"http://127.0.0.1/p/pack.zip?v=2\", \"wh\": \"300 x 200\"}",
                EffectBean.class);
        TutorialLocalDataBean tutorial = TutorialLocalDataBean.Companion.fromOnlineEffect(pack);
        // The tutorial path is the tutorial folder plus the hash of the remote file name; the
        // height 200 is the second number in "300 x 200".
        assertEquals(AppPaths.tutorialDir + "/e6495e904aeb405721f86cfbd407c128", tutorial.getPath());
        assertEquals(200, tutorial.getVideoHeight());

        // The store looks for the same hashed name in the sticker folder, not the tutorial folder,
        // so the effect counts as installed only once that file exists.
        assertFalse(EffectStore.getInstance().isInstalled(pack));
        File file = new File(AppPaths.stickerDir, "e6495e904aeb405721f86cfbd407c128");
        // The parent folders are created first, because createNewFile fails when the folder is
        // missing.
        file.getParentFile().mkdirs();
        assertTrue(file.createNewFile());
        assertTrue(EffectStore.getInstance().isInstalled(pack));
    }
}
