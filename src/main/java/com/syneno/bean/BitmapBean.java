package com.syneno.bean;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.Objects;

/**
 * One picked photo or video, handed between screens in intents and bundles. type is the media
 * type of MediaChecker (1 gif, 3 image, 4 video) as the gallery read it; mediaType is the one a
 * screen assigns itself (the share screen). dateSource 1 means date holds the date taken, any other
 * value the date modified.
 */
public class BitmapBean implements Parcelable {
    public Uri uri;
    public String path;
    public String vaultPath;
    public int id;
    public int mediaId;
    public int type;
    public int mediaType;
    public int degree;
    public long date;
    public long dateTaken;
    public long duration;
    public int width;
    public int height;
    public boolean orientation;
    private int dateSource;
    private int sourceType;

    public BitmapBean() {
    }

    protected BitmapBean(Parcel in) {
        uri = in.readParcelable(Uri.class.getClassLoader());
        path = in.readString();
        vaultPath = in.readString();
        id = in.readInt();
        mediaId = in.readInt();
        type = in.readInt();
        mediaType = in.readInt();
        degree = in.readInt();
        date = in.readLong();
        dateTaken = in.readLong();
        duration = in.readLong();
        width = in.readInt();
        height = in.readInt();
        orientation = in.readByte() != 0;
        dateSource = in.readInt();
        sourceType = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(uri, flags);
        dest.writeString(path);
        dest.writeString(vaultPath);
        dest.writeInt(id);
        dest.writeInt(mediaId);
        dest.writeInt(type);
        dest.writeInt(mediaType);
        dest.writeInt(degree);
        dest.writeLong(date);
        dest.writeLong(dateTaken);
        dest.writeLong(duration);
        dest.writeInt(width);
        dest.writeInt(height);
        dest.writeByte((byte) (orientation ? 1 : 0));
        dest.writeInt(dateSource);
        dest.writeInt(sourceType);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<BitmapBean> CREATOR = new Creator<BitmapBean>() {
        @Override
        public BitmapBean createFromParcel(Parcel in) {
            return new BitmapBean(in);
        }

        @Override
        public BitmapBean[] newArray(int size) {
            return new BitmapBean[size];
        }
    };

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

    /** The same media item: same uri, path and id. */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof BitmapBean)) return false;
        BitmapBean that = (BitmapBean) o;
        return id == that.id && Objects.equals(uri, that.uri) && Objects.equals(path, that.path);
    }

    @Override
    public int hashCode() {
        return Objects.hash(uri, path, id);
    }
}
