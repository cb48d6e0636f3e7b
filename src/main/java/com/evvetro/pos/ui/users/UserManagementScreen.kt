/*
 * Shows the user accounts of the session's business as a searchable list and swaps in a
 * full-screen editor to create or change one. UserManagementScreen loads users and active branches
 * through the repository and filters them by the search text. The shared editingUserId state is
 * handed to UserAccountItemContent, whose card taps write the chosen id into it; on the next
 * composition the screen resolves that id and shows UserAccountEditor instead of the list. The
 * editor collects its fields into a UserAccountForm and passes it to saveUserAccount. A successful
 * save clears the editing state and bumps refreshKey, which reloads the list.
 */
package com.evvetro.pos.ui.users

import android.widget.Toast
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.selection.toggleable
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.Checkbox
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.unit.dp
import com.evvetro.pos.R
import com.evvetro.pos.data.local.constant.UserPermissions
import com.evvetro.pos.data.local.entity.BranchEntity
import com.evvetro.pos.data.repository.AuthSession
import com.evvetro.pos.data.repository.UserAccountForm
import com.evvetro.pos.data.repository.UserAccountSnapshot
import com.evvetro.pos.data.repository.UserManagementRepository
import java.util.concurrent.CancellationException
import kotlinx.coroutines.launch

@Composable
fun UserManagementScreen(
    session: AuthSession,
    repo: UserManagementRepository,
    focusSearchQuery: String? = null,
    onBack: () -> Unit,
) {
    val context = LocalContext.current
    // Only this permission shows the "New user" button and lets card taps open the editor.
    val canManage = session.can(UserPermissions.MANAGE_USERS)
    // Only an Administrator may customize permissions or touch Administrator accounts.
    val canCustomizeAccess = session.role.equals("ADMIN", ignoreCase = true)
    // Below 600dp of screen width, cards stack the status under the details instead of beside
    // them.
    val compact = LocalConfiguration.current.screenWidthDp < 600
    var users by remember { mutableStateOf<List<UserAccountSnapshot>>(emptyList()) }
    var branches by remember { mutableStateOf<List<BranchEntity>>(emptyList()) }
    var loading by remember { mutableStateOf(true) }
    var error by remember { mutableStateOf<String?>(null) }
    var refreshKey by remember { mutableIntStateOf(0) }
    // Keyed on focusSearchQuery, so a new incoming query replaces whatever was typed; a null query
    // starts with an empty search.
    var search by remember(focusSearchQuery) { mutableStateOf(focusSearchQuery.orEmpty()) }
    // Kept as a MutableState object rather than a delegate so the same holder can be handed to
    // UserAccountItemContent, whose card taps write the id back into this screen.
    val editingUserId = remember { mutableStateOf<String?>(null) }
    var creating by remember { mutableStateOf(false) }

    // Restarts whenever the business or refreshKey changes, cancelling any load still running;
    // bumping refreshKey after a save is how the list reloads.
    LaunchedEffect(session.businessId, refreshKey) {
        loading = true
        try {
            // Users are replaced before branches load, so if activeBranches throws, the new users
            // stay and the error is still shown; if loadUsers throws, the previous lists remain.
            users = repo.loadUsers(session)
            branches = repo.activeBranches(session.businessId)
            error = null
        } catch (e: CancellationException) {
            // Rethrown so that a restart or leaving the screen cancels the load quietly instead of
            // showing it as a load error.
            throw e
        } catch (e: Exception) {
            // A failure with no message falls back to the fixed text.
            error = e.message ?: "Users could not be loaded."
        } finally {
            loading = false
        }
    }

    // The id is resolved against the current list, so if a reload no longer contains that user,
    // editing becomes null and the list shows again even though the id is still set.
    val editing = users.firstOrNull { it.user.id == editingUserId.value }
    // Back first closes an open editor, dropping unsaved input, and leaves the screen only when no
    // editor is shown.
    BackHandler {
        if (creating || editing != null) {
            creating = false
            editingUserId.value = null
        } else {
            onBack()
        }
    }
    // While creating or editing, the editor replaces the whole list; the return below skips the
    // list composition, but the state remembered above survives for when the editor closes.
    if (creating || editing != null) {
        UserAccountEditor(
            session = session,
            repo = repo,
            snapshot = editing,
            branches = branches,
            canCustomizeAccess = canCustomizeAccess,
            onSaved = {
                creating = false
                editingUserId.value = null
                refreshKey++
                Toast.makeText(context, "User saved.", Toast.LENGTH_SHORT).show()
            },
            onCancel = {
                creating = false
                editingUserId.value = null
            },
        )
        return
    }

    // The query is trimmed and lowercased, and each of name, username and role is lowercased too,
    // so "  man " matches role "MANAGER" and a blank query keeps every user.
    val needle = search.trim().lowercase()
    val visible = users.filter { snapshot ->
        needle.isEmpty() || listOf(snapshot.user.displayName, snapshot.user.username, snapshot.user.role)
            .any { it.lowercase().contains(needle) }
    }
    // A new item renderer is built only when one of these inputs changes; editingUserId is the
    // same holder on every composition, so it is not part of the key.
    val itemContent = remember(visible, session, compact, canManage, canCustomizeAccess) {
        UserAccountItemContent(visible, session, compact, canManage, canCustomizeAccess, editingUserId)
    }
    Column(Modifier.fillMaxSize().padding(16.dp), verticalArrangement = Arrangement.spacedBy(10.dp)) {
        Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
            Text("Users & Access", Modifier.weight(1f), style = MaterialTheme.typography.headlineSmall, fontWeight = FontWeight.ExtraBold)
            if (canManage) Button(onClick = { creating = true }) { Text("New user") }
        }
        OutlinedTextField(
            search,
            { search = it },
            Modifier.fillMaxWidth(),
            label = { Text("Search users") },
            leadingIcon = { Icon(painterResource(R.drawable.ic_pos_search), contentDescription = null) },
            singleLine = true,
        )
        error?.let { Text(it, color = MaterialTheme.colorScheme.error) }
        // The spinner appears only on a load with nothing yet to show; during a refresh after a
        // save the existing cards stay visible without it.
        if (loading && users.isEmpty()) CircularProgressIndicator(Modifier.align(Alignment.CenterHorizontally))
        LazyColumn(Modifier.fillMaxSize(), verticalArrangement = Arrangement.spacedBy(8.dp)) {
            // Items have no explicit keys, and the content type maps every index through
            // DefaultItemKey, so all rows report null as their content type.
            items(visible.size, contentType = IndexedItemContentType(DefaultItemKey, visible)) { index ->
                itemContent.Content(this, index)
            }
        }
    }
}

