package com.taptap.sdk.kit

import android.content.Context
import com.taptap.sdk.kit.internal.service.ITapAutoService
import java.util.Collections

/** Test services that record what reaches them, under a listed and an unlisted module name. */
abstract class RecordingService(private val name: String) : ITapAutoService {
    override fun getModuleName() = name

    override fun parseOptionFromString(optionString: String): ITapTapOptionsInternal? = null

    override fun init(context: Context, baseOptions: TapTapSdkBaseOptions, option: ITapTapOptionsInternal?): Boolean {
        calls.add("$name.init")
        return true
    }

    override fun execute(context: Context, methodName: String, parameters: Map<String, Any?>): Any? {
        calls.add("$name.$methodName$parameters")
        return null
    }

    class Heartbeat : RecordingService("TapTapHeartbeat")
    class Unlisted : RecordingService("TapTapTestUnlisted")

    companion object {
        val calls: MutableList<String> = Collections.synchronizedList(ArrayList())
    }
}
