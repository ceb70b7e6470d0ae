/*
 * Holds a parsed manifest whose first column names a file, relative to the manifest's own
 * directory, and whose other columns are metadata. The constructor resolves each listed file,
 * keeping rows for existing regular files and recording the names of the rest as missing.
 * getUploadMap then turns the kept rows into per-file metadata maps for the fields asked for.
 */
package com.selvalio.cli.uploader.manifest;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.apache.commons.cli.MissingArgumentException;

public class ParsedManifest {
    private File manifestFile;
    private Map<File, String[]> fileMap;
    private Map<String, Integer> metadataMap;
    private List<String> missingFiles;

    public ParsedManifest(File manifestFile, String[] headers, List<String[]> rows) {
        this.manifestFile = manifestFile;
        metadataMap = new LinkedHashMap<String, Integer>();
        // Column 0 is the file path, so metadata indexing starts at 1; a repeated header name
        // keeps its first position in the map but takes the later column index.
        for(int i = 1; i < headers.length; i++) {
            if(headers[i] != null) {
                metadataMap.put(headers[i], i);
            }
        }
        fileMap = new LinkedHashMap<File, String[]>();
        missingFiles = new LinkedList<String>();
        // Rows with an empty first cell are neither kept nor counted as missing.
        for(String[] row : rows) {
            if(row[0] != null) {
                // For a manifest at /data/m.csv the entry "a/x.bam" resolves to /data/a/x.bam,
                // while an absolute entry is used as is; if two rows name the same file, the later
                // row replaces the earlier.
                File file = manifestFile.toPath().toAbsolutePath().getParent().resolve(row[0]).toFile();
                if(file.exists() && file.isFile()) {
                    fileMap.put(file, row);
                } else {
                    missingFiles.add(row[0]);
                }
            }
        }
    }

    public Map<File, Map<String, Object>> getUploadMap(List<String> selectedMetadataFields) throws MissingArgumentException {
        Map<File, Map<String, Object>> uploadMap = new LinkedHashMap<File, Map<String, Object>>();
        // A null selection means every metadata column in header order; any unknown name fails
        // before a single map is built.
        if(selectedMetadataFields == null) {
            selectedMetadataFields = new ArrayList<String>(metadataMap.keySet());
        }
        for(String field : selectedMetadataFields) {
            if(metadataMap.get(field) == null) {
                throw new MissingArgumentException("Manifest file is missing selected metadata field '" + field + "'");
            }
        }
        for(Map.Entry<File, String[]> entry : fileMap.entrySet()) {
            String[] rowValues = entry.getValue();
            Map<String, Object> metadata = new LinkedHashMap<String, Object>();
            for(String selectedField : selectedMetadataFields) {
                // Empty cells are left out, so for headers path,sample,library and a row a.bam,S1
                // with no library the map for a.bam is just {sample=S1}.
                if(rowValues[metadataMap.get(selectedField)] != null) {
                    metadata.put(selectedField, rowValues[metadataMap.get(selectedField)]);
                }
            }
            uploadMap.put(entry.getKey(), metadata);
        }
        return uploadMap;
    }

    public int getFoundFilesNum() {
        return fileMap.size();
    }

    public int getMissingFilesNum() {
        return missingFiles.size();
    }

    public List<String> getMissingFiles() {
        if(missingFiles == null) {
            missingFiles = new ArrayList<String>();
        }
        return missingFiles;
    }

    public Map<File, String[]> getFileMap() {
        return fileMap;
    }

    public Map<String, Integer> getMetadataMap() {
        return metadataMap;
    }
}
