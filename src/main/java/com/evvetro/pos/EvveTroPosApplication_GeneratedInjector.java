/*
 * Declares one method that SingletonC implements to fill an EvveTroPosApplication's dependencies.
 */
package com.evvetro.pos;

public interface EvveTroPosApplication_GeneratedInjector {
  void injectEvveTroPosApplication(EvveTroPosApplication evveTroPosApplication);
}
