package com.ss.android.bytedcert.adapter.network;

import Q9.b_2;

import R9.A_2;
import R9.G_2;
import R9.a_2;
import R9.d;
import R9.f_2;
import R9.g_2;
import R9.h_2;
import R9.l_2;
import R9.o_2;
import R9.q_2;
import R9.t_2;
import R9.w_2;

import U9.j_2;
import U9.k_2;

import com.bytedance.retrofit2.Call;

import java.util.List;
import java.util.Map;

/**
 * Every method takes noneConfig first and gets the endpoint as a separate parameter.
 */
public interface NetService {

    @h_2
    Call<String> doGet(@a_2 boolean noneConfig, @G_2 String endPoint, @A_2 Map<String, String> headers, @l_2 List<b_2> queries, @d Object object);

    @g_2
    @t_2
    Call<String> doPost(@a_2 boolean noneConfig, @G_2 String endPoint, @l_2 List<b_2> queries, @f_2 Map<String, String> params, @d Object object);


    @t_2
    Call<String> postBody(@a_2 boolean noneConfig, @G_2 String endPoint, @l_2 List<b_2> queries, @R9.b_2 k_2 body, @d Object object);

    /**
     * The only call with its own timeout, in milliseconds, and the only one without the trailing
     * Object argument.
     */
    @q_2
    @t_2
    Call<String> postMultiPart(@a_2 boolean noneConfig, @o_2 int timeoutMs, @G_2 String endPoint, @A_2 Map<String, String> header, @w_2 Map<String, j_2> multiPartParams, @l_2 List<b_2> queries);
}
