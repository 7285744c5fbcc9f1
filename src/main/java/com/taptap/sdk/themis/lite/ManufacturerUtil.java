/*
 * Sorts the current device into one Manufacturer value using Build fields and system properties,
 * and caches the result in a static field. InitManufacturer runs the checks in a fixed order and
 * keeps the first one that matches, so that order decides the result on devices that pass several
 * checks. Until InitManufacturer runs, GetManufacturer returns null. Each check either compares
 * Build.MANUFACTURER and Build.BRAND ignoring case, or reads a system property through
 * sysProperty, where a non-empty value counts as a hit.
 */
package com.taptap.sdk.themis.lite;

import android.os.Build;
import android.util.Log;

public class ManufacturerUtil
{
    /**
     * Package-private and unsynchronised; it is null before InitManufacturer runs and is rewritten
     * on every call to it.
     */
    static Manufacturer manufacturer;

    /**
     * Returns the cached value without computing it, so InitManufacturer has to run first.
     */
    public static Manufacturer GetManufacturer() {
        return manufacturer;
    }

    public static void InitManufacturer() {
        // Resetting first means a repeat call with no match leaves UnKnown rather than the
        // previous result.
        ManufacturerUtil.manufacturer = Manufacturer.UnKnown;
        // Order matters: a device that passes both isXiaomi and isMiui is recorded as Xiaomi,
        // because the else-if chain stops at the first true check. Later entries such as Tencent
        // are reached only when every earlier check fails.
        if (isXiaomi()) {
            manufacturer = Manufacturer.Xiaomi;
        }
        else if (isMiui()) {
            manufacturer = Manufacturer.Miui;
        }
        else if (isVivo()) {
            manufacturer = Manufacturer.Vivo;
        }
        else if (isOppo()) {
            manufacturer = Manufacturer.Oppo;
        }
        else if (isHuawei()) {
            manufacturer = Manufacturer.HUAWEI;
        }
        else if (isHonor()) {
            manufacturer = Manufacturer.Honor;
        }
        else if (isOnePlus()) {
            manufacturer = Manufacturer.OnePlus;
        }
        else if (isEmui()) {
            manufacturer = Manufacturer.Emui;
        }
        else if (isASUS()) {
            manufacturer = Manufacturer.ASUS;
        }
        else if (isBlackShark()) {
            manufacturer = Manufacturer.BlackShark;
        }
        else if (isSamsung()) {
            manufacturer = Manufacturer.Samsung;
        }
        else if (isMeizu()) {
            manufacturer = Manufacturer.Meizu;
        }
        else if (isLenovo()) {
            manufacturer = Manufacturer.Lenovo;
        }
        else if (isZTE()) {
            manufacturer = Manufacturer.ZTE;
        }
        else if (isNubia()) {
            manufacturer = Manufacturer.Nubia;
        }
        else if (isMotorola()) {
            manufacturer = Manufacturer.Motorola;
        }
        else if (isFreeme()) {
            manufacturer = Manufacturer.Freeme;
        }
        else if (isCoolpad()) {
            manufacturer = Manufacturer.Coolpad;
        }
        else if (isCoosea()) {
            manufacturer = Manufacturer.Coosea;
        }
        else if (isSSUI()) {
            manufacturer = Manufacturer.SSUI;
        }
        else if (is360OS()) {
            manufacturer = Manufacturer.OS360;
        }
        else if (isTencent()) {
            manufacturer = Manufacturer.Tencent;
        }
        // Logs the chosen value, which is non-null by this point and is at least UnKnown.
        LogUtil.info(ObfuscatedStringResolver.resolve("") + ManufacturerUtil.manufacturer.toString());
    }

    public static boolean is360OS() {
        // sysProperty turns any read failure into the empty string, so a property that cannot be
        // read counts as absent here.
        return !sysProperty(ObfuscatedStringResolver.resolve(""), ObfuscatedStringResolver.resolve("")).isEmpty();
    }

    public static boolean isASUS() {
        // equalsIgnoreCase needs the whole manufacturer or brand value to match, ignoring only
        // case; a substring does not count.
        return Build.MANUFACTURER.equalsIgnoreCase(ObfuscatedStringResolver.resolve("")) || Build.BRAND.equalsIgnoreCase(ObfuscatedStringResolver.resolve(""));
    }

    public static boolean isBlackShark() {
        return Build.MANUFACTURER.equalsIgnoreCase(ObfuscatedStringResolver.resolve("")) || Build.BRAND.equalsIgnoreCase(ObfuscatedStringResolver.resolve(""));
    }

    public static boolean isCoolpad() {
        return Build.MANUFACTURER.equalsIgnoreCase(ObfuscatedStringResolver.resolve("")) || Build.BRAND.equalsIgnoreCase(ObfuscatedStringResolver.resolve(""));
    }

    public static boolean isCoosea() {
        // Unlike the presence checks, this one compares the property's value with an expected
        // string, ignoring case.
        return sysProperty(ObfuscatedStringResolver.resolve(""), ObfuscatedStringResolver.resolve("")).equalsIgnoreCase(ObfuscatedStringResolver.resolve(""));
    }

    public static boolean isEmui() {
        return !sysProperty(ObfuscatedStringResolver.resolve(""), ObfuscatedStringResolver.resolve("")).isEmpty();
    }

    public static boolean isFreeme() {
        // Either of the two properties being non-empty is enough for a match.
        return !sysProperty(ObfuscatedStringResolver.resolve(""), ObfuscatedStringResolver.resolve("")).isEmpty() || !sysProperty(ObfuscatedStringResolver.resolve(""), ObfuscatedStringResolver.resolve("")).isEmpty();
    }

