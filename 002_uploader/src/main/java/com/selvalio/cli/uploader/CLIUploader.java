/*
 * Command-line entry point that turns arguments into a CLIUploaderArguments, validates it, and
 * then either prints help, lists writable projects, lists a project's distinct file tags, or
 * uploads files. A static initializer loads defaults from a classpath properties file before main
 * runs: API and tag-server URLs, display names, the auth file name and the password flag.
 * transformArgs falls back to those URLs when -s or --tag-server is absent. Each networked
 * operation runs AuthHandler.checkAuthArgs, builds an APIUploadClient, logs in for a Session, and
 * then uses that session with the Durin client or the DataUploader. main maps each failure type to
 * its own process exit code.
 */
package com.selvalio.cli.uploader;

import com.google.common.base.Strings;
import com.google.common.io.Resources;
import com.selvalio.api.v2.common.data.project.ApiProjectAndPermissionsInternalDTO;
import com.selvalio.cli.uploader.auth.AuthHandler;
import com.selvalio.cli.uploader.client.APIUploadClient;
import com.selvalio.cli.uploader.data.CLIUploaderArguments;
import com.selvalio.cli.uploader.data.ProxyConfiguration;
import com.selvalio.cli.uploader.out.Console;
import com.selvalio.data.tags20160324.DistinctTagsResult;
import com.selvalio.durin.Durin;
import com.selvalio.durin.client.DurinClient;
import com.selvalio.http.client.exception.clienterror.UnauthorizedHTTPException;
import com.selvalio.http.client.proxy.ProxySettings;
import com.selvalio.tokio.ClientConfiguration;
import com.selvalio.vaporstore2.api.auth.Session;
import com.selvalio.vaporstore2.api.exception.NotFoundException;
import com.selvalio.vaporstore2.api.exception.ServiceUnavailableException;
import com.selvalio.vaporstore2.api.exception.UnauthorizedException;
import com.selvalio.vaporstore2.client.VSClientFactory;

import java.io.InputStream;
import java.io.PrintWriter;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;

