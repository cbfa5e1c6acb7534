/*
 * Models one animated-photo project and maps it to and from SQLite: the project as a row of
 * tb_projeto, and its points as rows of tb_ponto keyed by the project's id. A project made from a
 * photo keeps id -1 until insert stores it and takes the new row id. load reads the photo from uri
 * and fills the points from the database when none are held. A project rebuilt from a Parcel
 * carries only its id, with name, uri and photo unset. Point rows store the warped position as the
 * point's end, and the mask is stored as PNG bytes.
 */
package com.syneno.function.di.model;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import com.syneno.function.di.database.ProjectDatabase;
import com.syneno.function.di.openglutil.BitmapCodec;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * An animated-photo project: the photo (kept at uri), the mask of frozen areas, the points, the
 * crop and the export settings. One row of tb_projeto; its points are rows of tb_ponto.
 */
public class Project implements Parcelable {

    public static final String CREATE_TABLE = "CREATE TABLE tb_projeto ("
            + "id INTEGER PRIMARY KEY AUTOINCREMENT, "
            + "descricao TEXT, "
            + "mascara BLOB, "
            + "uri TEXT, "
            + "resolucao INTEGER, "
            + "tempo INTEGER, "
            + "crop_left INTEGER, "
            + "crop_top INTEGER, "
            + "crop_right INTEGER, "
            + "crop_bottom INTEGER, "
            + "crop_type INTEGER)";

    /**
     * The mask (lastBitmap) is kept at half the photo's size.
     */
    private static final float MASK_SCALE = 0.5f;
    /**
     * Loop length in ms given to projects made from a photo.
     */
    private static final int DEFAULT_DURATION = 6000;

    /**
     * Stays -1 until insert; point rows written before then carry projeto -1.
     */
    private long id = -1;
    private String name;
    /**
     * Null when nothing is masked; written to the mascara column.
     */
    private Bitmap lastBitmap;
    private Uri uri;
    private int resolution;
    private int duration;
    private Rect cropRect;
    private int cropType;
    private Bitmap texture;
    /**
     * Null until load or loadFromDatabase fills it; a project made from a photo starts with an
     * empty list.
     */
    private List<Point> points;

    public Project(long id, String name, Bitmap lastBitmap, Uri uri, int resolution, int duration) {
        this.id = id;
        this.name = name;
        this.lastBitmap = lastBitmap;
        this.uri = uri;
        this.resolution = resolution;
        this.duration = duration;
    }

    public Project(String name, Bitmap texture, Uri uri) {
        // Resolution defaults to the photo's longer side: a 4000x3000 photo gives 4000.
        this(-1, name, null, uri, Math.max(texture.getWidth(), texture.getHeight()), DEFAULT_DURATION);
        this.texture = texture;
        // texture must be set first, because getImageRect reads its size.
        this.cropRect = getImageRect();
        this.points = new ArrayList<>();
    }

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public Bitmap getLastBitmap() {
        return lastBitmap;
    }

    public void setLastBitmap(Bitmap lastBitmap) {
        this.lastBitmap = lastBitmap;
    }

    /**
     * Always the fixed mask scale, whatever the project.
     */
    public float getScale() {
        return MASK_SCALE;
    }

    public int getResolution() {
        return resolution;
    }

    public void setResolution(int resolution) {
        this.resolution = resolution;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public Rect getCropRect() {
        return cropRect;
    }

    public void setCropRect(Rect cropRect) {
        this.cropRect = cropRect;
    }

    public void setCropType(int cropType) {
        this.cropType = cropType;
    }

    public Bitmap getTexture() {
        return texture;
    }

    /**
     * Throws a NullPointerException until texture has been set by the photo constructor or a
     * successful load.
     */
    public int getWidth() {
        return texture.getWidth();
    }

    public int getHeight() {
        return texture.getHeight();
    }

    public Rect getImageRect() {
        return new Rect(0, 0, getWidth(), getHeight());
    }

    /**
     * The mask at the photo's full size, or null when nothing is masked.
     */
    public Bitmap getExtraTexture() {
        if (lastBitmap == null) {
            return null;
        }
        // A new filtered bitmap scaled up from the stored half-size mask on each call.
        return Bitmap.createScaledBitmap(lastBitmap, getWidth(), getHeight(), true);
    }

    public List<Point> getPoints() {
        return points;
    }

    /**
     * Reads the photo from uri and, when not read yet, the points. False when the photo cannot be
     * read.
     */
    public boolean load(Context context, ProjectDatabase database) {
        // A failure to open or decode, thrown or returned as null, gives false and leaves texture
        // as it was.
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            Bitmap decoded = BitmapFactory.decodeStream(in);
            if (decoded == null) {
                return false;
            }
            // Kept as a mutable ARGB_8888 copy of the decoded photo.
            texture = decoded.copy(Bitmap.Config.ARGB_8888, true);
        } catch (Exception e) {
            return false;
        }
        // Keeps a crop that is already set; otherwise uses the whole photo.
        if (cropRect == null) {
            cropRect = getImageRect();
        }
        // Points already held are kept, so a second load does not replace them.
        if (points == null) {
            loadFromDatabase(database);
        }
        return true;
    }

