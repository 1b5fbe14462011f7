/*
 * Wraps a Condition as a raw java.util.function.Predicate; each test call passes the stored
 * condition and the tested object to PermissionUtil.testPermission and returns that result.
 */
package com.lanteren.xs.android.core.utils;

import java.util.function.Predicate;

import functions.Condition;

public final class PermissionTestPredicate implements Predicate {

  public final Condition delegate;

  public PermissionTestPredicate(Condition testPredicate) {
    delegate = testPredicate;
  }

  @Override
  public boolean test(Object object) {
    return PermissionUtil.testPermission(delegate, object);
  }
}
