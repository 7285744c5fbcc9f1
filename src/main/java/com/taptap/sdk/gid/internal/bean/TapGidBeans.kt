package com.taptap.sdk.gid.internal.bean

import kotlinx.serialization.Serializable

/** The server's device id. */
@Serializable
internal data class TapGid(val id: String? = null)

/** Themis lite's one-id data, sent as the gid query's metadata. */
@Serializable
internal data class TapThemisData(val data: String? = null)
