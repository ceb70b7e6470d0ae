/*
 * Checks ResponseStatus lookup by numeric code and by name, and the four status-class predicates.
 */
package com.selvalio.http.common.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ResponseStatusTest {

    @Test
    public void looksUpByCode() {
        assertEquals(ResponseStatus.NOT_FOUND, ResponseStatus.getStatus(404));
        // A code with no constant, 302 here, and a null code both map to UNKNOWN rather than
        // throwing.
        assertEquals(ResponseStatus.UNKNOWN, ResponseStatus.getStatus(302));
        assertEquals(ResponseStatus.UNKNOWN, ResponseStatus.getStatus((Integer) null));
    }

    @Test
    public void looksUpByName() {
        // The lowercase name "internal_error" finds INTERNAL_ERROR; a null name gives UNKNOWN, as
        // a null code does.
        assertEquals(ResponseStatus.INTERNAL_ERROR, ResponseStatus.getStatus("internal_error"));
        assertEquals(ResponseStatus.UNKNOWN, ResponseStatus.getStatus((String) null));
    }

    @Test(expected = IllegalArgumentException.class)
    public void unknownNameThrows() {
        // Unlike the numeric lookup, an unknown name throws instead of returning UNKNOWN.
        ResponseStatus.getStatus("teapot");
    }

    @Test
    public void classChecks() {
        assertTrue(ResponseStatus.CREATED.isSuccess());
        assertTrue(ResponseStatus.CONFLICT.isClientError());
        assertTrue(ResponseStatus.GATEWAY_TIMEOUT.isServerError());
        assertFalse(ResponseStatus.OK.isClientError());
        ResponseStatus unknown = ResponseStatus.UNKNOWN;
        // UNKNOWN must fall in none of the four classes, so no check may treat it as a success or
        // an error.
        assertFalse(unknown.isSuccess() || unknown.isRedirection() || unknown.isClientError() || unknown.isServerError());
    }
}
