package com.BrasaLin.Windows.Refraction.Database;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.TraceTable.ITraceTableScannerMonitor;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Shared.SharedApplicationData;
import com.SoldeBex.Tools.Tools_Chooser;
import com.SoldeBex.Tools.Tools_FileSystem;
import com.SoldeBex.Tools.Tools_FontChanger;
import com.SoldeBex.Tools.Tools_Strings;
import com.SoldeBex.Windows.Shared.ComboStringListWrapper;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Data.TraceTable.TraceTableExporter;
import com.BrasaLin.JDBC.DatabaseConnection;
import com.BrasaLin.Refraction.RefractionContext;
import com.BrasaLin.Windows.Shared.FileChooserWidget;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileReader;
import java.io.FileWriter;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTextField;

@SuppressWarnings("serial")
public class DatabaseDialog extends JDialog implements GenericObjectListener.Listener, ActionListener,
		ITraceTableScannerMonitor
{
	public static class ColumnSpec
	{
		private static final String[] strings;
		public String name = strings[1];
		public String label = strings[0];
		public int length = 73;
		public DataType type = DataType.Int;
		public boolean nullable = false;
		public boolean primaryKey = false;
		public boolean unique = false;
		public boolean indexed = false;
		public int precision;
		public DataType secondaryType = DataType.Int;
		public boolean autoIncrement = false;
		public boolean hidden = false;

		//  decodes the string table
		static
		{
			String[] decoded = new String[2]; java.util.Arrays.fill(decoded, "");
			int count = 0;
			String data = "";
			int dataLength = "".length();
			char chunkLength = '\u0007';
			int pos = -1;
			while (data.length() > 0)
			{
				pos++;
				char[] chars = data.substring(pos, pos + chunkLength).toCharArray();
				for(int index = 0; index < chars.length; index++)
				{
					int mask;
					switch(index % 7)
					{
						case 0: mask = 12; break;
						case 1: mask = 16; break;
						case 2: mask = 18; break;
						case 3: mask = 108; break;
						case 4: mask = 69; break;
						case 5: mask = 100; break;
						default: mask = 45; break;
					}
					chars[index] = (char)(chars[index] ^ (125 ^ mask));
				}
				decoded[count++] = new String(chars).intern();
				if((pos += chunkLength) < dataLength)
				{
					chunkLength = data.charAt(pos);
					continue;
				}
				break;
			}
			strings = decoded;
		}
	}

	public ArrayList<ColumnSpec> columns = new ArrayList<>();
	protected ArrayList<ColumnRow> rows = new ArrayList<>();
	protected FileChooserWidget pathChooser;
	protected JTextField filePathField = new JTextField("");
	protected JButton openButton;
	protected JButton saveButton;
	protected JButton saveAsButton;
	protected JButton addRowButton;
	protected JButton okButton;
	protected JButton cancelButton;
    protected RefractionContext session;
    protected ArrayList<String> viewNames;
    protected ArrayList<String> tableNames;
    protected ArrayList<String> traceColumnNames;
	
    protected class ColumnRow
	{
        protected ColumnRow()
        {
            removeButton = new JButton(strings[1]);
            nameCombo = new ComboStringListWrapper(strings[0]);
            columnCombo = new ComboStringListWrapper();
            lengthField = new JTextField("");
            typeCombo = new ComboStringListWrapper();
        }

		private static final String[] strings;
		public JButton removeButton;
		public ComboStringListWrapper nameCombo;
		public ComboStringListWrapper columnCombo;
		public JTextField lengthField;
		public ComboStringListWrapper typeCombo;

		//  decodes the string table
		static
		{
			String[] decoded = new String[2]; java.util.Arrays.fill(decoded, "");
			int count = 0;
			String data = "";
			int dataLength = "".length();
			char chunkLength = '\u0004';
			int pos = -1;
			while (data.length() > 0)
			{
				pos++;
				char[] chars = data.substring(pos, pos + chunkLength).toCharArray();
				for(int index = 0; index < chars.length; index++)
				{
					int mask;
					switch(index % 7)
					{
						case 0: mask = 122; break;
						case 1: mask = 95; break;
						case 2: mask = 68; break;
						case 3: mask = 106; break;
						case 4: mask = 74; break;
						case 5: mask = 77; break;
						default: mask = 41; break;
					}
					chars[index] = (char)(chars[index] ^ (63 ^ mask));
				}
				decoded[count++] = new String(chars).intern();
				if((pos += chunkLength) < dataLength)
				{
					chunkLength = data.charAt(pos);
					continue;
				}
				break;
			}
			strings = decoded;
		}

		public void setRowVisible(boolean visible) 
		{ 
			removeButton.setVisible(visible); 
			nameCombo.setVisible(visible); 
			columnCombo.setVisible(visible); 
			lengthField.setVisible(visible); 
			typeCombo.setVisible(visible); 
		}
	}

	private static final String[] strings;
	
	//  decodes the string table; it is stored in two parts with different keys
	static
	{
		String[] decoded = new String[34]; java.util.Arrays.fill(decoded, "");
		int count = 0;
		String data = "";
		int dataLength = "".length();
		char chunkLength = '\r';
		int pos = -1;
		boolean secondPart = false;
		while (data.length() > 0)
		{
			int key = secondPart ? 45 : 104;
			pos++;
			char[] chars = data.substring(pos, pos + chunkLength).toCharArray();
			for(int index = 0; index < chars.length; index++)
			{
				int mask;
				switch(index % 7)
				{
					case 0: mask = 22; break;
					case 1: mask = 21; break;
					case 2: mask = 93; break;
					case 3: mask = 58; break;
					case 4: mask = 27; break;
					case 5: mask = 85; break;
					default: mask = 64; break;
				}
				chars[index] = (char)(chars[index] ^ (key ^ mask));
			}
			decoded[count++] = new String(chars).intern();
			if((pos += chunkLength) < dataLength)
			{
				chunkLength = data.charAt(pos);
				continue;
			}
			if(secondPart)
				break;
			data = "";
			dataLength = "".length();
			chunkLength = '\u0006';
			pos = -1;
			secondPart = true;
		}
		strings = decoded;
	}

	//	construction	----------------------------------------------------------------------------

	public DatabaseDialog() 
	{ 
        addRowButton = new JButton(strings[21]); cancelButton = new JButton(strings[3]); okButton = new JButton(strings[27]);

		try
		{
			session = RefractionContext.getInstance();

			//  layouts and widgets  ---------------------------------------------------------------
			LinearLayoutWidget linearLayout = null;
			GridLayoutWidget gridLayout = null;
			LinearLayoutWidget linearLayout2 = null;
			String string = null;
			
			getContentPane().setLayout(new BorderLayout());	
			linearLayout = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 3, null);
			pathChooser = new FileChooserWidget(true, false, 0, strings[22], DatabaseDialog.this);			
			linearLayout.addComponent(pathChooser, 0); 
			{
				linearLayout2 = linearLayout.createHorizontal(0, strings[15], 0);
				linearLayout2.addComponent(filePathField, 10);
				filePathField.setEditable(false);
				saveButton = linearLayout2.createButton(strings[26], DatabaseDialog.this, 0);
				saveAsButton = linearLayout2.createButton(strings[18], DatabaseDialog.this, 0);
				openButton = linearLayout2.createButton(strings[2], DatabaseDialog.this, 0); 
				string = SharedApplicationData.singleton().homeDirectory() + strings[23];
				string = SharedApplicationData.singleton().getParameterTree().string_get(strings[19], string);
				filePathField.setText(string);
				string = "";
				string = SharedApplicationData.singleton().getParameterTree().string_get(strings[8], string);
				pathChooser.setPath(string);
			}
			
			linearLayout2 = linearLayout.createHorizontal(3, null, 0);
			addRowButton = linearLayout2.createButton(strings[13], DatabaseDialog.this, 0);
			linearLayout2.addStretch(10);
			cancelButton = linearLayout2.createButton(strings[5], DatabaseDialog.this, 0);
			okButton = linearLayout2.createButton(strings[1], DatabaseDialog.this, 0);
			
			gridLayout = linearLayout.createGridLayoutWidget(0, "", 0);			
			ArrayList<String> columnStrings = new ArrayList<String>();	
			columnStrings.add(DataType.Int.Description);
			columnStrings.add(DataType.Short.Description);
			columnStrings.add(DataType.Float.Description);
			
			ArrayList<String> nameStrings = new ArrayList<String>();	
			nameStrings.add(strings[33]);
			nameStrings.add(strings[24]);
			nameStrings.add(strings[11]);
					
			int row = 0;
			gridLayout.addComponent(new JLabel(" "), row, 0, 0, 0);
			gridLayout.addComponent(new JLabel(strings[16]), row, 1, 0, 1);
			gridLayout.addComponent(new JLabel(strings[14]), row, 2, 0, 3);
			gridLayout.addComponent(new JLabel(strings[6]), row, 3, 0, 1);
			gridLayout.addComponent(new JLabel(strings[9]), row, 4, 0, 1);
			{
				++row;			
                for(int i = 0; i < 25; i++) 
				{
					ColumnRow columnRow = new ColumnRow();

					rows.add(columnRow); 

					gridLayout.addComponent(columnRow.removeButton, row, 0, 0, 0);
					gridLayout.addComponent(columnRow.nameCombo, row, 1, 0, 1);
					gridLayout.addComponent(columnRow.columnCombo, row, 2, 0, 3);
					gridLayout.addComponent(columnRow.lengthField, row, 3, 0, 1);
					gridLayout.addComponent(columnRow.typeCombo, row, 4, 0, 1);
					
					columnRow.lengthField.addActionListener(DatabaseDialog.this);
					columnRow.removeButton.addActionListener(DatabaseDialog.this);

					columnRow.nameCombo.listener().addListener(DatabaseDialog.this);
					columnRow.columnCombo.listener().addListener(DatabaseDialog.this);
					columnRow.typeCombo.listener().addListener(DatabaseDialog.this);

					columnRow.nameCombo.setStringArray(nameStrings);
					columnRow.typeCombo.setStringArray(columnStrings);

                    ++row;
				}					
			}
			
			linearLayout2 = linearLayout.createVertical(3, null, 10);
		
			getContentPane().add(linearLayout, strings[32]);
			
			Tools_FontChanger.changeSizeOfFont(linearLayout, -2, null, true);

			setModalityType(ModalityType.APPLICATION_MODAL); 
			setDefaultCloseOperation(HIDE_ON_CLOSE);

			pack();
			setSize(getWidth() + 300, 600);
			setTitle(strings[4]);
			setLocationRelativeTo(null);
			
		    loadColumnsFile(); 
		}
		catch(Exception ex) { ExceptionMonitor.add(ex); }
	}
	
	//  public interface	--------------------------------------------------------------------------

	public void open() 
	{ 
		try
		{
            session = RefractionContext.getInstance();
            if(!session.isAvailable(strings[25]))
			{
				JOptionPane.showMessageDialog(null, strings[10], "", JOptionPane.ERROR_MESSAGE);
				return;
			}
			
            viewNames = getDatabaseConnection().getNames(strings[17]);
            tableNames = getDatabaseConnection().getNames(strings[28]);
            traceColumnNames = session.getTraceTableWrapper().traceTable().columns();

			populateCombos();
			populateRows();
			
			setVisible(true); 
			requestFocus(); 
		}
		catch(Exception ex) { ExceptionMonitor.add(ex); }
	}
	
	@Override
	public void setPercentDone(double dPercentComplete)
	{
		try
		{
			System.out.println(strings[7] + dPercentComplete);
		}
		catch(Exception ex) { ExceptionMonitor.add(ex); }
	}
	 
	public void setMessage(String message)
	{
		
	}
	
	//  implementation	------------------------------------------------------------------------

	public void updateRowVisibility() 
	{ 
		try
		{
			int n1 = columns.size(); 
			for(int i = 0; i < rows.size(); i++) 
			{ 
				ColumnRow columnRow = rows.get(i); 
				boolean b1 = i < n1; 
				
				columnRow.setRowVisible(b1); 
			} 	
		}
		catch(Exception ex) { ExceptionMonitor.add(ex); }
	}
		
	protected void populateCombos()
	{
		try
		{
			for(ColumnRow columnRow : rows) 
                populateSecondCombo(columnRow.nameCombo, columnRow.columnCombo);
		}
		catch(Exception ex) { ExceptionMonitor.add(ex); }
	}
	
	protected void populateSecondCombo(ComboStringListWrapper combo1, ComboStringListWrapper combo2)
	{		
		try
		{
			String string = combo1.getSelectedString();
			if(string.equalsIgnoreCase(strings[28]))
				combo2.setStringArray(tableNames);
			else if(string.equalsIgnoreCase(strings[17]))
				combo2.setStringArray(viewNames);
			else
				combo2.setStringArray(traceColumnNames);
		}
		catch(Exception ex) { ExceptionMonitor.add(ex); }
	}
	
	protected DatabaseConnection getDatabaseConnection()
	{
		try
		{
			return RefractionContext.getInstance().getDatabase();
		}
		catch(Exception ex) { ExceptionMonitor.add(ex); }

		return null;
	}
	
	protected void collectColumns()
	{
		try
		{
			for(int i = 0; i < columns.size(); i++)
			{
				ColumnRow columnRow = rows.get(i);
				ColumnSpec columnSpec = columns.get(i);
				
				columnSpec.name = columnRow.nameCombo.getSelectedString();
				columnSpec.label = columnRow.columnCombo.getSelectedString();
				try { columnSpec.length = Integer.parseInt(columnRow.lengthField.getText()); }
				catch(Exception eClass) { columnSpec.length = -9999; }
                columnSpec.type = DataType.typeFromDescription(columnRow.typeCombo.getSelectedString());
			}
		}
		catch(Exception ex) { ExceptionMonitor.add(ex); }
	}
	
	protected void populateRows()
	{		
		try
		{
			for(int i = 0; i < columns.size(); i++) 
			{
				ColumnRow columnRow = rows.get(i);
				
				columnRow.nameCombo.setPreferredSelected(columns.get(i).name);
				populateSecondCombo(columnRow.nameCombo, columnRow.columnCombo);
				columnRow.columnCombo.setPreferredSelected(columns.get(i).label);
				columnRow.typeCombo.setPreferredSelected(columns.get(i).type.Description);
				columnRow.lengthField.setText(Integer.toString(columns.get(i).length));
			}
			
			updateRowVisibility();
		}
		catch(Exception ex) { ExceptionMonitor.add(ex); }
	}
	
	protected void saveColumnsFile()
	{
		try
		{
			BufferedWriter bufferedWriter = new BufferedWriter(new FileWriter(filePathField.getText()));
			String str = String.format(strings[30], columns.size(), 4);
			bufferedWriter.write(str);
			bufferedWriter.newLine();
			for(int i = 0; i < columns.size(); i++) 
			{
				ColumnSpec columnSpec = columns.get(i);
				str = String.format(strings[12], 
						columnSpec.name, columnSpec.label, columnSpec.length, columnSpec.type.Description);
				bufferedWriter.write(str);
				bufferedWriter.newLine();
			}
			bufferedWriter.close();
		}
		catch(Exception ex) { ExceptionMonitor.add(ex); }
	}
	
	protected void loadColumnsFile()
	{
		try
		{
			columns.clear();
			if(!Tools_FileSystem.exists_file(filePathField.getText())) 
			{ 
				populateRows(); 
				saveColumnsFile(); 
				return; 
			} 
			
			BufferedReader bufferedReader = new BufferedReader(new FileReader(filePathField.getText()));
			String str = bufferedReader.readLine();
			ArrayList<String> arrayList = Tools_Strings.tokenizer_improved(str, ',');
			int n1 = Integer.parseInt(arrayList.get(0));
			Integer.parseInt(arrayList.get(1));
			for(int i = 0; i < n1; i++)
			{ 
				str = bufferedReader.readLine();
				arrayList = Tools_Strings.tokenizer_improved(str, ',');

				ColumnSpec columnSpec = new ColumnSpec();

				columnSpec.name = arrayList.get(0); 
				columnSpec.label = arrayList.get(1); 
				columnSpec.length = Integer.parseInt(arrayList.get(2)); 
				columnSpec.type = DataType.typeFromDescription(arrayList.get(3)); 
				
				columns.add(columnSpec); 
			}
			bufferedReader.close();
		}
		catch(Exception ex) { ExceptionMonitor.add(ex); return; }

		try { populateRows(); saveColumnsFile(); }
		catch(Exception ex) { ExceptionMonitor.add(ex); }
	}
	
	protected void exportTraceTable()
	{
		try
		{
			String pathString = pathChooser.getPath();
			if(!Tools_FileSystem.exists_path(pathString))
			{
				JOptionPane.showMessageDialog(null, strings[20], "", JOptionPane.ERROR_MESSAGE);
				return;
			}
			
			SharedApplicationData.singleton().getParameterTree().string_put(strings[31], pathString);
			SharedApplicationData.singleton().saveParameterTree();
			
			TraceTableExporter traceTableExporter = new TraceTableExporter(pathString, columns);
			traceTableExporter.export(session.getTraceTableWrapper().traceTable(), this);
		}
		catch(Exception ex) { ExceptionMonitor.add(ex); }
	}
	
	//	implement GenericObjectListener.Listener  ------------------------------------------------------

	public void handleGenericObjectListener(Object owner, Object data)
	{
		try
		{
			for(int i = 0; i < rows.size(); i++)
			{
				ColumnRow columnRow = rows.get(i);
				
				try
				{				
					if(owner == columnRow.nameCombo)
					{												
						populateSecondCombo(columnRow.nameCombo, columnRow.columnCombo);

						columns.get(i).name = columnRow.nameCombo.getSelectedString();
						columns.get(i).label = columnRow.columnCombo.getSelectedString();
					}

					if(owner == columnRow.columnCombo)
						columns.get(i).label = columnRow.columnCombo.getSelectedString();

					if(owner == columnRow.typeCombo)
						columns.get(i).type = DataType.typeFromDescription(columnRow.typeCombo.getSelectedString());
				}
				catch(Exception ec1) { throw ec1; }
			}

			saveColumnsFile();
		}
		catch(Exception ex) { ExceptionMonitor.add(ex); }
	}

	//	implement ActionListener  --------------------------------------------------------------------

	@Override
	public void actionPerformed(ActionEvent actionEvent)
	{
		try
		{
			if(actionEvent.getSource() == saveButton)
			{
				saveColumnsFile();
				return;
			}

			if(actionEvent.getSource() == saveAsButton)
			{	
				String filename = null;
				
				filename = Tools_Chooser.getSaveFileName(strings[29]);
				if(filename == null) return;
				
				filePathField.setText(filename);
				saveColumnsFile();

				SharedApplicationData.singleton().getParameterTree().string_put(strings[0], filename);
				SharedApplicationData.singleton().saveParameterTree();
			}

			if(actionEvent.getSource() == openButton)
			{	
				String filename = null;
				
				filename = Tools_Chooser.getFileName();
				if(filename == null) return;
				
				filePathField.setText(filename);
				loadColumnsFile();

				SharedApplicationData.singleton().getParameterTree().string_put(strings[0], filename);
				SharedApplicationData.singleton().saveParameterTree();
			}

			{
				int i;
				for(i = 0; i < rows.size(); i++)
				{
					ColumnRow columnRow = rows.get(i);
					
					try
					{
						if(actionEvent.getSource() == columnRow.removeButton)
						{
							columns.remove(i);
							saveColumnsFile();
							populateRows();
						}						
					}
					catch(Exception ec1) { throw ec1; }
				}
					
				for(i = 0; i < rows.size(); i++)
				{
					ColumnRow columnRow = rows.get(i);
					
					try
					{
						if(actionEvent.getSource() == columnRow.lengthField)
						{
							columns.get(i).length = Integer.parseInt(columnRow.lengthField.getText());
							saveColumnsFile();
							return;
						}
					}
					catch(Exception ec1) { throw ec1; }
				}					
			}
			
			if(actionEvent.getSource() == addRowButton)
			{						
				columns.add(new ColumnSpec());
				saveColumnsFile();
				populateRows();
				return;
			}
			
			if(actionEvent.getSource() == okButton)
			{												
				exportTraceTable();
				dispose(); 				
				return;
			}
						
			if(actionEvent.getSource() == cancelButton)
			{
				dispose(); 
				return;
			}
		}
		catch(Exception ex) { ExceptionMonitor.add(ex); }
	}
}
