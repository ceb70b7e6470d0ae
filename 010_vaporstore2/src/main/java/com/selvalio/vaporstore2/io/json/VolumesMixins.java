/*
 * Jackson 1.x mix-in interfaces for volumes, their storage services, and import and overwrite
 * requests, plus a method that registers them on an ObjectMapper. The mixins rename Java
 * properties to snake_case JSON names, skip unknown input fields, and keep the volume's user id
 * out of JSON entirely. Services are polymorphic: a "type" property holding oss, s3 or gcs selects
 * the concrete service class on reading. None of these annotations take effect until addMixins has
 * been called on the mapper that does the reading or writing.
 */
package com.selvalio.vaporstore2.io.json;

import com.selvalio.vaporstore2.api.fs.VsPath;
import com.selvalio.vaporstore2.api.volumes.ImportRequest;
import com.selvalio.vaporstore2.api.volumes.OverwriteRequest;
import com.selvalio.vaporstore2.api.volumes.Volume;
import com.selvalio.vaporstore2.api.volumes.VolumeImportRequest;
import com.selvalio.vaporstore2.api.volumes.services.GoogleService;
import com.selvalio.vaporstore2.api.volumes.services.OSSService;
import com.selvalio.vaporstore2.api.volumes.services.S3Service;
import com.selvalio.vaporstore2.api.volumes.services.Service;

import org.codehaus.jackson.annotate.JsonIgnore;
import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;
import org.codehaus.jackson.annotate.JsonSubTypes;
import org.codehaus.jackson.annotate.JsonTypeInfo;
import org.codehaus.jackson.map.DeserializationConfig;
import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.map.SerializationConfig;

public class VolumesMixins {
    /**
     * Ignoring both the getter and the setter for userId means it is never written, and a userId
     * present in input is discarded.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public interface VolumeMixin {
        @JsonIgnore
        public String getUserId();

        @JsonIgnore
        public void setUserId(String userId);

        @JsonProperty("id")
        public String getId();

        @JsonProperty("id")
        public void setId(String id);

        @JsonProperty("active")
        public boolean isActive();

        /**
         * The setter takes a Boolean while the getter returns boolean, so a JSON null for "active"
         * reaches the setter as null.
         */
        @JsonProperty("active")
        public void setActive(Boolean isActive);

        @JsonProperty("description")
        public String getDescription();

        @JsonProperty("description")
        public void setDescription(String description);

        /**
         * Declared as the Service base type, so the polymorphic handling on ServiceMixin picks the
         * concrete service from its type id.
         */
        @JsonProperty("service")
        public Service getService();

