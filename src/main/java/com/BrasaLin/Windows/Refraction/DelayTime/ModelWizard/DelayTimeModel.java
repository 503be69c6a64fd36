package com.BrasaLin.Windows.Refraction.DelayTime.ModelWizard;

import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.Range_Double;
import com.BrasaLin.Refraction.RefractionContext;

public class DelayTimeModel
{
	// get/set
	DelayTimeDescriptor descriptor;
	public DelayTimeDescriptor getDescriptor()
	{
		return descriptor;
	}

	String columnName;
	public String getColumnName()
	{
		return columnName;
	}
	
	public Range_Double getRange() throws Exception
	{
		Range_Double range = new Range_Double();
		
		int count = controller.getShotCount();
		for (int i = 0; i < count; ++i) range.expandRange(getShotDelay(i));
		
		count = controller.getReceiverCount();
		for (int i = 0; i < count; ++i) range.expandRange(getReceiverDelay(i));
		
		return range;
	}
	
	// table columns, decoded when the class is loaded
	private static final String[] columnNames;
	static
	{
		String[] decoded = new String[4]; java.util.Arrays.fill(decoded, "");
		int count = 0;
		String source = "";
		int sourceLength = "".length();
		char chunkLength = '\n';
		int position = -1;
		outer:
		while (true)
		{
			int key = 89;
			position++;
			String chunk = source.substring(position, Math.min(position + chunkLength, source.length()));
			int mode = -1;
			while (true)
			{
				char[] chars = chunk.toCharArray();
				int charCount = chars.length;
				int index = 0;
				while (true)
				{
					if (charCount <= index)
					{
						String value = new String(chars).intern();
						switch (mode)
						{
							case 0:
								decoded[count++] = value;
								if ((position += chunkLength) < sourceLength)
								{
									chunkLength = source.charAt(position);
									break;
								}
								columnNames = decoded;
								break outer;
							default:
								decoded[count++] = value;
								if ((position += chunkLength) < sourceLength)
								{
									chunkLength = source.charAt(position);
									continue outer;
								}
								source = "";
								sourceLength = "".length();
								chunkLength = '\u0006';
								position = -1;
								break;
						}
						key = 97;
						position++;
						chunk = source.substring(position, Math.min(position + chunkLength, source.length()));
						mode = 0;
						break;
					}
					int salt;
					switch (index % 7)
					{
						case 0:
							salt = 30;
							break;
						case 1:
							salt = 125;
							break;
						case 2:
							salt = 91;
							break;
						case 3:
							salt = 117;
							break;
						case 4:
							salt = 61;
							break;
						case 5:
							salt = 33;
							break;
						default:
							salt = 111;
							break;
					}
					chars[index] = (char) (chars[index] ^ (key ^ salt));
					index++;
				}
			}
		}
	}
	int shotDoubleColumn = -1;
	int receiverDoubleColumn = -1;
	int shotIntColumn = -1;
	int receiverIntColumn = -1;
	
	// methods
	public int getShotIntValue(int row) throws Exception
	{
		if (shotIntColumn < 0) return row;	// default is 1-to-1 relationship
		return shotTable.getInt(row, shotIntColumn);
	}
	
	public double getShotDelay(int shot) throws Exception
	{
		// [NOTE] a negative shotDoubleColumn indicates the delay times are stored in shotDelays[]
		if (shotDoubleColumn < 0) return shotDelays[shot];
		return shotTable.getDouble(shot, shotDoubleColumn);
	}
	
	public int getReceiverIntValue(int row) throws Exception
	{
		if (receiverIntColumn < 0) return row;	// default is 1-to-1 relationship
		return receiverTable.getInt(row, receiverIntColumn);
	}
	
	public double getReceiverDelay(int receiver) throws Exception
	{
		// [NOTE] a negative receiverDoubleColumn indicates the delay times are stored in receiverDelays[]
		if (receiverDoubleColumn < 0) return receiverDelays[receiver];
		return receiverTable.getDouble(receiver, receiverDoubleColumn);
	}
	
	// ctor
	int columnIndex = -1;
	LayerList controller;
	ModelContext context;
	Layer settings;
	double[] shotDelays;
	double[] receiverDelays;
	Boolean inverted = false;
	
