/*
 * Runs on an executor thread to set a file's attributes on the store, and tells the callback the
 * outcome when it ends. It first sends every requested attribute without a version. When the store
 * rejects the write as a conflict and returns the current node, it rebuilds the set from that node
 * with raised versions and tries again. Network failures are reported as retriable, and all other
 * failures as not retriable.
 */
package com.selvalio.vaporstore2.client.impl.upload.work.file.impl;

import com.selvalio.vaporstore2.VersionedValue;
import com.selvalio.vaporstore2.api.VaporStoreService;
import com.selvalio.vaporstore2.api.auth.Session;
import com.selvalio.vaporstore2.api.exception.ConflictingOperationException;
import com.selvalio.vaporstore2.api.exception.VaporStoreException;
import com.selvalio.vaporstore2.api.fs.FsNode;
import com.selvalio.vaporstore2.client.impl.upload.work.file.request.SetFileAttributes;
import com.selvalio.vaporstore2.client.impl.upload.work.file.request.SetFileAttributesCallback;
import com.sun.jersey.api.client.ClientHandlerException;

import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class FileAttributesSetter implements Runnable {

    private static final Logger logger = LoggerFactory.getLogger(FileAttributesSetter.class);

    private final VaporStoreService vsService;

    private final Session session;

    private final SetFileAttributes request;

    private final SetFileAttributesCallback callback;

    FileAttributesSetter(VaporStoreService vsService, Session session, SetFileAttributes request, SetFileAttributesCallback callback) {
        this.vsService = vsService;
        this.session = session;
        this.request = request;
        this.callback = callback;
    }

    @Override
    public void run() {
        FsNode fsNode = null;

        // The first attempt carries unversioned values. Versions are supplied only after a
        // conflict shows what the node currently holds.
        Map<String, VersionedValue> attributes = new HashMap<>();
        for (Map.Entry<String,String> attributeEntry : request.getAttributes().entrySet()) {
            attributes.put(attributeEntry.getKey(), new VersionedValue(attributeEntry.getValue()));
        }

        boolean retriable = false;
        try {
            // Loops until setAttrs returns a node. Every conflict that carries a node payload
            // leads to another attempt, with no cap on how many.
            while (fsNode == null) {
                try {
                    logger.info("Setting file attributes {}", request.getFilePath());
                    fsNode = vsService.setAttrs(request.getFilePath(), attributes, session);
                } catch (ConflictingOperationException ex) {
                    if (ex.getPayload() != null && ex.getPayloadType() != null && ex.getPayloadType().equals(VaporStoreException.PayloadType.NODE)) {
                        attributes = updateAttributeVersions((FsNode) ex.getPayload());
                    } else {
                        // A conflict without a node payload cannot be resolved here. Wrapping it
                        // sends it to the generic catch below, which reports a non-retriable
                        // failure.
                        throw new IllegalStateException(ex);
                    }
                }
            }
        } catch (ClientHandlerException ex) {
            logger.error("Failed to contact VS server", ex);
            retriable = true;
        } catch (Exception ex) {
            logger.error("Failed to set attributes", ex);
        } finally {
            // One of the two callback methods runs on every exit path, whichever branch ended the
            // attempt.
            if (fsNode != null) {
                callback.fileAttributesSet();
            } else {
                callback.failedToSetFileAttributes(retriable);
            }
        }

    }

    /**
     * Builds the retry set from the node's current state. Attributes whose value already equals
     * the request are dropped. The rest get the node's version plus one, or 1 when the node has no
     * value or no version. Example: a different value at version 3 is sent as version 4. If every
     * value matches, the map is empty.
     */
    private Map<String, VersionedValue> updateAttributeVersions(FsNode existingNode) {
        Map<String, VersionedValue> attributes = new HashMap<>();
        for (Map.Entry<String,String> attributeEntry : request.getAttributes().entrySet()) {
            boolean needToSet = true;
            int currentVersion = 0;
            VersionedValue currentAttrValue = existingNode.getAttr(attributeEntry.getKey());
            if (currentAttrValue != null && currentAttrValue.hasValue()) {
                if (currentAttrValue.getValue().equals(attributeEntry.getValue())) {
                    needToSet = false;
                } else if (currentAttrValue.hasVersion()){
                    currentVersion = currentAttrValue.getVersion();
                }
            }

            if (needToSet) {
                attributes.put(attributeEntry.getKey(), new VersionedValue(attributeEntry.getValue(), currentVersion + 1));
            }
        }
        return attributes;
    }
}
