package com.selvalio.tokio;

/**
 * Ready-made client configurations. Each call gives a new object, since clients may change the one
 * they are given.
 */
public final class PredefinedClientConfigurations {

    private PredefinedClientConfigurations() {
    }

    public static ClientConfiguration defaultConfig() {
        return new ClientConfiguration();
    }
}
