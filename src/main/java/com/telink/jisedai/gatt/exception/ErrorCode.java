/*
 * Lists the failure kinds that operations report, each one carried by an OperationException.
 */
package com.telink.jisedai.gatt.exception;

public enum ErrorCode {
    LOGOUT,
    PAIR_FAILURE,

    UNKNOWN,
    DISCONNECT,

    READ_FAILED,
    WRITE_FAILED,

    TIME_OUT
}
