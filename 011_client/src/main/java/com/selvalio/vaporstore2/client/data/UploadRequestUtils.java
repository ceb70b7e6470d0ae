/*
 * Builds trees of upload requests from local files and folders, mapping each one to a remote path
 * under a user's home, the per-user /Stash/ area or a project folder. Each request can also be
 * tagged with its path relative to the upload root and with the text of a sibling '.meta' file.
 * uploadFilesToFolder drives the recursive walk in getUploadFileRequest, which picks the remote
 * path and skips metadata sidecars; addFileSize repeats the same skip rule, so a local size count
 * leaves out the same files. Before uploading, checkAndUpdateVsPath stats each top-level
 * destination on the server and, when a different file already sits there, renames the request to
 * _N_name, with moveUploadRequest rebuilding a folder's children.
 */
package com.selvalio.vaporstore2.client.data;

import com.selvalio.common.func.Pair;
import com.selvalio.vaporstore2.UploadState;
import com.selvalio.vaporstore2.api.auth.Session;
import com.selvalio.vaporstore2.api.exception.NotFoundException;
import com.selvalio.vaporstore2.api.fs.DirNode;
import com.selvalio.vaporstore2.api.fs.FileNode;
import com.selvalio.vaporstore2.api.fs.FsNode;
import com.selvalio.vaporstore2.api.fs.VsPath;
import com.selvalio.vaporstore2.client.VSClient;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

import org.apache.commons.io.FileUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Static helpers only; the logger is the only state.
 */
public class UploadRequestUtils {
    
    private static final Logger logger = LoggerFactory.getLogger(UploadRequestUtils.class);
    
    /**
     * The prefixes are joined directly to a user name or project id with no separator and no
     * validation, e.g. '/home/' + 'bob' gives '/home/bob'.
     */
    private static final String USER_HOME_PREFIX = "/home/";
    private static final String USER_MY_FILES_PREFIX = "/Stash/";
    private static final String PROJECTS_PREFIX = "/Projects/";
    private static final String ATTR_KEY_METADATA = "metadata";
    private static final String ATTR_KEY_UPLOAD_NAME = "upload_name";
    private static final String ATTR_KEY_UPLOAD_PATH = "upload_path";
    /**
     * A file 'x.meta' next to 'x' is read as x's metadata and is never uploaded itself.
     */
    private static final String METADATA_FILE_SUFFIX = ".meta";
    
    /**
     * This always uses the nested layout, so local folders are recreated remotely. With no
     * subfolder name the requests go straight under /home/<username>. Otherwise they are wrapped
     * in one folder request for that subfolder with empty tags, so the caller gets a single root
     * request and relative upload paths are measured from the subfolder.
     */
    public static Collection<UploadFileRequest> uploadFilesToHomeFolder(Collection<File> files, boolean recursive, boolean tagWithRelativeUploadPath, boolean readMetadataFiles, String username, String subFolderName) {
        VsPath homePath = getUserHomePath(username);
        if(subFolderName == null || subFolderName.isEmpty()) {
            return uploadFilesToFolder(homePath, files, recursive, true, tagWithRelativeUploadPath, readMetadataFiles);
        } else {
            // upload to home subfolder in this case
            VsPath destinationPath = homePath.append(subFolderName);
            Collection<UploadFileRequest> childRequests = uploadFilesToFolder(destinationPath, files, recursive, true, tagWithRelativeUploadPath, readMetadataFiles);
            Collection<UploadFileRequest> returnValue = new ArrayList<UploadFileRequest>(1);
            returnValue.add(new CreateFolderRequest(destinationPath, new HashMap<String, String>(), childRequests));
            return returnValue;
        }
    }
    
    /**
     * Flat layout: every file and folder, at any depth, is targeted directly at
     * /Stash/<username>/<name>, and no relative path tags are added.
     */
    public static Collection<UploadFileRequest> uploadFilesToMyFilesFolder(Collection<File> files, boolean recursive, boolean readMetadataFiles, String username) {
        VsPath myFilesPath = getUserMyFilesPath(username);
        return uploadFilesToFolder(myFilesPath, files, recursive, false, false, readMetadataFiles);
    }
    
