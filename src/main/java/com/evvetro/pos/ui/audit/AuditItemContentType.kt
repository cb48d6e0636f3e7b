package com.evvetro.pos.ui.audit

import com.evvetro.pos.data.local.entity.AuditLogEntity

private class AuditItemContentType(
    private val items: List<AuditLogEntity>,
) : Function1<Int, Any?> {
    // All rows share the default (null) content type
    override fun invoke(index: Int): Any? {
        // Reading the item makes an out-of-range index throw instead of returning null.
        items[index]
        return null
    }
}
