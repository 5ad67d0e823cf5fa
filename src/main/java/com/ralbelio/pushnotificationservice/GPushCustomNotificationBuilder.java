/*
 * Parcelable with no fields: writeToParcel writes nothing and createFromParcel reads nothing. The
 * receiver therefore always gets a fresh empty instance.
 */
package com.ralbelio.pushnotificationservice;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A custom style of push notifications, kept by the service under a notification id. It carries
 * no settings of its own.
 */
public class GPushCustomNotificationBuilder implements Parcelable {
    public GPushCustomNotificationBuilder() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }

    public static final Parcelable.Creator<GPushCustomNotificationBuilder> CREATOR = new Parcelable.Creator<GPushCustomNotificationBuilder>() {
        @Override
        public GPushCustomNotificationBuilder createFromParcel(Parcel in) {
            // Nothing is read, to match the empty writeToParcel; any field added must be written
            // and read in the same order.
            return new GPushCustomNotificationBuilder();
        }

        @Override
        public GPushCustomNotificationBuilder[] newArray(int size) {
            return new GPushCustomNotificationBuilder[size];
        }
    };
}
