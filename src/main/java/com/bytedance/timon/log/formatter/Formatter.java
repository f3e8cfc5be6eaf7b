/*
 * Renders a log package as text under a format with its own name.
 */
package com.bytedance.timon.log.formatter;

import com.bytedance.timon.log.model.LogPackage;

public interface Formatter {
    String format(LogPackage logPackage);

    String name();
}
