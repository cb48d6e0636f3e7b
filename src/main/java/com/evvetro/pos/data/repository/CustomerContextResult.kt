package com.evvetro.pos.data.repository

private sealed interface CustomerContextResult {
    /**
     * A null value is still a success and is distinct from Error.
     */
    data class Success(val value: CustomerSaleContext?) : CustomerContextResult
    data class Error(val message: String) : CustomerContextResult
}
