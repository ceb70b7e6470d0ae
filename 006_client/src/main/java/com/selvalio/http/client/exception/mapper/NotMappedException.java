/*
 * Unchecked error raised when an exception class has no mapping and no default; the message names
 * that class.
 */
package com.selvalio.http.client.exception.mapper;

public class NotMappedException extends RuntimeException {

	private static final long serialVersionUID = -94783948858954397L;

	public NotMappedException(Class<?> exception) {
		super(String.format("Exception %s is not mapped.", exception.getName()));
	}
	
}
