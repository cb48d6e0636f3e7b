/*
 * Sets seventeen fields on a MainActivity: sixteen repositories and one AppRuntimeStore. An
 * injector holds one Provider per dependency, supplied through the static create factory.
 * injectMembers calls get() on each provider and passes the result to a static setter that assigns
 * the activity's field. The setters are public and static, so a single field can be set without an
 * injector instance. Fields are assigned in a fixed order, and the setters perform no checks, so a
 * null value is stored as given.
 */
package com.evvetro.pos;

import com.evvetro.pos.data.repository.AuditRepository;
import com.evvetro.pos.data.repository.AuthRepository;
import com.evvetro.pos.data.repository.BackupRepository;
import com.evvetro.pos.data.repository.BranchAccessRepository;
import com.evvetro.pos.data.repository.CloudSyncRepository;
import com.evvetro.pos.data.repository.CustomerRepository;
import com.evvetro.pos.data.repository.EmergencyRecoveryRepository;
import com.evvetro.pos.data.repository.ExpenseRepository;
import com.evvetro.pos.data.repository.InventoryRepository;
import com.evvetro.pos.data.repository.ReceiptSecurityRepository;
import com.evvetro.pos.data.repository.ReportsRepository;
import com.evvetro.pos.data.repository.SalesRepository;
import com.evvetro.pos.data.repository.SettingsRepository;
import com.evvetro.pos.data.repository.SupplierRepository;
import com.evvetro.pos.data.repository.ThermalPrinterRepository;
import com.evvetro.pos.data.repository.UserManagementRepository;
import com.evvetro.pos.ui.app.AppRuntimeStore;

import dagger.MembersInjector;
import dagger.internal.Provider;

/**
 * Every provider field is final and injectMembers only reads them, so one injector keeps no
 * per-call state and can be applied to many MainActivity objects.
 */
public final class MainActivity_MembersInjector implements MembersInjector<MainActivity> {
  /**
   * Each provider is kept unresolved here; get() runs only inside injectMembers, so building the
   * injector does not yet obtain any repository.
   */
  private final Provider<AuthRepository> authRepositoryProvider;

  private final Provider<EmergencyRecoveryRepository> emergencyRecoveryRepositoryProvider;

  private final Provider<AuditRepository> auditRepositoryProvider;

  private final Provider<InventoryRepository> inventoryRepositoryProvider;

  private final Provider<CustomerRepository> customerRepositoryProvider;

  private final Provider<SalesRepository> salesRepositoryProvider;

  private final Provider<ReportsRepository> reportsRepositoryProvider;

  private final Provider<ExpenseRepository> expenseRepositoryProvider;

  private final Provider<SupplierRepository> supplierRepositoryProvider;

  private final Provider<UserManagementRepository> userManagementRepositoryProvider;

  private final Provider<SettingsRepository> settingsRepositoryProvider;

  private final Provider<ThermalPrinterRepository> thermalPrinterRepositoryProvider;

  private final Provider<BackupRepository> backupRepositoryProvider;

  private final Provider<BranchAccessRepository> branchAccessRepositoryProvider;

  private final Provider<CloudSyncRepository> cloudSyncRepositoryProvider;

  private final Provider<ReceiptSecurityRepository> receiptSecurityRepositoryProvider;

  /**
   * Unlike the other sixteen dependencies, this type comes from the ui.app package rather than
   * data.repository, but it is injected the same way.
   */
  private final Provider<AppRuntimeStore> appRuntimeStoreProvider;

