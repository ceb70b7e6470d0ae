/*
 * Unchecked exception for interrupted monitoring. Its three constructors pass a message, a cause
 * or both straight through to RuntimeException.
 */
package com.selvalio.vaporstore2.client.impl.upload.io.monitor.exception;

public class MonitorInterruptedException extends RuntimeException {
    private static final long serialVersionUID = 433896869780964584L;

    public MonitorInterruptedException(String message, Throwable cause) {
        super(message, cause);
    }

    public MonitorInterruptedException(String s) {
        super(s);
    }

    public MonitorInterruptedException(Throwable cause) {
        super(cause);
    }
}
