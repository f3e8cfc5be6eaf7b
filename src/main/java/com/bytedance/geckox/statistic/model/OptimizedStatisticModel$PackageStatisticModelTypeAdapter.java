/*
 * Handles JSON conversion for StatisticModel.PackageStatisticModel: write forwards a non-null
 * value to toJson$36 and read forwards a freshly built one to fromJson$36, each with the Gson
 * instance and the matching stored reader or writer object.
 */
package com.bytedance.geckox.statistic.model;

import com.google.gson.Gson;
import com.google.gson.h_2;

import java.io.IOException;

import proguard.optimize.gson.d_2;
import proguard.optimize.gson.f_2;

public class OptimizedStatisticModel$PackageStatisticModelTypeAdapter
extends h_2
implements f_2 {
    private Gson gson;
    /**
     * Kept for read only; the adapter never calls it itself.
     */
    private proguard.optimize.gson.b_2 optimizedJsonReader;
    /**
     * Kept for write only; the adapter never calls it itself.
     */
    private d_2 optimizedJsonWriter;

    public OptimizedStatisticModel$PackageStatisticModelTypeAdapter(Gson gson, proguard.optimize.gson.b_2 optimizedJsonReader, d_2 optimizedJsonWriter) {
        this.gson = gson;
        this.optimizedJsonReader = optimizedJsonReader;
        this.optimizedJsonWriter = optimizedJsonWriter;
    }

    @Override
    public void write(com.google.gson.a.c_2 jsonWriter, Object object) throws IOException {
        if (object == null) {
            jsonWriter.f();
            return;
        }
        ((StatisticModel.PackageStatisticModel)object).toJson$36(this.gson, jsonWriter, this.optimizedJsonWriter);
    }

    @Override
    public Object read(com.google.gson.a.a_2 jsonReader) throws IOException {
        // On the NULL constant, n() is called and Java null returned, so no empty model is
        // produced.
        if (jsonReader.f() == com.google.gson.a.b_2.NULL) {
            jsonReader.n();
            return null;
        }
        StatisticModel.PackageStatisticModel packageStatisticModel = new StatisticModel.PackageStatisticModel();
        packageStatisticModel.fromJson$36(this.gson, jsonReader, this.optimizedJsonReader);
        return packageStatisticModel;
    }
}
