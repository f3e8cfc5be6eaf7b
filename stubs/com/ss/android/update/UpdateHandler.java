package com.ss.android.update;

/** Stand-in for the update SDK's default handler of a found update. */
public class UpdateHandler {
}
