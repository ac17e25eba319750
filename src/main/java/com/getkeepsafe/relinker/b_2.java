/*
 * An unchecked exception whose only constructor takes a message.
 */
package com.getkeepsafe.relinker;

public final class b_2 extends RuntimeException {
    public b_2(String message) {
        super(message);
    }
}
