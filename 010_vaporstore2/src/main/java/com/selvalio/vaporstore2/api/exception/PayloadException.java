/*
 * Exposes an optional object attached to an exception; VaporStoreException implements it.
 */
package com.selvalio.vaporstore2.api.exception;

public interface PayloadException {
    Object getPayload();
}
