/*
 * Stores and changes a business's expense categories and expense rows, and builds the history
 * figures shown for them. Every write follows the same path: a permission check against the user's
 * role and overrides, then cleaning and validating the input, then an optional supervisor
 * approval, and finally one DAO call that receives the new rows together with a prepared audit
 * entry. A cloud sync kick follows only when that call succeeds. A reversal adds a negative copy
 * of an expense, linked by reversalOfExpenseId. History lists hide those copies, but the totals
 * include them, so reversed spend nets to zero. The only shared state is a per-thread date
 * formatter used for display.
 */
package com.evvetro.pos.data.repository

import com.evvetro.pos.data.cloud.CloudSyncKickBus
import com.evvetro.pos.data.local.constant.ExpenseTwinContract
import com.evvetro.pos.data.local.constant.UserPermissions
import com.evvetro.pos.data.local.dao.ExpenseDao
import com.evvetro.pos.data.local.dao.UserDao
import com.evvetro.pos.data.local.entity.ExpenseCategoryEntity
import com.evvetro.pos.data.local.entity.ExpenseEntity
import com.evvetro.pos.util.Money
import com.evvetro.pos.util.ReturnApprovalRule
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.UUID
import javax.inject.Inject
import javax.inject.Singleton
import org.json.JSONObject

/**
 * Injected as a single instance. Its only instance fields are the injected collaborators, so each
 * call reads fresh data from the DAOs and settings.
 */