    /**
     * Same flat layout as the Stash variant, rooted at /Projects/<projectId>.
     */
    public static Collection<UploadFileRequest> uploadFilesToProjetFolder(Collection<File> files, boolean recursive, boolean readMetadataFiles, String projectId) {
        VsPath projectPath = getProjectsPath(projectId);
        return uploadFilesToFolder(projectPath, files, recursive, false, false, readMetadataFiles);
    }
    
    /**
     * Each given file or folder becomes one top-level request rooted at folderPath. Null results,
     * from metadata sidecars or from entries that are neither file nor directory, are dropped. A
     * missing file aborts the whole call with IllegalArgumentException.
     */
    public static Collection<UploadFileRequest> uploadFilesToFolder(VsPath folderPath, Collection<File> files, boolean recursive, boolean nestedTargetStrucutre, boolean tagWithRelativeUploadPath, boolean readMetadataFiles) {
        Collection<UploadFileRequest> returnValue = new LinkedList<UploadFileRequest> ();
        for (File file : files) {
            UploadFileRequest uploadFileRequest = getUploadFileRequest(folderPath, folderPath, file, recursive, nestedTargetStrucutre, tagWithRelativeUploadPath, readMetadataFiles);
            if (uploadFileRequest != null) {
                returnValue.add(uploadFileRequest);
            }
        }
        return returnValue;
    }

    /**
     * Retrieve {@link UploadRequestSize} of {@link UploadFileRequest}s collection. Expensive operation.
     *
     * @param uploadFileRequests collection of {@link UploadFileRequest}s to calculate size from
     * @return size of {@link UploadRequestSize}
     */
    public static UploadRequestSize getRequestSize(Collection<UploadFileRequest> uploadFileRequests) {
        // Starts an empty accumulator, which the private overload fills while it walks folder
        // requests.
        return getRequestSize(new UploadRequestSize(), uploadFileRequests);
    }

    /**
     * Retrieve {@link UploadRequestSize} of the files to upload. Expensive operation.
     *
     * @param files collection of {@link File}s to calculate size from
     * @return size of {@link UploadRequestSize}
     */
    public static UploadRequestSize calculateSize(Collection<File> files) {
        // Counts from the local disk. Directories are always descended, with no recursive flag,
        // and sidecar '.meta' files are skipped as they are during request building.
        UploadRequestSize size = new UploadRequestSize();
        for (File file : files) {
            addFileSize(size, file);
        }
        return size;
    }
    
    /**
     * Returns null when tagWithUploadName is false and fileAndFolderTags is null. The given map is
     * copied and never modified. Its entries are put last, so an upload_name key in it overrides
     * the upload name.
     */
    public static Map<String, String> getGlobalTags(String uploadName, boolean tagWithUploadName, Map<String, String> fileAndFolderTags) {
        Map<String, String> globalTags = null;
        if (tagWithUploadName) {
            globalTags = new HashMap<String, String>();
            globalTags.put(ATTR_KEY_UPLOAD_NAME, uploadName);
        }
        if (fileAndFolderTags != null) {
            if (globalTags == null) {
                globalTags = new HashMap<String, String>(fileAndFolderTags);
            } else {
                globalTags.putAll(fileAndFolderTags);
            }
        }
        return globalTags;
    }
    
    public static VsPath getUserHomePath(String username) {
        return new VsPath(USER_HOME_PREFIX + username);
    }
    
    public static VsPath getUserMyFilesPath(String username) {
        return new VsPath(USER_MY_FILES_PREFIX + username);
    }
    
    public static VsPath getProjectsPath(String projectId) {
        return new VsPath(PROJECTS_PREFIX + projectId);
    }
    
