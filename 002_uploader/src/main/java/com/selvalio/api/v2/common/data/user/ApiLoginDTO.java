/*
 * Carries a username and password for a login call; both are fixed at construction and read back
 * through getters.
 */
package com.selvalio.api.v2.common.data.user;

public class ApiLoginDTO {

    private final String username;
    private final String password;

    public ApiLoginDTO(String username, String password) {
        this.username = username;
        this.password = password;
    }

    public String getUsername() {
        return username;
    }

    public String getPassword() {
        return password;
    }
}
