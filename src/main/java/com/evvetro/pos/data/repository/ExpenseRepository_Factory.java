/*
 * Creates ExpenseRepository objects for Dagger from an ExpenseDao, a UserDao and the audit,
 * settings and auth repositories. create() records the five providers, get() resolves them in that
 * order, and newInstance() passes them to the constructor, yielding a new repository per call.
 */
package com.evvetro.pos.data.repository;

import com.evvetro.pos.data.local.dao.ExpenseDao;
import com.evvetro.pos.data.local.dao.UserDao;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class ExpenseRepository_Factory implements Factory<ExpenseRepository> {
  private final Provider<ExpenseDao> expenseDaoProvider;

  private final Provider<UserDao> userDaoProvider;

  private final Provider<AuditRepository> auditRepositoryProvider;

  private final Provider<SettingsRepository> settingsRepositoryProvider;

  /**
   * The AuthRepository input depends on eight collaborators of its own through
   * AuthRepository_Factory, so this factory's graph includes all of them.
   */
  private final Provider<AuthRepository> authRepositoryProvider;

  private ExpenseRepository_Factory(Provider<ExpenseDao> expenseDaoProvider,
      Provider<UserDao> userDaoProvider, Provider<AuditRepository> auditRepositoryProvider,
      Provider<SettingsRepository> settingsRepositoryProvider,
      Provider<AuthRepository> authRepositoryProvider) {
    this.expenseDaoProvider = expenseDaoProvider;
    this.userDaoProvider = userDaoProvider;
    this.auditRepositoryProvider = auditRepositoryProvider;
    this.settingsRepositoryProvider = settingsRepositoryProvider;
    this.authRepositoryProvider = authRepositoryProvider;
  }

  @Override
  public ExpenseRepository get() {
    // If any of the five providers throws, get() fails before the ExpenseRepository constructor
    // runs, leaving nothing partly built.
    return newInstance(expenseDaoProvider.get(), userDaoProvider.get(), auditRepositoryProvider.get(), settingsRepositoryProvider.get(), authRepositoryProvider.get());
  }

  public static ExpenseRepository_Factory create(Provider<ExpenseDao> expenseDaoProvider,
      Provider<UserDao> userDaoProvider, Provider<AuditRepository> auditRepositoryProvider,
      Provider<SettingsRepository> settingsRepositoryProvider,
      Provider<AuthRepository> authRepositoryProvider) {
    return new ExpenseRepository_Factory(expenseDaoProvider, userDaoProvider, auditRepositoryProvider, settingsRepositoryProvider, authRepositoryProvider);
  }

  public static ExpenseRepository newInstance(ExpenseDao expenseDao, UserDao userDao,
      AuditRepository auditRepository, SettingsRepository settingsRepository,
      AuthRepository authRepository) {
    return new ExpenseRepository(expenseDao, userDao, auditRepository, settingsRepository, authRepository);
  }
}
