package com.selvalio.api.v10.common.data;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * The API's 1.0 session: the same shape as the store's session.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Session extends com.selvalio.vaporstore2.api.auth.Session {
}
