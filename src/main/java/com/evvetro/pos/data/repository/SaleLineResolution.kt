package com.evvetro.pos.data.repository

/**
 * Resolution yields either every resolved line or a single error message.
 */
private sealed interface SaleLineResolution {
    data class Success(val lines: List<ResolvedSaleLine>) : SaleLineResolution

    data class Error(val message: String) : SaleLineResolution
}
