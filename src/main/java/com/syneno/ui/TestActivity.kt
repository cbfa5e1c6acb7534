/*
 * A test screen that renders a bundled drawable through GPUImage filters. Once storage permission
 * is granted, tapping the GPUImageView opens a filter chooser. The chosen filter is installed
 * through applyFilterTo with a FilterAdjuster whose value follows the SeekBar, and tapping the
 * ImageView copies the rendered result into it. filterTool is shared between applyFilterTo and the
 * seek listener, and it stays null until a filter is chosen.
 */
package com.syneno.ui

import android.Manifest
import android.content.pm.PackageManager
import android.graphics.BitmapFactory
import android.os.Build
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.SeekBar
import androidx.appcompat.app.AppCompatActivity
import com.syneno.R
import com.syneno.function.camera.filter.GPUImageFilterTools
import com.syneno.function.camera.filter.GPUImageFilterTools.FilterAdjuster
import jp.co.cyberagent.android.gpuimage.GPUImageView
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter

class TestActivity : AppCompatActivity() {

    private lateinit var gpuImageView: GPUImageView
    private var filterTool: FilterAdjuster? = null
    private lateinit var seekBar: SeekBar

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_test)

        // If the permission is missing, the request is made and onCreate returns early. The views
        // and listeners below are then never set up in this call; a grant recreates the screen.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            val neededPermissions = arrayOf(
                    Manifest.permission.WRITE_EXTERNAL_STORAGE)
            for (perm in neededPermissions) {
                if (checkSelfPermission(perm) != PackageManager.PERMISSION_GRANTED) {
                    requestPermissions(neededPermissions, 101)
                    return
                }
            }
        }

        gpuImageView = findViewById(R.id.gpu_image_view)

        val bitmap = BitmapFactory.decodeResource(resources, R.drawable.premium_banner_other)
        gpuImageView.setImage(bitmap)
        gpuImageView.setOnClickListener {
            GPUImageFilterTools.showFilterChooser(this) { filter ->
                applyFilterTo(filter)
                gpuImageView.requestRender()
            }
        }
        seekBar = findViewById(R.id.seek_bar)
        seekBar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {

            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                // Before any filter is chosen, filterTool is null and only a re-render happens.
                // fromUser is ignored, so progress changes made in code also adjust the filter.
                filterTool?.adjust(progress)
                gpuImageView.requestRender()
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {
            }

            override fun onStopTrackingTouch(seekBar: SeekBar) {
            }
        })

        val image = findViewById<ImageView>(R.id.iv_test)
        image.setOnClickListener {
            // Copies the current filtered frame, not the source bitmap, into the ImageView.
            val bitmap = gpuImageView.capture()
            image.setImageBitmap(bitmap)
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // An interrupted request delivers empty results, and all() on an empty array is true, so
        // the non-empty check prevents a needless recreate.
        if (requestCode == 101 && grantResults.isNotEmpty() && grantResults.all { it == PackageManager.PERMISSION_GRANTED }) {
            recreate()
        }
    }

    private fun applyFilterTo(filter: GPUImageFilter) {

        // Choosing a filter of the same class as the current one keeps the existing filter
        // instance and adjuster unchanged.
        if (gpuImageView.filter != null && gpuImageView.filter.javaClass == filter.javaClass) {
            return
        }

        gpuImageView.filter = filter
        val adjuster = FilterAdjuster(filter)
        this.filterTool = adjuster
        if (adjuster.canAdjust()) {
            seekBar.visibility = View.VISIBLE
            // The new filter starts at the slider's current position; for example, a progress of
            // 40 is applied at once rather than after the next slider move.
            adjuster.adjust(seekBar.progress)
        } else {
            seekBar.visibility = View.GONE
        }
    }

    override fun onDestroy() {
        super.onDestroy()
    }
}
