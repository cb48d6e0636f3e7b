/*
 * Holds single-use return approvals in memory, keyed by business, action, user and sale id; issue
 * stores a rule valid for two minutes, and consume removes it, succeeding only for a matching,
 * unexpired rule.
 */
package com.evvetro.pos.util

import java.util.concurrent.TimeUnit

object ReturnApprovalGrants {
    private val grants = LinkedHashMap<Scope, Grant>()

    @Synchronized
    fun issue(
        business: String,
        action: String,
        user: String,
        rule: ReturnApprovalRule,
        saleId: String = ""
    ) {
        val now = System.nanoTime()
        // Stale grants are pruned only here, on issue.
        grants.entries.removeAll { it.value.expires < now }
        grants[Scope(business, action, user, saleId)] =
            Grant(rule, now + TimeUnit.MINUTES.toNanos(2))
    }

    @Synchronized
    fun consume(
        business: String,
        action: String,
        user: String,
        rule: ReturnApprovalRule,
        saleId: String = ""
    ): Boolean {
        // The grant is removed even when the rule or time check fails, so each grant is tried
        // once.
        val grant = grants.remove(Scope(business, action, user, saleId))
            ?: return false
        return grant.rule == rule && System.nanoTime() <= grant.expires
    }

    private data class Scope(
        val business: String,
        val action: String,
        val user: String,
        val saleId: String
    )

    private data class Grant(val rule: ReturnApprovalRule, val expires: Long)
}
