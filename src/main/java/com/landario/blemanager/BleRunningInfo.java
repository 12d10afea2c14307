/*
 * Carries one BLE name and whether it is running, the extra the service broadcasts under
 * ACTION_RUNNING_BLE; the name is parcelled as a string and the flag as int 1 or 0.
 */
package com.landario.blemanager;

import android.os.Parcel;
import android.os.Parcelable;

public final class BleRunningInfo implements Parcelable {

    public String bleName; // ble 이름
    public boolean isRun; // ble 상태

    public BleRunningInfo(String bleName, boolean isRun){
        this.bleName = bleName;
        this.isRun = isRun;
    }

    /**
     * Reads in the same order writeToParcel writes; any int other than 1 reads as false.
     */
    public BleRunningInfo(Parcel parcel){
        bleName = parcel.readString();
        isRun = parcel.readInt() == 1;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(bleName);
        parcel.writeInt(isRun ? 1 : 0);
    }

    @Override
    public String toString() {
        return "RunningBle is\n" +
                "bleName=" + bleName + "\n" +
                "isRun=" + isRun + "\n";
    }

    /**
     * Lets Android rebuild instances from a Parcel through the Parcel constructor.
     */
    public static final Creator<BleRunningInfo> CREATOR = new Parcelable.Creator<BleRunningInfo>() {
        @Override
        public BleRunningInfo createFromParcel(Parcel in) {
            return new BleRunningInfo(in);
        }

        @Override
        public BleRunningInfo[] newArray(int size) {
            return new BleRunningInfo[size];
        }
    };
}
