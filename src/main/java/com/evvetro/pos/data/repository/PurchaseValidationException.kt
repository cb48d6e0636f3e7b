package com.evvetro.pos.data.repository

/**
 * Subclasses IllegalArgumentException, so handlers for that type also catch it.
 */
private class PurchaseValidationException(message: String) : IllegalArgumentException(message)
