/*
 * Declares one method that ActivityC implements to fill a MainActivity's dependencies.
 */
package com.evvetro.pos;

public interface MainActivity_GeneratedInjector {
  void injectMainActivity(MainActivity mainActivity);
}
