/*
 * Builds a single Jackson ObjectMapper whose JSON layout for the data classes is declared by the
 * nested mix-in types. The constructor registers an empty named module and turns off writing of
 * null properties. It then binds each data class to its mix-in, and Jackson merges the mix-in's
 * annotations into the target by matching method signatures, field names and constructor parameter
 * lists. The mix-ins give properties fixed JSON names, pick the concrete subclass of polymorphic
 * types from a "type" property, send chosen enums through custom serializers and deserializers,
 * and ignore unknown fields on read. Nested values, such as entries inside list results or files
 * inside archive requests, go through their own mix-ins, so editing one mix-in changes every
 * document that embeds that type.
 */
package com.selvalio.durin.mapper;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;
import com.fasterxml.jackson.annotation.JsonSubTypes;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.fasterxml.jackson.core.Version;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.fasterxml.jackson.databind.module.SimpleModule;
import com.selvalio.data.RestError;
import com.selvalio.data.archive20160126.ArchiveFilesRequest;
import com.selvalio.data.archive20160126.ArchiveFilesResult;
import com.selvalio.data.archive20160126.ArchiveFilesResultEntry;
import com.selvalio.data.archive20160126.ArchiveRequestType;
import com.selvalio.data.archive20160126.DataResultEntryItem;
import com.selvalio.data.archive20160126.File;
import com.selvalio.data.archive20160126.RestoreFilesRequest;
import com.selvalio.data.archive20160126.RestoreFilesResult;
import com.selvalio.data.archive20160126.RestoreFilesResultEntry;
import com.selvalio.data.archive20160126.RestoreRequestType;
import com.selvalio.data.archive20160126.WatsonProject;
import com.selvalio.data.files.BulkFileResponse;
import com.selvalio.data.files.BulkFilesRequest;
import com.selvalio.data.files.BulkModifyListRequest;
import com.selvalio.data.files.BulkModifyRequest;
import com.selvalio.data.files.DownloadUrl;
import com.selvalio.data.files.FileCopyDestination;
import com.selvalio.data.files.FileEntry;
import com.selvalio.data.files.FileEntryURI;
import com.selvalio.data.files.FilesListQuery;
import com.selvalio.data.files.FilesListResult;
import com.selvalio.data.files.FilesScrollQuery;
import com.selvalio.data.files.FilesScrollResult;
import com.selvalio.data.files.FilesystemEntry;
import com.selvalio.data.files.FilesystemEntryPatchRequest;
import com.selvalio.data.files.FilesystemEntryProperties;
import com.selvalio.data.files.FolderCreateRequest;
import com.selvalio.data.files.FolderEntry;
import com.selvalio.data.files.VaultInfo;
import com.selvalio.data.files.origin.DatasetOrigin;
import com.selvalio.data.files.origin.FileOrigin;
import com.selvalio.data.files.origin.OriginFileId;
import com.selvalio.data.files.storage.FileStorage;
import com.selvalio.data.files.storage.PlatformFileStorage;
import com.selvalio.data.files.storage.VolumeFileStorage;
import com.selvalio.data.metadata.SubmitManifestRequest;
import com.selvalio.data.tags20160324.DistinctTagsResult;
import com.selvalio.data.tags20160324.UpdateTagsRequest;

import java.net.URI;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Object mapper with JSON mix-ins for the Durin data classes.
 */
public class DurinObjectMapper extends ObjectMapper {

    /**
     * Name of the module registered in the constructor; no serializers or deserializers are added
     * to that module.
     */
    private static final String MODULE = "custom";

