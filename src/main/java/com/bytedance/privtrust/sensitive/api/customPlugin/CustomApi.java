package com.bytedance.privtrust.sensitive.api.customPlugin;

import f.f.b.g_2;

public final class CustomApi {

    /**
     * Returns the word with "Hello " in front, e.g. "World!" gives "Hello World!".
     */
    public final String hello(String word) {
        g_2.c(word, "word");

        return "Hello " + word;
    }
}