    public static boolean isHonor() {
        return Build.MANUFACTURER.equalsIgnoreCase(ObfuscatedStringResolver.resolve("")) || Build.BRAND.equalsIgnoreCase(ObfuscatedStringResolver.resolve(""));
    }

    public static boolean isHuawei() {
        return Build.MANUFACTURER.equalsIgnoreCase(ObfuscatedStringResolver.resolve("")) || Build.BRAND.equalsIgnoreCase(ObfuscatedStringResolver.resolve(""));
    }

    public static boolean isLenovo() {
        // Matches on the manufacturer or on either of two brand values.
        return Build.MANUFACTURER.equalsIgnoreCase(ObfuscatedStringResolver.resolve("")) || Build.BRAND.equalsIgnoreCase(ObfuscatedStringResolver.resolve("")) || Build.BRAND.equalsIgnoreCase(ObfuscatedStringResolver.resolve(""));
    }

    public static boolean isMeizu() {
        // The third test is looser: the upper-cased display build string only has to contain the
        // target text.
        return Build.MANUFACTURER.equalsIgnoreCase(ObfuscatedStringResolver.resolve("")) || Build.BRAND.equalsIgnoreCase(ObfuscatedStringResolver.resolve(""))
                || Build.DISPLAY.toUpperCase().contains(ObfuscatedStringResolver.resolve(""));
    }

    public static boolean isMiui() {
        return !sysProperty(ObfuscatedStringResolver.resolve(""), ObfuscatedStringResolver.resolve("")).isEmpty();
    }

    public static boolean isMotorola() {
        return Build.MANUFACTURER.equalsIgnoreCase(ObfuscatedStringResolver.resolve("")) || Build.BRAND.equalsIgnoreCase(ObfuscatedStringResolver.resolve(""));
    }

    public static boolean isNubia() {
        return Build.MANUFACTURER.equalsIgnoreCase(ObfuscatedStringResolver.resolve("")) || Build.BRAND.equalsIgnoreCase(ObfuscatedStringResolver.resolve(""));
    }

    public static boolean isOnePlus() {
        return Build.MANUFACTURER.equalsIgnoreCase(ObfuscatedStringResolver.resolve("")) || Build.BRAND.equalsIgnoreCase(ObfuscatedStringResolver.resolve(""));
    }

    public static boolean isOppo() {
        // Any one of four tests is enough: the manufacturer, either of two brand values, or a
        // non-empty system property.
        return Build.MANUFACTURER.equalsIgnoreCase(ObfuscatedStringResolver.resolve("")) || Build.BRAND.equalsIgnoreCase(ObfuscatedStringResolver.resolve(""))
                || Build.BRAND.equalsIgnoreCase(ObfuscatedStringResolver.resolve("")) || !sysProperty(ObfuscatedStringResolver.resolve(""), ObfuscatedStringResolver.resolve("")).isEmpty();
    }

    public static boolean isSSUI() {
        return !sysProperty(ObfuscatedStringResolver.resolve(""), ObfuscatedStringResolver.resolve("")).isEmpty();
    }

    public static boolean isSamsung() {
        return Build.MANUFACTURER.equalsIgnoreCase(ObfuscatedStringResolver.resolve("")) || Build.BRAND.equalsIgnoreCase(ObfuscatedStringResolver.resolve(""));
    }

    public static boolean isTencent() {
        // Both properties must be non-empty here, unlike the either-or checks above.
        return !sysProperty(ObfuscatedStringResolver.resolve(""), ObfuscatedStringResolver.resolve("")).isEmpty() && !sysProperty(ObfuscatedStringResolver.resolve(""), ObfuscatedStringResolver.resolve("")).isEmpty();
    }

    public static boolean isVivo() {
        // Falls back to a system property when neither the manufacturer nor the brand matches.
        return Build.MANUFACTURER.equalsIgnoreCase(ObfuscatedStringResolver.resolve("")) || Build.BRAND.equalsIgnoreCase(ObfuscatedStringResolver.resolve(""))
                || !sysProperty(ObfuscatedStringResolver.resolve(""), ObfuscatedStringResolver.resolve("")).isEmpty();
    }

    public static boolean isXiaomi() {
        return Build.MANUFACTURER.equalsIgnoreCase(ObfuscatedStringResolver.resolve("")) || Build.BRAND.equalsIgnoreCase(ObfuscatedStringResolver.resolve(""))
                || Build.BRAND.equalsIgnoreCase(ObfuscatedStringResolver.resolve(""));
    }

    public static boolean isZTE() {
        return Build.MANUFACTURER.equalsIgnoreCase(ObfuscatedStringResolver.resolve("")) || Build.BRAND.equalsIgnoreCase(ObfuscatedStringResolver.resolve(""));
    }

    /**
     * Reads a system property by reflection on the hidden android.os.SystemProperties class,
     * invoking its method that takes two String arguments with the key and the default. Any
     * failure, such as a missing class or method, denied access or an invocation error, is logged
     * and swallowed. A null result becomes the empty string, so callers never receive null.
     */
    public static String sysProperty(final String key, final String defaultValue) {
        String value = null;
        try {
            final Class<?> systemProperties = Class.forName("android.os.SystemProperties");
            value = (String) systemProperties.getMethod(ObfuscatedStringResolver.resolve(""), String.class, String.class).invoke(systemProperties, key, defaultValue);
        }
        catch (Throwable t) {
            Log.i(ObfuscatedStringResolver.resolve(""), String.valueOf(t));
        }
        // Covers both a caught failure and a getter that returns null.
        if (value == null) {
            value = "";
        }
        return value;
    }
}
