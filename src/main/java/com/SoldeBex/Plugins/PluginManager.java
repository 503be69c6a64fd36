/*
 * Finds plugin archives on disk and loads one at a time into a process-wide manager. loadList
 * picks a plugins folder, either beside the running code or, in debug runs, among several
 * development folders, and records plugin names in pluginList. loadCurrentPlugin turns the name
 * stored by setCurrentPlugin into a file path, opens it with a PluginClassLoader and keeps the
 * plugin and its config service. getPluginsDir runs loadList on demand while no folder is known.
 * Errors go to ExceptionMonitor rather than being thrown, so callers see failure only as null or
 * unchanged state.
 */
package com.SoldeBex.Plugins;

import com.SoldeBex.Application.Environment;
import com.SoldeBex.Refraction.IRefractionStaticsProject;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Tools.Tools_FileSystem;

import java.io.File;
import java.net.URL;
import java.security.CodeSource;
import java.util.ArrayList;

public class PluginManager {
	protected static PluginManager instance = null;
	
	/**
	 * Set only by loadCurrentPlugin; stays null until a load succeeds and keeps its old value when
	 * a load returns early.
	 */
	protected IPlugin currentPlugin;
	/**
	 * May be a bare name relative to pluginsDir or a full path from the debug scan.
	 */
	protected String  pluginName;
	/**
	 * Compared to pluginName ignoring case so the same plugin is not loaded twice.
	 */
	protected String  loadedPluginName;
	
	protected ArrayList<String> pluginList;
	
	/**
	 * Null until loadList finds an existing folder; getPluginsDir treats null as its cue to scan.
	 */
	protected String pluginsDir;
	
	protected IRefractionStaticsProject project;
		
	// Plugin manager can hold a reference to the required plugin
	// 	configuration service. We cache the reference here.
	protected IPluginConfigService configService = null;
	
	// asks manager to check if config exists
	protected boolean checkConfig = false;
	
	protected static final boolean enabled = false;
	
	/**
	 * Messages and file-name pieces used below, looked up by index and filled once in the static
	 * initialiser.
	 */
	private static final String[] STRINGS;
	
	// decode the packed string table: two blocks of length-prefixed entries,
	// each entry xor-ed with a block seed and a rotating key
	static {
		// Every slot starts with a default so an index not filled from data still holds a non-null
		// string.
		String[] table = new String[17]; java.util.Arrays.fill(table, "");
		int count = 0;
		String data = "";
		int dataLength = data.length();
		char chunkLength = '\u001d';
		int position = -1;
		int seed = 80;
		boolean lastBlock = false;
		while (data.length() > 0) {
			// The pre-increment steps past the length character that precedes each entry; the
			// first entry's length is preset in chunkLength.
			position++;
			char[] chars = data.substring(position, position + chunkLength).toCharArray();
			for(int n = 0; n < chars.length; n++) {
				int key;
				// The key cycles with period seven over an entry's characters and is combined with
				// the block seed.
				switch(n % 7) {
					case 0:
						key = 39;
						break;
					case 1:
						key = 76;
						break;
					case 2:
						key = 65;
						break;
					case 3:
						key = 15;
						break;
					case 4:
						key = 101;
						break;
					case 5:
						key = 65;
						break;
					default:
						key = 6;
						break;
				}
				chars[n] = (char) (chars[n] ^ (seed ^ key));
			}
			table[count++] = new String(chars).intern();
			// If the block has more characters, the next one gives the next entry's length.
			if((position += chunkLength) < dataLength) {
				chunkLength = data.charAt(position);
				continue;
			}
			// After the first block ends the loop switches to the second block with its own seed,
			// and stops after that one.
			if(lastBlock)
				break;
			data = "";
			dataLength = data.length();
			chunkLength = '\'';
			position = -1;
			seed = 41;
			lastBlock = true;
		}
		STRINGS = table;
	}

	
	/**
	 * Creates the manager on the first call and returns that same instance afterwards; the
	 * protected constructor routes other code through here.
	 */
	public static PluginManager singleton() {
		if(instance == null)
			instance = new PluginManager();
		return instance;
	}
	
