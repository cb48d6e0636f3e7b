/*
 * Pairs a flag saying setup is needed with the list of businesses.
 */
package com.evvetro.pos.data.repository

import com.evvetro.pos.data.local.entity.BusinessEntity

data class BootstrapResult(
    val needsSetup: Boolean,
    val businesses: List<BusinessEntity>
)
