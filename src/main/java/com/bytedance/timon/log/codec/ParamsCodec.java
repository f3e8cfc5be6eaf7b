/*
 * Turns a string-to-string parameter map into one string and back.
 */
package com.bytedance.timon.log.codec;

import java.util.Map;

public interface ParamsCodec {
    Map<String, String> decode(String encoded);

    String encode(Map<String, String> params);
}
