package com.selvalio.common.conf;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Set;

import org.apache.commons.configuration.CompositeConfiguration;
import org.apache.commons.configuration.Configuration;
import org.apache.commons.configuration.HierarchicalINIConfiguration;
import org.apache.commons.configuration.MapConfiguration;
import org.apache.commons.configuration.PropertiesConfiguration;
import org.apache.commons.configuration.XMLConfiguration;
import org.apache.commons.configuration.plist.PropertyListConfiguration;
import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Repository of configuration settings
 * 
 * Configuration files can be read from env:, file:, any other URL protocol,
 * or no protocol.
 */
public class Config
{
    /**
     * Every read and write of the composite synchronizes on it.
     */
    final CompositeConfiguration configuration;
    private Set<URL> sources;
    
    protected static final Logger logger = LoggerFactory.getLogger(Config.class.getName());
    
    public Config()
    {
        // Holds the URLs already loaded, which is how repeated require() calls are skipped.
        this.sources = Collections.synchronizedSet(new HashSet<URL>());
        configuration = new CompositeConfiguration();
    }

    /**
     * The holder class idiom: INSTANCE is built on the first getInstance() call, and JVM class
     * initialization makes that creation thread-safe.
     */
    private static class SingletonHolder {

        /**
         * This object is initialized only when first accessed.
         */
        public static final Config INSTANCE = new Config();
    }

    /**
     * Map from file extensions to configuration types
     */
    private static final Map<String, Class< ? extends Configuration>> extensionToClass = new HashMap<String, Class< ? extends Configuration>>();

    /**
     * Configuration singleton
     * 
     * @return Configuration
     */
    public static Config getInstance()
    {
        return SingletonHolder.INSTANCE;
    }

    /**
     * Require a configuration URI to be loaded before returning the singleton
     * 
     * @return singleton Configuration
     * @throws ConfigException
     */
    public static Config getInstance(String uriStr) throws ConfigException
    {
        return Config.getInstance().require(uriStr);
    }

    /**
     * Require a configuration location to be loaded into the config singleton
     * 
     * If a URI has no protocol, we assume file:
     * 
     * If the URI is a directory, then load all files of a supported type from
     * that directory.
     * 
     * If the URI already loaded, then skip.
     * 
     * @param uriStr
     * @return this config
     * @throws ConfigException
     */
    public Config require(String uriStr) throws ConfigException
    {
	URL sourceUrl = null;
	URI uri;
	String scheme;
	try
	{
		uri = new URI(uriStr).normalize();
		scheme = uri.getScheme();
		// A string with no scheme is treated as a file path. For example "conf/app.ini" becomes
		// "file:conf/app.ini", whose path resolves against the working directory below.
		if(scheme == null || scheme.isEmpty())
		{
			scheme = "file";
			try
			{
				uri = new URI(scheme + ":" + uriStr);
			}
			catch(URISyntaxException e)
			{
				throw new ConfigException("invalid URI: " + scheme + ":" + uri.toString());
			}
		}
		sourceUrl = uri.toURL();
	} 
	catch (URISyntaxException e)
	{
	  throw new ConfigException(uriStr + ": " + e.getMessage());
	} 
	catch (MalformedURLException e)
	{
	  throw new ConfigException(uriStr + ": invalid URL");
	}
	
	if("env".equalsIgnoreCase(scheme))
	{
	  // Environment variables have no file extension, so they are added directly instead of going
	  // through loadStreamConfiguration. They are copied into a writable map, so overrideKey can
	  // clear a key in them.
	  this.addConfigurationIfNew(uri, sourceUrl, new MapConfiguration(new HashMap<String, Object>(System.getenv())));
	} 
	else if ("file".equalsIgnoreCase(scheme)) 
	{
	  // A relative path resolves against the process working directory.
	  File file = new File(sourceUrl.getPath()).getAbsoluteFile();
	  if (!file.exists()) 
	  {
	    throw new ConfigException(sourceUrl + ": not found at " + file);
	  }

	  if (file.isDirectory()) 
	  {
	    this.loadDirectoryConfiguration(file);
	  }
	  else
	  {
		try 
		{
		  // The URL is rebuilt from the absolute file, so the same file reached through a relative
		  // or an absolute path yields one deduplication key.
		  sourceUrl = file.toURI().toURL();
		} 
		catch (MalformedURLException e) 
		{
		  throw new ConfigException(file + ": error building URL");
		}
		Configuration stream = loadStreamConfiguration(sourceUrl);
		this.addConfigurationIfNew(uri, sourceUrl, stream);
	  }

	} else 
	{
	  // remote resource
	  try 
	  {
	    URLConnection sourceUrlConnection = sourceUrl.openConnection();
	    if (sourceUrlConnection == null) 
	    {
		  throw new ConfigException(sourceUrl + " (io not readable)");
	    }
	    // The URL reported by the connection becomes both the deduplication key and the source
	    // that is read.
	    sourceUrl = sourceUrlConnection.getURL();
	    Configuration stream = loadStreamConfiguration(sourceUrl);
		this.addConfigurationIfNew(uri, sourceUrl, stream);
	  } 
	  catch (IOException e) 
	  {
	    throw new ConfigException(sourceUrl + ": " + e.getMessage());
	  }
	}
    return this;
  }

