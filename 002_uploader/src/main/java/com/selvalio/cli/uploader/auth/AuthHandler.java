/*
 * Works out which credentials the uploader logs in with and then performs the login. checkAuthArgs
 * fills missing fields of the argument object in priority order: a token already given, a username
 * already given plus a prompted password, a token from the auth file, then username and password
 * from the file, and finally an interactive prompt. login reads the fields that checkAuthArgs
 * fills and chooses token login or username/password login. Prompts use the system console when
 * one exists and otherwise stdin, and the process exits with status 0 when the user cancels.
 */
package com.selvalio.cli.uploader.auth;

import com.selvalio.cli.uploader.client.APIUploadClient;
import com.selvalio.cli.uploader.data.CLIUploaderArguments;
import com.selvalio.http.client.exception.HTTPClientException;
import com.selvalio.vaporstore2.api.auth.Session;

import java.io.BufferedReader;
import java.io.Console;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;

import org.apache.commons.cli.MissingArgumentException;

public class AuthHandler {

    // The uploader's console: System.out itself is silenced while the uploader runs.
    private static final PrintStream OUT = com.selvalio.cli.uploader.out.Console.getOutput().getStream();

    /**
     * A token takes precedence over username and password, and the token itself is not passed to
     * apiLogin here.
     */
    public static Session login(CLIUploaderArguments args, APIUploadClient apiUploadClient)
            throws HTTPClientException, MissingArgumentException, IOException {

        if (args.getApiAuthToken() != null) {
            return apiUploadClient.apiLogin();
        } else if (args.getUsername() != null && args.getPassword() != null) {
            return apiUploadClient.apiLogin(args.getUsername(), args.getPassword());
        }

        // This is reached when there is no token and at least one of username or password is null.
        throw new MissingArgumentException("No authentication parameters were provided.");
    }

    @SuppressWarnings("PMD.NPathComplexity")
    public static CLIUploaderArguments checkAuthArgs(final CLIUploaderArguments args,
                                                     final String authFileName,
                                                     final boolean authPasswordEnabled) throws IOException {

        if (args.getApiAuthToken() != null) {
            // we do have auth token
            return args;
        }

        // A password already present in args is overwritten by the prompt. With password auth
        // disabled, a command-line username alone is ignored and only a token from the file can
        // help.
        if (authPasswordEnabled && args.getUsername() != null) {
            // username was given, ask for the password
            return askForArgs(args, false);
        }

        // now we have to check config file for auth params
        final AuthFileContent authFileContent = AuthFileLoader.loadAuthFile(authFileName);

        if (authFileContent.getAuthToken() != null) {
            // config file provides us auth token

            args.setApiAuthToken(authFileContent.getAuthToken());
            return args;
        }

        // With password auth disabled, a username and password in the file are never applied, so
        // args can return without credentials and login will then throw.
        if (!authPasswordEnabled) {
            return args;
        }

        if (authFileContent.getUsername() != null) {
            // user name is loaded from auth file
            args.setUsername(authFileContent.getUsername());

            if (authFileContent.getPassword() != null) {
                // password is loaded from auth file

                args.setPassword(authFileContent.getPassword());

                return args;
            } else {
                return askForArgs(args, false);
            }
        } else {
            // A password in the file without a username is ignored, and both are prompted for.
            return askForArgs(args, true);
        }
    }

    @SuppressWarnings("PMD.SystemPrintln")
    private static CLIUploaderArguments askForArgs(final CLIUploaderArguments args,
                                                   final boolean askForUsername) throws IOException {

        // System.console() is null when the process has no interactive terminal, for example when
        // input is piped.
        final Console c = System.console();

        if (c != null) {

            if (askForUsername) {
                final String username = c.readLine("username: ");
                // End of input (null) or an empty line both cancel the upload.
                if (username == null || username.isEmpty()) {
                    OUT.println("Upload cancelled");
                    System.exit(0);
                }

                args.setUsername(username);
            }

            final char[] password = c.readPassword("password: ");
            // Only end of input cancels here; an empty password is accepted, unlike an empty
            // username.
            if (password == null) {
                OUT.println("Upload cancelled");
                System.exit(0);
            }
            args.setPassword(String.valueOf(password));

        } else {

            final BufferedReader in = new BufferedReader(new InputStreamReader(System.in));

            if (askForUsername) {
                OUT.print("username: ");

                final String username = in.readLine();

                if (username == null || username.isEmpty()) {
                    OUT.println("Upload cancelled");
                    System.exit(0);
                }

                args.setUsername(username);
            }

            OUT.print("password: ");
            // This fallback echoes the password as it is typed. At end of input readLine returns
            // null, the password stays null, and login then throws MissingArgumentException.
            args.setPassword(in.readLine());
        }

        return args;
    }



}
