// Stand-in for the Ezviz SDK's InnerException (not served here): the app only names it in a throws clause.
package com.videogo.exception;

public class InnerException extends Exception {
    public InnerException(String message) {
        super(message);
    }
}
