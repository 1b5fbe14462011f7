/*
 * Serializes a Uuid as its text form, so it is written and read as a plain string primitive.
 */
package com.lanteren.xs.android.stdlib.sampling.logconditions.beacon

import kotlinx.serialization.KSerializer
import kotlinx.serialization.descriptors.PrimitiveKind
import kotlinx.serialization.descriptors.PrimitiveSerialDescriptor
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlin.uuid.ExperimentalUuidApi
import kotlin.uuid.Uuid

@OptIn(ExperimentalUuidApi::class)
object UuidAsStringSerializer : KSerializer<Uuid> {
    override val descriptor: SerialDescriptor
        get() = PrimitiveSerialDescriptor("kotlin.uuid", PrimitiveKind.STRING)

    /**
     * Uuid.parse throws when the decoded string is not in a valid UUID format.
     */
    override fun deserialize(decoder: Decoder) = Uuid.parse(decoder.decodeString())

    /**
     * toString gives the hex-and-dash form that Uuid.parse accepts, so values round-trip.
     */
    override fun serialize(encoder: Encoder, value: Uuid) = encoder.encodeString(value.toString())
}
