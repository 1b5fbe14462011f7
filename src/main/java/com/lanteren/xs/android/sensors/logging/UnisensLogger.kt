package com.lanteren.xs.android.sensors.logging

import com.lanteren.xs.android.core.application.lanterenXS
import com.lanteren.xs.android.core.di.StudyScope
import org.koin.core.qualifier.named
import org.koin.java.KoinJavaComponent.getKoin
import java.io.File
import org.unisens.DataType
import org.unisens.Unisens

/**
 * The app's logging into the study's Unisens data set: it writes through the UnisensWriter that the StudyScope
 * holds under "ExternalUnisensWriter". A value may be given as one number or as an array with one element a
 * channel.
 */
object UnisensLogger {

    /** The study's Unisens data set, which sampling logs into; null while no study is coupled. */
    @JvmStatic
    fun getDataSet(): Unisens? = if (lanterenXS.getInstance().isCoupledOrPrepared)
        getKoin().get<StudyScope>().scope.get(named("ExternalUnisens")) else null

    /**
     * The data set's log files that UploadLog has not sent yet (unisens.xml, which names them, stays), also those that
     * wait in its outbox folder after a failed upload.
     */
    @JvmStatic
    fun getUntransmittedLogFiles(): Array<File> = getDataSet()?.let {
        File(it.path).walk().maxDepth(2).filter { file -> file.isFile && file.name != "unisens.xml" }.toList().toTypedArray()
    } ?: emptyArray()

    /** A log that waits in the outbox and has new lines in the data set counts once. */
    @JvmStatic
    fun getUntransmittedLogs(): Int = getUntransmittedLogFiles().distinctBy { it.name }.size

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
