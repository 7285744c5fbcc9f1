package com.taptap.sdk.openlog.internal.log;

import com.taptap.sdk.kit.internal.http.hanlder.ITapHttpSign;

import y.l_2;

import z.s_2;

final class HeadersMessageFormatter extends s_2 implements l_2 {
    final ITapHttpSign.HandleData data;

    public final CharSequence invoke(String it) {
        // Gives "key:value" with no space. A key absent from the headers renders as "key:null".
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
