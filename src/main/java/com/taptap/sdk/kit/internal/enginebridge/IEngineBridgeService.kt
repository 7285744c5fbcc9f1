package com.taptap.sdk.kit.internal.enginebridge

/** A service that a game engine reaches by the name in its [annotation.EngineBridgeService]. */
interface IEngineBridgeService

/** Carries a bridged method's JSON answer back to the engine. */
fun interface EngineBridgeCallback {
    fun onResult(result: String)
}
