package com.bytedance.article.common.network;

import client.Header;

import http.Body;
import http.CommonParams;
import http.FieldMap;
import http.FormEncoded;
import http.HeaderList;
import http.HttpGet;
import http.HttpPost;
import http.MaxLength;
import http.RequestUrl;

import io.RequestBody;
import io.ResponseStream;

import com.bytedance.retrofit2.Call;

import java.util.List;
import java.util.Map;

/**
 * Request declarations for retrofit2 calls. Every method takes the same leading MaxLength int, a
 * RequestUrl string, a header list and a CommonParams flag, in that order.
 */
public interface ICommonApi {
    /**
     * Map entries are sent as encoded form fields.
     */
    @FormEncoded
    @HttpPost
    public Call<String> postForm(@MaxLength int i_MediaSource, @RequestUrl String s_KeyHash, @FieldMap(encode = true) Map<String, String> map_Key2Value, @HeaderList List<Header> list_Headers, @CommonParams boolean roundCache);

    @HttpGet
    public Call<String> get(@MaxLength int i_MediaSource, @RequestUrl String s_KeyHash, @HeaderList List<Header> list_Headers, @CommonParams boolean roundCache);

    @HttpPost
    public Call<ResponseStream> postDataStream(@MaxLength int i_MediaSource, @RequestUrl String s_KeyHash, @Body RequestBody typedByteArray, @HeaderList List<Header> list_Headers, @CommonParams boolean roundCache);

    @HttpPost
    public Call<String> postData(@MaxLength int i_MediaSource, @RequestUrl String s_KeyHash, @Body RequestBody typedByteArray, @HeaderList List<Header> list_Headers, @CommonParams boolean roundCache);
}
