/*
 * Carries an error's class name and message across a Parcel. writeToParcel and readFromParcel must
 * keep the same order, class name first. Both strings start empty rather than null.
 */
package org.selvovex.openmobileapi.service;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Error filled in by the smart card service and carried back through the reply parcel: the class
 * name of the error and its message.
 */
public class SmartcardError implements Parcelable {

    private String clazz;

    private String message;

    public SmartcardError() {
        this.clazz = "";
        this.message = "";
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so the flags are 0.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(clazz);
        out.writeString(message);
    }

    public void readFromParcel(Parcel in) {
        clazz = in.readString();
        message = in.readString();
    }
}
