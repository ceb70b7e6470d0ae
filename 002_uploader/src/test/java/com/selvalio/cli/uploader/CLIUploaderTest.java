/*
 * Runs the uploader end to end. Each case starts the CLIUploader main class in a child JVM with
 * its own user home and optional standard input. It checks the exit code and the merged output,
 * then inspects the server started from StandIn for what arrived. cli adds the server and
 * tag-server URLs; the help case leaves them out by calling run directly. The server, its settings
 * and the temporary folder are shared by every case, so a setting changed in one case stays for
 * later ones unless it is removed. Each case writes files under its own names.
 */
package com.selvalio.cli.uploader;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import standin.StandIn;
import standin.StandIn.Node;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The uploader as a user runs it: the program in its own JVM, against the stand-in server, one
 * test per job. Uploads go to alice's project alice/rna-seq (project field "rnaseq"); each test
 * uses its own file names there.
 */
public class CLIUploaderTest {

    /**
     * A class-level rule: one temporary root serves the whole class, holding the test files and
     * the home folder, and it is also the child JVM's working directory.
     */
    @ClassRule
    public static TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Server path of the target project; uploaded files are expected directly beneath it, or in
     * subfolders when -pf or -f is used.
     */
    private static final String PROJECT = "/Projects/alice/rna-seq/";
    /**
     * Matches a per-file status line: server file ID, a tab, the local absolute path, spaces, then
     * 100%, SKIPPED or FAILED; multiline mode anchors ^ and $ at each line. For example,
     * "ID1\t/tmp/r/a.txt   100%" gives ID1, /tmp/r/a.txt and 100%.
     */
    private static final Pattern FILE_LINE = Pattern.compile("(?m)^(\\S+)\t(\\S+) +(100%|SKIPPED|FAILED)$");

    private static StandIn standIn;
    private static File home;

    @BeforeClass
    public static void start() throws IOException {
        // Port 0 lets the system pick a free port, and baseUrl then gives the address that cli
        // passes on.
        standIn = StandIn.start(0);
        // Small parts, so a file of a few hundred KiB is uploaded in several.
        standIn.settings.setProperty("part.size", "65536");
        // Passed as user.home to most runs; it is created empty, unlike the second home in
        // listWritableProjects, which holds an auth file.
        home = tmp.newFolder("home");
    }

    @AfterClass
    public static void stop() {
        standIn.stop();
    }

    @Test
    public void help() throws Exception {
        // With no arguments and with -h, the uploader prints the same help and exits with 0; run
        // is called directly, so -s and --tag-server are not added.
        for (Run run : Arrays.asList(run(null, home), run(null, home, "-h"))) {
            assertEquals(0, run.exit);
            assertTrue(run.out, run.out.startsWith("Upload files to Selvalio\nusage: selvalio-uploader.sh"));
            // --tag-server must be absent because help is built without the hidden options, while
            // -u appears because password login is on.
            assertTrue(run.out, run.out.contains("-l,--list-projects") && run.out.contains("-u <username>")
                    && run.out.contains("--tag <tag>") && !run.out.contains("--tag-server"));
        }
    }

    @Test
    public void listWritableProjects() throws Exception {
        String alices = "rnaseq\tRNA-seq study\n";
        // One line per project the token's user may write to: the project field, a tab, then the
        // name.
        assertEquals(new Run(0, alices), cli(null, home, "-l", "-t", "alice-token"));
        // -u prints a password prompt on standard output and reads the answer from the given
        // input, so the prompt comes before the list.
        Run prompted = cli("alice-secret\n", home, "-l", "-u", "alice");
        assertEquals(new Run(0, "password: " + alices), prompted);

        File bobsHome = tmp.newFolder();
        // No -t is given here, so the token comes from the auth file in this home, written as
        // auth-token=....
        Files.write(new File(bobsHome, ".selvalio-uploader").toPath(), "auth-token=bob-token\n".getBytes(StandardCharsets.UTF_8));
        assertEquals(new Run(0, "archive\tArchive\n"), cli(null, bobsHome, "-l"));

        // More than a page of 100: every page is read.
        standIn.settings.setProperty("user.carol.token", "carol-token");
        // Starts at index 3 and moves past every index already set, so the new projects never
        // overwrite existing ones.
        int first = 3;
        while (standIn.settings.getProperty("project." + first + ".id") != null) {
            first++;
        }
        // 101 projects is one more than a page of 100, so the listing is complete only if a second
        // page is read.
        for (int i = first; i < first + 101; i++) {
            standIn.settings.setProperty("project." + i + ".id", "carol/p" + i);
            standIn.settings.setProperty("project." + i + ".field", "p" + i);
            standIn.settings.setProperty("project." + i + ".write", "carol");
        }
        Run carol = cli(null, home, "-l", "-t", "carol-token");
        // Each project gives one output line, and the last one added, at index first+100, must be
        // among them.
        assertEquals(carol.out, 101, carol.out.split("\n").length);
        assertTrue(carol.out, carol.out.contains("\np" + (first + 100) + "\t"));
    }

