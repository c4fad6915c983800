/*
 * Checked exception carrying only a message, thrown by Caller.doGet.
 */
package net.telredor.wechat.texttool.utils;

/**
 * A failed server call.
 */
public class WSError extends Exception {

    private static final long serialVersionUID = 1L;

    public WSError(String message) {
        super(message);
    }
}
