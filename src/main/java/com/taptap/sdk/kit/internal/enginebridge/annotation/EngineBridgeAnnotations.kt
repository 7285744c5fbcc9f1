package com.taptap.sdk.kit.internal.enginebridge.annotation

/** The name the engine gives a bridged service. */
@Target(AnnotationTarget.CLASS)
@Retention(AnnotationRetention.RUNTIME)
annotation class EngineBridgeService(val value: String)

/** The name the engine gives a bridged method. */
@Target(AnnotationTarget.FUNCTION)
@Retention(AnnotationRetention.RUNTIME)
annotation class EngineBridgeMethod(val value: String)

/** The key of a bridged method's parameter in the engine's params. */
@Target(AnnotationTarget.VALUE_PARAMETER)
@Retention(AnnotationRetention.RUNTIME)
annotation class EngineBridgeParams(val value: String)
