package com.taptap.sdk.kit

/**
 * Options of one SDK module, handed to the service whose module name matches.
 */
interface ITapTapOptionsInternal {
    val moduleName: String
}
