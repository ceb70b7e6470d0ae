/*
 * Supplies Jackson 1 type handling for fs nodes on the read side only. Serialization gets no type
 * serializer, so no extra type id is written and the "type" field comes from the ordinary getter.
 * Deserialization gets an AsNonConsumingPropertyTypeDeserializer that reads the property named by
 * propName through a fresh FsNodeTypeIdResolver.
 */
package com.selvalio.vaporstore2.io.json;

import java.util.Collection;

import org.codehaus.jackson.annotate.JsonTypeInfo;
import org.codehaus.jackson.map.BeanProperty;
import org.codehaus.jackson.map.DeserializationConfig;
import org.codehaus.jackson.map.SerializationConfig;
import org.codehaus.jackson.map.TypeDeserializer;
import org.codehaus.jackson.map.TypeSerializer;
import org.codehaus.jackson.map.jsontype.NamedType;
import org.codehaus.jackson.map.jsontype.TypeIdResolver;
import org.codehaus.jackson.map.jsontype.TypeResolverBuilder;
import org.codehaus.jackson.type.JavaType;

public class FsNodeTypeResolverBuilder implements TypeResolverBuilder<FsNodeTypeResolverBuilder> {

    /**
     * Starts null; init sets it to "type", and typeProperty replaces it only with a non-empty
     * name, so a null or empty name keeps the previous value.
     */
    String propName;

    @Override
    public TypeSerializer buildTypeSerializer(SerializationConfig config,
                                              JavaType baseType,
                                              Collection<NamedType> subtypes,
                                              BeanProperty property) {
        return null;
    }

    @Override
    public TypeDeserializer buildTypeDeserializer(DeserializationConfig config,
                                                  JavaType baseType,
                                                  Collection<NamedType> subtypes,
                                                  BeanProperty property) {
        return new AsNonConsumingPropertyTypeDeserializer(baseType, new FsNodeTypeIdResolver(), property, propName);
    }


    /**
     * The id kind and resolver passed in are ignored; buildTypeDeserializer always uses
     * FsNodeTypeIdResolver.
     */
    @Override
    public FsNodeTypeResolverBuilder init(JsonTypeInfo.Id idType, TypeIdResolver res) {
        propName = "type";
        return this;
    }

    /**
     * The inclusion style is ignored; the id is always taken from a property.
     */
    @Override
    public FsNodeTypeResolverBuilder inclusion(JsonTypeInfo.As includeAs) {
        return this;
    }

    @Override
    public FsNodeTypeResolverBuilder typeProperty(String propName) {
        if (propName != null && !propName.isEmpty()) {
            this.propName = propName;
        }
        return this;
    }

    @Override
    public FsNodeTypeResolverBuilder defaultImpl(Class<?> defaultImpl) {
        return null;
    }

    public Class<?> getDefaultImpl() {
        return null;
    }

}
