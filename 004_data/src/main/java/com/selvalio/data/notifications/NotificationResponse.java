/*
 * Holds one notification about a job as a flat record of 24 optional fields, mapped to snake_case
 * JSON keys by the field annotations. Jackson reads it through the private no-argument
 * constructor, skipping unknown keys, and writes it without any null field. Code builds instances
 * only through Builder: each with-method sets one builder field and returns the builder, then
 * build copies every field into a new response. There are getters but no setters, so a built
 * response changes only through its shared fileTags list. equals and hashCode agree because
 * hashCode reads only fields that equals also compares.
 */
package com.selvalio.data.notifications;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

/**
 * Notification information.
 * <br>
 * This class can be serialized/deserialized to/from JSON.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown = true)
public class NotificationResponse {
    /**
     * Part of both equals and hashCode; a null jobId hashes as 0.
     */
    @JsonProperty("job_id")
    private String jobId;

    @JsonProperty("name")
    private String name;

    /**
     * Kept as text, unlike listingStarted, listingEnded and queueAdded, which are Long; nothing
     * here converts between the two forms.
     */
    @JsonProperty("time_started")
    private String timeStarted;

    @JsonProperty("time_ended")
    private String timeEnded;

    @JsonProperty("status")
    private String status;

    /**
     * Boxed, so null means the key was absent; because of NON_NULL, a null progress is left out of
     * the written JSON.
     */
    @JsonProperty("progress")
    private Double progress;

    /**
     * Integer, so a zero count and an absent count stay distinct: 0 is written, null is left out.
     */
    @JsonProperty("total_files")
    private Integer totalFiles;

    @JsonProperty("project_id")
    private String projectId;

    @JsonProperty("total_size")
    private Long totalSize;

    @JsonProperty("total_finished")
    private Integer totalFinished;

    @JsonProperty("user_id")
    private String userId;

    @JsonProperty("slug")
    private String slug;

    /**
     * Stored by reference, not copied, whether set by Jackson or by the builder.
     */
    @JsonProperty("file_tags")
    private List<String> fileTags;

    @JsonProperty("listing_started")
    private Long listingStarted;

    @JsonProperty("listing_ended")
    private Long listingEnded;

    @JsonProperty("queue_added")
    private Long queueAdded;

    @JsonProperty("locations_count")
    private Integer locationsCount;

    @JsonProperty("location_finished")
    private Integer locationFinished;

    @JsonProperty("volume_id")
    private String volumeId;

    @JsonProperty("notification_source")
    private String notificationSource;

    /**
     * This field and the three after it are read, written and printed, but equals and hashCode
     * ignore them, so two responses that differ only here are equal.
     */
    @JsonProperty("destination_folder")
    private String destinationFolder;

    @JsonProperty("job_type")
    private String jobType;

    @JsonProperty("project_name")
    private String projectName;

    @JsonProperty("destination_full_path")
    private String destinationFullPath;

    /**
     * Leaves every field null; the reader then fills only the keys present, so a missing key stays
     * null and a later write omits it.
     */
    private NotificationResponse() {
        // Needs default constructor for Jackson, which then sets the annotated fields
    }

    /**
     * Private, so code builds instances only through Builder.build(). Values are copied field by
     * field. The fileTags list is the same object the builder holds, so later changes to that
     * list show in the built response.
     */
    private NotificationResponse(Builder builder) {
        // A field never set on the builder arrives here as null; assignment order does not matter
        // because each line touches only its own field.
        jobId = builder.jobId;
        name = builder.name;
        timeStarted = builder.timeStarted;
        timeEnded = builder.timeEnded;
        status = builder.status;
        progress = builder.progress;
        totalFiles = builder.totalFiles;
        projectId = builder.projectId;
        totalSize = builder.totalSize;
        totalFinished = builder.totalFinished;
        userId = builder.userId;
        slug = builder.slug;
        fileTags = builder.fileTags;
        listingStarted = builder.listingStarted;
        listingEnded = builder.listingEnded;
        queueAdded = builder.queueAdded;
        locationsCount = builder.locationsCount;
        locationFinished = builder.locationFinished;
        volumeId = builder.volumeId;
        notificationSource = builder.notificationSource;
        destinationFolder = builder.destinationFolder;
        jobType = builder.jobType;
        projectName = builder.projectName;
        destinationFullPath = builder.destinationFullPath;
    }

    /**
     * Holds the same 24 fields, all null at the start. One builder can call build more than once;
     * each call makes a new response with the values current at that moment.
     */
    public static final class Builder {
        private String jobId;
        private String name;
        private String timeStarted;
        private String timeEnded;
        private String status;
        private Double progress;
        private Integer totalFiles;
        private String projectId;
        private Long totalSize;
        private Integer totalFinished;
        private String userId;
        private String slug;
        private List<String> fileTags;
        private Long listingStarted;
        private Long listingEnded;
        private Long queueAdded;
        private Integer locationsCount;
        private Integer locationFinished;
        private String volumeId;
        private String notificationSource;
        private String destinationFolder;
        private String jobType;
        private String projectName;
        private String destinationFullPath;

        /**
         * Each with-method overwrites its one field, so a second call keeps the last value and
         * passing null clears it; returning this lets calls chain, as in new
         * Builder().withJobId("j1").withUserId("u1").build().
         */
        public Builder withJobId(String val) {
            jobId = val;
            return this;
        }

        public Builder withName(String val) {
            name = val;
            return this;
        }

        public Builder withTimeStarted(String val) {
            timeStarted = val;
            return this;
        }

        public Builder withTimeEnded(String val) {
            timeEnded = val;
            return this;
        }

        public Builder withStatus(String val) {
            status = val;
            return this;
        }

        /**
         * Takes a boxed Double, so null is accepted and leaves progress out of the written JSON.
         */
        public Builder withProgress(Double val) {
            progress = val;
            return this;
        }

        public Builder withTotalFiles(Integer val) {
            totalFiles = val;
            return this;
        }

        public Builder withProjectId(String val) {
            projectId = val;
            return this;
        }

        public Builder withTotalSize(Long val) {
            totalSize = val;
            return this;
        }

        public Builder withTotalFinished(Integer val) {
            totalFinished = val;
            return this;
        }

        public Builder withUserId(String val) {
            userId = val;
            return this;
        }

        public Builder withSlug(String val) {
            slug = val;
            return this;
        }

        /**
         * Stores the caller's list object; later changes to that list appear in every response
         * built from this builder.
         */
        public Builder withFileTags(List<String> val) {
            fileTags = val;
            return this;
        }

        public Builder withListingStarted(Long val) {
            listingStarted = val;
            return this;
        }

        public Builder withListingEnded(Long val) {
            listingEnded = val;
            return this;
        }

        public Builder withQueueAdded(Long val) {
            queueAdded = val;
            return this;
        }

        public Builder withLocationsCount(Integer val) {
            locationsCount = val;
            return this;
        }

        public Builder withLocationFinished(Integer val) {
            locationFinished = val;
            return this;
        }

        public Builder withVolumeId(String val) {
            volumeId = val;
            return this;
        }

        public Builder withNotificationSource(String val) {
            notificationSource = val;
            return this;
        }

        public Builder withDestinationFolder(String val) {
            destinationFolder = val;
            return this;
        }

        public Builder withJobType(String val) {
            jobType = val;
            return this;
        }

        public Builder withProjectName(String val) {
            projectName = val;
            return this;
        }

        public Builder withDestinationFullPath(String val) {
            destinationFullPath = val;
            return this;
        }

        /**
         * Performs no checks: a fresh builder yields a response with all fields null, which writes
         * as {} because of NON_NULL.
         */
        public NotificationResponse build() {
            return new NotificationResponse(this);
        }
    }

    /**
     * Job id which this notification belongs to
     *
     * @return the jobId
     */
    public String getJobId() {
        return jobId;
    }

    /**
     * Notification name
     *
     * @return the name
     */
    public String getName() {
        return name;
    }

    /**
     * Time the original job started
     *
     * @return the timeStarted
     */
    public String getTimeStarted() {
        return timeStarted;
    }

    /**
     * Time the original job ended
     *
     * @return the timeEnded
     */
    public String getTimeEnded() {
        return timeEnded;
    }

    /**
     * Status of original job
     *
     * @return the status
     */
    public String getStatus() {
        return status;
    }

    /**
     * Original job progress
     *
     * @return the progress
     */
    public Double getProgress() {
        // May be null; unboxing the result into a double without a check throws
        // NullPointerException.
        return progress;
    }

    /**
     * Total number of files in original job
     *
     * @return the totalFiles
     */
    public Integer getTotalFiles() {
        // Same null caveat as getProgress when the result is unboxed into an int.
        return totalFiles;
    }

    /**
     * Project id
     *
     * @return the projectId
     */
    public String getProjectId() {
        return projectId;
    }

    /**
     * Total size of all files in original job
     *
     * @return the totalSize
     */
    public Long getTotalSize() {
        // May be null, so unboxing into a long needs a null check first.
        return totalSize;
    }

    /**
     * Total finished in original job
     *
     * @return the totalFinished
     */
    public Integer getTotalFinished() {
        return totalFinished;
    }

    /**
     * The user that owns the notification
     *
     * @return the userId
     */
    public String getUserId() {
        // One of the two fields that hashCode reads.
        return userId;
    }

    /**
     * Slug of a root folder corresponding to original job
     *
     * @return the slug
     */
    public String getSlug() {
        return slug;
    }

    /**
     * List of file tags belonging to original job
     *
     * @return the fileTags
     */
    public List<String> getFileTags() {
        // Returns the stored list itself; changing it changes this response and any builder or
        // response holding the same list.
        return fileTags;
    }

    /**
     * Time listing of original job started
     *
     * @return the listingStarted
     */
    public Long getListingStarted() {
        return listingStarted;
    }

    /**
     * Time listing of original job ended
     *
     * @return the listingEnded
     */
    public Long getListingEnded() {
        return listingEnded;
    }

    /**
     * Time notification queue added
     *
     * @return the queueAdded
     */
    public Long getQueueAdded() {
        return queueAdded;
    }

    /**
     * Total number of locations for files in original job
     *
     * @return the locationsCount
     */
    public Integer getLocationsCount() {
        return locationsCount;
    }

    /**
     * Number of locations finished for files in original job
     *
     * @return the locationFinished
     */
    public Integer getLocationFinished() {
        return locationFinished;
    }

    /**
     * Volume id corresponding to original job
     *
     * @return the volumeId
     */
    public String getVolumeId() {
        return volumeId;
    }

    /**
     * Source for current notification
     *
     * @return the notificationSource
     */
    public String getNotificationSource() {
        return notificationSource;
    }

    /**
     * Destination folder for current notification
     *
     * @return the destinationFolder
     */
    public String getDestinationFolder() {
        return destinationFolder;
    }

    /**
     * Type of original job
     *
     * @return the jobType
     */
    public String getJobType() {
        return jobType;
    }

    /**
     * Project name
     *
     * @return the projectName
     */
    public String getProjectName() {
        return projectName;
    }

    /**
     * Full destination path for notification
     *
     * @return the destinationFullPath
     */
    public String getDestinationFullPath() {
        return destinationFullPath;
    }

    /**
     * Compares 20 of the 24 fields, from jobId through notificationSource, each null-safely, and
     * returns false at the first difference.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Requires exactly the same runtime class; a null argument returns false.
        if (o == null || getClass() != o.getClass()) return false;

        NotificationResponse that = (NotificationResponse) o;

        // Pattern for each field: if this side is non-null it must equal the other side, otherwise
        // the other side must be null too; for example null vs null passes and "a" vs null fails.
        if (jobId != null ? !jobId.equals(that.jobId) : that.jobId != null) return false;
        if (name != null ? !name.equals(that.name) : that.name != null) return false;
        if (timeStarted != null ? !timeStarted.equals(that.timeStarted) : that.timeStarted != null) return false;
        if (timeEnded != null ? !timeEnded.equals(that.timeEnded) : that.timeEnded != null) return false;
        if (status != null ? !status.equals(that.status) : that.status != null) return false;
        // Double.equals compares bit patterns, so 0.0 and -0.0 differ and two NaN progress values
        // count as equal.
        if (progress != null ? !progress.equals(that.progress) : that.progress != null) return false;
        if (totalFiles != null ? !totalFiles.equals(that.totalFiles) : that.totalFiles != null) return false;
        if (projectId != null ? !projectId.equals(that.projectId) : that.projectId != null) return false;
        if (totalSize != null ? !totalSize.equals(that.totalSize) : that.totalSize != null) return false;
        // Integer.equals compares values, so two separately boxed counts of 1000 still match even
        // though == on them might not.
        if (totalFinished != null ? !totalFinished.equals(that.totalFinished) : that.totalFinished != null)
            return false;
        if (userId != null ? !userId.equals(that.userId) : that.userId != null) return false;
        if (slug != null ? !slug.equals(that.slug) : that.slug != null) return false;
        // List.equals is order-sensitive, so tags ["x","y"] and ["y","x"] make the responses
        // unequal.
        if (fileTags != null ? !fileTags.equals(that.fileTags) : that.fileTags != null) return false;
        if (listingStarted != null ? !listingStarted.equals(that.listingStarted) : that.listingStarted != null)
            return false;
        if (listingEnded != null ? !listingEnded.equals(that.listingEnded) : that.listingEnded != null) return false;
        if (queueAdded != null ? !queueAdded.equals(that.queueAdded) : that.queueAdded != null) return false;
        if (locationsCount != null ? !locationsCount.equals(that.locationsCount) : that.locationsCount != null)
            return false;
        if (locationFinished != null ? !locationFinished.equals(that.locationFinished) : that.locationFinished != null)
            return false;
        if (volumeId != null ? !volumeId.equals(that.volumeId) : that.volumeId != null) return false;
        // Reaching this line means the 19 earlier fields matched; this comparison alone decides
        // the result.
        return notificationSource != null ? notificationSource.equals(that.notificationSource) : that.notificationSource == null;

    }

    /**
     * Hashes only jobId and userId. equals compares both, so equal responses get equal hashes.
     */
    @Override
    public int hashCode() {
        // Worked example: jobId "a" hashes to 97 and a null userId gives 0, so the result is 31 *
        // 97 + 0 = 3007; int overflow simply wraps.
        int result = jobId != null ? jobId.hashCode() : 0;
        result = 31 * result + (userId != null ? userId.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        // Prints all 24 fields, including the four that equals skips; text fields are wrapped in
        // single quotes, so a null one shows as 'null', while numbers and the tag list print bare.
        return "NotificationResponse{" +
                "jobId='" + jobId + '\'' +
                ", name='" + name + '\'' +
                ", timeStarted='" + timeStarted + '\'' +
                ", timeEnded='" + timeEnded + '\'' +
                ", status='" + status + '\'' +
                ", progress=" + progress +
                ", totalFiles=" + totalFiles +
                ", projectId='" + projectId + '\'' +
                ", totalSize=" + totalSize +
                ", totalFinished=" + totalFinished +
                ", userId='" + userId + '\'' +
                ", slug='" + slug + '\'' +
                ", fileTags=" + fileTags +
                ", listingStarted=" + listingStarted +
                ", listingEnded=" + listingEnded +
                ", queueAdded=" + queueAdded +
                ", locationsCount=" + locationsCount +
                ", locationFinished=" + locationFinished +
                ", volumeId='" + volumeId + '\'' +
                ", notificationSource='" + notificationSource + '\'' +
                ", destinationFolder='" + destinationFolder + '\'' +
                ", jobType='" + jobType + '\'' +
                ", projectName='" + projectName + '\'' +
                ", destinationFullPath='" + destinationFullPath + '\'' +
                '}';
    }
}
