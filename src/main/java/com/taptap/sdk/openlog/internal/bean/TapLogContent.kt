/*
 * One key/value entry of a log record, protobuf fields 1 and 2; value may be null.
 */
package com.taptap.sdk.openlog.internal.bean

import kotlinx.serialization.Serializable
import kotlinx.serialization.protobuf.ProtoNumber

@Serializable
internal data class TapLogContent(
    @ProtoNumber(1)
    var key: String = "",
    @ProtoNumber(2)
    var value: String? = null
) : java.io.Serializable