	public DelayTimeModel(ModelContext context, LayerList controller, Layer settings)
	{
		try
		{
			// initialize members
			this.context = context;
			this.settings = settings;
			this.controller = controller;

			// allocate tables for the delay times
			RefractionContext refraction = RefractionContext.getInstance();
			Table_Abstract receiver = refraction.receiverTable();
			Table_Abstract shot = refraction.shotTable();

			if ((shot != null) && (receiver != null))
			{
				// allocate arrays
				int rows = shot.row_count();
				shotDelays = new double[rows];
				rows = receiver.row_count();
				receiverDelays = new double[rows];
			}

			// descriptor
			this.descriptor = new DelayTimeDescriptor(this, controller);
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	DelayStore store = new DelayStore();
	public ModelContext getContext()
	{
		return context;
	};
	
	Boolean modified = false;
	public Boolean getModified()
	{
		return modified;
	}
	
	public void setModified(Boolean state)
	{
		modified = state;
	}
	
	public void setShotDelay(int shotIndex, double value) throws Exception
	{
		if (shotDoubleColumn >= 0) shotTable.putDouble(shotIndex, shotDoubleColumn, value);
		if (shotDelays != null) shotDelays[shotIndex] = value;
		modified = true;
	}

	public void setReceiverDelay(int receiverIndex, double value) throws Exception
	{
		if (receiverDoubleColumn >= 0) receiverTable.putDouble(receiverIndex, receiverDoubleColumn, value);
		if (receiverDelays != null) receiverDelays[receiverIndex] = value;
		modified = true;
	}
	
	Table_Abstract receiverTable;
	Table_Abstract shotTable;
	
	public DelayTimeModel(ModelContext context, LayerList controller, Layer settings, int columnIndex)
	{
		try
		{
			// initialize members
			this.columnIndex = columnIndex;
			this.context = context;
			this.settings = settings;
			this.controller = controller;

			// tables
			receiverTable = controller.getPrimaryTable();
			shotTable = controller.getSecondaryTable();

			// get column index
			// [NOTE] a negative index indicates the delay times are stored in shotDelays[] and receiverDelays[]
			columnName = controller.getColumnName(columnIndex, context);
			if (shotTable.column_exists(columnName)) shotDoubleColumn = shotTable.column_indexOfColumn(columnName);
			if (receiverTable.column_exists(columnName)) receiverDoubleColumn = receiverTable.column_indexOfColumn(columnName);

			// find line/point column index
			if (shotTable.column_exists(columnNames[1])) shotIntColumn = shotTable.column_indexOfColumn(columnNames[2]);
			if (receiverTable.column_exists(columnNames[3])) receiverIntColumn = receiverTable.column_indexOfColumn(columnNames[0]);

			// allocate tables for the delay times
			if ((shotTable != null) && (receiverTable != null))
			{
				// allocate arrays
				int rows = shotTable.row_count();
				shotDelays = new double[rows];
				rows = receiverTable.row_count();
				receiverDelays = new double[rows];

				// initialize delay-times to ideal value
				String delayColumn = controller.getColumnName(columnIndex, context);
				if (shotTable.column_exists(delayColumn) && receiverTable.column_exists(delayColumn))
				{
					// get column index
					int colShot = shotTable.column_indexOfColumn(delayColumn);
					int colReceiver = receiverTable.column_indexOfColumn(delayColumn);

					// initialize
					for (int i = 0; i < shotDelays.length; ++i)
					{
						double value = shotTable.getDouble(i, colShot);
						shotDelays[i] = value;
					}

					// initialize
					for (int i = 0; i < receiverDelays.length; ++i)
					{
						double value = receiverTable.getDouble(i, colReceiver);
						receiverDelays[i] = value;
					}
				}
			}

			// descriptor
			this.descriptor = new DelayTimeDescriptor(this, controller);
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	public Layer getSettings()
	{
		return settings;
	}
	
	@Override
	public String toString()
	{
		return context.toString();
	}

	public Boolean getInverted()
	{
		return inverted;
	}

	public void setInverted(Boolean state)
	{
		inverted = state;
	}
	
	public double[] getShotDelays()
	{
		return shotDelays;
	}

	public double[] getReceiverDelays()
	{
		return receiverDelays;
	}
	
	// get/set
	public DelayStore getStore()
	{
		return store;
	}
	
	public void setStore(DelayStore store)
	{
		this.store = store;
	}
}
