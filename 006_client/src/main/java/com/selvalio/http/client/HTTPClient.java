/*
 * Wraps a Jersey client bound to one base URL. It sends JSON or form requests and turns the
 * response bodies into objects through a ResponseReader. Construction checks the scheme and builds
 * the Jersey client once, with redirects, JSON providers and, for https, an SSL context; every
 * later call goes through that client. Callers first get a WebResource from buildResource, then
 * pass it to get, post, put or delete, which all funnel into one private invoke that adds headers,
 * reads the body as a string and hands it to the reader. Jersey errors are mapped to
 * HTTPClientException types by HTTPClientExceptionFactory, and download streams a binary body to
 * an output instead of parsing it.
 */
package com.selvalio.http.client;

import com.selvalio.http.client.exception.HTTPClientConfigException;
import com.selvalio.http.client.exception.HTTPClientException;
import com.selvalio.http.client.exception.HTTPClientExceptionFactory;
import com.selvalio.http.client.exception.io.HTTPClientIOException;
import com.selvalio.http.client.proxy.ProxiedHTTPURLConnectionFactory;
import com.selvalio.http.client.reader.ResponseReader;
import com.selvalio.http.common.provider.ObjectMapperProvider;
import com.sun.jersey.api.client.Client;
import com.sun.jersey.api.client.ClientHandlerException;
import com.sun.jersey.api.client.ClientResponse;
import com.sun.jersey.api.client.UniformInterfaceException;
import com.sun.jersey.api.client.WebResource;
import com.sun.jersey.api.client.WebResource.Builder;
import com.sun.jersey.api.client.config.ClientConfig;
import com.sun.jersey.api.client.config.DefaultClientConfig;
import com.sun.jersey.api.client.filter.ClientFilter;
import com.sun.jersey.client.urlconnection.HTTPSProperties;
import com.sun.jersey.client.urlconnection.URLConnectionClientHandler;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Type;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Collections;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.ws.rs.HttpMethod;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.MultivaluedMap;
import javax.ws.rs.ext.ContextResolver;

import org.apache.commons.io.IOUtils;
import org.codehaus.jackson.jaxrs.JacksonJsonProvider;
import org.codehaus.jackson.map.ObjectMapper;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 
 * HTTP client class.
 *
 */
public class HTTPClient {
    
    /**
     * Used only by download, to log failures while closing streams.
     */
    private static final Logger logger = LoggerFactory.getLogger(HTTPClient.class);

    /**
     * Base URL as produced by URL.toString(); buildResourcePath prefixes every resource path with
     * it unchanged, so no slash is inserted between them.
     */
    private final String url;

    /**
     * Created once in the constructor and shared by every request and every WebResource this
     * instance builds.
     */
    private final Client client;

    /**
     * Turns JSON bodies into typed results, and is also handed to the exception factory for HTTP
     * error responses.
     */
    private final ResponseReader responseReader;

    /**
     * Constructs a client that uses base URL, e.g.:
     * <code>http(s)://someservice.example</code> or
     * <code>http(s)://someservice.example/v1/resource1</code>
     * @param url base url, e.g. http://someservice.example/resources/
     * @param responseReader responseReader the provider of the reader to read json into POJO.
     */
    public HTTPClient(String url, ResponseReader responseReader) {
        // A string that URL cannot parse fails in toURL with IllegalArgumentException before the
        // main constructor runs.
        this(toURL(url), responseReader);
    }

    /**
     * Constructs a client that uses base URL, e.g.:
     * <code>http(s)://someservice.example</code> or
     * <code>http(s)://someservice.example/v1/resource1</code>
     * @param host service host, e.g. <i>someservice.example</i>
     * @param port service port, e.g. <i>8080</i>
     * @param isSecure use secure connection (<i>https</i>) or not
     * @param responseReader responseReader the provider of the reader to read json into POJO.
     */
    public HTTPClient(String host, int port, boolean isSecure, ResponseReader responseReader) {
        this(toURL(host, port, isSecure), responseReader);
    }

    /**
     * Constructs a client that uses the provided base url.
     * @param url base url, e.g. <i>http://someservice.example</i>
     * @param responseReader responseReader the provider of the reader to read json into POJO.
     */
    public HTTPClient(URL url, ResponseReader responseReader) {
        if (!url.getProtocol().equalsIgnoreCase("http") && !url.getProtocol().equalsIgnoreCase("https"))
            throw new IllegalArgumentException("Invalid protocol (" + url.getProtocol() + "), HTTP or HTTPS expected");
        
        // createClient calls the overridable getObjectMapperProvider and getCustomClasses, so
        // subclass overrides run while this constructor is still executing and cannot rely on
        // subclass fields being set.
        this.client = createClient(url.getProtocol().equalsIgnoreCase("https"));

        this.url = url.toString();
        
        this.responseReader = responseReader;
    }
    
