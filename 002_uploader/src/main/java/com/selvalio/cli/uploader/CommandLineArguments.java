/*
 * Builds the Apache Commons CLI Options for the uploader. The same builder serves both parsing and
 * the help text, and two flags choose which options appear. Each option that takes an argument
 * takes one value, except -mm, which takes several values or none.
 */
package com.selvalio.cli.uploader;

import org.apache.commons.cli.Option;
import org.apache.commons.cli.Options;

/**
 * The command-line options of the uploader. Options are read back by their short name, or by
 * their long name where they have no short one.
 */
public class CommandLineArguments {

    /**
     * @param includeHidden true when parsing; false for the help text, which leaves out the server
     *                      overrides (-s, --tag-server)
     * @param authPasswordEnabled adds -u (username, password prompted) when password login is on
     */
    public static Options buildArgumentsList(boolean includeHidden, boolean authPasswordEnabled) {
        // A new set is built on each call, so the set used for parsing and the set used for help
        // never share Option objects.
        Options options = new Options();
        options.addOption(Option.builder("h").longOpt("help").desc("Print this help and exit.").build());
        options.addOption(Option.builder("l").longOpt("list-projects").desc("List the projects you can upload to.").build());
        // This option has no short name, so it is read back as list-tags.
        options.addOption(Option.builder().longOpt("list-tags").desc("List the file tags used in the project given with -p.").build());
        options.addOption(Option.builder("p").hasArg().argName("id").desc("Target project, by its ID or its project field.").build());
        options.addOption(Option.builder("t").hasArg().argName("token").desc("Authentication token.").build());
        if (authPasswordEnabled) {
            // Only added when password login is on; otherwise the parser rejects -u as an
            // unrecognized option.
            options.addOption(Option.builder("u").hasArg().argName("username").desc("Sign in with this username; the password is prompted for.").build());
        }
        options.addOption(Option.builder("x").hasArg().argName("url").desc("Proxy, as scheme://[user:password@]host[:port] (http, https or socks).").build());
        // Hidden from the help text but accepted when parsing, since includeHidden is then true.
        if (includeHidden) {
            options.addOption(Option.builder("s").hasArg().argName("url").desc("API server URL.").build());
            options.addOption(Option.builder().longOpt("tag-server").hasArg().argName("url").desc("Tag server URL.").build());
        }
        options.addOption(Option.builder("f").hasArg().argName("folder").desc("Target folder inside the project, e.g. a/b; missing folders are created.").build());
        // pf, mf and mm are short names of more than one letter, which Commons CLI accepts with a
        // single dash, as in -pf.
        options.addOption(Option.builder("pf").desc("Preserve the local folder structure of uploaded folders.").build());
        options.addOption(Option.builder("mf").hasArg().argName("file").desc("Manifest file (.csv or .tsv) listing the files to upload; no file arguments are then allowed.").build());
        // hasArgs with optionalArg lets -mm stand alone: -mm alone attaches every field, and -mm
        // chunk attaches only that one.
        options.addOption(Option.builder("mm").hasArgs().optionalArg(true).argName("field").desc("Attach these manifest fields as metadata; with no field, all of them.").build());
        options.addOption(Option.builder().longOpt("tag").hasArg().argName("tag").desc("Tag the uploaded files; repeat for several tags.").build());
        options.addOption(Option.builder().longOpt("conn").hasArg().argName("n").desc("Number of parallel connections.").build());
        options.addOption(Option.builder().longOpt("skip-partial").desc("Do not resume partly uploaded files.").build());
        options.addOption(Option.builder().longOpt("dry-run").desc("Only list the files and the metadata that would be uploaded.").build());
        return options;
    }
}
