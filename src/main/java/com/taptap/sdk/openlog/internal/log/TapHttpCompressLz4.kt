package com.taptap.sdk.openlog.internal.log

import com.taptap.sdk.kit.internal.http.hanlder.ITapHttpCompress
import net.jpountz.lz4.LZ4Factory

/** A raw LZ4 block; the log server learns the size before compression from `x-log-bodyrawsize`. */
internal class TapHttpCompressLz4 : ITapHttpCompress {
    override fun compress(content: ByteArray): ByteArray = LZ4Factory.fastestInstance().fastCompressor().compress(content)
}
