/*
 * Holds one key's five string fields and carries them between components as a Parcelable.
 * writeToParcel and the Parcel constructor must handle the fields in the same order, or the values
 * shift into the wrong fields. The no-argument constructor starts every field as an empty string
 * instead of null.
 */
package com.landario.lobby;

import android.os.Parcel;
import android.os.Parcelable;

public final class BleInfo implements Parcelable {
    /**
     * The system uses this to rebuild instances from a parcel; its name and static form are
     * required by Parcelable.
     */
    public static final Creator<BleInfo> CREATOR = new Creator<BleInfo>() {
        @Override
        public BleInfo createFromParcel(Parcel in) {
            return new BleInfo(in);
        }

        @Override
        public BleInfo[] newArray(int size) {
            return new BleInfo[size];
        }
    };

    /**
     * The fields are public and mutable; BleLib copies them into its own fields in
     * setMakePacketInfo.
     */
    public String dong, ho, lobby, pw, ekey;

    public BleInfo(Parcel in) {
        // The read order must mirror writeToParcel exactly.
        this.dong = in.readString();
        this.ho = in.readString();
        this.lobby = in.readString();
        this.pw = in.readString();
        this.ekey = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(dong);
        parcel.writeString(ho);
        parcel.writeString(lobby);
        parcel.writeString(pw);
        parcel.writeString(ekey);
    }

    public BleInfo() {
        this.dong = "";
        this.ho = "";
        this.lobby = "";
        this.pw = "";
        this.ekey = "";
    }

    public BleInfo(String dong, String ho, String lobby, String pw, String ekey) {
        this.dong = dong;
        this.ho = ho;
        this.lobby = lobby;
        this.pw = pw;
        this.ekey = ekey;
    }

    @Override
    public String toString() {
        return "BleInfo is\n" +
                "dong=" + dong + "\n" +
                "ho=" + ho + "\n" +
                "lobby=" + lobby + "\n" +
                "pw=" + pw + "\n" +
                "ekey=" + ekey + "\n";
    }
}
