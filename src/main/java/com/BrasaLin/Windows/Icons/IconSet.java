/*
 * Builds one shared set of seven icons from class path resources whose paths come from a string
 * table rebuilt in the static initializer. getInstance creates the instance on its first call. Its
 * constructor resolves each icon through getResourceUrl, which joins the entry at index 2 of
 * resourcePaths to a name and asks Class.getResource for it. Every static getter goes through
 * getInstance, so the first getter call loads all the icons. The initialized flag is a separate
 * static switch that this class only stores and reports.
 */
package com.BrasaLin.Windows.Icons;

import com.SoldeBex.Shared.ExceptionMonitor;

import java.net.URL;

import javax.swing.ImageIcon;

/** lazily created set of icons loaded from class path resources */
public class IconSet
{
/**
 * The constructor fills each icon field once; if a line there throws, the fields assigned after it
 * stay null, and the getters return them as they are.
 */
protected ImageIcon iconOne;
protected ImageIcon iconTwo;
protected ImageIcon iconThree;
protected ImageIcon iconFour;
protected ImageIcon iconFive;
protected ImageIcon iconSix;
protected ImageIcon iconSeven;
/**
 * Set lazily by getInstance; the static initializer also sets it to null once decoding ends.
 */
protected static IconSet instance;
private static boolean initialized;
/**
 * Eight entries: index 2 is the prefix used by getResourceUrl, and the other seven name the icons
 * the constructor loads.
 */
private static final String[] resourcePaths;

static {
	// Rebuilds the path table by XORing each chunk of source character by character with key ^
	// mask, then interning the result into the next slot; the character after a chunk gives the
	// next chunk's length, and after the first pass a second pass runs with key 107.
	String[] decoded = new String[8]; java.util.Arrays.fill(decoded, "");
	int count = 0;
	setInitialized(false);
	String source = "";
	int length = "".length();
	char chunkLength = 8;
	int position = -1;
	decode:
	while (true)
	{
		int key = 83;
		position++;
		String chunk = source.substring(position, Math.min(position + chunkLength, source.length()));
		int mode = -1;
		while (true)
		{
			char[] chars = chunk.toCharArray();
			for (int index = 0; index < chars.length; index++)
			{
				int mask;
				switch (index % 7)
				{
					case 0: 
						mask = 107;
						break;

					case 1: 
						mask = 26;
						break;

					case 2: 
						mask = 91;
						break;

					case 3: 
						mask = 54;
						break;

					case 4: 
						mask = 84;
						break;

					case 5: 
						mask = 110;
						break;

					default: 
						mask = 76;
						break;

				}
				// XOR with the same value undoes itself, so key and mask together decide each
				// character; for index 0 the first pass uses 83 ^ 107 = 56, and at index 8 the
				// mask repeats because 8 % 7 = 1.
				chars[index] = (char)(chars[index] ^ (key ^ mask));
			}
			String text = new String(chars).intern();
			switch (mode)
			{
				case 0: 
					decoded[count++] = text;
					if ((position += chunkLength) < length)
					{
						chunkLength = source.charAt(position);
						break;
					}
					// Only the second pass reaches this branch, and resourcePaths is set only
					// here, so the initializer has to end through this path.
					resourcePaths = decoded;
					instance = null;
					break decode;

				default: 
					decoded[count++] = text;
					if ((position += chunkLength) < length)
					{
						chunkLength = source.charAt(position);
						continue decode;
					}
					source = "";
					length = "".length();
					chunkLength = 9;
					position = -1;
					break;
			}
			key = 107;
			position++;
			chunk = source.substring(position, Math.min(position + chunkLength, source.length()));
			mode = 0;
		}
	}
}

/** returns the URL of the given icon resource
@param resourceName name appended to the icon resource prefix
@return the URL of the resource, or null if it cannot be found */
public URL getResourceUrl (String resourceName)
{
try {
	// Class.getResource resolves a path that starts with '/' from the class path root and any
	// other path relative to this class's package.
	String path = resourcePaths[2] + resourceName;
	return IconSet.class.getResource(path);
} catch (Exception ex)
{
	// Any failure here, such as a missing table entry, is recorded and the method falls through to
	// return null.
	ExceptionMonitor.add(ex);
}
return null;
}

public static ImageIcon getIconFour ()
{
return getInstance().iconFour;
}

public static ImageIcon getIconFive ()
{
return getInstance().iconFive;
}

public static ImageIcon getIconOne ()
{
return getInstance().iconOne;
}

public static ImageIcon getIconTwo ()
{
return getInstance().iconTwo;
}

public static ImageIcon getIconThree ()
{
return getInstance().iconThree;
}

public static ImageIcon getIconSix ()
{
return getInstance().iconSix;
}

public static ImageIcon getIconSeven ()
{
return getInstance().iconSeven;
}

protected IconSet ()
{
try {
	iconOne = new ImageIcon(getResourceUrl(resourcePaths[4]));
	iconThree = new ImageIcon(getResourceUrl(resourcePaths[1]));
	iconTwo = new ImageIcon(getResourceUrl(resourcePaths[0]));
	iconFour = new ImageIcon(getResourceUrl(resourcePaths[7]));
	iconFive = new ImageIcon(getResourceUrl(resourcePaths[3]));
	iconSix = new ImageIcon(getResourceUrl(resourcePaths[5]));
	iconSeven = new ImageIcon(getResourceUrl(resourcePaths[6]));
} catch (Exception ea)
{
	ExceptionMonitor.add(ea);
}
}

/** performs lazy initialization of the singleton instance
@return the single instance */
public static IconSet getInstance ()
{
try {
	if (instance == null)
	{
		// The constructor catches its own exceptions, so instance is set even if some icons failed
		// to load.
		instance = new IconSet();
	}
	return instance;
} catch (Exception ex)
{
	ExceptionMonitor.add(ex);
}
return null;
}

/**
 * Only stores the flag; the static initializer sets it to false, and other classes read it through
 * isInitialized or isNotInitialized.
 */
public static void setInitialized (boolean status)
{
initialized = status;
return;
}

public static boolean isInitialized ()
{
return initialized;
}

public static boolean isNotInitialized ()
{
return !isInitialized();
}

}
