package com.lanteren.xs.api.models

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.Json

/** The error that the study server sends in the body of a failed response: {"code": "...", "message": "..."}. */
@Serializable
data class ApiError(val code: String, val message: String) {
    companion object {
        private val json = Json { ignoreUnknownKeys = true }

        /** The error in body, or null where body holds none. */
        fun parse(body: String): ApiError? = runCatching { json.decodeFromString(serializer(), body) }.getOrNull()
    }
}