  /**
   * Private, so create is the only way to build an injector. Every argument is stored unchanged,
   * and because all seventeen parameter types differ, passing them in the wrong order fails to
   * compile rather than wiring the wrong provider.
   */
  private MainActivity_MembersInjector(Provider<AuthRepository> authRepositoryProvider,
      Provider<EmergencyRecoveryRepository> emergencyRecoveryRepositoryProvider,
      Provider<AuditRepository> auditRepositoryProvider,
      Provider<InventoryRepository> inventoryRepositoryProvider,
      Provider<CustomerRepository> customerRepositoryProvider,
      Provider<SalesRepository> salesRepositoryProvider,
      Provider<ReportsRepository> reportsRepositoryProvider,
      Provider<ExpenseRepository> expenseRepositoryProvider,
      Provider<SupplierRepository> supplierRepositoryProvider,
      Provider<UserManagementRepository> userManagementRepositoryProvider,
      Provider<SettingsRepository> settingsRepositoryProvider,
      Provider<ThermalPrinterRepository> thermalPrinterRepositoryProvider,
      Provider<BackupRepository> backupRepositoryProvider,
      Provider<BranchAccessRepository> branchAccessRepositoryProvider,
      Provider<CloudSyncRepository> cloudSyncRepositoryProvider,
      Provider<ReceiptSecurityRepository> receiptSecurityRepositoryProvider,
      Provider<AppRuntimeStore> appRuntimeStoreProvider) {
    // No null check is made; a null provider is only noticed when injectMembers calls get() on it
    // and a NullPointerException is thrown.
    this.authRepositoryProvider = authRepositoryProvider;
    this.emergencyRecoveryRepositoryProvider = emergencyRecoveryRepositoryProvider;
    this.auditRepositoryProvider = auditRepositoryProvider;
    this.inventoryRepositoryProvider = inventoryRepositoryProvider;
    this.customerRepositoryProvider = customerRepositoryProvider;
    this.salesRepositoryProvider = salesRepositoryProvider;
    this.reportsRepositoryProvider = reportsRepositoryProvider;
    this.expenseRepositoryProvider = expenseRepositoryProvider;
    this.supplierRepositoryProvider = supplierRepositoryProvider;
    this.userManagementRepositoryProvider = userManagementRepositoryProvider;
    this.settingsRepositoryProvider = settingsRepositoryProvider;
    this.thermalPrinterRepositoryProvider = thermalPrinterRepositoryProvider;
    this.backupRepositoryProvider = backupRepositoryProvider;
    this.branchAccessRepositoryProvider = branchAccessRepositoryProvider;
    this.cloudSyncRepositoryProvider = cloudSyncRepositoryProvider;
    this.receiptSecurityRepositoryProvider = receiptSecurityRepositoryProvider;
    this.appRuntimeStoreProvider = appRuntimeStoreProvider;
  }

  /**
   * Assigns all seventeen fields in declaration order by resolving each provider and handing the
   * value to its static setter. get() is called once per dependency on every call, so calling
   * injectMembers twice asks each provider again and replaces the fields with whatever it returns.
   */
  @Override
  public void injectMembers(MainActivity instance) {
    // Steps run one after another with no rollback: if a provider's get() throws here or below,
    // the fields already set keep their new values and the later ones keep their old ones.
    injectAuthRepository(instance, authRepositoryProvider.get());
    injectEmergencyRecoveryRepository(instance, emergencyRecoveryRepositoryProvider.get());
    injectAuditRepository(instance, auditRepositoryProvider.get());
    injectInventoryRepository(instance, inventoryRepositoryProvider.get());
    injectCustomerRepository(instance, customerRepositoryProvider.get());
    injectSalesRepository(instance, salesRepositoryProvider.get());
    injectReportsRepository(instance, reportsRepositoryProvider.get());
    injectExpenseRepository(instance, expenseRepositoryProvider.get());
    injectSupplierRepository(instance, supplierRepositoryProvider.get());
    injectUserManagementRepository(instance, userManagementRepositoryProvider.get());
    injectSettingsRepository(instance, settingsRepositoryProvider.get());
    injectThermalPrinterRepository(instance, thermalPrinterRepositoryProvider.get());
    injectBackupRepository(instance, backupRepositoryProvider.get());
    injectBranchAccessRepository(instance, branchAccessRepositoryProvider.get());
    injectCloudSyncRepository(instance, cloudSyncRepositoryProvider.get());
    injectReceiptSecurityRepository(instance, receiptSecurityRepositoryProvider.get());
    // The runtime store is resolved and set last, after all sixteen repositories.
    injectAppRuntimeStore(instance, appRuntimeStoreProvider.get());
  }

