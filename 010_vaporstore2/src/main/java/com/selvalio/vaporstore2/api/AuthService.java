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
     * requestedRights must be at least 1, and both the target username and the caller's session
     * are required.
     */
    SessionPre2_21 elevate(@NotEmpty String username, @NotNull URI authId, @NotNull @Min(1) long requestedRights, @NotNull Session session)
            throws AccessDeniedException, NotFoundException;

    SessionPre2_21 whoami(@NotNull Session session);

    /**
     * Looks up a user by name alone, without any session argument.
     */
    SessionPre2_21 whois(@NotEmpty String username) throws UnauthorizedException;

}
