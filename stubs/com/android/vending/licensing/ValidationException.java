/*
 * Stand-in for the licensing library's ValidationException: thrown by AESObfuscator on a value it
 * did not make.
 */
package com.android.vending.licensing;

public class ValidationException extends Exception {
    public ValidationException(String message) {
        super(message);
    }
}
