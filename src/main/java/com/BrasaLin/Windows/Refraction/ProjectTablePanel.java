package com.BrasaLin.Windows.Refraction;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.ParameterTree;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Data.Table_Memory;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Shared.SharedApplicationData;
import com.SoldeBex.Tools.Tools_FileSystem;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Data.TableAbstractModel;
import com.BrasaLin.Windows.Shared.AbstractTablePanel;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

public class ProjectTablePanel extends LinearLayoutWidget implements ActionListener, GenericObjectListener.Listener
{
	protected AbstractTablePanel projectGrid;
	
	protected String titleText;
	protected String descriptionText;
	protected String iconName;
	protected String tooltipText;
	
	protected Table_Abstract dataTable;
	protected TableAbstractModel dataModel;
	protected int nameColumn;
	protected int fileColumn;
	protected int dateColumn;
	protected int ownerColumn;
	protected int sourceColumn;
	protected int targetColumn;
	protected int unitColumn;
	protected int depthColumn;
	protected int spacingColumn;
	protected int offsetColumn;
	protected int velocityColumn;
	protected int statusColumn;
	protected int rangeColumn;
	protected int noteColumn;
	protected int creatorColumn;
	//==================================================================================================================
	// ProjectTablePanel
	//==================================================================================================================
	public ProjectTablePanel()
	{
		super(Direction.Vertical, 3, null);
		
		titleText = strings[11];
		descriptionText = strings[28];
		iconName = strings[17];
		tooltipText = strings[25];
		
		dataTable = new Table_Memory();
		
		try
		{
			//==============================================================
			// Project Grid
			//==============================================================
			projectGrid = new AbstractTablePanel();
			addComponent(projectGrid, 10);
			
			//==============================================================
			// Detail Grid 1
			//==============================================================
			dataTable.setName(strings[37]);
			nameColumn = dataTable.column_append(
				strings[22], DataType.Text);
			
			fileColumn = dataTable.column_append(
				strings[4], DataType.Text);
				
			ownerColumn = dataTable.column_append(
				strings[30], DataType.Text);
			
			creatorColumn = dataTable.column_append(
				strings[42], DataType.Text);
			
			sourceColumn = dataTable.column_append(
				strings[41], DataType.Text);
			
			targetColumn = dataTable.column_append(
				strings[34], DataType.Text);
			
			unitColumn = dataTable.column_append(
				strings[36], DataType.Text);
			
			depthColumn = dataTable.column_append(
				strings[43], DataType.Text);
			
			spacingColumn = dataTable.column_append(
				strings[39], DataType.Text);
			
			offsetColumn = dataTable.column_append(
				strings[18], DataType.Text);
			
			velocityColumn = dataTable.column_append(
				strings[15], DataType.Text);
			
			dateColumn = dataTable.column_append(
				strings[9], DataType.Text);

			statusColumn = dataTable.column_append(
				strings[32], DataType.Text);
				
			rangeColumn = dataTable.column_append(
				strings[12], DataType.Text);
			
			noteColumn = dataTable.column_append(
				strings[26], DataType.Text);
			
			dataModel = new TableAbstractModel(dataTable);
			projectGrid.getTable().setModel(dataModel);
			projectGrid.getTable().getColumnModel().getColumn(nameColumn).setMinWidth(130);
			projectGrid.getTable().getColumnModel().getColumn(ownerColumn).setMinWidth(70);
			projectGrid.getTable().getColumnModel().getColumn(creatorColumn).setMinWidth(100);
			projectGrid.getTable().getColumnModel().getColumn(sourceColumn).setMinWidth(210);
			projectGrid.getTable().getColumnModel().getColumn(targetColumn).setMinWidth(210);
			projectGrid.getTable().getColumnModel().getColumn(unitColumn).setMinWidth(100);
			projectGrid.getTable().getColumnModel().getColumn(depthColumn).setMinWidth(80);
			projectGrid.getTable().getColumnModel().getColumn(spacingColumn).setMinWidth(80);
			projectGrid.getTable().getColumnModel().getColumn(offsetColumn).setMinWidth(100);
			projectGrid.getTable().getColumnModel().getColumn(velocityColumn).setMinWidth(100);
			projectGrid.getTable().getColumnModel().getColumn(dateColumn).setMinWidth(100);
			projectGrid.getTable().getColumnModel().getColumn(statusColumn).setMinWidth(100);
			projectGrid.getTable().getColumnModel().getColumn(rangeColumn).setMinWidth(90);
			projectGrid.getTable().getColumnModel().getColumn(noteColumn).setMinWidth(90);
			
			loadProjects();
		}
		catch(Exception ex)
			{ ExceptionMonitor.add(ex); }
	}
	//==================================================================================================================
	// handleGenericObjectListener
	//==================================================================================================================
	public void handleGenericObjectListener(Object sender, Object newValue)
	{
		
	}
	//==================================================================================================================
	// loadProjects
	//==================================================================================================================
	protected void loadProjects()
	{
		try
		{
			dataTable.row_clear(true);
			String rootPath = SharedApplicationData.staticsProjectPath();
			for(String subdir: Tools_FileSystem.subdirectories(rootPath, false))
			{
				String path = rootPath + "" + subdir;
				if(Tools_FileSystem.exists_path(path))
				{
					//==========================================================
					// strip the suffix from the project name
					//==========================================================
					String name = subdir;
					if(subdir.endsWith(strings[21]))
					{
						int pos = subdir.length() - strings[6].length();
						name = subdir.substring(0, pos);
					}
					
					//==========================================================
					// update the table
					//==========================================================
					String settingsFile = path + strings[38];
					ParameterTree settings = new ParameterTree();
					settings.read(settingsFile);					
					
					int row = dataTable.row_increment();
					dataTable.putString(row, nameColumn, name);
					dataTable.putString(row, ownerColumn, settings.string_get(
						strings[27], strings[1]));
					
					dataTable.putString(row, creatorColumn, settings.string_get(
						strings[2], strings[7]));
					
					dataTable.putString(row, sourceColumn, settings.string_get(
						strings[20], strings[7]));
					
					dataTable.putString(row, targetColumn, settings.string_get(
						strings[3], strings[24]));
					
					dataTable.putString(row, unitColumn, settings.string_get(
						strings[0], strings[31]));
					
					dataTable.putString(row, depthColumn, settings.string_get(
						strings[10], strings[7]));
					
					dataTable.putString(row, spacingColumn, settings.string_get(
						strings[35], strings[7]));
					
					dataTable.putString(row, offsetColumn, settings.string_get(
						strings[5], strings[7]));
					
					dataTable.putString(row, velocityColumn, settings.string_get(
						strings[23], strings[7]));
				
					dataTable.putString(row, fileColumn, settings.string_get(
						strings[13], strings[7]));
						
					dataTable.putString(row, dateColumn, settings.string_get(
						strings[8], strings[7]));
						
					dataTable.putString(row, statusColumn, settings.string_get(
						strings[33], strings[19]));
						
					dataTable.putString(row, rangeColumn, settings.string_get(
						strings[40], strings[16]));
					
					dataTable.putString(row, noteColumn, settings.string_get(
						strings[14], strings[16]));
				}
			}
			dataModel.fireTableDataChanged();
		}
		catch(Exception ex)
			{ ExceptionMonitor.add(ex); }
	}
	//==================================================================================================================
	// hasSelectedRow
	//==================================================================================================================
	public boolean hasSelectedRow()
	{
		try
		{
			int row = projectGrid.getTable().getSelectedRow();
			if(row < 0) return false;
			if(row >= dataTable.row_count()) return false;
			return true;
		}
		catch(Exception ex)
			{ ExceptionMonitor.add(ex); return false; }
	}
	//==================================================================================================================
	// getSelectedNames
	//==================================================================================================================
	public ArrayList<String> getSelectedNames()
	{
		try
		{
			ArrayList<String> names = new ArrayList<String>();
			int[] rows = projectGrid.getTable().getSelectedRows();
			if(rows != null)
			{
				for(int i = 0; i < rows.length; i++)
				{
					String name = dataTable.getString(rows[i], nameColumn);
					names.add(name);
					System.out.println(strings[29] + name);
				}
			}
			return names;
		}
		catch(Exception ex)
			{ ExceptionMonitor.add(ex); return new ArrayList<String>(); }
	}
	//==================================================================================================================
	// getSelectedName
	//==================================================================================================================
	public String getSelectedName()
	{
		try
		{
			if(!hasSelectedRow()) return "";
			int row = projectGrid.getTable().getSelectedRow();
			String name = dataTable.getString(row, nameColumn);
			return name;
		}
		catch(Exception ex)
			{ ExceptionMonitor.add(ex); return ""; }
	}
	//==================================================================================================================
	// actionPerformed
	//==================================================================================================================
	@Override
	public void actionPerformed(ActionEvent event)
	{
	}
	//==================================================================================================================
	// strings
	//==================================================================================================================
	private static final String[] strings;
	
	// decodes the string table: chunks of the first source use key 109, chunks of the second key 100
	static
	{
		String[] decoded = new String[44]; java.util.Arrays.fill(decoded, "");
		int count = 0;
		String source = "";
		int length = source.length();
		char chunkLength = '\u000e';
		int position = -1;
		int key = 109;
		boolean secondSource = false;
		int[] mask = {64, 64, 46, 117, 118, 22, 85};
		
		while (source.length() > 0)
		{
			position++;
			char[] chars = source.substring(position, position + chunkLength).toCharArray();
			for(int index = 0; index < chars.length; index++)
				chars[index] = (char)(chars[index] ^ (key ^ mask[index % 7]));
			decoded[count++] = new String(chars).intern();
			
			position += chunkLength;
			if(position < length)
			{
				chunkLength = source.charAt(position);
				continue;
			}
			if(secondSource) break;
			
			source = "";
			length = source.length();
			chunkLength = '\n';
			position = -1;
			key = 100;
			secondSource = true;
		}
		strings = decoded;
	}
	//==================================================================================================================
}
