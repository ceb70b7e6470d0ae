/*
 * Mutable holder for the command-line options of the uploader, filled in through setters and read
 * back through getters. The constructor starts it as a HELP request in SILENT mode with an empty
 * upload list and partial-skipping and folder preservation off; parseMetadata and dryRun start
 * false by Java default. Tags and manifest keys stay null until their getters create and store an
 * empty list, and the manifest-key getter's result depends on whether setParseMetadata(true) was
 * called first.
 */
package com.selvalio.cli.uploader.data;

import java.util.ArrayList;
import java.util.List;

public class CLIUploaderArguments {

    public enum OperationType {
        UPLOAD, HELP, LIST_PROJECTS,  LIST_TAGS
    }
    public enum DisplayType {
        VERBOSE, SILENT
    }

    private OperationType operationType;
    private DisplayType displayType;
    private String uploadName;
    private String targetProjectId;

    /**
     * Created empty by the constructor, but setDataForUpload(null) leaves it null, and unlike tags
     * nothing recreates it.
     */
    private List<String> dataForUpload;
    /**
     * Null until getTags or setTags assigns it.
     */
    private List<String> tags;

    private String manifestFile;
    /**
     * Null means different things depending on parseMetadata, as getManifestKeys shows.
     */
    private List<String> manifestKeys;

    private String apiAuthToken;
    private String serverURL;
    private String durinURL;
    /**
     * Null unless set; instances come from the validating ProxyConfiguration factories.
     */
    private ProxyConfiguration proxyConfiguration;
    /**
     * Boxed so that null can mean the option was not given; callers must check before unboxing.
     */
    private Integer connections;

    private String username;
    private String password;

    private boolean skipPartial;
    private boolean parseMetadata;

    private String targetFolder;
    private boolean preserveFolders;

    private boolean dryRun;

    /**
     * tags, manifestKeys, the URL, credential and folder fields are left null here.
     */
    public CLIUploaderArguments() {
        this.operationType = OperationType.HELP;
        this.displayType = DisplayType.SILENT;
        this.dataForUpload = new ArrayList<>();
        this.skipPartial = false;
        this.preserveFolders = false;
    }

    public OperationType getOperationType() {
        return operationType;
    }

    public void setOperationType(OperationType operationType) {
        this.operationType = operationType;
    }

    public DisplayType getDisplayType() {
        return displayType;
    }

    public void setDisplayType(DisplayType displayType) {
        this.displayType = displayType;
    }

    public String getUploadName() {
        return uploadName;
    }

    public void setUploadName(String uploadName) {
        this.uploadName = uploadName;
    }

    public List<String> getDataForUpload() {
        // Returns the live list, so callers adding to it change this object's state directly.
        return dataForUpload;
    }

    public void setDataForUpload(List<String> dataForUpload) {
        this.dataForUpload = dataForUpload;
    }


    public List<String> getTags() {
        // The new list is stored, not just returned, so entries a caller adds to it are kept;
        // setTags(null) puts the field back into this lazy state.
        if (tags == null) {
            tags = new ArrayList<>();
        }
        return tags;
    }

    public void setTags(List<String> tags) {
        this.tags = tags;
    }

    public String getApiAuthToken() {
        return apiAuthToken;
    }

    public void setApiAuthToken(String apiAuthToken) {
        this.apiAuthToken = apiAuthToken;
    }

    public String getServerURL() {
        return serverURL;
    }

    public void setServerURL(String serverURL) {
        this.serverURL = serverURL;
    }

    public String getDurinURL() {
        return durinURL;
    }

    public void setDurinURL(String durinURL) {
        this.durinURL = durinURL;
    }

    public ProxyConfiguration getProxyConfiguration() {
        return proxyConfiguration;
    }

    public void setProxyConfiguration(ProxyConfiguration proxyConfiguration) {
        this.proxyConfiguration = proxyConfiguration;
    }

    public Integer getConnections() {
        return connections;
    }

    public void setConnections(Integer connections) {
        this.connections = connections;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getTargetProjectId() {
        return targetProjectId;
    }

    public void setTargetProjectId(String targetProjectId) {
        this.targetProjectId = targetProjectId;
    }

    public String getManifestFile() {
        return manifestFile;
    }

    public void setManifestFile(String manifestFile) {
        this.manifestFile = manifestFile;
    }

    /**
     * Same lazy creation as getTags, except after a bare -mm (parseMetadata with no keys): then
     * null, meaning every manifest field.
     */
    public List<String> getManifestKeys() {
        // Worked cases: parseMetadata false and keys null gives a stored empty list; parseMetadata
        // true and keys null gives null and keeps it null; keys already set are returned as is.
        // Calling this before setParseMetadata(true) stores an empty list, and null is not
        // returned afterwards.
        if (manifestKeys == null && !parseMetadata) {
            manifestKeys = new ArrayList<>();
        }
        return manifestKeys;
    }

    public void setManifestKeys(List<String> manifestKeys) {
        this.manifestKeys = manifestKeys;
    }

    public boolean isParseMetadata() {
        return parseMetadata;
    }

    /**
     * Changes what getManifestKeys returns for unset keys, so it should be called before that
     * getter is first used.
     */
    public void setParseMetadata(boolean parseMetadata) {
        this.parseMetadata = parseMetadata;
    }

    public boolean isSkipPartial() {
        return skipPartial;
    }

    public void setSkipPartial(boolean skipPartial) {
        this.skipPartial = skipPartial;
    }

    public String getTargetFolder() {
        return targetFolder;
    }

    public void setTargetFolder(String targetFolder) {
        this.targetFolder = targetFolder;
    }

    public boolean isPreserveFolders() {
        return preserveFolders;
    }

    public void setPreserveFolders(boolean preserveFolders) {
        this.preserveFolders = preserveFolders;
    }

    public boolean isDryRun() {
        return dryRun;
    }

    public void setDryRun(boolean dryRun) {
        this.dryRun = dryRun;
    }

    @Override
    public String toString() {
        // Prints the raw fields, so tags and manifestKeys show null if their getters have not yet
        // created the lists.
        return "CLIUploaderArguments{" +
                "operationType=" + operationType +
                ", displayType=" + displayType +
                ", uploadName='" + uploadName + '\'' +
                ", targetProjectId='" + targetProjectId + '\'' +
                ", dataForUpload=" + dataForUpload +
                ", tags=" + tags +
                ", manifestFile='" + manifestFile + '\'' +
                ", manifestKeys=" + manifestKeys +
                ", apiAuthToken='" + apiAuthToken + '\'' +
                ", serverURL='" + serverURL + '\'' +
                ", durinURL='" + durinURL + '\'' +
                ", proxyConfiguration=" + proxyConfiguration +
                ", connections=" + connections +
                ", username='" + username + '\'' +
                ", password='" + password + '\'' +
                ", skipPartial=" + skipPartial +
                ", parseMetadata=" + parseMetadata +
                ", targetFolder='" + targetFolder + '\'' +
                ", preserveFolders=" + preserveFolders +
                ", dryRun=" + dryRun +
                '}';
    }
}
