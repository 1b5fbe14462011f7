/*
 * OkHttp interceptor that passes through only 200 and 201 responses and turns every other status
 * into a typed exception. For example, a 204 or a 400 becomes a LanterenXSException.
 */
package com.lanteren.xs.api

import com.lanteren.xs.api.exceptions.AuthorizationException
import com.lanteren.xs.api.exceptions.LanterenXSException
import com.lanteren.xs.api.exceptions.NotFoundException
import com.lanteren.xs.api.exceptions.ServerException
import com.lanteren.xs.api.models.ApiError

import java.io.IOException

import okhttp3.Interceptor
import okhttp3.Response

class ErrorInterceptor : Interceptor {

    /**
     * Consumes the whole body as a string for ApiError.parse, and returns null when there is no
     * body.
     */
    private fun getApiError(response: Response): ApiError? {
        val body = response.body ?: return null
        return ApiError.parse(body.string())
    }

    @Throws(IOException::class)
    override fun intercept(chain: Interceptor.Chain): Response {
        val response = chain.proceed(chain.request())
        when (response.code) {
            200, 201 -> return response
            // Closes the response and uses a fixed error instead of parsing the body.
            404 -> {
                response.close()
                throw NotFoundException(ApiError("404", "Resource not found"))
            }
            401, 403 -> throw AuthorizationException(getApiError(response))

            500, 503 -> throw ServerException(getApiError(response))

            else -> throw LanterenXSException(getApiError(response))
        }
    }
}