@Composable
private fun UserAccountCard(snapshot: UserAccountSnapshot, currentUserId: String, compact: Boolean, onEdit: () -> Unit) {
    val user = snapshot.user
    // The status reads "Active" or "Inactive", plus " • Locked" while a lock time is still ahead.
    val status = buildString {
        append(if (user.isActive) "Active" else "Inactive")
        // A null lockedUntil counts as 0 and never shows as locked; a lockedUntil already in the
        // past also shows no lock.
        if ((user.lockedUntil ?: 0L) > System.currentTimeMillis()) append(" • Locked")
    }
    // The whole card is clickable, but onEdit may do nothing; whether a tap opens the editor is
    // decided in UserAccountItemContent.
    Surface(onClick = onEdit, modifier = Modifier.fillMaxWidth(), shape = RoundedCornerShape(16.dp), color = MaterialTheme.colorScheme.surfaceContainerLow) {
        // The same detail text is shared by both layouts below; " (you)" marks the card of the
        // signed-in user.
        val details: @Composable () -> Unit = {
            Text(
                user.displayName + if (user.id == currentUserId) " (you)" else "",
                fontWeight = FontWeight.Bold,
                style = MaterialTheme.typography.titleMedium,
            )
            Text("@${user.username} • ${user.role}", color = MaterialTheme.colorScheme.onSurfaceVariant)
            Text(
                "${snapshot.permissions.size} permissions • ${snapshot.branchIds.size} branches",
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.bodySmall,
            )
        }
        if (compact) {
            Column(Modifier.padding(14.dp)) {
                details()
                Text(status, color = MaterialTheme.colorScheme.primary, style = MaterialTheme.typography.labelLarge)
            }
        } else {
            Row(Modifier.padding(14.dp), verticalAlignment = Alignment.CenterVertically) {
                Column(Modifier.weight(1f)) { details() }
                Text(status, color = MaterialTheme.colorScheme.primary, style = MaterialTheme.typography.labelLarge)
            }
        }
    }
}

