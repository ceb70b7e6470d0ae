/*
 * Classifies slash-separated paths by their top-level folder and extracts project or dataset ids
 * from them. Each method splits on "/" and inspects the segments; a leading slash gives an empty
 * first segment, so the folder name sits at index 1, and split drops trailing empty segments. The
 * methods are static and independent of each other, and the blank-path checks throw
 * IllegalArgumentException through Guava Preconditions.
 */
package com.selvalio.vaporstore2.api.fs;

import com.google.common.base.Preconditions;

import org.apache.commons.lang.StringUtils;

public class PathHelper {
    private static final String PROJECTS        = "Projects";
    private static final String ANALYSES        = "analyses";
    private static final String DATASETS        = "Datasets";
    private static final String STASH           = "Stash";
    private static final String WORKSPACES      = "workspaces";
    private static final String TEMP            = "Temp";

    private static final String PROJECTS_PATH_PREFIX        = "/" + PROJECTS        + "/";
    private static final String WORKSPACES_PATH_PREFIX      = "/" + WORKSPACES      + "/";
    private static final String ANALYSES_PATH_PREFIX        = "/" + ANALYSES        + "/";
    private static final String TEMP_PROJECTS_PATH_PREFIX   = "/" + TEMP + PROJECTS_PATH_PREFIX;
    private static final String DATASETS_PATH_PREFIX        = "/" + DATASETS        + "/";

    /**
     * The four prefixes are tried in order and the first match wins; the id is the first segment
     * after the prefix. Example: "/workspaces/abc/tasks" gives "abc", while "/Projects/" leaves an
     * empty suffix and returns null, as does a path with no known prefix.
     */
    public static String getProjectId(String path) {
        String projectSufix = null;

        if (path.startsWith(PROJECTS_PATH_PREFIX))
            projectSufix = path.substring(PROJECTS_PATH_PREFIX.length());
        else if (path.startsWith(WORKSPACES_PATH_PREFIX))
            projectSufix = path.substring(WORKSPACES_PATH_PREFIX.length());
        else if (path.startsWith(ANALYSES_PATH_PREFIX))
            projectSufix = path.substring(ANALYSES_PATH_PREFIX.length());
        else if (path.startsWith(TEMP_PROJECTS_PATH_PREFIX))
            projectSufix = path.substring(TEMP_PROJECTS_PATH_PREFIX.length());

        return StringUtils.isNotBlank(projectSufix) ? projectSufix.split("/")[0] : null;
    }

    /**
     * Unlike getProjectId, a path without the /Datasets/ prefix is not rejected: its own first
     * segment is returned, which for an absolute path such as "/Other/x" is the empty string.
     */
    public static String getDatasetId(String path) {
        if (path.startsWith(DATASETS_PATH_PREFIX))
            path = path.substring(DATASETS_PATH_PREFIX.length());

        return StringUtils.isNotBlank(path) ? path.split("/")[0] : null;
    }

    public static boolean isProjectGuardedPath(String path) {
        Preconditions.checkArgument(StringUtils.isNotBlank(path), "Path should not be blank");

        String[] parts = path.split("/");

        // At least three segments are needed: "/Projects/p1" splits into "", "Projects", "p1" and
        // counts, while "/Projects/" splits into only two and does not. The Temp branch needs four
        // because the id follows Temp and Projects.
        return (parts.length >= 3
                    && (PROJECTS.equals(parts[1]) || WORKSPACES.equals(parts[1]) || ANALYSES.equals(parts[1])))
                || (parts.length >= 4 && TEMP.equals(parts[1]) && PROJECTS.equals(parts[2]));
    }

    public static boolean isProjectPath(String path) {
        Preconditions.checkArgument(StringUtils.isNotBlank(path), "Path should not be blank");

        String[] parts = path.split("/");

        // Only the Projects folder counts here, not workspaces or analyses, with the same
        // three-segment minimum.
        return parts.length >= 3 && PROJECTS.equals(parts[1]);
    }

    public static boolean isDatasetPath(String path) {
        Preconditions.checkArgument(StringUtils.isNotBlank(path), "Path should not be blank");

        String[] parts = path.split("/");

        // Same three-segment rule, applied to the Datasets folder.
        return parts.length >= 3 && DATASETS.equals(parts[1]);
    }

    public static boolean isStashPath(String path) {
        Preconditions.checkArgument(StringUtils.isNotBlank(path), "Path should not be blank");

        String[] parts = path.split("/");

        // Same three-segment rule, applied to the Stash folder.
        return parts.length >= 3 && STASH.equals(parts[1]);
    }

    /**
     * System paths are the root, every top-level folder, and fixed container levels under
     * projects, analyses, datasets and workspaces.
     */
    public static boolean isSystemPath(String fullPath) {
        // Drops one trailing slash, so "/Projects/p1/" is judged like "/Projects/p1".
        if (fullPath.endsWith("/"))
            fullPath = fullPath.substring(0, fullPath.length() - 1);

        String[] parts = fullPath.split("/");

        // Up to two segments means the root or a top-level folder, whatever its name; for example
        // "/" becomes "" and yields one segment. More than four segments is never a system path.
        if (parts.length <= 2) {
            return true;
        } else if (parts.length > 4) {
            return false;
        }

        if (PROJECTS.equals(parts[1])) {
            if (parts.length == 3)
                return true;

            // Example: "/Projects/p1/workspace" is a system path, but "/Projects/p1/other" falls
            // through to false.
            if (parts.length == 4 && "workspace".equals(parts[3]))
                return true;
        }

        if (ANALYSES.equals(parts[1]) && parts.length == 3) {
            return true;
        }

        if (DATASETS.equals(parts[1]) && parts.length == 3) {
            return true;
        }

        // Under workspaces, the workspace root and its "tasks" and "analyses" children are system
        // paths; other names at that depth are not.
        if (WORKSPACES.equals(parts[1])) {
            if (parts.length == 3)
                return true;

            if (parts.length == 4) {
                if ("tasks".equals(parts[3]))
                    return true;

                if ("analyses".equals(parts[3]))
                    return true;
            }
        }

        return false;
    }
}
