/*
 * Keeps the tutorial list shown to users, built from eight bundled entries and the
 * localTutorialList held by EffectStore. register() subscribes this object to EffectStore and
 * builds the list once. Each later onDataUpdated callback rebuilds it: store entries come first,
 * each one that shares an id with a bundled entry is completed from that entry, and bundled
 * entries with no match are appended after them. Readers use tutorials, which falls back to the
 * bundled list until the first rebuild has run.
 */
package com.syneno.function.tutorial

import com.android.absbase.utils.DimenUtils
import com.syneno.R
import com.syneno.bean.TutorialLocalDataBean
import com.syneno.function.store.EffectStore
import java.util.concurrent.CopyOnWriteArrayList

object TutorialManager : EffectStore.OnlineDataListener {

    /**
     * onDataUpdated matches store entries against these ids. A store entry with one of them is
     * completed from the bundled bean, and that bundled bean is then not added a second time.
     */
    private const val ID_AGE_CAMERA = "201"
    private const val ID_FILTER = "202"
    private const val ID_GRID = "203"
    private const val ID_PRIVATE_ALBUM = "204"
    private const val ID_STICKER_MAKEUP = "205"
    private const val ID_STICKER_MUSCLE = "206"
    private const val ID_STICKER_TATTOO = "207"

    /**
     * The bundled beans are built once, when the object is first initialised, so
     * DimenUtils.getColor is resolved at that moment. Their 576x640 sizes are positive, so
     * mergeTutorial copies them onto matching store entries.
     */
    private val ageCameraBean = TutorialLocalDataBean().apply {
        id = ID_AGE_CAMERA
        type = 9
        titleResId = R.string.guide_age_camera_title
        detailedResId = R.string.guide_age_camera_detailed
        color = DimenUtils.getColor(R.color.fun_tone_theme)
        resIconId = R.drawable.icon_edit_theme
        resImgId = R.drawable.guide_age_camera
        videoWidth = 576
        videoHeight = 640
    }

    private val filterBean = TutorialLocalDataBean().apply {
        id = ID_FILTER
        type = 9
        titleResId = R.string.guide_filter_title
        detailedResId = R.string.guide_filter_detailed
        color = DimenUtils.getColor(R.color.fun_tone_crop)
        resIconId = R.drawable.icon_edit_size
        resImgId = R.drawable.guide_filter
        videoWidth = 576
        videoHeight = 640
    }

    private val gridBean = TutorialLocalDataBean().apply {
        id = ID_GRID
        type = 9
        titleResId = R.string.guide_grid_title
        detailedResId = R.string.guide_grid_detailed
        color = DimenUtils.getColor(R.color.fun_tone_trim)
        resIconId = R.drawable.icon_edit_trim
        resImgId = R.drawable.guide_puzzle
        videoWidth = 576
        videoHeight = 640
    }

    private val privateAlbumBean = TutorialLocalDataBean().apply {
        id = ID_PRIVATE_ALBUM
        type = 9
        titleResId = R.string.guide_private_album_title
        detailedResId = R.string.guide_private_album_detailed
        color = DimenUtils.getColor(R.color.fun_tone_music)
        resIconId = R.drawable.icon_edit_music
        resImgId = R.drawable.guide_album
        videoWidth = 576
        videoHeight = 640
    }

    private val stickerMakeupBean = TutorialLocalDataBean().apply {
        id = ID_STICKER_MAKEUP
        type = 9
        titleResId = R.string.guide_sticker_makeup_title
        detailedResId = R.string.guide_sticker_makeup_detailed
        color = DimenUtils.getColor(R.color.fun_tone_format)
        resIconId = R.drawable.icon_edit_size
        resImgId = R.drawable.guide_makeups
        videoWidth = 576
        videoHeight = 640
    }

    private val stickerMuscleBean = TutorialLocalDataBean().apply {
        id = ID_STICKER_MUSCLE
        type = 9
        titleResId = R.string.guide_sticker_muscle_title
        detailedResId = R.string.guide_sticker_muscle_tetialed
        color = DimenUtils.getColor(R.color.fun_tone_sticker)
        resIconId = R.drawable.icon_edit_sticker
        resImgId = R.drawable.guide_muscle
        videoWidth = 576
        videoHeight = 640
    }

