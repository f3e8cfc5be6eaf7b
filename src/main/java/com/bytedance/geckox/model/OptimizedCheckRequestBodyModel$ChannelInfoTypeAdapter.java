/*
 * Gson adapter for CheckRequestBodyModel.ChannelInfo that writes no fields itself. It maps JSON
 * null to Java null and otherwise hands the stream to the model's toJson or fromJson, together
 * with the objects given to the constructor.
 */
package com.bytedance.geckox.model;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

import proguard.optimize.gson.b_2;
import proguard.optimize.gson.d_2;
import proguard.optimize.gson.f_2;

public class OptimizedCheckRequestBodyModel$ChannelInfoTypeAdapter extends TypeAdapter
   implements f_2
   {
   /**
    * These are fixed at construction: gson is passed in both directions, adapters only to toJson,
    * and bindings only to fromJson.
    */
   private Gson gson;
   private b_2 bindings;
   private d_2 adapters;

   public OptimizedCheckRequestBodyModel$ChannelInfoTypeAdapter(Gson     gson,
                                                                           b_2 bindings,
                                                                           d_2    adapters)
   {
       this.gson     = gson;
       this.bindings  = bindings;
       this.adapters = adapters;
   }


   // Implementations for TypeAdapter.

   @Override
   public void write(JsonWriter jsonWriter, Object object) throws IOException
   {
       if (object == null)
       {
           jsonWriter.nullValue();
           return;
       }

       // Null has already been handled above, so any other value that is not a ChannelInfo throws
       // ClassCastException here.
       CheckRequestBodyModel.ChannelInfo object2 =
           (CheckRequestBodyModel.ChannelInfo)object;

       object2.toJson(gson, jsonWriter, adapters);
   }


   @Override
   public Object read(JsonReader jsonReader) throws IOException
   {
       if (jsonReader.peek() == JsonToken.NULL)
       {
           // nextNull consumes the null that peek only inspected, so the reader moves past it
           // before null is returned.
           jsonReader.nextNull();
           return null;
       }

       CheckRequestBodyModel.ChannelInfo object =
           new CheckRequestBodyModel.ChannelInfo();

       object.fromJson(gson, jsonReader, bindings);

       return object;
   }
}
