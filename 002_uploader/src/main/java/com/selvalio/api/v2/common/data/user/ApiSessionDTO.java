/*
 * Jackson bean for a login reply: the session ID and the signed-in user, of whom only the username
 * is kept. Any other JSON fields are ignored.
 */
package com.selvalio.api.v2.common.data.user;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * Reply to a username/password login.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ApiSessionDTO {

    /**
     * Null when the reply has no sessionID field.
     */
    private String sessionID;
    private User user;

    public String getSessionID() {
        return sessionID;
    }

    public void setSessionID(String sessionID) {
        this.sessionID = sessionID;
    }

    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class User {

        private String username;

        public String getUsername() {
            return username;
        }

        public void setUsername(String username) {
            this.username = username;
        }
    }
}
