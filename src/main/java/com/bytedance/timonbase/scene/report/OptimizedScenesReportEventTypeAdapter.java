/*
 * Provides JSON conversion for ScenesReportEvent by delegating to the event's toJson and fromJson;
 * the adapter supplies the Gson instance, the stream and whichever stored reader or writer object
 * the direction needs, and maps null to null both ways.
 */
package com.bytedance.timonbase.scene.report;

import com.google.gson.Gson;
import com.google.gson.a.c_2;
import com.google.gson.h_2;

import java.io.IOException;

import proguard.optimize.gson.d_2;
import proguard.optimize.gson.f_2;

public class OptimizedScenesReportEventTypeAdapter
extends h_2
implements f_2 {
    /**
     * Shared by write and read, while the other two fields each serve one direction.
     */
    private Gson gson;
    private proguard.optimize.gson.b_2 optimizedJsonReader;
    private d_2 optimizedJsonWriter;

    public OptimizedScenesReportEventTypeAdapter(Gson gson, proguard.optimize.gson.b_2 optimizedJsonReader, d_2 optimizedJsonWriter) {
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
        ((ScenesReportEvent)object).toJson(this.gson, jsonWriter, this.optimizedJsonWriter);
    }

    @Override
    public Object read(com.google.gson.a.a_2 jsonReader) throws IOException {
        // Null is detected before construction, so n() is called and no event object is created.
        if (jsonReader.f() == com.google.gson.a.b_2.NULL) {
            jsonReader.n();
            return null;
        }
        ScenesReportEvent scenesReportEvent = new ScenesReportEvent();
        scenesReportEvent.fromJson(this.gson, jsonReader, this.optimizedJsonReader);
        return scenesReportEvent;
    }
}
