package com.taptap.sdk.kit.internal.http.call

import com.taptap.sdk.kit.internal.http.TapHttpException
import com.taptap.sdk.kit.internal.http.hanlder.TapHttpParser
import com.taptap.sdk.kit.internal.http.hanlder.TapHttpRetry
import com.taptap.sdk.kit.internal.http.param.AbsTapHttpParam
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext

/** A request with the parser of its answer and its retry policy. */
class TapHttpCall<T>(
    val param: AbsTapHttpParam,
    val parser: TapHttpParser<T>,
    val retry: TapHttpRetry
) {
    /** Sends now on this thread, retrying as the policy says. */
    fun executeResult(): Result<T> {
        var attempt = 0
        while (true) {
            val error = try {
                return Result.success(parser.parse(param.http.execute(param)))
            } catch (e: TapHttpException) {
                e
            } catch (e: java.io.IOException) {
                TapHttpException.NetworkError(e)
            } catch (e: Exception) {
                TapHttpException.ParseError(e.toString())
            }
            attempt++
            val wait = retry.retryDelay(attempt, error)
            if (wait == null) {
                param.http.reportFailure(param, error)
                return Result.failure(error)
            }
            Thread.sleep(wait)
        }
    }

    /** Sends on an IO thread after [delayMillis]. */
    suspend fun enqueueResult(delayMillis: Long = 0): Result<T> = withContext(Dispatchers.IO) {
        delay(delayMillis)
        executeResult()
    }
}
