/*
 * Authenticates against VaporStoreService and converts its SessionPre2_21 results into Session
 * objects. login maps both BadRequestException and UnauthorizedException to VSAuthException with
 * distinct messages; whois maps only UnauthorizedException, reported as a missing session. The
 * service exception stays attached as the cause.
 */
package com.selvalio.vaporstore2.client.impl.auth;

import com.google.inject.Inject;
import com.selvalio.vaporstore2.api.VaporStoreService;
import com.selvalio.vaporstore2.api.auth.Session;
import com.selvalio.vaporstore2.api.auth.SessionPre2_21;
import com.selvalio.vaporstore2.api.exception.BadRequestException;
import com.selvalio.vaporstore2.api.exception.UnauthorizedException;
import com.selvalio.vaporstore2.client.AuthClient;
import com.selvalio.vaporstore2.client.exception.VSAuthException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AuthClientImpl implements AuthClient {
    private static final Logger logger = LoggerFactory.getLogger(AuthClientImpl.class);
    
    @Inject
    private VaporStoreService vs;

    @Override
	public Session login(String username, String password) throws VSAuthException {
    	SessionPre2_21 session;
        try {
            session = vs.login(username, password);
        } catch (BadRequestException e) {
            throw new VSAuthException("Login call was incorrect.", e);
        } catch (UnauthorizedException e) {
            throw new VSAuthException("Login call was unauthorized.", e);
		}
        // Reached only when the service call returned without throwing; the older session form is
        // wrapped in the current Session type.
        return new Session(session); 
    }
 
    @Override
    public Session whois(String sessionId) throws VSAuthException {
        SessionPre2_21 session;
        try {
            session = vs.whois(sessionId);
        } catch (UnauthorizedException e) {
            throw new VSAuthException("Session not found.", e);
        }
        return new Session(session); 
    }
    
}