    @Test
    public void listTags() throws Exception {
        File file = write("tagged.txt", 10);
        // Uploads first, with two tags (each --tag adds one), so that the project has tags to
        // list.
        assertEquals(0, cli(null, home, "-p", "rnaseq", "-t", "alice-token", "--tag", "lt-one", "--tag", "lt-two", file.getPath()).exit);
        Run tags = cli(null, home, "--list-tags", "-p", "rnaseq", "-t", "alice-token");
        assertEquals(0, tags.exit);
        assertTrue(tags.out, tags.out.contains("lt-one\n") && tags.out.contains("lt-two\n"));
        // A project with no tags prints a fixed message and still exits with 0.
        assertEquals(new Run(0, "No tags on targeted project.\n"), cli(null, home, "--list-tags", "-p", "bob/archive", "-t", "bob-token"));
    }

    @Test
    public void uploadFilesByIdAndByProjectField() throws Exception {
        // 200000 bytes in parts of 65536 gives 4 parts, 3 full ones and a last one of 3392 bytes.
        File big = write("up-big.bin", 200000);
        File small = write("up-small.txt", 5);
        // --conn 2 allows two parallel connections; both files land side by side at the top of the
        // project.
        Run byId = cli(null, home, "-p", "alice/rna-seq", "-t", "alice-token", "--tag", "a", "--tag", "b", "--conn", "2",
                big.getPath(), small.getPath());
        assertEquals(byId.out, 0, byId.exit);
        assertTrue(byId.out, byId.out.startsWith("Initializing upload...\nStarting upload of 2 item(s) to 'RNA-seq study'\n"));
        assertTrue(byId.out, byId.out.endsWith("Done.\n"));
        // Keyed by local absolute path; the first field is the server ID that the node is fetched
        // by.
        Map<String, String[]> lines = fileLines(byId.out);
        assertEquals(byId.out, 2, lines.size());
        for (File f : Arrays.asList(big, small)) {
            String[] line = lines.get(f.getAbsolutePath());
            assertEquals("100%", line[1]);
            Node node = standIn.store.byId(line[0]);
            assertEquals(PROJECT + f.getName(), node.path());
            assertArrayEquals(Files.readAllBytes(f.toPath()), node.content);
            // Tags are stored as a JSON array, in the order they were given.
            assertEquals("[\"a\",\"b\"]", node.attr("tags"));
        }
        // The stored file records the part size that was set when the server started.
        assertTrue(standIn.store.find(PROJECT + big.getName()).storageAttr("part_size").equals("65536"));

        File other = write("up-other.txt", 7);
        // The project field is matched without regard to case, so RNASEQ finds rnaseq.
        Run byField = cli(null, home, "-p", "RNASEQ", "-t", "alice-token", other.getPath());
        assertEquals(byField.out, 0, byField.exit);
        assertArrayEquals(Files.readAllBytes(other.toPath()), standIn.store.find(PROJECT + other.getName()).content);

        // A data file's .meta among the arguments, as a shell pattern gives it, is its metadata.
        File fq = write("with-meta.fq", 4);
        File meta = text("with-meta.fq.meta", "{\"sample\":\"S5\"}");
        File after = write("after-meta.fq", 5);
        Run withMeta = cli(null, home, "-p", "rnaseq", "-t", "alice-token", fq.getPath(), meta.getPath(), after.getPath());
        assertEquals(withMeta.out, 0, withMeta.exit);
        assertEquals("{\"sample\":\"S5\"}", standIn.store.find(PROJECT + fq.getName()).attr("metadata"));
        assertArrayEquals(Files.readAllBytes(after.toPath()), standIn.store.find(PROJECT + after.getName()).content);
        // The .meta file is used as metadata and is not uploaded itself, while the file given
        // after it still is.
        assertNull(standIn.store.find(PROJECT + meta.getName()));
    }

