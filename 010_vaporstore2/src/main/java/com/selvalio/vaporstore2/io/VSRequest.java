package com.selvalio.vaporstore2.io;

import com.selvalio.vaporstore2.api.fs.VsPath;

/**
 * Describes, for each operation, the arguments a request carries.
 */
public class VSRequest {

    private static class Arg {
        // The regular parameters
        public static final Arg PATH = new Arg("path", VsPath.class);
        public static final Arg DST_PATH = new Arg("dst_path", VsPath.class);
        private static final Arg SESSION_ID = new Arg("session_id", String.class);
        private static final Arg NAME = new Arg("name", String.class);
        private static final Arg ATTR_NAME = new Arg("key", String.class);
        // Stands for all other parameters
        private static final Arg _REST = new Arg(null, Object.class);

        // Stores the name of the argument
        private String name;
        // The class of the argument
        private Class<?> argClass;

        /**
         * Only the constants above call this. _REST is the one with a null name.
         */
        public Arg(String name, Class<?> argClass) {
            this.name = name;
            this.argClass = argClass;
        }
    }

    /** Type of operation to invoke */
    public enum Op {
        /**
         * Every operation lists PATH first and SESSION_ID last. _REST appears only in WRITE, ATTR
         * and BATCH_ATTR.
         */
        STAT(Arg.PATH, Arg.SESSION_ID),
        LS(Arg.PATH, Arg.SESSION_ID),
        MKDIR(Arg.PATH, Arg.NAME, Arg.SESSION_ID),
        CREATE(Arg.PATH, Arg.NAME, Arg.SESSION_ID),
        READ(Arg.PATH, Arg.SESSION_ID),
        WRITE(Arg.PATH, Arg._REST, Arg.SESSION_ID),
        ATTR(Arg.PATH, Arg.ATTR_NAME, Arg._REST, Arg.SESSION_ID),
        BATCH_ATTR(Arg.PATH, Arg._REST, Arg.SESSION_ID),
        COPY(Arg.PATH, Arg.DST_PATH, Arg.NAME, Arg.SESSION_ID),
        MOVE(Arg.PATH, Arg.DST_PATH, Arg.NAME, Arg.SESSION_ID),
        DELETE(Arg.PATH, Arg.SESSION_ID);
        // List of known arguments for the operation
        private Arg[] args;

        // Constructor for Op
        Op(Arg... args) {
            this.args = args;
        }
    }
}
