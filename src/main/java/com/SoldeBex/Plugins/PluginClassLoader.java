/*
 * Loads a plugin from one JAR. The constructor records the JAR's URL and path. loadPlugin scans
 * the JAR's entries, keeps the last entry that passes its name filters, turns that entry name into
 * a class name, loads and instantiates the class, and returns it only if it implements IPlugin. A
 * static block fills the message and filter strings used by that scan. Any exception along the way
 * is reported to ExceptionMonitor and yields null.
 */
package com.SoldeBex.Plugins;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.NameResolver;

import java.net.URL;
import java.net.URLClassLoader;
import java.net.URLDecoder;
import java.util.Enumeration;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

/**
 * ClassLoader for Plugin JARs. 
 */
public class PluginClassLoader extends URLClassLoader
{
    /**
     * Holds the last entry accepted by the scan; it starts empty, so nothing is selected until an
     * entry passes every filter.
     */
    protected String pluginEntryPath = "";
    
    protected String jarPath;
    
    protected URL jarUrl;

    /**
     * Creates a loader for the plugin JAR at the given URL.
     * 
     * @param aUrl
     */
    public PluginClassLoader(URL aUrl)
    {
        // Delegating to this class's own loader lets plugin classes see the same IPlugin
        // definition, which the instanceof check in loadPlugin depends on.
        super(new URL[] { aUrl }, PluginClassLoader.class.getClassLoader());
        
        try
        {
	        jarUrl = aUrl;
	        jarPath = jarUrl.getPath();
        }
        catch (Exception e)
        {
        	ExceptionMonitor.add(e);
        }
    }

    
    public IPlugin loadPlugin()
    {
    	ExceptionMonitor[] exceptionMonitors;
    	
    	exceptionMonitors = PluginManager.getExceptionMonitors(); 
    			
    	try
        {
    		Class<?> loadedPluginClass = null;
		   
    		// URL paths keep percent escapes, for example a space as %20, so the path is decoded
    		// before JarFile opens it as a file path.
    		jarPath = URLDecoder.decode(jarPath, strings[13]);
		   
    		System.out.println(strings[2] + jarPath);
    
    		JarFile jarFile = new JarFile(jarPath);

    		System.out.println(strings[1]);

    		Enumeration<JarEntry> entries = jarFile.entries();

    		String classEntry;

    		while (true)
    		{
    			if (!entries.hasMoreElements())
    			{
    				// If no entry was accepted, the path is still empty and the substring call
    				// throws, which the catch below turns into a null result.
    				System.out.println(strings[6] + pluginEntryPath);
    				// Drop the last six characters of the selected entry path
    				pluginEntryPath = pluginEntryPath.substring(0, 
    						pluginEntryPath.length() - 6);
    				System.out.println(strings[9] + pluginEntryPath);	

    				String forbiddenString = "";
    				String acceptableString = "";

    				pluginEntryPath = pluginEntryPath.replace(forbiddenString, 
    						acceptableString);
    				classEntry = pluginEntryPath;
    				break;
    			}

    			JarEntry entry = entries.nextElement();
    			String entryName = entry.getName();

    			System.out.println(strings[10] + entryName);
    			
    			classEntry = entryName;
    			
    			if (exceptionMonitors != null)
    			{
    				break;
    			}
    			
	    		// The filters that follow skip entries containing one marker, entries not ending
	    		// with a required suffix, and entries containing none of four markers.
	    		if (entryName.contains(strings[14]))
	    		{ 
	    			continue;
	    		}
	    			
	    		if (!entryName.endsWith(strings[16]))
	    		{ 
	    			continue;
	    		}
	    			
	            if (!entryName.contains(strings[3]) && !entryName.contains(strings[7])
	            		&& !entryName.contains(strings[8]) && !entryName.contains(strings[11]))
	            { 
	            	continue;
	            }
	
	            // Accepted entries overwrite each other, so the last match in enumeration order
	            // wins.
	            pluginEntryPath = entryName;
	                
	            System.out.println(strings[15] + pluginEntryPath);
		   }
		   
		   String className = NameResolver.mapDescriptor(classEntry);

		   // Passing true runs the class's static initializers now, and this loader looks the
		   // class up in the plugin JAR.
		   loadedPluginClass = Class.forName(className, true, this);
		   
		   System.out.println(strings[12] + pluginEntryPath);
		   
		   if (loadedPluginClass == null)
		   {
			   return null;
	    	}

		   System.out.println(strings[0] + loadedPluginClass.getCanonicalName());
		      
		   // newInstance needs an accessible no-argument constructor; failures reach the catch and
		   // give null.
		   Object lPlugin = loadedPluginClass.newInstance(); 
		     
		   System.out.println(strings[5] + IPlugin.class.getName());
		      
		   if (lPlugin instanceof IPlugin)
		   {
			   return (IPlugin)lPlugin;
		   }
		   else 
		   {
			   System.out.println(strings[4]);
		   }
		      
        }
    	catch(Exception e)
    	{
    		ExceptionMonitor.add(e);
    	}
    	        
		return null;
        
    }
    
	
	private static final String[] strings;

	static
	{
		// All 17 slots start empty so that any slot the decoder does not fill prints as empty
		// text, not null.
		String[] decoded = new String[17]; java.util.Arrays.fill(decoded, "");
		int count = 0;

		count = decodeStrings("", '\u0015', 23, decoded, count);
		// The second call starts filling at the index returned by the first.
		decodeStrings("", '\u0017', 21, decoded, count);

		strings = decoded;
	}

	/**
	 * Decodes the length-prefixed segments of the packed string into the target
	 * array, starting at the given index, and returns the next free index. The
	 * first segment's length is passed in; every later segment is preceded by a
	 * character holding its length.
	 */
	private static int decodeStrings(String packed, int firstLength, int key, String[] target, int index)
	{
		// The first segment's length comes from the caller; after each segment, the next character
		// gives the following segment's length.
		int length = firstLength;
		int position = 0;

		while (true)
		{
			char[] chars = packed.substring(position, Math.min(position + length, packed.length())).toCharArray();

			for (int i = 0; i < chars.length; i++)
			{
				int mask;
				// Each character is XORed with the key combined with a mask, and the mask repeats
				// every seven positions.
				switch (i % 7)
				{
					case 0:
						mask = 21;
						break;
					case 1:
						mask = 57;
						break;
					case 2:
						mask = 94;
						break;
					case 3:
						mask = 105;
						break;
					case 4:
						mask = 25;
						break;
					case 5:
						mask = 24;
						break;
					default:
						mask = 107;
						break;
				}
				chars[i] = (char) (chars[i] ^ (key ^ mask));
			}

			target[index++] = new String(chars).intern();

			position += length;
			if (position >= packed.length())
			{
				return index;
			}

			length = packed.charAt(position);
			position++;
		}
	}
}