  /**
   * Lowercase the file extension off this path
   * 
   * @param path
   * @return such as ".xml"
   */
  private String lowercaseFileExtension(String path) 
  {
	  // Takes everything from the last dot in the whole path. "a/B.XML" gives ".xml", "conf.d/app"
	  // gives ".d/app", and a name with no dot gives "".
	  int start = path.lastIndexOf("."), stop = path.length();
      if (0 <= start && start <= stop)
      {
    	  return path.substring(start, stop).toLowerCase();
      }
      return "";
  }

  /**
   * Filter on config file types
   */
  private FilenameFilter sourceFilenameFilter = new FilenameFilter() 
  {
   @Override
   public boolean accept(File dir, String name) 
   {
     // Extension matching ignores case, so "APP.XML" is accepted.
     return extensionToClass.containsKey(lowercaseFileExtension(name));
   }
  };

  // register supported file types and the package of custom protocol handlers
  static 
  {
	extensionToClass.put(".xml", XMLConfiguration.class);
    extensionToClass.put(".properties", PropertiesConfiguration.class);
    extensionToClass.put(".ini", HierarchicalINIConfiguration.class);
    extensionToClass.put(".plist", PropertyListConfiguration.class);

    // URL looks up stream handlers in each listed package's "<package>.<scheme>.Handler" class.
    // Appending this package's ".protocol" with the "|" separator keeps any handler packages
    // already set and lets URL construction find handlers for non-standard schemes there. It runs
    // at class initialization, before any require() builds a URL.
    String pkgs = System.getProperty("java.protocol.handler.pkgs");
    if (pkgs == null)
    {
    	pkgs = "";
    }
    if (!pkgs.isEmpty())
    {
    	pkgs += "|";
    }
    pkgs += Config.class.getPackage().getName() + ".protocol";
    System.setProperty("java.protocol.handler.pkgs", pkgs);
  }

  /**
  * Add a new config if it hasn't already been sourced from another location
  * 
  * @param uri
  * @param sourceUrl
  * @param conf
  */
  private synchronized void addConfigurationIfNew(URI uri, URL sourceUrl, Configuration conf) 
  {
	// A null configuration is ignored and its URL is not recorded.
	if (conf == null)
	{
	  return;
	}

    // The first location to supply a URL wins and later ones are skipped. CompositeConfiguration
    // answers from the earliest added configuration that has the key, so earlier require() calls
    // take precedence over later ones.
    if (sources.contains(sourceUrl)) 
    {
      // already loaded, skip to next
      logger.debug("skip {} (already loaded from {})", uri, sourceUrl);
    } 
    else 
    {
      synchronized (configuration)
      {
    	  configuration.addConfiguration(conf);
      }
      logger.debug("adding {} from {}", uri, sourceUrl);
      sources.add(sourceUrl);
    }
  }

