/*
 * Unchecked exception that carries an ErrorReport; while a report is present, getMessage returns a
 * text built from its status, code and message.
 */
package com.selvalio.data;

public class DurinException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    private final ErrorReport errorReport;

    public DurinException(ErrorReport errorReport) {
        this.errorReport = errorReport;
    }

    public DurinException(ErrorReport errorReport, Throwable cause) {
        super(cause);
        this.errorReport = errorReport;
    }

    public ErrorReport getErrorReport() {
        return errorReport;
    }

    @Override
    public String getMessage() {
        if (errorReport != null) {
            return "(status=" + errorReport.getStatus() + ", error_code=" + errorReport.getCode() + ", message=" + errorReport.getMessage() + ")";
        }
        // Only reached with a null report, giving the superclass message: null or, through the
        // cause constructor, the cause's text.
        return super.getMessage();
    }
}
