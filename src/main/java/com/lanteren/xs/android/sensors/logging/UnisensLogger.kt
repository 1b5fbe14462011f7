package com.lanteren.xs.android.sensors.logging

import com.lanteren.xs.android.core.application.lanterenXS
import com.lanteren.xs.android.core.di.StudyScope
import org.koin.core.qualifier.named
import org.koin.java.KoinJavaComponent.getKoin
import org.unisens.DataType

/**
 * The app's logging into the study's Unisens data set: it writes through the UnisensWriter that the StudyScope
 * holds under "ExternalUnisensWriter". A value may be given as one number or as an array with one element a
 * channel.
 */
object UnisensLogger {

    /** The number of log files waiting in the app's logs folder for UploadLog to send them. */
    @JvmStatic
    fun getUntransmittedLogs(): Int =
        java.io.File(lanterenXS.getInstance().logsPath).listFiles { file -> file.isFile }?.size ?: 0

    private fun writer(): UnisensWriter =
        getKoin().get<StudyScope>().scope.get(named("ExternalUnisensWriter"))

    @JvmStatic
    @JvmOverloads
    fun getValueLog(name: String, channels: Array<String>, type: UnisensDataType,
                    sampleRate: Double = UnisensWriter.DEFAULT_SAMPLE_RATE): UnisensValuesEntry =
        writer().getValueLog(name, channels, type, sampleRate)

    @JvmStatic
    @JvmOverloads
    fun getEventLog(name: String, sampleRate: Double = UnisensWriter.DEFAULT_SAMPLE_RATE): UnisensEventEntry =
        writer().getEventLog(name, sampleRate)

    /** Appends a sample taken now. */
    @JvmStatic
    fun appendValue(log: UnisensValuesEntry, data: Any?) = appendValue(log, System.currentTimeMillis(), data)

    /** Appends a sample taken at timestamp (ms since the epoch); nothing for null data. */
    @JvmStatic
    fun appendValue(log: UnisensValuesEntry, timestamp: Long, data: Any?) {
        if (data == null) return
        writer().appendValue(log, timestamp, asSample(data, log.entry.dataType))
    }

    @JvmStatic
    fun appendEvent(log: UnisensEventEntry, type: String, comment: String) = writer().appendEvent(log, type, comment)

    private fun asSample(data: Any, type: DataType): Any = when {
        data.javaClass.isArray -> data
        data is Number -> when (type) {
            DataType.INT16 -> shortArrayOf(data.toShort())
            DataType.INT32 -> intArrayOf(data.toInt())
            DataType.FLOAT -> floatArrayOf(data.toFloat())
            DataType.DOUBLE -> doubleArrayOf(data.toDouble())
        }
        data is Boolean -> asSample(if (data) 1 else 0, type)
        else -> throw IllegalArgumentException("Not a sample: $data")
    }
}
