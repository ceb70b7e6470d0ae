/*
 * Declares path-based filesystem operations: stat, listing, directory and file creation, reading,
 * content and attribute updates, copy, move and delete. The caller's Session is always the last
 * argument. Content values and attributes travel as VersionedValue, so each update carries a
 * version alongside its string. The @NotNull and @NotEmpty annotations mark arguments that a bean
 * validator rejects when absent or empty.
 */
package com.selvalio.vaporstore2.api;

import com.selvalio.vaporstore2.VersionedValue;
import com.selvalio.vaporstore2.api.auth.Session;
import com.selvalio.vaporstore2.api.exception.AccessDeniedException;
import com.selvalio.vaporstore2.api.exception.ConflictingOperationException;
import com.selvalio.vaporstore2.api.exception.InvalidNodeTypeException;
import com.selvalio.vaporstore2.api.exception.NotFoundException;
import com.selvalio.vaporstore2.api.fs.DirNode;
import com.selvalio.vaporstore2.api.fs.FileNode;
import com.selvalio.vaporstore2.api.fs.FsNode;
import com.selvalio.vaporstore2.api.fs.PartialListResult;
import com.selvalio.vaporstore2.api.fs.VsPath;

import java.util.List;
import java.util.Map;

import javax.validation.constraints.NotNull;
import javax.ws.rs.DefaultValue;
import javax.ws.rs.HeaderParam;

import org.hibernate.validator.constraints.NotEmpty;

public interface FilesystemService {

    FsNode stat(@NotNull VsPath path, boolean statChildren, @NotNull Session session)
            throws AccessDeniedException, NotFoundException;

    /**
     * Unpaged listing that returns the child nodes in a map keyed by string, bounded by limit.
     */
    Map<String, FsNode> ls(@NotNull VsPath path, int limit, @NotNull Session session)
            throws AccessDeniedException, InvalidNodeTypeException, NotFoundException;

    /**
     * Paged overload that returns a PartialListResult for the given start, limit and filter list.
     * None of its parameters carry validation constraints, so nulls are not rejected before the
     * call.
     */
    PartialListResult ls(VsPath path, String start, int limit, List<String> filter, Session session)
            throws NotFoundException, AccessDeniedException, InvalidNodeTypeException;

    DirNode mkdir(@NotNull VsPath path, @NotEmpty String name, @NotNull Session session)
            throws AccessDeniedException, InvalidNodeTypeException, NotFoundException;

    /**
     * Under JAX-RS, autoRename is bound from the x-vs-auto-rename request header and becomes false
     * when the header is absent.
     */
    FileNode create(@NotNull VsPath path, @NotEmpty String name, @DefaultValue("false") @HeaderParam("x-vs-auto-rename") boolean autoRename, @NotNull Session session)
            throws AccessDeniedException, ConflictingOperationException, InvalidNodeTypeException, NotFoundException;

    FileNode read(@NotNull VsPath path, @NotNull Session session)
            throws AccessDeniedException, InvalidNodeTypeException, NotFoundException;

    /**
     * Replaces content using a map of VersionedValue. Unlike setAttr and setAttrs, it does not
     * declare ConflictingOperationException.
     */
    FileNode write(@NotNull VsPath path, @NotNull Map<String, VersionedValue> values, @NotNull Session session)
            throws AccessDeniedException, InvalidNodeTypeException, NotFoundException;

    /**
     * Single-attribute form: the value and version are passed separately, and both may be null,
     * which matches VersionedValue's NO_VERSION being null.
     */
    FsNode setAttr(@NotNull VsPath path, @NotNull String key, String value, Integer version, @NotNull Session session)
            throws AccessDeniedException, ConflictingOperationException, NotFoundException;

    FsNode setAttrs(@NotNull VsPath path, @NotNull Map<String, VersionedValue> attrs, @NotNull Session session)
            throws AccessDeniedException, ConflictingOperationException, NotFoundException;

    /**
     * Copy and move share one shape: a destination directory path, an optional new name without
     * constraints, and an autoRename flag.
     */
    FsNode copy(@NotNull VsPath path, @NotNull VsPath destinationPath, String name, @NotNull boolean autoRename, @NotNull Session session)
            throws AccessDeniedException, ConflictingOperationException, InvalidNodeTypeException, NotFoundException;

    FsNode move(@NotNull VsPath path, @NotNull VsPath destinationPath, String name, @NotNull boolean autoRename, @NotNull Session session);

    FsNode delete(@NotNull VsPath path, @NotNull Session session) throws AccessDeniedException, NotFoundException;

    /**
     * Stricter variant of delete that also declares InvalidNodeTypeException and
     * ConflictingOperationException.
     */
    FsNode deleteEmptyDir(@NotNull VsPath path, @NotNull Session session) throws AccessDeniedException, NotFoundException, InvalidNodeTypeException, ConflictingOperationException;
}
