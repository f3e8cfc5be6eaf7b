/*
 * Binds AudioDeviceListEntry items to rows inflated from the audio_devices layout, putting each
 * entry's name into the row's device_name TextView. The spinner's closed view and its dropdown
 * rows use one rendering path, because getView simply delegates to getDropDownView.
 */
package com.bytedance.privtrust.sensitive.api.nativeInfo.audio_device;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bytedance.privtrust.sensitive.api.R;

public class AudioDeviceAdapter extends ArrayAdapter<AudioDeviceListEntry> {

    public AudioDeviceAdapter(Context context) {
        super(context, R.layout.audio_devices);
    }

    @Override
    public View getDropDownView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        // Reuses the recycled row when the list passes one in; otherwise it inflates a new row
        // with attachToRoot false, since the parent attaches the returned view itself.
        View v = convertView;
        if (v == null) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            v = inflater.inflate(R.layout.audio_devices, parent, false);
        }

        TextView name = v.findViewById(R.id.device_name);
        AudioDeviceListEntry entry = getItem(position);
        name.setText(entry.getName());
        return v;
    }

    @NonNull
    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        // Delegating keeps the selected item looking the same as its dropdown row.
        return getDropDownView(position, convertView, parent);
    }

}