  /**
   * Load config from a URL that points directly to a config stream
   * 
   * @param url
   * @return the loaded configuration
   * @throws ConfigException
   */
  @SuppressWarnings("unchecked")
  private Configuration loadStreamConfiguration(URL url) throws ConfigException 
  {
	Class<? extends Configuration> confClass = null;
	Constructor confConstructor = null;
    try 
    {
      // The parser class is chosen by the lowercased extension of the URL path. It must have a
      // public constructor taking a URL, which reads the source immediately.
      confClass = extensionToClass.get(lowercaseFileExtension(url.getPath()));
      if (confClass == null)
      {
        throw new ConfigException(url + ": unsupported file type");
      }
      confConstructor = confClass.getConstructor(new Class[] { URL.class });
      return (Configuration) confConstructor.newInstance(url);
    } 
    catch (NoSuchMethodException e) 
    {
      throw new ConfigException(url + ": missing constructor for " + confClass, e);
    } 
    catch (InvocationTargetException e) 
    {
      throw new ConfigException(url + "", e);
    } 
    catch (InstantiationException e) 
    {
      throw new ConfigException(url + "", e);
    } 
    catch (IllegalAccessException e) 
    {
      throw new ConfigException(url + "", e);
    }
  }

  /**
   * Load config files from this directory
   * 
   * @param directory
   * @throws ConfigException
   */
  private void loadDirectoryConfiguration(File directory)
      throws ConfigException 
  {
	// Only registered extensions are listed. File.listFiles gives no ordering, so precedence
	// between files in one directory is unspecified.
	File[] sourceFiles = directory.listFiles(sourceFilenameFilter);
    for (File sourceFile : sourceFiles) 
    {
      URL sourceFileUrl;
      try 
      {
        sourceFileUrl = sourceFile.toURI().normalize().toURL();
        Configuration stream = loadStreamConfiguration(sourceFileUrl);
        this.addConfigurationIfNew(sourceFileUrl.toURI(), sourceFileUrl, stream);
      } 
      catch (MalformedURLException e) 
      {
        throw new ConfigException(sourceFile + ": failed to construct URL");
      } 
      catch (URISyntaxException e) 
      {
          throw new ConfigException(sourceFile + " (" + e.getMessage() + ")");
      }
    }
  }

  /**
   * Clone not supported
   */
  @Override
  public Object clone() throws CloneNotSupportedException 
  {
    // Copying is refused so the shared instance cannot be duplicated.
    throw new CloneNotSupportedException();
  }

  /**
   * Get the number of loaded configs. This value is minus one because the CompositeConfiguration includes one in-memory config. 
   * 
   * @return number of loaded configs
   */
  public int getNumberOfConfigurations() 
  {
    synchronized (configuration)
    {
      // The composite always holds its own in-memory configuration, so an empty Config reports 0.
      return configuration.getNumberOfConfigurations() - 1;
    }
  }

  /**
   * Do we have this property defined?
   * 
   * @param key
   *          the property name
   * @return true if this property exists in any of the loaded config
   *         resources
   */
  public boolean contains(String key) 
  {
    synchronized (configuration)
    {
      return configuration.containsKey(key);
    }
  }

  /**
   * convert empty string to null
   * 
   * @param key
   * @return the value, or null if missing or empty
   */
  public String getStringOrNull(String key) 
  {
	synchronized (configuration)
	{
		String ret = configuration.getString(key);
		// Missing and empty values both come back as null.
		if (ret != null && ret.length() == 0) 
	    {
	      return null;
	    }
		return ret;
    }
  }

  /**
   * Deprecate: use getStringOrNull instead
   */
  @Deprecated
  public String getString(String key) 
  {
	synchronized (configuration)
	{
		String ret = configuration.getString(key);
	    if (ret != null && ret.length() == 0) 
	    {
	      return null;
	    }
	    return ret;
	}
  }

