package com.umeng.message;

/** Stand-in for the vendor push SDK's token-change notice (mangled name kept): keeps the previous token. */
public final class b_2 {
    private static final b_2 INSTANCE = new b_2();
    private volatile String previousToken;

    public static b_2 a() {
        return INSTANCE;
    }

    public void a(String previous) {
        previousToken = previous;
    }

    public String getPreviousToken() {
        return previousToken;
    }
}
