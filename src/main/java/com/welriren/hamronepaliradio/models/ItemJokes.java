/*
 * Holds one joke as three strings, an id, a title and its text, which Android can pass between
 * components as a Parcelable.
 */
package com.welriren.hamronepaliradio.models;

import android.os.Parcel;
import android.os.Parcelable;

public class ItemJokes implements Parcelable {
    private String jokes_id, jokes_title, jokes;

    /**
     * Creates an empty instance with all three fields null, to be filled through the setters.
     */
    public ItemJokes() {
    }

    public ItemJokes(String jokes_id, String jokes_title, String jokes) {
        this.jokes_id = jokes_id;
        this.jokes_title = jokes_title;
        this.jokes = jokes;
    }

    /**
     * Reads the strings in the same order that writeToParcel writes them: id, then title, then
     * text. Changing one order without the other would swap fields.
     */
    protected ItemJokes(Parcel in) {
        jokes_id = in.readString();
        jokes_title = in.readString();
        jokes = in.readString();
    }

    /**
     * Android calls this to rebuild instances, and arrays of them, from a parcel.
     */
    public static final Creator<ItemJokes> CREATOR = new Creator<ItemJokes>() {
        @Override
        public ItemJokes createFromParcel(Parcel in) {
            return new ItemJokes(in);
        }

        @Override
        public ItemJokes[] newArray(int size) {
            return new ItemJokes[size];
        }
    };

    public String getJokes_id() {
        return jokes_id;
    }

    public void setJokes_id(String jokes_id) {
        this.jokes_id = jokes_id;
    }

    public String getJokes_title() {
        return jokes_title;
    }

    public void setJokes_title(String jokes_title) {
        this.jokes_title = jokes_title;
    }

    public String getJokes() {
        return jokes;
    }

    public void setJokes(String jokes) {
        this.jokes = jokes;
    }


    @Override
    public int describeContents() {
        // Returns zero because the object holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeString(jokes_id);
        parcel.writeString(jokes_title);
        parcel.writeString(jokes);
    }

    @Override
    public String toString() {
        return "ItemJokes::" + " jokes_id="+ jokes_id +" jokes_title=" + jokes_title + " jokes="+ jokes ;
    }
}
