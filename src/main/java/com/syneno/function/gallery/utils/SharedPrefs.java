/*
 * Stores ints, longs and arbitrary objects in the private preferences file named config. Each
 * method opens that file on its first use through the context it receives and caches it in one
 * static field, so later calls ignore their context. Objects are written with Java serialization,
 * Base64-encoded and saved as a string, and getObject reverses both steps. Writes use commit(),
 * which blocks until the disk write ends and reports whether it succeeded.
 */
package com.syneno.function.gallery.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class SharedPrefs {

    private static String TAG = "z";
    private static SharedPreferences prefs;

    public static void putLong2(Context context, String key, long value) {

        if (prefs == null) {
            prefs = context.getSharedPreferences("config", Context.MODE_PRIVATE);
        }

        prefs.edit().putLong(key, value).commit();
    }

    public static void putInt2(Context context, String key, int value) {

        if (prefs == null) {
            prefs = context.getSharedPreferences("config", Context.MODE_PRIVATE);
        }

        prefs.edit().putInt(key, value).commit();
    }


    public static int getInt(Context context, String key, int defaltValue) {

        if (prefs == null) {
            prefs = context.getSharedPreferences("config", Context.MODE_PRIVATE);
        }

        return prefs.getInt(key, defaltValue);
    }


    public static long getLong(Context context, String key, long defaltValue) {

        if (prefs == null) {
            prefs = context.getSharedPreferences("config", Context.MODE_PRIVATE);
        }

        return prefs.getLong(key, defaltValue);
    }


    /**
     * A null value deletes the key. A value that cannot be serialized, such as one not
     * implementing Serializable, makes this return false without writing anything.
     */
    public static boolean putObject(Context context, String key, Object value) {


        if (prefs == null) {
            prefs = context.getSharedPreferences("config", Context.MODE_PRIVATE);
        }


        if (value == null) {

            return prefs.edit().remove(key).commit();

        } else {

            //将对象序列化为byte数组。
            ByteArrayOutputStream bos  = new ByteArrayOutputStream();
            ObjectOutputStream    oos_ = null;

            try {

                oos_ = new ObjectOutputStream(bos);
                oos_.writeObject(value);

            }catch (IOException ioe){

                ioe.printStackTrace();

                return false;
            }

            //base64编码
            byte[] bs_ = bos.toByteArray();

            // Base64.DEFAULT inserts line breaks, which the decode in getObject with the same flag
            // accepts.
            String base64String_ = new String(Base64.encode(bs_, Base64.DEFAULT));


            try {

                bos .close();
                oos_.close();

            }catch (IOException ioe_){
                ioe_.printStackTrace();
            }

            SharedPreferences.Editor editor = prefs.edit();
            editor.putString(key, base64String_);

            return editor.commit();
        }
    }


    /**
     * Returns null when the key is missing or empty and on any failure. Failures include text that
     * is not valid Base64, a class that cannot be found, or a non-string value stored under the
     * key.
     */
    public static Object getObject(Context context, String key) {


        if(prefs == null){
            prefs = context.getSharedPreferences("config", Context.MODE_PRIVATE);
        }

        Object   obj = null;

        try {

            // An absent key comes back as the empty default and is treated as holding no object.
            String base64String = prefs.getString(key, "");

            if(base64String == null ||  base64String.equals("") == true) return null;

            //base64解码。
            byte[] basde64Bytes = Base64.decode(base64String.getBytes(), Base64.DEFAULT);


            //将字节数组反序列化为对象
            ByteArrayInputStream bis_ = new ByteArrayInputStream(basde64Bytes);
            ObjectInputStream    ois_ = new ObjectInputStream(bis_);

            obj = ois_.readObject();


            bis_.close();
            ois_.close();

        }catch (Exception e) {

            e.printStackTrace();

            return null;
        }

        return obj;
    }

}
