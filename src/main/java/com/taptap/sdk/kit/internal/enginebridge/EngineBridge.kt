package com.taptap.sdk.kit.internal.enginebridge

import android.app.Activity
import com.taptap.sdk.kit.internal.TapLogger
import com.taptap.sdk.kit.internal.enginebridge.annotation.EngineBridgeMethod
import com.taptap.sdk.kit.internal.enginebridge.annotation.EngineBridgeParams
import com.taptap.sdk.kit.internal.enginebridge.annotation.EngineBridgeService
import org.json.JSONObject
import java.util.ServiceLoader

/**
 * Where a game engine's calls come in: `{"service": …, "method": …, "args": {…}}` reaches the
 * [IEngineBridgeService] (registered in META-INF/services) whose interface carries that
 * [EngineBridgeService] name, and its method with that [EngineBridgeMethod] name. Each parameter
 * is the engine's activity, its callback, or the argument named by [EngineBridgeParams].
 */
object EngineBridge {

    private const val TAG = "EngineBridge"

    private val services: List<IEngineBridgeService> by lazy {
        ServiceLoader.load(IEngineBridgeService::class.java).toList()
    }

    /** Runs [command]; false when no service or method has its names or an argument is missing. */
    fun execute(command: String, activity: Activity?, callback: EngineBridgeCallback?): Boolean = try {
        val json = JSONObject(command)
        val args = json.optJSONObject("args") ?: JSONObject()
        val (service, api) = services.firstNotNullOfOrNull { service ->
            service.javaClass.interfaces.firstOrNull {
                it.getAnnotation(EngineBridgeService::class.java)?.value == json.getString("service")
            }?.let { service to it }
        } ?: error("No service ${json.optString("service")}")
        val method = api.methods.firstOrNull {
            it.getAnnotation(EngineBridgeMethod::class.java)?.value == json.getString("method")
        } ?: error("No method ${json.optString("method")}")
        val values = method.parameterTypes.mapIndexed { i, type ->
            val key = method.parameterAnnotations[i].filterIsInstance<EngineBridgeParams>().firstOrNull()?.value
            when {
                key != null -> when (type) {
                    Int::class.javaPrimitiveType -> args.getInt(key)
                    Long::class.javaPrimitiveType -> args.getLong(key)
                    Boolean::class.javaPrimitiveType -> args.getBoolean(key)
                    Double::class.javaPrimitiveType -> args.getDouble(key)
                    else -> args.getString(key)
                }
                Activity::class.java.isAssignableFrom(type) -> activity
                type == EngineBridgeCallback::class.java -> callback
                else -> null
            }
        }
        method.invoke(service, *values.toTypedArray())
        true
    } catch (e: Exception) {
        TapLogger.loge(TAG, "engine command failed: $command", e)
        false
    }
}
