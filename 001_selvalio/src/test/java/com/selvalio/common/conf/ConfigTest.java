/*
 * Tests Config by loading real sources, reading values back through its typed getters and checking
 * the results. The sources are property files, a folder of mixed formats, the process environment
 * and classpath resources. Loading is chained with require, and when two sources hold the same
 * key, the first one loaded keeps it. The resource helper turns a classpath path into a File, so
 * each case works with the paths and URLs that the files have on disk.
 */
package com.selvalio.common.conf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

public class ConfigTest
{
    private static File resource(String path) throws Exception
    {
        // A missing resource gives a null URL, and the case fails here before Config is called.
        return new File(ConfigTest.class.getResource(path).toURI());
    }

    // ---- loading ----

    @Test
    public void loadsPlainPathAndFileUrlOnce() throws Exception
    {
        File file = resource("/conf/app.properties");
        Config config = new Config().require(file.getPath());
        assertEquals("first", config.getStringOrNull("name"));
        // Requiring the same file again by its file: URL adds no second source, so the count stays
        // 1.
        config.require(file.toURI().toString());
        assertEquals(1, config.getNumberOfConfigurations());
    }

    @Test
    public void loadsEveryKnownTypeFromDirectory() throws Exception
    {
        Config config = new Config().require(resource("/conf/dir").getPath());
        // Each of the four formats in the folder counts as one configuration, and the INI value is
        // read with its section name as a prefix.
        assertEquals(4, config.getNumberOfConfigurations());
        assertEquals("1", config.getStringOrNull("fromProperties"));
        assertEquals("2", config.getStringOrNull("fromXml"));
        assertEquals("3", config.getStringOrNull("section.fromIni"));
        assertEquals("4", config.getStringOrNull("fromPlist"));
        assertFalse(config.contains("ignored"));
    }

    @Test
    public void loadsEnvironment()
    {
        String path = System.getenv("PATH");
        // env:/ loads the process environment, so the expected value is taken from System.getenv
        // rather than fixed.
        Config config = new Config().require("env:/");
        assertEquals(path, config.getStringOrNull("PATH"));
    }

    @Test
    public void loadsClasspathResource()
    {
        Config config = new Config().require("resource://" + ConfigTest.class.getName() + "/conf/app.properties");
        // The value is stored as text and converted by getInteger.
        assertEquals(8080, (int) config.getInteger("port"));
    }

    @Test
    public void earlierSourceWins() throws Exception
    {
        Config config = new Config().require(resource("/conf/app.properties").getPath())
                .require(resource("/conf/override.properties").getPath());
        // name is in both files and keeps the first file's value, while a key that only the second
        // file has is still added.
        assertEquals("first", config.getStringOrNull("name"));
        assertEquals("yes", config.getStringOrNull("only.second"));
    }

    @Test
    public void missingSourcesThrow()
    {
        try
        {
            // A missing plain path and a missing classpath resource both surface as the unchecked
            // ConfigException.
            new Config().require("/no/such/config.properties");
            fail();
        }
        catch (ConfigException expected)
        {
        }
        try
        {
            new Config().require("resource://" + ConfigTest.class.getName() + "/conf/none.properties");
            fail();
        }
        catch (ConfigException expected)
        {
        }
    }

    @Test(expected = IOException.class)
    public void missingClasspathResourceFailsToOpen() throws Exception
    {
        // Config's class initialization installs the resource: handler.
        new Config();
        // Opened directly, a missing resource fails with IOException, whereas require reports the
        // same case as ConfigException.
        new URL("resource://" + ConfigTest.class.getName() + "/conf/none.properties").openStream();
    }

    // ---- values ----

    @Test
    public void readsTypedValues() throws Exception
    {
        Config config = new Config().require(resource("/conf/app.properties").getPath());
        assertEquals(8080, config.getIntegerRequired("port"));
        // 5000000000 exceeds the int range, so it is read with getLong.
        assertEquals(Long.valueOf(5000000000L), config.getLong("big"));
        assertEquals(0.5, config.getDouble("ratio"), 0.0);
        assertTrue(config.getBoolean("enabled", false));
        // The default is used only when the key is absent; enabled is present and true even though
        // its default is false.
        assertTrue(config.getBoolean("absent", true));
        assertEquals(7, (int) config.getInteger("absent", 7));
        assertEquals("dflt", config.getString("absent", "dflt"));
        assertNull(config.getStringOrNull("absent"));
        assertEquals(Arrays.asList("a", "b", "c"), config.getCommaSeparatedList("hosts"));
        // getList gives the names of the keys under the db prefix, and getMap gives the same keys
        // with their values.
        assertEquals(Arrays.asList("host", "port"), config.getList("db"));
        Map<String, String> db = new HashMap<String, String>();
        db.put("host", "localhost");
        db.put("port", "5432");
        assertEquals(db, config.getMap("db"));
    }

    @Test
    public void flatMapKeepsValueOfPrefix() throws Exception
    {
        Config config = new Config().require(resource("/conf/override.properties").getPath());
        Map<String, String> only = new HashMap<String, String>();
        only.put("only", "top");
        only.put("second", "yes");
        // The value stored at only itself appears under the key only, next to second, which comes
        // from only.second.
        assertEquals(only, config.getFlatMap("only"));
    }

    @Test(expected = ConfigException.class)
    public void requiredMissingThrows() throws Exception
    {
        // The Required getters throw ConfigException for a missing key instead of returning a
        // default.
        new Config().require(resource("/conf/app.properties").getPath()).getIntegerRequired("absent");
    }

    @Test
    public void readsAttributes() throws Exception
    {
        Config config = new Config().require(resource("/conf/dir/two.xml").getPath());
        // The XML holds two server elements: getAttribute gives the first port, and getAttributes
        // gives all of them in document order.
        assertEquals("80", config.getAttribute("server", "port"));
        assertEquals(Arrays.asList("80", "81"), config.getAttributes("server", "port"));
    }

    @Test
    public void overridesKeyWithEnvironmentLoaded() throws Exception
    {
        Config config = new Config().require("env:/").require(resource("/conf/app.properties").getPath());
        // overrideKey replaces a loaded value even when the environment was required first.
        config.overrideKey("name", "changed");
        assertEquals("changed", config.getStringOrNull("name"));
    }

    @Test
    public void nullKeyHasNoAttributes() throws Exception
    {
        Config config = new Config().require(resource("/conf/dir/two.xml").getPath());
        // A null key makes both attribute getters return null rather than throw.
        assertNull(config.getAttribute(null, "port"));
        assertNull(config.getAttributes(null, "port"));
    }
}
