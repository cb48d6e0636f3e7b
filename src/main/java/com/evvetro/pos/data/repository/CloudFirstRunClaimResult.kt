/*
 * First-run claim outcome: the cloud claim on success, otherwise an error message.
 */
package com.evvetro.pos.data.repository

import com.evvetro.pos.data.cloud.CloudClaim

sealed interface CloudFirstRunClaimResult {
    data class Success(val claim: CloudClaim) : CloudFirstRunClaimResult
    data class Error(val message: String) : CloudFirstRunClaimResult
}
