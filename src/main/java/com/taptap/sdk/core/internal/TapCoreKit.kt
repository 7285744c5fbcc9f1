/*
 * Validates SDK inputs: it asserts the calling thread by comparing Loopers, checks user IDs and
 * event names by throwing TapInvalidDataException, and filters property maps. filterProperties
 * walks a JSONObject's keys and runs checkKey and then checkValue on each entry. Any entry that
 * fails is logged as a warning and removed instead of throwing, and JSONArray values are pruned in
 * place to their text children. The object holds no state beyond the shared 256-character limit.
 */
package com.taptap.sdk.core.internal

import android.os.Looper

import com.taptap.sdk.kit.internal.TapLogger
import com.taptap.sdk.kit.internal.exception.TapInvalidDataException

import java.util.Date

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject


object TapCoreKit {

    private const val TAG = "TapCoreKit"
    /**
     * Upper bound in characters for event names, property keys and text property values; for
     * example, a 257-character key is rejected by checkKey.
     */
    private const val MAX_LENGTH = 256

    @JvmStatic
    fun assertIsMainThread() {
        if (!isMainThread()) {
            throw AssertionError("Call must be made on the main thread")
        }
    }

    @JvmStatic
    fun assertIsNotMainThread() {
        if (isMainThread()) {
            throw AssertionError("Call cannot be made on the main thread")
        }
    }

    @JvmStatic
    private fun isMainThread(): Boolean {
        // myLooper is null on threads with no Looper, so such threads compare unequal and count as
        // off the main thread.
        return Looper.myLooper() == Looper.getMainLooper()
    }

    @Throws(TapInvalidDataException::class)
    fun assertUserId(userId: String) {
        // The pattern allows only letters, digits and _ - + / = . , : with a length of 1 to 160,
        // so "user.1" passes while "user 1" (with a space) throws here.
        if (!userId.matches(Regex("^[a-zA-Z0-9_\\-+/=.,:]{1,160}$"))) {
            throw TapInvalidDataException("The userId must match [^[a-zA-Z0-9_\\-+/=.,:]{1,160}\$]")
        }
        if (userId.isEmpty()) {
            throw TapInvalidDataException("The userId is empty.")
        }
        if (userId.length > 160) {
            throw TapInvalidDataException("The userId is too long, max length is 160.")
        }
    }

    @JvmStatic
    fun assertEventName(eventName: String?) {
        // Null and "" both throw; after this check eventName is smart-cast to non-null for the
        // length test.
        if (eventName.isNullOrEmpty()) {
            throw TapInvalidDataException("The eventName is empty.")
        }
        if (eventName.length > MAX_LENGTH) {
            throw TapInvalidDataException("The eventName is too long, max length is 256.")
        }
    }

    @JvmStatic
    fun checkKey(errorTitle: String, key: String?): Boolean {
        if (key.isNullOrEmpty()) {
            TapLogger.logw(msg = "$errorTitle, The key is empty. The error property has been removed")
            return false
        }
        if (key.length > MAX_LENGTH) {
            TapLogger.logw(msg = "$errorTitle, The key is too long, max length is 256. The error property has been removed.\n[key='$key']")
            return false
        }
        return true
    }

    @Suppress("IMPLICIT_CAST_TO_ANY")
    @Throws(JSONException::class)
    fun checkValue(errorTitle: String, key: String, value: Any?): Boolean {
        // Only text length is bounded; numbers, booleans and dates pass unchanged, and any other
        // type, including null, falls to the else branch and is rejected.
        when (value) {
            is CharSequence -> {
                if ((value.length) > MAX_LENGTH) {
                    TapLogger.logw(msg = "$errorTitle, The value is too long, max length is 256. The error property has been removed.\n[key='$key', value='$value']")
                    return false
                }
            }
            is Number -> {
                // No need to check
            }
            is Boolean -> {
                // No need to check
            }
            is Date -> {
                // No need to check
            }
            is JSONArray -> {
                // Walks from the last index down so that removing an element never shifts the ones
                // still to visit; the array is edited in place, and the method still returns true
                // even if every child is removed.
                for (index in (value.length() - 1) downTo 0) {
                    val v = value.get(index)
                    if (v !is CharSequence) {
                        TapLogger.logw(msg = "$errorTitle, The value is JSONArray, it only supports children of the text type. The error property has been removed.\n [key='$key', index = '$index', value='$v']")
                        value.remove(index)
                    }
                }
            }
            else -> {
                TapLogger.logw(msg = "$errorTitle, The property value must be an instance of CharSequence/Number/Boolean/JSONArray/Date. The error property has been removed.\n[key='$key', value='$value']")
                return false
            }
        }
        return true
    }

    fun filterProperties(errorTitle: String, jsonObject: JSONObject?) {
        jsonObject ?: return
        val iterator = jsonObject.keys()
        while (iterator.hasNext()) {
            val key = iterator.next()
            // checkValue runs only for keys that pass checkKey; any failure falls through to
            // iterator.remove, which drops the entry from the passed object itself.
            if (checkKey(errorTitle, key)) {
                val value = jsonObject.get(key)
                if (checkValue(errorTitle, key, value)) {
                    continue
                }
            }
            iterator.remove()
        }
    }
}
