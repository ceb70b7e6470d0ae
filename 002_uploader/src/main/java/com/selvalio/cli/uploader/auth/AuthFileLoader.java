/*
 * Reads a Java properties file in the user's home directory and returns its username, password and
 * auth-token values as an AuthFileContent. A missing file, a directory with that name, or any read
 * error gives AuthFileContent.empty() instead of an exception.
 */
package com.selvalio.cli.uploader.auth;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.Properties;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class AuthFileLoader {

    private static final Logger logger = LoggerFactory.getLogger(AuthFileLoader.class);

    private static final String AUTH_FILE_KEY_USERNAME = "username";
    private static final String AUTH_FILE_KEY_PASSWORD = "password";
    private static final String AUTH_FILE_KEY_AUTH_TOKEN = "auth-token";

    static AuthFileContent loadAuthFile(final String authFileName) {

        // One trailing slash is removed from the home path before joining, so a home of "/home/u/"
        // and a name of ".auth" give "/home/u/.auth" rather than a doubled separator.
        final String filePath = System.getProperty("user.home").replaceAll("/$", "") + File.separator + authFileName;

        final File authFile = new File(filePath);

        if (authFile.exists() && authFile.isFile()) {

            logger.debug("Trying to read from config file: " + filePath);

            final Properties prop = new Properties();

            try (FileInputStream in = new FileInputStream(authFile)) {
                prop.load(in);

                final String username = prop.getProperty(AUTH_FILE_KEY_USERNAME);
                final String password = prop.getProperty(AUTH_FILE_KEY_PASSWORD);
                final String authToken = prop.getProperty(AUTH_FILE_KEY_AUTH_TOKEN);

                // Keys absent from the file come back as null from getProperty, so callers must
                // null-check each field separately.
                return new AuthFileContent(username, password, authToken);

            } catch (FileNotFoundException e) {
                logger.debug("File not found: " + filePath);
            } catch (Exception e) {
                // Parse and I/O failures are only logged at debug level and fall through to the
                // empty result below.
                logger.debug("Problems with reading from file: " + filePath);
            }
        } else {
            logger.debug("File does not exist: " + filePath);
        }

        return AuthFileContent.empty();
    }

}
