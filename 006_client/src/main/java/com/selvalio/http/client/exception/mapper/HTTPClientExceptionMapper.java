/*
 * Translates an HTTPClientException into a client-defined exception of type S by reflection.
 * Callers register pairs fluently with map(from).to(target) and may set a fallback with
 * setDefaultException, then call getException. It looks up the target by the exception's exact
 * runtime class, finds the target's public String constructor, caching it per class, and builds it
 * from the original message. With neither a mapping nor a default it throws NotMappedException;
 * reflection failures are logged and rethrown as RuntimeException.
 */
package com.selvalio.http.client.exception.mapper;

import com.selvalio.http.client.exception.HTTPClientException;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 
 * HTTPClientExceptionMapper is a fluent mapper that maps a HTTPClientException to a specified exception
 * 
 * Clients should create an implementation of this class and map any HTTPClientException subclass to their own exception
 *
 *
 * @param <S> Base type of the exceptions defined by a client
 */
public abstract class HTTPClientExceptionMapper<S extends Exception> {
	private static final Logger logger = LoggerFactory.getLogger(HTTPClientExceptionMapper.class);
	/**
	 * Keyed by exact class: a mapping for ClientErrorHTTPException does not apply to a
	 * BadRequestHTTPException. Calling to() again for the same source replaces the earlier target.
	 */
	protected final Map<Class<? extends HTTPClientException>, Class<? extends S>> registeredExceptions = new HashMap<Class<? extends HTTPClientException>, Class<? extends S>>();
	/**
	 * Filled lazily by getException; only mapped targets are cached, and the default's constructor
	 * is looked up on every use.
	 */
	protected final Map<Class<? extends S>, Constructor<? extends S>> cachedConstructors = new HashMap<Class<? extends S>, Constructor<? extends S>>();
	protected Class<? extends S> defaultException;

	/**
	 * Holds the source class between map() and to(); nothing is registered until to() is called.
	 */
	public class ClientSpecificMapper {
		
		private Class<? extends HTTPClientException> from;
		
		private ClientSpecificMapper(Class<? extends HTTPClientException> from) {
			this.from = from;
		}
		
		public void to(Class<? extends S> clientSpecificException) {
			registeredExceptions.put(from, clientSpecificException);
		}
		
	}
	
	public ClientSpecificMapper map(Class<? extends HTTPClientException> httpClientExceptionClass) {
		return new ClientSpecificMapper(httpClientExceptionClass);
	}
	
	public S getException(HTTPClientException exc) throws NotMappedException {
		Class<? extends Exception> httpExceptionClass = exc.getClass();
		Class<? extends S> clientSpecificExceptionClass = registeredExceptions.get(httpExceptionClass);
		try {
			if (clientSpecificExceptionClass == null) {
				if (defaultException == null) {
					throw new NotMappedException(httpExceptionClass);
				} else {
					logger.warn("Specified exception: {} is not mapped, throwing a default exception: {}.",
							exc.getClass().getName(),
							defaultException.getName());
					// Assigned so the catch blocks below name the default class in their logs
					// instead of dereferencing null.
					clientSpecificExceptionClass = defaultException;
					// Needs a public one-String constructor. Only the message is passed on, so the
					// original's status, data and cause are not carried over.
					Constructor<? extends S> defaultConstructor = defaultException.getConstructor(String.class);
					return defaultConstructor.newInstance(exc.getMessage());
				}
			}
			
			Constructor<? extends S> clientSpecificExceptionConstructor = cachedConstructors.get(clientSpecificExceptionClass);
			if (clientSpecificExceptionConstructor == null) {
				// getConstructor finds only public constructors, so a target without a public
				// (String) constructor ends in the NoSuchMethodException branch.
				clientSpecificExceptionConstructor = clientSpecificExceptionClass.getConstructor(String.class);
				cachedConstructors.put(clientSpecificExceptionClass, clientSpecificExceptionConstructor);
			}
			
			return clientSpecificExceptionConstructor.newInstance(exc.getMessage());
		} catch (SecurityException e) {
			logger.error(
					String.format("Couldn't instantiate client exception for security reasons[exception class %s, reason %s]",
					clientSpecificExceptionClass.toString(), e.getMessage()));
			throw new RuntimeException(e);
		} catch (NoSuchMethodException e) {
			logger.error(
					String.format("Couldn't instantiate client exception because constructor doesn't exist[exception %s]",
							clientSpecificExceptionClass.toString()));
			throw new RuntimeException(e);
		} catch (IllegalArgumentException e) {
			logger.error(
					String.format("Couldn't instantiate client exception because constructor argument is invalid."));
			throw new RuntimeException(e);
		} catch (InstantiationException e) {
			logger.error(
					String.format("Couldn't instantiate client exception because declared class is abstract[%s]",
							clientSpecificExceptionClass.toString()));
			throw new RuntimeException(e);
		} catch (IllegalAccessException e) {
			logger.error(
					String.format("IllegalAccesException while instantiating %s.",
							clientSpecificExceptionClass.toString()));
			throw new RuntimeException(e);
		} catch (InvocationTargetException e) {
			logger.error(
					String.format("The underlying class constructor threw an exception[class %s, exception thrown %s]",
							clientSpecificExceptionClass.toString(),
							e.getTargetException().getMessage()));
			throw new RuntimeException(e);
		}
	}
	
	public void setDefaultException(Class<? extends S> defaultException) {
		this.defaultException = defaultException;
	}
}
