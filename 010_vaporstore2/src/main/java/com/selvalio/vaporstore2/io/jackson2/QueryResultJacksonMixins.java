/*
 * Groups abstract mix-in classes whose annotations Jackson copies onto the query-result API types;
 * none is ever instantiated. The base mix-in fixes the shape shared by every result: matching,
 * start, count, resultSet and notifications, plus the "type" subtype id. Each subtype mix-in
 * repeats the creator and getResultSet with a concrete resultSet type, so the payload is read into
 * that structure and not into generic maps and lists. Jackson matches mix-in constructors to
 * target constructors by parameter types, so each creator's parameter list must match a
 * constructor of its target class.
 */
package com.selvalio.vaporstore2.io.jackson2;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonSubTypes;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.selvalio.vaporstore2.api.fs.FsNode;
import com.selvalio.vaporstore2.api.v2.CountQueryResult;
import com.selvalio.vaporstore2.api.v2.FilteredGroupQueryResult;
import com.selvalio.vaporstore2.api.v2.FilteredSelectQueryResult;
import com.selvalio.vaporstore2.api.v2.GroupQueryResult;
import com.selvalio.vaporstore2.api.v2.QueryResultNotification;
import com.selvalio.vaporstore2.api.v2.SelectQueryResult;

import java.util.List;
import java.util.Map;

/**
 * The mixin classes where jackson annotations will be applied for query-result impl.
 * These classes are never instantiated.
 */
public interface QueryResultJacksonMixins {

    /**
     * Subtype resolution writes and reads the "type" property, which holds what getType returns.
     * These five names are the only ids accepted when reading a QueryResult.
     */
    @JsonTypeInfo(use = JsonTypeInfo.Id.NAME, include = JsonTypeInfo.As.PROPERTY, property = "type")
    @JsonSubTypes({
            // For example, {"type":"COUNT_BY", ...} is read as a CountQueryResult, which then uses
            // the CountQueryResultMixin creator.
            @JsonSubTypes.Type(value = SelectQueryResult.class, name = "SELECT"),
            @JsonSubTypes.Type(value = FilteredSelectQueryResult.class, name = "FILTERED_SELECT"),
            @JsonSubTypes.Type(value = CountQueryResult.class, name = "COUNT_BY"),
            @JsonSubTypes.Type(value = GroupQueryResult.class, name = "GROUP_BY"),
            @JsonSubTypes.Type(value = FilteredGroupQueryResult.class, name = "FILTERED_GROUP_BY")})
    @JsonIgnoreProperties(ignoreUnknown = true)
    abstract class QueryResultMixin {

        // Binds the five JSON keys to constructor arguments by name; under Jackson's default
        // settings a missing int key arrives as 0 and a missing object key arrives as null.
        @JsonCreator
        QueryResultMixin(@JsonProperty("matching") int matching, @JsonProperty("start") int start,
                                @JsonProperty("count") int count, @JsonProperty("resultSet") Object resultSet,
                                @JsonProperty("notifications") List<QueryResultNotification> notifications) {
        }

        // Ignored so that only the subtype id above writes and reads the "type" property.
        @JsonIgnore
        abstract String getType();

        // The total number of matches, as distinct from count; both are plain ints written even
        // when zero.
        @JsonProperty("matching")
        abstract int getMatching();

        @JsonProperty("start")
        abstract int getStart();

        @JsonProperty("count")
        abstract int getCount();

        // Declared as Object here, so with only this mix-in the payload would read as untyped maps
        // and lists; the subtype mix-ins narrow it.
        @JsonProperty("resultSet")
        abstract Object getResultSet();

        // Left out of the output when null; an empty list is still written as [].
        @JsonProperty("notifications")
        @JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
        abstract List<QueryResultNotification> getNotifications();
    }

    /**
     * Mix-in for a single notification entry, read through its two-argument creator and written
     * from its two getters.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    abstract class QueryResultNotificationMixin {

        /**
         * Both values come only from the creator, and a missing "code" becomes 0 under Jackson's
         * defaults.
         */
        @JsonCreator
        public QueryResultNotificationMixin(@JsonProperty("code") int code, @JsonProperty("message") String message) {
        }

