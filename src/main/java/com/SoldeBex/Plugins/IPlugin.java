package com.SoldeBex.Plugins;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.Table_Memory;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleHeaderDictionary;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base;
import com.SoldeBex.Project.ISeismicProject;
import com.SoldeBex.Seismic.ISeismicFile;
import com.SoldeBex.Shared.ExceptionMonitor;

import java.util.ArrayList;

public interface IPlugin
{	
	public void openProject(String path);
	
	
	public String pluginName();
	
	/**
	 * Returns true if this is an FBP File.  
	 */
	public boolean importFBP();
	
	/**
	 * Returns whether all traces have been read in from the file. 
	 */
	public boolean allTracesRead();
	
	/**
	 * Populates the dictionary, returns true on success.
	 * @param isClz
	 */
	public boolean populateDictionary(boolean isClz);
	
	
	/**
	 * Opens the specified Dataset. 
	 * 
	 * @param ValidatedDataSourceLocation
	 */
	public void openDataset(String ValidatedDataSourceLocation);
	
	
	/**
	 * Closes the specified Dataset. 
	 * 
	 * @param ValidatedDataSourceLocation
	 */
	public void closeDataset(String ValidatedDataSourceLocation);

	
	
	/**
	 * Reads the given ensemble. 
	 * 
	 * @param ens
	 */
	public long readEnsemble(Ensemble ens);
	
	
	/**
	 * Performs any operations the plugin needs to do prior to importing
	 * the traces of the given files.
	 * 
	 * @param fullPathFileList
	 */
	public void prepareForImport(ArrayList<String> fullPathFileList);
	
	
	/**
	 * Returns true if the plugin recognizes the passed-in file as being handleable. 
	 * 
	 * @param fileName
	 */
	public boolean checkFile(String fileName);
	
	public boolean quickCheckFile(String fileName);

	
	/**
	 * Returns the total number of traces in the given file. 
	 * @param path
	 */
	public long getFileTraceCount(String path);
	
	
	/**
	 * An abbreviated, all caps string describing the type of file this plugin can import. 
	 */
	public String getImportFileType();
	
	
	/**
	 * A more verbose string describing the type of file this plugin can import. 
	 */
	public String getImportFileLabel();
	
	
	/**
	 * Given a full path name to a particular type of file that this plugin can handle, this 
	 * method returns the ParentPath that should be used. 
	 * 
	 * @param fileName
	 */
	public String getFileParentPath(String fileName);
	
	
	/**
	 * Returns the current EnsembleHeaderDictionary assigned to this plugin. 
	 */
	public EnsembleHeaderDictionary getDictionary();
	
	
	public void printTest();
	
	public ISeismicFile getSeismicFile(String fileName);
	
	
	public ISeismicProject getSeismicProject();
 
	
	public ArrayList<EnsembleWorker_Base> getEnsembleWorkerList();

	
	/**
	 * Populates trace header values for the given FBP ensemble so that it can be
	 * handled like ordinary seismic traces. 
	 * 
	 * @param ens
	 */
	public void addFBPTraceHeaderValues(Ensemble ens);	
	
	
	public int getIndexShotLine() throws Exception;
	
	
	public int getIndexReceiverLine() throws Exception;

	
	public Table_Memory getHeaderTable() throws Exception;
	
	
	/**
	 * Attaches the configuration service used by this plugin. 
	 * @param provider
	 */
	public void setConfigService(IPluginConfigService provider);
	
	
	public IPluginConfigService getConfigService();
	
	
	public void resetTrackers();
	
	
	public boolean overrideDataFormat();
	
	
	public DataType getDataType(String filePath);
	
	
	/**
	 * Adds the additional headers to the dictionary. 
	 */
	public void addAdditionalHeadersToDictionary();
	
	
	/**
	 * NOTE: This can only be used following a call to populateDictionary(). Given
	 * the name, display name, and type, a temporary entry will be added to the dictionary. 
	 * 
	 * @param name
	 * @param displayName
	 * @param type
	 */
	public void addAdditionalHeader(String name, String displayName, String type);
	
	
	/**
	 * Simple container for metadata about a header that is to be added to a dictionary.
	 */
	public static class TempHeaderEntry
	{
		public String name;
		public String value;

		
		/**
		 * Constructor.
		 * 
		 * @param name
		 * @param value
		 */
		public TempHeaderEntry(String name, String value)
		{
			ExceptionMonitor[] e = PluginManager.getExceptionMonitors();
			
			this.name = name;
			this.value = value;
			
			if (ExceptionMonitor.getMonitors() != null)
				PluginManager.setExceptionMonitors(new ExceptionMonitor[5]);
		}
	}

}
