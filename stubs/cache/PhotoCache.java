package cache;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import photo.CapturedPhoto;

/* Stand-in for the ID-verification (cert) SDK core, outside and not served: called members only. */
/** Taken ID photos by type ("back", "front", "hold") until the flow sends them. */
public final class PhotoCache {
    public static final Map<String, CapturedPhoto> cache = Collections.synchronizedMap(new HashMap<>());

    private PhotoCache() {
    }
}
