package com.bytedance.crash.entity;

/**
 * Stand-in for the crash SDK's event body (mangled name kept, as the test tool's crash-monitor
 * callbacks receive it); a() is the event's type.
 */
public class e_2 {
    private final String type;

    public e_2(String type) {
        this.type = type;
    }

    public String a() {
        return type;
    }
}
