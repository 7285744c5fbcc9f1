/*
 * A base service for tests that writes each init and execute it receives into a shared list. Init
 * also notes whether openlog had already started. Unlisted gives it the module name
 * TapTapTestUnlisted.
 */
package com.taptap.sdk.kit

import android.content.Context
import com.taptap.sdk.kit.internal.service.ITapAutoService
import com.taptap.sdk.openlog.internal.TapOpenlogInner
import java.util.Collections

/** A test service that records what reaches it, under a module name that has no priority. */
abstract class RecordingService(private val name: String) : ITapAutoService {
    override fun getModuleName() = name

    override fun parseOptionFromString(optionString: String): ITapTapOptionsInternal? = null

    /**
     * Returns true to report a successful start, and the openlog flag shows the order in which
     * modules started.
     */
    override fun init(context: Context, baseOptions: TapTapSdkBaseOptions, option: ITapTapOptionsInternal?): Boolean {
        calls.add("$name.init openlog=${TapOpenlogInner.isInitialized()}")
        return true
    }

    override fun execute(context: Context, methodName: String, parameters: Map<String, Any?>): Any? {
        calls.add("$name.$methodName$parameters")
        return null
    }

    class Unlisted : RecordingService("TapTapTestUnlisted")

    companion object {
        /**
         * Shared by every instance and by the tests, so it is synchronized, and tests clear it
         * before use.
         */
        val calls: MutableList<String> = Collections.synchronizedList(ArrayList())
    }
}
