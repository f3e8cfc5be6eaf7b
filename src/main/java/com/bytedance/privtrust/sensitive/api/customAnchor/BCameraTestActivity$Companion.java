/*
 * Empty class whose instance fills the activity's Companion field.
 */
package com.bytedance.privtrust.sensitive.api.customAnchor;

public final class BCameraTestActivity$Companion {
    BCameraTestActivity$Companion() {
    }
}