  /**
   * Return a config value, but throw an exception if it is missing
   * 
   * @param key
   * @return the value
   * @throws NoSuchElementException
   */
  public String getStringRequired(String key) 
  {
	String ret;
	synchronized (configuration)
    {
      ret = configuration.getString(key);
      // An empty string counts as missing.
      if (ret == null || ret.length() == 0) 
      {
  	    throw new NoSuchElementException('\'' + key + "' doesn't map to an existing object");
      }
    }
	return ret;
  }

  /**
   * get a string or return the default value
   * @param key
   * @param defaultValue
   * @return the value or defaultValue
   */
  public String getString(String key, String defaultValue) 
  {
    synchronized (configuration)
    {
      String ret = configuration.getString(key, defaultValue);
      // An empty value falls back to the default too, not only a missing key.
      if (ret == null || ret.length() == 0)
      {
    	  return defaultValue;
      }
      return ret;
    }
  }

  /**
   * Return strings as required
   * 
   * @param key
   * @return the values
   * @throws NoSuchElementException
   */
  public String[] getStringArray(String key) 
  {
	String[] ret;
    synchronized (configuration)
    {
  	  ret = configuration.getStringArray(key);
  	  // A missing key yields an empty array from the composite, which is reported as missing.
  	  if (ret == null || ret.length == 0) 
  	  {
        throw new NoSuchElementException('\'' + key + "' doesn't map to an existing object");
  	  }
    }
    return ret;
  }

  /**
   * throw exception if the key is found
   * 
   * @param key
   *          the obsolete key
   */
  public void assertNoObsoleteKey(String key) 
  {
    synchronized (configuration) 
    {
      if (configuration.containsKey(key))
      {
        // ConfigException is thrown here without a throws clause, so it is unchecked.
        throw new ConfigException("Found obsolete config key: " + key);
      }
    }
  }

  /**
   * Construct a valid URI from a string in the config, or throw an exception if anything is invalid
   * 
   * @param key
   *          the key to look for in config
   * @return a valid URI
   */
  public URI getURI(String key) 
  {
    URI uri = getURI(key, null);
    if (uri == null) 
    {
       // The message shows the raw value, or "null" when the key is absent.
       throw new ConfigException("Invalid URI: " + configuration.getString(key));
    }
    return uri;
  }

  /**
   * Construct a valid URI from a string in the config, or return supplied default
   * 
   * @param key
   *          the key to look for in config
   * @return a valid URI or defaultValue
   */
  public URI getURI(String key, URI defaultValue) 
  {
    synchronized (configuration)
    {
      try 
      {
    	String uriStr = configuration.getString(key);
        if (uriStr == null)
        {
          return defaultValue;
        }
        // URI.create signals bad syntax with IllegalArgumentException, which maps to the default
        // like a missing key does.
        return URI.create(uriStr);
      } 
      catch (IllegalArgumentException e)
      {
        return defaultValue;
      }
    }
  }
  
  /**
   * Try to load this property key as a double
   * 
   * @return the value of key
   */
  public Double getDouble(String key) 
  {
    synchronized (configuration)
    {
      return configuration.getDouble(key);
    }
  }

  /**
   * Using the property key, load this propery as an integer
   * 
   * @return the value of key
   */
  public Integer getInteger(String key) {
    synchronized (configuration) {
      // A missing key makes CompositeConfiguration throw NoSuchElementException rather than return
      // null, and an unconvertible value throws as well.
      return configuration.getInt(key);
    }
  }

  /**
  * Load this property as an integer, or use the supplied default
  * 
  * @param key
  * @param defaultValue
  * @return the value of key, or defaultValue
  */
  public Integer getInteger(String key, int defaultValue) 
  {
    // Checking the key first is what turns a missing key into the default instead of an exception.
    if (this.contains(key)) 
    {
      return this.getInteger(key);
    }
    return defaultValue;
  }

