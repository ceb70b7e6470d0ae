package com.selvalio.cli.uploader.auth;

/**
 * Credentials read from the auth file; each is null when the file does not hold it.
 */
class AuthFileContent {

    private final String username;
    private final String password;
    private final String authToken;

    AuthFileContent(String username, String password, String authToken) {
        this.username = username;
        this.password = password;
        this.authToken = authToken;
    }

    static AuthFileContent empty() {
        return new AuthFileContent(null, null, null);
    }

    String getUsername() {
        return username;
    }

    String getPassword() {
        return password;
    }

    String getAuthToken() {
        return authToken;
    }
}
