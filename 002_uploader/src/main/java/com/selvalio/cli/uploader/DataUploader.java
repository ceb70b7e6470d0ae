/*
 * Uploads local files, chosen by a manifest or by command-line paths, into a storage-server
 * project, tags each uploaded file and prints a progress line per file. doUpload resolves the
 * project and builds the list of local paths. It measures the longest path into maxFilePathLength,
 * which the print helpers use to align the progress column. It then creates the target folders and
 * runs one transfer per path, in turn. For each transfer it merges and validates metadata, starts
 * the upload, waits in awaitFileCreated for every server ID, sets tags and polls progress.
 * printFinishedUpload records failures in uploadFailed, which picks the exit status when doUpload
 * ends the process with System.exit.
 */
package com.selvalio.cli.uploader;

import com.google.common.base.Strings;
import com.selvalio.api.v2.common.data.project.ApiProjectAndPermissionsInternalDTO;
import com.selvalio.cli.uploader.client.APIUploadClient;
import com.selvalio.cli.uploader.data.CLIUploaderArguments;
import com.selvalio.cli.uploader.fs.LocalPathWalker;
import com.selvalio.cli.uploader.manifest.ManifestParser;
import com.selvalio.cli.uploader.manifest.ParsedManifest;
import com.selvalio.cli.uploader.out.Console;
import com.selvalio.cli.uploader.tools.MetadataValidator;
import com.selvalio.common.func.Pair;
import com.selvalio.data.tags20160324.UpdateTagsRequest;
import com.selvalio.durin.Durin;
import com.selvalio.durin.client.DurinClientException;
import com.selvalio.vaporstore2.api.auth.Session;
import com.selvalio.vaporstore2.api.exception.ConflictingOperationException;
import com.selvalio.vaporstore2.api.exception.NotFoundException;
import com.selvalio.vaporstore2.api.exception.UnauthorizedException;
import com.selvalio.vaporstore2.api.fs.DirNode;
import com.selvalio.vaporstore2.api.fs.FsNode;
import com.selvalio.vaporstore2.api.fs.VsPath;
import com.selvalio.vaporstore2.client.VSClient;
import com.selvalio.vaporstore2.client.data.UploadFileRequest;
import com.selvalio.vaporstore2.client.data.UploadFileTransfer;
import com.selvalio.vaporstore2.client.data.UploadFileTransferState;
import com.selvalio.vaporstore2.client.data.UploadFileTransferStatus;
import com.selvalio.vaporstore2.client.data.UploadRequest;
import com.selvalio.vaporstore2.client.data.UploadRequestUtils;
import com.selvalio.vaporstore2.client.data.UploadTransfer;
import com.selvalio.vaporstore2.client.data.UploadTransferState;
import com.selvalio.vaporstore2.client.data.UploadTransferStatus;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.cli.MissingArgumentException;
import org.apache.commons.lang.StringUtils;
import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.type.TypeReference;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DataUploader {

    private static final Logger logger = LoggerFactory.getLogger(DataUploader.class);
    /**
     * Shared output for all progress lines; whether it is the standard console decides if finished
     * lines start with a carriage return.
     */
    private static Console console = Console.getOutput();
    /**
     * Longest URL path length seen while walking the upload paths, set in doUpload before anything
     * is printed; calculateProgressSpace subtracts each printed path's length from it to
     * right-align the progress column.
     */
    private int maxFilePathLength = 0;
    /**
     * Set only by printFinishedUpload when a file ends in a state other than COMPLETED, and read
     * once at the end of doUpload to choose exit status 200 over 0.
     */
    private boolean uploadFailed = false;
    /**
     * Jackson mapper that parses the JSON held in a request's "metadata" tag and writes the
     * validated map back into that tag.
     */
    private final ObjectMapper objectMapper = new ObjectMapper();
    private final MetadataValidator metadataValidator = new MetadataValidator();

    private final CLIUploaderArguments args;
    private final VSClient vsClient;
    private final APIUploadClient apiUploadClient;

    private final Durin durinClient;
    private final Session session;

    private static final String FOLDER_PATH_SEPARATOR = "/";

    /**
     * Only stores the collaborators; no server call happens until doUpload runs.
     */
    public DataUploader(CLIUploaderArguments args, VSClient vsClient, APIUploadClient apiUploadClient,
            Durin durinClient, Session session) {
        this.args = args;
        this.vsClient = vsClient;
        this.apiUploadClient = apiUploadClient;
        this.durinClient = durinClient;
        this.session = session;
    }

    /**
     * Given a set of command line arguments, uploads all files specified to the target project.
     */
    public void doUpload() throws InterruptedException, MissingArgumentException, UnauthorizedException {

        // Determine if we must only validate and not upload
        if (args.isDryRun()) {
            console.println("======== Dry-Run =========");
        }

        // Resolved before any local file is checked, so an unknown project or one without write
        // permission fails before the manifest is read.
        ApiProjectAndPermissionsInternalDTO targetProject = getTargetProject(args.getTargetProjectId());

        logger.debug("Initializing upload...");
        console.println("Initializing upload...");

        // Start the timer...
        long entireUploadStartTime = System.currentTimeMillis();

        // Process all files
        LinkedList<File> pathsToUpload = new LinkedList<>();
        File manifestFile = null;
        Map<File, Map<String, Object>> manifestUploadMap = null;
        if (!Strings.isNullOrEmpty(args.getManifestFile())) {
            // Looks like we have a manifest file
            manifestFile = new File(args.getManifestFile());

            // A missing manifest raises MissingArgumentException, while an unreadable or
            // unparseable one raises IllegalArgumentException.
            if (!manifestFile.exists() || !manifestFile.isFile()) {
                logger.error("Manifest file doesn't exist.");
                throw new MissingArgumentException("Manifest file doesn't exist.");
            }

            if (!manifestFile.canRead()) {
                logger.error("No read permission on manifest file.");
                throw new IllegalArgumentException("No read permission on manifest file.");
            }

            logger.debug("Parsing manifest file " + manifestFile);
            console.println("Parsing manifest file " + manifestFile);

            // Parse the manifest file
            ParsedManifest parsedManifest = null;
            try {
                parsedManifest = ManifestParser.parse(manifestFile);
            } catch (Exception e) {
                logger.error("Manifest file cannot be parsed. Error: {}", e.getMessage());
                // Only the parser's message is logged; the thrown exception carries no cause.
                throw new IllegalArgumentException("Manifest file cannot be parsed.");
            }

            // Gather only files that we need to upload
            manifestUploadMap = parsedManifest.getUploadMap(args.getManifestKeys());
            pathsToUpload.addAll(manifestUploadMap.keySet());

            // Files the manifest names but that are missing are only reported; the upload goes on
            // with the rest, and only an empty list stops it.
            if (parsedManifest.getMissingFiles().size() > 0) {
                // The builder is created on the first name, so separators go only before later
                // names, e.g. missing "a" and "b" print "a, b".
                StringBuilder stringBuilder = null;
                for (String file : parsedManifest.getMissingFiles()) {
                    if (stringBuilder == null) {
                        stringBuilder = new StringBuilder();
                    } else {
                        stringBuilder.append(", ");
                    }
                    stringBuilder.append(file);
                }

                logger.error("Invalid files specified: " + stringBuilder.toString());
                console.println("Invalid files specified: " + stringBuilder.toString());

            }
        } else {
            // We don't have a manifest file, just go over files specified via the command line
            List<File> fileListArg = packFilesForUpload(args.getDataForUpload());
            pathsToUpload.addAll(fileListArg);
        }

        // Reached also when every given path was missing, since those were filtered out above.
        if (pathsToUpload.size() == 0) {
            throw new MissingArgumentException("No files to upload.");
        }

        logger.debug("Starting upload of " + pathsToUpload.size() + " item(s) to '" + targetProject.getName() + "'");
        console.println("Starting upload of " + pathsToUpload.size() + " item(s) to '" + targetProject.getName() + "'");

        // determine maximum length of file path
        // used to show output tabulated
        try {
            // Each visited path is measured as the path part of its absolute file URL, the same
            // form the progress lines print. A space therefore counts as three characters (%20).
            LocalPathWalker.walkPaths(pathsToUpload, new LocalPathWalker.LocalPathVisitor() {
                @Override
                public void visit(Path path) throws IOException {
                    maxFilePathLength = Math.max(path.toAbsolutePath().toUri().toURL().getPath().length(), maxFilePathLength);
                }
            });
        } catch (IOException e) {
            logger.debug("Error while walking provided path", e);
            // A failed walk aborts before any folder is created or any transfer starts.
            throw new RuntimeException("Error while checking provided paths", e);
        }

        // Get the root path for the project we're going to upload to
        VsPath projectPath = UploadRequestUtils.getProjectsPath(targetProject.getProjectId());

        // A dry run creates no target folders on the server; it only lists the files.
        VsPath targetPath = args.isDryRun() ? projectPath : createTargetPath(projectPath);

        // Process each path in turn
        for (File currFile : pathsToUpload) {
            logger.debug("Initializing upload of file: {}", currFile);
            // Each top-level path gets its own request collection, so each becomes a separate
            // transfer below; the preserve-folders flag is passed straight through.
            Collection<UploadFileRequest> fileUploadRequests = UploadRequestUtils.uploadFilesToFolder(
                    targetPath,
                    Collections.singletonList(currFile),
                    true,
                    args.isPreserveFolders(),
                    false,
                    true);
            // A .meta file beside its data file yields no request: it is that file's metadata.
            if (fileUploadRequests.isEmpty()) {
                continue;
            }
            // Only the first request is carried on; the collection is cleared and refilled with
            // its updated version further down.
            UploadFileRequest uploadFileRequest = fileUploadRequests.iterator().next();

            // Check if we have metadata from manifest
            if (!Strings.isNullOrEmpty(args.getManifestFile())) {
                // manifestUploadMap is non-null here because the manifest branch above filled it;
                // file metadata and manifest metadata are merged into the request's "metadata"
                // tag.
                validateAndReformatMetadata(uploadFileRequest, manifestUploadMap.get(currFile));
            }

            // Check if it's dry-run mode
            if (args.isDryRun()) {
                // Shows the metadata tag as it stands after merging and validation; nothing is
                // sent to the server in a dry run.
                String metadataString = uploadFileRequest.getFileTags().get("metadata");
                console.println(currFile.getName() + "\t" + ((metadataString != null) ? metadataString : "No metadata will be set."));
                continue;
            }

            // Takes the first element of the returned pair as the request to upload, replacing the
            // one built above before it is placed into the upload request.
            uploadFileRequest = CLIUploaderUtils.checkAndUpdateVsPath(uploadFileRequest, 0, vsClient, session).getFirst();
            fileUploadRequests.clear();
            fileUploadRequests.add(uploadFileRequest);

            // The third argument is the negation of the skip-partial flag.
            UploadRequest uploadRequest = new UploadRequest(
                    String.valueOf(System.currentTimeMillis()),
                    fileUploadRequests,
                    false == args.isSkipPartial(),
                    true,
                    null
            );

            // Perform initialization on the client side
            if (args.getConnections() != null) {
                // Applied before initUpload on every path, and only when a connection count was
                // given.
                vsClient.setUploadConnectionsNumber(args.getConnections());
            }

            if (currFile.isDirectory()) {
                logger.debug("Uploading dir '" + currFile.getAbsolutePath() + "'");
                console.println("Uploading dir '" + currFile.getAbsolutePath() + "'");

            } else {
                logger.debug("Uploading file '" + currFile.getAbsolutePath() + "'");
                console.println("Uploading file '" + currFile.getAbsolutePath() + "'");
            }
            // The status fetched right after init is used only for the debug log; the transfer
            // begins at startUpload.
            UploadTransfer ut = vsClient.initUpload(uploadRequest, session);
            UploadTransferStatus uploadStatus = vsClient.getUploadStatus(ut);
            logger.debug("Completed initialization of file [" + currFile +
                    "] to location [" + uploadStatus.getFileUploads() + "]");

            vsClient.startUpload(ut, session);

            // Waits for each file's server ID one after another, so this blocks until every file
            // of the request exists on the server. The map is keyed by server path because the
            // progress code looks IDs up by a file status's getVsPath.
            List<Pair<URL, VsPath>> localToVsPathForFiles = CLIUploaderUtils.getVsPathForFiles(uploadFileRequest);
            HashMap<VsPath, String> pathToFileId = new HashMap<>();
            for (Pair<URL, VsPath> file : localToVsPathForFiles) {
                String fileId = awaitFileCreated(file.getFirst(), file.getSecond(), ut);
                pathToFileId.put(file.getSecond(), fileId);
            }

            // Tags are set as soon as the IDs are known, possibly before the data has finished
            // uploading; a tag failure is only printed and does not stop the upload.
            for (String fileId : pathToFileId.values()) {
                setTags(targetProject, fileId, args.getTags());
            }

            // Blocks until this transfer is done, so top-level paths upload strictly one at a
            // time.
            printProgressUntilFinished(ut, pathToFileId);
        }


        // Both the dry-run and normal paths end the process, with status 0, or 200 when a file
        // ended FAILED, so doUpload never returns normally.
        if (args.isDryRun()) {
            console.println("======== Dry-Run =========");
            // we may just exit now
            System.exit(0);
        }

        // Stop the timer
        long uploadTime = System.currentTimeMillis() - entireUploadStartTime;
        logger.info("Upload completed in " + uploadTime);

        console.println("Done.");
        System.exit(uploadFailed ? 200 : 0);
    }

    /**
     * Polls the transfer every 250 ms, printing one in-place progress line for the file currently
     * uploading and one final line per finished file. toBeFinished, seeded from the first status
     * snapshot, makes sure each file's final line appears only once.
     */
    private void printProgressUntilFinished(UploadTransfer ut, Map<VsPath, String> pathToIdMap)
            throws InterruptedException {
        // wait for transfers to finish and print progress
        if (isActive(vsClient.getUploadStatus(ut))) {
            UploadTransferStatus uploadStatus = vsClient.getUploadStatus(ut);
            Set<UploadFileTransfer> toBeFinished = new HashSet<UploadFileTransfer>();
            for (UploadFileTransferStatus file : uploadStatus.getFileUploads()) {
                toBeFinished.add(file.getUpload());
            }

            // The assignment in the condition refreshes the status on every pass, so the loop body
            // always works on the latest snapshot.
            while (isActive(uploadStatus = vsClient.getUploadStatus(ut))) {
                List<UploadFileTransferStatus> fileUploads = uploadStatus.getFileUploads();

                // first iteration - get finished transfers and print info for each of them
                List<UploadFileTransferStatus> finishedFiles = CLIUploaderUtils.getFinished(fileUploads);
                for (UploadFileTransferStatus finished : finishedFiles) {
                    if (toBeFinished.contains(finished.getUpload())) {
                        // The carriage return moves to the start of the in-place progress line so
                        // the finished line overwrites it.
                        console.print("\r");
                        toBeFinished.remove(finished.getUpload());
                        String id = pathToIdMap.get(finished.getUpload().getVsPath());
                        printFinishedUpload(id, finished);
                    }
                }

                // second iteration - print info for each currently active transfer
                UploadFileTransferStatus currentlyActive = CLIUploaderUtils.getCurrentlyActive(fileUploads);
                // There may be no running file, for example between two files, in which case
                // nothing is printed this pass.
                if (currentlyActive != null) {
                    String vsId = pathToIdMap.get(currentlyActive.getUpload().getVsPath());
                    printActiveUpload(vsId, currentlyActive);
                }

                // wait for a while before we try again
                Thread.sleep(250);
            }

            // One last pass after the loop prints files that finished between the final poll and
            // the state change; files already printed are skipped through toBeFinished.
            List<UploadFileTransferStatus> finishedFiles = CLIUploaderUtils.getFinished(vsClient.getUploadStatus(ut).getFileUploads());
            for (UploadFileTransferStatus finished : finishedFiles) {
                if (toBeFinished.contains(finished.getUpload())) {
                    toBeFinished.remove(finished.getUpload());
                    String id = pathToIdMap.get(finished.getUpload().getVsPath());
                    printFinishedUpload(id, finished);
                }
            }

        } else { // upload no longer active, just report the finished files
            // Without a tracking set every finished file is printed here exactly once, since this
            // branch runs a single pass.
            List<UploadFileTransferStatus> finishedFiles = CLIUploaderUtils.getFinished(vsClient.getUploadStatus(ut).getFileUploads());
            for (UploadFileTransferStatus finished : finishedFiles) {
                String id = pathToIdMap.get(finished.getUpload().getVsPath());
                printFinishedUpload(id, finished);
            }
        }
    }

    // One failed file makes the whole transfer FAILED while the other files may still be
    // uploading, so the transfer is active until every file has finished.
    private static boolean isActive(UploadTransferStatus uploadStatus) {
        // && binds tighter than ||, so this reads ACTIVE, or FAILED with unfinished files. With
        // three files, FAILED and two finished stays active; FAILED and three finished does not.
        return uploadStatus.getState() == UploadTransferState.ACTIVE || uploadStatus.getState() == UploadTransferState.FAILED
                && CLIUploaderUtils.getFinished(uploadStatus.getFileUploads()).size() < uploadStatus.getFileUploads().size();
    }

    /**
     * Creates each "/"-separated segment of the target folder under the project, descending as it
     * goes, and returns the deepest folder; with no target folder it returns the project root. For
     * "a//b/", split gives "a", "" and "b" (the trailing empty segment is dropped), so a and a/b
     * are made.
     */
    private VsPath createTargetPath(VsPath rootProject) {
        // Create the target folder structure inside the project, reusing existing folders
        if (args.getTargetFolder() != null && !"".equals(args.getTargetFolder())) {
            logger.info("Creating target folders `{}`", args.getTargetFolder());
            String[] targetPath = args.getTargetFolder().split(FOLDER_PATH_SEPARATOR);
            VsPath currentPath = rootProject;
            for (String folder : targetPath) {
                if (!"".equals(folder)) { // skip empty segments from leading/trailing slashes
                    try {
                        // A ConflictingOperationException from mkdir means something already
                        // exists at that name; the stat below decides whether it can be reused.
                        DirNode createdDir = vsClient.mkdir(currentPath, folder, session);
                        logger.debug("Created folder `{}`", createdDir);
                        currentPath = currentPath.append(folder);
                    } catch (ConflictingOperationException e) {
                        FsNode stat = vsClient.stat(currentPath.append(folder), session);
                        if (FsNode.Type.DIRECTORY.equals(stat.getType())) {
                            logger.debug("Folder already exists `{}`", stat);
                            currentPath = currentPath.append(folder);
                        } else { // target folder is existing as file
                            logger.error("Upload failed: target folder [" + currentPath.append(folder).getPath()
                                    + "] could not be created on the server, "
                                    + "because a file exists on that path.");

                            // Thrown when an existing entry on the way is a file, so nothing is
                            // uploaded into that path.
                            throw new IllegalArgumentException("Upload failed: target folder [" + currentPath.append(folder).getPath()
                                    + "] could not be created on the server, "
                                    + "because a file exists on that path.");
                        }
                    }
                }
            }
            return currentPath;
        }
        return rootProject;

    }

    // Blocks until the file exists on the server and returns its ID
    private String awaitFileCreated(URL localFile, VsPath pathToFile, UploadTransfer ut) throws
            InterruptedException {
        // Polls every 100 ms, sleeping before each stat, until the server reports an ID.
        // NotFoundException means the file is not created yet and is retried until the file's
        // transfer fails, after which it will not appear. That, or any other error, ends the
        // process with exit status 200.
        String vsId = null;
        while (vsId == null) {
            Thread.sleep(100);

            try {
                // A null ID keeps the loop going, just like a not-found error that is retried.
                vsId = vsClient.stat(pathToFile, session).getId();
            } catch (Throwable t) {
                boolean failed = false;
                // failed becomes true only if the transfer for this exact server path is in the
                // FAILED state; other files' failures do not count.
                for (UploadFileTransferStatus file : vsClient.getUploadStatus(ut).getFileUploads()) {
                    failed |= file.getState() == UploadFileTransferState.FAILED && file.getUpload().getVsPath().equals(pathToFile);
                }
                if (t instanceof NotFoundException && !failed) {
                    logger.debug("Retrying Vaporstore ID retrieval...");
                } else {
                    logger.error("Upload failed: file [" + localFile.getPath() + "] could not be initialized on the server.", t);
                    console.println("Upload failed: file [" + localFile.getPath() + "] could not be initialized on the server.");
                    // The process ends here, so the return below is reached only once an ID was
                    // found.
                    System.exit(200);
                }
            }
        }
        return vsId;
    }

    /**
     * Searches the projects visible to the session and matches the argument case-insensitively
     * against getProjectId or getProject; the first match wins. Only that match's write permission
     * is checked, so a match without write access fails even if a later project would also match.
     */
    private ApiProjectAndPermissionsInternalDTO getTargetProject(String projectId) {
        ApiProjectAndPermissionsInternalDTO targetProject = null;
        List<ApiProjectAndPermissionsInternalDTO> projects = apiUploadClient.getProjects(session);
        for (ApiProjectAndPermissionsInternalDTO project : projects) {
            if (project.getProjectId().equalsIgnoreCase(projectId) ||
                    project.getProject().equalsIgnoreCase(projectId)) {
                if (!project.getPermissionDTO().getWrite()) {
                    throw new UnauthorizedException("You do not have write permission for the project " + "'" + projectId + "'"
                            + ". Use --list-projects to list your available upload destinations.");
                }
                targetProject = project;
                break;
            }
        }
        if (targetProject == null) {
            throw new NotFoundException("The project " + "'" + projectId + "'"
                    + " does not exist. Use --list-projects to list your available upload destinations.");
        }
        return targetProject;
    }

    /**
     * Sends one tag update for a single file: the file ID is sent with a ":" prefix, the given
     * tags are set and none are unset. The call uses the session's ID. A DurinClientException is
     * logged and printed, and the upload carries on.
     */
    private void setTags(ApiProjectAndPermissionsInternalDTO project, String fileId, List<String> tags) {
        List<String> fileIds = new ArrayList<>();
        fileIds.add(":" + fileId);
        UpdateTagsRequest updateTagsRequest = new UpdateTagsRequest();
        updateTagsRequest.setProjectId(project.getProjectId());
        updateTagsRequest.setFileIds(fileIds);
        updateTagsRequest.setSetTags(tags);
        updateTagsRequest.setUnsetTags(new ArrayList<String>());

        try {
            durinClient.updateTags(session.getId(), updateTagsRequest);
            logger.debug("Tags set: {}", updateTagsRequest);
        } catch (DurinClientException e) {
            logger.error("Unable to set tags: {}, error: {}", updateTagsRequest, e.getMessage());
            console.println("Unable to set tags. Tag service is temporarily unavailable.");
        }
    }

    /**
     * Progress counts finished bytes plus the bytes of parts still in flight, e.g. 30 + 20 of 200
     * gives "25.00%". Both branches print the same line; only the debug log differs.
     */
    private void printActiveUpload(String vsId, UploadFileTransferStatus fileStatus) {
        String progress = getFileUploadProgress(fileStatus.getCompletedSize() +
                fileStatus.getInProgressCompletedSize(), fileStatus.getSize());
        String currFile = fileStatus.getUpload().getFileLocation().getPath();
        VsPath destPath = fileStatus.getUpload().getVsPath();
        if (fileStatus.getState() == UploadFileTransferState.COMPLETED) {
            logger.debug("Completed upload of file [" + currFile +
                    "] to location [" + destPath + "]");
            printFileUploadProgress(vsId, currFile, progress);
        } else {
            logger.debug("Upload in progress (" + fileStatus.getState() + ")");
            printFileUploadProgress(vsId, currFile, progress);
        }
    }

    private void printActiveUpload(String vsId, File currFile, UploadTransferStatus uploadStatus) {
        String progress = getFileUploadProgress(
                uploadStatus.getFileUploads().get(0).getCompletedSize() +
                        uploadStatus.getFileUploads().get(0).getInProgressCompletedSize(), uploadStatus.getSize());
        printFileUploadProgress(vsId, currFile, progress);
    }

    private void printFinishedUpload(String vsId, File currFile, UploadTransferStatus uploadStatus) {
        if (uploadStatus.getState() == UploadTransferState.COMPLETED) {
            logger.debug("Completed upload of file [" + currFile +
                    "] to location [" + uploadStatus.getFileUploads().get(0).getUpload().getVsPath() + "]");
            printCompletedFileStatus(vsId, currFile, "100%");

        } else if (uploadStatus.getState() == UploadTransferState.STOPPED
                || uploadStatus.getState() == UploadTransferState.STOPPING) {
            logger.debug("File [" + currFile +
                    "] already uploaded to location [" + uploadStatus.getFileUploads().get(0).getUpload().getVsPath() + "]");
            printCompletedFileStatus(vsId, currFile, "SKIPPED");
        } else {
            logger.error("Upload failed (" + uploadStatus.getState() + ")");
            printCompletedFileStatus(vsId, currFile, "FAILED");
        }
    }

    /**
     * Prints a file's final status and records failures. A COMPLETED file that sent zero bytes but
     * has a non-zero size was treated as a duplicate and shows SKIPPED. A COMPLETED zero-byte file
     * shows 100%. Any other end state shows FAILED and sets uploadFailed, which later makes the
     * exit status 200.
     */
    private void printFinishedUpload(String vsId, UploadFileTransferStatus fileStatus) {
        String currFile = fileStatus.getUpload().getFileLocation().getPath();
        VsPath destPath = fileStatus.getUpload().getVsPath();
        if (fileStatus.getState() == UploadFileTransferState.COMPLETED) {
            if (fileStatus.getCompletedSize() == 0 && fileStatus.getUpload().getSize() > 0) {
                logger.debug("Skipped upload of file [" + currFile +
                        "] to location [" + destPath + "] - duplicate");
                printCompletedFileStatus(vsId, currFile, "SKIPPED");
            } else {
                logger.debug("Completed upload of file [" + currFile +
                        "] to location [" + destPath + "]");
                printCompletedFileStatus(vsId, currFile, "100%");
            }
        } else {
            logger.error("Upload failed (" + fileStatus.getState() + ")");
            uploadFailed = true;
            printCompletedFileStatus(vsId, currFile, "FAILED");
        }
    }

    /**
     * A zero or negative total gives 0.00% instead of dividing. "%5.2f" is a minimum width, so 7.5
     * becomes " 7.50%" and 100 becomes "100.00%".
     */
    private static String getFileUploadProgress(Long completedSize, Long totalSize) {
        double percent = 0.0;
        if (totalSize > 0) {
            percent = completedSize * 100.0 / totalSize;
        }
        StringBuilder sb = new StringBuilder();
        sb.append(String.format("%5.2f", percent));
        sb.append("%");
        return sb.toString();
    }

    /**
     * Merges the file's own metadata with the manifest metadata, validates it and reformats it
     * so that it's suitable for upload to the server.
     */
    private void validateAndReformatMetadata(UploadFileRequest ufr, Map<String, Object> manifestMetadata) {

        // The "metadata" tag holds the JSON of the file's .meta companion, if any.
        String metadataString = ufr.getFileTags().get("metadata");
        Map<String, Object> fileMetadata = new HashMap<>();
        if (StringUtils.isNotEmpty(metadataString)) {
            try {
                fileMetadata = objectMapper.readValue(metadataString, new TypeReference<Map<String, Object>>() {
                });
            } catch (IOException e) {
                // After a parse failure the tag is removed and fileMetadata stays empty, so
                // manifest metadata can still be applied below.
                ufr.getFileTags().remove("metadata");
                logger.warn("Warning: not a valid metadata file for: {}; skipped", ufr.getSource().getPath(), e);
                console.println("Warning: not a valid metadata file: " + ufr.getSource().getPath() + ".meta; skipped");
            }
        }

        // Add manifest metadata
        if (manifestMetadata != null) {
            // The merge gives the file's own keys priority, e.g. file {a:1} with manifest {a:2,
            // b:3} gives {a:1, b:3}.
            for (Map.Entry<String, Object> entry : manifestMetadata.entrySet()) {
                // Keys already present in the file's own metadata take precedence
                if (!fileMetadata.containsKey(entry.getKey())) {
                    fileMetadata.put(entry.getKey(), entry.getValue());
                }
            }
        }

        if (fileMetadata.isEmpty()) {
            // With nothing to apply the tag is left as it is, which here means absent or already
            // removed.
            return;
        }
        try {
            Map<String, Object> validatedMetadata = metadataValidator.validateAndReformat(fileMetadata);
            ufr.getFileTags().put("metadata", objectMapper.writeValueAsString(validatedMetadata));

        } catch (MetadataValidator.ValidationException e) {
            // A validation failure drops all metadata for this file, not only the offending key;
            // the upload itself continues.
            ufr.getFileTags().remove("metadata");
            logger.warn("warning: {}: skipped", e.getMessage());
            console.println("warning: " + e.getMessage() + ": skipped");
        } catch (IOException e) {
            // Reached when writing the validated map back to JSON fails; the tag is removed as for
            // a parse failure.
            ufr.getFileTags().remove("metadata");
            logger.warn("Warning: not a valid metadata file for: {}; skipped", ufr.getSource().getPath(), e);
            console.println("Warning: not a valid metadata file: " + ufr.getSource().getPath() + ".meta; skipped");
        }
    }

    /**
     * Checks file arguments given at the command line and disregards values
     * which are not valid file paths. Returns a list of valid paths.
     */
    private static List<File> packFilesForUpload(List<String> fileArguments) {

        List<File> returnValue = new LinkedList<>();
        StringBuilder missingFiles = null;
        for (String filePath : fileArguments) {

            File file = new File(filePath);
            if (file.exists()) {
                returnValue.add(file);

            } else {
                if (missingFiles == null) {
                    missingFiles = new StringBuilder();
                } else {
                    missingFiles.append(", ");
                }
                missingFiles.append(filePath);
            }
        }

        if (missingFiles != null) {
            // Report the invalid paths as an error
            logger.error("Invalid files specified: " + missingFiles.toString());
            console.println("Invalid files specified: " + missingFiles.toString());
        }

        return returnValue;
    }

    private static LinkedList<File> collectLocalFiles(File rootFile) {
        if (rootFile.isDirectory()) {
            // It's a dir, let's get contained files + sub-dirs recursively
            LinkedList<File> childFiles = new LinkedList<>();

            File[] listFiles = rootFile.listFiles();
            if (listFiles != null) {
                for (int i = 0; i < listFiles.length; i++) {
                    childFiles.addAll(collectLocalFiles(listFiles[i]));
                }
            }

            return childFiles;
        } else if (rootFile.isFile()) {

            // Check if it's a meta-data file corresponding to a file
            if (rootFile.toString().endsWith(".meta")
                    && (new File(rootFile.toString().substring(0, rootFile.toString().lastIndexOf(".meta")))).exists()) {
                // Don't upload the metadata file separately
                return new LinkedList<>();
            } else {
                // Is a file
                return new LinkedList<>(Arrays.asList(rootFile));
            }
        } else {
            // Neither a file nor a directory
            return new LinkedList<>();
        }
    }

    private void printCompletedFileStatus(String vsId, File file, String progress) {
        printCompletedFileStatus(vsId, file.getAbsolutePath(), progress);
    }

    private void printCompletedFileStatus(String vsId, URL fileUrl, String progress) {
        printCompletedFileStatus(vsId, fileUrl.getPath(), progress);
    }

    /**
     * On the standard console the line starts with a carriage return to overwrite the in-place
     * progress line; other outputs get no prefix. The progress text is right-aligned in a field
     * whose width calculateProgressSpace derives. For example, with a longest path of 40 and this
     * path of 30, the width is 18, so "100%" gets 14 leading spaces.
     */
    private void printCompletedFileStatus(String vsId, String localFullPath, String progress) {
        int numberOfSpaces = calculateProgressSpace(localFullPath.length());

        final String outputPrefix;
        if (!console.isStandardConsoleOutput()) {
            outputPrefix = "";
        } else {
            outputPrefix = "\r";
        }
        String progressOutput = String.format("%s%s\t%s %" + numberOfSpaces + "s",
                outputPrefix, vsId, localFullPath, progress);
        console.println(progressOutput);
    }

    private void printFileUploadProgress(String vsId, File file, String progress) {
        printFileUploadProgress(vsId, file.getAbsolutePath(), progress);
    }

    private void printFileUploadProgress(String vsId, String filePath, String progress) {
        int numberOfSpaces = calculateProgressSpace(filePath.length());

        // Printed without a newline so the next poll's carriage return overwrites it in place.
        String progressOutput = String.format("\r%s\t%s %" + numberOfSpaces + "s", vsId, filePath, progress);
        console.print(progressOutput);
    }

    /**
     * Pads shorter paths so every progress value ends in the same column: the longest path gets a
     * field of 8, and each shorter path gets one extra column per missing character.
     */
    private int calculateProgressSpace(int pathLength) {
        return maxFilePathLength - pathLength + 8;
    }

}
