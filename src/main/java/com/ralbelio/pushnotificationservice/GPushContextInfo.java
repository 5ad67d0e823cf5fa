/*
 * Public mutable record of an app's package name, class name, app id and version. The four strings
 * are written and read in one fixed order, so the parcel constructor and writeToParcel must change
 * together. Null fields survive the trip because Parcel.writeString accepts null. GPushService
 * keys its records by m_strPackageName, so that field identifies the app.
 */
package com.ralbelio.pushnotificationservice;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The app a push service call is made for, sent with each call across the binder.
 */
public class GPushContextInfo implements Parcelable {
    public String m_strPackageName;
    public String m_strClassName;
    public String m_strAppID;
    public String m_strAppVersion;

    public GPushContextInfo() {
    }

    private GPushContextInfo(Parcel in) {
        m_strPackageName = in.readString();
        m_strClassName = in.readString();
        m_strAppID = in.readString();
        m_strAppVersion = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Written in the order the parcel constructor reads them.
        dest.writeString(m_strPackageName);
        dest.writeString(m_strClassName);
        dest.writeString(m_strAppID);
        dest.writeString(m_strAppVersion);
    }

    public static final Parcelable.Creator<GPushContextInfo> CREATOR = new Parcelable.Creator<GPushContextInfo>() {
        @Override
        public GPushContextInfo createFromParcel(Parcel in) {
            return new GPushContextInfo(in);
        }

        @Override
        public GPushContextInfo[] newArray(int size) {
            return new GPushContextInfo[size];
        }
    };
}
