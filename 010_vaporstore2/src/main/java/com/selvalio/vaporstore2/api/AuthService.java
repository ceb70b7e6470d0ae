package com.selvalio.vaporstore2.api;

import com.selvalio.vaporstore2.api.auth.Session;
import com.selvalio.vaporstore2.api.auth.SessionPre2_21;
import com.selvalio.vaporstore2.api.exception.AccessDeniedException;
import com.selvalio.vaporstore2.api.exception.NotFoundException;
import com.selvalio.vaporstore2.api.exception.UnauthorizedException;

import java.net.URI;

import javax.validation.constraints.Min;
import javax.validation.constraints.NotNull;

import org.hibernate.validator.constraints.NotEmpty;

public interface AuthService {

    SessionPre2_21 login(@NotEmpty String username, @NotEmpty String password);

    /**
     * duration must be at least 1, and both the target session id and the caller's session
     * are required.
     */
    SessionPre2_21 elevate(@NotEmpty String targetSessionId, @NotNull URI authId, @NotNull @Min(1) long duration, @NotNull Session session)
            throws AccessDeniedException, NotFoundException;

    SessionPre2_21 whoami(@NotNull Session session);

    /**
     * Looks up the session with the given id, without a session of the caller's own.
     */
    SessionPre2_21 whois(@NotEmpty String sessionId) throws UnauthorizedException;

}
