/*
 * Parses version strings of the form major.minor.patch with optional -preRelease and +build parts,
 * and orders them. parse wraps construction so any string the regex or int parsing rejects becomes
 * InvalidDartVersionException. compareTo orders by the three numbers, then puts a release above
 * its pre-releases, then compares pre-release and build text with compareLists.
 * compareWithoutPostfix and isValid look only at the numbers. Static helpers read the host app's
 * version code, meta-data and versionName through VesselDynamic's context.
 */
package com.bytedance.flutter.vessel.dynamic.util;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.bytedance.flutter.vessel.dynamic.VesselDynamic;
import com.bytedance.flutter.vessel.dynamic.log.DynamicLogger;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Version implements Comparable<Version> {
    private static final String VERSION_REGEX =
            "^(\\d+)\\.(\\d+)\\.(\\d+)(-([0-9A-Za-z-]+(\\.[0-9A-Za-z-]+)*))?(\\+([0-9A-Za-z-]+(\\.[0-9A-Za-z-]+)*))?$";

    private static final String TAG = "Version";

    private final String text;
    private final int major;
    private final int minor;
    private final int patch;
    private final String preRelease;
    private final String build;

    public static class InvalidDartVersionException extends Exception {
        public InvalidDartVersionException(String input) {
            super("Invalid dart version code: " + input);
        }
    }

    public static Version parse(String text) throws InvalidDartVersionException {
        Version version;
        try {
            // Besides a non-matching string, null text or a number too big for int (such as
            // 99999999999.0.0) fails during construction and is wrapped the same way.
            version = new Version(text);
        } catch (Exception e) {
            throw new InvalidDartVersionException(text);
        }
        return version;
    }

    /**
     * pattern: {major}.{minor}.{patch}[-{preRelease}][+{build}]
     */
    private Version(String text) {
        this.text = text;

        // Example: 1.2.3-beta.1+exp.sha gives major 1, minor 2, patch 3, group 5 beta.1 and group
        // 8 exp.sha; groups 4 and 7 still carry the leading - and +, so they are skipped. Absent
        // parts stay null.
        Matcher m = Pattern.compile(VERSION_REGEX).matcher(this.text);
        if (!m.find()) {
            throw new IllegalArgumentException();
        }
        major = Integer.parseInt(m.group(1));
        minor = Integer.parseInt(m.group(2));
        patch = Integer.parseInt(m.group(3));
        preRelease = m.group(5);
        build = m.group(8);
    }

    /**
     * Compares major, minor and patch only.
     */
    public int compareWithoutPostfix(@NonNull Version other) {
        if (major != other.major) {
            return compareInt(major, other.major);
        }
        if (minor != other.minor) {
            return compareInt(minor, other.minor);
        }
        if (patch != other.patch) {
            return compareInt(patch, other.patch);
        }
        return 0;
    }

    @Override
    public int compareTo(@NonNull Version other) {
        if (major != other.major) {
            return compareInt(major, other.major);
        }
        if (minor != other.minor) {
            return compareInt(minor, other.minor);
        }
        if (patch != other.patch) {
            return compareInt(patch, other.patch);
        }

        // a release ranks above a pre-release
        if (!isPreRelease() && other.isPreRelease()) {
            return 1;
        } else if (!other.isPreRelease() && isPreRelease()) {
            return -1;
        }

        // preRelease diff
        int preReleaseComp = compareLists(preRelease, other.preRelease);
        if (preReleaseComp != 0) {
            return preReleaseComp;
        }

        // preRelease same
        if (!isBuild() && other.isBuild()) {
            return -1;
        } else if (!other.isBuild() && isBuild()) {
            return 1;
        }

        int buildComp = compareLists(build, other.build);
        return buildComp;
    }

    private boolean isPreRelease() {
        return !TextUtils.isEmpty(preRelease);
    }

    private boolean isBuild() {
        return !TextUtils.isEmpty(build);
    }

    /*
     * Compares character by character: the shorter string ranks lower once
     * it runs out, and a digit ranks below any non-digit character.
     */
    private int compareLists(String list, String other) {
        String l = (list == null) ? "" : list;
        String o = (other == null) ? "" : other;
        // Loops to the longer length so that running out shows as a null character on that side;
        // equal strings, including two empty ones, end with 0.
        for (int i = 0; i < Math.max(l.length(), o.length()); i++) {
            Character lc = (i < l.length()) ? l.charAt(i) : null;
            Character oc = (i < o.length()) ? o.charAt(i) : null;
            if (lc == null) {
                return -1;
            } else if (oc == null) {
                return 1;
            }

            if (!lc.equals(oc)) {
                if (Character.isDigit(lc)) {
                    if (Character.isDigit(oc)) {
                        // With two digits, Character.compareTo returns the code difference, so '7'
                        // against '3' gives 4, not 1.
                        return lc.compareTo(oc);
                    } else {
                        return -1;
                    }
                } else if (Character.isDigit(oc)) {
                    return 1;
                } else {
                    return lc.compareTo(oc);
                }
            }
        }
        return 0;
    }

    @Override
    public String toString() {
        return text;
    }

    private static int compareInt(int x, int y) {
        // Returns only -1, 0 or 1 instead of subtracting, so large differences cannot overflow.
        return x < y ? -1 : ((x == y) ? 0 : 1);
    }

    /**
     * Return >= minVersion && <= maxVersion
     */
    public boolean isValid(Version minVersion, Version maxVersion) {
        // Both bounds are inclusive and ignore pre-release and build, so 1.2.3-beta passes a
        // minimum of 1.2.3; a null bound leaves that side open.
        if (minVersion != null && compareWithoutPostfix(minVersion) < 0) {
            return false;
        }
        if (maxVersion != null && compareWithoutPostfix(maxVersion) > 0) {
            return false;
        }
        return true;
    }

    public static int getBaseVersionCode(boolean useVersionCode) {
        try {
            PackageManager pm = VesselDynamic.getContext().getPackageManager();
            // true reads the package's versionCode; false reads the integer meta-data
            // UPDATE_VERSION_CODE, where a missing key gives 0 from Bundle.getInt and absent
            // meta-data throws and is caught. Any failure is logged and yields 0.
            if (useVersionCode) {
                String pkgName = VesselDynamic.getContext().getPackageName();
                return pm.getPackageInfo(pkgName, 0).versionCode;
            } else {
                ApplicationInfo appInfo = pm.getApplicationInfo(VesselDynamic.getContext().getPackageName(), PackageManager.GET_META_DATA);
                return appInfo.metaData.getInt("UPDATE_VERSION_CODE");
            }
        } catch (Exception e) {
            DynamicLogger.e(TAG, "getBaselineVersionStr exception:", e);
        }

        return 0;
    }

    public static boolean canUseCustomVersionCode() {
        try {
            PackageManager pm = VesselDynamic.getContext().getPackageManager();
            ApplicationInfo appInfo = pm.getApplicationInfo(VesselDynamic.getContext().getPackageName(), PackageManager.GET_META_DATA);
            // Lets callers tell a stored UPDATE_VERSION_CODE apart from the 0 that
            // getBaseVersionCode(false) returns when the key is absent.
            return appInfo.metaData.containsKey("UPDATE_VERSION_CODE");
        } catch (Exception e) {
            DynamicLogger.e(TAG, "getBaselineVersionStr exception:", e);
        }
        return false;
    }

    public static Version getBaselineVersionInApk() {
        try {
            PackageManager pm = VesselDynamic.getContext().getPackageManager();
            String pkgName = VesselDynamic.getContext().getPackageName();
            PackageInfo pkgInfo = pm.getPackageInfo(pkgName, 0);
            // A versionName outside the pattern, such as 1.2, makes parse throw, so the method
            // logs and returns null.
            return Version.parse(pkgInfo.versionName);
        } catch (Exception e) {
            DynamicLogger.e(TAG, "getBaselineVersionStr exception:", e);
        }

        return null;
    }
}