    @Test
    public void uploadAgainSkipsAndSkipPartialDoesNotResume() throws Exception {
        File file = write("again.bin", 150000);
        // The first upload's file ID, so the second run can be checked to point at the same file.
        String id = fileLines(cli(null, home, "-p", "rnaseq", "-t", "alice-token", file.getPath()).out).get(file.getAbsolutePath())[0];
        Run again = cli(null, home, "-p", "rnaseq", "-t", "alice-token", file.getPath());
        assertEquals(again.out, 0, again.exit);
        // The same content again: the existing file is reported as SKIPPED with its original ID,
        // and the run still exits with 0.
        assertArrayEquals(again.out, new String[] {id, "SKIPPED"}, fileLines(again.out).get(file.getAbsolutePath()));

        // An upload begun earlier and left unfinished.
        File partial = write("partial.bin", 150000);
        // The server keeps running during the case, so its state is changed only while holding the
        // store's lock.
        synchronized (standIn.store) {
            // Opens an upload for the file on the server and leaves it unfinished, as the
            // UPLOADING state checked below confirms.
            standIn.storage.init(PROJECT + partial.getName(), partial.length(), null, null, "alice", 0);
        }
        Run skipPartial = cli(null, home, "-p", "rnaseq", "-t", "alice-token", "--skip-partial", partial.getPath());
        assertEquals("FAILED", fileLines(skipPartial.out).get(partial.getAbsolutePath())[1]);
        // With --skip-partial the unfinished upload is not resumed: the file fails, the run exits
        // with 200, and the server record stays UPLOADING.
        assertEquals(skipPartial.out, 200, skipPartial.exit);
        assertEquals("UPLOADING", standIn.store.find(PROJECT + partial.getName()).storageAttr("state"));
        // Without the flag, the same file resumes and completes with its full content.
        Run resumed = cli(null, home, "-p", "rnaseq", "-t", "alice-token", partial.getPath());
        assertEquals(resumed.out, "100%", fileLines(resumed.out).get(partial.getAbsolutePath())[1]);
        assertArrayEquals(Files.readAllBytes(partial.toPath()), standIn.store.find(PROJECT + partial.getName()).content);

        // In a folder, the other files go on to the end when one fails.
        File folder = tmp.newFolder("partial-folder");
        File partialThere = write("partial-folder/partial.bin", 150000);
        // 2000000 bytes in parts of 65536 makes 31 parts, a far longer upload than its failing
        // sibling, and it must still reach 100%.
        File big = write("partial-folder/big.bin", 2000000);
        synchronized (standIn.store) {
            // The folder and an unfinished upload inside it exist on the server before the run, so
            // the -pf upload lands on them.
            standIn.store.mkdir(standIn.store.find(PROJECT), folder.getName(), "alice");
            standIn.storage.init(PROJECT + "partial-folder/partial.bin", partialThere.length(), null, null, "alice", 0);
        }
        // -pf keeps the local folder name, so partial.bin maps to partial-folder/partial.bin on
        // the server.
        Run inFolder = cli(null, home, "-p", "rnaseq", "-t", "alice-token", "--skip-partial", "-pf", folder.getPath());
        assertEquals(inFolder.out, 200, inFolder.exit);
        assertEquals(inFolder.out, "FAILED", fileLines(inFolder.out).get(partialThere.getAbsolutePath())[1]);
        assertEquals(inFolder.out, "100%", fileLines(inFolder.out).get(big.getAbsolutePath())[1]);
        assertArrayEquals(Files.readAllBytes(big.toPath()), standIn.store.find(PROJECT + "partial-folder/big.bin").content);
    }

