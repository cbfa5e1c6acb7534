/*
 * Opens the app's SQLite store through one shared helper. On first open it creates the project and
 * point tables, and it adds five crop columns when upgrading from a schema version below 3. It
 * also reads one project row back into a Project. Callers get the helper from getInstance and then
 * call loadProject. That method holds the helper's lock while querying, decodes the stored mask
 * blob into a mutable ARGB_8888 bitmap, and passes the helper to the project so it can load its
 * related data under the same lock.
 */
package com.syneno.function.di.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.net.Uri;
import android.util.Log;

import com.syneno.function.di.model.Point;
import com.syneno.function.di.model.Project;
import com.syneno.function.di.openglutil.BitmapCodec;

public class ProjectDatabase extends SQLiteOpenHelper {

    private static ProjectDatabase instance;

    /**
     * Creates the helper on first call and returns the same object afterwards; synchronized so
     * that two threads calling at once cannot each build one.
     */
    public static synchronized ProjectDatabase getInstance(Context context) {
        if (instance == null) {
            instance = new ProjectDatabase(context);
        }
        return instance;
    }

    private ProjectDatabase(Context context) {
        // Schema version 3; existing files with a lower stored version go through onUpgrade when
        // first opened.
        super(context, "Zoetropic", null, 3);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        Log.i("INFO", "CRIANDO BASE DE DADOS ....");
        db.execSQL(Project.CREATE_TABLE);
        db.execSQL(Point.CREATE_TABLE);
    }

    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.i("INFO", "ATUALIZANDO BASE DE DADOS DA VERSÃO " + oldVersion + " PARA defaultCircleSize " + newVersion);
        // Only databases older than version 3 gain the crop columns here; rows written before the
        // upgrade have no crop values stored.
        if (oldVersion < 3) {
            db.execSQL("ALTER TABLE tb_projeto ADD COLUMN crop_left INTEGER");
            db.execSQL("ALTER TABLE tb_projeto ADD COLUMN crop_top INTEGER");
            db.execSQL("ALTER TABLE tb_projeto ADD COLUMN crop_right INTEGER");
            db.execSQL("ALTER TABLE tb_projeto ADD COLUMN crop_bottom INTEGER");
            db.execSQL("ALTER TABLE tb_projeto ADD COLUMN crop_type INTEGER");
        }
    }

    public Project loadProject(long id) {
        Project selectedProject = null;

        synchronized (this) {

            SQLiteDatabase db = this.getReadableDatabase();

            // The column order fixes the indices read below: 0 id, 1 descricao, 2 mascara, 3 uri,
            // 4 resolucao, 5 tempo, 6 to 9 the crop rectangle, 10 crop_type.
            Cursor cursor = db.query("tb_projeto", new String[]{"id", "descricao", "mascara", "uri", "resolucao", "tempo", "crop_left", "crop_top", "crop_right", "crop_bottom", "crop_type"}, "id=?", new String[]{String.valueOf(id)}, null, null, "id", null);

            if (cursor != null && cursor.moveToFirst()) {
                selectedProject = new Project(Integer.parseInt(cursor.getString(0)), cursor.getString(1), null, Uri.parse(cursor.getString(3)), cursor.getInt(4), cursor.getInt(5));
                if (cursor.getBlob(2) != null) {
                    byte[] data = cursor.getBlob(2);
                    // copy yields a mutable ARGB_8888 bitmap, so later code can draw into the
                    // project's mask.
                    selectedProject.setLastBitmap(BitmapCodec.decodeBitmap(data).copy(Bitmap.Config.ARGB_8888, true));
                }
                selectedProject.setCropRect(new Rect(cursor.getInt(6), cursor.getInt(7), cursor.getInt(8), cursor.getInt(9)));
                selectedProject.setCropType(cursor.getInt(10));
                selectedProject.loadFromDatabase(this);
            }
            cursor.close();
        }
        return selectedProject;
    }
}
