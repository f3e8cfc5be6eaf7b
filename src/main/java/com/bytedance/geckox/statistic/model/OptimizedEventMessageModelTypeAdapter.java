/*
 * Bridges EventMessageModel and JSON: write and read check for null themselves, then pass the Gson
 * instance, the stream and a stored reader or writer object to the model's paired toJson$22 and
 * fromJson$22.
 */
package com.bytedance.geckox.statistic.model;

import com.google.gson.Gson;
import com.google.gson.h_2;

import java.io.IOException;

import proguard.optimize.gson.d_2;
import proguard.optimize.gson.f_2;

public class OptimizedEventMessageModelTypeAdapter
extends h_2
implements f_2 {
    private Gson gson;
    /**
     * Used only by read, where it goes unchanged into fromJson$22.
     */
    private proguard.optimize.gson.b_2 optimizedJsonReader;
    /**
     * Used only by write, where it goes unchanged into toJson$22.
     */
    private d_2 optimizedJsonWriter;

    public OptimizedEventMessageModelTypeAdapter(Gson gson, proguard.optimize.gson.b_2 optimizedJsonReader, d_2 optimizedJsonWriter) {
        this.gson = gson;
        this.optimizedJsonReader = optimizedJsonReader;
        this.optimizedJsonWriter = optimizedJsonWriter;
    }

    @Override
    public void write(com.google.gson.a.c_2 jsonWriter, Object object) throws IOException {
        // Any non-null argument must be an EventMessageModel, or the cast after this check throws
        // ClassCastException.
        if (object == null) {
            jsonWriter.f();
            return;
        }
        ((EventMessageModel)object).toJson$22(this.gson, jsonWriter, this.optimizedJsonWriter);
    }

    @Override
    public Object read(com.google.gson.a.a_2 jsonReader) throws IOException {
        if (jsonReader.f() == com.google.gson.a.b_2.NULL) {
            jsonReader.n();
            return null;
        }
        EventMessageModel eventMessageModel = new EventMessageModel();
        eventMessageModel.fromJson$22(this.gson, jsonReader, this.optimizedJsonReader);
        return eventMessageModel;
    }
}
