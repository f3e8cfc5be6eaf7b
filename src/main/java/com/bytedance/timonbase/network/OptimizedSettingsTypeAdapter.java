/*
 * Turns Settings objects into JSON and back by calling Settings.toJson and Settings.fromJson with
 * the Gson instance and the stored reader or writer object, after handling null on each path.
 */
package com.bytedance.timonbase.network;

import com.google.gson.Gson;
import com.google.gson.a.c_2;
import com.google.gson.h_2;

import java.io.IOException;

import proguard.optimize.gson.d_2;
import proguard.optimize.gson.f_2;

public class OptimizedSettingsTypeAdapter
extends h_2
implements f_2 {
    private Gson gson;
    private proguard.optimize.gson.b_2 optimizedJsonReader;
    private d_2 optimizedJsonWriter;

    public OptimizedSettingsTypeAdapter(Gson gson, proguard.optimize.gson.b_2 optimizedJsonReader, d_2 optimizedJsonWriter) {
        this.gson = gson;
        this.optimizedJsonReader = optimizedJsonReader;
        this.optimizedJsonWriter = optimizedJsonWriter;
    }

    @Override
    public void write(c_2 jsonWriter, Object object) throws IOException {
        // Null is written through f() and returns at once; any other value must be a Settings or
        // the cast throws.
        if (object == null) {
            jsonWriter.f();
            return;
        }
        ((Settings)object).toJson(this.gson, jsonWriter, this.optimizedJsonWriter);
    }

    @Override
    public Object read(com.google.gson.a.a_2 jsonReader) throws IOException {
        if (jsonReader.f() == com.google.gson.a.b_2.NULL) {
            jsonReader.n();
            return null;
        }
        // Every successful read yields a distinct Settings instance.
        Settings settings = new Settings();
        settings.fromJson(this.gson, jsonReader, this.optimizedJsonReader);
        return settings;
    }
}
