/*
 * JAX-RS context resolver that hands out one Jackson 1 ObjectMapper for every type, built once
 * when the class loads. constructMapper installs a CustomAnnotationIntrospector on both configs.
 * initObjectMapper then attaches node, upload record and query result mixins to the serialization
 * and deserialization configs before VolumesMixins adds its own. getInstance returns the same
 * mapper to code outside JAX-RS, including FsNodeTypeIdResolver's static setup.
 */
package com.selvalio.vaporstore2.io.json;

import com.selvalio.vaporstore2.UploadRecord;
import com.selvalio.vaporstore2.api.fs.DirNode;
import com.selvalio.vaporstore2.api.fs.FileNode;
import com.selvalio.vaporstore2.api.fs.FsNode;
import com.selvalio.vaporstore2.api.fs.StorageNode;
import com.selvalio.vaporstore2.api.v2.CountQueryResult;
import com.selvalio.vaporstore2.api.v2.FilteredGroupQueryResult;
import com.selvalio.vaporstore2.api.v2.FilteredSelectQueryResult;
import com.selvalio.vaporstore2.api.v2.GroupQueryResult;
import com.selvalio.vaporstore2.api.v2.QueryResult;
import com.selvalio.vaporstore2.api.v2.QueryResultNotification;
import com.selvalio.vaporstore2.api.v2.SelectQueryResult;
import com.selvalio.vaporstore2.io.SerializedDirNode;
import com.selvalio.vaporstore2.io.SerializedFileNode;
import com.selvalio.vaporstore2.io.SerializedFsNode;
import com.selvalio.vaporstore2.io.SerializedStorageNode;
import com.selvalio.vaporstore2.io.SerializedUploadRecord;

import javax.ws.rs.ext.ContextResolver;
import javax.ws.rs.ext.Provider;

import org.codehaus.jackson.map.DeserializationConfig;
import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.map.SerializationConfig;

/**
 * Annotated so that a JAX-RS runtime scanning for providers picks it up and asks it for the mapper
 * when reading or writing entities.
 */
@Provider
public class ObjectMapperProvider implements ContextResolver<ObjectMapper> {

    /**
     * Built once during class initialization and not reconfigured afterwards, so every request and
     * every getInstance caller shares the same configuration.
     */
    private static final ObjectMapper MAPPER = initObjectMapper();

