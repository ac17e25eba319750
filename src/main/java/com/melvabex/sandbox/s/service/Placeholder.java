/*
 * Declares an empty package-private class with no members.
 */
package com.melvabex.sandbox.s.service;

final class Placeholder {

}
