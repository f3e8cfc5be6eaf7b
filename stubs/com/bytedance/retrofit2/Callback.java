package com.bytedance.retrofit2;

/* Stand-in for the retrofit-like network client of the vendor network stack; requests really go out through okhttp3. */
public interface Callback<T> {
    void onResponse(Call<T> call, SsResponse<T> response);

    void onFailure(Call<T> call, Throwable t);
}