@Singleton
class ExpenseRepository @Inject constructor(
    private val expenseDao: ExpenseDao,
    private val userDao: UserDao,
    private val auditRepository: AuditRepository,
    private val settingsRepository: SettingsRepository,
    private val authRepository: AuthRepository
) {
    companion object {
        /**
         * Points to the same list as ExpenseTwinContract.PAYMENT_METHODS. The values that writes
         * accept are decided by canonicalPaymentMethod, not by this list.
         */
        val expensePaymentMethods: List<String> = ExpenseTwinContract.PAYMENT_METHODS

        /**
         * SimpleDateFormat keeps mutable parse state, so each thread gets its own instance. Only
         * formatDate uses it, and it formats in the device's default time zone.
         */
        private val dateFormat: ThreadLocal<SimpleDateFormat> = object : ThreadLocal<SimpleDateFormat>() {
            override fun initialValue(): SimpleDateFormat = SimpleDateFormat("yyyy-MM-dd", Locale.US)
        }
    }

    /**
     * Returns null when the action is allowed, otherwise a message the user can read. The checks
     * run in this order: the user row exists, the user is active and belongs to this business, and
     * the permission appears in the set resolved from the role and the per-user overrides.
     */
    private suspend fun permissionError(businessId: String, userId: String, permission: String): String? {
        val user = userDao.getById(userId) ?: return "Your user account is unavailable. Sign in again."
        if (!user.isActive || user.businessId != businessId) {
            return "Your user account is no longer active for this business. Sign in again."
        }
        // The overrides become a map from permissionKey to allowed. If the same key appears twice,
        // associate keeps the last entry.
        val overrides = userDao.getPermissions(user.id).associate { entry ->
            entry.permissionKey to entry.allowed
        }
        if (UserPermissions.resolveForRole(user.role, overrides).contains(permission)) {
            return null
        }
        return "Your account is not permitted to perform this action ($permission)."
    }

    /**
     * Adds any default category whose name is missing, then returns the active categories. The
     * candidates are the business's preferred defaults first, then the contract defaults; each is
     * cleaned and blank ones are dropped. A candidate is compared case-insensitively with every
     * cleaned name that getAllCategories returns. For example, if "Rent" exists and the candidates
     * are "rent" and "Fuel", only "Fuel" is inserted.
     */
    suspend fun ensureDefaultCategories(businessId: String): List<ExpenseCategoryEntity> {
        val existing = expenseDao.getAllCategories(businessId)
        val defaultCandidates = (
            settingsRepository.financePreferences(businessId).defaultCategories +
                ExpenseTwinContract.DEFAULT_CATEGORIES
            )
            .map(ExpenseTwinContract::cleanCategory)
            .filter { it.isNotBlank() }
        // distinctBy keeps the first spelling it sees, so a business default such as "Fuel" wins
        // over a contract "FUEL".
        val defaults = defaultCandidates.distinctBy { it.lowercase(Locale.ROOT) }
        val existingNames = existing.map { ExpenseTwinContract.cleanCategory(it.name).lowercase(Locale.ROOT) }.toSet()
        val missing = defaults.filterNot { it.lowercase(Locale.ROOT) in existingNames }
        if (missing.isNotEmpty()) {
            val now = System.currentTimeMillis()
            // All rows in the batch share one timestamp. Unlike addCategory, seeding does not
            // request a cloud sync.
            expenseDao.insertCategories(
                missing.map { name ->
                    ExpenseCategoryEntity(
                        id = UUID.randomUUID().toString(),
                        businessId = businessId,
                        name = name.trim(),
                        createdAt = now,
                        updatedAt = now
                    )
                }
            )
        }
        return expenseDao.getActiveCategories(businessId)
    }

    /**
     * ensureDefaultCategories already returns the active list. This method discards that result
     * and reads the active categories a second time.
     */
    suspend fun loadCategories(businessId: String): List<ExpenseCategoryEntity> {
        ensureDefaultCategories(businessId)
        return expenseDao.getActiveCategories(businessId)
    }

    /**
     * A null userId fails before any database read. The name is cleaned first, and then its length
     * must be between 2 and 40 characters. A failed insert gives a generic error message rather
     * than throwing.
     */
    suspend fun addCategory(
        businessId: String,
        name: String,
        userId: String? = null
    ): ExpenseActionResult {
        val actor = userId ?: return ExpenseActionResult.Error(
            "Your user account is unavailable. Sign in again."
        )
        val permissionError = permissionError(businessId, actor, "expense.create")
        if (permissionError != null) return ExpenseActionResult.Error(permissionError)
        val cleanName = ExpenseTwinContract.cleanCategory(name)
        if (cleanName.length < 2) {
            return ExpenseActionResult.Error("Enter a category name.")
        }
        if (cleanName.length > 40) {
            return ExpenseActionResult.Error("Category name is too long.")
        }
        // The duplicate check compares stored names as they are, ignoring case.
        // ensureDefaultCategories, by contrast, cleans the stored names before comparing.
        val existing = expenseDao.getAllCategories(businessId)
            .any { it.name.equals(cleanName, ignoreCase = true) }
        if (existing) {
            return ExpenseActionResult.Error("That expense category already exists.")
        }
        val now = System.currentTimeMillis()
        val category = ExpenseCategoryEntity(
            id = UUID.randomUUID().toString(),
            businessId = businessId,
            name = cleanName,
            createdAt = now,
            updatedAt = now
        )
        return try {
            expenseDao.insertCategory(category)
            // The sync kick runs only after the insert has returned without throwing.
            CloudSyncKickBus.request(businessId)
            ExpenseActionResult.CategoryCreated(category)
        } catch (_: Exception) {
            ExpenseActionResult.Error("The expense category could not be saved.")
        }
    }

    /**
     * Pulls candidate rows from the DAO in pages of 50, keeps those in which one of five text
     * fields contains the trimmed, lowercased query, and stops as soon as enough matches are
     * found. The limit is clamped to the range 1 to 10: a limit of 25 becomes 10, and a limit of 0
     * becomes 1. A blank query returns nothing and makes no DAO call.
     */
    suspend fun searchExpenses(
        businessId: String,
        query: String,
        limit: Int
    ): List<ExpenseEntity> {
        val needle = query.trim().lowercase(Locale.ROOT)
        if (needle.isEmpty()) return emptyList()
        val bounded = limit.coerceIn(1, 10)
        val matches = mutableListOf<ExpenseEntity>()
        var offset = 0
        while (true) {
            val page = expenseDao.searchExpenseCandidates(
                businessId,
                needle,
                limit = 50,
                offset = offset
            )
            // An empty page means there are no more candidates. This also ends the loop when the
            // row count is an exact multiple of 50.
            if (page.isEmpty()) break
            for (expense in page) {
                val fields = listOf(
                    expense.categoryName,
                    expense.description.orEmpty(),
                    expense.reference.orEmpty(),
                    expense.note.orEmpty(),
                    expense.paymentMethod
                )
                // A candidate counts only if one of the listed fields contains the needle,
                // ignoring case. Rows that fail this test are skipped, but they still move the
                // offset forward.
                if (fields.any { it.lowercase(Locale.ROOT).contains(needle) }) {
                    matches.add(expense)
                    if (matches.size == bounded) return matches
                }
            }
            // A page shorter than 50 rows is taken as the last page. Otherwise the offset moves
            // forward by the number of rows read.
            if (page.size < 50) break
            offset += page.size
        }
        return matches
    }

    /**
     * Turns a preset into a concrete range through rangeForPreset, then delegates to the range
     * overload.
     */
    suspend fun loadHistory(businessId: String, preset: ExpenseHistoryPreset): ExpenseHistorySnapshot {
        return loadHistory(businessId, rangeForPreset(preset))
    }

    /**
     * Seeds the default categories first, then builds a snapshot for the range. The today and
     * this-month totals ignore the requested range.
     */
    suspend fun loadHistory(businessId: String, range: ReportRange): ExpenseHistorySnapshot {
        ensureDefaultCategories(businessId)
        // Only the exact pair 0 to Long.MAX_VALUE, which the ALL preset produces, reads every
        // expense. Any other bounds use a range query.
        val allExpenses = if (range.startInclusive > 0L || range.endExclusive != Long.MAX_VALUE) {
            expenseDao.getExpensesInRange(businessId, range.startInclusive, range.endExclusive)
        } else {
            expenseDao.getAllExpenses(businessId)
        }
        // Reversal rows are left out of the list and the count, but totalMinor sums every row,
        // including reversals. For example, an original of 5000 and its reversal of -5000 in the
        // same range give one listed row, a count of 1 and a total of 0.
        val expenses = allExpenses.filter { it.reversalOfExpenseId == null }
        val today = ReportRanges.today()
        val thisMonth = ReportRanges.thisMonth()
        // These two totals are not filtered either, so reversals net against their originals here
        // as well.
        val todaysExpenses = expenseDao.getExpensesInRange(businessId, today.startInclusive, today.endExclusive)
        val monthExpenses = expenseDao.getExpensesInRange(businessId, thisMonth.startInclusive, thisMonth.endExclusive)
        return ExpenseHistorySnapshot(
            rangeLabel = range.label,
            expenses = expenses,
            totalMinor = allExpenses.sumOf { it.amountMinor },
            transactionCount = expenses.size,
            todayTotalMinor = todaysExpenses.sumOf { it.amountMinor },
            monthTotalMinor = monthExpenses.sumOf { it.amountMinor }
        )
    }

    /**
     * Sums amounts per category name for the current month, reversal rows included. A reversal
     * copies the original's categoryName, so a fully reversed expense adds 0 to its category.
     */
    suspend fun loadCurrentMonthCategorySpend(businessId: String): Map<String, Long> {
        val range = ReportRanges.thisMonth()
        return expenseDao.getExpensesInRange(businessId, range.startInclusive, range.endExclusive)
            .groupBy { it.categoryName }
            .mapValues { (_, entries) -> entries.sumOf { it.amountMinor } }
    }

    fun financePreferences(businessId: String): FinancePreferences = settingsRepository.financePreferences(businessId)

    fun protectedActionPreferences(businessId: String): ProtectedActionPreferences = settingsRepository.protectedActionPreferences(businessId)

    /**
     * The write methods pass the action keys approval.expense_create, approval.expense_update and
     * approval.expense_reversal.
     */
    fun approvalRule(businessId: String, action: String): ReturnApprovalRule =
        settingsRepository.returnApprovalRule(businessId, action)

    /**
     * Reads through getExpenseById. Edit and reverse use getOperationalExpenseById instead.
     */
    suspend fun getExpense(businessId: String, expenseId: String): ExpenseEntity? {
        return expenseDao.getExpenseById(businessId, expenseId)
    }

    /**
     * Validates in a fixed order and returns the first failure found: permission, category,
     * amount, payment method, date, text lengths, reference, note, and finally approval. The
     * approver name and credential are read only when the rule requires approval.
     */
    suspend fun addExpense(
        businessId: String,
        userId: String,
        categoryId: String?,
        amountText: String,
        paymentMethod: String,
        description: String,
        reference: String,
        note: String,
        dateText: String,
        approverUsername: String = "",
        approverCredential: String = ""
    ): ExpenseActionResult {
        val permissionError = permissionError(businessId, userId, "expense.create")
        if (permissionError != null) {
            return ExpenseActionResult.Error(permissionError)
        }
        val categories = expenseDao.getActiveCategories(businessId)
        // A null or unknown id, or the id of a category that is not in the active list, gives the
        // category error.
        val category = categories.firstOrNull { it.id == categoryId }
            ?: return ExpenseActionResult.Error("Choose an expense category.")
        // parseMinor gives the amount in minor units, or null when the text cannot be parsed. Zero
        // and negative amounts are rejected on the next line.
        val amountMinor = Money.parseMinor(amountText)
            ?: return ExpenseActionResult.Error("Enter a valid expense amount.")
        if (amountMinor <= 0L) {
            return ExpenseActionResult.Error("Expense amount must be greater than zero.")
        }
        // An unrecognised method throws IllegalArgumentException. Its message is shown to the user
        // when present.
        val cleanPaymentMethod = try {
            ExpenseTwinContract.canonicalPaymentMethod(paymentMethod)
        } catch (e: IllegalArgumentException) {
            return ExpenseActionResult.Error(e.message ?: "Choose a payment method.")
        }
        val spentAt = parseExpenseDate(dateText)
            ?: return ExpenseActionResult.Error("Expense date must use YYYY-MM-DD.")
        // spentAt is pinned to noon, so any day after today reaches or passes today's exclusive
        // end and is rejected. Today's own date is accepted.
        if (spentAt >= ReportRanges.today().endExclusive) {
            return ExpenseActionResult.Error("Expense date cannot be in the future.")
        }
        val cleanDescription = ExpenseTwinContract.cleanDescription(description)
        val cleanReference = ExpenseTwinContract.cleanReference(reference)
        val cleanNote = ExpenseTwinContract.cleanNote(note)
        if (cleanDescription.length > 120) return ExpenseActionResult.Error("Description is too long.")
        if (cleanReference.length > 80) return ExpenseActionResult.Error("Reference is too long.")
        // The comparison uses the canonical form, so only the value canonicalPaymentMethod returns
        // as "CASH" may omit a reference.
        if (cleanPaymentMethod != "CASH" && cleanReference.isBlank()) {
            return ExpenseActionResult.Error(
                "Payment reference is required for non-cash expenses."
            )
        }
        if (cleanNote.isBlank()) {
            return ExpenseActionResult.Error("Expense note is required.")
        }
        if (cleanNote.length > 300) {
            return ExpenseActionResult.Error("Note is too long.")
        }
        // A rule that carries an error message blocks the action before any approval is attempted.
        val approvalRule = approvalRule(businessId, "approval.expense_create")
        approvalRule.error?.let { return ExpenseActionResult.Error(it) }
        // Supervisor checking is delegated to authRepository. When approval is not required,
        // approval stays null and the approvedBy values in the audit metadata are null; org.json's
        // put drops a key whose value is null.
        val approval = if (approvalRule.required) {
            when (
                val result = authRepository.verifySupervisorApproval(
                    businessId = businessId,
                    username = approverUsername,
                    credential = approverCredential,
                    requiredPermission = "expense.create",
                    returnRule = approvalRule
                )
            ) {
                is SupervisorApprovalResult.Error -> return ExpenseActionResult.Error(result.message)
                is SupervisorApprovalResult.Approved -> result
            }
        } else {
            null
        }

        val now = System.currentTimeMillis()
        // A blank description or reference is stored as null. branchId comes from
        // activeExpenseBranch, with an empty string when that returns null.
        val expense = ExpenseEntity(
            id = UUID.randomUUID().toString(),
            businessId = businessId,
            categoryId = category.id,
            categoryName = category.name,
            amountMinor = amountMinor,
            paymentMethod = cleanPaymentMethod,
            description = cleanDescription.ifBlank { null },
            reference = cleanReference.ifBlank { null },
            note = cleanNote,
            spentAt = spentAt,
            createdByUserId = userId,
            createdAt = now,
            updatedAt = now,
            branchId = expenseDao.activeExpenseBranch(businessId).orEmpty()
        )
        // A failure while looking up the actor is tolerated. The audit entry then has a null
        // actorUsername.
        val actor = runCatching { userDao.getById(userId) }.getOrNull()
        return try {
            expenseDao.createExpenseWithAudit(
                expense = expense,
                audit = auditRepository.prepare(
                    businessId = businessId,
                    eventType = "expense.created",
                    eventMessage = "Expense recorded: ${category.name}",
                    actorUserId = userId,
                    actorUsername = actor?.username,
                    actionCode = "approval.expense_create",
                    entityType = "expense",
                    entityId = expense.id,
                    metadataJson = JSONObject()
                        .put("amountMinor", amountMinor)
                        .put("paymentMethod", cleanPaymentMethod)
                        .put("reason", cleanNote)
                        .put("approvalRequired", approvalRule.required)
                        .put("approvedByUserId", approval?.userId)
                        .put("approvedByUsername", approval?.username)
                        .put("approvedByRole", approval?.role)
                        .toString()
                ).also {
                    // Function arguments are evaluated before the DAO call, so this re-read of the
                    // approval rule happens after the audit entry is prepared but before anything
                    // is written. If the rule now read differs from the one used for approval,
                    // check throws IllegalStateException. The catch below turns that into the
                    // generic save error, and nothing is written.
                    check(approvalRule(businessId, "approval.expense_create") == approvalRule) {
                        "Expense approval policy changed. Review and try again."
                    }
                }
            )
            // The sync kick runs only after createExpenseWithAudit returns without throwing.
            CloudSyncKickBus.request(businessId)
            ExpenseActionResult.ExpenseSaved(
                expense = expense,
                isEdit = false
            )
        } catch (_: Exception) {
            // Every exception, including the policy-change check, collapses into this single
            // message, so the check's own text never reaches the user.
            ExpenseActionResult.Error("The expense could not be saved.")
        }
    }

    /**
     * Requires the expenses.manage permission, and the stored row must have status ACTIVE,
     * ignoring case. Unlike addExpense, the reason and supervisor approval are checked before the
     * field validation. A supervisor can therefore approve an edit that is then rejected because
     * of a bad amount or date.
     */
    suspend fun editExpense(
        businessId: String,
        userId: String,
        expenseId: String,
        categoryId: String?,
        amountText: String,
        paymentMethod: String,
        description: String,
        reference: String,
        note: String,
        dateText: String,
        correctionReason: String = "",
        approverUsername: String = "",
        approverCredential: String = ""
    ): ExpenseActionResult {
        val permissionError = permissionError(businessId, userId, "expenses.manage")
        if (permissionError != null) {
            return ExpenseActionResult.Error(permissionError)
        }
        // The row read here becomes the expected value passed to correctExpenseWithAudit. It is
        // also the "before" snapshot in the audit entry.
        val current = expenseDao.getOperationalExpenseById(businessId, expenseId)
            ?: return ExpenseActionResult.Error("Expense not found.")
        if (!current.status.equals("ACTIVE", ignoreCase = true)) {
            return ExpenseActionResult.Error("Only active expenses can be edited.")
        }
        val protectionPreferences = settingsRepository.protectedActionPreferences(businessId)
        val reason = correctionReason.trim()
        // When the business does not require a reason, a blank reason is allowed and is recorded
        // as an empty string in correctionReason.
        if (protectionPreferences.requireReason && reason.length < 3) {
            return ExpenseActionResult.Error("Enter a correction reason for this expense.")
        }
        val approvalRule = approvalRule(businessId, "approval.expense_update")
        approvalRule.error?.let { return ExpenseActionResult.Error(it) }
        val approval = if (approvalRule.required) {
            when (
                val result = authRepository.verifySupervisorApproval(
                    businessId = businessId,
                    username = approverUsername,
                    credential = approverCredential,
                    requiredPermission = "expenses.manage",
                    returnRule = approvalRule
                )
            ) {
                is SupervisorApprovalResult.Error -> return ExpenseActionResult.Error(result.message)
                is SupervisorApprovalResult.Approved -> result
            }
        } else {
            null
        }
        val categories = expenseDao.getActiveCategories(businessId)
        val category = categories.firstOrNull { it.id == categoryId }
            ?: return ExpenseActionResult.Error("Choose an expense category.")
        val amountMinor = Money.parseMinor(amountText)
            ?: return ExpenseActionResult.Error("Enter a valid expense amount.")
        if (amountMinor <= 0L) {
            return ExpenseActionResult.Error("Expense amount must be greater than zero.")
        }
        val cleanPaymentMethod = try {
            ExpenseTwinContract.canonicalPaymentMethod(paymentMethod)
        } catch (e: IllegalArgumentException) {
            return ExpenseActionResult.Error(e.message ?: "Choose a payment method.")
        }
        val spentAt = parseExpenseDate(dateText)
            ?: return ExpenseActionResult.Error("Expense date must use YYYY-MM-DD.")
        if (spentAt >= ReportRanges.today().endExclusive) {
            return ExpenseActionResult.Error("Expense date cannot be in the future.")
        }
        val cleanDescription = ExpenseTwinContract.cleanDescription(description)
        val cleanReference = ExpenseTwinContract.cleanReference(reference)
        val cleanNote = ExpenseTwinContract.cleanNote(note)
        if (cleanDescription.length > 120) {
            return ExpenseActionResult.Error("Description is too long.")
        }
        if (cleanReference.length > 80) return ExpenseActionResult.Error("Reference is too long.")
        if (cleanPaymentMethod != "CASH" && cleanReference.isBlank()) {
            return ExpenseActionResult.Error(
                "Payment reference is required for non-cash expenses."
            )
        }
        if (cleanNote.isBlank()) {
            return ExpenseActionResult.Error("Expense note is required.")
        }
        if (cleanNote.length > 300) {
            return ExpenseActionResult.Error("Note is too long.")
        }
        // copy() keeps id, status, branch, creator and createdAt from the stored row. Only the
        // edited fields, updatedAt and syncState change.
        val updated = current.copy(
            categoryId = category.id,
            categoryName = category.name,
            amountMinor = amountMinor,
            paymentMethod = cleanPaymentMethod,
            description = cleanDescription.ifBlank { null },
            reference = cleanReference.ifBlank { null },
            note = cleanNote,
            spentAt = spentAt,
            updatedAt = System.currentTimeMillis(),
            syncState = "PENDING"
        )
        val actor = runCatching { userDao.getById(userId) }.getOrNull()
        return try {
            // Passes both the row as it was read and the new row. The audit metadata holds full
            // before and after snapshots from expenseAuditSnapshot.
            expenseDao.correctExpenseWithAudit(
                expected = current,
                updated = updated,
                audit = auditRepository.prepare(
                    businessId = businessId,
                    eventType = "expense.updated",
                    eventMessage = "Expense corrected: ${category.name}",
                    actorUserId = userId,
                    actorUsername = actor?.username,
                    actionCode = "approval.expense_update",
                    entityType = "expense",
                    entityId = updated.id,
                    metadataJson = JSONObject()
                        .put("correctionReason", reason)
                        .put("approvedByUserId", approval?.userId)
                        .put("approvedByUsername", approval?.username)
                        .put("approvedByRole", approval?.role)
                        .put("approvalRequired", approvalRule.required)
                        .put("before", expenseAuditSnapshot(current))
                        .put("after", expenseAuditSnapshot(updated))
                        .toString()
                ).also {
                    // This is the same late re-check of the approval policy as in addExpense. If
                    // the rule changed, nothing is written and the generic correction error is
                    // returned.
                    check(approvalRule(businessId, "approval.expense_update") == approvalRule) {
                        "Expense approval policy changed. Review and try again."
                    }
                }
            )
            CloudSyncKickBus.request(businessId)
            ExpenseActionResult.ExpenseSaved(updated, true)
        } catch (_: Exception) {
            ExpenseActionResult.Error("The expense changes could not be saved.")
        }
    }

    /**
     * Marks an ACTIVE expense as REVERSED and adds a linked negative row, both written in one DAO
     * call together with the audit entry. A second reversal of the same expense is refused. The
     * negative amount is the absolute value with its sign flipped, so the new row is negative even
     * if the original was stored negative.
     */
    suspend fun reverseExpense(
        businessId: String,
        userId: String,
        expenseId: String,
        reason: String,
        approverUsername: String = "",
        approverCredential: String = ""
    ): ExpenseActionResult {
        val permissionError = permissionError(businessId, userId, "expenses.manage")
        if (permissionError != null) {
            return ExpenseActionResult.Error(permissionError)
        }
        val original = expenseDao.getOperationalExpenseById(businessId, expenseId)
            ?: return ExpenseActionResult.Error("Expense not found.")
        if (!original.status.equals("ACTIVE", ignoreCase = true)) {
            return ExpenseActionResult.Error("Only active expenses can be reversed.")
        }
        // Any existing row linked to this expense through reversalOfExpenseId blocks another
        // reversal, even if the original's status check passed.
        val reversalCount = expenseDao.countReversalsForExpense(businessId, expenseId)
        if (reversalCount > 0) {
            return ExpenseActionResult.Error("This expense has already been reversed.")
        }
        val protectionPreferences = settingsRepository.protectedActionPreferences(businessId)
        val cleanReason = reason.trim()
        // The reason must have at least 3 characters after trimming, but only when the business
        // preference requires one.
        if (protectionPreferences.requireReason && cleanReason.length < 3) {
            return ExpenseActionResult.Error("Enter a reason for reversing this expense.")
        }
        val approvalRule = approvalRule(businessId, "approval.expense_reversal")
        approvalRule.error?.let { return ExpenseActionResult.Error(it) }
        val approval = if (approvalRule.required) {
            when (
                val result = authRepository.verifySupervisorApproval(
                    businessId = businessId,
                    username = approverUsername,
                    credential = approverCredential,
                    requiredPermission = "expenses.manage",
                    returnRule = approvalRule
                )
            ) {
                is SupervisorApprovalResult.Error -> return ExpenseActionResult.Error(result.message)
                is SupervisorApprovalResult.Approved -> result
            }
        } else {
            null
        }

        // A single timestamp is shared by both rows, so their updatedAt, createdAt and reversedAt
        // values match exactly.
        val now = System.currentTimeMillis()
        // The rows store this fallback text when no reason was given. The audit metadata records
        // cleanReason, which may be empty.
        val finalReason = cleanReason.ifBlank { "No reason required by business policy" }
        // The reversal is a negative twin of the original that keeps its spend date.
        val reversal = original.copy(
            id = UUID.randomUUID().toString(),
            amountMinor = -kotlin.math.abs(original.amountMinor),
            description = original.description?.let { "REVERSAL: $it" } ?: "Expense reversal",
            note = buildString {
                // Builds the note as "REVERSAL" when the original note is null or blank, and as
                // "REVERSAL: " followed by the original note otherwise.
                append("REVERSAL")
                if (!original.note.isNullOrBlank()) append(": ${original.note}")
            },
            createdByUserId = userId,
            createdAt = now,
            updatedAt = now,
            syncState = "PENDING",
            status = "REVERSED",
            reversalOfExpenseId = original.id,
            reversedByUserId = userId,
            reversedAt = now,
            reversalReason = finalReason
        )
        // The original keeps its amount and other fields. It only gains the REVERSED status, the
        // reversal details and a PENDING sync state, so the pair nets to zero in the totals.
        val updatedOriginal = original.copy(
            updatedAt = now,
            syncState = "PENDING",
            status = "REVERSED",
            reversedByUserId = userId,
            reversedAt = now,
            reversalReason = finalReason
        )
        val actor = runCatching { userDao.getById(userId) }.getOrNull()
        return try {
            // The audit amountMinor is the original's stored amount, not the negative amount on
            // the reversal row. The entity is the original expense, and reversalId points to the
            // new row.
            expenseDao.reverseExpenseWithAudit(
                expected = original,
                updated = updatedOriginal,
                reversal = reversal,
                audit = auditRepository.prepare(
                    businessId = businessId,
                    eventType = "expense.reversed",
                    eventMessage = "Expense reversed: ${original.categoryName}",
                    actorUserId = userId,
                    actorUsername = actor?.username,
                    actionCode = "approval.expense_reversal",
                    entityType = "expense",
                    entityId = original.id,
                    metadataJson = JSONObject()
                        .put("reversalId", reversal.id)
                        .put("amountMinor", original.amountMinor)
                        .put("reason", cleanReason)
                        .put("approvedByUserId", approval?.userId)
                        .put("approvedByUsername", approval?.username)
                        .put("approvedByRole", approval?.role)
                        .put("approvalRequired", approvalRule.required)
                        .toString()
                ).also {
                    // This is the same late re-check of the approval policy as in the other
                    // writes. If the rule changed, the reversal is refused before the DAO call
                    // runs.
                    check(approvalRule(businessId, "approval.expense_reversal") == approvalRule) {
                        "Expense approval policy changed. Review and try again."
                    }
                }
            )
            CloudSyncKickBus.request(businessId)
            // Returns both rows, so the caller has the updated original and the new reversal
            // without reading them again.
            ExpenseActionResult.ExpenseReversed(updatedOriginal, reversal)
        } catch (_: Exception) {
            ExpenseActionResult.Error("The expense could not be reversed.")
        }
    }

    /**
     * Captures the user-editable fields plus status for the correction audit. A null description
     * or reference is dropped from the JSON by org.json.
     */
    private fun expenseAuditSnapshot(expense: ExpenseEntity): JSONObject {
        return JSONObject()
            .put("amountMinor", expense.amountMinor)
            .put("categoryId", expense.categoryId)
            .put("categoryName", expense.categoryName)
            .put("paymentMethod", expense.paymentMethod)
            .put("description", expense.description)
            .put("reference", expense.reference)
            .put("note", expense.note)
            .put("spentAt", expense.spentAt)
            .put("status", expense.status)
    }

    /**
     * CUSTOM falls back to today. Real custom bounds come from customRange. ALL produces the exact
     * 0 to Long.MAX_VALUE pair that loadHistory treats as unbounded.
     */
    fun rangeForPreset(preset: ExpenseHistoryPreset): ReportRange {
        return when (preset) {
            ExpenseHistoryPreset.TODAY -> ReportRanges.today()
            ExpenseHistoryPreset.YESTERDAY -> ReportRanges.yesterday()
            ExpenseHistoryPreset.THIS_WEEK -> ReportRanges.thisWeek()
            ExpenseHistoryPreset.THIS_MONTH -> ReportRanges.thisMonth()
            ExpenseHistoryPreset.THIS_YEAR -> ReportRanges.thisYear()
            ExpenseHistoryPreset.CUSTOM -> ReportRanges.today()
            ExpenseHistoryPreset.ALL -> ReportRange(0L, Long.MAX_VALUE, "All")
        }
    }

    /**
     * Passes straight to ReportRanges.custom, which returns either a range or an error result.
     */
    fun customRange(startDate: String, endDate: String): ReportRangeResult {
        return ReportRanges.custom(startDate, endDate)
    }

    /**
     * Uses the per-thread formatter, so the day shown follows the device's default time zone.
     */
    fun formatDate(timestamp: Long): String {
        return dateFormat.get().format(Date(timestamp))
    }

    // Blank input means today; the parsed day is pinned to noon.
    private fun parseExpenseDate(text: String): Long? {
        // A new non-lenient formatter is created on each call, so an impossible value such as
        // month 13 or day 32 fails to parse instead of rolling over.
        val formatter = SimpleDateFormat("yyyy-MM-dd", Locale.US).apply { isLenient = false }
        // Blank input is replaced with today's date in the same pattern, then parsed back like any
        // other input.
        val cleanText = text.trim().ifBlank { formatter.format(Date()) }
        return try {
            val date = formatter.parse(cleanText) ?: return null
            // The day is pinned to noon in the default time zone, which keeps it inside that
            // calendar day when compared with the end of today.
            Calendar.getInstance().apply {
                time = date
                set(Calendar.HOUR_OF_DAY, 12)
                set(Calendar.MINUTE, 0)
                set(Calendar.SECOND, 0)
                set(Calendar.MILLISECOND, 0)
            }.timeInMillis
        } catch (_: ParseException) {
            // Unparseable text returns null, and the callers turn that into the YYYY-MM-DD error
            // message.
            null
        }
    }
}
