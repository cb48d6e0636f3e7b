/*
 * Empty final class with no members, fields or methods; it carries no behavior.
 */
package com.evvetro.pos;

public final class EvveTroPosApplication_ComponentTreeDeps {
}
