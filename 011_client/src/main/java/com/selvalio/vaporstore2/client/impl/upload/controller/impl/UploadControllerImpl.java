/*
 * Coordinates one upload. It turns each request into an action, tracks every request through
 * pending, ready, completed and failed maps, and starts or stops the actions. Every state change
 * runs as a task on one single-threaded executor, so public calls and the completion callbacks
 * from folder creations and file uploads are applied one at a time in submission order, and the
 * maps need no locking. Nothing runs until start is called. Children of a folder are held back
 * until that folder is reported created, and are started then if the upload is still active. After
 * clear shuts the executor down, start and stop throw and later callbacks are only logged.
 */
package com.selvalio.vaporstore2.client.impl.upload.controller.impl;

import com.google.inject.assistedinject.Assisted;
import com.google.inject.assistedinject.AssistedInject;
import com.selvalio.common.concurrent.NamedThreadFactory;
import com.selvalio.vaporstore2.client.data.CreateFolderRequest;
import com.selvalio.vaporstore2.client.data.UploadFileRequest;
import com.selvalio.vaporstore2.client.exception.VSClientException;
import com.selvalio.vaporstore2.client.impl.upload.controller.UploadController;
import com.selvalio.vaporstore2.client.impl.upload.controller.file.FileUpload;
import com.selvalio.vaporstore2.client.impl.upload.controller.file.FileUploadCallback;
import com.selvalio.vaporstore2.client.impl.upload.controller.file.FileUploadFactory;
import com.selvalio.vaporstore2.client.impl.upload.controller.folder.FolderCreation;
import com.selvalio.vaporstore2.client.impl.upload.controller.folder.FolderCreationCallback;
import com.selvalio.vaporstore2.client.impl.upload.controller.folder.FolderCreationFactory;
import com.selvalio.vaporstore2.client.impl.upload.status.FileUploadStatusMonitor;
import com.selvalio.vaporstore2.client.impl.upload.status.FolderCreationStatusMonitor;
import com.selvalio.vaporstore2.client.impl.upload.status.UploadStatusMonitor;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.atomic.AtomicInteger;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class UploadControllerImpl implements UploadController, FolderCreationCallback, FileUploadCallback {

    private static final Logger logger = LoggerFactory.getLogger(UploadControllerImpl.class);

    private final FolderCreationFactory folderCreationFactory;
    private final FileUploadFactory fileUploadFactory;

    /**
     * True between a processed start and the next processed stop; after construction it is changed
     * only by tasks on the executor, and it decides whether newly ready requests are started at
     * once.
     */
    private boolean active;
    /**
     * Priority passed to every action's start; it stays -1 until the first start, and a start
     * after a stop replaces it, so children readied later start with the latest value.
     */
    private int priority;

    /**
     * One worker thread, named from the upload id, runs every state-changing task in order; once
     * shut down, any submit throws RejectedExecutionException, which each public method handles.
     */
    private final ExecutorService taskExecutor;

    /**
     * A request moves from pending to ready to either completed or failed. Pending holds children
     * of folders not yet created, and their actions are not started until then; the children of a
     * folder that failed go from pending to failed. Nothing leaves the completed or failed maps.
     */
    private final Map<UploadFileRequest, UploadAction> pendingRequests;
    /**
     * Only this map is iterated by start and stop; it holds top-level requests from construction
     * and children once their folder completes.
     */
    private final Map<UploadFileRequest, UploadAction> readyRequests;
    private final Map<UploadFileRequest, UploadAction> completedRequests;
    private final Map<UploadFileRequest, UploadAction> failedRequests;

    private final UploadStatusMonitor statusMonitor;


    @AssistedInject
    UploadControllerImpl(FolderCreationFactory folderCreationFactory, FileUploadFactory fileUploadFactory,
            @Assisted String uploadId,
            @Assisted Collection<UploadFileRequest> uploadFileRequests,
            @Assisted boolean continueUpload,
            @Assisted UploadStatusMonitor uploadStatusMonitor) {

        this.folderCreationFactory = folderCreationFactory;
        this.fileUploadFactory = fileUploadFactory;

        active = false;
        priority = -1;

        taskExecutor = Executors.newSingleThreadExecutor(new NamedThreadFactory(uploadId + "-Controller-"));

        pendingRequests = new HashMap<UploadFileRequest, UploadAction>();
        readyRequests = new HashMap<UploadFileRequest, UploadAction>();
        completedRequests = new HashMap<UploadFileRequest, UploadAction>();
        failedRequests = new HashMap<UploadFileRequest, UploadAction>();

        statusMonitor = uploadStatusMonitor;

        // Top-level requests go straight to the ready map, and one counter is shared across the
        // whole tree so numbering starts at 1.
        initUploadRequests(uploadFileRequests, continueUpload, true, new AtomicInteger());
    }

    @Override
    public void start(final int priority) throws InterruptedException {
        try {
            Future<?> result = taskExecutor.submit(new Runnable() {
                @Override
                public void run() {
                    doStart(priority);
                }
            });
            // Blocks the caller until the task has run, so on return every ready action has been
            // asked to start; an interrupt while waiting propagates as InterruptedException.
            result.get();
        } catch (RejectedExecutionException ex) {
            // Submit is rejected only after clear has shut the executor down.
            throw new VSClientException("Upload is cleared, cannot be started again", ex);
        } catch (ExecutionException shouldNotHappen) {
            // Failures from each action's start are caught inside doStart, so an exception here
            // comes from elsewhere in the task, such as the status monitor, and is rethrown
            // unchecked.
            throw new IllegalStateException(shouldNotHappen);
        }
    }

    @Override
    public void stop() throws InterruptedException {
        try {
            Future<?> result = taskExecutor.submit(new Runnable() {
                @Override
                public void run() {
                    doStop();
                }
            });
            // Waits the same way as start; pending actions are never stopped because they were
            // never started.
            result.get();
        } catch (RejectedExecutionException ex) {
            throw new VSClientException("Upload is cleared, cannot be started again", ex);
        } catch (ExecutionException shouldNotHappen) {
            throw new IllegalStateException(shouldNotHappen);
        }
    }

    @Override
    public void clear() {
        try {
            // The stop task is not awaited; shutdown still lets it and any earlier queued tasks
            // run before the thread ends.
            taskExecutor.submit(new Runnable() {
                @Override
                public void run() {
                    doStop();
                }
            });
        } catch (RejectedExecutionException ignore) {
            // A second clear finds the executor already shut down, so the rejection is only logged
            // and the shutdown below changes nothing.
            logger.error("Multiple calls of clear upload", ignore);
        }
        taskExecutor.shutdown();
    }


    @Override
    public void folderCreated(final CreateFolderRequest request) {
        try {
            // Whatever thread reports the event, the change is applied as a task on the executor
            // thread, and the callback returns without waiting for it.
            taskExecutor.submit(new Runnable() {
                @Override
                public void run() {
                    doMarkAsCompleted(request);
                }
            });
        } catch (RejectedExecutionException ex) {
            logger.warn("Upload is cleared, ignoring folder created event: {}", request);
        }
    }

    /**
     * Both failure callbacks end in doMarkAsFailed; for a folder this also tells its pending
     * children that they cannot start.
     */
    @Override
    public void folderCreationFailed(final CreateFolderRequest request) {
        try {
            taskExecutor.submit(new Runnable() {
                @Override
                public void run() {
                    doMarkAsFailed(request);
                }
            });
        } catch (RejectedExecutionException ex) {
            logger.warn("Upload is cleared, ignoring folder creation failed event: {}", request);
        }
    }

    @Override
    public void fileUploaded(final UploadFileRequest request) {
        try {
            taskExecutor.submit(new Runnable() {
                @Override
                public void run() {
                    doMarkAsCompleted(request);
                }
            });
        } catch (RejectedExecutionException ex) {
            logger.warn("Upload is cleared, ignoring file uploaded event: {}", request);
        }
    }

    @Override
    public void fileUploadFailed(final UploadFileRequest request) {
        try {
            taskExecutor.submit(new Runnable() {
                @Override
                public void run() {
                    doMarkAsFailed(request);
                }
            });
        } catch (RejectedExecutionException ex) {
            logger.warn("Upload is cleared, ignoring failed file upload event: {}", request);
        }
    }

    /**
     * Walks the requests depth first, passing the same generator down so every request in the tree
     * gets a distinct, increasing ordinal.
     */
    private void initUploadRequests(Collection<UploadFileRequest> uploadFileRequests, boolean continueUpload,
            boolean readyToStart, AtomicInteger ordinalNumberGenerator) {

        for (UploadFileRequest uploadFileRequest : uploadFileRequests) {
            initUploadRequest(uploadFileRequest, continueUpload, readyToStart, ordinalNumberGenerator);
        }
    }

    private void initUploadRequest(UploadFileRequest uploadRequest, boolean continueUpload, boolean readyToStart,
            AtomicInteger ordinalNumberGenerator) {

        // Only the top-level call passes readyToStart as true, so every child of a folder, at any
        // depth, is placed in pending.
        Map<UploadFileRequest, UploadAction> requestMap = readyToStart ? readyRequests : pendingRequests;
        // A duplicate is detected only against requests already placed in the same map, and it
        // aborts construction with VSClientException.
        if (requestMap.containsKey(uploadRequest))
            throw new VSClientException("Duplicate upload request: " + uploadRequest);

        if (uploadRequest.isFolder()) {
            // The cast relies on isFolder being true only for a CreateFolderRequest; otherwise it
            // throws ClassCastException.
            CreateFolderRequest createFolderRequest = (CreateFolderRequest) uploadRequest;

            FolderCreationStatusMonitor folderCreationStatusMonitor = statusMonitor.addFolderCreation(createFolderRequest);

            // The folder takes its number before its children are walked: for folder A holding
            // files f1 and f2, followed by file B, A gets 1, f1 gets 2, f2 gets 3 and B gets 4.
            FolderCreation folderCreation = folderCreationFactory.create(ordinalNumberGenerator.incrementAndGet(),
                    createFolderRequest, this, folderCreationStatusMonitor);
            requestMap.put(createFolderRequest, folderCreation);

            initUploadRequests(createFolderRequest.getChildUploads(), continueUpload, false, ordinalNumberGenerator);
        } else {
            FileUploadStatusMonitor fileUploadStatusMonitor = statusMonitor.addFileUpload(uploadRequest);

            // continueUpload is passed only to file uploads; folder creations do not receive it.
            FileUpload fileUpload = fileUploadFactory.create(ordinalNumberGenerator.incrementAndGet(), uploadRequest,
                    continueUpload, this, fileUploadStatusMonitor);
            requestMap.put(uploadRequest, fileUpload);
        }
    }


    private void doStart(int priority) {
        // A repeated start while active is ignored, so the priority of the first start stays in
        // effect.
        if (active)
            return;     // already started

        active = true;
        this.priority = priority;

        statusMonitor.started();

        logger.info("Starting upload");
        // A copy of the keys is iterated because a failed start calls doMarkAsFailed, which
        // removes from readyRequests, and iterating the live key set would then throw
        // ConcurrentModificationException. Children readied while stopped are in this map and
        // start here too.
        doStart(new ArrayList<UploadFileRequest>(readyRequests.keySet()));
        logger.debug("Upload started");
    }

    private void doStart(Collection<UploadFileRequest> requests) {
        if (!active)
            return; // upload stopped before all requests could be started

        // Each request is looked up again in readyRequests; one not found there is logged and
        // skipped.
        for (UploadFileRequest request : requests) {

            UploadAction action = readyRequests.get(request);
            if (action != null) {
                doStart(request, action);
            } else {
                logger.error("Unable to start upload request, not marked as ready: {}", request);
            }
        }
    }

    private void doStart(UploadFileRequest request, UploadAction action) {
        try {
            // Any exception from an action's start moves that request to failed instead of ending
            // the loop, so the remaining requests still start.
            action.start(priority);
        } catch (Exception ex) {
            logger.error("Upload request failed to start: " + request, ex);
            doMarkAsFailed(request);
        }
    }


    private void doStop() {
        if (!active)
            return;     // already stopped

        logger.info("Stopping upload");

        active = false;

        statusMonitor.stopped();

        // The copy is needed for the same reason as in start, since a failed stop also calls
        // doMarkAsFailed.
        doStop(new ArrayList<UploadFileRequest>(readyRequests.keySet()));
        logger.debug("Upload stopped");
    }

    private void doStop(Collection<UploadFileRequest> requests) {
        if (active)
            return; // upload has started again before all requests could be stopped

        for (UploadFileRequest request : requests) {

            UploadAction action = readyRequests.get(request);
            if (action != null) {
                doStop(request, action);
            } else {
                logger.error("Unable to stop upload request, not marked as ready: {}", request);
            }
        }
    }

    private void doStop(UploadFileRequest request, UploadAction action) {
        try {
            // A failing stop marks the request failed, which takes it out of readyRequests, so no
            // later start runs it again.
            action.stop();
        } catch (Exception ex) {
            logger.error("Upload request failed to stop: " + request, ex);
            doMarkAsFailed(request);
        }
    }


    private void doMarkAsReady(Collection<UploadFileRequest> requests) {
        // Only children actually moved from pending to ready are collected, so a child that
        // already failed or is already ready is logged and not started twice.
        Collection<UploadFileRequest> markedRequests = new ArrayList<UploadFileRequest>(requests.size());
        for (UploadFileRequest request : requests) {

            UploadAction action = pendingRequests.remove(request);
            if (action != null) {
                if (readyRequests.put(request, action) == null) {
                    markedRequests.add(request);
                } else {
                    logger.error("Upload request marked as ready more than once: {}", request);
                }
            } else {
                logger.error("Unable to mark upload request as ready, not found among pending requests: {}", request);
            }
        }

        // While stopped, the moved children stay in ready and are started by the next start.
        if (active)     // else, upload has been stopped
            doStart(markedRequests);
    }

    private void doMarkAsCompleted(UploadFileRequest request) {
        // For folder A with file f1, pending holds f1 and ready holds A; after folderCreated(A),
        // f1 is moved to ready and started if active, and then A moves to completed.
        if (request instanceof CreateFolderRequest) {
            doMarkAsReady(((CreateFolderRequest) request).getChildUploads());
        }

        // A completion for a request not in ready, such as one already completed or failed, is
        // only logged and leaves the maps unchanged.
        UploadAction action = readyRequests.remove(request);
        if (action != null) {
            if (completedRequests.put(request, action) != null) {
                logger.error("Upload request marked as completed more than once: {}", request);
            }
        } else {
            logger.error("Upload request marked as completed but cannot be found among ready requests: {}", request);
        }
    }

    private void doMarkAsFailed(UploadFileRequest request) {
        // Children of a failed folder fail while still pending, so they leave the pending map.
        UploadAction action = readyRequests.containsKey(request) ? readyRequests.remove(request)
                : pendingRequests.remove(request);
        // A request found in neither map is only logged, yet a folder still notifies its children
        // below.
        if (action != null) {
            if (failedRequests.put(request, action) != null) {
                logger.error("Upload request marked as failed more than once: {}", request);
            }
        } else {
            logger.error("Upload request marked as failed but cannot be found among ready or pending requests: {}", request);
        }

        // If a notified child later reports failure, doMarkAsFailed finds it in pending; a child
        // that is itself a folder then notifies its own children the same way.
        if (request instanceof CreateFolderRequest) {
            doNotifyChildrenAboutFailure((CreateFolderRequest) request);
        }
    }

    private void doNotifyChildrenAboutFailure(CreateFolderRequest failedFolderCreationRequest) {
        // Only direct children are notified here; deeper descendants are reached only when a child
        // folder is itself marked failed.
        for (UploadFileRequest childRequest : failedFolderCreationRequest.getChildUploads()) {

            // Children still wait in the pending map; they are told they cannot start. The rest
            // are just logged.
            UploadAction childAction = pendingRequests.get(childRequest);
            if (childAction != null) {
                childAction.cannotStart("Failed to create parent folder");
            } else {
                logger.error("Child action cannot start and cannot be found among pending requests: {}", childRequest);
            }
        }
    }
}