    @Test
    public void uploadFolderTreeAndIntoTargetFolder() throws Exception {
        File tree = tmp.newFolder("tree");
        File sub = new File(tree, "sub");
        // The folder must exist before write puts b.txt into it, since write creates no folders.
        assertTrue(sub.mkdir());
        File a = write("tree/a.txt", 3);
        File b = write("tree/sub/b.txt", 4);
        // -pf recreates tree and tree/sub under the project.
        Run run = cli(null, home, "-p", "rnaseq", "-t", "alice-token", "-pf", tree.getPath());
        assertEquals(run.out, 0, run.exit);
        assertTrue(run.out, run.out.contains("Uploading dir '" + tree.getAbsolutePath() + "'\n"));
        // Only files get status lines; the two folders do not.
        assertEquals(2, fileLines(run.out).size());
        assertArrayEquals(Files.readAllBytes(a.toPath()), standIn.store.find(PROJECT + "tree/a.txt").content);
        assertArrayEquals(Files.readAllBytes(b.toPath()), standIn.store.find(PROJECT + "tree/sub/b.txt").content);

        // Twice into the same target folder: the second run finds the folders there.
        File one = write("in-folder-1.txt", 5);
        File two = write("in-folder-2.txt", 6);
        assertEquals(0, cli(null, home, "-p", "rnaseq", "-t", "alice-token", "-f", "a/b", one.getPath()).exit);
        // Leading, doubled and trailing slashes in -f are dropped, so /a//b/ names the same folder
        // a/b, and the second run finds it.
        assertEquals(0, cli(null, home, "-p", "rnaseq", "-t", "alice-token", "-f", "/a//b/", two.getPath()).exit);
        assertArrayEquals(Files.readAllBytes(one.toPath()), standIn.store.find(PROJECT + "a/b/" + one.getName()).content);
        assertArrayEquals(Files.readAllBytes(two.toPath()), standIn.store.find(PROJECT + "a/b/" + two.getName()).content);

        // The target folder path ends at an existing file, so creating the folder fails before any
        // upload; the run exits with 101 and the message names the server path.
        Run onFile = cli(null, home, "-p", "rnaseq", "-t", "alice-token", "-f", "a/b/" + one.getName(), two.getPath());
        assertEquals(new Run(101, "Initializing upload...\nStarting upload of 1 item(s) to 'RNA-seq study'\n"
                + "Upload failed: target folder [" + PROJECT + "a/b/" + one.getName()
                + "] could not be created on the server, because a file exists on that path.\n"), onFile);

        // A subfolder where the server holds a file: the upload of its file fails and says so.
        File clash = tmp.newFolder("clash");
        assertTrue(new File(clash, "inner").mkdir());
        File c = write("clash/inner/c.txt", 3);
        // Puts a file named inner into the server folder clash, where the local tree has a folder
        // of that name.
        assertEquals(0, cli(null, home, "-p", "rnaseq", "-t", "alice-token", "-f", "clash", write("inner", 4).getPath()).exit);
        Run clashing = cli(null, home, "-p", "rnaseq", "-t", "alice-token", "-pf", clash.getPath());
        // The file below the clashing folder cannot be initialized, so the run exits with 200 and
        // the message names the local file.
        assertEquals(clashing.out, 200, clashing.exit);
        assertTrue(clashing.out, clashing.out.endsWith("Upload failed: file [" + c.getAbsolutePath() + "] could not be initialized on the server.\n"));
    }

    @Test
    public void manifestUploadWithMetadata() throws Exception {
        File dir = tmp.newFolder("manifest");
        write("manifest/m1.fq", 3);
        write("manifest/m2.fq", 4);
        write("manifest/m3.fq", 5);
        write("manifest/m4.fq", 6);
        Files.write(new File(dir, "m3.fq.meta").toPath(), "{\"sample\":\"from-meta\",\"library\":\"bad library!\"}".getBytes(StandardCharsets.UTF_8));
        // m2's paired_end of 3 is out of range and dropped with a warning. none.fq is not on disk
        // and is reported as invalid. m3's .meta supplies a sample and an invalid library.
        File csv = text("manifest/files.csv", "file,sample,paired_end\nm1.fq,S1,1\nm2.fq,S2,3\nm3.fq,S3,2\nnone.fq,S9,1\n");
        File tsv = text("manifest/files.tsv", "file\tsample\tchunk\nm4.fq\tS4\t12\n");

        // A bare -mm attaches every manifest field; .meta values win over the manifest's.
        Run all = cli(null, home, "-p", "rnaseq", "-t", "alice-token", "-mf", csv.getPath(), "-mm");
        assertEquals(all.out, 0, all.exit);
        assertTrue(all.out, all.out.contains("Invalid files specified: none.fq\n"));
        assertTrue(all.out, all.out.contains("warning: \"paired_end\" must be 1 or 2: skipped\n"));
        assertTrue(all.out, all.out.contains("warning: \"library\" may only contain English letters, numbers, '-', '_' and '.': skipped\n"));
        assertEquals("{\"sample\":\"S1\",\"paired_end\":\"1\"}", standIn.store.find(PROJECT + "m1.fq").attr("metadata"));
        assertEquals("{\"sample\":\"S2\"}", standIn.store.find(PROJECT + "m2.fq").attr("metadata"));
        // For m3, the .meta sample replaces S3, its library is dropped by the check, and
        // paired_end still comes from the manifest.
        assertEquals("{\"sample\":\"from-meta\",\"paired_end\":\"2\"}", standIn.store.find(PROJECT + "m3.fq").attr("metadata"));

        // A tab-separated manifest; naming chunk alone attaches only that field.
        Run chunk = cli(null, home, "-p", "rnaseq", "-t", "alice-token", "-mf", tsv.getPath(), "-mm", "chunk");
        assertEquals(chunk.out, 0, chunk.exit);
        // chunk is stored as the JSON number 12, while sample and paired_end above are stored as
        // strings.
        assertEquals("{\"chunk\":12}", standIn.store.find(PROJECT + "m4.fq").attr("metadata"));

        // Naming a field the manifest lacks fails the run with exit code 102.
        assertEquals(102, cli(null, home, "-p", "rnaseq", "-t", "alice-token", "-mf", tsv.getPath(), "-mm", "nope").exit);
    }

