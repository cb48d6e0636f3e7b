/*
 * Unchecked exception for cloud API failures, optionally carrying a status code and error code.
 */
package com.evvetro.pos.data.cloud

class CloudApiException(
    message: String,
    val statusCode: Int? = null,
    val errorCode: String = "",
) : RuntimeException(message)
