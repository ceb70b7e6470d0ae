/*
 * Declares upload and download operations on file paths. The multipart methods read as a sequence.
 * initUpload takes a size of at least 0, with coordinates and md5 optional. Each part is then
 * reserved through reservePart, which takes a part index of at least 0 and an md5 of 22 base64
 * characters followed by "==", the length of an encoded 16-byte digest; the call returns a URI.
 * Parts are then reported, and the upload is closed or aborted. A separate post-upload flow and
 * stream or URI downloads sit beside it.
 */
package com.selvalio.vaporstore2.api;

import com.selvalio.vaporstore2.UploadRecord;
import com.selvalio.vaporstore2.api.auth.Session;
import com.selvalio.vaporstore2.api.exception.AccessDeniedException;
import com.selvalio.vaporstore2.api.exception.ConflictingOperationException;
import com.selvalio.vaporstore2.api.exception.IllegalValueException;
import com.selvalio.vaporstore2.api.exception.InvalidNodeTypeException;
import com.selvalio.vaporstore2.api.exception.NotFoundException;
import com.selvalio.vaporstore2.api.exception.StoreException;
import com.selvalio.vaporstore2.api.fs.VsPath;
import com.selvalio.vaporstore2.api.storage.PartUploadReport;
import com.selvalio.vaporstore2.api.storage.PostUploadResponse;
import com.selvalio.vaporstore2.api.storage.StorageCoordinates;
import com.selvalio.vaporstore2.impl.http.DownloadInputStream;
import com.selvalio.vaporstore2.impl.http.RangeSpec;

import java.net.URI;
import java.util.List;
import java.util.Map;

import javax.validation.constraints.Min;
import javax.validation.constraints.NotNull;
import javax.validation.constraints.Pattern;

public interface StorageService {

    UploadRecord getUpload(@NotNull VsPath path, @NotNull Session session)
            throws AccessDeniedException, InvalidNodeTypeException, NotFoundException;

    /**
     * Unlike initUpload, this requires StorageCoordinates and additionally declares
     * IllegalValueException.
     */
    UploadRecord importUpload(@NotNull VsPath path, @NotNull StorageCoordinates coordinates, @NotNull Session session)
            throws AccessDeniedException, InvalidNodeTypeException, NotFoundException, IllegalValueException, StoreException;

    // TODO: import-to-re(init) upload
    // TODO: md5 should be mandatory or on-the-fly at the start? should depend on the interface
    UploadRecord initUpload(@NotNull VsPath path, StorageCoordinates coordinates, @Min(0) long size, String md5, @NotNull Session session)
            throws AccessDeniedException, ConflictingOperationException, InvalidNodeTypeException, NotFoundException, StoreException;

    // Note: The part numbers used amongst all clients must match and start at 0 index.
    URI reservePart(@NotNull VsPath path, @Min(0) int part, @Pattern(regexp="[0-9a-zA-Z+/]{22}==") @NotNull String md5, @NotNull Session session)
            throws AccessDeniedException, ConflictingOperationException, InvalidNodeTypeException, NotFoundException, StoreException;

    UploadRecord reportPart(PartUploadReport partUploadReport, @NotNull Session session)
            throws AccessDeniedException, NotFoundException;

    /**
     * Batch form that returns a list of Boolean instead of a record. Unlike reportPart, it
     * declares StoreException but not NotFoundException.
     */
    List<Boolean> reportParts(@NotNull List<PartUploadReport> partUploadReport, @NotNull Session session)
            throws AccessDeniedException, StoreException;

    /**
     * Both closeUpload and abortUpload return the resulting UploadRecord, so callers can read its
     * UploadState afterwards.
     */
    UploadRecord closeUpload(@NotNull VsPath path, @NotNull Session session)
            throws AccessDeniedException,ConflictingOperationException, InvalidNodeTypeException, NotFoundException, StoreException;

    UploadRecord abortUpload(@NotNull VsPath path, @NotNull Session session)
            throws AccessDeniedException,ConflictingOperationException, InvalidNodeTypeException, NotFoundException, StoreException;

    /**
     * Starts the post-upload flow and returns a PostUploadResponse rather than an UploadRecord.
     * Coordinates are optional here as in initUpload.
     */
    PostUploadResponse initPostUpload(@NotNull VsPath path, StorageCoordinates coordinates, @NotNull Session session)
            throws AccessDeniedException, ConflictingOperationException, InvalidNodeTypeException, NotFoundException, StoreException;

    /**
     * The final size is only supplied at close time, with a minimum of 0, and the outcome comes
     * back as a Boolean.
     */
    Boolean closePostUpload(@NotNull VsPath path, @Min(0) long size, @NotNull Session session)
            throws AccessDeniedException,ConflictingOperationException, InvalidNodeTypeException, NotFoundException, StoreException;

    Boolean abortPostUpload(@NotNull VsPath path, @NotNull Session session)
            throws AccessDeniedException,ConflictingOperationException, InvalidNodeTypeException, NotFoundException, StoreException;

    /**
     * The range has no constraint, so the signature permits null.
     */
    DownloadInputStream download(@NotNull VsPath path, RangeSpec range, @NotNull Session session)
            throws AccessDeniedException,InvalidNodeTypeException,NotFoundException, StoreException;  // TODO: revise which exceptions here

    URI directDownload(@NotNull VsPath path, RangeSpec range, @NotNull Session session)
            throws AccessDeniedException,InvalidNodeTypeException,NotFoundException, StoreException;  // TODO: revise which exceptions here

    /**
     * Overload of directDownload that adds a header map, which is also unconstrained.
     */
    URI directDownload(@NotNull VsPath path, RangeSpec range, Map<String, String> headers, @NotNull Session session)
            throws AccessDeniedException,InvalidNodeTypeException,NotFoundException, StoreException;  // TODO: revise which exceptions here

}
