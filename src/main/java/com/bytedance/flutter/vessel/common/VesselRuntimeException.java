package com.bytedance.flutter.vessel.common;

/**
 * An unchecked failure inside the container.
 */
public class VesselRuntimeException extends RuntimeException {
    public VesselRuntimeException(String message) {
        super(message);
    }

    public VesselRuntimeException(String message, Throwable cause) {
        super(message, cause);
    }
}
