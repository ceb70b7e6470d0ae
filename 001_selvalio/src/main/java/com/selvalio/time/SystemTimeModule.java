package com.selvalio.time;

import com.google.inject.AbstractModule;
import com.google.inject.Scopes;

/**
 * Configures {@link SystemTime} implementation of {@link Time}.
 */
public class SystemTimeModule extends AbstractModule {
    @Override
    protected void configure() {
        // Singleton scope gives every injection point the same Time instance.
        bind(Time.class).to(SystemTime.class).in(Scopes.SINGLETON);
    }
}
