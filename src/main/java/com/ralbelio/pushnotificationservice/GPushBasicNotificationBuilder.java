/*
 * Parcelable value holding three ints of notification style, so it can cross the push service's
 * binder; each is 0 until set. The private Parcel constructor and writeToParcel must keep the same
 * order: defaults, flags, then icon. The parcel carries no field names, so a swapped order
 * silently mixes the values. Any new field has to be added to both at the same position. CREATOR
 * is the static field Android looks up to rebuild instances from a parcel.
 */
package com.ralbelio.pushnotificationservice;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The basic style of push notifications: defaults (sound, vibration, lights), flags and the
 * status bar icon.
 */
public class GPushBasicNotificationBuilder implements Parcelable {
    private int m_nNotificationDefaults = 0;
    private int m_nNotificationFlags = 0;
    /**
     * 0 means no icon resource has been set, since 0 is never a valid resource id.
     */
    private int m_nStatusbarIcon = 0;

    public GPushBasicNotificationBuilder() {
    }

    private GPushBasicNotificationBuilder(Parcel in) {
        m_nNotificationDefaults = in.readInt();
        m_nNotificationFlags = in.readInt();
        m_nStatusbarIcon = in.readInt();
    }

    public void setNotificationDefaults(int nDefaults) {
        m_nNotificationDefaults = nDefaults;
    }

    public int getNotificationDefaults() {
        return m_nNotificationDefaults;
    }

    public void setNotificationFlags(int nFlags) {
        m_nNotificationFlags = nFlags;
    }

    public int getNotificationFlags() {
        return m_nNotificationFlags;
    }

    /**
     * @param nResId a drawable resource id
     */
    public void setStatusbarIcon(int nResId) {
        m_nStatusbarIcon = nResId;
    }

    public int getStatusbarIcon() {
        return m_nStatusbarIcon;
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Written in the order the parcel constructor reads them.
        dest.writeInt(m_nNotificationDefaults);
        dest.writeInt(m_nNotificationFlags);
        dest.writeInt(m_nStatusbarIcon);
    }

    public static final Parcelable.Creator<GPushBasicNotificationBuilder> CREATOR = new Parcelable.Creator<GPushBasicNotificationBuilder>() {
        @Override
        public GPushBasicNotificationBuilder createFromParcel(Parcel in) {
            return new GPushBasicNotificationBuilder(in);
        }

        @Override
        public GPushBasicNotificationBuilder[] newArray(int size) {
            // Parcel uses this to read arrays of this type; the entries start as null.
            return new GPushBasicNotificationBuilder[size];
        }
    };
}