    /**
     * Tries destination names in turn: attempt 0 is the request's own path, and attempt N is
     * _N_name in the same parent. An existing directory, or a file with the same size or an EMPTY
     * upload state, is taken as the target to resume into; a missing node means the name is free.
     * A file of a different size moves on to N+1 by recursion, one stat call per attempt. Example:
     * /home/bob/a.txt holds 10 bytes, the request is 20 bytes and /home/bob/_1_a.txt is missing,
     * so the result is the request renamed to _1_a.txt, paired with 1.
     */
    public static Pair<UploadFileRequest, Integer> checkAndUpdateVsPath(UploadFileRequest req, Integer prefixAttempt, VSClient vsClient, Session session) {
    	logger.debug("checking path: " + req.getDestinationPath().getPath() + " | with prefix " + prefixAttempt);
    	
    	try {
    		String targetPath = req.getDestinationPath().getPath();
    		if (prefixAttempt > 0) {
    			targetPath = req.getDestinationPath().getParentPath().append("_"+prefixAttempt+"_" + req.getDestinationPath().getName()).getPath();
    		}

			FsNode node = vsClient.stat(new VsPath(targetPath), session);
			
			if (node instanceof DirNode) {
				logger.debug("found on path: " + req.getDestinationPath().getPath() + " | directory");
				return new Pair<UploadFileRequest, Integer>(updateFileUploadRequest(req,prefixAttempt), prefixAttempt);
			} else {
				FileNode existing = (FileNode) node;
				logger.debug("found on path: " + req.getDestinationPath().getPath() + " | with size " + existing.getStorageNode().getSize());
				// Equal size alone is taken as the same file; content is not compared.
				if (existing.getStorageNode().getSize() == req.getFileSize() || existing.getStorageNode().getUploadState() == UploadState.EMPTY) {
					// case where this is a resumption of the upload so we want to overwrite the existing
					logger.debug("compare on path: " + req.getDestinationPath().getPath() + " | same as size " + req.getFileSize());
					logger.debug("this is resume of upload on path: " + req.getDestinationPath().getPath());
					return new Pair<UploadFileRequest, Integer>(updateFileUploadRequest(req,prefixAttempt), prefixAttempt);
				} else {
					logger.debug("compare on path: " + req.getDestinationPath().getPath() + " | diff than size " + req.getFileSize());
					return checkAndUpdateVsPath(req, ++prefixAttempt, vsClient, session);
				}
			}
		
		} catch (NotFoundException ex) {
			logger.debug("nothing on path: " + req.getDestinationPath().getPath());
			return new Pair<UploadFileRequest, Integer>(updateFileUploadRequest(req,prefixAttempt), prefixAttempt);
		}
    	
    }
    
    /**
     * Only top-level requests are checked; the children of a folder request move with it.
     * namesInThisUpload maps a leaf name to the next attempt to try, so a later request in the
     * batch with the same name starts past the one already taken. Example: two requests named
     * a.txt with nothing on the server become a.txt and _1_a.txt. Names are keyed without their
     * parent path.
     */
    public static Collection<UploadFileRequest> checkAndUpdateVsPath(Collection<UploadFileRequest> reqs, VSClient vsClient, Session session) {
    	
    	Collection<UploadFileRequest> updatedReqs = new LinkedList<UploadFileRequest> ();
    	
    	Map<String, Integer> namesInThisUpload = new HashMap<String, Integer>();
    	for (UploadFileRequest curr : reqs) {
    		String name = curr.getDestinationPath().getName();
    		
    		Integer count = namesInThisUpload.get(name);
    		if (count == null)
    			count = 0;
    		
    		Pair<UploadFileRequest, Integer> pNewReq = checkAndUpdateVsPath(curr, count, vsClient, session);
    		// Stores the attempt actually used plus one, not count plus one, because the check may
    		// have passed over several taken names.
    		namesInThisUpload.put(name, pNewReq.getSecond()+1);
    		
    		updatedReqs.add(pNewReq.getFirst());
    	}
    	
    	return updatedReqs;
    }
    
    /**
     * Prefix 0 returns the same instance. Otherwise this builds a new request with "_N_" prepended
     * to the name and every other field carried over; a folder request stays a folder request, its
     * children moved under the new name.
     */
    private static UploadFileRequest updateFileUploadRequest(UploadFileRequest req, Integer prefix) {
    	if (prefix == 0) {
    		logger.debug("returning original path: " + req.getDestinationPath().getPath());
    		return req;
    	}
		
		VsPath newPath = req.getDestinationPath().getParentPath().append("_"+prefix+"_" + req.getDestinationPath().getName());
		logger.debug("returning path: " + newPath.getPath());
		
		return moveUploadRequest(req, req.getDestinationPath().getPath(), newPath.getPath());
	}

