/*
 * Carries one gallery item between screens as a Parcelable. The Parcel constructor reads the
 * fields in exactly the order writeToParcel writes them, and CREATOR calls that constructor to
 * rebuild the bean on the receiving side. Equality and hashing both rest on path alone, so
 * collections treat two beans with the same path as one item whatever their uri, id or dates.
 */
package com.syneno.bean;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.Objects;

/**
 * One media item of the gallery lists. type is the media type of MediaChecker; date is the date the
 * lists group by; selectCount is the item's place in the current selection (0 when not picked);
 * loadType 1 makes the cell load through the bean itself rather than its uri string. The bitmap
 * stays out of the parcel.
 */
public class ThumbnailBean implements Parcelable {
    private Uri uri;
    private String path;
    private String originalPath;
    private int id;
    private int mediaId;
    private int type;
    private int mediaType;
    private int degree;
    private long date;
    private long dateTaken;
    private long dateModified;
    private int dateSource;
    private int sourceType;
    private int loadType;
    private int selectCount;
    private boolean checked;
    private Bitmap bitmap;
    private String bucketId;
    private String bucketName;

    public ThumbnailBean() {
    }

    /**
     * Reads the fields in the same order and with the same types as writeToParcel. If a field is
     * added, dropped or moved in only one of the two methods, every later value shifts into the
     * wrong field. Nothing reads a bitmap here, so a rebuilt bean starts with bitmap null until
     * setBitmap is called.
     */
    protected ThumbnailBean(Parcel in) {
        uri = in.readParcelable(Uri.class.getClassLoader());
        path = in.readString();
        originalPath = in.readString();
        id = in.readInt();
        mediaId = in.readInt();
        type = in.readInt();
        mediaType = in.readInt();
        degree = in.readInt();
        date = in.readLong();
        dateTaken = in.readLong();
        dateModified = in.readLong();
        dateSource = in.readInt();
        sourceType = in.readInt();
        loadType = in.readInt();
        selectCount = in.readInt();
        // checked travels as one byte, and any nonzero value reads back as true.
        checked = in.readByte() != 0;
        bucketId = in.readString();
        bucketName = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeParcelable and readParcelable both carry a null uri, so a bean without a uri
        // arrives with uri null rather than failing.
        dest.writeParcelable(uri, flags);
        dest.writeString(path);
        dest.writeString(originalPath);
        dest.writeInt(id);
        dest.writeInt(mediaId);
        dest.writeInt(type);
        dest.writeInt(mediaType);
        dest.writeInt(degree);
        dest.writeLong(date);
        dest.writeLong(dateTaken);
        dest.writeLong(dateModified);
        dest.writeInt(dateSource);
        dest.writeInt(sourceType);
        dest.writeInt(loadType);
        // selectCount and checked are written too, so an item's place in the selection and its
        // checked flag survive the trip to another screen.
        dest.writeInt(selectCount);
        dest.writeByte((byte) (checked ? 1 : 0));
        dest.writeString(bucketId);
        dest.writeString(bucketName);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android looks up this public static field by the name CREATOR to unparcel the class.
     * newArray supplies the typed array that is used when a list or array of beans is read back.
     */
    public static final Creator<ThumbnailBean> CREATOR = new Creator<ThumbnailBean>() {
        @Override
        public ThumbnailBean createFromParcel(Parcel in) {
            return new ThumbnailBean(in);
        }

        @Override
        public ThumbnailBean[] newArray(int size) {
            return new ThumbnailBean[size];
        }
    };

    public Uri getUri() {
        return uri;
    }

    public void setUri(Uri uri) {
        this.uri = uri;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getOriginalPath() {
        return originalPath;
    }

    public void setOriginalPath(String originalPath) {
        this.originalPath = originalPath;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getMediaId() {
        return mediaId;
    }

    public void setMediaId(int mediaId) {
        this.mediaId = mediaId;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getMediaType() {
        return mediaType;
    }

    public void setMediaType(int mediaType) {
        this.mediaType = mediaType;
    }

    public int getDegree() {
        return degree;
    }

    public void setDegree(int degree) {
        this.degree = degree;
    }

    public long getDate() {
        return date;
    }

    public void setDate(long date) {
        this.date = date;
    }

    public long getDateTaken() {
        return dateTaken;
    }

    public void setDateTaken(long dateTaken) {
        this.dateTaken = dateTaken;
    }

    public long getDateModified() {
        return dateModified;
    }

    public void setDateModified(long dateModified) {
        this.dateModified = dateModified;
    }

    public int getDateSource() {
        return dateSource;
    }

    public void setDateSource(int dateSource) {
        this.dateSource = dateSource;
    }

    public int getSourceType() {
        return sourceType;
    }

    public void setSourceType(int sourceType) {
        this.sourceType = sourceType;
    }

    public int getLoadType() {
        return loadType;
    }

    public void setLoadType(int loadType) {
        this.loadType = loadType;
    }

    public int getSelectCount() {
        return selectCount;
    }

    public void setSelectCount(int selectCount) {
        this.selectCount = selectCount;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    /**
     * The bitmap plays no part in equals, hashCode or the parcel, so setting it never changes how
     * the bean is matched or sent.
     */
    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public String getBucketId() {
        return bucketId;
    }

    public void setBucketId(String bucketId) {
        this.bucketId = bucketId;
    }

    public String getBucketName() {
        return bucketName;
    }

    public void setBucketName(String bucketName) {
        this.bucketName = bucketName;
    }

    /** The same media file: equal paths. */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof ThumbnailBean)) return false;
        // Only path is compared. For example, two beans with path "/a.jpg" but ids 3 and 7 are
        // equal, and two beans that both have a null path are equal to each other.
        return Objects.equals(path, ((ThumbnailBean) o).path);
    }

    @Override
    public int hashCode() {
        // Matches equals by hashing path only, and a null path gives 0. Changing path while the
        // bean sits in a hash set or map key leaves it under the old hash, so later lookups miss
        // it.
        return Objects.hashCode(path);
    }
}