@Composable
private fun UserAccountEditor(
    session: AuthSession,
    repo: UserManagementRepository,
    snapshot: UserAccountSnapshot?,
    branches: List<BranchEntity>,
    canCustomizeAccess: Boolean,
    onSaved: () -> Unit,
    onCancel: () -> Unit,
) {
    // With no snapshot the editor creates a new account; this also decides whether the username
    // field is editable and which password label is shown.
    val creating = snapshot == null
    val user = snapshot?.user
    // The save runs in this scope, which ends when the editor leaves composition.
    val scope = rememberCoroutineScope()
    // The protected-action settings are read once per business and decide whether the approval and
    // reason fields appear.
    val protection = remember(session.businessId) { repo.protectedActionPreferences(session.businessId) }
    // Field state is remembered without keys, so every field is seeded only once from the snapshot
    // when the editor opens; later changes to the snapshot do not refill them.
    var displayName by remember { mutableStateOf(user?.displayName.orEmpty()) }
    var username by remember { mutableStateOf(user?.username.orEmpty()) }
    var role by remember { mutableStateOf(user?.role ?: "CASHIER") }
    var isActive by remember { mutableStateOf(user?.isActive ?: true) }
    var password by remember { mutableStateOf("") }
    var pin by remember { mutableStateOf("") }
    var clearPin by remember { mutableStateOf(false) }
    var unlockAccount by remember { mutableStateOf(false) }
    // A new user starts as CASHIER with that role's default permissions, matching the role preset
    // below.
    var permissions by remember { mutableStateOf(snapshot?.permissions ?: UserPermissions.defaultsForRole("CASHIER")) }
    // A new user starts with the session's operational branches selected.
    var branchIds by remember { mutableStateOf(snapshot?.branchIds ?: session.operationalBranchIds) }
    var approvalUsername by remember { mutableStateOf("") }
    var approvalCredential by remember { mutableStateOf("") }
    var approvalReason by remember { mutableStateOf("") }
    val error = remember { mutableStateOf<String?>(null) }
    val busy = remember { mutableStateOf(false) }
    // Without admin rights the ADMIN chip is not offered, so a non-admin cannot assign that role
    // here.
    val roles = if (canCustomizeAccess) listOf("CASHIER", "MANAGER", "ADMIN") else listOf("CASHIER", "MANAGER")

    Column(
        Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(10.dp),
    ) {
        Text(
            if (user == null) "New user" else "Edit ${user.displayName}",
            style = MaterialTheme.typography.headlineSmall,
            fontWeight = FontWeight.ExtraBold,
        )
        OutlinedTextField(displayName, { displayName = it }, Modifier.fillMaxWidth(), label = { Text("Full name") }, singleLine = true)
        // Usernames are permanent once created.
        OutlinedTextField(username, { username = it }, Modifier.fillMaxWidth(), enabled = creating, label = { Text("Username") }, singleLine = true)
        Text("Role", fontWeight = FontWeight.Bold)
        FlowRow(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
            roles.forEach { option ->
                FilterChip(
                    selected = role.equals(option, ignoreCase = true),
                    onClick = {
                        if (!role.equals(option, ignoreCase = true)) {
                            // Choosing another role resets the permissions to that role's
                            // defaults, discarding any custom ticks; tapping the role already
                            // selected keeps them.
                            role = option
                            permissions = UserPermissions.defaultsForRole(option)
                        }
                    },
                    label = { Text(option.lowercase().replaceFirstChar(Char::uppercase)) },
                )
            }
        }
        CheckRow("Active account", isActive) { isActive = it }
        OutlinedTextField(
            password,
            { password = it },
            Modifier.fillMaxWidth(),
            label = { Text(if (creating) "Temporary password" else "New temporary password (optional)") },
            visualTransformation = PasswordVisualTransformation(),
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Password),
            singleLine = true,
        )
        OutlinedTextField(
            pin,
            { pin = it.filter(Char::isDigit).take(8) },
            Modifier.fillMaxWidth(),
            label = { Text("PIN (optional)") },
            visualTransformation = PasswordVisualTransformation(),
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.NumberPassword),
            singleLine = true,
        )
        // Offered only when the account already has a PIN hash.
        if (user?.pinHash != null) CheckRow("Clear PIN", clearPin) { clearPin = it }
        // Offered after any failed sign-in or whenever a lock time is set, even one that has
        // already passed.
        if (user != null && (user.failedLoginAttempts > 0 || user.lockedUntil != null)) {
            CheckRow("Unlock account", unlockAccount) { unlockAccount = it }
        }
        // For the ADMIN role no permission or branch boxes are shown, but the current permissions
        // and branchIds values are still put into the form on save.
        if (role.equals("ADMIN", ignoreCase = true)) {
            Text("Administrators hold every permission and every active branch.", color = MaterialTheme.colorScheme.onSurfaceVariant)
        } else {
            Text("Permissions", fontWeight = FontWeight.Bold)
            // For non-admins the boxes below are shown disabled, so the role defaults set on a
            // role change are what gets saved.
            if (!canCustomizeAccess) {
                Text("Only an Administrator can customize permissions; the role's defaults apply.", color = MaterialTheme.colorScheme.onSurfaceVariant)
            }
            // groupBy keeps the order in which groups first appear and the list order inside each
            // group, so sections follow permissionOptions from "Access" to "Administration".
            permissionOptions.groupBy(PermissionOption::group).forEach { (group, options) ->
                Text(group, color = MaterialTheme.colorScheme.primary, style = MaterialTheme.typography.labelLarge)
                options.forEach { option ->
                    CheckRow(option.label, option.key in permissions, canCustomizeAccess) { checked ->
                        permissions = if (checked) permissions + option.key else permissions - option.key
                    }
                }
            }
            Text("Branches", fontWeight = FontWeight.Bold)
            // Only the active branches loaded by the screen are listed; selected ids outside that
            // list get no box and are sent unchanged.
            branches.forEach { branch ->
                CheckRow(branch.name, branch.id in branchIds, canCustomizeAccess) { checked ->
                    branchIds = if (checked) branchIds + branch.id else branchIds - branch.id
                }
            }
        }
        // Approver fields appear only when the business requires a supervisor credential;
        // otherwise their empty values are still sent in the form.
        if (protection.requireSupervisorCredential) {
            OutlinedTextField(approvalUsername, { approvalUsername = it }, Modifier.fillMaxWidth(), label = { Text("Manager/Admin username") }, singleLine = true)
            OutlinedTextField(
                approvalCredential,
                { approvalCredential = it },
                Modifier.fillMaxWidth(),
                label = { Text("Manager/Admin PIN or password") },
                visualTransformation = PasswordVisualTransformation(),
                singleLine = true,
            )
        }
        if (protection.requireReason) {
            OutlinedTextField(approvalReason, { approvalReason = it }, Modifier.fillMaxWidth(), label = { Text("Reason") })
        }
        error.value?.let { Text(it, color = MaterialTheme.colorScheme.error) }
        Row(horizontalArrangement = Arrangement.spacedBy(10.dp)) {
            OutlinedButton(onClick = onCancel, enabled = !busy.value) { Text("Cancel") }
            // busy is set before the coroutine starts, so both buttons are disabled at once and a
            // second tap cannot start another save; saveUserAccount receives the same busy holder
            // and an error setter.
            Button(
                onClick = {
                    busy.value = true
                    error.value = null
                    val form = UserAccountForm(
                        userId = user?.id,
                        businessId = session.businessId,
                        displayName = displayName,
                        username = username,
                        role = role,
                        isActive = isActive,
                        password = password,
                        pin = pin,
                        clearPin = clearPin,
                        unlockAccount = unlockAccount,
                        permissions = permissions,
                        branchIds = branchIds,
                        approvalUsername = approvalUsername,
                        approvalCredential = approvalCredential,
                        approvalReason = approvalReason,
                    )
                    scope.launch { saveUserAccount(creating, repo, session, form, onSaved, { error.value = it }, busy) }
                },
                enabled = !busy.value,
            ) { Text(if (busy.value) "Saving…" else "Save") }
        }
    }
}

