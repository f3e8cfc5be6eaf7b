/*
 * Declares a Retrofit-style service whose calls take their full endpoint through @Url at call time
 * instead of fixed paths. Every method's first argument is an @AddCommonParam flag. Headers come
 * in as a @HeaderList, and GET and multipart also take a @HeaderMap. Three calls carry an
 * @ExtraInfo object passed through to the client.
 */
package com.ss.android.bytedcert.adapter.network;

import com.bytedance.retrofit2.Call;
import com.bytedance.retrofit2.client.Header;
import com.bytedance.retrofit2.http.AddCommonParam;
import com.bytedance.retrofit2.http.Body;
import com.bytedance.retrofit2.http.ExtraInfo;
import com.bytedance.retrofit2.http.FieldMap;
import com.bytedance.retrofit2.http.FormUrlEncoded;
import com.bytedance.retrofit2.http.HeaderList;
import com.bytedance.retrofit2.http.HeaderMap;
import com.bytedance.retrofit2.http.HttpGet;
import com.bytedance.retrofit2.http.HttpPost;
import com.bytedance.retrofit2.http.MaxLength;
import com.bytedance.retrofit2.http.Multipart;
import com.bytedance.retrofit2.http.PartMap;
import com.bytedance.retrofit2.http.Url;
import com.bytedance.retrofit2.mime.TypedOutput;

import java.util.List;
import java.util.Map;

public interface NetService {

    @HttpGet
    Call<String> doGet(@AddCommonParam boolean noneConfig, @Url String endPoint, @HeaderMap Map<String, String> headers, @HeaderList List<Header> queries, @ExtraInfo Object object);

    @FormUrlEncoded
    @HttpPost
    Call<String> doPost(@AddCommonParam boolean noneConfig, @Url String endPoint, @HeaderList List<Header> queries, @FieldMap Map<String, String> params, @ExtraInfo Object object);


    /**
     * The body is sent exactly as given under its own MIME type, with no form encoding.
     */
    @HttpPost
    Call<String> postBody(@AddCommonParam boolean noneConfig, @Url String endPoint, @HeaderList List<Header> queries, @Body TypedOutput body, @ExtraInfo Object object);

    @Multipart
    @HttpPost
    Call<String> postMultiPart(@AddCommonParam boolean noneConfig, @MaxLength int timeoutMs, @Url String endPoint, @HeaderMap Map<String, String> header, @PartMap Map<String, TypedOutput> multiPartParams, @HeaderList List<Header> queries);
}
