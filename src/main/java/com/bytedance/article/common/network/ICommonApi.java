/*
 * Declares four HTTP requests for the retrofit2 client: a form POST and a GET that return the body
 * as a String, and two body-carrying POSTs, one handing back the raw TypedInput and one a String.
 */
package com.bytedance.article.common.network;

import com.bytedance.retrofit2.client.Header;

import com.bytedance.retrofit2.http.AddCommonParam;
import com.bytedance.retrofit2.http.Body;
import com.bytedance.retrofit2.http.FieldMap;
import com.bytedance.retrofit2.http.FormUrlEncoded;
import com.bytedance.retrofit2.http.HeaderList;
import com.bytedance.retrofit2.http.HttpGet;
import com.bytedance.retrofit2.http.HttpPost;
import com.bytedance.retrofit2.http.MaxLength;
import com.bytedance.retrofit2.http.Url;

import com.bytedance.retrofit2.mime.TypedInput;
import com.bytedance.retrofit2.mime.TypedOutput;

import com.bytedance.retrofit2.Call;

import java.util.List;
import java.util.Map;

/**
 * Request declarations for retrofit2 calls. Every method takes the same leading MaxLength int, a
 * Url string, a header list and an AddCommonParam flag, in that order.
 */
public interface ICommonApi {
    /**
     * Each map entry becomes one url-encoded form field in the request body.
     */
    @FormUrlEncoded
    @HttpPost
    public Call<String> postForm(@MaxLength int i_MediaSource, @Url String s_KeyHash, @FieldMap(encode = true) Map<String, String> map_Key2Value, @HeaderList List<Header> list_Headers, @AddCommonParam boolean roundCache);

    /**
     * Carries no body, so the URL, headers and common-param flag alone shape the request.
     */
    @HttpGet
    public Call<String> get(@MaxLength int i_MediaSource, @Url String s_KeyHash, @HeaderList List<Header> list_Headers, @AddCommonParam boolean roundCache);

    /**
     * Takes the same arguments as postData below, but the response comes back as a TypedInput for
     * the caller to read itself.
     */
    @HttpPost
    public Call<TypedInput> postDataStream(@MaxLength int i_MediaSource, @Url String s_KeyHash, @Body TypedOutput typedByteArray, @HeaderList List<Header> list_Headers, @AddCommonParam boolean roundCache);

    @HttpPost
    public Call<String> postData(@MaxLength int i_MediaSource, @Url String s_KeyHash, @Body TypedOutput typedByteArray, @HeaderList List<Header> list_Headers, @AddCommonParam boolean roundCache);
}
