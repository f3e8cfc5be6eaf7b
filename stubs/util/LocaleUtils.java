package util;

import android.content.Context;
import android.content.res.Configuration;

import java.util.Locale;

/* Stand-in for the ID-verification (cert) SDK core, outside and not served: called members only. */
public final class LocaleUtils {
    private LocaleUtils() {
    }

    /** A context whose resources use the language tag, e.g. "en" or "zh-CN". */
    public static Context wrapContext(Context base, String language) {
        Configuration configuration = new Configuration(base.getResources().getConfiguration());
        configuration.setLocale(Locale.forLanguageTag(language));
        return base.createConfigurationContext(configuration);
    }
}
