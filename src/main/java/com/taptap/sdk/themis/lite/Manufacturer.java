/*
 * Vendor and system-skin categories that a device can be sorted into, with UnKnown meaning that no
 * check matched.
 */
package com.taptap.sdk.themis.lite;

public enum  Manufacturer
{
    UnKnown,
    HUAWEI,
    Emui,
    Honor,
    Oppo,
    Vivo,
    Xiaomi,
    Miui,
    BlackShark,
    OnePlus,
    Samsung,
    Meizu,
    Lenovo,
    Nubia,
    ASUS,
    ZTE,
    Motorola,
    Freeme,
    Coolpad,
    Coosea,
    SSUI,
    OS360,
    Tencent,
    EEBBK,
    Xiaodu,
    GMS
}
