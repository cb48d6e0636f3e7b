/*
 * Reloads the supplier overview and the product list for the session's business, and reports
 * success or failure with a toast.
 */
package com.evvetro.pos.ui.suppliers

import android.content.Context
import android.widget.Toast

import androidx.compose.runtime.MutableState

import com.evvetro.pos.data.local.entity.ProductEntity
import com.evvetro.pos.data.repository.AuthSession
import com.evvetro.pos.data.repository.SupplierOverview
import com.evvetro.pos.data.repository.SupplierRepository

internal suspend fun refreshSuppliers(
    repository: SupplierRepository,
    session: AuthSession,
    context: Context,
    overview: MutableState<SupplierOverview>,
    products: MutableState<List<ProductEntity>>,
    loading: MutableState<Boolean>
) {
    try {
        reloadOverview(repository, session, overview)
        products.value = repository.loadProducts(session.businessId)
        Toast.makeText(context, "Suppliers refreshed", Toast.LENGTH_SHORT).show()
    } catch (_: Exception) {
        // Any Exception from either reload lands here, so a failed product load leaves the
        // overview already replaced.
        Toast.makeText(context, "Refresh failed", Toast.LENGTH_SHORT).show()
    } finally {
        // Cleared in finally, so the loading flag drops whether the refresh succeeded or threw.
        loading.value = false
    }
}
