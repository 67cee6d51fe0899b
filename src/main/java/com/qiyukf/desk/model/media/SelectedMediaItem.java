package com.qiyukf.desk.model.media;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.Objects;

/**
 * A file the user picked for a worksheet attachment: its content uri, a type tag, and the name and
 * size shown in the attachment grid. The item tagged EMPTY_TYPE_TAG is the grid's "add" cell.
 * Items compare by value, so a placeholder that came back through an intent equals the screen's own.
 */
public class SelectedMediaItem implements Parcelable {

    public static final String EMPTY_TYPE_TAG = "EMPTY_TYPE_TAG";

    public Uri uri;
    public String typeTag;
    public String name;
    public long size;

    public SelectedMediaItem(Uri uri, String typeTag, String name, long size) {
        this.uri = uri;
        this.typeTag = typeTag;
        this.name = name;
        this.size = size;
    }

    public static SelectedMediaItem createEmptyItem() {
        return new SelectedMediaItem(Uri.EMPTY, EMPTY_TYPE_TAG, "", 0);
    }

    public Uri getUri() {
        return uri;
    }

    public String getName() {
        return name;
    }

    // typeTag holds the picked file's MIME type
    public boolean isVideo() {
        return typeTag != null && typeTag.startsWith("video/");
    }

    public boolean isEmptyItem() {
        return EMPTY_TYPE_TAG.equals(typeTag);
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof SelectedMediaItem)) {
            return false;
        }
        SelectedMediaItem other = (SelectedMediaItem) o;
        return size == other.size && Objects.equals(uri, other.uri) && Objects.equals(typeTag, other.typeTag)
                && Objects.equals(name, other.name);
    }

    @Override
    public int hashCode() {
        return Objects.hash(uri, typeTag, name, size);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(uri, flags);
        dest.writeString(typeTag);
        dest.writeString(name);
        dest.writeLong(size);
    }

    public static final Creator<SelectedMediaItem> CREATOR = new Creator<SelectedMediaItem>() {
        @Override
        public SelectedMediaItem createFromParcel(Parcel in) {
            return new SelectedMediaItem(in.readParcelable(Uri.class.getClassLoader()), in.readString(),
                    in.readString(), in.readLong());
        }

        @Override
        public SelectedMediaItem[] newArray(int size) {
            return new SelectedMediaItem[size];
        }
    };
}