	protected PluginManager() {
		pluginList = new ArrayList<String>();
	}

	
	public IPlugin currentPlugin() {
		return this.currentPlugin;
	}

	
	/**
	 * Only records the name; nothing loads until loadCurrentPlugin runs, so callers call the two
	 * in that order.
	 */
	public void setCurrentPlugin(String name) {
		try {
			pluginName = name;
		}
		catch(Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	
	public void loadCurrentPlugin() {
		try {
			// Missing, empty or already loaded names leave the current plugin untouched.
			if(pluginName == null)
				return;
			
			if(pluginName.length() < 1)
				return;
			
			if(pluginName.equalsIgnoreCase(loadedPluginName))
				return;
			
			// Goes through getPluginsDir so a first call triggers loadList; a bare name from
			// pluginList gets the folder and suffix added back.
			String pluginsDir = PluginManager.singleton().getPluginsDir();
			String pathName = pluginsDir + "" + pluginName + STRINGS[12];
			
			System.out.println(STRINGS[14] + pathName);
			
			File nameFile = new File(pluginName);
						
			File nameParent = nameFile.getParentFile();
			// the parent ends with "/" in a string like "/home/GitHub/"
						
			try {
				// Names from addDebugXtGeoPlugin are full paths that already end with the suffix,
				// so they are used as they are instead of being rebuilt under pluginsDir.
				if(nameParent != null) {
					String fullPath = nameFile.getAbsolutePath();
					if(fullPath.endsWith(STRINGS[12])) {
						pathName = pluginName;
						System.out.println(STRINGS[15] + pluginName);
					}
				}
			}
			catch(Exception e) {
				throw e;
			}
			
			// Each failed check prints a message and returns before currentPlugin, configService
			// or loadedPluginName change.
			if(Tools_FileSystem.exists_file(pathName) == false) {
				System.out.println(STRINGS[10] + pathName);
				return;
			}
			
			File pluginFile = new File(pathName);
			if(pluginFile == null) {
				System.out.println(STRINGS[5] + pathName);
				return;
			}
			
			URL url = pluginFile.toURI().toURL();
			boolean canread = pluginFile.canRead();
			if(canread == false) {
				System.out.println(STRINGS[9] + pathName);
				return;
			}
			
			// create a classloader based on the file
			PluginClassLoader classLoader = new PluginClassLoader(url);	
			System.out.println(STRINGS[7]);
			
			// ask the classloaded to load and instantiate the plugin
			currentPlugin = classLoader.loadPlugin();
			
			System.out.println(STRINGS[8]);
			
			configService = currentPlugin.getConfigService();
			// Recorded only after loadPlugin and getConfigService succeed, so a failed load can be
			// retried with the same name.
			loadedPluginName = new String(pluginName);
			System.out.println(STRINGS[11] + loadedPluginName);
			
			System.out.println(STRINGS[16]);
		}
		catch(Exception e) {
			ExceptionMonitor.add(e);
		}
	}
	
	
	public void loadList() {
		try {
			// this gets the jar directory
			CodeSource cs = PluginManager.class.getProtectionDomain().getCodeSource();
			// Location of the jar or classes folder this class came from; the plugins folder is
			// derived from it.
			String strFinal = cs.getLocation().toURI().getPath();
	
			strFinal = strFinal.substring(0, strFinal.lastIndexOf("") );
			strFinal = strFinal.substring(0, strFinal.lastIndexOf("") );
			
			strFinal =  strFinal + STRINGS[13];
			
			// Four ancestors up from the executable folder, four candidates are tried in order and
			// the first that exists wins, else the jar-relative path stays. A start path fewer
			// than four levels deep makes getParentFile return null, and the exception ends the
			// whole scan.
			if(Environment.getIsDebug()) {	
				String startDir = Environment.getExecuteableDirectory();
				File binDirFile = new File(startDir);
				File parent1 = binDirFile.getParentFile();
				File parent2 = parent1.getParentFile();
				File parent3 = parent2.getParentFile();
				File parent4 = parent3.getParentFile();
				
				String pluginDir1 = parent4.getAbsolutePath() + STRINGS[3];
				File pluginDir1File = new File(pluginDir1);
	
				// parent2's grandparent is parent4, so this candidate hangs off the same ancestor
				// as the others.
				String pluginDir2 = parent2.getParentFile().getParentFile().getAbsolutePath() + STRINGS[4];
				File pluginDir2File = new File(pluginDir2);
				
				String pluginDir3 = parent4.getAbsolutePath() + STRINGS[0];
				File pluginDir3File = new File(pluginDir3);
				
				String pluginDir4 = parent4.getAbsolutePath() + STRINGS[2];
				File pluginDir4File = new File(pluginDir4);
		
				File final_plugin_dir = null;
				
				if(pluginDir1File.exists())
					final_plugin_dir = pluginDir1File;
				else if(pluginDir2File.exists())
					final_plugin_dir = pluginDir2File;
				else if(pluginDir3File.exists())
					final_plugin_dir = pluginDir3File;
				else if(pluginDir4File.exists())
					final_plugin_dir = pluginDir4File;

				if(final_plugin_dir != null)
					strFinal = final_plugin_dir.getAbsolutePath();
			}
			
			// pluginsDir is set only when the folder exists, so getPluginsDir keeps rescanning
			// while it is missing.
			if(Tools_FileSystem.exists_path(strFinal)) {
				
				ArrayList<String> dirList = Tools_FileSystem.files(strFinal, false);
				pluginsDir = strFinal;
				
				for(String filename : dirList) {
					
					if(filename.endsWith(STRINGS[1]) == false)
						continue;
					
					int length = filename.length();
					// Stored names drop the suffix: a 10-character file name with a 4-character
					// suffix keeps its first 6 characters, and loadCurrentPlugin appends the
					// suffix again.
					int various = length - STRINGS[12].length();
					String plugin = filename.substring(0, various);
					
					if(pluginList.contains(plugin) == false) 
						pluginList.add(plugin);
				}
			}
			
			// now take a look in the development directory and see if any plugins are found
			addDebugXtGeoPlugin(pluginList);
		}
		catch(Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	
	// in debug builds, add the plugin jars found in the development tree (if it exists)
	void addDebugXtGeoPlugin(ArrayList pluginList) {
		try {
			if(Environment.getIsDebug()) {
				String startDir = Environment.getExecuteableDirectory();
				File binDirFile = new File(startDir);
				File parent1 = binDirFile.getParentFile();
				File parent2 = parent1.getParentFile();
				File parent3 = parent2.getParentFile();
				File parent4 = parent3.getParentFile();
				
				// Same fourth ancestor as loadList, so the development folder sits beside the
				// candidate plugins folders.
				String debugDirAbsPath = parent4.getAbsolutePath() + STRINGS[6];
				File dirFile = new File(debugDirAbsPath);
	
				if(dirFile.exists() == false)
					return;
							
				String dirAbsPath = dirFile.getAbsolutePath();
				if(Tools_FileSystem.exists_path(dirAbsPath) == false)
					return;
					
				ArrayList<String> dirList = Tools_FileSystem.files(dirAbsPath, false);
	
				for(String filename : dirList) {
					if(filename.endsWith(STRINGS[12]) == false)
						continue;
					
					int length = filename.length();
					int various = length - STRINGS[12].length();
					String plugin = filename.substring(0, various);
					
					// prepend full path since no need to always prepend the plugins path
					plugin = dirAbsPath + "" + filename;
					
					// Duplicate paths are skipped, so repeated loadList calls do not grow the
					// list.
					if(this.pluginList.contains(plugin) == false) 
						this.pluginList.add(plugin);
				} 
			}

		}
		catch(Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	
	/**
	 * Returns the live field, so callers see later scans and share any changes they make.
	 */
	public ArrayList getPluginList() {
		return pluginList;
	}
	
	
	public String getPluginsDir() {
		try {
			// A null result means no existing plugins folder was found or the scan failed and
			// logged its error.
			if(pluginsDir == null) {
				loadList();
			}
			
			return pluginsDir;
		}
		catch(Exception e) {
			ExceptionMonitor.add(e);
			return null;
		}
	}
	
	
	public void setProject(IRefractionStaticsProject project) {
		this.project = project;
	}
	
	
	public IRefractionStaticsProject getProject() {
		return this.project;
	}
	
	
	/**
	 * Only stores and returns the flag; nothing in this class acts on it.
	 */
	public boolean checkConfig() {
		return this.checkConfig;
	}

	
	public void setCheckConfig(boolean check) {
		this.checkConfig = check;
	}
	
	
	/**
	 * Returns false on every call.
	 */
	public boolean overrideOK() {
		return false;
	}

	// guard holder: plugin loading runs its whole path while it stays null
	public static ExceptionMonitor[] getExceptionMonitors() {
		// The setter below discards its argument, so no monitors are held here.
		return null;
	}

	public static void setExceptionMonitors(ExceptionMonitor[] monitors) {
	}
}