@Composable
private fun CheckRow(label: String, checked: Boolean, enabled: Boolean = true, onChange: (Boolean) -> Unit) {
    // The whole row is the toggle target, so tapping the label flips the value too; the Checkbox
    // has no handler of its own so a tap is handled once, by the row.
    Row(
        Modifier.fillMaxWidth().toggleable(checked, enabled = enabled, role = Role.Checkbox, onValueChange = onChange),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The same enabled flag greys out the box while the row ignores taps.
        Checkbox(checked = checked, onCheckedChange = null, enabled = enabled)
        Text(label)
    }
}

/** The checklist in UserPermissions.all order, grouped by area. */
private val permissionOptions = listOf(
    PermissionOption(UserPermissions.LOGIN, "Sign in", "Access"),
    PermissionOption(UserPermissions.VIEW_DASHBOARD, "View dashboard", "Access"),
    PermissionOption(UserPermissions.VIEW_USERS, "View users", "Users"),
    PermissionOption(UserPermissions.MANAGE_USERS, "Manage users", "Users"),
    PermissionOption(UserPermissions.VIEW_PRODUCTS, "View products", "Inventory"),
    PermissionOption(UserPermissions.MANAGE_PRODUCTS, "Manage products and prices", "Inventory"),
    PermissionOption(UserPermissions.VIEW_INVENTORY, "View inventory", "Inventory"),
    PermissionOption(UserPermissions.ADJUST_STOCK, "Adjust stock", "Inventory"),
    PermissionOption(UserPermissions.RECEIVE_STOCK, "Receive stock", "Inventory"),
    PermissionOption(UserPermissions.VIEW_SUPPLIERS, "View suppliers", "Suppliers"),
    PermissionOption(UserPermissions.MANAGE_SUPPLIERS, "Manage suppliers and payments", "Suppliers"),
    PermissionOption(UserPermissions.VIEW_SALES, "View sales history", "Sales"),
    PermissionOption(UserPermissions.CREATE_SALE, "Create sales", "Sales"),
    PermissionOption(UserPermissions.HOLD_SALE, "Hold sales", "Sales"),
    PermissionOption(UserPermissions.RESUME_SALE, "Resume held sales", "Sales"),
    PermissionOption(UserPermissions.REFUND_SALE, "Returns and refunds", "Sales"),
    PermissionOption(UserPermissions.VIEW_CREDIT_ACCOUNTS, "View credit accounts", "Credit"),
    PermissionOption(UserPermissions.MANAGE_CREDIT_ACCOUNTS, "Manage credit accounts", "Credit"),
    PermissionOption(UserPermissions.CREATE_CREDIT_SALE, "Create credit sales", "Credit"),
    PermissionOption(UserPermissions.RECORD_CREDIT_PAYMENT, "Record credit payments", "Credit"),
    PermissionOption(UserPermissions.VIEW_CUSTOMERS, "View customers", "Customers"),
    PermissionOption(UserPermissions.MANAGE_CUSTOMERS, "Manage customers", "Customers"),
    PermissionOption(UserPermissions.VIEW_EXPENSES, "View expenses", "Expenses"),
    PermissionOption(UserPermissions.MANAGE_EXPENSES, "Manage expenses", "Expenses"),
    PermissionOption(UserPermissions.CREATE_EXPENSE, "Record expenses", "Expenses"),
    PermissionOption(UserPermissions.VIEW_REPORTS, "View reports", "Reports"),
    PermissionOption(UserPermissions.VIEW_ANALYTICS, "View analytics", "Reports"),
    PermissionOption(UserPermissions.EXPORT_DATA, "Export data", "Reports"),
    PermissionOption(UserPermissions.VIEW_AUDIT_LOGS, "View audit logs", "Administration"),
    PermissionOption(UserPermissions.MANAGE_SETTINGS, "Manage settings", "Administration"),
)