    /**
     * All configuration happens here, before the mapper can read or write anything. Jackson caches
     * serializers and deserializers per type once it has used them, and mix-in changes made
     * afterwards may not reach those cached handlers.
     */
    public DurinObjectMapper() {
        SimpleModule module = new SimpleModule(MODULE, Version.unknownVersion());
        super.registerModule(module);
        // With NON_NULL, a null reference property such as an Integer limit or a String token is
        // left out of the output, while primitive int, long and boolean properties always appear.
        // For example, a FilesListQuery with offset null and limit 50 writes "limit":50 and no
        // "offset" key.
        setSerializationInclusion(JsonInclude.Include.NON_NULL);

        // Each call applies the annotations of the second class to the first as if declared there.
        // A mix-in member only takes effect when the target has a method, field or constructor
        // with the same signature, so renaming or retyping a target member drops its mapping.
        // Every type nested in another, such as FilesystemEntry inside FilesListResult, needs its
        // own entry here for its JSON names to apply.
        addMixIn(FilesListResult.class, FilesListResultMixIn.class);
        addMixIn(FilesScrollResult.class, FilesScrollResultMixIn.class);
        addMixIn(FilesystemEntry.class, FilesystemEntryMixIn.class);
        addMixIn(FileEntry.class, FileEntryMixIn.class);
        addMixIn(VaultInfo.class, VaultInfoMixIn.class);
        // FileStorage and both of its subclasses are bound separately: the base mix-in carries the
        // subtype table and the shared key, and the subclass mix-ins add their own keys.
        addMixIn(FileStorage.class, FileStorageMixIn.class);
        addMixIn(PlatformFileStorage.class, PlatformFileStorageMixIn.class);
        addMixIn(VolumeFileStorage.class, VolumeFileStorageMixIn.class);
        addMixIn(FileEntryURI.class, FileEntryURIMixIn.class);
        addMixIn(DownloadUrl.class, DownloadUrlMixIn.class);
        addMixIn(FilesystemEntryPatchRequest.class, FilesystemEntryPatchRequestMixIn.class);
        addMixIn(FilesystemEntryProperties.class, FilesystemEntryPropertiesMixIn.class);
        addMixIn(FileCopyDestination.class, FileCopyDestinationMixIn.class);
        addMixIn(ArchiveFilesRequest.class, ArchiveFilesRequestMixIn.class);
        addMixIn(ArchiveFilesResult.class, ArchiveFilesResultMixIn.class);
        addMixIn(ArchiveFilesResultEntry.class, ArchiveFilesResultEntryMixIn.class);
        addMixIn(DataResultEntryItem.class, DataResultEntryItemMixIn.class);
        addMixIn(RestoreFilesRequest.class, RestoreFilesRequestMixIn.class);
        addMixIn(File.class, FileMixIn.class);
        addMixIn(RestoreFilesResult.class, RestoreFilesResultMixIn.class);
        addMixIn(RestoreFilesResultEntry.class, RestoreFilesResultEntryMixIn.class);
        addMixIn(WatsonProject.class, WatsonProjectMixIn.class);
        addMixIn(DistinctTagsResult.class, DistinctTagsResultMixIn.class);
        addMixIn(UpdateTagsRequest.class, UpdateTagsRequestMixIn.class);
        addMixIn(SubmitManifestRequest.class, SubmitManifestRequestMixIn.class);
        addMixIn(FileOrigin.class, FileOriginMixIn.class);
        addMixIn(DatasetOrigin.class, DatasetOriginMixIn.class);
        addMixIn(FilesListQuery.class, FilesListQueryMixIn.class);
        addMixIn(FilesScrollQuery.class, FilesScrollQueryMixIn.class);
        addMixIn(RestError.class, RestErrorMixIn.class);
        addMixIn(BulkFilesRequest.class, BulkFilesRequestMixIn.class);
        addMixIn(BulkFileResponse.class, BulkFileResponseMixIn.class);
        addMixIn(BulkModifyRequest.class, BulkModifyRequestMixIn.class);
        addMixIn(BulkModifyListRequest.class, BulkModifyListRequestMixIn.class);
        addMixIn(FolderCreateRequest.class, FolderCreateRequestMixIn.class);
    }

    /**
     * Unknown keys in the body are skipped on read instead of failing, which every mix-in here
     * also declares. Keys missing from the JSON leave those properties as the constructor set
     * them.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public interface RestErrorMixIn {
        /**
         * Getter and setter name the same key so the JSON is identical on write and read.
         */
        @JsonProperty("status")
        int getStatus();

        @JsonProperty("status")
        void setStatus(int status);

        @JsonProperty("code")
        int getCode();

        @JsonProperty("code")
        void setCode(int code);

        @JsonProperty("message")
        String getMessage();