import net.jodah.failsafe.RetryPolicy;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.CommandLineParser;
import org.apache.commons.cli.DefaultParser;
import org.apache.commons.cli.HelpFormatter;
import org.apache.commons.cli.MissingArgumentException;
import org.apache.commons.cli.Option;
import org.apache.commons.cli.Options;
import org.apache.commons.cli.ParseException;
import org.apache.commons.validator.routines.UrlValidator;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CLIUploader {
    private static final Logger logger = LoggerFactory.getLogger(CLIUploader.class);
    /**
     * All user-facing output goes through this console rather than the logger, including the help
     * text, which printHelp writes to its stream.
     */
    private static Console console = Console.getOutput();

    private static final String APP_INFO_FILE = "com/selvalio/cli/uploader/app.properties";

    /**
     * These static fields are filled only by the static initializer at the bottom of the class. If
     * the properties file cannot be loaded, the strings stay null and authPasswordEnabled stays
     * false.
     */
    private static String apiUrl;
    private static String durinUrl;
    private static String platformName;
    private static String uploaderName;
    private static String docsUrl;
    private static String authFileName;
    private static boolean authPasswordEnabled;

    public static void main(String[] args) throws Exception {
        // Runs outside the try block, so the RuntimeException for an unsupported Java version
        // escapes main uncaught instead of getting one of the exit codes below.
        checkJavaVersion();
        try {
            // transform and check parameters
            CLIUploaderArguments uploaderArgs = transformArgs(args);
            // Must follow transformArgs, which does no validation itself; HELP and LIST_PROJECTS
            // pass through unchecked.
            validateArgs(uploaderArgs);
            logger.debug("CLIUploaderArguments are: {}", uploaderArgs);

            // start uploader
            switch (uploaderArgs.getOperationType()) {
                case HELP:
                    printHelp(CommandLineArguments.buildArgumentsList(false, authPasswordEnabled));
                    break;

                case LIST_PROJECTS:
                    // The returned arguments object replaces the parsed one, and login and client
                    // building use the returned value from here on.
                    uploaderArgs = AuthHandler.checkAuthArgs(uploaderArgs, authFileName, authPasswordEnabled);
                    APIUploadClient apiUploadClient = getUploadClient(uploaderArgs);
                    Session session = AuthHandler.login(uploaderArgs, apiUploadClient);
                    // Only projects whose permission reports write access are printed.
                    printProjects(filterWriteableProjects(apiUploadClient.getProjects(session)));
                    break;

                case LIST_TAGS:
                    uploaderArgs = AuthHandler.checkAuthArgs(uploaderArgs, authFileName, authPasswordEnabled);
                    apiUploadClient = getUploadClient(uploaderArgs);
                    session = AuthHandler.login(uploaderArgs, apiUploadClient);
                    // Resolves the -p value against the project list so Durin gets the project's
                    // ID even when the user typed the other matching field.
                    String projectId = getProjectId(uploaderArgs, apiUploadClient, session);
                    Durin durinClient = getDurinClient(uploaderArgs);
                    printTags(durinClient.getDistinctFileTags(session.getId(), projectId));
                    break;

                case UPLOAD:
                    uploaderArgs = AuthHandler.checkAuthArgs(uploaderArgs, authFileName, authPasswordEnabled);
                    apiUploadClient = getUploadClient(uploaderArgs);
                    session = AuthHandler.login(uploaderArgs, apiUploadClient);
                    durinClient = getDurinClient(uploaderArgs);

                    // Unlike LIST_TAGS, upload passes the raw -p value inside uploaderArgs without
                    // resolving it through getProjectId.
                    new DataUploader(uploaderArgs, VSClientFactory.getVSClientInstance(apiUploadClient), apiUploadClient, durinClient, session).doUpload();
                    break;
            }
        } catch (IllegalArgumentException e) {
            console.println(e.getMessage());
            // Exit codes: 101 bad arguments or URLs, 102 missing required argument, 103
            // authentication or project access, 105 service unavailable, 106 not found, 200
            // anything else.
            System.exit(101);
        } catch (MissingArgumentException e) {
            console.println(e.getMessage());
            System.exit(102);
        } catch (UnauthorizedHTTPException e) {
            // The HTTP-level unauthorized error gets a fixed message. The API-level
            // UnauthorizedException, including the one from getProjectId, prints its own message;
            // both exit with 103.
            console.println("Authentication failed");
            System.exit(103);
        } catch (UnauthorizedException e) {
            console.println(e.getMessage());
            System.exit(103);
        } catch (ServiceUnavailableException e) {
            console.println("Connection problem, please check your internet connection and try again.");
            System.exit(105);
        } catch (NotFoundException e) {
            console.println(e.getMessage());
            System.exit(106);
        } catch (SecurityException e) {
            // ignore (System.exit())
        } catch (Throwable t) {
            // The stack trace goes to standard error and the error is also logged before exiting
            // with 200.
            t.printStackTrace();
            console.println("Abnormal termination: " + t.getMessage());
            logger.error("Abnormal termination", t);
            System.exit(200);
        }

        // Reached after a normal run and after a swallowed SecurityException, so both end with
        // status 0.
        System.exit(0);
    }

    private static void printProjects(List<ApiProjectAndPermissionsInternalDTO> projects) {

        // The widest getProject() value sets where the second column (the name) starts.
        int maxProjectLength = 0;
        for (ApiProjectAndPermissionsInternalDTO project : projects) {
            if (project.getProject().length() > maxProjectLength) {
                maxProjectLength = project.getProject().length();
            }
        }
        for (ApiProjectAndPermissionsInternalDTO project : projects) {
            // A null name is printed as an empty second column.
            String projectName = project.getName() != null ? project.getName() : "";
            // Example with a widest value of 10 characters: a 3-character value gets (10-3+1)/8+1
            // = 2 tabs, and the 10-character one gets (0+1)/8+1 = 1 tab.
            int tabCount = (maxProjectLength - project.getProject().length() + 1)/8+1; // long tab and short tab
            String tabs = "";
            for (int i = 0; i < tabCount; i++) { tabs += "\t"; }
            console.println(project.getProject() + tabs + projectName);
        }
    }

    private static void printTags(DistinctTagsResult distinctTagsResult) {
        // The empty message is printed, and the loop below then prints nothing.
        if (distinctTagsResult.getDistinctTags().size() == 0) {
            logger.debug("No tags on targeted project.");
            console.println("No tags on targeted project.");
        }
        for (String tag : distinctTagsResult.getDistinctTags()) {
            console.println(tag);
        }
    }

    private static List<ApiProjectAndPermissionsInternalDTO> filterWriteableProjects(List<ApiProjectAndPermissionsInternalDTO> inputProjects) {
        List<ApiProjectAndPermissionsInternalDTO> filteredProjects = new ArrayList<>();
        for (ApiProjectAndPermissionsInternalDTO input : inputProjects) {
            if (input.getPermissionDTO().getWrite())
                filteredProjects.add(input);
        }
        return filteredProjects;
    }

    /**
     * Transforms command-line arguments to CLIUploaderArguments.
     * Note: it does not call validateArgs.
     *
     * @param args command-line arguments
     * @return CLIUploaderArguments
     * @throws IllegalArgumentException
     */
    public static CLIUploaderArguments transformArgs(String[] args) throws MissingArgumentException {
        CLIUploaderArguments returnValue = new CLIUploaderArguments();
        // Running with no arguments at all shows help without invoking the parser.
        if (args.length == 0) {
            returnValue.setOperationType(CLIUploaderArguments.OperationType.HELP);
            return returnValue;
        }

        // A parse failure comes back from parseArgs as IllegalArgumentException, which main turns
        // into exit code 101.
        CommandLine cmd = parseArgs(args, CommandLineArguments.buildArgumentsList(true, authPasswordEnabled));

        // -h wins over every other option and returns before any other value is read.
        if (cmd.hasOption("h")) {
            returnValue.setOperationType(CLIUploaderArguments.OperationType.HELP);
            return returnValue;
        }

        // -l takes precedence over --list-tags, and upload is the default when neither is given.
        if (cmd.hasOption("l")) {
            returnValue.setOperationType(CLIUploaderArguments.OperationType.LIST_PROJECTS);
        } else if (cmd.hasOption("list-tags")) {
            returnValue.setOperationType(CLIUploaderArguments.OperationType.LIST_TAGS);
        } else {
            returnValue.setOperationType(CLIUploaderArguments.OperationType.UPLOAD);
        }

        if (cmd.hasOption("mf")) {
            returnValue.setManifestFile(cmd.getOptionValue("mf"));
        }

        if (cmd.hasOption("mm")) {
            returnValue.setParseMetadata(true);
            String[] manifestKeys = cmd.getOptionValues("mm");
            // getOptionValues can return null when the option carries no values; metadata parsing
            // is still switched on, with null keys.
            returnValue.setManifestKeys((manifestKeys != null) ? Arrays.asList(manifestKeys) : null);
        }

        if (cmd.hasOption("p")) {
            returnValue.setTargetProjectId(cmd.getOptionValue("p"));
        }

        if (cmd.hasOption("skip-partial")) {
            returnValue.setSkipPartial(true);
        }

        if (cmd.hasOption("dry-run")) {
            returnValue.setDryRun(true);
        }

        if (cmd.hasOption("x")) {
            returnValue.setProxyConfiguration(ProxyConfiguration.getInstance(cmd.getOptionValue("x")));
        }

        // -t and -u are checked by value rather than presence, so an option without a value leaves
        // the field unset.
        if (cmd.getOptionValue("t") != null) {
            returnValue.setApiAuthToken(cmd.getOptionValue("t"));
        }

        if (cmd.getOptionValue("u") != null) {
            returnValue.setUsername(cmd.getOptionValue("u"));
        }

        if (cmd.hasOption("f")) {
            returnValue.setTargetFolder(cmd.getOptionValue("f"));
        }

        if (cmd.hasOption("pf")) {
            returnValue.setPreserveFolders(true);
        }

        // Without -s or --tag-server, the URLs loaded from the properties file are used; these are
        // null if that file failed to load.
        if (cmd.hasOption("s")) {
            returnValue.setServerURL(cmd.getOptionValue("s"));
        } else {
            returnValue.setServerURL(apiUrl);
        }

        if (cmd.hasOption("tag-server")) {
            returnValue.setDurinURL(cmd.getOptionValue("tag-server"));
        } else {
            returnValue.setDurinURL(durinUrl);
        }

        if (cmd.hasOption("tag")) {
            returnValue.setTags(Arrays.asList(cmd.getOptionValues("tag")));
        }

        // Example: "4" is accepted, "abc" fails Integer.valueOf, and "0" or "-2" fail the lower
        // bound. All failures surface as IllegalArgumentException (exit 101); an absent option
        // leaves connections null.
        if (cmd.hasOption("conn")) {
            String numberOfConnections = cmd.getOptionValue("conn");
            try {
                returnValue.setConnections(Integer.valueOf(numberOfConnections));
            } catch (NumberFormatException e) {
                throw new IllegalArgumentException("Invalid number of connections: " + numberOfConnections);
            }
            if (returnValue.getConnections() < 1) {
                throw new IllegalArgumentException("Invalid number of connections: " + numberOfConnections);
            }
        } else {
            returnValue.setConnections(null);
        }

        // Remaining non-option arguments are the local items to upload, appended to the list the
        // arguments object already holds.
        List<String> argList = cmd.getArgList();
        returnValue.getDataForUpload().addAll(argList);
        return returnValue;
    }

    /**
     * Parses command-line arguments.
     *
     * @param args command-line arguments
     * @return CommandLine
     * @throws IllegalArgumentException
     */
    private static CommandLine parseArgs(String[] args, Options options) throws IllegalArgumentException {
        CommandLineParser parser = new DefaultParser();
        CommandLine cmd;
        try {
            // The parser's ParseException is rethrown as IllegalArgumentException with the same
            // message, so main reports it with exit code 101.
            cmd = parser.parse(options, args);
        } catch (ParseException e) {
            logger.error("Not able to parse arguments", e);
            throw new IllegalArgumentException(e.getMessage());
        }

        // The guard skips building debug strings for every option when debug logging is off.
        if (logger.isDebugEnabled()) {
            logger.debug("List of options and arguments passed:");
            for (Option opt : cmd.getOptions()) {
                logger.debug("opt: " + opt.getArgName() + " | " + opt.getDescription() + " | " + opt.getValue());
            }
            for (String arg : cmd.getArgs()) {
                logger.debug("arg : " + arg);
            }
        }

        return cmd;
    }

    private static void validateArgs(CLIUploaderArguments args) throws MissingArgumentException, IllegalArgumentException {
        switch (args.getOperationType()) {
            case LIST_TAGS:
                if (Strings.isNullOrEmpty(args.getTargetProjectId())) {
                    throw new MissingArgumentException("Missing project ID (-p).");
                }
                break;
            case UPLOAD:
                if (Strings.isNullOrEmpty(args.getTargetProjectId())) {
                    throw new MissingArgumentException("Missing project ID (-p).");
                }
                // Upload needs exactly one source. With -p X, "-mf m.csv a.txt" is rejected as
                // IllegalArgumentException (101), and no files with no -mf is rejected as
                // MissingArgumentException (102).
                if (args.getDataForUpload().size() > 0 && ! Strings.isNullOrEmpty(args.getManifestFile())) {
                        throw new IllegalArgumentException("You must provide either manifest file or list of files for upload.");
                }
                if (args.getDataForUpload().size() == 0 && Strings.isNullOrEmpty(args.getManifestFile())) {
                    throw new MissingArgumentException("No files to upload.");
                }
                break;
            case HELP:
            default:
                // do nothing
        }
    }

    private static void printHelp(Options options) {
        console.println("Upload files to " + platformName);
        // The writer wraps the console's stream; it is flushed but not closed, so the help text is
        // pushed out without closing that stream.
        PrintWriter printWriter = new PrintWriter(console.getStream());
        new HelpFormatter().printHelp(printWriter, HelpFormatter.DEFAULT_WIDTH, uploaderName + ".sh [-h] [-l] [-p id] [-t token] [-x url] file ...", null, options, HelpFormatter.DEFAULT_LEFT_PAD, HelpFormatter.DEFAULT_DESC_PAD, "\nThe program outputs a tab-separated list of newly created remote file IDs and local file names.\nComplete documentation is available at: " + docsUrl);
        printWriter.flush();
    }


    private static String getProjectId(CLIUploaderArguments args, APIUploadClient apiUploadClient, Session session) {
        String projectId = args.getTargetProjectId();
        // The full project list is searched here, not the write-filtered one used for listing.
        List<ApiProjectAndPermissionsInternalDTO> projects = apiUploadClient.getProjects(session);
        for (ApiProjectAndPermissionsInternalDTO project : projects) {
            // Matches either getProjectId() or getProject() case-insensitively, and the first
            // match in list order wins.
            if (project.getProjectId().equalsIgnoreCase(projectId) || project.getProject().equalsIgnoreCase(projectId)) {
                return project.getProjectId();
            }
        }
        // No match surfaces in main as exit code 103 with this message.
        throw new UnauthorizedException("You cannot upload to targeted project.");
    }


    // ------------------ private helper methods ----------------------------------------------------------------------------

    private static APIUploadClient getUploadClient(CLIUploaderArguments args){
        logger.debug("Building APIUploadClient...");
        if (args.getProxyConfiguration() != null){
            ProxyConfiguration proxyConfiguration = args.getProxyConfiguration();
            boolean authorizationRequired = proxyConfiguration.getAuth() != null;
            String username = proxyConfiguration.getAuth() != null ? proxyConfiguration.getAuth().getUsername() : "";
            String password = proxyConfiguration.getAuth() != null ? proxyConfiguration.getAuth().getPassword() : "";
            // The proxy is applied through a static call before the client is built. Without proxy
            // auth, it passes authorizationRequired false with empty credentials.
            ProxySettings.setProxy(proxyConfiguration.getType(),
                    proxyConfiguration.getHost(),
                    proxyConfiguration.getPort(),
                    authorizationRequired,
                    username,
                    password);
            logger.debug("Set {} to APIUploadClient.", proxyConfiguration);
        }

        APIUploadClient apiUploadClient;
        String serverUrl = args.getServerURL();
        String authToken = args.getApiAuthToken();
        try {
            String[] schemes = {"http","https"};
            UrlValidator urlValidator = new UrlValidator(schemes);
            // Only http and https URLs pass; a null URL also fails. The failure is rethrown below
            // as IllegalArgumentException for exit code 101.
            if (!urlValidator.isValid(serverUrl)){
                throw new MalformedURLException();
            }
            apiUploadClient = new APIUploadClient(new URL(serverUrl), authToken);
        } catch (MalformedURLException e) {
            logger.error("API URL '" + serverUrl + "' is not properly formatted.");
            throw new IllegalArgumentException("API URL '" + serverUrl + "' is not properly formatted.");
        }
        logger.debug("APIUploadClient built.");
        return apiUploadClient;
    }

    private static Durin getDurinClient(CLIUploaderArguments args){
        logger.debug("Building DurinClient...");
        String durinUrl = args.getDurinURL();
        String[] schemes = {"http","https"};
        UrlValidator urlValidator = new UrlValidator(schemes);
        if (!urlValidator.isValid(durinUrl)) {
            logger.error("Durin URL '" + durinUrl + "' is not properly formatted.");
            throw new IllegalArgumentException("Durin URL '" + durinUrl + "' is not properly formatted.");
        }

        // The Durin client gets a retry policy of at most 10 retries.
        RetryPolicy retryPolicy = new RetryPolicy().withMaxRetries(10);
        ClientConfiguration conf = new ClientConfiguration().withRetryPolicy(retryPolicy);

        if (args.getProxyConfiguration() != null){
            ProxyConfiguration proxyConfiguration = args.getProxyConfiguration();
            // Only host, port and optional credentials are passed here; the proxy type used in
            // getUploadClient is not set on this configuration.
            conf = conf.withProxyHost(proxyConfiguration.getHost()).withProxyPort(proxyConfiguration.getPort());
            if (proxyConfiguration.getAuth() != null) {
                conf = conf.withProxyUsername(proxyConfiguration.getAuth().getUsername()).withProxyPassword(proxyConfiguration.getAuth().getPassword());
            }
        }
        logger.debug("Set {} to DurinClient.", conf);
        Durin durinClient = new DurinClient(durinUrl, conf);
        logger.debug("DurinClient built.");
        return durinClient;
    }

    private static void checkJavaVersion() {
        String javaVersion = System.getProperty("java.version");
        // For a version string such as "1.7.0_80", the second dot-separated part is 7, which is
        // below 8, so the check fails. "1.8.0_202" and "17.0.15" pass.
        if (javaVersion.startsWith("1.") && javaVersion.split("\\.").length >= 2 && Integer.parseInt(javaVersion.split("\\.")[1]) < 8) {
            logger.error("Unsupported Java version: " + javaVersion + ". Java 1.8 or later required.");
            throw new RuntimeException("Unsupported Java version: " + javaVersion + ". Java 1.8 or later required.");
        }
    }

    static {
        // Runs once when the class loads, before main, so the defaults are ready for transformArgs
        // and printHelp.
        InputStream inputStream = null;
        try {
            // Guava's getResource throws IllegalArgumentException when the resource is absent; the
            // catch below logs it at info level and the fields stay unset.
            inputStream = Resources.getResource(APP_INFO_FILE).openStream();

            Properties properties = new Properties();
            if (inputStream != null) {
                properties.load(inputStream);
                // The loaded properties are written to standard output, not through the console or
                // logger.
                System.out.println(properties);
            } else {
                throw new Exception(APP_INFO_FILE + " not found on classpath");
            }

            apiUrl = properties.getProperty("api.url");
            durinUrl = properties.getProperty("durin.url");
            platformName = properties.getProperty("platform.name");
            uploaderName = properties.getProperty("uploader.name");
            docsUrl = properties.getProperty("docs.url");
            authFileName = properties.getProperty("auth.file");
            // A missing property gives false, since Boolean.parseBoolean(null) is false.
            authPasswordEnabled = Boolean.parseBoolean(properties.getProperty("auth.password.enabled"));

        } catch (Exception e) {
            logger.info("Unable to load app info properties: " + e.getMessage());
        } finally {
            try {
                // If opening failed, inputStream is still null here and the resulting exception is
                // swallowed by the empty catch.
                inputStream.close();
            } catch (Exception ignored) {
            }
        }
    }
}
