package com.selvalio.durin.client;

import com.google.inject.AbstractModule;
import com.selvalio.common.conf.Config;
import com.selvalio.durin.Durin;
import com.selvalio.durin.DurinAsync;
import com.selvalio.durin.DurinConfig;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Durin client module. Binds interface Durin to an instance of DurinClient and interface
 * DurinAsync to an instance of DurinAsyncClient.
 *
 */
public class DurinClientModule extends AbstractModule {

    private static final Logger logger = LoggerFactory.getLogger(DurinClientModule.class);

    private final DurinConfig config;

    /**
     * Create new Durin client module.
     *
     * @param config common configuration
     */
    public DurinClientModule(Config config) {
        // Wraps the common configuration in a new DurinConfig, so this constructor never leaves
        // config null.
        this.config = new DurinConfig(config);
    }

    /**
     * Create new Durin client module.
     *
     * @param config durin configuration
     */
    public DurinClientModule(DurinConfig config) {
        this.config = config;
    }

    @Override
    protected void configure() {

        // This check runs when Guice calls configure, not at construction. A null DurinConfig
        // therefore fails only when the injector is built.
        if (config == null) {
            throw new IllegalArgumentException("Configuration for durinClientModule is not set.");
        }

        // Both clients use the default client configuration and the same URL. toInstance binds a
        // single object, so every injection point shares that one client.
        DurinClient durinClient = new DurinClient(config.getUrl());
        bind(Durin.class).toInstance(durinClient);
        logger.info("{} bound to instance of {}.", DurinClient.class,
                durinClient.getClass().getSimpleName());

        DurinAsyncClient durinClientAsync = new DurinAsyncClient(config.getUrl());
        bind(DurinAsync.class).toInstance(durinClientAsync);
        logger.info("{} bound to instance of {}.", DurinAsyncClient.class,
                durinClientAsync.getClass().getSimpleName());

    }

}