    /**
     * Rebuilds the request, and a folder request's children, with the from path prefix replaced by
     * to. Children of the flat structure do not lie under their folder and keep their path.
     */
    private static UploadFileRequest moveUploadRequest(UploadFileRequest req, String from, String to) {
    	String path = req.getDestinationPath().getPath();
    	// A path matches when it equals from or continues from it at a separator; checking the
    	// separator keeps /a/docs from also moving /a/docs2. Example: moving from /a/docs to
    	// /a/_1_docs turns /a/docs/x.txt into /a/_1_docs/x.txt.
    	VsPath newPath = path.equals(from) || path.startsWith(from + VsPath.PATH_SEPARATOR) ? new VsPath(to + path.substring(from.length())) : req.getDestinationPath();
    	if (req.isFolder()) {
    		Collection<UploadFileRequest> childUploads = new LinkedList<UploadFileRequest>();
    		for (UploadFileRequest child : ((CreateFolderRequest) req).getChildUploads()) {
    			childUploads.add(moveUploadRequest(child, from, to));
    		}
    		return new CreateFolderRequest(newPath, req.getFileTags(), childUploads);
    	}
    	// Source, size, tags and destination bucket are passed through unchanged.
    	return new UploadFileRequest(req.getSource(), newPath, req.getFileSize(), req.getFileTags(), req.getDestinationBucket());
    }
    
    /**
     * Throws IllegalArgumentException for a missing entry, as request building does. Each
     * directory adds one folder and each kept file adds its length; entries that are neither file
     * nor directory add nothing.
     */
    private static void addFileSize(UploadRequestSize size, File file) {

        if(!file.exists()) {
            throw new IllegalArgumentException("File doesn't exist: " + file);
        }

        if (file.isDirectory()) {
            size.addFolder();
            File[] listFiles = file.listFiles();
            if (listFiles != null) {
                for (int i = 0; i < listFiles.length; i++) {
                    addFileSize(size, listFiles[i]);
                }
            }
        } else if(file.isFile()) {
        	// A name longer than '.meta' that ends in it is skipped only when its base file exists
        	// beside it, e.g. a.txt for a.txt.meta. A lone .meta file, or one named exactly
        	// '.meta', is counted.
        	if (file.getName().length() > METADATA_FILE_SUFFIX.length() && file.getName().endsWith(METADATA_FILE_SUFFIX)) {
        		String taggedFileName = file.getName().substring(0, file.getName().length() - METADATA_FILE_SUFFIX.length());
        		if (new File(file.getParentFile(), taggedFileName).exists()) {
        			return;
        		}
        	}
            size.addFile(file.length());
        }

    }

    /**
     * Threads one accumulator through the recursion; each folder request counts itself once and
     * then its children. Sizes come from the sizes stored in the requests, not from the disk.
     */
    private static UploadRequestSize getRequestSize(UploadRequestSize requestSize, Collection<UploadFileRequest> uploadFileRequests) {
        UploadRequestSize returnValue = requestSize;
        for (UploadFileRequest uploadFileRequest : uploadFileRequests) {
            if(uploadFileRequest.isFolder()) {
                returnValue.addFolder();
                returnValue = getRequestSize(returnValue, ((CreateFolderRequest) uploadFileRequest).getChildUploads());
            } else {
                returnValue.addFile(uploadFileRequest.getFileSize());
            }
        }
        return returnValue;
    }
    
