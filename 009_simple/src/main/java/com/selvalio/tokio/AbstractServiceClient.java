package com.selvalio.tokio;

import com.selvalio.tokio.converter.Converter;
import com.selvalio.tokio.http.TokioHttpClient;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Base of the service clients: the HTTP client built from the configuration (the default one when
 * none is given), the service name and the converter factories, asked in the order they were
 * added.
 */
public abstract class AbstractServiceClient {

    protected final List<Converter.Factory> converterFactories = new CopyOnWriteArrayList<>();

    protected final TokioHttpClient client;

    private String serviceName;

    protected AbstractServiceClient(ClientConfiguration clientConfiguration) {
        this.client = new TokioHttpClient(clientConfiguration == null
                ? PredefinedClientConfigurations.defaultConfig()
                : clientConfiguration);
    }

    protected void addConverterFactory(Converter.Factory factory) {
        converterFactories.add(factory);
    }

    protected void setServiceNameIntern(String serviceName) {
        this.serviceName = serviceName;
    }

    public String getServiceName() {
        return serviceName;
    }
}
