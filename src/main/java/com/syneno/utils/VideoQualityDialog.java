/*
 * Shows a dialog with two grids, one for video quality and one for output format, each filled from
 * a string array resource. When the pair's first value is true, higher items are marked locked.
 * Tapping a locked item opens the billing screen instead of changing the selection. Save maps the
 * selected quality index to a fixed Quality preset that carries the selected format, passes it to
 * the callback, and then dismisses the dialog.
 */
package com.syneno.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.android.absbase.utils.DimenUtils;
import kotlin.Pair;
import com.syneno.R;
import com.syneno.bean.Quality;
import com.syneno.bean.QualityAdapterBean;
import com.syneno.billing.BillingActivity;
import com.syneno.function.billing.BillingConfig;
import com.syneno.ui.adapter.QualityAdapter;

import java.util.ArrayList;
import java.util.List;

public class VideoQualityDialog {

    public static void show(Context context, Pair<Boolean, String> dialogPair, final Callback callback) {
        final Pair<Boolean, String> finalDialogPair;
        // With no pair given, locking applies when billing is enabled and there is no purchase
        // history. The second value is null, so the billing source tag built later ends in the
        // text "null".
        if (dialogPair == null) {
            finalDialogPair = new Pair<>(
                    BillingConfig.INSTANCE.isBillingEnabled() &&
                            !BillingConfig.INSTANCE.hasPurchaseHistory(), null);
        } else {
            finalDialogPair = dialogPair;
        }
        AlertDialog dialog = new AlertDialog.Builder(context, R.style.Dialog_Quality)
                .setCancelable(true).create();
        dialog.show();
        // The layout is set after show(), and the findViewById calls below look up views in this
        // layout.
        dialog.setContentView(R.layout.dialog_video_quality);
        GridView gvQuality = (GridView) dialog.findViewById(R.id.gv_quality);
        List<QualityAdapterBean> adapterBeen = new ArrayList<>();
        String[] quality = DimenUtils.getStringArray(R.array.video_quality);
        for (int i = 0; i < quality.length; i++) {
            // When locking applies, indices above 1 are locked, so only the first two qualities
            // stay selectable.
            adapterBeen.add(new QualityAdapterBean(quality[i], finalDialogPair.getFirst() && i > 1));
        }
        final QualityAdapter qualityAdapter = new QualityAdapter(context, adapterBeen);
        gvQuality.setAdapter(qualityAdapter);
        gvQuality.setOnItemClickListener((parent, view, position, id) -> onQualityItemClick
                (qualityAdapter, context, finalDialogPair, parent, view, position, id));

        GridView gvFormat = (GridView) dialog.findViewById(R.id.gv_format);
        List<QualityAdapterBean> adapterBeanList = new ArrayList<>();
        String[] formats = DimenUtils.getStringArray(R.array.video_format);
        for (int i = 0; i < formats.length; i++) {
            // When locking applies, every format except index 0 is locked.
            adapterBeanList.add(new QualityAdapterBean(formats[i], finalDialogPair.getFirst() && i > 0));
        }
        final QualityAdapter formatAdapter = new QualityAdapter(context, adapterBeanList);
        gvFormat.setAdapter(formatAdapter);
        gvFormat.setOnItemClickListener((parent, view, position, id) -> onFormatItemClick(
                formatAdapter, context, finalDialogPair, parent, view, position, id));

        dialog.findViewById(R.id.tv_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int selectQuality = qualityAdapter.getSelectedIndex();
                int selectformat = formatAdapter.getSelectedIndex();
                Quality result = null;
                // Indices 0 to 4 map to presets from 852x480 up to 3840x2160. The last argument is
                // 0 for the first format and 1 for any other. Any other quality index leaves
                // result null, and the callback then receives null.
                if (selectQuality == 0) {
                    result = new Quality(852, 480, 32, "ultrafast",
                            "profile=baseline:level=3.0", selectformat == 0 ? 0 : 1);
                } else if (selectQuality == 1) {
                    result = new Quality(1280, 720, 31, "ultrafast",
                            "profile=extended:level=3.0", selectformat == 0 ? 0 : 1);
                } else if (selectQuality == 2) {
                    result = new Quality(1920, 1080, 25, "ultrafast",
                            "profile=main:level=4.0", selectformat == 0 ? 0 : 1);
                } else if (selectQuality == 3) {
                    result = new Quality(2560, 1440, 15, "ultrafast",
                            "profile=high:level=4.1", selectformat == 0 ? 0 : 1);
                } else if (selectQuality == 4) {
                    result = new Quality(3840, 2160, 10, "ultrafast",
                            "profile=high:level=4.1", selectformat == 0 ? 0 : 1);
                }
                callback.callback(result);
                // The dialog is dismissed only after the callback returns.
                dialog.dismiss();
            }
        });
    }

    private static void onQualityItemClick(QualityAdapter qualityAdapter, Context context,
                                           Pair<Boolean, String> finalDialogPair,
                                           AdapterView<?> parent, View view,
                                           int position, long id) {
        // A locked tap starts billing with a source tag made from the pair's second value and
        // leaves the current selection unchanged.
        if (qualityAdapter.isLocked(position)) {
            BillingActivity.start(context, "collage-save " + finalDialogPair.getSecond());
        } else {
            qualityAdapter.setSelectedIndex(position);
        }
    }


    private static void onFormatItemClick(QualityAdapter formatAdapter, Context context,
                                          Pair<Boolean, String> finalDialogPair, AdapterView<?> parent,
                                          View view, int position, long id) {
        if (formatAdapter.isLocked(position)) {
            // Follows the same rule and uses the same source tag as the quality grid.
            BillingActivity.start(context, "collage-save " + finalDialogPair.getSecond());
        } else {
            formatAdapter.setSelectedIndex(position);
        }
    }


    /**
     * Receives the chosen preset, or null when the selected quality index matched no preset.
     */
    public interface Callback {
        void callback(Quality quality);
    }
}
