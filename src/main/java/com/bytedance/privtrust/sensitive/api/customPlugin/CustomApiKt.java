/*
 * Entry point that creates one CustomApi and greets two words, dropping both returned strings; the
 * String-array main only delegates to the no-argument main.
 */
package com.bytedance.privtrust.sensitive.api.customPlugin;

public final class CustomApiKt {
    public static final void main() {

        CustomApi customApi = new CustomApi();

        customApi.hello("World!");
        customApi.hello("Android!");
    }

    public static void main(String[] args) {
        main();
    }
}