    /**
     * rootPath stays fixed through the recursion while parentPath follows the folder being walked;
     * nestedTargetStructure picks which of the two the entry's name is appended to.
     */
    private static UploadFileRequest getUploadFileRequest(VsPath rootPath, VsPath parentPath, File file, boolean recursive, boolean nestedTargetStructure, boolean tagWithRelativeUploadPath, boolean readMetadataFiles) {
        if(!file.exists()) {
            throw new IllegalArgumentException("File doesn't exist: " + file);
        }
        VsPath remotePath = null;
        if (nestedTargetStructure) {
            remotePath = parentPath.append(file.getName());
        } else {
            remotePath = rootPath.append(file.getName());
        }
        if (file.isDirectory()) {
            Collection<UploadFileRequest> childRequests = new LinkedList<UploadFileRequest> ();
            // With recursive false a directory still yields a folder request, but one with no
            // children.
            if (recursive) {
                File[] listFiles = file.listFiles();
                // A null listing is treated as an empty folder.
                if (listFiles != null) {
                    for (int i = 0; i < listFiles.length; i++) {
                        UploadFileRequest childRequest = getUploadFileRequest(rootPath, remotePath, listFiles[i], recursive, nestedTargetStructure, tagWithRelativeUploadPath, readMetadataFiles);
                        if (childRequest != null) {
                            childRequests.add(childRequest);
                        }
                    }
                }
            }
            return new CreateFolderRequest(remotePath, getFileTags(file, rootPath, remotePath, tagWithRelativeUploadPath, readMetadataFiles), childRequests);
        } else if (file.isFile()) {
        	if (file.getName().length() > METADATA_FILE_SUFFIX.length() && file.getName().endsWith(METADATA_FILE_SUFFIX)) {
        		String taggedFileName = file.getName().substring(0, file.getName().length() - METADATA_FILE_SUFFIX.length());
        		// Same sidecar rule as in addFileSize. The skipped file's text reaches its base
        		// file's tags through readMetadataFile instead.
        		if (new File(file.getParentFile(), taggedFileName).exists()) {
        			return null;
        		}
        	}
            // The destination bucket is left null here.
            return new UploadFileRequest(fileToURL(file), remotePath, file.length(), getFileTags(file, rootPath, remotePath, tagWithRelativeUploadPath, readMetadataFiles), null);
        }
        // Reached for entries that exist but are neither a regular file nor a directory.
        return null;
    }
    
    private static Map<String, String> getFileTags(File file, VsPath rootUploadPath, VsPath fileUploadPath, boolean tagWithRelativeUploatdPath, boolean readMetadataFiles) {
        HashMap<String, String> returnValue = new HashMap<String, String>();
        if (tagWithRelativeUploatdPath) {
            String filePathString = fileUploadPath.toString();
            // Cuts off as many characters as the root's string form has, plus one for the
            // separator, e.g. root /home/bob and file /home/bob/docs/a.txt give docs/a.txt.
            String fileRelativePath = filePathString.substring(rootUploadPath.toString().length() + 1, filePathString.length());
            returnValue.put(ATTR_KEY_UPLOAD_PATH, fileRelativePath);
        }
        if (readMetadataFiles) {
        	// For a directory this also looks for <dir>.meta.
        	String metadata = readMetadataFile(file);
        	if (metadata != null) {
        		returnValue.put(ATTR_KEY_METADATA, metadata);
        	}
        }
        return returnValue;
    }
    
    /**
     * The checked exception is rethrown unchecked, so callers need no handler for it.
     */
    private static URL fileToURL(File file) {
        try {
            return file.toURI().toURL();
        } catch (MalformedURLException willNotHappen) {
            throw new IllegalStateException(willNotHappen);
        }
    }

    /**
     * Reads the whole sidecar at <absolute path>.meta as one string. A missing sidecar, or one
     * that fails to read (which is logged), gives null, so no metadata tag is added.
     */
    private static String readMetadataFile(File fileToUpload) {
    	File metadataFile = new File(fileToUpload.getAbsolutePath() + METADATA_FILE_SUFFIX);
    	if (metadataFile.exists() && metadataFile.isFile()) {
    		try {
    			return FileUtils.readFileToString(metadataFile);
    		} catch (IOException e) {
    			logger.error("Failed to read metadata file: {}" + metadataFile, e);
    			return null;
    		}
    	} else {
    		return null;
    	}
    }

}
