package com.calsato.android.sync.requests;

/**
 * Body of `error`: a message and a stack trace.
 */
public class ReportErrorRequest {
    public final String message;
    public final String stackTrace;

    public ReportErrorRequest(String message, String stackTrace) {
        this.message = message;
        this.stackTrace = stackTrace;
    }
}
