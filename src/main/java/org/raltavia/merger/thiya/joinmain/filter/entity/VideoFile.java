/*
 * An immutable name and path pair that can travel between activities inside an Intent.
 * writeToParcel writes the name and then the path, and CREATOR reads them back in that same order
 * into the constructor.
 */
package org.raltavia.merger.thiya.joinmain.filter.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A video picked in VideoPickActivity, handed back to the caller as "ResultPickVideo".
 */
public class VideoFile implements Parcelable {
    private final String name;
    private final String path;

    public VideoFile(String name, String path) {
        this.name = name;
        this.path = path;
    }

    public String getName() {
        return name;
    }

    public String getPath() {
        return path;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(path);
    }

    public static final Creator<VideoFile> CREATOR = new Creator<VideoFile>() {
        @Override
        public VideoFile createFromParcel(Parcel in) {
            // Java evaluates arguments left to right, so the first readString is the name,
            // matching the write order.
            return new VideoFile(in.readString(), in.readString());
        }

        @Override
        public VideoFile[] newArray(int size) {
            return new VideoFile[size];
        }
    };
}
