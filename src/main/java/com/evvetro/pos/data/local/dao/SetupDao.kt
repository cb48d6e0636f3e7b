/*
 * Declares a suspending operation that stores a new business together with its admin user.
 */
package com.evvetro.pos.data.local.dao

import com.evvetro.pos.data.local.entity.BusinessEntity
import com.evvetro.pos.data.local.entity.UserEntity

interface SetupDao {
    suspend fun createInitialBusiness(business: BusinessEntity, adminUser: UserEntity)
}
