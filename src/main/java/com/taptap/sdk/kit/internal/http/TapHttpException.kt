package com.taptap.sdk.kit.internal.http

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** The error that a server answers: `{"success":false,"data":{"code":…,"error":…,"error_description":…}}`. */
@Serializable
data class TapHttpServerError(
    val code: Int = 0,
    val error: String = "",
    @SerialName("error_description")
    val description: String = ""
)

sealed class TapHttpException(message: String?, cause: Throwable? = null) : Exception(message, cause) {

    /** The server answered, and refused: HTTP status and its error. */
    class ServerError(val statusCode: Int, val error: TapHttpServerError) :
        TapHttpException("HTTP $statusCode ${error.error}: ${error.description}")

    /** No answer: the server could not be reached or the connection broke. */
    class NetworkError(cause: Throwable) : TapHttpException(cause.toString(), cause)

    /** An answer that says success but that the parser cannot read. */
    class ParseError(message: String) : TapHttpException(message)
}
