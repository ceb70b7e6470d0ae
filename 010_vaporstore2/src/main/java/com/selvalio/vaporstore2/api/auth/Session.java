/*
 * Holds the identity, permission flags, optional authorization URI, duration and tags of an
 * authenticated session. Instances are built from field values through one of three constructors,
 * or converted from a SessionPre2_21, and are then read and changed through plain getters and
 * setters. Equality and hashing use the id alone, so two sessions with the same id but different
 * users or flags compare equal.
 */
package com.selvalio.vaporstore2.api.auth;

import java.net.URI;
import java.util.Collections;
import java.util.Set;

public class Session {

    private String id;

    private String userId;

    private String username;

    private String email;

    private boolean isSuperuser;

    private boolean isInactive;

    private URI authorization;

    /**
     * Set to Long.MAX_VALUE by the two constructors that take no authorization URI.
     */
    private long duration;

    private Set<String> tags;

    public Session() {
    }

    /**
     * Flattens the nested user of the older session shape into top-level fields; tags is not
     * assigned on this path and stays null, while every field constructor sets a non-null set, so
     * readers of getTags should handle both.
     */
    public Session(SessionPre2_21 oldSession) {
        this.id = oldSession.getId();
        this.userId = oldSession.getUser().getId();
        this.username = oldSession.getUser().getUsername();
        this.email = oldSession.getUser().getEmail();
        this.isSuperuser = oldSession.getUser().isSuperuser();
        this.isInactive = oldSession.getUser().isInactive();
        this.authorization = oldSession.getAuthorization();
        this.duration = oldSession.getDuration();
    }

    /**
     * Session with no authorization URI: duration is Long.MAX_VALUE and tags is an immutable empty
     * set, so adding to getTags() throws UnsupportedOperationException until setTags replaces it.
     */
    public Session(String id,
                   String userId,
                   String username,
                   String email,
                   boolean isSuperuser,
                   boolean isInactive) {

        this.id = id;
        this.userId = userId;
        this.username = username;
        this.email = email;
        this.isSuperuser = isSuperuser;
        this.isInactive = isInactive;
        this.authorization = null;
        this.duration = Long.MAX_VALUE;
        this.tags = Collections.emptySet();
    }

    /**
     * Like the constructor above, but stores the caller's tag set by reference, so later changes
     * to that set show through getTags.
     */
    public Session(String id,
                   String userId,
                   String username,
                   String email,
                   boolean isSuperuser,
                   boolean isInactive,
                   Set<String> tags) {
        this.id = id;
        this.userId = userId;
        this.username = username;
        this.email = email;
        this.isSuperuser = isSuperuser;
        this.isInactive = isInactive;
        this.authorization = null;
        this.duration = Long.MAX_VALUE;
        this.tags = tags;
    }

    /**
     * Session with an authorization URI and duration; superuser and inactive are forced to false
     * and tags starts as an immutable empty set.
     */
    public Session(String id,
                   String userId,
                   String username,
                   String email,
                   URI authorization,
                   long duration) {
        this.id = id;
        this.userId = userId;
        this.username = username;
        this.email = email;
        this.isSuperuser = false;
        this.isInactive = false;
        this.authorization = authorization;
        this.duration = duration;
        this.tags = Collections.emptySet();
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public boolean isSuperuser() {
        return isSuperuser;
    }

    public void setSuperuser(boolean isSuperuser) {
        this.isSuperuser = isSuperuser;
    }

    public boolean isInactive() {
        return isInactive;
    }

    public void setInactive(boolean isInactive) {
        this.isInactive = isInactive;
    }

    public URI getAuthorization() {
        return authorization;
    }

    public void setAuthorization(URI authorization) {
        this.authorization = authorization;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public Set<String> getTags() {
        return tags;
    }

    public void setTags(Set<String> tags) {
        this.tags = tags;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof Session)) return false;

        Session session = (Session) o;

        // Only ids are compared, and two null ids count as equal; all other fields are ignored.
        return id == null ? session.id == null : id.equals(session.id);
    }

    @Override
    public int hashCode() {
        // Matches equals by hashing the id alone, giving 0 when it is null.
        return this.id != null ? this.id.hashCode() : 0;
    }
}
