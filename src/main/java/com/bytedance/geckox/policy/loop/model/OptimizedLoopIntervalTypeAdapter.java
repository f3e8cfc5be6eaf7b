/*
 * Serializes and deserializes LoopInterval by forwarding to its toJson$1 and fromJson$1; the
 * adapter itself only screens out nulls and supplies the Gson instance and the stored reader or
 * writer object.
 */
package com.bytedance.geckox.policy.loop.model;

import com.google.gson.Gson;
import com.google.gson.a.c_2;
import com.google.gson.h_2;

import java.io.IOException;

import proguard.optimize.gson.b_2;
import proguard.optimize.gson.d_2;
import proguard.optimize.gson.f_2;

public class OptimizedLoopIntervalTypeAdapter
extends h_2
implements f_2 {
    /**
     * The three fields are assigned once in the constructor and only forwarded, never used
     * directly by the adapter.
     */
    private Gson gson;
    private b_2 optimizedJsonReader;
    private d_2 optimizedJsonWriter;

    public OptimizedLoopIntervalTypeAdapter(Gson gson, b_2 optimizedJsonReader, d_2 optimizedJsonWriter) {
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
        ((LoopInterval)object).toJson$1(this.gson, jsonWriter, this.optimizedJsonWriter);
    }

    @Override
    public Object read(com.google.gson.a.a_2 jsonReader) throws IOException {
        // When f() on the reader yields the NULL constant, n() is called and null returned before
        // any LoopInterval exists.
        if (jsonReader.f() == com.google.gson.a.b_2.NULL) {
            jsonReader.n();
            return null;
        }
        LoopInterval loopInterval = new LoopInterval();
        loopInterval.fromJson$1(this.gson, jsonReader, this.optimizedJsonReader);
        return loopInterval;
    }
}
