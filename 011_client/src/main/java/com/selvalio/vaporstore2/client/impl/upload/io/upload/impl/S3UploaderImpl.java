/*
 * Uploads one part with an HTTP PUT through a Jersey client. It returns the ETag on status 200 or
 * 201 and null on every failure. Before sending, it registers two monitors on the current thread's
 * streams. One turns a thread interrupt into a MonitorInterruptedException at the next write, and
 * the other forwards each write to the caller's UploadMonitor. The PUT runs only after
 * connectionsController.waitForPermission, reportFinish follows it even on error, and the outer
 * finally removes the thread monitors.
 */
package com.selvalio.vaporstore2.client.impl.upload.io.upload.impl;

import com.selvalio.vaporstore2.client.impl.upload.io.connections.ConnectionsController;
import com.selvalio.vaporstore2.client.impl.upload.io.monitor.OutputStreamMonitor;
import com.selvalio.vaporstore2.client.impl.upload.io.monitor.OutputStreamMonitorController;
import com.selvalio.vaporstore2.client.impl.upload.io.monitor.exception.MonitorInterruptedException;
import com.selvalio.vaporstore2.client.impl.upload.io.upload.S3PartUploader;
import com.selvalio.vaporstore2.client.impl.upload.io.upload.UploadMonitor;
import com.sun.jersey.api.client.Client;
import com.sun.jersey.api.client.ClientHandlerException;
import com.sun.jersey.api.client.ClientResponse;
import com.sun.jersey.api.client.UniformInterfaceException;

import java.io.IOException;
import java.io.InputStream;
import java.net.URI;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class S3UploaderImpl implements S3PartUploader {

    private static final Logger logger = LoggerFactory.getLogger(S3UploaderImpl.class);

    private final Client client;
    private final ConnectionsController connectionsController;
    private final OutputStreamMonitorController streamMonitorController;

    S3UploaderImpl(Client client, ConnectionsController connectionsController, OutputStreamMonitorController streamMonitorController) {
        this.client = client;
        this.connectionsController = connectionsController;
        this.streamMonitorController = streamMonitorController;
    }

    @Override
    public String upload(URI uploadPartURI, InputStream partStream, Long partSize, UploadMonitor monitor) {
        ClientResponse response;
        try {
            // The monitors apply to the calling thread; the outer finally removes them on every
            // exit path, including the early interrupt check.
            registerStreamMonitors(monitor);
            // Thread.interrupted clears the flag. The InterruptedException lands in the generic
            // catch below, so the method returns null.
            if (Thread.interrupted()) throw new InterruptedException("Upload interrupted");
            connectionsController.waitForPermission();
            try {
                response = client.resource(uploadPartURI)
                        .header("Content-Length", partSize)
                        .header("Content-Type","application/octet-stream")
                        .entity(new UploadInputStream(partStream, partSize))
                        .put(ClientResponse.class);
            } finally {
                // Paired with waitForPermission so the permission is handed back even when the PUT
                // throws.
                connectionsController.reportFinish();
            }
            // Status and headers stay readable; closing the unread body releases the connection.
            response.close();

            if (response.getStatus() == 200 || response.getStatus() == 201) {
                // Takes the first ETag header value and removes the double quotes around it.
                return response.getHeaders().get("ETag").get(0).replaceAll("\"", "");
            }

            // Any other status is reported as null, like the failures below, but without logging.
            return null;
        } catch (UniformInterfaceException e) {
            logger.error("Part upload failed", e);
            return null;
        } catch (ClientHandlerException e) {
            // An interrupt raised by TransferCancellationHandler or during the write reaches here
            // wrapped by the client and is logged only at debug level.
            if(e.getCause() != null && (e.getCause() instanceof MonitorInterruptedException || e.getCause() instanceof InterruptedException)) {
                logger.debug("Upload interrupted", e);
                return null;
            }
            // I/O failures are logged at info level and all other client errors at error level;
            // both return null.
            if(e.getCause() != null && e.getCause() instanceof IOException) {
                logger.info("Failed to transfer data", e);
                return null;
            }
            logger.error("Failed to transfer data", e);
            return null;
        } catch (Exception e) {
            logger.error("Part upload failed", e);
            return null;
        } finally {
            unregisterStreamMonitors();
        }
    }

    /**
     * Errors while shutting the client down are logged, not thrown, so callers can finish their
     * cleanup.
     */
    void destroy() {
        try {
            client.destroy();
        } catch (Exception ex) {
            logger.error("Failed to destroy client", ex);
        }
    }

    private void registerStreamMonitors(UploadMonitor monitor){
        streamMonitorController.addThreadStreamMonitor(new TransferCancellationHandler());
        streamMonitorController.addThreadStreamMonitor(new HTTPUploaderMonitorAdapter(monitor));
    }

    private void unregisterStreamMonitors() {
        streamMonitorController.removeThreadStreamMonitors();
    }

    /**
     * Forwards each completed write's timing and size to the caller's UploadMonitor, widening the
     * int size to long.
     */
    private class HTTPUploaderMonitorAdapter implements OutputStreamMonitor {
        private final UploadMonitor monitor;

        private HTTPUploaderMonitorAdapter(UploadMonitor monitor) {
            this.monitor = monitor;
        }

        @Override
        public void beforeWrite(long beforeWriteTime, int writeSize) {
            // nothing to be done here
        }

        @Override
        public void afterWrite(long beforeWriteTime, long afterWriteTime, int writeSize) {
            monitor.dataUploaded(beforeWriteTime, afterWriteTime, writeSize);
        }
    }

    private class TransferCancellationHandler implements OutputStreamMonitor {

        @Override
        public void beforeWrite(long beforeWriteTime, int writeSize) {
            // Checks and clears the interrupt flag before every write, so cancelling the thread
            // stops the upload at the next chunk rather than after the whole part.
            if (Thread.interrupted()) throw new MonitorInterruptedException("Upload interrupted");
        }

        @Override
        public void afterWrite(long beforeWriteTime, long afterWriteTime, int writeSize) {}

    }

}
