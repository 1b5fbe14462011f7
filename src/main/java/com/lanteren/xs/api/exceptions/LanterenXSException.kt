package com.lanteren.xs.api.exceptions

import com.lanteren.xs.api.models.ApiError
import java.io.IOException

/** A request that the study server answered with an error; apiError is what its body said, if anything. */
open class LanterenXSException(val apiError: ApiError?) : IOException(apiError?.let { "${it.code}: ${it.message}" })

class NotFoundException(apiError: ApiError?) : LanterenXSException(apiError)

class AuthorizationException(apiError: ApiError?) : LanterenXSException(apiError)

class ServerException(apiError: ApiError?) : LanterenXSException(apiError)
