/*
 * Gson-mapped extra_info block of a Strategy holding one argument list; its wildcard element type
 * leaves Gson to build its default types, such as maps, strings and doubles.
 */
package com.bytedance.privacy.toolkit.strategy;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ExtraInfo {
    @SerializedName("argument")
    private List<?> argument;

    public List<?> getArgument() {
        return argument;
    }

    public void setArgument(List<?> argument) {
        this.argument = argument;
    }

    @Override
    public String toString() {
        return "ExtraInfo{" +
                "argument=" + argument +
                '}';
    }
}
