package com.taptap.sdk.themis.lite;

import android.os.Build;
import android.util.Log;

public class ManufacturerUtil
{
    static Manufacturer mFacturer;

    public static Manufacturer GetManufacturer() {
        return mFacturer;
    }

    public static void InitManufacturer() {
        ManufacturerUtil.mFacturer = Manufacturer.UnKnown;
        detection: {
            if (isXiaomi()) {
                mFacturer = Manufacturer.Xiaomi;
            }
            else if (isMiui()) {
                mFacturer = Manufacturer.Miui;
            }
            else if (isVivo()) {
                mFacturer = Manufacturer.Vivo;
            }
            else if (isOppo()) {
                mFacturer = Manufacturer.Oppo;
            }
            else if (isHuawei()) {
                mFacturer = Manufacturer.HUAWEI;
            }
            else if (isHonor()) {
                mFacturer = Manufacturer.Honor;
            }
            else if (isOnePlus()) {
                mFacturer = Manufacturer.OnePlus;
            }
            else if (isEmui()) {
                mFacturer = Manufacturer.Emui;
            }
            else if (isASUS()) {
                mFacturer = Manufacturer.ASUS;
            }
            else if (isBlackShark()) {
                mFacturer = Manufacturer.BlackShark;
            }
            else if (isSamsung()) {
                mFacturer = Manufacturer.Samsung;
            }
            else if (isMeizu()) {
                mFacturer = Manufacturer.Meizu;
            }
            else if (isLenovo()) {
                mFacturer = Manufacturer.Lenovo;
            }
            else if (isZTE()) {
                mFacturer = Manufacturer.ZTE;
            }
            else if (isNubia()) {
                mFacturer = Manufacturer.Nubia;
            }
            else if (isMotorola()) {
                mFacturer = Manufacturer.Motorola;
            }
            else if (isFreeme()) {
                mFacturer = Manufacturer.Freeme;
            }
            else if (isCoolpad()) {
                mFacturer = Manufacturer.Coolpad;
            }
            else if (isCoosea()) {
                mFacturer = Manufacturer.Coosea;
            }
            else if (isSSUI()) {
                mFacturer = Manufacturer.SSUI;
            }
            else if (is360OS()) {
                mFacturer = Manufacturer.OS360;
            }
            else {
                if (!isTencent()) {
                    break detection;
                }
                mFacturer = Manufacturer.Tencent;
            }
        }
        LogUtil.info(ObfuscatedStringResolver.resolve("") + ManufacturerUtil.mFacturer.toString());
    }

    public static boolean is360OS() {
        return !sysProperty(ObfuscatedStringResolver.resolve(""), ObfuscatedStringResolver.resolve("")).isEmpty();
    }

    public static boolean isASUS() {
        return Build.MANUFACTURER.equalsIgnoreCase(ObfuscatedStringResolver.resolve("")) || Build.BRAND.equalsIgnoreCase(ObfuscatedStringResolver.resolve(""));
    }

    public static boolean isBlackShark() {
        return Build.MANUFACTURER.equalsIgnoreCase(ObfuscatedStringResolver.resolve("")) || Build.BRAND.equalsIgnoreCase(ObfuscatedStringResolver.resolve(""));
    }

    public static boolean isCoolpad() {
        return Build.MANUFACTURER.equalsIgnoreCase(ObfuscatedStringResolver.resolve("")) || Build.BRAND.equalsIgnoreCase(ObfuscatedStringResolver.resolve(""));
    }

    public static boolean isCoosea() {
        return sysProperty(ObfuscatedStringResolver.resolve(""), ObfuscatedStringResolver.resolve("")).equalsIgnoreCase(ObfuscatedStringResolver.resolve(""));
    }

    public static boolean isEmui() {
        return !sysProperty(ObfuscatedStringResolver.resolve(""), ObfuscatedStringResolver.resolve("")).isEmpty();
    }

    public static boolean isFreeme() {
        return !sysProperty(ObfuscatedStringResolver.resolve(""), ObfuscatedStringResolver.resolve("")).isEmpty() || !sysProperty(ObfuscatedStringResolver.resolve(""), ObfuscatedStringResolver.resolve("")).isEmpty();
    }

    public static boolean isHonor() {
        return Build.MANUFACTURER.equalsIgnoreCase(ObfuscatedStringResolver.resolve("")) || Build.BRAND.equalsIgnoreCase(ObfuscatedStringResolver.resolve(""));
    }

    public static boolean isHuawei() {
        return Build.MANUFACTURER.equalsIgnoreCase(ObfuscatedStringResolver.resolve("")) || Build.BRAND.equalsIgnoreCase(ObfuscatedStringResolver.resolve(""));
    }

    public static boolean isLenovo() {
        return Build.MANUFACTURER.equalsIgnoreCase(ObfuscatedStringResolver.resolve("")) || Build.BRAND.equalsIgnoreCase(ObfuscatedStringResolver.resolve("")) || Build.BRAND.equalsIgnoreCase(ObfuscatedStringResolver.resolve(""));
    }

    public static boolean isMeizu() {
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
        return !sysProperty(ObfuscatedStringResolver.resolve(""), ObfuscatedStringResolver.resolve("")).isEmpty() && !sysProperty(ObfuscatedStringResolver.resolve(""), ObfuscatedStringResolver.resolve("")).isEmpty();
    }

    public static boolean isVivo() {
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

    public static String sysProperty(final String s, final String s2) {
        String s3 = null;
        try {
            final Class<?> forName = Class.forName("android.os.SystemProperties");
            s3 = (String) forName.getMethod(ObfuscatedStringResolver.resolve(""), String.class, String.class).invoke(forName, s, s2);
        }
        catch (Throwable t) {
            Log.i(ObfuscatedStringResolver.resolve(""), String.valueOf(t));
        }
        if (s3 == null) {
            s3 = "";
        }
        return s3;
    }
}
