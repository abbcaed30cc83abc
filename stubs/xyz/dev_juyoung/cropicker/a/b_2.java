package xyz.dev_juyoung.cropicker.a;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Stand-in for the image picker library's picked image: its file path.
 */
public class b_2 implements Parcelable {
    private final String path;

    public b_2(String path) {
        this.path = path;
    }

    /** The path of the picked image. */
    public String a() {
        return path;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(path);
    }

    public static final Creator<b_2> CREATOR = new Creator<b_2>() {
        @Override
        public b_2 createFromParcel(Parcel in) {
            return new b_2(in.readString());
        }

        @Override
        public b_2[] newArray(int size) {
            return new b_2[size];
        }
    };
}
