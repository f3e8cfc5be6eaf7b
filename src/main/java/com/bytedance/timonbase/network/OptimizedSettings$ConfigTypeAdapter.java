/*
 * Converts Settings.Config to and from JSON; unlike the suffixed adapters, it calls the model's
 * plain toJson and fromJson, passing the Gson instance and the reader or writer object held since
 * construction.
 */
package com.bytedance.timonbase.network;

import com.google.gson.Gson;
import com.google.gson.a.c_2;
import com.google.gson.h_2;

import java.io.IOException;

import proguard.optimize.gson.d_2;
import proguard.optimize.gson.f_2;

public class OptimizedSettings$ConfigTypeAdapter
extends h_2
implements f_2 {
    private Gson gson;
    private proguard.optimize.gson.b_2 optimizedJsonReader;
    private d_2 optimizedJsonWriter;

    /**
     * Arguments are stored as given; nothing is checked, and only the references are kept.
     */
    public OptimizedSettings$ConfigTypeAdapter(Gson gson, proguard.optimize.gson.b_2 optimizedJsonReader, d_2 optimizedJsonWriter) {
        this.gson = gson;
        this.optimizedJsonReader = optimizedJsonReader;
        this.optimizedJsonWriter = optimizedJsonWriter;
    }

    @Override
    public void write(c_2 jsonWriter, Object object) throws IOException {
        if (object == null) {
            jsonWriter.f();
            return;
        }
        ((Settings.Config)object).toJson(this.gson, jsonWriter, this.optimizedJsonWriter);
    }

    @Override
    public Object read(com.google.gson.a.a_2 jsonReader) throws IOException {
        // Only the NULL constant short-circuits; any other token leads to a new Settings.Config
        // filled by fromJson.
        if (jsonReader.f() == com.google.gson.a.b_2.NULL) {
            jsonReader.n();
            return null;
        }
        Settings.Config config = new Settings.Config();
        config.fromJson(this.gson, jsonReader, this.optimizedJsonReader);
        return config;
    }
}
