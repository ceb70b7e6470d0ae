/*
 * Unit tests of VsPath parsing, appending and parent lookup in id and slash forms, and of how
 * PathHelper classes project, dataset, workspace, system and stash paths.
 */
package com.selvalio.vaporstore2.api.fs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class VsPathTest {

    @Test
    public void idAndPathFormsParseAppendAndClimb() {
        // The leading colon marks the id form: id "abc" and path "/x/y", with the trailing slash
        // dropped; a bare ":abc" has a null path.
        VsPath byId = new VsPath(":abc/x/y/");
        assertEquals("abc", byId.getId());
        assertEquals("/x/y", byId.getPath());
        assertEquals(":abc/x/y/z", byId.append("z").toString());
        assertEquals(new VsPath(":abc/x"), byId.getParentPath());
        assertEquals("y", byId.getName());
        assertNull(new VsPath(":abc").getPath());
        assertEquals("/a", VsPath.ROOT.append("a").toString());
    }

    @Test(expected = IllegalArgumentException.class)
    public void doubledSeparatorIsRejected() {
        new VsPath("/a//b");
    }

    @Test(expected = IllegalStateException.class)
    public void rootHasNoParent() {
        VsPath.ROOT.getParentPath();
    }

    @Test
    public void pathHelperTellsProjectDatasetAndSystemPaths() {
        assertEquals("p1", PathHelper.getProjectId("/Projects/p1/a"));
        assertEquals("p2", PathHelper.getProjectId("/Temp/Projects/p2"));
        assertNull(PathHelper.getProjectId("/Stash/x"));
        assertEquals("d1", PathHelper.getDatasetId("/Datasets/d1/f"));
        // A workspace path counts as project-guarded, while "/Temp/Projects" with no project id
        // after it does not.
        assertTrue(PathHelper.isProjectGuardedPath("/workspaces/w1/f"));
        assertFalse(PathHelper.isProjectGuardedPath("/Temp/Projects"));
        // The trailing slash on a project's workspace folder does not stop it being a system path.
        assertTrue(PathHelper.isSystemPath("/Projects/p1/workspace/"));
        assertFalse(PathHelper.isSystemPath("/Projects/p1/dir"));
        assertTrue(PathHelper.isStashPath("/Stash/u/f"));
    }
}
