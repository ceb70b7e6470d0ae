/*
 * Type ids are the names of FsNode.Type constants: idFromValue writes a node's type as text, and
 * typeFromId parses it back with valueOf to choose the Serialized* class to instantiate.
 */
package com.selvalio.vaporstore2.io.json;

import com.selvalio.vaporstore2.api.fs.FsNode;
import com.selvalio.vaporstore2.io.SerializedDirNode;
import com.selvalio.vaporstore2.io.SerializedFileNode;
import com.selvalio.vaporstore2.io.SerializedStorageNode;

import org.codehaus.jackson.annotate.JsonTypeInfo;
import org.codehaus.jackson.map.jsontype.TypeIdResolver;
import org.codehaus.jackson.map.type.TypeFactory;
import org.codehaus.jackson.type.JavaType;

/**
 * Custom type id resolver which maps the node type id found in the json data to the matching serialized node type:
 * <ul>
 *     <li> FILE to SerializedFileNode </li>
 *     <li> DIRECTORY to SerializedDirNode </li>
 *     <li> STORAGE to SerializedStorageNode </li>
 * </ul>
 */
public class FsNodeTypeIdResolver implements TypeIdResolver {

    /**
     * Taken from ObjectMapperProvider's shared mapper at class load, so this class must not be
     * initialized while that provider is still building its mapper, because getInstance would then
     * return null.
     */
    private static final TypeFactory TYPE_FACTORY = ObjectMapperProvider.getInstance().getTypeFactory();

    private static final JavaType SERIALIZED_FILE_NODE_TYPE = TYPE_FACTORY.constructType(SerializedFileNode.class);
    private static final JavaType SERIALIZED_DIR_NODE_TYPE = TYPE_FACTORY.constructType(SerializedDirNode.class);
    private static final JavaType SERIALIZED_STORAGE_NODE_TYPE
            = TYPE_FACTORY.constructType(SerializedStorageNode.class);

    @Override
    public void init(JavaType baseType) {
    }

    @Override
    public String idFromValue(Object value) {
        // Round trips only if FsNode.Type's toString gives the constant name, since typeFromId
        // parses with valueOf.
        return ((FsNode) value).getType().toString();
    }

    @Override
    public JavaType typeFromId(String id) {
        // valueOf throws for any text that is not a constant name, so "directory" fails while
        // "DIRECTORY" yields SerializedDirNode; the default branch is reached only by a constant
        // not listed below.
        FsNode.Type nt = FsNode.Type.valueOf(id);
        switch (nt) {
            case FILE:
                return SERIALIZED_FILE_NODE_TYPE;
            case DIRECTORY:
                return SERIALIZED_DIR_NODE_TYPE;
            case STORAGE:
                return SERIALIZED_STORAGE_NODE_TYPE;
            default:
                throw new RuntimeException("Unknown serialized node type: " + id);
        }
    }

    @Override
    public String idFromValueAndType(Object value, Class<?> suggestedType) {
        return idFromValue(value);
    }

    @Override
    public JsonTypeInfo.Id getMechanism() {
        return JsonTypeInfo.Id.CUSTOM;
    }

}
