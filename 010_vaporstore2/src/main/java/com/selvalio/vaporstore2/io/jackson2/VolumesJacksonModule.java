/*
 * Jackson 2 module that attaches mixin interfaces to the volume, storage service and import or
 * overwrite request classes. The mixins give those classes snake_case JSON names and polymorphic
 * service handling without annotations on the classes themselves. When the module is registered
 * with a mapper, setupModule records each mixin against its target class on the setup context.
 * ServiceMixin holds the "type" discriminator that chooses the OSS, S3 or Google subclass, and the
 * three service mixins extend it so its common fields and type handling carry over. Every mixin
 * ignores unknown JSON properties on read, so extra fields in input do not make deserialization
 * fail.
 */
package com.selvalio.vaporstore2.io.jackson2;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonSubTypes;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.fasterxml.jackson.core.Version;
import com.fasterxml.jackson.databind.Module;
import com.fasterxml.jackson.databind.module.SimpleModule;
import com.selvalio.vaporstore2.api.fs.VsPath;
import com.selvalio.vaporstore2.api.volumes.ImportRequest;
import com.selvalio.vaporstore2.api.volumes.OverwriteRequest;
import com.selvalio.vaporstore2.api.volumes.Volume;
import com.selvalio.vaporstore2.api.volumes.VolumeImportRequest;
import com.selvalio.vaporstore2.api.volumes.services.GoogleService;
import com.selvalio.vaporstore2.api.volumes.services.OSSService;
import com.selvalio.vaporstore2.api.volumes.services.S3Service;
import com.selvalio.vaporstore2.api.volumes.services.Service;

public class VolumesJacksonModule extends SimpleModule {

    private static final String MODULE = "volumes-module";

    public VolumesJacksonModule() {
        super(MODULE, Version.unknownVersion());
    }

    @Override
    public void setupModule(Module.SetupContext context) {
        // Called first so that anything added to the SimpleModule base, such as serializers or
        // deserializers, is still registered; dropping it would leave only the mixins below.
        super.setupModule(context);
        // A mixin's annotations apply where its method names and parameter types match the target
        // class, so renaming an accessor in a target class without updating its mixin drops that
        // JSON name.
        context.setMixInAnnotations(Volume.class, VolumeMixin.class);
        context.setMixInAnnotations(Service.class, ServiceMixin.class);
        context.setMixInAnnotations(S3Service.class, S3ServiceMixin.class);
        context.setMixInAnnotations(OSSService.class, OSSServiceMixin.class);
        context.setMixInAnnotations(GoogleService.class, GoogleServiceMixin.class);
        context.setMixInAnnotations(VolumeImportRequest.class, VolumeImportRequestMixin.class);
        context.setMixInAnnotations(ImportRequest.class, ImportRequestMixin.class);
        context.setMixInAnnotations(OverwriteRequest.class, OverwriteRequestMixin.class);
    }

    /**
     * Maps the four fields of an overwrite request; source is a VsPath, which is read and written
     * by whatever handling the mapper has for VsPath.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public interface OverwriteRequestMixin {

        @JsonProperty("id")
        String getId();

        @JsonProperty("id")
        void setId(String id);

        @JsonProperty("volume")
        String getVolume();

        @JsonProperty("volume")
        void setVolume(String volume);

        @JsonProperty("location")
        String getLocation();

        @JsonProperty("location")
        void setLocation(String location);

        @JsonProperty("source")
        VsPath getSource();

        @JsonProperty("source")
        void setSource(VsPath source);


    }

    /**
     * Uses the same id, volume and location names as the overwrite request, plus the destination
     * path, the file name and the overwrite and autorename flags.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public interface ImportRequestMixin {

        @JsonProperty("id")
        String getId();

        @JsonProperty("id")
        void setId(String id);

        @JsonProperty("volume")
        String getVolume();

        @JsonProperty("volume")
        void setVolume(String volume);

        @JsonProperty("location")
        String getLocation();

        @JsonProperty("location")
        void setLocation(String location);

        @JsonProperty("destination")
        VsPath getDestination();

        @JsonProperty("destination")
        void setDestination(VsPath destination);

        @JsonProperty("file_name")
        String getFileName();

        @JsonProperty("file_name")
        void setFileName(String fileName);

        @JsonProperty("overwrite")
        boolean getOverwrite();

        @JsonProperty("overwrite")
        void setOverwrite(boolean overwrite);

        @JsonProperty("autorename")
        boolean isAutorename();

        @JsonProperty("autorename")
        void setAutorename(boolean autorename);
    }

    /**
     * Several JSON names here differ from the Java property names, so these annotations, not the
     * class, fix the wire format.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public interface VolumeImportRequestMixin {

        @JsonProperty("volume_id")
        String getVolumeId();

        @JsonProperty("volume_id")
        void setVolumeId(String id);

        @JsonProperty("path")
        String getPath();

        @JsonProperty("path")
        void setPath(String path);

        /**
         * The Java property fileToUpdate travels as vs_path; renaming either side changes what
         * clients send and receive.
         */
        @JsonProperty("vs_path")
        VsPath getFileToUpdate();

        @JsonProperty("vs_path")
        void setFileToUpdate(VsPath path);

        @JsonProperty("operation")
        VolumeImportRequest.Operation getOperation();

