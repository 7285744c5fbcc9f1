/*
 * Formats one MD5 digest byte as two uppercase hex digits for joinToString; negative bytes print
 * unsigned, so (byte) -1 becomes "FF" and 10 becomes "0A".
 */
package com.taptap.sdk.openlog.internal.log;

import kotlin.jvm.functions.Function1;

import kotlin.jvm.internal.Lambda;

final class ContentMd5Formatter extends Lambda implements Function1 {
    public static final ContentMd5Formatter INSTANCE = new ContentMd5Formatter();

    public final CharSequence invoke(byte b) {
        return String.format("%02X", b);
    }

    @Override
    public Object invoke(Object obj) {
        return invoke(((Number) obj).byteValue()
        );
    }

    ContentMd5Formatter() {
        super(1);
    }
}
