package com.ss.android.fastconfig;

import androidx.core.content.FileProvider;

/** The file provider of "<package>.saitama.provider", which shares downloaded lab videos. */
public class SaitamaFileProvider extends FileProvider {
}