/**
 * Renders the account card at one list index. A tap starts editing only when the check below
 * passes; otherwise it does nothing.
 */
private class UserAccountItemContent(
    private val items: List<UserAccountSnapshot>,
    private val session: AuthSession,
    private val compact: Boolean,
    private val canManage: Boolean,
    private val canCustomizeAccess: Boolean,
    private val editingUserId: MutableState<String?>
) {
    // Each lazy row renders the card at its index; the tap guard lets managers edit any non-admin
    // account and admins edit every account, while any other tap leaves editingUserId unchanged.
    // For example, a manager without admin rights tapping an ADMIN card gets no editor, while
    // tapping a CASHIER card writes that user's id and the screen switches to the editor on its
    // next composition.
    @Composable
    fun Content(scope: LazyItemScope, index: Int) {
        // Throws IndexOutOfBoundsException when index is outside items.
        val snapshot = items[index]
        // session.userId is passed so the card can mark the signed-in user's own account with "
        // (you)".
        UserAccountCard(
            snapshot,
            session.userId,
            compact,
            // Admin accounts are only editable by users who may customize access.
            { if (canManage && (canCustomizeAccess || !snapshot.user.role.equals("ADMIN", ignoreCase = true))) editingUserId.value = snapshot.user.id }
        )
    }
}

/**
 * Key function that maps every item to null.
 */
private object DefaultItemKey : (Any?) -> Any? {
    /**
     * Ignores its argument, so every item, whatever its value, maps to null.
     */
    override fun invoke(item: Any?): Any? = null
}

/**
 * Same index-to-item lookup, but for content types; an index outside items throws.
 */
private class IndexedItemContentType(private val contentType: (Any?) -> Any?, private val items: List<Any?>) : (Int) -> Any? {
    /**
     * The item is looked up in the list captured when this object was built and then passed to the
     * mapping function; with DefaultItemKey the result is null for any valid index.
     */
    override fun invoke(index: Int): Any? = contentType(items[index])
}
