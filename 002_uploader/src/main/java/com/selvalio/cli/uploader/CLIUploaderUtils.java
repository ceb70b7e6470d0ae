package com.selvalio.cli.uploader;

import com.selvalio.common.func.Pair;
import com.selvalio.vaporstore2.api.auth.Session;
import com.selvalio.vaporstore2.api.fs.VsPath;
import com.selvalio.vaporstore2.client.VSClient;
import com.selvalio.vaporstore2.client.data.CreateFolderRequest;
import com.selvalio.vaporstore2.client.data.UploadFileRequest;
import com.selvalio.vaporstore2.client.data.UploadFileTransferState;
import com.selvalio.vaporstore2.client.data.UploadFileTransferStatus;
import com.selvalio.vaporstore2.client.data.UploadRequestUtils;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public class CLIUploaderUtils {

    /**
     * Same as {@link UploadRequestUtils#checkAndUpdateVsPath(UploadFileRequest, Integer, VSClient, Session)}.
     */
    public static Pair<UploadFileRequest, Integer> checkAndUpdateVsPath(UploadFileRequest req, Integer prefixAttempt, VSClient vsClient, Session session) {
        return UploadRequestUtils.checkAndUpdateVsPath(req, prefixAttempt, vsClient, session);
    }

    /**
     * Local source and remote path of every file in the request; folders are walked, not listed.
     */
    public static List<Pair<URL, VsPath>> getVsPathForFiles(UploadFileRequest request) {
        List<Pair<URL, VsPath>> files = new ArrayList<>();
        if (request.isFolder()) {
            for (UploadFileRequest child : ((CreateFolderRequest) request).getChildUploads()) {
                files.addAll(getVsPathForFiles(child));
            }
        } else {
            files.add(new Pair<URL, VsPath>(request.getSource(), request.getDestinationPath()));
        }
        return files;
    }

    /**
     * File transfers in an end state (COMPLETED or FAILED), in list order.
     */
    public static List<UploadFileTransferStatus> getFinished(List<UploadFileTransferStatus> fileUploads) {
        List<UploadFileTransferStatus> finished = new ArrayList<>();
        for (UploadFileTransferStatus status : fileUploads) {
            if (status.getState() == UploadFileTransferState.COMPLETED || status.getState() == UploadFileTransferState.FAILED) {
                finished.add(status);
            }
        }
        return finished;
    }

    /**
     * The first file transfer under way (INITIALIZING or ACTIVE), or null if there is none.
     */
    public static UploadFileTransferStatus getCurrentlyActive(List<UploadFileTransferStatus> fileUploads) {
        for (UploadFileTransferStatus status : fileUploads) {
            if (status.getState() == UploadFileTransferState.INITIALIZING || status.getState() == UploadFileTransferState.ACTIVE) {
                return status;
            }
        }
        return null;
    }
}
