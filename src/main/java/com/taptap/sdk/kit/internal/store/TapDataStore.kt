package com.taptap.sdk.kit.internal.store

import android.content.Context
import com.taptap.sdk.kit.internal.TapLogger
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.ObjectInputStream
import java.io.ObjectOutputStream

/** An item of a [TapDataStore]: ordered, and written with Java serialization. */
interface ITapData<T> : Comparable<T>, java.io.Serializable

/**
 * A queue kept in a file under the app's files folder, so that what was not sent survives a
 * restart. [obtainData] hands out a batch that stays in flight until [clearInFlightAndStats] drops
 * it (sent) or puts it back (failed). Past [maxCount] items or [maxSize] bytes the oldest go.
 */
class TapDataStore<T : ITapData<T>>(
    context: Context,
    name: String,
    private val maxCount: Int,
    private val maxSize: Long
) {
    private val file = File(File(context.filesDir, "tapsdk"), name)
    private val pending = ArrayList<T>()
    private val inFlight = ArrayList<T>()

    init {
        read()?.let { pending.addAll(it) }
    }

    @Synchronized
    fun addData(data: T) {
        pending.add(data)
        while (pending.size + inFlight.size > maxCount && pending.isNotEmpty()) pending.removeAt(0)
        write()
    }

    /** Up to [BATCH_SIZE] of the oldest items, or nothing while a batch is in flight. */
    @Synchronized
    fun obtainData(): List<T> {
        if (inFlight.isNotEmpty() || pending.isEmpty()) return emptyList()
        pending.sort()
        val batch = pending.take(BATCH_SIZE)
        inFlight.addAll(batch)
        repeat(batch.size) { pending.removeAt(0) }
        return batch
    }

    @Synchronized
    fun getAccumulatedDataCount(): Int = pending.size

    @Synchronized
    fun clearInFlightAndStats(failed: Boolean) {
        if (failed) pending.addAll(0, inFlight)
        inFlight.clear()
        write()
    }

    @Suppress("UNCHECKED_CAST")
    private fun read(): List<T>? = try {
        if (file.exists()) {
            ObjectInputStream(ByteArrayInputStream(file.readBytes())).use { it.readObject() as List<T> }
        } else null
    } catch (e: Exception) {
        TapLogger.loge(TAG, "read ${file.name} failed", e)
        null
    }

    private fun write() {
        try {
            var bytes = serialize(ArrayList(inFlight + pending))
            while (bytes.size > maxSize && pending.isNotEmpty()) {
                repeat(maxOf(1, pending.size / 10)) { pending.removeAt(0) }
                bytes = serialize(ArrayList(inFlight + pending))
            }
            file.parentFile?.mkdirs()
            val temp = File(file.path + ".tmp")
            temp.writeBytes(bytes)
            temp.renameTo(file)
        } catch (e: Exception) {
            TapLogger.loge(TAG, "write ${file.name} failed", e)
        }
    }

    private fun serialize(list: ArrayList<T>): ByteArray = ByteArrayOutputStream().also { out ->
        ObjectOutputStream(out).use { it.writeObject(list) }
    }.toByteArray()

    companion object {
        private const val TAG = "TapDataStore"
        const val BATCH_SIZE = 50
    }
}
