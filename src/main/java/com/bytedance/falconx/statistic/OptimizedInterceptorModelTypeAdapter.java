/*
 * Gson type adapter for InterceptorModel that pushes all serialization into the model. write casts
 * a non-null object and calls toJson$19 with the Gson instance and the writer-side helper. read
 * creates an empty InterceptorModel and has fromJson$19 populate it from the stream. The
 * constructor fixes all three collaborators for the adapter's lifetime.
 */
package com.bytedance.falconx.statistic;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

import proguard.optimize.gson.b_2;
import proguard.optimize.gson.d_2;
import proguard.optimize.gson.f_2;

public class OptimizedInterceptorModelTypeAdapter
extends TypeAdapter
implements f_2
{
    private Gson gson;
    private b_2 fromJsonHelper;
    private d_2 toJsonHelper;


    public OptimizedInterceptorModelTypeAdapter(Gson gson, b_2 fromJsonHelper, d_2 toJsonHelper)
    {
        this.gson           = gson;
        this.fromJsonHelper = fromJsonHelper;
        this.toJsonHelper   = toJsonHelper;
    }


    @Override
    public void write(JsonWriter writer, Object obj)
    throws IOException
    {
        // Null is dealt with here, ahead of the cast to InterceptorModel, so toJson$19 only ever
        // sees a real instance.
        if (obj == null)
        {
            writer.f();
        }
        else
        {
            ((InterceptorModel)obj).toJson$19(gson,
                                              writer,
                                              this.toJsonHelper);
        }
    }


    @Override
    public Object read(JsonReader reader)
    throws IOException
    {
        // A JsonToken.NULL from f short-circuits: n is called and the method returns null instead
        // of an empty InterceptorModel.
        if (reader.f() == JsonToken.NULL)
        {
            reader.n();

            return null;
        }

        InterceptorModel monitor = new InterceptorModel();

        monitor.fromJson$19(gson,
                            reader,
                            this.fromJsonHelper);

        return monitor;
    }
}
