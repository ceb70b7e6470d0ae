/*
 * Jackson 1.x mix-in annotations that map query result objects and their notifications to and from
 * JSON without annotating the result classes themselves. The abstract base mixin sets up
 * polymorphic handling: a "type" property carries a subtype name such as SELECT or COUNT_BY, and
 * on reading that name picks the concrete result class. Each nested subclass mixin narrows
 * "resultSet" to the shape its result type holds, so Jackson builds that generic type instead of a
 * plain Object. The shapes are a list or map of nodes, of field maps, or of counts. A mixin takes
 * effect only once it is registered against its target class on an ObjectMapper.
 */
package com.selvalio.vaporstore2.io.json;

import com.selvalio.vaporstore2.api.fs.FsNode;
import com.selvalio.vaporstore2.api.v2.CountQueryResult;
import com.selvalio.vaporstore2.api.v2.FilteredGroupQueryResult;
import com.selvalio.vaporstore2.api.v2.FilteredSelectQueryResult;
import com.selvalio.vaporstore2.api.v2.GroupQueryResult;
import com.selvalio.vaporstore2.api.v2.QueryResultNotification;
import com.selvalio.vaporstore2.api.v2.SelectQueryResult;

import java.util.List;
import java.util.Map;

import org.codehaus.jackson.annotate.JsonCreator;
import org.codehaus.jackson.annotate.JsonIgnore;
import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;
import org.codehaus.jackson.annotate.JsonSubTypes;
import org.codehaus.jackson.annotate.JsonTypeInfo;
import org.codehaus.jackson.map.annotate.JsonSerialize;

public interface QueryResultJacksonMixins {
    /**
     * On writing, Jackson adds "type" with the name listed for the runtime class. On reading, the
     * value chooses the class, so {"type":"COUNT_BY",...} becomes a CountQueryResult. An object
     * whose type is missing or not listed cannot be read into this hierarchy.
     */
    @JsonTypeInfo(use = JsonTypeInfo.Id.NAME, include = JsonTypeInfo.As.PROPERTY, property = "type")
    @JsonSubTypes({
            @JsonSubTypes.Type(value = SelectQueryResult.class, name = "SELECT"),
            @JsonSubTypes.Type(value = FilteredSelectQueryResult.class, name = "FILTERED_SELECT"),
            @JsonSubTypes.Type(value = CountQueryResult.class, name = "COUNT_BY"),
            @JsonSubTypes.Type(value = GroupQueryResult.class, name = "GROUP_BY"),
            @JsonSubTypes.Type(value = FilteredGroupQueryResult.class, name = "FILTERED_GROUP_BY")
    })
    @JsonIgnoreProperties(ignoreUnknown = true)
    public abstract class QueryResultMixin {
        // Named creator parameters let Jackson build results through a constructor rather than
        // setters. A mixin constructor applies to the target constructor whose parameter types
        // match, here one taking resultSet as Object. Absent int fields arrive as 0 and absent
        // objects as null.
        @JsonCreator
        QueryResultMixin(@JsonProperty("matching") int matching,
                         @JsonProperty("start") int start,
                         @JsonProperty("count") int count,
                         @JsonProperty("resultSet") Object resultSet,
                         @JsonProperty("notifications") List<QueryResultNotification> notifications) {}

        // Ignored so that only the subtype id above writes and reads the "type" property.
        @JsonIgnore
        abstract String getType();

        // These getter names match the creator parameter names, so written output read back lands
        // in the same constructor arguments.
        @JsonProperty("matching")
        abstract int getMatching();

        @JsonProperty("start")
        abstract int getStart();

        @JsonProperty("count")
        abstract int getCount();

        @JsonProperty("resultSet")
        abstract Object getResultSet();

        // A null notifications list is left out of the output rather than written as null, and
        // reading that output back passes null to the creator.
        @JsonProperty("notifications")@JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
        abstract List<QueryResultNotification> getNotifications();
    }

