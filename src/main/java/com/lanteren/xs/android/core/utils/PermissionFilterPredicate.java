/*
 * Wraps a Condition as a raw java.util.function.Predicate, so it can be used wherever a predicate
 * is taken; each test call passes the stored condition and the object to
 * PermissionUtil.filterPermission.
 */
package com.lanteren.xs.android.core.utils;

import java.util.function.Predicate;

import functions.Condition;

public final class PermissionFilterPredicate implements Predicate {

  public final Condition delegate;

  public PermissionFilterPredicate(Condition testPredicate) {
    delegate = testPredicate;
  }

  @Override
  public boolean test(Object object) {
    return PermissionUtil.filterPermission(delegate, object);
  }
}
