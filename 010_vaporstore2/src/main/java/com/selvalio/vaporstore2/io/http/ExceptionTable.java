/*
 * Maps exception classes to HTTP statuses and back, so a thrown exception becomes a response
 * status and a received status code becomes an exception class. The static block fills both maps
 * once through registerException; getStatus walks up the superclass chain, and getExceptionClass
 * scans by numeric code.
 */
package com.selvalio.vaporstore2.io.http;

import com.selvalio.http.common.data.ResponseStatus;
import com.selvalio.vaporstore2.api.exception.AccessDeniedException;
import com.selvalio.vaporstore2.api.exception.BadRequestException;
import com.selvalio.vaporstore2.api.exception.ConflictingOperationException;
import com.selvalio.vaporstore2.api.exception.IllegalValueException;
import com.selvalio.vaporstore2.api.exception.InsufficientVespeneGasException;
import com.selvalio.vaporstore2.api.exception.InvalidNodeTypeException;
import com.selvalio.vaporstore2.api.exception.NotFoundException;
import com.selvalio.vaporstore2.api.exception.ServiceUnavailableException;
import com.selvalio.vaporstore2.api.exception.StoreException;
import com.selvalio.vaporstore2.api.exception.UnauthorizedException;

import java.util.HashMap;
import java.util.Map;

import javax.ws.rs.core.Response.Status;
import javax.ws.rs.core.Response.StatusType;

public class ExceptionTable {
	
	private final static HashMap<Class<? extends RuntimeException>, StatusType> classToStatusMap = new HashMap<>();
	/**
	 * Keeps one class per status, the first one registered for it, while classToStatusMap lets
	 * several classes share a status.
	 */
	private final static HashMap<StatusType, Class<? extends RuntimeException>> statusToClassMap = new HashMap<>();
	
	static {
		// Order counts here: BadRequestException comes first, so a 400 maps back to it, not to
		// IllegalValueException or IllegalArgumentException.
		registerException(BadRequestException.class, Status.BAD_REQUEST);
		registerException(IllegalValueException.class, Status.BAD_REQUEST);
		registerException(IllegalArgumentException.class, Status.BAD_REQUEST);
		registerException(UnauthorizedException.class, Status.UNAUTHORIZED);
		registerException(AccessDeniedException.class, Status.FORBIDDEN);
		registerException(InvalidNodeTypeException.class, Status.PRECONDITION_FAILED);
		registerException(ConflictingOperationException.class, Status.CONFLICT);
		registerException(NotFoundException.class, Status.NOT_FOUND);
		registerException(InsufficientVespeneGasException.class, ResponseStatus.PAYMENT_REQUIRED);
		registerException(StoreException.class, ResponseStatus.BAD_GATEWAY);
		registerException(ServiceUnavailableException.class, ResponseStatus.SERVICE_UNAVAILABLE);
	}
	
	private static void registerException(Class<? extends RuntimeException> clazz, StatusType status) {
		classToStatusMap.put(clazz, status);
		
		if (!statusToClassMap.containsKey(status)) {
			statusToClassMap.put(status, clazz);
		}
	}
	
	/**
	 * Tries the class, then each superclass in turn. Example: an unregistered subclass of
	 * NotFoundException gets NOT_FOUND one step up. Once the parent is no longer a
	 * RuntimeException, as for RuntimeException itself, the answer is INTERNAL_SERVER_ERROR, which
	 * ends the loop.
	 */
	public static StatusType getStatus(Class<? extends RuntimeException> clazz) {
		StatusType status = null;
		while(status == null) {
			status = classToStatusMap.get(clazz);
			if(null == status) {
				if(RuntimeException.class.isAssignableFrom(clazz.getSuperclass())) {
					clazz = clazz.getSuperclass().asSubclass(RuntimeException.class);
				} else {
					status = Status.INTERNAL_SERVER_ERROR;
				}
			}
		}
		return status;
	}

	
	public static StatusType getStatus(RuntimeException e) {
		return getStatus(e.getClass());
	}
	
	/**
	 * Compares numeric codes rather than keys, since the keys mix Status and ResponseStatus
	 * values. Example: 404 gives NotFoundException, while an unregistered code such as 418 gives
	 * RuntimeException.class.
	 */
	public static Class<? extends RuntimeException> getExceptionClass(int statusCode) {
		for(Map.Entry<StatusType, Class<? extends RuntimeException>> entry : statusToClassMap.entrySet()) {
			if (entry.getKey().getStatusCode() == statusCode) {
				return entry.getValue();
			}
		}
		return RuntimeException.class;
	}
}
