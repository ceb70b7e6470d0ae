/*
 * Declares login by username and password and session lookup by id, both able to throw
 * VSAuthException.
 */
package com.selvalio.vaporstore2.client;

import com.selvalio.vaporstore2.api.auth.Session;
import com.selvalio.vaporstore2.client.exception.VSAuthException;

public interface AuthClient {

	public Session login(String username, String password) throws VSAuthException;

	public Session whois(String sessionId) throws VSAuthException;
}
