package com.bytedance.pitaya.jniwrapper;

/** Marks a class whose members the native engine reads through reflection. */
public interface ReflectionCall {
}