    /**
	 * Add custom filter to the client.
	 */
	public void addFilter(ClientFilter clientFilter) {
		// The filter is registered on the shared Jersey client, not on a single resource.
		client.addFilter(clientFilter);
	}
    
    //----- GET
    
    public <T> T get(Class<T> clazz, WebResource resource) throws HTTPClientException {
        // The cast is unchecked: the value is whatever responseReader builds for clazz, and a
        // mismatch appears as ClassCastException where the caller assigns it.
        return (T) invoke(HttpMethod.GET, clazz, resource);
    }

    public Object get(Type type, WebResource resource) throws HTTPClientException {
        // Type overloads accept generic types such as a parameterized List, which a Class cannot
        // express; the result is returned as Object.
        return invoke(HttpMethod.GET, type, resource);
    }
    
	public Object get(Type type, WebResource resource, Map<String, String> headers) throws HTTPClientException {
		return invoke(HttpMethod.GET, type, resource, headers);
	}
    
    //----- POST
    
    public <T> T post(Class<T> clazz, WebResource resource) throws HTTPClientException {
        return (T) invoke(HttpMethod.POST, clazz, resource);
    }

    public Object post(Type type, WebResource resource) throws HTTPClientException {
        return invoke(HttpMethod.POST, type, resource);
    }

    public <T> T post(Class<T> clazz, WebResource resource, Object object) throws HTTPClientException {
        // Object bodies are sent as application/json and serialized by the Jackson provider
        // registered in createClient.
        return (T) invoke(HttpMethod.POST, clazz, resource, object, MediaType.APPLICATION_JSON_TYPE, null);
    }

    public <T> T post(Type type, WebResource resource, Object object) throws HTTPClientException {
        return (T) invoke(HttpMethod.POST, type, resource, object, MediaType.APPLICATION_JSON_TYPE, null);
    }

    public <T> T post(Class<T> clazz, WebResource resource, MultivaluedMap<String, String> formParams) throws HTTPClientException {
        // Form parameters go out as application/x-www-form-urlencoded, yet the response is still
        // requested and parsed as JSON.
        return (T) invoke(HttpMethod.POST, clazz, resource, formParams, MediaType.APPLICATION_FORM_URLENCODED_TYPE, null);
    }
    
    public Object post(Type type, WebResource resource, MultivaluedMap<String, String> formParams) throws HTTPClientException {
        return invoke(HttpMethod.POST, type, resource, formParams, MediaType.APPLICATION_FORM_URLENCODED_TYPE, null);
    }
    
	public <T> T post(Class<T> clazz, WebResource resource, Map<String, String> headers) throws HTTPClientException {
		// No body is sent; only the given headers are added to the POST.
		return (T) invoke(HttpMethod.POST, clazz, resource, headers);
	}
	
    public <T> T post(Class<T> clazz, WebResource resource, Object object, Map<String, String> headers) throws HTTPClientException {
        return (T) invoke(HttpMethod.POST, clazz, resource, object, MediaType.APPLICATION_JSON_TYPE, headers);
    }

    public Object post(Type type, WebResource resource, Object object, Map<String, String> headers) throws HTTPClientException {
        return invoke(HttpMethod.POST, type, resource, object, MediaType.APPLICATION_JSON_TYPE, headers);
    }

    public <T> T post(Class<T> clazz, WebResource resource, MultivaluedMap<String, String> formParams, Map<String, String> headers) throws HTTPClientException {
        return (T) invoke(HttpMethod.POST, clazz, resource, formParams, MediaType.APPLICATION_FORM_URLENCODED_TYPE, headers);
    }
    
    public Object post(Type type, WebResource resource, MultivaluedMap<String, String> formParams, Map<String, String> headers) throws HTTPClientException {
        return invoke(HttpMethod.POST, type, resource, formParams, MediaType.APPLICATION_FORM_URLENCODED_TYPE, headers);
    }
	
    public Object post(Type type, WebResource resource, Map<String, String> headers) throws HTTPClientException {
        return invoke(HttpMethod.POST, type, resource, headers);
    }
    
    //----- PUT
    
    public <T> T put(Class<T> clazz, WebResource resource) throws HTTPClientException {
        return (T) invoke(HttpMethod.PUT, clazz, resource);
    }

    public Object put(Type type, WebResource resource) throws HTTPClientException {
        return invoke(HttpMethod.PUT, type, resource);
    }

