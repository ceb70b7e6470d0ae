/*
 * Builds a fresh S3UploaderImpl with its own Jersey client on each create call and tears one down
 * again through destroy. Every uploader shares the connection-permit controller and the stream
 * monitor controller. Each client opens its connections through the monitor controller's
 * connection factory and knows UploadInputStreamWriter for part bodies.
 */
package com.selvalio.vaporstore2.client.impl.upload.io.upload.impl;

import com.google.inject.Inject;
import com.selvalio.vaporstore2.client.impl.upload.io.connections.ConnectionsController;
import com.selvalio.vaporstore2.client.impl.upload.io.monitor.OutputStreamMonitorController;
import com.selvalio.vaporstore2.client.impl.upload.io.upload.S3PartUploader;
import com.selvalio.vaporstore2.client.impl.upload.io.upload.S3PartUploaders;
import com.sun.jersey.api.client.Client;
import com.sun.jersey.api.client.config.ClientConfig;
import com.sun.jersey.api.client.config.DefaultClientConfig;
import com.sun.jersey.client.urlconnection.URLConnectionClientHandler;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class S3UploadersImpl implements S3PartUploaders {

    private static final Logger logger = LoggerFactory.getLogger(S3UploadersImpl.class);

    private final ConnectionsController connectionsController;
    private final OutputStreamMonitorController streamMonitorController;

    @Inject
    S3UploadersImpl(ConnectionsController connectionsController, OutputStreamMonitorController streamMonitorController) {
        this.connectionsController = connectionsController;
        this.streamMonitorController = streamMonitorController;
    }

    @Override
    public S3PartUploader create() {
        return new S3UploaderImpl(createHTTPClient(), connectionsController, streamMonitorController);
    }

    @Override
    public void destroy(S3PartUploader httpUploader) {
        // Null is ignored. The cast assumes the uploader came from create(), and any failure, a
        // wrong type included, is logged rather than thrown.
        if (httpUploader != null) {
            try {
                ((S3UploaderImpl) httpUploader).destroy();
            } catch (Exception e) {
                logger.error("Failed to destroy S3PartUploader", e);
            }
        }
    }

    private Client createHTTPClient() {
        ClientConfig cc = new DefaultClientConfig();
        // Registers the body writer so an UploadInputStream entity can be sent.
        cc.getClasses().add(UploadInputStreamWriter.class);
        Client client = new Client(new URLConnectionClientHandler(streamMonitorController.getConnectionFactory()), cc);
        // Redirect responses to the PUT are followed by the client.
        client.setFollowRedirects(true);
        return client;
    }



}
