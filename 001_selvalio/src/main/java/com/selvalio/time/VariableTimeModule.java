package com.selvalio.time;

import com.google.inject.AbstractModule;
import com.google.inject.Scopes;

/**
 * Configures {@link VariableTime} implementation of {@link Time}.
 */
public class VariableTimeModule extends AbstractModule {
    @Override
    protected void configure() {
        // Singleton scope makes every injected Time share one accumulated shift.
        bind(Time.class).to(VariableTime.class).in(Scopes.SINGLETON);
    }
}
