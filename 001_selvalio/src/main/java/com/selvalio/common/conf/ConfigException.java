package com.selvalio.common.conf;

/**
 * Unchecked error raised when configuration cannot be loaded or a required value is missing.
 */
public class ConfigException extends RuntimeException
{
    public ConfigException(String message)
    {
        super(message);
    }

    public ConfigException(String message, Throwable cause)
    {
        super(message, cause);
    }
}
