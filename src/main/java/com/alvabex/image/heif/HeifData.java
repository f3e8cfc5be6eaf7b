package com.alvabex.image.heif;

import androidx.annotation.Keep;

/** The decoded image that the native decoder's toRgba fills. */
@Keep
public class HeifData {
}