    public void loadFromDatabase(ProjectDatabase database) {
        List<Point> loaded = new ArrayList<>();
        SQLiteDatabase db = database.getReadableDatabase();
        // Rows come back in id order, which for an AUTOINCREMENT key is insertion order.
        Cursor cursor = db.query("tb_ponto", new String[]{"id", "x", "y", "x_final", "y_final", "estatico", "ativo"},
                "projeto=?", new String[]{String.valueOf(id)}, null, null, "id");
        while (cursor.moveToNext()) {
            // The stored end becomes both end and warped position, because the constructor sets
            // the warped position from the end.
            Point point = new Point(cursor.getFloat(1), cursor.getFloat(2), cursor.getFloat(3), cursor.getFloat(4),
                    cursor.getInt(5) != 0);
            point.setId(cursor.getLong(0));
            point.setActive(cursor.getInt(6) != 0);
            // Each loaded point, inactive ones included, is marked added and keeps its stored
            // active flag.
            point.setAdded(true);
            loaded.add(point);
        }
        cursor.close();
        points = loaded;
    }

    public void insert(ProjectDatabase database) {
        // insert returns -1 on failure, which leaves id at -1.
        id = database.getWritableDatabase().insert("tb_projeto", null, toValues());
    }

    public void save(ProjectDatabase database) {
        database.getWritableDatabase().update("tb_projeto", toValues(), "id=?", new String[]{String.valueOf(id)});
    }

    public void delete(ProjectDatabase database) {
        SQLiteDatabase db = database.getWritableDatabase();
        // The project's point rows are deleted before the project row.
        db.delete("tb_ponto", "projeto=?", new String[]{String.valueOf(id)});
        db.delete("tb_projeto", "id=?", new String[]{String.valueOf(id)});
    }

    public void addPoint(ProjectDatabase database, Point point) {
        // The point gets its row id before joining the list; points must not be null here.
        point.setId(database.getWritableDatabase().insert("tb_ponto", null, toValues(point)));
        points.add(point);
    }

    public void updatePoint(ProjectDatabase database, Point point) {
        database.getWritableDatabase().update("tb_ponto", toValues(point), "id=?",
                new String[]{String.valueOf(point.getId())});
    }

    /**
     * One update per point, by row id; a point whose id is still -1 matches no row.
     */
    public void updatePoints(ProjectDatabase database, List<Point> changed) {
        for (Point point : changed) {
            updatePoint(database, point);
        }
    }

    private ContentValues toValues() {
        ContentValues values = new ContentValues();
        values.put("descricao", name);
        // Stored as PNG bytes, or SQL NULL when there is no mask.
        values.put("mascara", lastBitmap == null ? null : BitmapCodec.encodeBitmap(lastBitmap));
        values.put("uri", uri.toString());
        values.put("resolucao", resolution);
        values.put("tempo", duration);
        // With no crop rect the crop columns are left out: insert leaves them NULL and save leaves
        // them unchanged.
        if (cropRect != null) {
            values.put("crop_left", cropRect.left);
            values.put("crop_top", cropRect.top);
            values.put("crop_right", cropRect.right);
            values.put("crop_bottom", cropRect.bottom);
        }
        values.put("crop_type", cropType);
        return values;
    }

    private ContentValues toValues(Point point) {
        ContentValues values = new ContentValues();
        values.put("projeto", id);
        values.put("x", point.getX());
        values.put("y", point.getY());
        // The warped position is written as the end; loading reads it back as both end and warped
        // position.
        values.put("x_final", point.getWarpedX());
        values.put("y_final", point.getWarpedY());
        values.put("estatico", point.isStatic() ? 1 : 0);
        values.put("ativo", point.isActive() ? 1 : 0);
        return values;
    }

    /**
     * Only the id travels; receivers reload the project from the database.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // createFromParcel must read exactly this one long to match.
        dest.writeLong(id);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Project> CREATOR = new Creator<Project>() {
        @Override
        public Project createFromParcel(Parcel source) {
            // Every field except the id is left null or zero.
            return new Project(source.readLong(), null, null, null, 0, 0);
        }

        @Override
        public Project[] newArray(int size) {
            return new Project[size];
        }
    };
}