    @Test
    public void dryRun() throws Exception {
        File file = write("dry.txt", 3);
        // --dry-run prints the planned files and their metadata between two banner lines; neither
        // the file nor the -f folders are created.
        Run run = cli(null, home, "-p", "rnaseq", "-t", "alice-token", "--dry-run", "-f", "dry/run", file.getPath());
        assertEquals(new Run(0, "======== Dry-Run =========\nInitializing upload...\nStarting upload of 1 item(s) to 'RNA-seq study'\n"
                + "dry.txt\tNo metadata will be set.\n======== Dry-Run =========\n"), run);
        assertNull(standIn.store.find(PROJECT + "dry.txt"));
        assertNull(standIn.store.find(PROJECT + "dry"));
    }

    @Test
    public void uploadThroughHttpProxy() throws Exception {
        final List<String> seen = Collections.synchronizedList(new ArrayList<String>());
        // Bound to the loopback address on a free port, with a backlog of 50.
        final ServerSocket proxy = new ServerSocket(0, 50, java.net.InetAddress.getByName("127.0.0.1"));
        Thread acceptor = new Thread(() -> {
            try {
                while (true) {
                    final Socket client = proxy.accept();
                    // Each accepted connection is served on its own thread, so parallel uploads
                    // are not queued behind one another.
                    new Thread(() -> forward(client, seen)).start();
                }
            } catch (IOException closed) {
                // proxy stopped
            }
        });
        acceptor.start();
        try {
            File file = write("proxied.bin", 100000);
            Run run = cli(null, home, "-x", "http://127.0.0.1:" + proxy.getLocalPort(), "-p", "rnaseq", "-t", "alice-token",
                    "--tag", "px", file.getPath());
            assertEquals(run.out, 0, run.exit);
            assertArrayEquals(Files.readAllBytes(file.toPath()), standIn.store.find(PROJECT + file.getName()).content);
            // Each forwarded request is recorded as method plus path, so the list shows that the
            // session, project, upload, storage and tag calls all went through the proxy.
            String requests = seen.toString();
            for (String call : Arrays.asList("GET /1.0/session", "GET /v2/action/internal/get_projects", "POST /1.0/vs/file/create",
                    "POST /1.0/vs/upload/init", "PUT /storage/", "POST /1.0/vs/upload/close", "PUT /durin/tags/20160324")) {
                assertTrue(call + " in " + requests, requests.contains(call));
            }
        } finally {
            // Closing the server socket makes accept throw, which ends the acceptor thread.
            proxy.close();
        }
    }

