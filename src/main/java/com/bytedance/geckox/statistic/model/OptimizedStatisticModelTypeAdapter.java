/*
 * Reads and writes StatisticModel as JSON by delegating field handling to the model's toJson$6 and
 * fromJson$6; the adapter contributes only the null checks and the three references it keeps from
 * its constructor.
 */
package com.bytedance.geckox.statistic.model;

import com.google.gson.Gson;
import com.google.gson.h_2;

import java.io.IOException;

import proguard.optimize.gson.d_2;
import proguard.optimize.gson.f_2;

public class OptimizedStatisticModelTypeAdapter
extends h_2
implements f_2 {
    private Gson gson;
    private proguard.optimize.gson.b_2 optimizedJsonReader;
    private d_2 optimizedJsonWriter;

    public OptimizedStatisticModelTypeAdapter(Gson gson, proguard.optimize.gson.b_2 optimizedJsonReader, d_2 optimizedJsonWriter) {
        this.gson = gson;
        this.optimizedJsonReader = optimizedJsonReader;
        this.optimizedJsonWriter = optimizedJsonWriter;
    }

    @Override
    public void write(com.google.gson.a.c_2 jsonWriter, Object object) throws IOException {
        // The early return for null keeps toJson$6 from being invoked on a missing object.
        if (object == null) {
            jsonWriter.f();
            return;
        }
        ((StatisticModel)object).toJson$6(this.gson, jsonWriter, this.optimizedJsonWriter);
    }

    @Override
    public Object read(com.google.gson.a.a_2 jsonReader) throws IOException {
        if (jsonReader.f() == com.google.gson.a.b_2.NULL) {
            jsonReader.n();
            return null;
        }
        // Built with the no-argument constructor; fromJson$6 then populates it from the reader.
        StatisticModel statisticModel = new StatisticModel();
        statisticModel.fromJson$6(this.gson, jsonReader, this.optimizedJsonReader);
        return statisticModel;
    }
}