    private val stickerTattooBean = TutorialLocalDataBean().apply {
        id = ID_STICKER_TATTOO
        type = 9
        titleResId = R.string.guide_sticker_tattoo_title
        detailedResId = R.string.guide_sticker_tattoo_desc
        color = DimenUtils.getColor(R.color.fun_tone_text)
        resIconId = R.drawable.icon_edit_font
        resImgId = R.drawable.guide_tattoo
        videoWidth = 576
        videoHeight = 640
    }

    /**
     * This id is a literal rather than a constant, but onDataUpdated matches it in the same way as
     * the others.
     */
    private val animateBean = TutorialLocalDataBean().apply {
        id = "208"
        type = 9
        titleResId = R.string.guide_animate_title
        detailedResId = R.string.guide_animate_detail
        color = DimenUtils.getColor(R.color.fun_tone_text)
        resIconId = R.drawable.icon_edit_theme
        resImgId = R.drawable.guide_animate
        videoWidth = 576
        videoHeight = 640
    }

    /**
     * This order sets the order of the fallback list and the order in which unmatched bundled
     * entries are appended after the store entries.
     */
    private val defaultTutorials = CopyOnWriteArrayList(
        arrayOf(
            animateBean,
            ageCameraBean,
            filterBean,
            gridBean,
            privateAlbumBean,
            stickerMakeupBean,
            stickerMuscleBean,
            stickerTattooBean
        )
    )

    /**
     * The list is swapped as a whole reference and never edited in place, so a reader on another
     * thread sees either the old list or the new one. It stays empty until the first rebuild.
     */
    @Volatile
    private var onlineTutorials = CopyOnWriteArrayList<TutorialLocalDataBean>()

    fun register() {
        EffectStore.getInstance().addListener(this)
        // After this call the rebuilt list always holds at least the eight bundled entries, even
        // when the store list is empty.
        onDataUpdated()
    }

    val tutorials: List<TutorialLocalDataBean>
        get() {
            // The volatile field is read once, so the size check and the returned list are the
            // same object even if a rebuild swaps it in between.
            val current = onlineTutorials
            return if (current.size == 0) {
                defaultTutorials
            } else current
        }

    /**
     * This is a linear scan and the first match wins. It returns null when no entry has the id.
     */
    fun getTutorialById(id: String): TutorialLocalDataBean? {
        for (bean in tutorials) {
            if (bean.id == id) {
                return bean
            }
        }
        return null
    }

    // Fills the online bean's missing texts and colour from the local bean and takes over its sizes and images.
    private fun mergeTutorial(target: TutorialLocalDataBean, resSource: TutorialLocalDataBean) {
        // When the ids differ, nothing is changed.
        if (target.id == resSource.id) {
            if (target.title.isNullOrEmpty()) {
                target.title = resSource.title
            }
            if (target.detailed.isNullOrEmpty()) {
                target.detailed = resSource.detailed
            }
            if (target.titleResId == null) {
                target.titleResId = resSource.titleResId
            }
            if (target.detailedResId == null) {
                target.detailedResId = resSource.detailedResId
            }
            if (target.color == null) {
                target.color = resSource.color
            }
            // The sizes are overwritten only when the bundled value is positive, while the icon
            // and image below are always replaced, even when the store entry set its own.
            if (resSource.videoWidth > 0) {
                target.videoWidth = resSource.videoWidth
            }
            if (resSource.videoHeight > 0) {
                target.videoHeight = resSource.videoHeight
            }
            target.resIconId = resSource.resIconId
            target.resImgId = resSource.resImgId
        }
    }

    override fun onDataUpdated() {
        // The list is assembled fully before it is published, so readers never see a half-built
        // list.
        val rebuilt = CopyOnWriteArrayList<TutorialLocalDataBean>()
        val resourceData = EffectStore.getInstance()
                .localTutorialList
        val onlineList = resourceData.toList()
        if (onlineList.isNotEmpty()) {
            // The beans themselves are shared with the store, so mergeTutorial changes the store's
            // objects in place.
            rebuilt.addAll(onlineList)
        }
        for (origin in defaultTutorials) {
            // Only the first store entry with a given id is merged. For example, store ids
            // ["205","999"] rebuild as 205 (merged), 999, then 208, 201, 202, 203, 204, 206 and
            // 207.
            val equal = rebuilt.firstOrNull { it.id == origin.id }
            if (equal != null) {
                mergeTutorial(equal, origin)
            } else {
                rebuilt.add(origin)
            }
        }
        onlineTutorials = rebuilt
    }
}
