/*
 * Declares an empty package-private final class with no members.
 */
package com.melvabex.sandbox.hook;

final class EmptyHookStub {}
