/*
 * Turns a header name into a "name:value" line using the headers of the captured request data,
 * such as "x-log-apiversion:0.6.0", for building the signed header block.
 */
package com.taptap.sdk.openlog.internal.log;

import com.taptap.sdk.kit.internal.http.hanlder.ITapHttpSign;

import kotlin.jvm.functions.Function1;

import kotlin.jvm.internal.Lambda;

final class HeadersMessageFormatter extends Lambda implements Function1 {
    final ITapHttpSign.HandleData data;

    public final CharSequence invoke(String it) {
        return it + ":" + data.getHeaders().get(it);
    }

    @Override
    public Object invoke(Object obj) {
        return invoke((String) obj);
    }

    HeadersMessageFormatter(ITapHttpSign.HandleData data) {
        super(1);
        this.data = data;
    }
}
