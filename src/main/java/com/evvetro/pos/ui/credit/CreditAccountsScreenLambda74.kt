package com.evvetro.pos.ui.credit

import android.content.Context

import com.evvetro.pos.data.repository.AuthSession
import com.evvetro.pos.data.repository.CustomerRepository

import kotlinx.coroutines.CoroutineScope

/**
 * Adapts recordPayment to a no-argument callback, holding the screen state, scope, repository,
 * session and context it needs when run.
 */
internal class CreditAccountsScreenLambda74(
    private val state: CreditUiState,
    private val scope: CoroutineScope,
    private val repository: CustomerRepository,
    private val session: AuthSession,
    private val context: Context,
) : Function0<Unit> {
    /**
     * Runs recordPayment with the values captured at construction.
     */
    override fun invoke() {
        recordPayment(
            scope = scope,
            state = state,
            repository = repository,
            session = session,
            context = context,
        )
    }
}
