/*
 * Holds an audio device's numeric id and display name, and builds such entries from the platform's
 * AudioDeviceInfo array, filtered by device role. Equality and hashing use both fields. toString
 * returns the name, so an adapter that renders items through toString shows the device name.
 */
package com.bytedance.privtrust.sensitive.api.nativeInfo.audio_device;

import android.annotation.TargetApi;
import android.media.AudioDeviceInfo;
import android.os.Build;

import java.util.List;
import java.util.Vector;

public class AudioDeviceListEntry {

    private int mId;
    private String mName;

    public AudioDeviceListEntry(int id, String name) {
        mId = id;
        mName = name;
    }

    @TargetApi(Build.VERSION_CODES.M)
    static List<AudioDeviceListEntry> createListFrom(AudioDeviceInfo[] devices, int deviceRole) {
        List<AudioDeviceListEntry> ret = new Vector<>();

        for (AudioDeviceInfo device : devices) {
            if (deviceRole == 3 || (deviceRole == 2 && device.isSink())
                    || (deviceRole == 1 && device.isSource())) {
                ret.add(new AudioDeviceListEntry(device.getId(), device.getProductName() + " "
                        + AudioDeviceInfoConverter.typeToString(device.getType())));
            }

        }
        return ret;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        AudioDeviceListEntry that = (AudioDeviceListEntry) o;

        if (mId != that.mId) return false;
        // A null name matches only another null name.
        return mName != null ? mName.equals(that.mName) : that.mName == null;
    }

    @Override
    public int hashCode() {
        int result = mId;
        // Combines the two fields with the usual multiplier of 31; a null name adds 0, which stays
        // consistent with equals.
        result = 31 * result + (mName != null ? mName.hashCode() : 0);
        return result;
    }

    public String toString() {
        return getName();
    }

    public int getId() {
        return mId;
    }

    public String getName() {
        return mName;
    }

}
