package com.bytedance.flutter.vessel.dynamic.merge;

/**
 * A patch that is not a well-formed bsdiff patch.
 */
public class PatchFormatException extends Exception {
    public PatchFormatException(String message) {
        super(message);
    }
}
