/*
 * Declares an empty final package-private class with no fields or methods.
 */
package com.melvabex.sandbox.hook;

final class ReservedHookTwo {
}
