package com.selvalio.vaporstore2.api.exception;

/**
 * Every 400 answer; an IllegalValueException, so callers declaring that still catch it.
 */
public class BadRequestException extends IllegalValueException {

    public BadRequestException(String message) {
        super(message);
    }
}