    public <T> T put(Class<T> clazz, WebResource resource, Object object) throws HTTPClientException {
        return (T) invoke(HttpMethod.PUT, clazz, resource, object, MediaType.APPLICATION_JSON_TYPE, null);
    }

    public Object put(Type type, WebResource resource, Object object) throws HTTPClientException {
        return invoke(HttpMethod.PUT, type, resource, object, MediaType.APPLICATION_JSON_TYPE, null);
    }

	public Object put(Type type, WebResource resource, Object object, Map<String, String> headers) throws HTTPClientException {
		return invoke(HttpMethod.PUT, type, resource, object, MediaType.APPLICATION_JSON_TYPE, headers);
	}
	
    //----- DELETE

    public <T> T delete(Class<T> clazz, WebResource resource) throws HTTPClientException {
        // DELETE sends no entity, but the JSON content type is still set on the request.
        return (T) invoke(HttpMethod.DELETE, clazz, resource, null, MediaType.APPLICATION_JSON_TYPE, null);
    }

    public Object delete(Type type, WebResource resource) throws HTTPClientException {
        return invoke(HttpMethod.DELETE, type, resource, null, MediaType.APPLICATION_JSON_TYPE, null);
    }

    public Object delete(Type type, WebResource resource, Map<String, String> headers) throws HTTPClientException {
        return invoke(HttpMethod.DELETE, type, resource, null, MediaType.APPLICATION_JSON_TYPE, headers);
    }
    
    public void download(WebResource resource, String targetPath) throws HTTPClientException, FileNotFoundException {
		download(resource, new File(targetPath));
	}

	public void download(WebResource resource, File targetFile) throws HTTPClientException, FileNotFoundException {
		// The file is created or truncated before the request is sent, so it exists even when the
		// download then fails. It is closed here too, as a failed request leaves it open.
		FileOutputStream output = new FileOutputStream(targetFile);
		try {
			download(resource, output);
		} finally {
			IOUtils.closeQuietly(output);
		}
	}
	