        @JsonProperty("message")
        void setMessage(String message);

    }

    /**
     * Maps the Java fileIds list to the snake_case key "file_ids". A null list is omitted on write
     * under NON_NULL, while an empty list is written as [].
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public interface BulkFilesRequestMixIn {
        @JsonProperty("file_ids")
        List<String> getFileIds();

        @JsonProperty("file_ids")
        void setFileIds(List<String> fileIds);
    }

    /**
     * Outcome for one file of a bulk call. http_code and api_code are primitives, so they are
     * always written, even as 0; error_message and filesystem_entry disappear from the output when
     * null.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public interface BulkFileResponseMixIn {
        @JsonProperty("http_code")
        int getHttpCode();

        @JsonProperty("http_code")
        void setHttpCode(int httpCode);

        @JsonProperty("api_code")
        int getApiCode();

        @JsonProperty("api_code")
        void setApiCode(int apiCode);


        @JsonProperty("error_message")
        String getErrorMessage();

        @JsonProperty("error_message")
        void setErrorMessage();


        /**
         * The nested entry goes through FilesystemEntryMixIn, so it carries a "type" of FILE or
         * FOLDER, and reading it builds a FileEntry or a FolderEntry.
         */
        @JsonProperty("filesystem_entry")
        FilesystemEntry getFilesystemEntry();

        @JsonProperty("filesystem_entry")
        void setFilesystemEntry(FilesystemEntry entry);

    }

    /**
     * One item of a bulk modify: a file id plus a patch whose keys follow
     * FilesystemEntryPatchRequestMixIn.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public interface BulkModifyRequestMixIn {

        @JsonProperty("file_id")
        String getFileId();

        @JsonProperty("file_id")
        void setFileId(String fileId);

        @JsonProperty("entry")
        FilesystemEntryPatchRequest getEntry();

        @JsonProperty("entry")
        void setEntry(FilesystemEntryPatchRequest request);
    }

    /**
     * Each element under "items" is read as a BulkModifyRequest through the mix-in above.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public interface BulkModifyListRequestMixIn {
        @JsonProperty("items")
        List<BulkModifyRequest> getItems();

        @JsonProperty("items")
        void setItems(List<BulkModifyRequest> items);
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    public abstract class DatasetOriginMixIn {

        @JsonCreator
        public DatasetOriginMixIn(String name) { }

        @JsonProperty("name")
        public abstract String getName();

        @JsonProperty("name")
        public abstract void setName(String name);

    }

    /**
     * When reading, the "type" property selects the concrete class and is consumed as the subtype
     * id: "DATASET" or "ORIGIN_FILE_ID".
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    @JsonTypeInfo(use = JsonTypeInfo.Id.NAME, include = JsonTypeInfo.As.PROPERTY, property = "type")
    @JsonSubTypes({
            // These names are the ids written into and read from "type". A "type" value outside
            // this table makes reading fail, since no default implementation is declared.
            @JsonSubTypes.Type(value = DatasetOrigin.class, name = "DATASET"),
            @JsonSubTypes.Type(value = OriginFileId.class, name = "ORIGIN_FILE_ID")
    })
    public interface FileOriginMixIn {
        // On write, the enum value passes through the custom serializer instead of Jackson's
        // default enum naming.
        @JsonProperty("type")
        @JsonSerialize(using = DurinEnumSerializer.FileOriginTypeSerializer.class)
        @JsonDeserialize(using = FileOriginTypeDeserializer.class)
        FileOrigin.Type getType();
    }

    /**
     * Marks the target's constructor with three String parameters as the creator used when
     * reading; the accessors fix the keys name, type and id for the same values.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public abstract class WatsonProjectMixIn {

        @JsonCreator
        public WatsonProjectMixIn(String name,
                                  String type,
                                  String id) { }

        @JsonProperty("name")
        public abstract String getName();

        @JsonProperty("name")
        public abstract void setName(String name);

        @JsonProperty("type")
        public abstract String getType();

        @JsonProperty("type")
        public abstract void setType(String type);

        @JsonProperty("id")
        public abstract String getId();

        @JsonProperty("id")
        public abstract void setId(String id);
    }

    /**
     * Unlike the bulk types, this request uses camelCase keys, so these names must stay exactly as
     * written and not be converted to snake_case.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public interface SubmitManifestRequestMixIn {

        @JsonProperty("projectId")
        String getProjectId();

        @JsonProperty("projectId")
        void setProjectId(String id);

        @JsonProperty("manifestFileName")
        String getManifestFileName();

        @JsonProperty("manifestFileName")
        void setManifestFileName(String manifestFileName);

        @JsonProperty("automationBatchId")
        String getAutomationBatchId();

        @JsonProperty("automationBatchId")
        void setAutomationBatchId(String automationBatchId);

    }

    /**
     * The Java names setTags and unsetTags become the short keys "set" and "unset". For example,
     * adding ["a"] and removing ["b"] writes {"set":["a"],"unset":["b"]} alongside projectId and
     * fileIds.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public interface UpdateTagsRequestMixIn {

        @JsonProperty("projectId")
        String getProjectId();

        @JsonProperty("projectId")
        void setProjectId(String id);

        @JsonProperty("fileIds")
        List<String> getFileIds();

        @JsonProperty("fileIds")
        void setFileIds(List<String> fileIds);

        @JsonProperty("set")
        List<String> getSetTags();

        @JsonProperty("set")
        void setSetTags(List<String> setTags);

        @JsonProperty("unset")
        List<String> getUnsetTags();

        @JsonProperty("unset")
        void setUnsetTags(List<String> unsetTags);
    }

    /**
     * distinctTags is a Set, so duplicate strings in the incoming array collapse into one entry on
     * read. The written array follows the iteration order of the Set the target holds.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public interface DistinctTagsResultMixIn {

        @JsonProperty("project")
        String getProject();

        @JsonProperty("project")
        void setProject(String id);

        @JsonProperty("distinctTags")
        Set<String> getDistinctTags();

        @JsonProperty("distinctTags")
        void setDistinctTags(Set<String> distinctTags);
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    public interface RestoreFilesResultMixIn {

        @JsonProperty("totalFilesCount")
        int getTotalFilesCount();

        @JsonProperty("totalFilesCount")
        void setTotalFilesCount(int count);

        @JsonProperty("uniqueFilesCount")
        int getUniqueFilesCount();

        @JsonProperty("uniqueFilesCount")
        void setUniqueFilesCount(int count);

        /**
         * A long holds byte totals above the int limit of 2,147,483,647; for example,
         * 3,000,000,000 bytes would overflow an int but is written and read unchanged here.
         */
        @JsonProperty("selectedFilesSize")
        long getSelectedFilesSize();

        @JsonProperty("selectedFilesSize")
        void setSelectedFilesSize(long size);

        @JsonProperty("restoreRequestResponses")
        List<RestoreFilesResultEntry> getRestoreRequestResponses();

        /**
         * The setter takes a Collection while the getter returns a List. Mix-in methods match by
         * exact signature, so this annotation binds only to a target setter whose parameter is
         * also a Collection.
         */
        @JsonProperty("restoreRequestResponses")
        void setRestoreRequestResponses(Collection<RestoreFilesResultEntry> entries);

        /**
         * A primitive boolean, so it is always written and is false unless set.
         */
        @JsonProperty("hasCopies")
        boolean isHasCopies();

        @JsonProperty("hasCopies")
        void setHasCopies(boolean hasCopies);
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    public interface RestoreFilesRequestMixIn {

        @JsonProperty("files")
        List<File> getFiles();

        @JsonProperty("files")
        void setFiles(List<File> files);

        /**
         * Getter and setter name the same serializer and deserializer, so the enum text matches
         * whichever accessor Jackson uses to write or read.
         */
        @JsonProperty("restoreRequestType")
        @JsonSerialize(using = DurinEnumSerializer.RestoreRequestTypeSerializer.class)
        @JsonDeserialize(using = RestoreRequestTypeDeserializer.class)
        RestoreRequestType getRestoreRequestType();

        @JsonProperty("restoreRequestType")
        @JsonSerialize(using = DurinEnumSerializer.RestoreRequestTypeSerializer.class)
        @JsonDeserialize(using = RestoreRequestTypeDeserializer.class)
        void setRestoreRequestType(RestoreRequestType restoreRequestType);

        /**
         * A primitive int, so it is always written and is 0 when the request never set it.
         */
        @JsonProperty("durationInDays")
        int getDurationInDays();

        @JsonProperty("durationInDays")
        void setDurationInDays(int numberOfDays);

    }

    /**
     * Used for every File list in archive and restore requests and in DataResultEntryItem, so all
     * of them share the keys id, name and project.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public interface FileMixIn {

        @JsonProperty("id")
        String getId();

        @JsonProperty("id")
        void setId(String id);

        @JsonProperty("name")
        String getName();

        @JsonProperty("name")
        void setName(String name);

        @JsonProperty("project")
        String getProject();

        @JsonProperty("project")
        void setProject(String project);
    }

    /**
     * Two separate File lists, sources and files, with each element mapped through FileMixIn.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public interface DataResultEntryItemMixIn {

        @JsonProperty("sources")
        List<File> getSources();

        @JsonProperty("sources")
        void setSources(List<File> sources);

        @JsonProperty("files")
        List<File> getFiles();

        @JsonProperty("files")
        void setFiles(List<File> files);
    }

    /**
     * Same counters and size as the restore result, with entries under "archiveRequestResponses".
     * Here the setter takes a List, matching the getter.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public interface ArchiveFilesResultMixIn {

        @JsonProperty("totalFilesCount")
        int getTotalFilesCount();

        @JsonProperty("totalFilesCount")
        void setTotalFilesCount(int count);

        @JsonProperty("uniqueFilesCount")
        int getUniqueFilesCount();

        @JsonProperty("uniqueFilesCount")
        void setUniqueFilesCount(int count);

        @JsonProperty("selectedFilesSize")
        long getSelectedFilesSize();

        @JsonProperty("selectedFilesSize")
        void setSelectedFilesSize(long size);

        @JsonProperty("archiveRequestResponses")
        List<ArchiveFilesResultEntry> getArchiveRequestResponses();

        @JsonProperty("archiveRequestResponses")
        void setArchiveRequestResponses(List<ArchiveFilesResultEntry> entries);

        @JsonProperty("hasCopies")
        void setHasCopies(boolean hasCopies);

        @JsonProperty("hasCopies")
        boolean isHasCopies();
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    public abstract class ArchiveFilesResultEntryMixIn {

        /**
         * Mix-in fields bind to target fields of the same name, so the target must declare
         * entryItems. Jackson reads and writes that private field directly under the key "copies".
         */
        @JsonProperty("copies")
        private List<DataResultEntryItem> entryItems;

        /**
         * Reading builds each entry through the target constructor that takes one WatsonProject,
         * then fills the remaining properties.
         */
        @JsonCreator
        public ArchiveFilesResultEntryMixIn(WatsonProject project) { }

        @JsonProperty("project")
        public abstract WatsonProject getProject();

        @JsonProperty("project")
        public abstract void setProject(WatsonProject project);

        /**
         * The field hasFilesCopied is exposed under the different key "hasFiles".
         */
        @JsonProperty("hasFiles")
        private boolean hasFilesCopied;

    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    public abstract class RestoreFilesResultEntryMixIn {

        @JsonCreator
        public RestoreFilesResultEntryMixIn(WatsonProject project) { }

        @JsonProperty("project")
        public abstract WatsonProject getProject();

        @JsonProperty("project")
        public abstract void setProject(WatsonProject project);

        @JsonProperty("copies")
        private List<DataResultEntryItem> entryItems;

        /**
         * Here "hasFiles" binds through the isHasFilesCopied accessor rather than a field as in
         * the archive entry, yet both entry types produce the same key.
         */
        @JsonProperty("hasFiles")
        public abstract boolean isHasFilesCopied();
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    public interface ArchiveFilesRequestMixIn {

        @JsonProperty("files")
        List<File> getFiles();

        /**
         * Both a Collection and a List overload of setFiles carry "files", so the key applies to
         * whichever of these signatures the target declares.
         */
        @JsonProperty("files")
        void setFiles(Collection<File> files);

        @JsonProperty("files")
        void setFiles(List<File> files);

        @JsonProperty("archiveRequestType")
        @JsonSerialize(using = DurinEnumSerializer.ArchiveRequestTypeSerializer.class)
        @JsonDeserialize(using = ArchiveRequestTypeDeserializer.class)
        ArchiveRequestType getArchiveRequestType();

        @JsonProperty("archiveRequestType")
        @JsonSerialize(using = DurinEnumSerializer.ArchiveRequestTypeSerializer.class)
        @JsonDeserialize(using = ArchiveRequestTypeDeserializer.class)
        void setArchiveRequestType(ArchiveRequestType archiveRequestType);
    }

    /**
     * Keys specific to volume storage. The "type" id VOLUME and hosted_on_locations come from
     * FileStorageMixIn, which applies to this subclass as well.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public interface VolumeFileStorageMixIn {

        @JsonProperty("location")
        String getLocation();

        @JsonProperty("location")
        void setLocation(String location);

        @JsonProperty("volume")
        String getVolume();

        @JsonProperty("volume")
        void setVolume(String volume);
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    public interface PlatformFileStorageMixIn {

        /**
         * The state enum is converted by the named serializer and deserializer on both accessors
         * instead of Jackson's default enum handling.
         */
        @JsonProperty("state")
        @JsonSerialize(using = DurinEnumSerializer.PlatformFileStorageStateSerializer.class)
        @JsonDeserialize(using = PlatformFileStorageStateDeserializer.class)
        PlatformFileStorage.State getState();

        @JsonProperty("state")
        @JsonSerialize(using = DurinEnumSerializer.PlatformFileStorageStateSerializer.class)
        @JsonDeserialize(using = PlatformFileStorageStateDeserializer.class)
        void setState(PlatformFileStorage.State state);
    }

    /**
     * A FileEntry's "storage" object is read through this table: {"type":"VOLUME",...} builds a
     * VolumeFileStorage and "PLATFORM" builds a PlatformFileStorage. On write, the matching name
     * is emitted as "type", and an unlisted id fails the read.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    @JsonTypeInfo(use = JsonTypeInfo.Id.NAME, include = JsonTypeInfo.As.PROPERTY, property = "type")
    @JsonSubTypes({
            @JsonSubTypes.Type(value = PlatformFileStorage.class, name = "PLATFORM"),
            @JsonSubTypes.Type(value = VolumeFileStorage.class, name = "VOLUME"),
    })
    public interface FileStorageMixIn {
        @JsonProperty("type")
        @JsonSerialize(using = DurinEnumSerializer.FileStorageTypeSerializer.class)
        @JsonDeserialize(using = FileStorageTypeDeserializer.class)
        FileStorage.Type getType();

        // Declared on the base type so both storage subclasses share the key
        // "hosted_on_locations".
        @JsonProperty("hosted_on_locations")
        List<String> getHostedOnLocations();

        @JsonProperty("hosted_on_locations")
        void setHostedOnLocations(List<String> locations);
    }

    /**
     * Vault reference found in every filesystem entry under "vault"; its type is a plain String,
     * not an enum.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public interface VaultInfoMixIn {

        @JsonProperty("type")
        String getType();

        @JsonProperty("type")
        void setType(String type);

        @JsonProperty("id")
        String getId();

        @JsonProperty("id")
        void setId(String id);
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    public interface FolderCreateRequestMixIn {
        /**
         * Uses the same FilesystemEntryType serializer as FilesystemEntryMixIn, so a folder-create
         * body names the entry type with the same text that filesystem entries are written with.
         */
        @JsonProperty("type")
        @JsonSerialize(using = DurinEnumSerializer.FilesystemEntryTypeSerializer.class)
        @JsonDeserialize(using = FilesystemEntryTypeDeserializer.class)
        FilesystemEntry.FilesystemEntryType getType();

        @JsonProperty("type")
        @JsonSerialize(using = DurinEnumSerializer.FilesystemEntryTypeSerializer.class)
        @JsonDeserialize(using = FilesystemEntryTypeDeserializer.class)
        void setType(FilesystemEntry.FilesystemEntryType entryType);

        @JsonProperty("name")
        String getName();

        @JsonProperty("name")
        void setName(String name);

        @JsonProperty("project")
        String getProject();

        @JsonProperty("project")
        void setProject(String project);

        @JsonProperty("parent")
        String getParent();

        @JsonProperty("parent")
        void setParent(String parent);
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    public interface FilesystemEntryPropertiesMixIn {
        /**
         * A String-to-String map, so each property value is held as text.
         */
        @JsonProperty("properties")
        Map<String, String> getProperties();

        @JsonProperty("properties")
        void setProperties(Map<String, String> properties);
    }

    /**
     * Fields left null are omitted under NON_NULL. A patch with only name set writes
     * {"name":"..."} with no metadata or tags keys.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public interface FilesystemEntryPatchRequestMixIn {
        @JsonProperty("name")
        String getName();

        @JsonProperty("name")
        void setName(String name);

        /**
         * Values are Object, so any JSON value is accepted; nested objects are read as Maps and
         * arrays as Lists.
         */
        @JsonProperty("metadata")
        Map<String, Object> getMetadata();

        @JsonProperty("metadata")
        void setMetadata(Map<String, Object> metadata);

        @JsonProperty("tags")
        List<String> getTags();

        @JsonProperty("tags")
        void setTags(List<String> tags);
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    @JsonTypeInfo(use = JsonTypeInfo.Id.NAME, include = JsonTypeInfo.As.PROPERTY, property = "type")
    @JsonSubTypes({
            // Any FilesystemEntry, including the items of list and scroll results, is read by
            // dispatching on "type": "FILE" builds a FileEntry and "FOLDER" builds a FolderEntry.
            // FileEntry additionally gets FileEntryMixIn, so a file entry carries both sets of
            // keys.
            @JsonSubTypes.Type(value = FileEntry.class, name = "FILE"),
            @JsonSubTypes.Type(value = FolderEntry.class, name = "FOLDER"),
    })
    public interface FilesystemEntryMixIn {
        @JsonProperty("id")
        String getId();

        @JsonProperty("id")
        void setId(String id);

        @JsonProperty("name")
        String getName();

        @JsonProperty("name")
        void setName(String name);

        @JsonProperty("vault")
        VaultInfo getVault();

        @JsonProperty("vault")
        void setVault(VaultInfo vault);

        @JsonProperty("parent")
        String getParent();

        @JsonProperty("parent")
        void setParent(String parent);

        @JsonProperty("properties")
        Map<String, String> getProperties();

        @JsonProperty("properties")
        void setProperties(Map<String, String> properties);

        // Timestamps are primitive longs, so they are always written. An entry whose JSON lacks
        // created_on or modified_on keeps the value its constructor set.
        @JsonProperty("created_on")
        long getCreatedOn();

        @JsonProperty("created_on")
        void setCreatedOn(long createdOn);

        @JsonProperty("modified_on")
        long getModifiedOn();

        @JsonProperty("modified_on")
        void setModifiedOn(long modifiedOn);

        // Only the getter is annotated, with a serializer for writing. On read, the "type" key is
        // handled by the subtype selection declared above.
        @JsonProperty("type")
        @JsonSerialize(using = DurinEnumSerializer.FilesystemEntryTypeSerializer.class)
        FilesystemEntry.FilesystemEntryType getType();
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    @JsonPropertyOrder({"limit", "token", "matching", "prevurl", "nexturl", "items"})
    public interface FilesScrollResultMixIn {
        // Each element is a FilesystemEntry, so every item is written and read with its FILE or
        // FOLDER "type".
        @JsonProperty("items")
        List<FilesystemEntry> getItems();

        @JsonProperty("items")
        void setItems(List<FilesystemEntry> entries);

        @JsonProperty("limit")
        int getLimit();

        @JsonProperty("limit")
        void setLimit(int limit);

        @JsonProperty("token")
        String getToken();

        @JsonProperty("token")
        void setToken(String token);

        @JsonProperty("matching")
        int getMatching();

        @JsonProperty("matching")
        void setMatching(int matching);

        @JsonProperty("prevurl")
        String getPrevUrl();

        @JsonProperty("prevurl")
        void setPrevUrl(String prevUrl);

        @JsonProperty("nexturl")
        String getNextUrl();

        @JsonProperty("nexturl")
        void setNextUrl(String nextUrl);
    }

    /**
     * Same layout as the scroll result, but paging uses an int offset instead of a token. Because
     * offset is a primitive, it is written even when 0.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    @JsonPropertyOrder({"limit", "offset", "matching", "prevurl", "nexturl", "items"})
    public interface FilesListResultMixIn {
        @JsonProperty("items")
        List<FilesystemEntry> getItems();

        @JsonProperty("items")
        void setItems(List<FilesystemEntry> entries);

        @JsonProperty("limit")
        int getLimit();

        @JsonProperty("limit")
        void setLimit(int limit);

        @JsonProperty("offset")
        int getOffset();

        @JsonProperty("offset")
        void setOffset(int offset);

        @JsonProperty("matching")
        int getMatching();

        @JsonProperty("matching")
        void setMatching(int matching);

        @JsonProperty("prevurl")
        String getPrevUrl();

        @JsonProperty("prevurl")
        void setPrevUrl(String prevUrl);

        @JsonProperty("nexturl")
        String getNextUrl();

        @JsonProperty("nexturl")
        void setNextUrl(String nextUrl);
    }

    /**
     * Every filter is a nullable reference, so any filter left null is omitted on write. limit is
     * an Integer for the same reason, so unlike the result types no limit key is sent when it is
     * unset.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public interface FilesScrollQueryMixIn {
        @JsonProperty("projects")
        List<String> getProjects();

        @JsonProperty("projects")
        void setProjects(List<String> projects);

        @JsonProperty("datasets")
        List<String> getDatasets();

        @JsonProperty("datasets")
        void setDatasets(List<String> datasets);

        @JsonProperty("parents")
        List<String> getParents();

        @JsonProperty("parents")
        void setParents(List<String> parents);

        @JsonProperty("names")
        List<String> getNames();

        @JsonProperty("names")
        void setNames(List<String> names);

        /**
         * properties and metadata map each key to a list of strings, for example
         * {"metadata":{"sample":["A","B"]}}.
         */
        @JsonProperty("properties")
        Map<String, List<String>> getProperties();

        @JsonProperty("properties")
        void setProperties(Map<String, List<String>> properties);

        @JsonProperty("metadata")
        Map<String, List<String>> getMetadata();

        @JsonProperty("metadata")
        void setMetadata(Map<String, List<String>> metadata);

        @JsonProperty("tags")
        List<String> getTags();

        @JsonProperty("tags")
        void setTags(List<String> tags);

        @JsonProperty("token")
        String getToken();

        @JsonProperty("token")
        void setToken(String token);

        @JsonProperty("limit")
        Integer getLimit();

        @JsonProperty("limit")
        void setLimit(Integer limit);

        /**
         * Only the getter is annotated. Each FileOrigin element is written with its "type" id
         * through FileOriginMixIn.
         */
        @JsonProperty("origins")
        List<FileOrigin> getOrigins();
    }

    /**
     * Same filters as FilesScrollQuery, with an Integer offset in place of the token; offset and
     * limit are each omitted when null.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public interface FilesListQueryMixIn {
        @JsonProperty("projects")
        List<String> getProjects();

        @JsonProperty("projects")
        void setProjects(List<String> projects);

        @JsonProperty("datasets")
        List<String> getDatasets();

        @JsonProperty("datasets")
        void setDatasets(List<String> datasets);

        @JsonProperty("parents")
        List<String> getParents();

        @JsonProperty("parents")
        void setParents(List<String> parents);

        @JsonProperty("names")
        List<String> getNames();

        @JsonProperty("names")
        void setNames(List<String> names);

        @JsonProperty("properties")
        Map<String, List<String>> getProperties();

        @JsonProperty("properties")
        void setProperties(Map<String, List<String>> properties);

        @JsonProperty("metadata")
        Map<String, List<String>> getMetadata();

        @JsonProperty("metadata")
        void setMetadata(Map<String, List<String>> metadata);

        @JsonProperty("tags")
        List<String> getTags();

        @JsonProperty("tags")
        void setTags(List<String> tags);

        @JsonProperty("offset")
        Integer getOffset();

        @JsonProperty("offset")
        void setOffset(Integer offset);

        @JsonProperty("limit")
        Integer getLimit();

        @JsonProperty("limit")
        void setLimit(Integer limit);

        @JsonProperty("origins")
        List<FileOrigin> getOrigins();
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    public interface FileEntryURIMixIn {
        /**
         * java.net.URI is written as its string form and parsed back from a string on read, so a
         * malformed URI string makes the read fail.
         */
        @JsonProperty("uri")
        URI getUri();

        @JsonProperty("uri")
        void setUri(URI uri);
    }


    /**
     * Adds the file-only keys on top of the FilesystemEntry mapping that FileEntry also receives.
     * storage is polymorphic through FileStorageMixIn.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public interface FileEntryMixIn {
        @JsonProperty("metadata")
        Map<String, Object> getMetadata();

        @JsonProperty("metadata")
        void setMetadata(Map<String, Object> metadata);

        /**
         * A primitive long, so sizes beyond the int range are held and the key is always written.
         */
        @JsonProperty("size")
        long getSize();

        @JsonProperty("size")
        void setSize(long size);

        @JsonProperty("storage")
        FileStorage getStorage();

        @JsonProperty("storage")
        void setStorage(FileStorage fileStorage);

        @JsonProperty("tags")
        List<String> getTags();

        @JsonProperty("tags")
        void setTags(List<String> tags);
    }

    /**
     * Target location for a copy: project, parent and name, each omitted when null.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public interface FileCopyDestinationMixIn {
        @JsonProperty("project")
        String getProject();

        @JsonProperty("project")
        void setProject(String project);

        @JsonProperty("parent")
        String getParent();

        @JsonProperty("parent")
        void setParent(String parent);

        @JsonProperty("name")
        String getName();

        @JsonProperty("name")
        void setName(String name);
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    public interface DownloadUrlMixIn {

        /**
         * Written as the URI's string form and parsed from a string on read, as for FileEntryURI.
         */
        @JsonProperty("url")
        URI getUrl();

        @JsonProperty("url")
        void setUrl(URI url);
    }

}