  /**
   * Get required configured property value
   * 
   * @param key
   *          the retrieved key
   * @return the retrieved key
   * @throws ConfigException
   *           if property is not found
   */
  public int getIntegerRequired(String key) 
  {
    if (this.contains(key)) 
    {
      return this.getInteger(key);
    }
    throw new ConfigException(key);
  }

  /**
   * Using the property key, load this propery as a long
   * 
   * @return the value of key
   */
  public Long getLong(String key) 
  {
    synchronized (configuration) 
    {
      return configuration.getLong(key);
    }
  }

  /**
   * Load this property as a long, or use the supplied default
   * 
   * @param key
   * @param defaultValue
   * @return the value of key, or defaultValue
   */
  public Long getLong(String key, Long defaultValue) 
  {
    if (this.contains(key))
    {
      return this.getLong(key);
    }
    return defaultValue;
  }

  /**
   * Using the property key, load this property as a boolean
   * 
   * @return the value of key
   */
  public Boolean getBoolean(String key) 
  {
    synchronized (configuration)
    {
      return configuration.getBoolean(key);
    }
  }
  
  /**
   * Try to load this boolean config property
   * 
   * @param key
   * @param defaultValue boolean value to return if property not set
   * @return propery from key, or defaultValue
   */
  public boolean getBoolean(String key, boolean defaultValue)
  {
	if (this.contains(key))
    {
      return this.getBoolean(key);
    }
    return defaultValue;
  }

  /**
   * Get a collection of property names from configuration for the given key prefix
   * 
   * @param key
   *          the prefix e.g. stageNames
   * @return List corresponding to all the properties which have stageNames as beginning part, with duplicates removed
   */  
  public List<String> getList(String key)
  {
    // Collects the distinct next segment after the prefix, in first-seen order. Keys "stages",
    // "stages.align.cmd" and "stages.sort" under "stages" give ["align", "sort"].
    ArrayList<String> list = new ArrayList<>();
    if(key == null)
    {
      return null;
    }
    Iterator iterator;
    synchronized (configuration)
    {
      iterator = configuration.getKeys(key);
    }
    while (iterator.hasNext())
    {
      Integer rpos = 0;
      String newKey = null;
      String subKey = (String)iterator.next();
      if(!subKey.startsWith(key))
      {
        logger.error("Bad key: " + key);
        continue;
      }
      if(subKey.length() <= key.length())
      {
        // key without subkey
        continue;
      }
      // The search starts past the separating dot. A segment runs to the next dot or to the end of
      // the key.
      rpos = subKey.indexOf(".", key.length()+1);
      rpos = rpos < 0? subKey.length() : rpos;
      newKey = subKey.substring(key.length()+1, rpos);
      if(!list.contains(newKey))
      {
        list.add(newKey);
      }
    }
    return list;
  }

  /**
   * The simplest form of value array is just a comma separated list
   * 
   * @param key
   * @return comma separated list, empty if property is not found
   */
  public List<String> getCommaSeparatedList(String key)
  {
    List<String> ret = new ArrayList<>();
    String configValue = getStringOrNull(key);
    if (configValue != null)
    {
      // Relies on the configuration's list splitting for the separators. Each element is trimmed,
      // so "a, b" gives ["a", "b"].
      String[] array = getStringArray(key);
      for (int i = 0; i < array.length; i++)
      {
        ret.add(array[i].trim());
      }
    }
    return ret;
  }