        @JsonProperty("service")
        public void setService(Service service);
    }

    /**
     * The type id is read from and written to the "type" property. For example, {"type":"gcs",...}
     * is read as a GoogleService, and a service without a listed id cannot be read.
     */
    @JsonTypeInfo(use = JsonTypeInfo.Id.NAME, include = JsonTypeInfo.As.PROPERTY, property = "type")
    @JsonSubTypes({
            @JsonSubTypes.Type(value = OSSService.class, name = "oss"),
            @JsonSubTypes.Type(value = S3Service.class, name = "s3"),
            @JsonSubTypes.Type(value = GoogleService.class, name = "gcs")
    })
    @JsonIgnoreProperties(ignoreUnknown = true)
    public interface ServiceMixin {
        @JsonProperty("access_mode")
        public Service.AccessMode getAccessMode();

        @JsonProperty("access_mode")
        public void setAccessMode(Service.AccessMode accessMode);

        @JsonProperty("created_time")
        public Long getCreatedTime();

        @JsonProperty("created_time")
        public void setCreatedTime(Long createdTime);

        @JsonProperty("updated_time")
        public Long getUpdatedTime();

        @JsonProperty("updated_time")
        public void setUpdatedTime(Long updatedTime);

        @JsonProperty("type")
        public String getType();
    }

    /**
     * Extending ServiceMixin gives S3 services the shared access mode and timestamp names. This
     * mixin adds hostname, the encryption flag, prefix, keys, bucket and aws_canonical_id.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public interface S3ServiceMixin extends ServiceMixin {
        @JsonProperty("hostname")
        public String getHostname();

        @JsonProperty("hostname")
        public void setHostname(String hostname);

        /**
         * The explicit name is needed because Jackson would otherwise derive the property name
         * from isSSEEnabled instead of using sse_enabled.
         */
        @JsonProperty("sse_enabled")
        public boolean isSSEEnabled();

        @JsonProperty("sse_enabled")
        public void setSSEEnabled(boolean isSSEEnabled);

        @JsonProperty("prefix")
        public String getPrefix();

        @JsonProperty("prefix")
        public void setPrefix(String prefix);

        @JsonProperty("secret_key")
        public String getSecretKey();

        @JsonProperty("secret_key")
        public void setSecretKey(String secretKey);

        @JsonProperty("access_key")
        public String getAccessKey();

        @JsonProperty("access_key")
        public void setAccessKey(String accessKey);

        @JsonProperty("bucket")
        public String getBucket();

        @JsonProperty("bucket")
        public void setBucket(String bucket);

        @JsonProperty("aws_canonical_id")
        public String getAwsCanonicalId();

        @JsonProperty("aws_canonical_id")
        public void setAwsCanonicalId(String awsCanonicalId);
    }

    /**
     * This uses the same JSON names as the S3 mixin without aws_canonical_id, so both service
     * formats stay alike only while shared names are changed in both.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public interface OSSServiceMixin extends ServiceMixin {
        @JsonProperty("hostname")
        public String getHostname();

        @JsonProperty("hostname")
        public void setHostname(String hostname);

        @JsonProperty("sse_enabled")
        public boolean isSSEEnabled();

        @JsonProperty("sse_enabled")
        public void setSSEEnabled(boolean isSSEEnabled);

        @JsonProperty("prefix")
        public String getPrefix();

        @JsonProperty("prefix")
        public void setPrefix(String prefix);

        @JsonProperty("secret_key")
        public String getSecretKey();

        @JsonProperty("secret_key")
        public void setSecretKey(String secretKey);

        @JsonProperty("access_key")
        public String getAccessKey();

        @JsonProperty("access_key")
        public void setAccessKey(String accessKey);

        @JsonProperty("bucket")
        public String getBucket();

        @JsonProperty("bucket")
        public void setBucket(String bucket);
    }

    /**
     * Google services replace hostname and the access and secret keys with root_url, private_key
     * and client_email, and keep prefix and bucket.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public interface GoogleServiceMixin extends ServiceMixin {
        @JsonProperty("root_url")
        public String getRootUrl();

        @JsonProperty("root_url")
        public void setRootUrl(String rootUrl);

        @JsonProperty("prefix")
        public String getPrefix();

        @JsonProperty("prefix")
        public void setPrefix(String prefix);

        @JsonProperty("private_key")
        public String getPrivateKey();

        @JsonProperty("private_key")
        public void setPrivateKey(String privateKey);

        @JsonProperty("client_email")
        public String getClientEmail();

        @JsonProperty("client_email")
        public void setClientEmail(String clientEmail);

        @JsonProperty("bucket")
        public String getBucket();

        @JsonProperty("bucket")
        public void setBucket(String bucket);
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    public interface VolumeImportRequestMixin {
        @JsonProperty("volume_id")
        public String getVolumeId();

        @JsonProperty("volume_id")
        public void setVolumeId(String volumeId);

        @JsonProperty("path")
        public String getPath();

        @JsonProperty("path")
        public void setPath(String path);

        /**
         * The fileToUpdate property is bound to "vs_path", so its JSON and Java names differ.
         */
        @JsonProperty("vs_path")
        public VsPath getFileToUpdate();

        @JsonProperty("vs_path")
        public void setFileToUpdate(VsPath fileToUpdate);

        /**
         * Jackson 1.x reads and writes this enum by constant name, and an unknown name fails the
         * read.
         */
        @JsonProperty("operation")
        public VolumeImportRequest.Operation getOperation();

        @JsonProperty("operation")
        public void setOperation(VolumeImportRequest.Operation operation);
    }

    /**
     * Import requests carry an id, a source volume and location, a VsPath destination, a file
     * name, and the overwrite and autorename flags.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public interface ImportRequestMixin {
        @JsonProperty("id")
        public String getId();

        @JsonProperty("id")
        public void setId(String id);

        @JsonProperty("volume")
        public String getVolume();

        @JsonProperty("volume")
        public void setVolume(String volume);

        @JsonProperty("location")
        public String getLocation();

        @JsonProperty("location")
        public void setLocation(String location);

        @JsonProperty("destination")
        public VsPath getDestination();

        @JsonProperty("destination")
        public void setDestination(VsPath destination);

        @JsonProperty("file_name")
        public String getFileName();

        @JsonProperty("file_name")
        public void setFileName(String fileName);

        /**
         * A boolean getter with a get prefix still forms the property "overwrite", and the
         * explicit name fixes that name either way.
         */
        @JsonProperty("overwrite")
        public boolean getOverwrite();

        @JsonProperty("overwrite")
        public void setOverwrite(boolean overwrite);

        @JsonProperty("autorename")
        public boolean isAutorename();

        @JsonProperty("autorename")
        public void setAutorename(boolean isAutorename);
    }

    /**
     * Overwrite requests use the same id, volume and location names as import requests but take a
     * source path instead of a destination.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public interface OverwriteRequestMixin {
        @JsonProperty("id")
        public String getId();

        @JsonProperty("id")
        public void setId(String id);

        @JsonProperty("volume")
        public String getVolume();

        @JsonProperty("volume")
        public void setVolume(String volume);

        @JsonProperty("location")
        public String getLocation();

        @JsonProperty("location")
        public void setLocation(String location);

        @JsonProperty("source")
        public VsPath getSource();

        @JsonProperty("source")
        public void setSource(VsPath source);
    }

    /**
     * Each mixin is registered against its target class on both the serialization and the
     * deserialization config. Jackson 1.x keeps these two configs apart, so a pair added to only
     * one would make writing and reading of that class disagree.
     */
    public static void addMixins(ObjectMapper om) {
        SerializationConfig srCfg = om.getSerializationConfig();
        DeserializationConfig dsrCfg = om.getDeserializationConfig();

        // Mixins must be in place before the mapper first handles these classes, because Jackson
        // caches serializers and deserializers once they are built.
        srCfg.addMixInAnnotations(Volume.class, VolumeMixin.class);
        srCfg.addMixInAnnotations(Service.class, ServiceMixin.class);
        srCfg.addMixInAnnotations(S3Service.class, S3ServiceMixin.class);
        srCfg.addMixInAnnotations(OSSService.class, OSSServiceMixin.class);
        srCfg.addMixInAnnotations(GoogleService.class, GoogleServiceMixin.class);
        srCfg.addMixInAnnotations(VolumeImportRequest.class, VolumeImportRequestMixin.class);
        srCfg.addMixInAnnotations(ImportRequest.class, ImportRequestMixin.class);
        srCfg.addMixInAnnotations(OverwriteRequest.class, OverwriteRequestMixin.class);

        // These are the same eight pairs as above, for reading, so both lists have to be kept in
        // step when a class is added.
        dsrCfg.addMixInAnnotations(Volume.class, VolumeMixin.class);
        dsrCfg.addMixInAnnotations(Service.class, ServiceMixin.class);
        dsrCfg.addMixInAnnotations(S3Service.class, S3ServiceMixin.class);
        dsrCfg.addMixInAnnotations(OSSService.class, OSSServiceMixin.class);
        dsrCfg.addMixInAnnotations(GoogleService.class, GoogleServiceMixin.class);
        dsrCfg.addMixInAnnotations(VolumeImportRequest.class, VolumeImportRequestMixin.class);
        dsrCfg.addMixInAnnotations(ImportRequest.class, ImportRequestMixin.class);
        dsrCfg.addMixInAnnotations(OverwriteRequest.class, OverwriteRequestMixin.class);
    }
}
