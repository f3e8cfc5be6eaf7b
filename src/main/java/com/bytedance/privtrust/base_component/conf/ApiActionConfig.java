/*
 * Holds the monitoring settings for one API method, which is identified by its class name and
 * method name. The settings are a numeric id, three flags (monitor, intercept and frequency
 * intercept) and allowed and denied region strings. The class and method names are final, while
 * the id, flags and region strings can be changed through setters after construction. The masked
 * constructor fills in defaults and then hands off to the primary constructor, which rejects null
 * strings before storing anything.
 */
package com.bytedance.privtrust.base_component.conf;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class ApiActionConfig {
    private int id;
    private boolean isMonitor;
    private boolean isIntercept;
    private boolean isFrqIntercept;
    private final String methodName;
    private final String className;
    private String allowRegions;
    private String denyRegions;

    // Each set bit in defaultsMask replaces the matching argument with its default value.
    public ApiActionConfig(String methodName, String className, int id, boolean isMonitor, boolean isIntercept, boolean isFrqIntercept, String allowRegions, String denyRegions, int defaultsMask, DefaultConstructorMarker marker) {
        // Only bits 0x8 through 0x80 are tested, so methodName, className and id always pass
        // through unchanged, and the marker is ignored. For example, mask 0x50 forces isIntercept
        // to false and allowRegions to "" and keeps the other arguments as given.
        this(methodName, className, id, (defaultsMask & 8) != 0 ? false : isMonitor, (defaultsMask & 0x10) != 0 ? false : isIntercept, (defaultsMask & 0x20) != 0 ? false : isFrqIntercept, (defaultsMask & 0x40) != 0 ? "" : allowRegions, (defaultsMask & 0x80) != 0 ? "" : denyRegions);
    }

    public ApiActionConfig(String methodName, String className, int id, boolean isMonitor, boolean isIntercept, boolean isFrqIntercept, String allowRegions, String denyRegions) {
        // All four null checks run before any field is assigned, so a null string fails
        // construction instead of leaving a half-filled object.
        Intrinsics.checkParameterIsNotNull(methodName, "methodName");
        Intrinsics.checkParameterIsNotNull(className, "className");
        Intrinsics.checkParameterIsNotNull(allowRegions, "allowRegions");
        Intrinsics.checkParameterIsNotNull(denyRegions, "denyRegions");
        this.methodName = methodName;
        this.className = className;
        this.id = id;
        this.isMonitor = isMonitor;
        this.isIntercept = isIntercept;
        this.isFrqIntercept = isFrqIntercept;
        this.allowRegions = allowRegions;
        this.denyRegions = denyRegions;
    }

    public final int getId() {
        return id;
    }

    public final String getMethodName() {
        return methodName;
    }

    public final boolean isMonitor() {
        return isMonitor;
    }

    public final boolean isIntercept() {
        return isIntercept;
    }

    public final boolean isFrqIntercept() {
        return isFrqIntercept;
    }

    /**
     * Joins the two names with a dot, so className "a.B" and methodName "run" give "a.B.run".
     */
    public final String getClassMethodName() {
        return className + "." + methodName;
    }

    public final String getAllowRegions() {
        return allowRegions;
    }

    public final void setAllowRegions(String allowRegions) {
        // Applies the same non-null rule as the constructor, so the region fields never hold null.
        Intrinsics.checkParameterIsNotNull(allowRegions, "<set-?>");
        this.allowRegions = allowRegions;
    }

    public final String getDenyRegions() {
        return denyRegions;
    }

    public final void setDenyRegions(String denyRegions) {
        Intrinsics.checkParameterIsNotNull(denyRegions, "<set-?>");
        this.denyRegions = denyRegions;
    }

    public final void setId(int id) {
        this.id = id;
    }

    public final void setMonitor(boolean isMonitor) {
        this.isMonitor = isMonitor;
    }

    public final void setIntercept(boolean isIntercept) {
        this.isIntercept = isIntercept;
    }

    public final void setFrqIntercept(boolean isFrqIntercept) {
        this.isFrqIntercept = isFrqIntercept;
    }

    public final String getClassName() {
        return className;
    }
}
