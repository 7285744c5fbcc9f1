package com.taptap.sdk.kit.internal.exception

/** A failure handed to a [com.taptap.sdk.kit.internal.callback.TapTapCallback]. */
open class TapTapException @JvmOverloads constructor(
    message: String? = null,
    cause: Throwable? = null
) : Exception(message, cause)

/** A misuse of the SDK, such as init with an empty client id. */
open class TapSdkException(message: String?) : RuntimeException(message)

/** A call made before the SDK, or one of its parts, was initialised. */
class TapSdkNotInitializedException(message: String?) : TapSdkException(message)

/** A user id, event name or property that the rules refuse. */
class TapInvalidDataException(message: String?) : Exception(message)