        @JsonProperty("code")
        abstract int getCode();

        @JsonProperty("message")
        abstract String getMessage();
    }

    /**
     * Mix-in for COUNT_BY results, whose resultSet is a map from string keys to integers.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    abstract class CountQueryResultMixin extends QueryResultMixin {
        /**
         * Same parameter order as the base creator; only the resultSet type differs, and it
         * decides how Jackson reads that key.
         */
        public CountQueryResultMixin(@JsonProperty("matching") int matching, @JsonProperty("start") int start,
                                     @JsonProperty("count") int count, @JsonProperty("resultSet") Map<String, Integer> resultSet,
                                     @JsonProperty("notifications") List<QueryResultNotification> notifications) {
            // The call exists only because Java requires a superclass constructor call; it has no
            // effect at runtime.
            super(matching, start, count, resultSet, notifications);
        }

        /**
         * The covariant override gives Jackson the narrowed resultSet type for writing, matching
         * the creator parameter used for reading.
         */
        @Override
        @JsonProperty("resultSet")
        public abstract Map<String, Integer> getResultSet();
    }

    /**
     * Mix-in for FILTERED_GROUP_BY results: each string key maps to a list of rows, and each row
     * is a map from strings to objects.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    abstract class FilteredGroupQueryResultMixin extends QueryResultMixin {
        public FilteredGroupQueryResultMixin(@JsonProperty("matching") int matching, @JsonProperty("start") int start,
                                             @JsonProperty("count") int count, @JsonProperty("resultSet") Map<String, List<Map<String, Object>>> resultSet,
                                             @JsonProperty("notifications") List<QueryResultNotification> notifications) {
            super(matching, start, count, resultSet, notifications);
        }

        /**
         * The nested generics are kept so that rows read back as maps and not as nodes.
         */
        @Override
        @JsonProperty("resultSet")
        public abstract Map<String, List<Map<String, Object>>> getResultSet();
    }

    /**
     * Mix-in for FILTERED_SELECT results, a flat list of rows given as maps instead of FsNode
     * objects.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    abstract class FilteredSelectQueryResultMixin extends QueryResultMixin {
        public FilteredSelectQueryResultMixin(@JsonProperty("matching") int matching, @JsonProperty("start") int start,
                                              @JsonProperty("count") int count, @JsonProperty("resultSet") List<Map<String, Object>> resultSet,
                                              @JsonProperty("notifications") List<QueryResultNotification> notifications) {
            super(matching, start, count, resultSet, notifications);
        }

        @Override
        @JsonProperty("resultSet")
        public abstract List<Map<String, Object>> getResultSet();
    }

    /**
     * Mix-in for GROUP_BY results: each string key maps to a list of nodes.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    abstract class GroupQueryResultMixin extends QueryResultMixin {
        /**
         * Each node in the lists is resolved through the FsNode mix-in, so every element needs its
         * own "type" id such as FILE.
         */
        public GroupQueryResultMixin(@JsonProperty("matching") int matching, @JsonProperty("start") int start,
                                     @JsonProperty("count") int count, @JsonProperty("resultSet") Map<String, List<FsNode>> resultSet,
                                     @JsonProperty("notifications") List<QueryResultNotification> notifications) {
            super(matching, start, count, resultSet, notifications);
        }

        @Override
        @JsonProperty("resultSet")
        public abstract Map<String, List<FsNode>> getResultSet();
    }

    /**
     * Mix-in for SELECT results, a plain list of nodes.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    abstract class SelectQueryResultMixin extends QueryResultMixin {
        /**
         * The list is typed as FsNode, so each element is read by its "type" id into a Serialized
         * node class.
         */
        public SelectQueryResultMixin(@JsonProperty("matching") int matching, @JsonProperty("start") int start,
                                      @JsonProperty("count") int count, @JsonProperty("resultSet") List<FsNode> resultSet,
                                      @JsonProperty("notifications") List<QueryResultNotification> notifications) {
            super(matching, start, count, resultSet, notifications);
        }

        @Override
        @JsonProperty("resultSet")
        public abstract List<FsNode> getResultSet();
    }

}