  /**
   * Return a list of all values associated with this key
   * 
   * @param key
   * @return List of values
   * @throws ConfigException
   */
  public List<String> getIndexedStringList(String key)
  {
    List<String> ret = new ArrayList<>();
    List<String> indexes = getList(key);
    for(String index : indexes)
    {
      try
      {
        Integer.parseInt(index);
      } 
      catch (NumberFormatException e) 
      {
        throw new ConfigException("Non-integer index:[" + index + "] under IndexedStringList: " + key);
      }
    }

    // start and continue by consuming anonymous implict index
    if (this.contains(key) && this.contains(key + ".0"))
    {
      throw new ConfigException("IndexedStringList cannot have both implicit and explicit zero index: " + key);
    }

    String zeroIndexValue = null;
    if (this.contains(key))
    {
      zeroIndexValue = this.getStringRequired(key);
      // The implicit zero is counted among the indexes so the size check below compares like with
      // like.
      indexes.add("0");
    }
    else if (this.contains(key + ".0"))
    {
      zeroIndexValue = this.getStringRequired(key + ".0");
    }
    else
    {
      if (indexes.size() > 0)
      {
        throw new ConfigException("You skipped the zero index on IndexedStringList: " + key);
      }
      // otherwise, an empty values collection is allowed
      return ret;
    }
    ret.add(zeroIndexValue);

    // fetch all explicit indexed items 1,2,3,...
    int i = 1;
    while (true)
    {
      // Reading stops at the first missing or empty index.
      String value = this.getStringOrNull(key + "." + i);
      if (value == null)
      {
        break;
      }
      ret.add(value);
      i++;
    }

    // exclude sparse indexes
    if (ret.size() != indexes.size())
    {
      throw new ConfigException("IndexedStringList cannot be sparse, missing index: " + key + "." + i);
    }

    return ret;
  }
  
  /**
   * Get a collection of property names from configuration for the given key prefix
   * 
   * @param key
   *          the prefix e.g. stageNames
   * @return List corresponding to all the properties which have stageNames as beginning part
   */  
  public Set<String> getKeys(String key)
  {
    Set<String> list = new HashSet<>();
    if(key == null)
    {
      return null;
    }
    Iterator iterator;
	synchronized (configuration)
	{
	  iterator = configuration.getKeys(key);
	}
	while (iterator.hasNext())
	{
	  // Only the last segment is kept, so "a.x.port" and "a.y.port" collapse into one "port"
	  // entry.
	  String subKey = cleanKey((String)iterator.next());
	  list.add(subKey);
	}
	return list;
  }

  /**
   * Get all the property names from configuration as a Java map
   *   
   * @return Map
   */	
  public Map<String,String> getAll()
  {
    Iterator<String> keys;
    synchronized (configuration)
    {
      keys = configuration.getKeys();
    }
    Map<String,String> ret = new HashMap<>();
    while(keys.hasNext())
    {
      String key = keys.next();
      // getString returns only the first element of a multi-valued property.
      String value;
      synchronized (configuration)
      {
        value = configuration.getString(key);
      }
      ret.put(key, value);
    }
    return ret;
  }
  
  /**
   * Get a collection of property names from configuration for the given key prefix
   * @param key, prefix for keys to fetch
   * @return Map
   */
  public Map<String,String> getMap(String key)
  {
    HashMap<String,String> map = new HashMap<>();
    if(key == null)
    {
      return null;
    }
    Iterator iterator;
    synchronized (configuration)
    {
      iterator = configuration.getKeys(key);
    }
    while (iterator.hasNext())
    {
      String subKey = (String)iterator.next();
      String elementsString;
      synchronized (configuration)
      {
        elementsString = StringUtils.join(configuration.getStringArray(subKey), ',');
      }
      // Keys are reduced to their last segment, so entries with the same last segment overwrite
      // each other. Multiple values are joined with ','.
      map.put(cleanKey(subKey), elementsString);
    }
    return map;
  }
  
  /**
   * Get a collection of property names from configuration for the given key prefix
   * @param key, prefix for keys to fetch
   * @return Map
   */
  public Map<String,String> getFlatMap(String key)
  {
    HashMap<String,String> map = new HashMap<>();
    if(key == null)
    {
      return null;
    }
    Iterator iterator;
    synchronized (configuration)
    {
      iterator = configuration.getKeys(key);
    }
    while (iterator.hasNext())
    {
      String subKey = (String)iterator.next();
      String elementsString;
      synchronized (configuration)
      {
        elementsString = StringUtils.join(configuration.getStringArray(subKey), ',');
      }
      // The key keeps the full path relative to the prefix. Under "db", the key "db.pool.size"
      // maps as "pool.size", and a value of "db" itself maps as "db".
      map.put(getSubKey(key, subKey), elementsString);
    }
    return map;
  }

