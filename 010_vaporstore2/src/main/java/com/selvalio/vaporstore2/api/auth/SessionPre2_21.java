/*
 * Mutable holder for a session with a nested user, filled through a no-argument constructor and
 * getter and setter pairs. Fields stay null, zero or false until set, and nothing validates them.
 */
package com.selvalio.vaporstore2.api.auth;

import java.net.URI;

/**
 * Session as the auth endpoints send it: the user travels as a nested object. Session(SessionPre2_21)
 * flattens it.
 */
public class SessionPre2_21 {
    private String id;
    private User user;
    /**
     * Kept as a URI, so text that is not a valid URI cannot be stored here.
     */
    private URI authorization;
    /**
     * A primitive long, so it is 0 when never set.
     */
    private long duration;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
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

    /**
     * Static, so it can be created without an enclosing session, as bean-style creation through a
     * no-argument constructor requires.
     */
    public static class User {
        private String id;
        private String username;
        private String email;
        /**
         * Primitive booleans read false when never set, so a missing value looks the same as an
         * explicit false.
         */
        private boolean superuser;
        private boolean inactive;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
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
            return superuser;
        }

        public void setSuperuser(boolean superuser) {
            this.superuser = superuser;
        }

        public boolean isInactive() {
            return inactive;
        }

        public void setInactive(boolean inactive) {
            this.inactive = inactive;
        }
    }
}
