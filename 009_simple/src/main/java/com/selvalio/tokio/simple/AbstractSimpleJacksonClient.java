/*
 * Specializes the simple client for JSON by adding a Jackson converter factory once the base
 * constructor has added BuiltInConverters, and offers a shared empty JSON object body.
 */
package com.selvalio.tokio.simple;

import com.selvalio.tokio.ClientConfiguration;
import com.selvalio.tokio.converter.jackson.JacksonConverterFactory;
import com.selvalio.tokio.http.HttpResponseHandler;

import java.nio.charset.Charset;

import okhttp3.MediaType;
import okhttp3.RequestBody;

public abstract class AbstractSimpleJacksonClient extends AbstractSimpleClient {

    /**
     * A shared static body holding the bytes of "{}" with a JSON UTF-8 media type, for requests
     * that need a JSON object with no fields.
     */
    protected static final RequestBody EMPTY_JSON_BODY =
            RequestBody.create(MediaType.parse("application/json; charset=UTF-8"), "{}".getBytes(Charset.forName("UTF-8")));


    public AbstractSimpleJacksonClient(
            String serviceUrl,
            String serviceName,
            HttpResponseHandler errorResponseHandler,
            ClientConfiguration clientConfiguration
    ) {
        super(serviceUrl, serviceName, errorResponseHandler, clientConfiguration);
        // Runs after the superclass constructor, so this factory is added after BuiltInConverters.
        addConverterFactory(JacksonConverterFactory.create());
    }

    public AbstractSimpleJacksonClient(
            String serviceUrl,
            String serviceName,
            ClientConfiguration clientConfiguration
    ) {
        this(serviceUrl, serviceName, new TokioSimpleErrorHandler(serviceName), clientConfiguration);
    }


}