  /**
   * Get all values of a property, whether it holds a single string or a collection
   * 
   * @param key
   * @return list of values, empty if none
   */
  @SuppressWarnings({"rawtypes", "unchecked"})
  public List<String> getMultipleValues(String key)
  {
    ArrayList<String> result = new ArrayList<>();
    Collection holder;
    Object o;
    synchronized (configuration)
    {
      o = configuration.getProperty(key);      
    }
    // A missing key, or a value that is neither a String nor a Collection, leaves the list empty.
    if (o instanceof String)
    {
      result.add((String) o);
    }
    else if (o instanceof Collection)
    {
      holder = (Collection) o;
      result.addAll(holder);
    }
    return result;
  }

  /**
   * Get the values of the attribute with the given name for the associated property key
   * 
   * @param key
   * @param attribute
   * @return attribute value for the given key
   */
  public String getAttribute(String key, String attribute)
  {
    if(key == null)
  	{
      return null;
  	}
    StringBuilder attributeKey = new StringBuilder(key);
    // Builds the hierarchical attribute expression. Key "server" with attribute "port" reads
    // "server[@port]".
    attributeKey.append("[@").append(attribute).append("]");
    String s;
    synchronized (configuration)
    {    	
      s = configuration.getString(attributeKey.toString());      
    }
    return s;
  }
  
  /**
   * Get the values of attributes with the given name. The keys iterator is used to iterate through all the nested attributes
   * 
   * @param key
   * @param attribute
   * @return List of values of the given attributes for a key
   */
  public List<String> getAttributes(String key, String attribute) 
  {
    ArrayList<String> list = new ArrayList<>();
    if(key == null)
  	{
      return null;
  	}
    StringBuilder attributeKey = new StringBuilder(key);
    attributeKey.append("[@").append(attribute).append("]");
    Iterator iterator;
    synchronized (configuration)
    {
      iterator = configuration.getKeys(attributeKey.toString());
    }
    while (iterator.hasNext()) 
    {
      String subKey = (String)iterator.next();
      List elements;
      synchronized (configuration)
      {
        elements = configuration.getList(subKey);
      }  
      // Values of every matching key are flattened into one list as strings.
      for(Object element : elements)
      {
        list.add(element.toString());
      }
    } 
    return list;
  }

  /**
   * Get the value corresponding to the given key 
   * 
   * @param key
   * @return value of the given key as an Object
   */
  public Object getProperty(String key)
  {
    // A null key returns null without consulting the configuration.
    if(key == null)
    {
      return key;
    }
    synchronized (configuration)
    {
      return configuration.getProperty(key);
    }
  }
    
  /**
   * Clean the key by removing the leading prefix and the trailing attribute if any
   * @param key
   * @return subkey
   */
  protected String cleanKey(String key) {
    if(key == null)
    {
      return null;
    }
    Integer lpos = key.lastIndexOf(".");
    if (lpos < 0)
    {
      return key;
    }
    else if (lpos == key.length())
    {
      return "";
    }
    
    // Strips a trailing attribute selector. "db.host[@type]" gives "host" and "server.port" gives
    // "port".
    Integer rpos = key.indexOf("[");
    if(rpos < 0 )
    {
      return key.substring(lpos+1, key.length());
    }
    else
    {
      return key.substring(lpos+1, rpos);
    }
  }
  
  /**
   * Get subkey of the key
   * @param key
   * @param subKey
   * @return subkey
   */
  protected String getSubKey(String key, String subKey) {
    if(subKey == null)
    {
      return null;
    }
    if(key == null) 
    {
      return subKey;
    }
    if(!subKey.contains(key) || subKey.equals(key))
    {
      return key;
    }
    return subKey.substring(key.length() + 1);
  }
  
  /**
   * Override config property
   * 
   * @param key
   * @param value
   */
  public void overrideKey(String key, Object value) 
  {
    synchronized (configuration)
    {
      configuration.setProperty(key, value); 
    }
  }
}