    private static ObjectMapper initObjectMapper() {
        ObjectMapper mapper = constructMapper();
        // Fetched after constructMapper, so the mixins land on the configs that already carry the
        // custom introspector.
        SerializationConfig srCfg = mapper.getSerializationConfig();
        DeserializationConfig dsrCfg = mapper.getDeserializationConfig();

        // Each mixin is registered on both configs so the same property names apply when writing
        // and reading. Interfaces and their Serialized* classes get the same mixin, so objects
        // written from the interface types and objects built on read share one JSON shape.
        srCfg.addMixInAnnotations(FsNode.class, FsNodeJacksonMixin.class);
        srCfg.addMixInAnnotations(DirNode.class, DirNodeJacksonMixin.class);
        srCfg.addMixInAnnotations(FileNode.class, FileNodeJacksonMixin.class);
        srCfg.addMixInAnnotations(StorageNode.class, StorageNodeJacksonMixin.class);
        srCfg.addMixInAnnotations(UploadRecord.class, UploadRecordJacksonMixin.class);
        // With FsNodeJacksonMixin on SerializedFsNode, a property declared as SerializedFsNode,
        // such as directory entries, is read through FsNodeTypeResolverBuilder and becomes a file,
        // directory or storage node according to its "type" field.
        srCfg.addMixInAnnotations(SerializedFsNode.class, FsNodeJacksonMixin.class);
        srCfg.addMixInAnnotations(SerializedDirNode.class, DirNodeJacksonMixin.class);
        srCfg.addMixInAnnotations(SerializedFileNode.class, FileNodeJacksonMixin.class);
        srCfg.addMixInAnnotations(SerializedStorageNode.class, StorageNodeJacksonMixin.class);
        srCfg.addMixInAnnotations(SerializedUploadRecord.class, UploadRecordJacksonMixin.class);
        srCfg.addMixInAnnotations(QueryResult.class, QueryResultJacksonMixins.QueryResultMixin.class);
        srCfg.addMixInAnnotations(QueryResultNotification.class, QueryResultJacksonMixins.QueryResultNotificationMixin.class);
        srCfg.addMixInAnnotations(CountQueryResult.class, QueryResultJacksonMixins.CountQueryResultMixin.class);
        srCfg.addMixInAnnotations(SelectQueryResult.class, QueryResultJacksonMixins.SelectQueryResultMixin.class);
        srCfg.addMixInAnnotations(FilteredSelectQueryResult.class, QueryResultJacksonMixins.FilteredSelectQueryResultMixin.class);
        srCfg.addMixInAnnotations(GroupQueryResult.class, QueryResultJacksonMixins.GroupQueryResultMixin.class);
        srCfg.addMixInAnnotations(FilteredGroupQueryResult.class, QueryResultJacksonMixins.FilteredGroupQueryResultMixin.class);

        dsrCfg.addMixInAnnotations(FsNode.class, FsNodeJacksonMixin.class);
        dsrCfg.addMixInAnnotations(DirNode.class, DirNodeJacksonMixin.class);
        dsrCfg.addMixInAnnotations(FileNode.class, FileNodeJacksonMixin.class);
        dsrCfg.addMixInAnnotations(StorageNode.class, StorageNodeJacksonMixin.class);
        dsrCfg.addMixInAnnotations(UploadRecord.class, UploadRecordJacksonMixin.class);
        dsrCfg.addMixInAnnotations(SerializedFsNode.class, FsNodeJacksonMixin.class);
        dsrCfg.addMixInAnnotations(SerializedDirNode.class, DirNodeJacksonMixin.class);
        dsrCfg.addMixInAnnotations(SerializedFileNode.class, FileNodeJacksonMixin.class);
        dsrCfg.addMixInAnnotations(SerializedStorageNode.class, StorageNodeJacksonMixin.class);
        dsrCfg.addMixInAnnotations(SerializedUploadRecord.class, UploadRecordJacksonMixin.class);
        dsrCfg.addMixInAnnotations(QueryResult.class, QueryResultJacksonMixins.QueryResultMixin.class);
        dsrCfg.addMixInAnnotations(QueryResultNotification.class, QueryResultJacksonMixins.QueryResultNotificationMixin.class);
        dsrCfg.addMixInAnnotations(CountQueryResult.class, QueryResultJacksonMixins.CountQueryResultMixin.class);
        dsrCfg.addMixInAnnotations(SelectQueryResult.class, QueryResultJacksonMixins.SelectQueryResultMixin.class);
        dsrCfg.addMixInAnnotations(FilteredSelectQueryResult.class, QueryResultJacksonMixins.FilteredSelectQueryResultMixin.class);
        dsrCfg.addMixInAnnotations(GroupQueryResult.class, QueryResultJacksonMixins.GroupQueryResultMixin.class);
        dsrCfg.addMixInAnnotations(FilteredGroupQueryResult.class, QueryResultJacksonMixins.FilteredGroupQueryResultMixin.class);

        // Called after the node and query mixins, passing the whole mapper for further
        // registrations.
        VolumesMixins.addMixins(mapper);

        return mapper;
    }

    /**
     * Public so callers can get a mapper with the same introspector but none of the mixins above.
     * withAnnotationIntrospector returns a new config rather than changing the mapper, so each
     * result is set back; one introspector instance serves both directions.
     */
    public static ObjectMapper constructMapper() {
        CustomAnnotationIntrospector annotationIntrospector = new CustomAnnotationIntrospector();
        ObjectMapper mapper = new ObjectMapper();
        SerializationConfig sCfg = mapper.getSerializationConfig().withAnnotationIntrospector(annotationIntrospector);
        mapper.setSerializationConfig(sCfg);
        DeserializationConfig dCfg = mapper.getDeserializationConfig().withAnnotationIntrospector(annotationIntrospector);
        mapper.setDeserializationConfig(dCfg);
        return mapper;
    }

    /**
     * The requested type is ignored; every class gets the shared mapper.
     */
    @Override
    public ObjectMapper getContext(Class<?> type) {
        return MAPPER;
    }

    public static ObjectMapper getInstance() {
        return MAPPER;
    }
}
