/*
 * A Jackson module that ties the mix-ins to the vaporstore types. Registering it on an
 * ObjectMapper makes Jackson call setupModule, which attaches each mix-in to its target class. The
 * node and upload mix-ins are attached both to the API interfaces and to the Serialized classes,
 * so the declared type and the runtime class carry the same annotations. The query-result mix-ins
 * go on the base QueryResult, which holds the subtype ids, and on each concrete result class,
 * which holds the narrowed resultSet type. Mappers that do not register this module ignore all of
 * these annotations.
 */
package com.selvalio.vaporstore2.io.jackson2;

import com.fasterxml.jackson.core.Version;
import com.fasterxml.jackson.databind.Module;
import com.fasterxml.jackson.databind.module.SimpleModule;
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

/**
 * Custom Jackson module with mix-in annotations for vaporstore impl.
 */
public class VaporstoreJacksonModule extends SimpleModule {

    /**
     * The module name given to SimpleModule together with an unknown version.
     */
    private final static String MODULE = "vaporstore2-custom";

    public VaporstoreJacksonModule() {
        // Version.unknownVersion is used because no version is tracked for this module.
        super(MODULE, Version.unknownVersion());
    }

    @Override
    public void setupModule(Module.SetupContext context) {
        // Calling super first keeps anything registered through the SimpleModule API before the
        // mix-ins are added.
        super.setupModule(context);

        // Interface targets apply when a value is declared or written through the API type.
        context.setMixInAnnotations(FsNode.class, FsNodeJacksonMixin.class);
        context.setMixInAnnotations(DirNode.class, DirNodeJacksonMixin.class);
        context.setMixInAnnotations(FileNode.class, FileNodeJacksonMixin.class);
        context.setMixInAnnotations(StorageNode.class, StorageNodeJacksonMixin.class);
        context.setMixInAnnotations(UploadRecord.class, UploadRecordJacksonMixin.class);

        // The same mix-ins are attached to the concrete classes that deserialization builds, such
        // as those named in the FsNode subtype list.
        context.setMixInAnnotations(SerializedFsNode.class, FsNodeJacksonMixin.class);
        context.setMixInAnnotations(SerializedDirNode.class, DirNodeJacksonMixin.class);
        context.setMixInAnnotations(SerializedFileNode.class, FileNodeJacksonMixin.class);
        context.setMixInAnnotations(SerializedStorageNode.class, StorageNodeJacksonMixin.class);
        context.setMixInAnnotations(SerializedUploadRecord.class, UploadRecordJacksonMixin.class);

        // The base mix-in carries the "type" ids that decide which concrete result class is built
        // on read.
        context.setMixInAnnotations(QueryResult.class,
                QueryResultJacksonMixins.QueryResultMixin.class);
        // Notifications get a mix-in of their own, because each entry is read through its own
        // creator.
        context.setMixInAnnotations(QueryResultNotification.class,
                QueryResultJacksonMixins.QueryResultNotificationMixin.class);
        // Each concrete result class needs its own mix-in; otherwise resultSet would stay typed as
        // Object and read back untyped.
        context.setMixInAnnotations(CountQueryResult.class,
                QueryResultJacksonMixins.CountQueryResultMixin.class);
        context.setMixInAnnotations(SelectQueryResult.class,
                QueryResultJacksonMixins.SelectQueryResultMixin.class);
        context.setMixInAnnotations(FilteredSelectQueryResult.class,
                QueryResultJacksonMixins.FilteredSelectQueryResultMixin.class);
        context.setMixInAnnotations(GroupQueryResult.class,
                QueryResultJacksonMixins.GroupQueryResultMixin.class);
        context.setMixInAnnotations(FilteredGroupQueryResult.class,
                QueryResultJacksonMixins.FilteredGroupQueryResultMixin.class);
    }

}
