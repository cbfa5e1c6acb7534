package com.syneno.function.collage.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;

import com.android.absbase.ui.BaseActivity;
import com.syneno.bean.BitmapBean;
import com.syneno.function.collage.layout.Contour;
import com.syneno.function.collage.layout.Polygon;
import com.syneno.media.BitmapDecoder;

import java.util.ArrayList;
import java.util.List;

/**
 * The collage editor. It opens with the photos picked in the gallery or taken by the camera, and
 * its canvas (CollageRelativeLayout) lays them out in a template for their count.
 */
public class CollageActivity extends BaseActivity implements CollageActionListener {
    private static final String EXTRA_IMAGES = "images";
    private static final String EXTRA_TEMPLATE_ID = "template_id";
    private static final String EXTRA_TEMPLATE_DIR = "template_dir";
    private static final String EXTRA_TEMPLATE_BACKGROUND = "template_background";
    private static final String EXTRA_FROM = "from";
    private static final String EXTRA_ENTRANCE = "entrance";
    private static final String EXTRA_FUN_TYPE = "fun_type";
    private static final int MAX_PHOTO_SIZE = 1080;

    private CollageRelativeLayout collageLayout;

    public static void startFromImages(Context context, ArrayList<BitmapBean> images, int from, String entrance, int funType) {
        context.startActivity(intent(context, images, from, funType).putExtra(EXTRA_ENTRANCE, entrance));
    }

    public static void startFromTemplate(Context context, ArrayList<BitmapBean> images, String templateId, int from, String entrance, int funType) {
        context.startActivity(intent(context, images, from, funType).putExtra(EXTRA_TEMPLATE_ID, templateId)
                .putExtra(EXTRA_ENTRANCE, entrance));
    }

    public static void startFromBackground(Context context, ArrayList<BitmapBean> images, String templateDir, String background, int from, int funType) {
        context.startActivity(intent(context, images, from, funType).putExtra(EXTRA_TEMPLATE_DIR, templateDir)
                .putExtra(EXTRA_TEMPLATE_BACKGROUND, background));
    }

    private static Intent intent(Context context, ArrayList<BitmapBean> images, int from, int funType) {
        return new Intent(context, CollageActivity.class).putParcelableArrayListExtra(EXTRA_IMAGES, images)
                .putExtra(EXTRA_FROM, from).putExtra(EXTRA_FUN_TYPE, funType);
    }

    /**
     * The template for count photos: a grid of ceil(sqrt(count)) columns, whose last row shares
     * its width among the photos left.
     */
    static Contour templateFor(int count) {
        Contour contour = new Contour(0);
        int columns = (int) Math.ceil(Math.sqrt(count));
        int rows = (count + columns - 1) / columns;
        for (int i = 0; i < count; i++) {
            int row = i / columns;
            int inRow = row == rows - 1 ? count - row * columns : columns;
            float left = (float) (i % columns) / inRow, right = (float) (i % columns + 1) / inRow;
            float top = (float) row / rows, bottom = (float) (row + 1) / rows;
            contour.addSegment(Polygon.fromCoordinates(0, left, top, right, top, right, bottom, left, bottom));
        }
        return contour;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        collageLayout = new CollageRelativeLayout(this);
        setContentView(collageLayout);
        ArrayList<BitmapBean> images = getIntent().getParcelableArrayListExtra(EXTRA_IMAGES);
        if (images == null || images.isEmpty()) {
            finish();
            return;
        }
        List<Bitmap> bitmaps = new ArrayList<>();
        for (BitmapBean image : images) {
            bitmaps.add(BitmapDecoder.decode(image.path, MAX_PHOTO_SIZE, MAX_PHOTO_SIZE));
        }
        collageLayout.setTemplet(templateFor(images.size()));
        collageLayout.setSourceBitmaps(bitmaps);
        collageLayout.setSourceBitmapBeans(images);
    }

    @Override
    public void onSelect(CollageItem item) {
    }

    @Override
    public void onMove(CollageItem item, float offsetX, float offsetY) {
    }

    @Override
    public void onTransform(CollageItem item, float offsetX, float offsetY, float scale, float rotation) {
    }

    @Override
    public void onTranslate(float offsetX, float offsetY) {
    }

    @Override
    public void onFlip() {
    }

    @Override
    public void onImagesChanged(ArrayList<Bitmap> images) {
    }

    @Override
    public void onConfirm() {
    }

    @Override
    public void onCancel() {
    }

    @Override
    public void onDone() {
    }

    @Override
    public void onUndo() {
    }
}
