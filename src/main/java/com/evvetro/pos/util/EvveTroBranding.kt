package com.evvetro.pos.util

/** User-facing software attribution. */
object EvveTroBranding { const val RECEIPT_SIGNATURE = "POS by Example Vendor | 0555000100, 0555000101" }
