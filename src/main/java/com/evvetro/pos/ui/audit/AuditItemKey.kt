package com.evvetro.pos.ui.audit

import com.evvetro.pos.data.local.entity.AuditLogEntity

private class AuditItemKey(
    private val key: Function2<Int, AuditLogEntity, Any>,
    private val items: List<AuditLogEntity>,
) : Function1<Int, Any> {
    /**
     * items[index] throws when index is outside items, before the key function runs.
     */
    override fun invoke(index: Int): Any {
        return key(index, items[index])
    }
}