    @Test
    public void mistakesAndTheirExitCodes() throws Exception {
        File file = write("mistake.txt", 3);
        File csv = text("mistake.csv", "file\nmistake.txt\n");
        // Exit codes group the mistakes: 101 for bad arguments or a target that cannot be made,
        // 102 for a missing project ID or manifest field, 103 for failed sign-in or no write
        // permission, 106 for an unknown project.
        assertEquals(new Run(102, "Missing project ID (-p).\n"), cli(null, home, "-t", "alice-token", file.getPath()));
        assertEquals(new Run(101, "You must provide either manifest file or list of files for upload.\n"),
                cli(null, home, "-p", "rnaseq", "-t", "alice-token", "-mf", csv.getPath(), file.getPath()));
        assertEquals(new Run(101, "Invalid number of connections: 0\n"),
                cli(null, home, "-p", "rnaseq", "-t", "alice-token", "--conn", "0", file.getPath()));
        assertEquals(new Run(106, "The project 'nope' does not exist. Use --list-projects to list your available upload destinations.\n"),
                cli(null, home, "-p", "nope", "-t", "alice-token", file.getPath()));
        assertEquals(new Run(103, "You do not have write permission for the project 'archive'. Use --list-projects to list your available upload destinations.\n"),
                cli(null, home, "-p", "archive", "-t", "alice-token", file.getPath()));
        // A wrong token and a wrong password both end with the same Authentication failed line.
        assertEquals(new Run(103, "Authentication failed\n"), cli(null, home, "-p", "rnaseq", "-t", "wrong", file.getPath()));
        assertEquals(new Run(103, "password: Authentication failed\n"), cli("wrong\n", home, "-l", "-u", "alice"));
        assertEquals(new Run(101, "Proxy host cannot be null or empty.\n"),
                cli(null, home, "-x", "proxyhost", "-p", "rnaseq", "-t", "alice-token", file.getPath()));

        // A session that has ended by the time the projects are read.
        standIn.settings.setProperty("session.seconds", "0");
        // The setting is removed in finally, so later cases get lasting sessions again even if the
        // check fails.
        try {
            assertEquals(new Run(103, "password: Authentication failed\n"), cli("alice-secret\n", home, "-l", "-u", "alice"));
        } finally {
            standIn.settings.remove("session.seconds");
        }
    }

    // ------------------------------------------------------------------------------------------

    private static File write(String name, int size) throws IOException {
        byte[] data = new byte[size];
        // Seeded with the name's hash, so each name gives the same bytes on every run.
        new Random(name.hashCode()).nextBytes(data);
        // Names are relative to the temporary root and may include a subfolder, which must already
        // exist.
        File f = new File(tmp.getRoot(), name);
        Files.write(f.toPath(), data);
        return f;
    }

    private static File text(String name, String content) throws IOException {
        File f = new File(tmp.getRoot(), name);
        Files.write(f.toPath(), content.getBytes(StandardCharsets.UTF_8));
        return f;
    }

    /** Local path to [file id, status] of each file line of the output. */
    private static Map<String, String[]> fileLines(String out) {
        Map<String, String[]> lines = new java.util.HashMap<>();
        Matcher m = FILE_LINE.matcher(out);
        while (m.find()) {
            // If the same path appears again, the later line replaces the earlier one.
            lines.put(m.group(2), new String[] {m.group(1), m.group(3)});
        }
        return lines;
    }

    /** Runs the uploader against the stand-in (its API and tag server URLs given). */
    private static Run cli(String input, File userHome, String... args) throws Exception {
        List<String> all = new ArrayList<>(Arrays.asList(args));
        // The server URLs go after the case's own arguments; the tag server is the same server
        // under /durin.
        all.addAll(Arrays.asList("-s", standIn.baseUrl(), "--tag-server", standIn.baseUrl() + "/durin"));
        return run(input, userHome, all.toArray(new String[0]));
    }

    /** Runs the uploader in its own JVM; input (if any) is its standard input. */
    private static Run run(String input, File userHome, String... args) throws Exception {
        List<String> command = new ArrayList<>(Arrays.asList(
                new File(System.getProperty("java.home"), "bin/java").getPath(),
                "-XX:TieredStopAtLevel=1", "-Duser.home=" + userHome.getPath(),
                "-cp", System.getProperty("java.class.path"), CLIUploader.class.getName()));
        command.addAll(Arrays.asList(args));
        // Standard error is merged into standard output, so error messages appear in out in the
        // order they were printed.
        Process p = new ProcessBuilder(command).directory(tmp.getRoot()).redirectErrorStream(true).start();
        if (input != null) {
            p.getOutputStream().write(input.getBytes(StandardCharsets.UTF_8));
        }
        // Standard input is always closed, so a password prompt meets end of stream instead of
        // waiting.
        p.getOutputStream().close();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Output is drained on another thread during the wait, so a full pipe cannot block the
        // child.
        Thread reader = new Thread(() -> copy(p.getInputStream(), out));
        reader.start();
        // A 90-second limit: a child that hangs is killed, and the case fails with its command
        // line.
        if (!p.waitFor(90, TimeUnit.SECONDS)) {
            p.destroyForcibly();
            throw new AssertionError("uploader did not end: " + command);
        }
        // Waits up to 5 seconds for the reader to copy the last bytes after the process ends.
        reader.join(5000);
        return new Run(p.exitValue(), out.toString("UTF-8"));
    }