    public void download(WebResource resource, OutputStream output) throws HTTPClientException {
        // Asks for application/octet-stream, unlike invoke, which always asks for JSON.
        Builder resourceBuilder = resource.accept(MediaType.APPLICATION_OCTET_STREAM);
        ClientResponse clientResponse;
        try {
            // Requesting ClientResponse makes Jersey return the response for any status, so error
            // statuses must be checked by hand below.
            clientResponse = resourceBuilder.get(ClientResponse.class);
            if (clientResponse.getStatus() >= 300) {
                // Any status from 300 up, e.g. 404 or 500, is wrapped so the catch below maps it
                // the same way invoke's errors are mapped.
                throw new UniformInterfaceException(clientResponse);
            }
        } catch (UniformInterfaceException e) {
            throw HTTPClientExceptionFactory.getException(e, responseReader);
        } catch (ClientHandlerException e) {
            // ClientHandlerException covers transport failures such as a refused connection, where
            // no HTTP response exists.
            throw HTTPClientExceptionFactory.getException(e);
        }
        
        BufferedOutputStream out = null;
        
        try {
            // Stream file
            out = new BufferedOutputStream(output);
            // Copies until the end of the entity stream; if it fails midway, the bytes already
            // written stay in the output.
            IOUtils.copy(clientResponse.getEntityInputStream(), out);
        } catch (IOException ex) {
            throw new HTTPClientIOException("Failed to download resource " + resource.toString(), ex);
        } finally {
            try {
                // Releases the response's connection; a failure here is only logged, so it cannot
                // replace an exception thrown by the copy.
                clientResponse.close();    
            } catch (ClientHandlerException e) {
                logger.error("Failed to close input io for resource " + resource.toString(), e);
            }
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    logger.error("Failed to close output io", e);
                }
            }
        }
    }

    /**
     * @param resourcePath example: /v1/tasks
     * @param params parameters like task ids etc, will be appended to resourcePath
     */
    public WebResource buildResource(String resourcePath, String... params) {
		// The resulting WebResource uses the shared client, so filters and providers on it apply
		// to requests made through it.
		return client.resource(buildResourcePath(resourcePath, params));
	}

	public String getBaseUrl() {
        return url;
    }
    
    /**
     * Subclasses override this hook and getCustomClasses to change the JSON mapper or add JAX-RS
     * providers; both are read only once, while the constructor builds the client.
     */
    protected Class<? extends ContextResolver<ObjectMapper>> getObjectMapperProvider() {
        return ObjectMapperProvider.class;
    }
    
    protected Set<Class<?>> getCustomClasses() {
		return Collections.emptySet();
	}

    private String buildResourcePath(String resourcePath, String[] params) {
        StringBuilder resourceURL = new StringBuilder(url);
        // resourcePath is appended exactly as given, so it needs its own leading slash unless the
        // base URL ends with one.
        resourceURL.append(resourcePath);
        
        for (String param : params) {
            if (param != null) {
                if (!param.startsWith("/")) {
                    resourceURL.append("/");
                }
                resourceURL.append(param);
            }
        }
        
        return resourceURL.toString();
    }

    private Object invoke(String method, Type responseType, WebResource resource) throws HTTPClientException {
        return invoke(method, responseType, resource, null,	MediaType.APPLICATION_JSON_TYPE, null);
    }

    private Object invoke(String method, Type responseType, WebResource resource, Map<String, String> headers) throws HTTPClientException {
        return invoke(method, responseType, resource, null,	MediaType.APPLICATION_JSON_TYPE, headers);
    }
    
    private Object invoke(String	method, Type responseType, WebResource resource, Object input, MediaType type,
			Map<String, String> headers) throws HTTPClientException {
        // Content-Type is set on every call, even for GET and DELETE with no entity, and Accept is
        // always JSON.
        Builder resourceBuilder = resource.type(type).accept(MediaType.APPLICATION_JSON);
        
        if (headers != null) {
			for (Entry<String, String> entry : headers.entrySet()) {
				// Each map entry becomes one request header value added to the builder.
				resourceBuilder.header(entry.getKey(), entry.getValue());
			}
		}

        String json;
        try {
            // The body is read as a raw String so that the ResponseReader, not Jersey, does the
            // JSON mapping; a null input sends no entity.
            json = resourceBuilder.method(method, String.class, input);
        } catch (UniformInterfaceException e) {
            // Jersey throws for statuses of 300 and up, and also for 204, because a String entity
            // was requested but the response has none.
            ClientResponse clientResponse = e.getResponse();
            if (clientResponse.getStatus() == ClientResponse.Status.NO_CONTENT.getStatusCode()) {
                // No content is successful
                json = null;
            } else {
                throw HTTPClientExceptionFactory.getException(e, responseReader);
            }
        } catch (ClientHandlerException e) {
            throw HTTPClientExceptionFactory.getException(e);
        }

        // For a 204 the reader receives null instead of a body string.
        return responseReader.readResponse(responseType, json);
    }

    private Client createClient(boolean isSecured) {
        // Client config
    	ClientConfig cc = new DefaultClientConfig();
        // Redirects are followed by the connection handler, so callers see only the final
        // response.
        cc.getProperties().put(ClientConfig.PROPERTY_FOLLOW_REDIRECTS, true);
        
        // SSL support with the default trust managers and hostname verification
        if (isSecured) {
            try {
                // Passing null key and trust managers to init makes JSSE use the platform
                // defaults.
                SSLContext ctx = SSLContext.getInstance("SSL");
                ctx.init(null, null, new SecureRandom());
                // Jersey applies these properties to the https connections this client opens.
                cc.getProperties().put(HTTPSProperties.PROPERTY_HTTPS_PROPERTIES, new HTTPSProperties(HttpsURLConnection.getDefaultHostnameVerifier(), ctx));
                // This replaces the default socket factory for every HttpsURLConnection in the
                // JVM, not just this client's, and is done again by each https instance
                // constructed.
                HttpsURLConnection.setDefaultSSLSocketFactory(ctx.getSocketFactory());
            } catch (NoSuchAlgorithmException e) {
                // Configuration failures surface from the constructor as
                // HTTPClientConfigException.
                throw new HTTPClientConfigException("Secure transfer not available", e);
            } catch (KeyManagementException e) {
                throw new HTTPClientConfigException("Secure transfer initialization failed", e);
            }
        }
        
        // Object mapper provider
        cc.getClasses().add(getObjectMapperProvider());
        // Enable json processing
        cc.getClasses().add(JacksonJsonProvider.class);
        // Custom providers
        cc.getClasses().addAll(getCustomClasses());
        
        // Connections are opened through ProxiedHTTPURLConnectionFactory rather than the handler's
        // own default factory.
        return new Client(new URLConnectionClientHandler(new ProxiedHTTPURLConnectionFactory()), cc);
    }
    
    private static URL toURL(String url) {
        try {
            return new URL(url);
        } catch (MalformedURLException e) {
            // Keeps the parser's message and chains the MalformedURLException as the cause.
            throw new IllegalArgumentException(e.getMessage(), e);
        }
    }
    
    private static URL toURL(String host, int port, boolean isSecure) {
        try {
            return new URL("http" + (isSecure ? "s" : ""), host, port, "");
        } catch (MalformedURLException e) {
            throw new IllegalArgumentException(e.getMessage(), e);
        }
    }
}