  /**
   * Static factory that forwards its arguments, in the same order, to the private constructor. It
   * returns the MembersInjector interface type, so callers depend only on injectMembers.
   */
  public static MembersInjector<MainActivity> create(
      Provider<AuthRepository> authRepositoryProvider,
      Provider<EmergencyRecoveryRepository> emergencyRecoveryRepositoryProvider,
      Provider<AuditRepository> auditRepositoryProvider,
      Provider<InventoryRepository> inventoryRepositoryProvider,
      Provider<CustomerRepository> customerRepositoryProvider,
      Provider<SalesRepository> salesRepositoryProvider,
      Provider<ReportsRepository> reportsRepositoryProvider,
      Provider<ExpenseRepository> expenseRepositoryProvider,
      Provider<SupplierRepository> supplierRepositoryProvider,
      Provider<UserManagementRepository> userManagementRepositoryProvider,
      Provider<SettingsRepository> settingsRepositoryProvider,
      Provider<ThermalPrinterRepository> thermalPrinterRepositoryProvider,
      Provider<BackupRepository> backupRepositoryProvider,
      Provider<BranchAccessRepository> branchAccessRepositoryProvider,
      Provider<CloudSyncRepository> cloudSyncRepositoryProvider,
      Provider<ReceiptSecurityRepository> receiptSecurityRepositoryProvider,
      Provider<AppRuntimeStore> appRuntimeStoreProvider) {
    return new MainActivity_MembersInjector(authRepositoryProvider, emergencyRecoveryRepositoryProvider, auditRepositoryProvider, inventoryRepositoryProvider, customerRepositoryProvider, salesRepositoryProvider, reportsRepositoryProvider, expenseRepositoryProvider, supplierRepositoryProvider, userManagementRepositoryProvider, settingsRepositoryProvider, thermalPrinterRepositoryProvider, backupRepositoryProvider, branchAccessRepositoryProvider, cloudSyncRepositoryProvider, receiptSecurityRepositoryProvider, appRuntimeStoreProvider);
  }

  /**
   * Each static setter writes one field directly, so MainActivity's matching field must be visible
   * from this package. The setter replaces any earlier value and accepts null without checking.
   */
  public static void injectAuthRepository(MainActivity instance, AuthRepository authRepository) {
    instance.authRepository = authRepository;
  }

  /**
   * Callable without an injector instance, for example to set only this field on one activity
   * while every other field stays untouched.
   */
  public static void injectEmergencyRecoveryRepository(MainActivity instance,
      EmergencyRecoveryRepository emergencyRecoveryRepository) {
    instance.emergencyRecoveryRepository = emergencyRecoveryRepository;
  }

  public static void injectAuditRepository(MainActivity instance,
      AuditRepository auditRepository) {
    instance.auditRepository = auditRepository;
  }

  public static void injectInventoryRepository(MainActivity instance,
      InventoryRepository inventoryRepository) {
    instance.inventoryRepository = inventoryRepository;
  }

  public static void injectCustomerRepository(MainActivity instance,
      CustomerRepository customerRepository) {
    instance.customerRepository = customerRepository;
  }

  public static void injectSalesRepository(MainActivity instance,
      SalesRepository salesRepository) {
    instance.salesRepository = salesRepository;
  }

  public static void injectReportsRepository(MainActivity instance,
      ReportsRepository reportsRepository) {
    instance.reportsRepository = reportsRepository;
  }

  public static void injectExpenseRepository(MainActivity instance,
      ExpenseRepository expenseRepository) {
    instance.expenseRepository = expenseRepository;
  }

  public static void injectSupplierRepository(MainActivity instance,
      SupplierRepository supplierRepository) {
    instance.supplierRepository = supplierRepository;
  }

  public static void injectUserManagementRepository(MainActivity instance,
      UserManagementRepository userManagementRepository) {
    instance.userManagementRepository = userManagementRepository;
  }

  public static void injectSettingsRepository(MainActivity instance,
      SettingsRepository settingsRepository) {
    instance.settingsRepository = settingsRepository;
  }

  public static void injectThermalPrinterRepository(MainActivity instance,
      ThermalPrinterRepository thermalPrinterRepository) {
    instance.thermalPrinterRepository = thermalPrinterRepository;
  }

  public static void injectBackupRepository(MainActivity instance,
      BackupRepository backupRepository) {
    instance.backupRepository = backupRepository;
  }

  /**
   * Each setter names one MainActivity field, so renaming that field requires changing the
   * matching setter here, or this class no longer compiles.
   */
  public static void injectBranchAccessRepository(MainActivity instance,
      BranchAccessRepository branchAccessRepository) {
    instance.branchAccessRepository = branchAccessRepository;
  }

  public static void injectCloudSyncRepository(MainActivity instance,
      CloudSyncRepository cloudSyncRepository) {
    instance.cloudSyncRepository = cloudSyncRepository;
  }

  public static void injectReceiptSecurityRepository(MainActivity instance,
      ReceiptSecurityRepository receiptSecurityRepository) {
    instance.receiptSecurityRepository = receiptSecurityRepository;
  }

  /**
   * Final setter called by injectMembers; it assigns the activity's appRuntimeStore field the same
   * way the repository setters assign theirs.
   */
  public static void injectAppRuntimeStore(MainActivity instance, AppRuntimeStore appRuntimeStore) {
    instance.appRuntimeStore = appRuntimeStore;
  }
}