    /**
     * Each subclass mixin repeats ignoreUnknown, so fields without a mapping are skipped rather
     * than failing the read.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static abstract class SelectQueryResultMixin extends QueryResultMixin {
        /**
         * This constructor keeps the base creator's parameter order but types resultSet as a list
         * of FsNode, so Jackson binds each element to FsNode instead of a generic map.
         */
        public SelectQueryResultMixin(@JsonProperty("matching") int matching,
                                      @JsonProperty("start") int start,
                                      @JsonProperty("count") int count,
                                      @JsonProperty("resultSet") List<FsNode> resultSet,
                                      @JsonProperty("notifications") List<QueryResultNotification> notifications) {super(matching, start, count, resultSet, notifications);}

        /**
         * The narrowed return type decides how the result set is written for this subtype.
         */
        @JsonProperty("resultSet")
        public abstract List<FsNode> getResultSet();
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    public static abstract class GroupQueryResultMixin extends QueryResultMixin {
        /**
         * Here resultSet is a map keyed by string, each value a list of FsNode, e.g.
         * {"a":[...],"b":[...]}.
         */
        public GroupQueryResultMixin(@JsonProperty("matching") int matching,
                                     @JsonProperty("start") int start,
                                     @JsonProperty("count") int count,
                                     @JsonProperty("resultSet") Map<String, List<FsNode>> resultSet,
                                     @JsonProperty("notifications") List<QueryResultNotification> notifications) {super(matching, start, count, resultSet, notifications);}

        @JsonProperty("resultSet")
        public abstract Map<String, List<FsNode>> getResultSet();
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    public static abstract class FilteredSelectQueryResultMixin extends QueryResultMixin {
        /**
         * Filtered selects hold each element as a map from string key to arbitrary value, so
         * elements stay untyped maps.
         */
        public FilteredSelectQueryResultMixin(@JsonProperty("matching") int matching,
                                              @JsonProperty("start") int start,
                                              @JsonProperty("count") int count,
                                              @JsonProperty("resultSet") List<Map<String, Object>> resultSet,
                                              @JsonProperty("notifications") List<QueryResultNotification> notifications) {super(matching, start, count, resultSet, notifications);}

        @JsonProperty("resultSet")
        public abstract List<Map<String, Object>> getResultSet();
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    public static abstract class FilteredGroupQueryResultMixin extends QueryResultMixin {
        /**
         * This combines both shapes: string keys, each holding a list of untyped maps.
         */
        public FilteredGroupQueryResultMixin(@JsonProperty("matching") int matching,
                                             @JsonProperty("start") int start,
                                             @JsonProperty("count") int count,
                                             @JsonProperty("resultSet") Map<String, List<Map<String, Object>>> resultSet,
                                             @JsonProperty("notifications") List<QueryResultNotification> notifications) {super(matching, start, count, resultSet, notifications);}

        @JsonProperty("resultSet")
        public abstract Map<String, List<Map<String, Object>>> getResultSet();
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    public static abstract class CountQueryResultMixin extends QueryResultMixin {
        /**
         * Counts are a map from string key to Integer, e.g. {"a":3,"b":5}.
         */
        public CountQueryResultMixin(@JsonProperty("matching") int matching,
                                     @JsonProperty("start") int start,
                                     @JsonProperty("count") int count,
                                     @JsonProperty("resultSet") Map<String, Integer> resultSet,
                                     @JsonProperty("notifications") List<QueryResultNotification> notifications) {
            super(matching, start, count, resultSet, notifications);
        }

        @JsonProperty("resultSet")
        public abstract Map<String, Integer> getResultSet();
    }

    /**
     * Notifications are read through the two-argument creator from their "code" and "message"
     * fields, and other fields are skipped.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    abstract class QueryResultNotificationMixin {
        @JsonCreator
        public QueryResultNotificationMixin(@JsonProperty("code") int code,
                                            @JsonProperty("message") String message) {}

        @JsonProperty("code")
        abstract int getCode();

        @JsonProperty("message")
        abstract String getMessage();
    }
}
