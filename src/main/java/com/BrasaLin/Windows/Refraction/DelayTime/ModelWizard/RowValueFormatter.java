/*
 * Builds a one-line description of the row currently selected in an ElementCollection. It reads a
 * decimal and a whole number from that row of the secondary table when a shot is selected, or from
 * the primary table otherwise. The constructor resolves the column indices once. toString checks
 * the selection index against the shot or receiver count, formats the two values between decoded
 * text pieces, and falls back to fixed decoded messages. The read helpers return 0 for any column
 * that was not found.
 */
package com.BrasaLin.Windows.Refraction.DelayTime.ModelWizard;

import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Shared.ExceptionMonitor;

// this class creates a user friendly display string representing parameters from the selected row of data.
public class RowValueFormatter
{
	// object references
	ElementCollection source;
	
	/**
	 * Both tables are taken from the collection once, in the constructor, and are not refreshed
	 * later.
	 */
	Table_Abstract primaryTable;
	Table_Abstract secondaryTable;
	
	String columnName;

	private static final String []lookupStrings;	
	
	/**
	 * -1 means the column was not found; the matching read helper then returns 0 without touching
	 * the table.
	 */
	int secondaryColumnIndex = -1;
	int primaryColumnIndex = -1;
	int secondaryValueColumn = -1;
	int primaryValueColumn = -1;
	/**
	 * Same two-block decoding as in ElementTableModel, here with keys 97 and then 7, opening
	 * chunks of 4 and 6 characters, and 13 slots.
	 */
	static 
	{
		String encodedStrings = "";
		int last = encodedStrings.length();
		int span = 4;
		int x=0;
		String []scrambled = new String [13]; java.util.Arrays.fill(scrambled, "");
		int index = -1;
		outer:
		while (true)
		{
			int key = 97;
			++index;
			String token = encodedStrings.substring(index, Math.min(index + span, encodedStrings.length()));
			int mode = -1;
			while (true)
			{
				char []temp = token.toCharArray();
				int limit = temp.length;
				{
					for (int base = 0; base<limit; ++base)
					{
						// char code as defined by utf-16 in java equivalence
						char letter = temp[base];
					
						// primatives for xor operation : key mask and encoded letter (only the lower 16 bits)
						int encoded = (int)letter;
						int bitMask = 0;
					
						// goes through the mask once for every 7 letters in the string
						switch(base % 7)
						{
							case 0:
								bitMask=51+ 57;
							break;
							case 1:
								bitMask=65+ -30;
							break;
							case 2:
								bitMask=34+ 62;
							break;
							case 3:
								bitMask=58+ 38;
							break;
							case 4:
								bitMask=81;
							break;
							case 5:
								bitMask=75;
							break;
							default:
								bitMask=4;
							break;
						}
					
						// perform xor operations in order to decode the characters
						temp[base] = (char) (encoded ^ (key ^ bitMask));
					}
				}				
				String word = new String(temp).intern();					
				switch (mode)
				{
					case 0:	
						scrambled[x++] = word ;
						if ((index += span) < last)
						{
							span = (int)encodedStrings.charAt(index);
							break;
						}
						lookupStrings = scrambled;
						break outer;
					default:
						scrambled[x++] = word;
						if ((index += span) < last)
						{
							span = (int)encodedStrings.charAt(index);
							continue outer;
						}
						// second block of encoded strings
						encodedStrings = "";
						last = encodedStrings.length();
						span = 6;
						index = -1;
						break;
				}
				// strings of the second block use another key
				key = 7;
				++index;
				token = encodedStrings.substring(index, Math.min(index + span, encodedStrings.length()));
				mode = 0;
			}
		}
	}	
	public RowValueFormatter(ElementCollection source)
	{
		try
		{
			this.source = source;
			primaryTable = source.getPrimaryTable();
			secondaryTable = source.getSecondaryTable();
			// A single column name serves as the source of the decimal value in both tables.
			columnName = lookupStrings[7];
	
			// If either table is missing, every index stays -1, so toString later formats zeros.
			if (secondaryTable == null)
			{
				return;
			}
			if (primaryTable == null)
			{
				return;
			}
			
			if (secondaryTable.column_exists(columnName))
			{
				secondaryColumnIndex = secondaryTable.column_indexOfColumn(columnName);
			}
			if (primaryTable.column_exists(columnName))
			{
				primaryColumnIndex = primaryTable.column_indexOfColumn(columnName);
			}
			if (secondaryTable.column_exists(lookupStrings[11]))
			{
				secondaryValueColumn = secondaryTable.column_indexOfColumn(lookupStrings[1]);
			}
			if (primaryTable.column_exists(lookupStrings[10]))
			{
				primaryValueColumn = primaryTable.column_indexOfColumn(lookupStrings[5]);
			}
		}
		catch (Exception e)
		{
			// Setup errors are reported, not thrown; indices resolved before the failure keep
			// their values and the rest stay -1.
			ExceptionMonitor.add(e);
		}
	}
	@Override
	public String toString()
	{
		String[] comment = ElementCollection.getLabels();
		
		try
		{
			SelectionState temp = source.getSelection();

			if (temp.shot)
			{
				int count = source.getShotCount();
				// The index must lie in [0, count) to be read, so an index of -1 or one equal to
				// the shot count skips the shot text.
				if (temp.index >=0 && temp.index < count)
				{
					double interval = readSecondaryDouble(temp.index);
					int channels = readSecondaryInt(temp.index);
					// Entry 9 is the format pattern for the decimal, and the whole number is
					// appended after entry 0 as plain integer text.
					String arg0 = String.format(lookupStrings[9], interval);
					String message0 = lookupStrings[3] + arg0 + lookupStrings[0] + Integer.toString(channels);
					return message0;
				}
				// An out-of-range shot index returns entry 6 only when getLabels returns null;
				// otherwise the same index is checked against the receiver count below.
				if (comment == null)
				{
					return lookupStrings[6];
				}
			}
			
			int receivers = source.getReceiverCount();
			if (temp.index >=0 && temp.index < receivers)
			{
				double interval = readPrimaryDouble(temp.index);
				int fold = readPrimaryInt(temp.index);
				String arg0 = String.format(lookupStrings[8], interval);
				String message0 = lookupStrings[4] + arg0 + lookupStrings[12] + Integer.toString(fold);
				return message0;
			}
			// Neither check matched, so the fixed message from entry 6 is returned.
			return lookupStrings[6];
			
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}

		// Reached only when an exception was caught and reported above.
		return lookupStrings[2];
	}
	public int readSecondaryInt(int row) throws Exception
	{
		int result = 0;
		// Example: if the column was not found (index -1), this returns 0 for any row.
		if (secondaryValueColumn >= 0)
		{
			result = secondaryTable.getInt(row, secondaryValueColumn);
		}
		return result;
	}
	public double readSecondaryDouble(int row) throws Exception
	{
		double result = 0;
		if (secondaryColumnIndex >= 0)
		{
			result = secondaryTable.getDouble(row, secondaryColumnIndex);
		}
		return result;
	}
	public int readPrimaryInt(int row) throws Exception
	{
		int result = 0;
		if (primaryValueColumn >= 0)
		{
			result = primaryTable.getInt(row, primaryValueColumn);
		}
		return result;
	}
	public double readPrimaryDouble(int row) throws Exception
	{
		double result = 0;
		if (primaryColumnIndex >= 0)
		{
			result = primaryTable.getDouble(row, primaryColumnIndex);
		}
		return result;
	}
}
