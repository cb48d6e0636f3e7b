/*
 * Builds a CSV export of customers and their outstanding balances: one header row, then one line
 * per balance row with every field quoted.
 */
package com.evvetro.pos.util

import com.evvetro.pos.data.local.model.CustomerBalanceRow

object CustomerCsv {
    /**
     * Wraps the value in quotes and doubles any quotes inside it, so a"b becomes "a""b" and commas
     * stay inside one field.
     */
    private fun esc(value: String): String = "\"${value.replace("\"", "\"\"")}\""

    fun build(rows: List<CustomerBalanceRow>): String = buildString {
        append("Name,Phone,Email,Address,Notes,Status,OutstandingBalance\n")
        rows.forEach { row ->
            val customer = row.customer
            // Null optional fields export as empty strings and the balance goes through
            // Money.formatMinor, in the same column order as the header.
            append(
                listOf(
                    customer.name,
                    customer.phone.orEmpty(),
                    customer.email.orEmpty(),
                    customer.address.orEmpty(),
                    customer.note.orEmpty(),
                    if (customer.isActive) "Active" else "Inactive",
                    Money.formatMinor(row.balanceMinor)
                ).joinToString(",") { value -> esc(value) }
            )
            append('\n')
        }
    }
}
