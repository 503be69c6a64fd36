/*
 * Collects in static fields what the rest of the program asks about its run: the command-line
 * options split into names and values, the debug switch taken from them, the user, operating
 * system and Java version from system properties, the host name, a hardware address and the folder
 * the code runs from. initialize fills every field in one pass. Until it runs, the strings and the
 * option map are empty. A lookup that fails leaves an empty string, or the working directory for
 * the folder, and never throws.
 */
package com.SoldeBex.Application;

import java.io.File;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Static description of the running program: its command-line options,
 * the host, user, operating system and Java version, and the debug switch.
 * Filled once by the start before anything else runs.
 */
public class Environment
{
	/* command-line options: name=value pairs, a bare argument maps to itself */
	public static Map<String, String> options = new HashMap<String, String>();

	public static String hostName = "";
	public static String userName = "";
	public static String osName = "";
	public static String osVersion = "";
	public static String javaVersion = "";
	public static String macAddress = "";

	protected static boolean debug = false;
	protected static String[] flags = null;
	protected static String executeableDirectory = "";

	public static void initialize(String[] args)
	{
		// Clearing first means a second call keeps none of the earlier run's options.
		options.clear();
		for (String arg : args)
		{
			// The split is at the first '=': "a=b=c" maps a to "b=c". An argument starting with
			// '=' is kept whole. A repeated name keeps its last value.
			int equals = arg.indexOf('=');
			if (equals > 0)
				options.put(arg.substring(0, equals), arg.substring(equals + 1));
			else
				options.put(arg, arg);
		}
		debug = options.containsKey("-debug");
		userName = System.getProperty("user.name", "");
		osName = System.getProperty("os.name", "");
		osVersion = System.getProperty("os.version", "");
		javaVersion = System.getProperty("java.version", "");
		try
		{
			hostName = InetAddress.getLocalHost().getHostName();
		}
		catch (Exception e)
		{
			hostName = "";
		}
		macAddress = findMacAddress();
		executeableDirectory = findExecuteableDirectory();
	}

	/* hardware address of the first network interface that has one, as hex pairs */
	protected static String findMacAddress()
	{
		try
		{
			for (NetworkInterface nif : Collections.list(NetworkInterface.getNetworkInterfaces()))
			{
				byte[] address = nif.getHardwareAddress();
				if (address == null || address.length == 0)
					continue;
				StringBuilder text = new StringBuilder();
				// Each byte becomes two upper-case hex digits, a negative byte as its unsigned
				// value: -1 gives "FF".
				for (byte b : address)
					text.append(String.format("%02X", b));
				return text.toString();
			}
		}
		catch (Exception e)
		{
		}
		return "";
	}

	/* directory of the jar or class folder this program runs from */
	protected static String findExecuteableDirectory()
	{
		try
		{
			File location = new File(Environment.class.getProtectionDomain().getCodeSource().getLocation().toURI());
			return location.getParentFile().getAbsolutePath();
		}
		catch (Exception e)
		{
			// Any failure here, such as a code location that is not a file, falls back to the
			// working directory.
			return System.getProperty("user.dir", "");
		}
	}

	public static boolean getIsDebug()
	{
		return debug;
	}

	public static String getExecuteableDirectory()
	{
		return executeableDirectory;
	}

	public static String[] getFlags()
	{
		return flags;
	}

	public static void setFlags(String[] value)
	{
	}
}
