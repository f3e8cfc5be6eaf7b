package com.bytedance.privtrust.sensitive.api.nativeInfo.audio_device;

import android.media.AudioDeviceInfo;

/**
 * Readable names of the AudioDeviceInfo types.
 */
public class AudioDeviceInfoConverter {
    public static String typeToString(int type) {
        switch (type) {
            case AudioDeviceInfo.TYPE_BUILTIN_EARPIECE: return "built-in earpiece";
            case AudioDeviceInfo.TYPE_BUILTIN_MIC: return "built-in microphone";
            case AudioDeviceInfo.TYPE_BUILTIN_SPEAKER: return "built-in speaker";
            case AudioDeviceInfo.TYPE_BLUETOOTH_A2DP: return "Bluetooth A2DP";
            case AudioDeviceInfo.TYPE_BLUETOOTH_SCO: return "Bluetooth SCO";
            case AudioDeviceInfo.TYPE_WIRED_HEADSET: return "wired headset";
            case AudioDeviceInfo.TYPE_WIRED_HEADPHONES: return "wired headphones";
            case AudioDeviceInfo.TYPE_USB_DEVICE: return "USB device";
            case AudioDeviceInfo.TYPE_USB_HEADSET: return "USB headset";
            case AudioDeviceInfo.TYPE_TELEPHONY: return "telephony";
            default: return "unknown";
        }
    }
}
