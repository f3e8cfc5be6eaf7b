/*
 * Converts GlobalConfig objects to and from JSON by delegating to the model's toJson$18 and
 * fromJson$18, handing over the Gson instance plus a reader or writer object stored at
 * construction; nulls are resolved here and never reach the model.
 */
package com.bytedance.geckox.policy.loop.model;

import com.google.gson.Gson;
import com.google.gson.a.c_2;
import com.google.gson.h_2;

import java.io.IOException;

import proguard.optimize.gson.b_2;
import proguard.optimize.gson.d_2;
import proguard.optimize.gson.f_2;

public class OptimizedGlobalConfigTypeAdapter
extends h_2
implements f_2 {
    private Gson gson;
    private b_2 optimizedJsonReader;
    private d_2 optimizedJsonWriter;

    public OptimizedGlobalConfigTypeAdapter(Gson gson, b_2 optimizedJsonReader, d_2 optimizedJsonWriter) {
        this.gson = gson;
        this.optimizedJsonReader = optimizedJsonReader;
        this.optimizedJsonWriter = optimizedJsonWriter;
    }

    @Override
    public void write(c_2 jsonWriter, Object object) throws IOException {
        // Null is answered through the writer's f() with an early return, so the cast below never
        // sees null.
        if (object == null) {
            jsonWriter.f();
            return;
        }
        ((GlobalConfig)object).toJson$18(this.gson, jsonWriter, this.optimizedJsonWriter);
    }

    @Override
    public Object read(com.google.gson.a.a_2 jsonReader) throws IOException {
        if (jsonReader.f() == com.google.gson.a.b_2.NULL) {
            jsonReader.n();
            return null;
        }
        // Each non-null read builds a fresh instance that fromJson$18 then fills.
        GlobalConfig globalConfig = new GlobalConfig();
        globalConfig.fromJson$18(this.gson, jsonReader, this.optimizedJsonReader);
        return globalConfig;
    }
}
