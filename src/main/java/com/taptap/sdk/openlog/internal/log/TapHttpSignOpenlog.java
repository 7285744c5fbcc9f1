/*
 * Signs log upload requests. It supplies the client_id query parameter and, for POST, the x-log
 * headers. handle then hashes the compressed body and adds size and hash headers. It builds a
 * newline-joined string of method, Content-MD5, content type, sorted x-log headers and URL path,
 * signs it with HMAC-SHA1 keyed by the client token, and puts the result in an Authorization
 * header. handle reads the headers already in the request data, so the x-log headers from
 * getHeaders must be there before it runs to be covered by the signature.
 */
package com.taptap.sdk.openlog.internal.log;

import com.taptap.sdk.kit.internal.http.TapHttpUtil;
import com.taptap.sdk.kit.internal.http.hanlder.ITapHttpSign;
import com.taptap.sdk.kit.internal.utils.PlatformXUA;
import com.taptap.sdk.openlog.internal.TapOpenlogInner;

import java.io.IOException;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kotlin.TuplesKt;

import kotlin.collections.ArraysKt;
import kotlin.collections.CollectionsKt;
import kotlin.collections.MapsKt;

/**
 * 日志数据签名
 */
public final class TapHttpSignOpenlog implements ITapHttpSign {

    @Override
    public Map<String, String> getFixQueryParams() {
        return MapsKt.mutableMapOf(TuplesKt.to("client_id", TapOpenlogInner.INSTANCE.getClientId()));
    }

    @Override
    public Map<String, String> getHeaders(String moduleName, String moduleVersion, String method) {
        if ("POST".equals(method)) {
            String userAgent = PlatformXUA.getTrackUA();
            return MapsKt.mutableMapOf(
                    TuplesKt.to("User-Agent", userAgent),
                    TuplesKt.to("Accept", "*/*"),
                    TuplesKt.to("x-log-apiversion", APIVERSION_0_6_0),
                    TuplesKt.to("x-log-compresstype", COMPRESSTYPE_LZ4),
                    TuplesKt.to("x-log-signaturemethod", SIGNATUREMETHOD_HMAC),
                    TuplesKt.to("x-log-timestamp", String.valueOf(System.currentTimeMillis()))
            );
        } else if ("GET".equals(method)) {
            // Requests other than POST get an empty mutable map and carry no x-log headers.
            return new LinkedHashMap<>();
        }

        return new LinkedHashMap<>();
    }

    @Override
    public void handle(HandleData data) throws IOException, NoSuchAlgorithmException {
        URL url = new URL(data.getUrl());
        String path = url.getPath();
        MessageDigest messageDigest = MessageDigest.getInstance("MD5");
        // The hash covers the compressed bytes actually sent, while x-log-bodyrawsize below
        // reports the length of the uncompressed content.
        byte[] digest = messageDigest.digest(data.getCompressContent());
        // MD5
        String contentMD5 = ArraysKt.joinToString(digest, "", "", "", -1, "...", ContentMd5Formatter.INSTANCE);
        data.getHeaders().put("Content-MD5", contentMD5);
        data.getHeaders().put("x-log-bodyrawsize", String.valueOf(data.getContent().length));

        // 取出 x-log 开头的头并按字典序升序排列
        List<String> slsHeaderKeys = new ArrayList<>();
        // Runs after bodyrawsize is added, so that header is signed; Content-MD5 does not start
        // with x-log and enters the sign string only on its own line. The prefix test and the sort
        // are both case-sensitive.
        for (String key : data.getHeaders().keySet()) {
            if (key.startsWith("x-log")) {
                slsHeaderKeys.add(key);
            }
        }
        Collections.sort(slsHeaderKeys);
        String canonicalizedSLSHeaders = CollectionsKt.joinToString(
                slsHeaderKeys, "\n", "", "", -1, "...", new HeadersMessageFormatter(data));
        // The result looks like
        // POST\n<MD5>\napplication/x-protobuf\nx-log-apiversion:0.6.0\n...\n/path; getPath drops
        // any query string, so client_id is not part of it.
        String method = data.getMethod();
        // 此处类型固定
        String contentType = "application/x-protobuf";
        // 签名原文
        String signStringTemplate = method + "\n"
                + contentMD5 + "\n"
                + contentType + "\n"
                + canonicalizedSLSHeaders + "\n"
                + path;
        // 计算签名
        String signature = TapHttpUtil.INSTANCE.secret(
                TapOpenlogInner.INSTANCE.getClientToken(),
                signStringTemplate,
                "HmacSHA1"
        );
        data.getHeaders().put("Authorization", "LOG "
                + TapOpenlogInner.INSTANCE.getClientId()
                + ":"
                + signature);
    }

    private final static String APIVERSION_0_6_0 = "0.6.0";
    private final static String COMPRESSTYPE_LZ4 = "lz4";
    private final static String SIGNATUREMETHOD_HMAC = "hmac-sha1";
}
