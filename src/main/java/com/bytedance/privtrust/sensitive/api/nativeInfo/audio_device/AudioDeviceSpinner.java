package com.bytedance.privtrust.sensitive.api.nativeInfo.audio_device;

import android.content.Context;
import android.media.AudioManager;
import android.util.AttributeSet;
import android.widget.Spinner;

/**
 * Spinner of the audio devices of one direction (1 input, 2 output, 3 both).
 */
public class AudioDeviceSpinner extends Spinner {
    private final AudioDeviceAdapter adapter;

    public AudioDeviceSpinner(Context context) {
        this(context, null);
    }

    public AudioDeviceSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
        adapter = new AudioDeviceAdapter(context);
        setAdapter(adapter);
    }

    public void setDirectionType(int directionType) {
        AudioManager audioManager = (AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE);
        int flags = directionType == 1 ? AudioManager.GET_DEVICES_INPUTS
                : directionType == 2 ? AudioManager.GET_DEVICES_OUTPUTS : AudioManager.GET_DEVICES_ALL;
        adapter.clear();
        adapter.addAll(AudioDeviceListEntry.createListFrom(audioManager.getDevices(flags), directionType));
    }
}
