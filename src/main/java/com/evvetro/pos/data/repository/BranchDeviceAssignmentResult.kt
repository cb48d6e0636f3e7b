/*
 * Result with two cases, Success and Error, each holding a message.
 */
package com.evvetro.pos.data.repository

sealed interface BranchDeviceAssignmentResult {
    data class Success(val message: String) : BranchDeviceAssignmentResult
    data class Error(val message: String) : BranchDeviceAssignmentResult
}