    private static void copy(InputStream in, OutputStream out) {
        byte[] buf = new byte[8192];
        try {
            // Stops at end of stream, when read returns -1.
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
                // Flushing after each chunk passes proxied bytes on at once, rather than holding
                // them in a buffer.
                out.flush();
            }
        } catch (IOException e) {
            // stream closed
        }
    }

    /**
     * A plain HTTP proxy: forwards one request per connection, noting its method and path. The
     * answer says "Connection: close", so the client keeps no connection for another request.
     */
    private static void forward(Socket client, List<String> seen) {
        try (Socket c = client) {
            InputStream in = c.getInputStream();
            String head = head(in);
            // A connection that closes before sending a full head is dropped.
            if (head == null) {
                return;
            }
            String[] lines = head.split("\r\n");
            // The request line splits into method, absolute URL (the form a proxy receives) and
            // HTTP version.
            String[] request = lines[0].split(" ");
            java.net.URL url = new java.net.URL(request[1]);
            seen.add(request[0] + " " + url.getFile());
            try (Socket server = new Socket(url.getHost(), url.getPort())) {
                // Rewrites the request line into the path-only form a server expects, such as GET
                // /1.0/session HTTP/1.1.
                StringBuilder out = new StringBuilder(request[0] + " " + url.getFile() + " " + request[2] + "\r\n");
                for (int i = 1; i < lines.length; i++) {
                    String name = lines[i].toLowerCase();
                    // Connection and Proxy-* headers apply only to the hop to the proxy and are
                    // dropped; the lowercased line matches them in any case.
                    if (!name.startsWith("connection:") && !name.startsWith("proxy-")) {
                        out.append(lines[i]).append("\r\n");
                    }
                }
                out.append("Connection: close\r\n\r\n");
                OutputStream toServer = server.getOutputStream();
                toServer.write(out.toString().getBytes(StandardCharsets.ISO_8859_1));
                // Any request body is streamed to the server on another thread while this thread
                // reads the answer.
                new Thread(() -> copy(in, toServer)).start();
                String answer = head(server.getInputStream());
                if (answer != null) {
                    // Cutting the last two characters removes the blank line and leaves the
                    // headers ending in one CRLF, so one more header fits: "...X: 1\r\n\r\n"
                    // becomes "...X: 1\r\n" plus "Connection: close\r\n\r\n".
                    c.getOutputStream().write((answer.substring(0, answer.length() - 2) + "Connection: close\r\n\r\n")
                            .getBytes(StandardCharsets.ISO_8859_1));
                    // The answer body follows until the server closes the connection, as the added
                    // Connection: close asked.
                    copy(server.getInputStream(), c.getOutputStream());
                }
            }
        } catch (IOException e) {
            // connection ended
        }
    }

    /** A request's or answer's head, its blank line included; null if the stream ends first. */
    private static String head(InputStream in) throws IOException {
        ByteArrayOutputStream head = new ByteArrayOutputStream();
        // Reads one byte at a time, so nothing past the blank line is taken from the stream, and
        // the body is left for copy.
        while (!head.toString("ISO-8859-1").endsWith("\r\n\r\n")) {
            int b = in.read();
            if (b < 0) {
                return null;
            }
            head.write(b);
        }
        return head.toString("ISO-8859-1");
    }

    /**
     * Exit code and merged output of one run; equals compares both, so one assertEquals checks
     * them together, and toString shows both on failure.
     */
    private static final class Run {
        final int exit;
        final String out;

        Run(int exit, String out) {
            this.exit = exit;
            this.out = out;
        }

        @Override
        public boolean equals(Object o) {
            return o instanceof Run && ((Run) o).exit == exit && ((Run) o).out.equals(out);
        }

        @Override
        public int hashCode() {
            // Agrees with equals, because equal runs share an exit code.
            return exit;
        }

        @Override
        public String toString() {
            return "exit " + exit + ":\n" + out;
        }
    }
}
