/*
 * Lazily created singleton that keeps the process's original standard output for itself and
 * replaces System.out and System.err with streams that discard everything, so later writes through
 * those system streams are lost.
 */
package com.selvalio.cli.uploader.out;

import com.google.common.io.ByteStreams;

import java.io.PrintStream;

public class Console {

    private static PrintStream NULL_PRINT_STREAM = new PrintStream(ByteStreams.nullOutputStream());

    private static Console instance;

    private final PrintStream printStream;
    private final boolean standardConsoleOutput;

    private Console() {
        // The real stream has to be captured before disableSystemStreams swaps it out.
        this.printStream = System.out;
        disableSystemStreams();
        this.standardConsoleOutput = System.console() != null;
    }

    public static synchronized Console getOutput() {
        if (instance == null) {
            instance = new Console();
        }
        return instance;
    }

    private static void disableSystemStreams() {
        System.setErr(NULL_PRINT_STREAM);
        System.setOut(NULL_PRINT_STREAM);
    }

    /**
     * Text without a newline is written only when the JVM has an interactive console, while
     * println writes in every case.
     */
    public void print(String message) {
        if (standardConsoleOutput) {
            printStream.print(message);
        }
    }

    public void println(String message) {
        printStream.println(message);
    }

    public PrintStream getStream() {
        return printStream;
    }

    public boolean isStandardConsoleOutput() {
        return standardConsoleOutput;
    }
}
