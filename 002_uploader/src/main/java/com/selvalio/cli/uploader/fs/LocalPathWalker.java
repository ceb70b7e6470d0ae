/*
 * Walks each given root path in turn and hands every directory and file it meets to a
 * caller-supplied visitor, with roots taken in list order and each tree walked depth first.
 * Entries that cannot be read are skipped and the walk goes on, while an IOException thrown by the
 * visitor ends the whole walk.
 */
package com.selvalio.cli.uploader.fs;

import java.io.File;
import java.io.IOException;
import java.nio.file.FileVisitResult;
import java.nio.file.FileVisitor;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.attribute.BasicFileAttributes;
import java.util.List;

public final class LocalPathWalker {

    // suppress default constructor
    private LocalPathWalker() {
    }

    public static void walkPaths(List<File> paths, final LocalPathVisitor visitor) throws IOException {
        for (File path : paths) {
            // A root that is a plain file gets a single visitFile call, while a directory root is
            // itself passed to the visitor before anything inside it.
            Files.walkFileTree(Paths.get(path.toURI()), new FileVisitor<Path>() {
                @Override
                public FileVisitResult preVisitDirectory(Path dir, BasicFileAttributes attrs) throws IOException {
                    visitor.visit(dir);
                    return FileVisitResult.CONTINUE;
                }

                @Override
                public FileVisitResult visitFile(Path file, BasicFileAttributes attrs) throws IOException {
                    visitor.visit(file);
                    return FileVisitResult.CONTINUE;
                }

                @Override
                public FileVisitResult visitFileFailed(Path file, IOException exc) throws IOException {
                    return FileVisitResult.CONTINUE;
                }

                @Override
                public FileVisitResult postVisitDirectory(Path dir, IOException exc) throws IOException {
                    return FileVisitResult.CONTINUE;
                }
            });
        }
    }

    /**
     * Callback for walkPaths; it receives each directory before the entries under it.
     */
    public interface LocalPathVisitor {
        void visit(Path path) throws IOException;
    }

}