        @JsonProperty("operation")
        void setOperation(VolumeImportRequest.Operation operation);
    }

    /**
     * Google storage service fields; it inherits access_mode, the timestamps and the "type"
     * discriminator from ServiceMixin, under which this class is named "gcs".
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public interface GoogleServiceMixin extends ServiceMixin {

        @JsonProperty("root_url")
        String getRootUrl();

        @JsonProperty("root_url")
        void setRootUrl(String rootUrl);

        @JsonProperty("prefix")
        String getPrefix();

        @JsonProperty("prefix")
        void setPrefix(String prefix);

        @JsonProperty("private_key")
        String getPrivateKey();

        @JsonProperty("private_key")
        void setPrivateKey(String privateKey);

        @JsonProperty("client_email")
        String getClientEmail();

        @JsonProperty("client_email")
        void setClientEmail(String clientEmail);

        @JsonProperty("bucket")
        String getBucket();

        @JsonProperty("bucket")
        void setBucket(String bucket);
    }

    /**
     * Same properties and names as S3ServiceMixin except aws_canonical_id; this class is selected
     * by the type name "oss".
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public interface OSSServiceMixin extends ServiceMixin {

        @JsonProperty("hostname")
        String getHostname();

        @JsonProperty("hostname")
        void setHostname(String hostname);

        /**
         * The explicit name matters here: from isSSEEnabled, Jackson's default naming would
         * lowercase the leading capitals and yield "sseenabled", not "sse_enabled".
         */
        @JsonProperty("sse_enabled")
        boolean isSSEEnabled();

        @JsonProperty("sse_enabled")
        void setSSEEnabled(boolean sseEnabled);

        @JsonProperty("prefix")
        String getPrefix();

        @JsonProperty("prefix")
        void setPrefix(String prefix);

        @JsonProperty("secret_key")
        String getSecretKey();

        @JsonProperty("secret_key")
        void setSecretKey(String secretKey);

        @JsonProperty("access_key")
        String getAccessKey();

        @JsonProperty("access_key")
        void setAccessKey(String accessKey);

        @JsonProperty("bucket")
        String getBucket();

        @JsonProperty("bucket")
        void setBucket(String bucket);
    }

    /**
     * S3 service fields, selected by the type name "s3"; aws_canonical_id appears only in this
     * service mixin.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public interface S3ServiceMixin extends ServiceMixin {

        @JsonProperty("hostname")
        String getHostname();

        @JsonProperty("hostname")
        void setHostname(String hostname);

        @JsonProperty("sse_enabled")
        boolean isSSEEnabled();

        @JsonProperty("sse_enabled")
        void setSSEEnabled(boolean sseEnabled);

        @JsonProperty("prefix")
        String getPrefix();

        @JsonProperty("prefix")
        void setPrefix(String prefix);

        @JsonProperty("secret_key")
        String getSecretKey();

        @JsonProperty("secret_key")
        void setSecretKey(String secretKey);

        @JsonProperty("access_key")
        String getAccessKey();

        @JsonProperty("access_key")
        void setAccessKey(String accessKey);

        @JsonProperty("bucket")
        String getBucket();

        @JsonProperty("bucket")
        void setBucket(String bucket);

        @JsonProperty("aws_canonical_id")
        String getAwsCanonicalId();

        @JsonProperty("aws_canonical_id")
        void setAwsCanonicalId(String awsCanonicalId);
    }

    /**
     * On write, Jackson adds a "type" property holding the subtype name, for example "s3" for an
     * S3Service; on read, it uses that property to choose which subclass to build. No default
     * implementation is set, so under Jackson's default settings, input whose type is missing or
     * is not oss, s3 or gcs cannot be read as a Service.
     */
    @JsonTypeInfo(
            use= JsonTypeInfo.Id.NAME,
            include = JsonTypeInfo.As.PROPERTY,
            property = "type"
    )
    @JsonSubTypes(value = {
            @JsonSubTypes.Type(value=OSSService.class, name = "oss"),
            @JsonSubTypes.Type(value=S3Service.class, name = "s3"),
            @JsonSubTypes.Type(value=GoogleService.class, name = "gcs"),
    })
    @JsonIgnoreProperties(ignoreUnknown = true)
    public interface ServiceMixin {

        @JsonProperty("access_mode")
        Service.AccessMode getAccessMode();

        @JsonProperty("access_mode")
        void setAccessMode(Service.AccessMode accessMode);

        // Boxed Long, so an unset time can be written and read as JSON null instead of 0.
        @JsonProperty("created_time")
        Long getCreatedTime();

        @JsonProperty("created_time")
        void setCreatedTime(Long createdTime);

        @JsonProperty("updated_time")
        Long getUpdatedTime();

        @JsonProperty("updated_time")
        void setUpdatedTime(Long updatedTime);

        @JsonProperty("type")
        String getType();

    }

    /**
     * Defines the JSON shape of a volume: the user id is kept out of JSON entirely, and the
     * service field is polymorphic through ServiceMixin.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public interface VolumeMixin {

        /**
         * Ignored in both directions, so a volume read from JSON has no user id until code sets
         * one.
         */
        @JsonIgnore
        String getUserId();

        @JsonIgnore
        void setUserId(String id);

        @JsonProperty("id")
        String getId();

        @JsonProperty("id")
        void setId(String id);

        @JsonProperty("active")
        boolean isActive();

        /**
         * The setter takes a boxed Boolean while the getter returns a primitive, so a JSON null
         * reaches setActive as null.
         */
        @JsonProperty("active")
        void setActive(Boolean active);

        @JsonProperty("description")
        String getDescription();

        @JsonProperty("description")
        void setDescription(String description);

        /**
         * Declared as Service, so the "type" field from ServiceMixin decides the concrete class;
         * for example, {"type":"gcs",...} yields a GoogleService.
         */
        @JsonProperty("service")
        Service getService();

        @JsonProperty("service")
        void setService(Service service);
    }
}
