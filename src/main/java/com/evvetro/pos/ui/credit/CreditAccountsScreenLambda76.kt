package com.evvetro.pos.ui.credit

import android.content.Context

import com.evvetro.pos.data.repository.AuthSession
import com.evvetro.pos.data.repository.CustomerRepository

import kotlinx.coroutines.CoroutineScope

/**
 * Adapts updateCreditLimit to a no-argument callback, holding the screen state, scope, repository,
 * session and context it needs when run.
 */
internal class CreditAccountsScreenLambda76(
    private val state: CreditUiState,
    private val scope: CoroutineScope,
    private val repository: CustomerRepository,
    private val session: AuthSession,
    private val context: Context,
) : Function0<Unit> {
    /**
     * Runs updateCreditLimit with the values captured at construction.
     */
    override fun invoke() {
        updateCreditLimit(
            scope = scope,
            state = state,
            repository = repository,
            session = session,
            context = context,
        )
    }
}
