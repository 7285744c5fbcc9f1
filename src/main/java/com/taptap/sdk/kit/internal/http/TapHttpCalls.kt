package com.taptap.sdk.kit.internal.http

import com.taptap.sdk.kit.internal.http.call.TapHttpCall
import com.taptap.sdk.kit.internal.http.hanlder.TapHttpParser
import com.taptap.sdk.kit.internal.http.hanlder.TapHttpRetry
import com.taptap.sdk.kit.internal.http.param.AbsTapHttpParam

fun <T> TapHttpCall<T>.executeResult(onSuccess: (T) -> Unit): Result<T> = executeResult().onSuccess(onSuccess)

suspend fun <T> TapHttpCall<T>.enqueueResult(onSuccess: (T) -> Unit): Result<T> = enqueueResult().onSuccess(onSuccess)

/** An event batch: any 2xx answer is taken, and the request retried as its backoff says. */
fun AbsTapHttpParam.toEventCall(): TapHttpCall<String> =
    TapHttpCall(this, TapHttpParser.Raw(), TapHttpRetry.SdkDefault(backoffHandler))

/** A log batch: taken like an event batch. */
fun AbsTapHttpParam.toOpenLogCall(): TapHttpCall<String> = toEventCall()

