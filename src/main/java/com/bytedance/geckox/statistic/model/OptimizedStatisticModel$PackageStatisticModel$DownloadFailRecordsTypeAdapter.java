/*
 * Maps the nested DownloadFailRecords type of StatisticModel.PackageStatisticModel to and from
 * JSON through the model's own toJson$24 and fromJson$24, passing the Gson instance and a reader
 * or writer object received by the constructor; both directions deal with null before the model is
 * touched.
 */
package com.bytedance.geckox.statistic.model;

import com.google.gson.Gson;
import com.google.gson.h_2;

import java.io.IOException;

import proguard.optimize.gson.d_2;
import proguard.optimize.gson.f_2;

public class OptimizedStatisticModel$PackageStatisticModel$DownloadFailRecordsTypeAdapter
extends h_2
implements f_2 {
    private Gson gson;
    private proguard.optimize.gson.b_2 optimizedJsonReader;
    private d_2 optimizedJsonWriter;

    public OptimizedStatisticModel$PackageStatisticModel$DownloadFailRecordsTypeAdapter(Gson gson, proguard.optimize.gson.b_2 optimizedJsonReader, d_2 optimizedJsonWriter) {
        this.gson = gson;
        this.optimizedJsonReader = optimizedJsonReader;
        this.optimizedJsonWriter = optimizedJsonWriter;
    }

    @Override
    public void write(com.google.gson.a.c_2 jsonWriter, Object object) throws IOException {
        // Null input ends at the writer's f() call; otherwise the value is cast, so passing
        // another type throws ClassCastException.
        if (object == null) {
            jsonWriter.f();
            return;
        }
        ((StatisticModel.PackageStatisticModel.DownloadFailRecords)object).toJson$24(this.gson, jsonWriter, this.optimizedJsonWriter);
    }

    @Override
    public Object read(com.google.gson.a.a_2 jsonReader) throws IOException {
        if (jsonReader.f() == com.google.gson.a.b_2.NULL) {
            jsonReader.n();
            return null;
        }
        // A new instance per call, filled in place by fromJson$24 and then returned.
        StatisticModel.PackageStatisticModel.DownloadFailRecords downloadFailRecords = new StatisticModel.PackageStatisticModel.DownloadFailRecords();
        downloadFailRecords.fromJson$24(this.gson, jsonReader, this.optimizedJsonReader);
        return downloadFailRecords;
    }
}
