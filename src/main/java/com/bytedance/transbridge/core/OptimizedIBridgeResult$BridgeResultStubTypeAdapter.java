/*
 * Serializes IBridgeResult.BridgeResultStub through its own toJson$20 and fromJson$20, with this
 * adapter screening nulls and forwarding the Gson instance plus the reader or writer object it was
 * built with; both directions use the same $20 pair.
 */
package com.bytedance.transbridge.core;

import com.google.gson.Gson;
import com.google.gson.a.a_2;
import com.google.gson.a.c_2;
import com.google.gson.h_2;

import java.io.IOException;

import proguard.optimize.gson.b_2;
import proguard.optimize.gson.d_2;
import proguard.optimize.gson.f_2;

public class OptimizedIBridgeResult$BridgeResultStubTypeAdapter
extends h_2
implements f_2 {
    private Gson gson;
    private b_2 optimizedJsonReader;
    private d_2 optimizedJsonWriter;

    public OptimizedIBridgeResult$BridgeResultStubTypeAdapter(Gson gson, b_2 optimizedJsonReader, d_2 optimizedJsonWriter) {
        this.gson = gson;
        this.optimizedJsonReader = optimizedJsonReader;
        this.optimizedJsonWriter = optimizedJsonWriter;
    }

    @Override
    public void write(c_2 jsonWriter, Object object) throws IOException {
        // A null result stops at the writer's f(); other values are cast to BridgeResultStub and
        // written by the model.
        if (object == null) {
            jsonWriter.f();
            return;
        }
        ((IBridgeResult.BridgeResultStub)object).toJson$20(this.gson, jsonWriter, this.optimizedJsonWriter);
    }

    @Override
    public Object read(a_2 jsonReader) throws IOException {
        if (jsonReader.f() == com.google.gson.a.b_2.NULL) {
            jsonReader.n();
            return null;
        }
        // A fresh stub per read, filled by fromJson$20 and returned.
        IBridgeResult.BridgeResultStub bridgeResultStub = new IBridgeResult.BridgeResultStub();
        bridgeResultStub.fromJson$20(this.gson, jsonReader, this.optimizedJsonReader);
        return bridgeResultStub;
    }
}
