/*
 * Unchecked exception whose message is the name of the given ErrorCode.
 */
package com.telink.jisedai.gatt.exception;

public class OperationException extends RuntimeException {
    public OperationException(ErrorCode errorCode) {
        super(errorCode.name());
    }
}
