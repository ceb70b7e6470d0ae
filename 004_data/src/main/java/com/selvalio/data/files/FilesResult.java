/*
 * Abstract base for one page of filesystem entries: the items, the page limit, the matching count
 * and links to the previous and next pages. JsonSubTypes registers the names LIST and SCROLL for
 * the two subclasses. Construction by code runs through a generic Builder: a subclass builder
 * calls build with its concrete classes, the reflective call hands the builder to the subclass
 * constructor, and that constructor calls the protected constructor here to copy the shared fields
 * before setting its own.
 */
package com.selvalio.data.files;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonSubTypes;

import java.lang.reflect.InvocationTargetException;
import java.util.List;

@JsonSubTypes(value = {
        @JsonSubTypes.Type(value = FilesListResult.class, name = "LIST"),
        @JsonSubTypes.Type(value = FilesScrollResult.class, name = "SCROLL")
    }
)
@JsonIgnoreProperties(ignoreUnknown = true)
abstract public class FilesResult {

    // With no name in @JsonProperty, the JSON key is the field name; the paging links are
    // "prevurl" and "nexturl" on the wire, the keys the Durin mix-ins use.
    @JsonProperty
    private List<FilesystemEntry> items;
    @JsonProperty
    private int limit;
    @JsonProperty
    private int matching;
    @JsonProperty("prevurl")
    private String prevUrl;
    @JsonProperty("nexturl")
    private String nextUrl;

    // OBJECTMAPPER and deserialization constructors
    public FilesResult() {
        // Needs default constructor for Jackson
    }

    // The raw Builder parameter accepts any subclass builder; its private fields are readable here
    // because Builder is nested in this class.
    protected FilesResult(Builder builder) {
        setItems(builder.items);
        setLimit(builder.limit);
        setMatching(builder.matching);
        setPrevUrl(builder.prevUrl);
        setNextUrl(builder.nextUrl);
    }

    public List<FilesystemEntry> getItems() {
        return items;
    }

    public void setItems(List<FilesystemEntry> items) {
        this.items = items;
    }

    public int getLimit() {
        return limit;
    }

    public void setLimit(int limit) {
        this.limit = limit;
    }

    public int getMatching() {
        return matching;
    }

    public void setMatching(int matching) {
        this.matching = matching;
    }

    public String getPrevUrl() {
        return prevUrl;
    }

    public void setPrevUrl(String prevUrl) {
        this.prevUrl = prevUrl;
    }

    public String getNextUrl() {
        return nextUrl;
    }

    public void setNextUrl(String nextUrl) {
        this.nextUrl = nextUrl;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        FilesResult that = (FilesResult) o;

        // The getClass check means a LIST page never equals a SCROLL page, even with identical
        // shared fields.
        if (limit != that.limit) return false;
        if (matching != that.matching) return false;
        // Each nullable field is compared null-safely, so two pages with null items are equal.
        if (items != null ? !items.equals(that.items) : that.items != null) return false;
        if (prevUrl != null ? !prevUrl.equals(that.prevUrl) : that.prevUrl != null) return false;
        return nextUrl != null ? nextUrl.equals(that.nextUrl) : that.nextUrl == null;
    }

    @Override
    public int hashCode() {
        // Hashes the same five fields that equals compares, with null counted as 0, so equal pages
        // always hash alike.
        int result = items != null ? items.hashCode() : 0;
        result = 31 * result + limit;
        result = 31 * result + matching;
        result = 31 * result + (prevUrl != null ? prevUrl.hashCode() : 0);
        result = 31 * result + (nextUrl != null ? nextUrl.hashCode() : 0);
        return result;
    }

    // Left unclosed; subclasses append their own fields and the closing brace
    @Override
    public String toString() {
        // The label reads FilesListResult for every subclass, including scroll results.
        return "FilesListResult{" +
                "items=" + items +
                ", limit=" + limit +
                ", matching=" + matching +
                ", prevUrl='" + prevUrl + '\'' +
                ", nextUrl='" + nextUrl + '\'';
    }

    // The self type B lets the shared with-methods return the concrete subclass builder, so a
    // chain such as withItems(...).withOffset(...) compiles.
    public static abstract class Builder<T extends FilesResult, B extends Builder<T, B>> {
        private List<FilesystemEntry> items;
        private int limit;
        private int matching;
        private String prevUrl;
        private String nextUrl;

        /**
         * Protected, so builders are created only through a subclass such as
         * FilesListResult.Builder.
         */
        protected Builder() {}

        public B withItems(List<FilesystemEntry> val) {
            items = val;
            // The unchecked cast holds only while each subclass declares itself as B, as
            // FilesListResult.Builder does.
            return (B) this;
        }
        
        public B withLimit(int val) {
            limit = val;
            return (B) this;
        }
        
        public B withMatching(int val) {
            matching = val;
            return (B) this;
        }
        
        public B withPrevUrl(String val) {
            prevUrl = val;
            return (B) this;
        }
        
        public B withNextUrl(String val) {
            nextUrl = val;
            return (B) this;
        }

        /**
         * Finds the public constructor of objClass whose single parameter is exactly builderClass
         * and invokes it with this builder. A missing or non-public match throws
         * NoSuchMethodException, and an exception inside the constructor arrives wrapped in
         * InvocationTargetException.
         */
        public T build(final Class<? extends T> objClass, Class<? extends FilesResult.Builder> builderClass) throws
                NoSuchMethodException, IllegalAccessException, InvocationTargetException, InstantiationException {
            return objClass.getConstructor(builderClass).newInstance(this);
        }
    }
}
