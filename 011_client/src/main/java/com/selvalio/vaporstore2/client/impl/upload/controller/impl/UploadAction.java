/*
 * Operations the upload controller runs on one queued request: start at a priority, stop, or
 * refuse to start with a message.
 */
package com.selvalio.vaporstore2.client.impl.upload.controller.impl;

public interface UploadAction {

    void start(int priority);

    void stop();

    void cannotStart(String message);
}
