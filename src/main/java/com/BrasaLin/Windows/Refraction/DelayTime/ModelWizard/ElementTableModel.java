/*
 * Adapts an ElementCollection of layers to Swing's TableModel, one row per layer and seven
 * columns: name, type, two flags that only refracting layers can change, a refracting indicator,
 * the comment, and the Layer object itself. The constructor registers this model with the
 * collection, and onModelChanged relays each change to the table listeners as a series of events.
 * setValueAt applies type and flag edits under rules that depend on the row position and on the
 * type of the layer directly above.
 */
package com.BrasaLin.Windows.Refraction.DelayTime.ModelWizard;

import com.SoldeBex.Shared.ExceptionMonitor;

import java.util.ArrayList;

import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.TableModel;

// translation between the element collection and the interface required by table models.
public class ElementTableModel implements TableModel, ModelListener
{
	// object references
	ArrayList <TableModelListener>listeners = new ArrayList <TableModelListener>();
	/**
	 * Wrapped collection; onModelChanged ignores events whose source is not this exact object.
	 */
	ElementCollection model;
	
	// strings
	public static String extraColumnName;
	/**
	 * Seven decoded column names, used in the shuffled order shown in getColumnName;
	 * extraColumnName is set to entry 2 and titles column 6.
	 */
	private static final String []columnNames;

	/**
	 * Decodes two blocks of text. The first uses key 106 and an opening chunk of 8 characters, the
	 * second key 23 and an opening chunk of 4. In each block, every later chunk's length is the
	 * code of the character that follows the previous chunk. Each character is XORed with the key
	 * XOR a mask picked by its position modulo 7. The arrays are assigned only after the second
	 * block ends.
	 */
	static 
	{
		String encodedStrings = "";
		int last = encodedStrings.length();
		int span = 8;
		int x=0;
		String []scrambled = new String [7]; java.util.Arrays.fill(scrambled, "");
		int index = -1;
		outer:
		while (true)
		{
			int key = 106;
			++index;
			// Math.min clips the chunk at the end of the text, so a short final chunk does not
			// throw.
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
								bitMask=24+ 46;
							break;
							case 1:
								bitMask=57+ -6;
							break;
							case 2:
								bitMask=71+ 41;
							break;
							case 3:
								bitMask=58+ 47;
							break;
							case 4:
								bitMask=10+ 0;
							break;
							case 5:
								bitMask=4+ 27;
							break;
							default:
								bitMask=60-24;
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
							// Leaves the switch to decode the next second-block chunk below, with
							// ++index stepping over the length character.
							break;
						}
						columnNames = scrambled;
						extraColumnName = columnNames[2];
						break outer;
					default:
						scrambled[x++] = word;
						if ((index += span) < last)
						{
							span = (int)encodedStrings.charAt(index);
							// Restarts the outer loop, which resets the key to 106 and steps over
							// the length character with ++index before taking the next first-block
							// chunk.
							continue outer;
						}
						// second block of encoded strings
						encodedStrings = "";
						last = encodedStrings.length();
						span = 4;
						// Set to -1 so the ++index below starts the second block at character 0.
						index = -1;
						break;
				}
				// strings of the second block use another key
				key = 23;
				++index;
				token = encodedStrings.substring(index, Math.min(index + span, encodedStrings.length()));
				mode = 0;
			}
		}
	}
	public ElementTableModel(ElementCollection source)
	{
		model = source;
		// From here on the collection calls onModelChanged on this model; nothing here removes the
		// registration.
		model.addListener(this);
	}
	@Override
	public int getRowCount()
	{
		int value = model.getSize();
		return value;
	}
	@Override
	public int getColumnCount()
	{
		// Fixed count that matches the branches of getColumnName, getColumnClass and getValueAt.
		return 7;
	}
	@Override
	public String getColumnName(int columnIndex)
	{
		// Maps column index to entry: 0 to 5, 1 to 6, 2 to 1, 3 to 0, 4 to 3, 5 to 4, and 6 to
		// extraColumnName; any other index gets an empty name.
		if (columnIndex == 0)
		{
			return columnNames[5];
		}
		if (columnIndex == 1)
		{
			return columnNames[6];
		}
		if (columnIndex == 2)
		{
			return columnNames[1];
		}
		if (columnIndex == 3)
		{
			return columnNames[0];
		}
		if (columnIndex == 4)
		{
			return columnNames[3];
		}
		if (columnIndex == 5)
		{
			return columnNames[4];
		}
		if (columnIndex == 6)
		{
			return extraColumnName;
		}
		return "";
	}
	@Override
	public Class<?> getColumnClass(int columnIndex)
	{
		// JTable picks default renderers and editors from these classes, so the Boolean columns
		// show as check boxes; an unknown index returns null.
		if (columnIndex == 0)
		{
			return String.class;
		}
		else if (columnIndex == 1)
		{
			return LayerType.class;
		}
		else if (columnIndex == 2)
		{
			return Boolean.class;
		}
		else if (columnIndex == 3)
		{
			return Boolean.class;
		}
		else if (columnIndex == 4)
		{
			return Boolean.class;
		}
		else if (columnIndex == 5)
		{
			return Boolean.class;
		}
		else if (columnIndex == 6)
		{
			return Layer.class;
		}
		else
		{
			return null;
		}
	}
	@Override
	public boolean isCellEditable(int row, int col)
	{
		boolean result;
		// Type and layer columns are always editable, the two flag columns only for refracting
		// layers, and all others never.
		if (col == 1 || col == 6)
		{
			result = true;
		}
		else if (col == 2 || col == 3)
		{
			Layer theLayer = model.getLayerAt(row);
			LayerType type = theLayer.getType();
			if (type == LayerType.Refracting)
			{
				// only refracting layers have editable flags.
				result = true;
			}
			else
			{
				result = false;
			}
		}
		else
		{
			result = false;
		}
		return result;
	}
	@Override
	public Object getValueAt(int row, int col)
	{	
		String[] comment = ElementCollection.getLabels();
		Object result = null;
		// Assumes every element of the collection is a Layer; any other element throws a
		// ClassCastException.
		Layer theLayer = (Layer)model.getElementAt(row);
		String[] dummy = comment;
		if (col==0)
		{
			result = theLayer.getName();
		}
		else if (col==1)
		{
			result = theLayer.getType();
		}
		else if (col==2)
		{
			// Only refracting layers report their stored flag; for column 2 a Base layer shows
			// false and Free and UpholeSurvey layers show true, while any other type leaves null.
			LayerType type = (LayerType)theLayer.getType();
			if (type == LayerType.Refracting)
			{
				result = theLayer.getInverted();
			}
			else if (type == LayerType.Base)
			{
				result = false;
			}
			else if (type == LayerType.Free)
			{
				result = true;
			}
			else if (type == LayerType.UpholeSurvey)
			{
				result = true;
			}
			// When getLabels returns null, the flag columns yield null instead of the computed
			// value.
			if (dummy == null)
			{
				return null;
			}
		}
		if(col==3)
		{
			LayerType type = (LayerType)theLayer.getType();
			if (type == LayerType.Refracting)
			{
				result = theLayer.getIncluded();
			}
			else if (type == LayerType.Base)
			{
				result = true;
			}
			else if (type == LayerType.Free)
			{
				result = true;
			}
			else if (type == LayerType.UpholeSurvey)
			{
				result = true;
			}
			
			if (dummy == null)
			{
				return null;
			}
		}
		else if (col==4)
		{
			LayerType type = (LayerType)theLayer.getType();
			if (type == LayerType.Refracting)
			{
				result = true;
			}
			else
			{
				result = false;
			}
			if (dummy == null)
			{
				return null;
			}
		}
		else if (col==5)
		{
			result = theLayer.getComment();
		}
		else if (col==6)
		{
			// Hands out the Layer itself, which ActionCellEditor recognises as the value for
			// opening a LayerEditor.
			result = theLayer;
		}
		return result;
	}
	@Override
	public void setValueAt(Object value, int row, int col)
	{
		String[] comment = ElementCollection.getLabels();
		Layer theLayer = (Layer)model.getElementAt(row);
		String[] message0 = comment;
		if (col == 0)
		{
			
		}
		else if (col == 1)
		{
			LayerType type = (LayerType)value;
			// An UpholeSurvey type is accepted only on row 0; on any later row the choice is
			// dropped without notice.
			if (row > 0)
			{	
				if (type == LayerType.UpholeSurvey)
				{
					// uphole layers can only be in the first layer
					return;
				}
			}
			theLayer.setType(type);
			message0 = comment;
			if (comment == null)
			{
				return;
			}
		}
		else if (col == 2)
		{
			Boolean flag;
			LayerType type = theLayer.getType();
			
			if (type == LayerType.Refracting)
			{
				// Uses the layer's own index, not the table row, to find the layer directly above
				// it; the first layer never has an anchor.
				int index = theLayer.getIndex();
				int previousIndex = index - 1;
				boolean anchor = false;
				if (previousIndex >= 0)				
				{
					Layer result = theLayer.getCollection().getLayerAt(previousIndex);
					if (result.getType() == LayerType.Refracting)
					{
						anchor = true;
					}
				}
				
				flag = (Boolean)value;
				// Example: with a refracting layer above, unticking stores false, while ticking
				// leaves the stored value unchanged.
				if (anchor)
				{
					// below another refracting layer the flag can only be cleared.
					if (!flag)
					{
						theLayer.setInverted(flag);
						if (message0 != null)
						{
							theLayer.setInverted(flag);
						}
					}
				}
				else
				{
					// no refracting layer above, so any flag value is allowed.
					theLayer.setInverted(flag);
				}

			}
			message0 = comment;
			if (comment == null)
			{
				return;
			}
		}
		else if (col == 3)
		{
			LayerType type = theLayer.getType();
	
			Boolean flag;
			if (type == LayerType.Refracting)
			{
				int index = theLayer.getIndex();
				int previousIndex = index - 1;
				boolean anchor = false;
				if (previousIndex >= 0)				
				{
					Layer result = theLayer.getCollection().getLayerAt(previousIndex);
					if (result.getType() == LayerType.Refracting)
					{
						anchor = true;
					}
				}
				
				flag = (Boolean)value;
				// Here the rule is reversed: with a refracting layer above, only true is stored
				// and false is dropped.
				if (anchor)
				{
					// below another refracting layer the flag can only be set.
					if (flag)
					{
						theLayer.setIncluded(flag);
						if (message0 != null)
						{
							theLayer.setIncluded(flag);
						}
					}
				}
				else
				{
					// no refracting layer above, so any flag value is allowed.
					theLayer.setIncluded(flag);
				}
			}
			message0 = comment;
			if (comment == null)
			{
				return;
			}
		}
		else if (col == 4)
		{
			LayerType type = theLayer.getType();
			if (type == LayerType.Refracting)
			{
			}
			message0 = comment;
			if (comment == null)
			{
				return;
			}
		}
		else if(col == 5)
		{
			Boolean flag = (Boolean)value;
		}	
	}
	@Override
	public void addTableModelListener(TableModelListener l)
	{
		// Plain list: the same listener can be added twice, and remove drops only its first
		// occurrence.
		listeners.add(l);
	}
	@Override
	public void removeTableModelListener(TableModelListener l)
	{
		listeners.remove(l);
	}
	/**
	 * Sends each listener three events in turn: a whole-table change, an update of row getSize(),
	 * and an insert of rows getSize()-1 to getSize() across all columns. For example, with 5
	 * layers the update names row 5 and the insert covers rows 4 to 5. When getLabels returns
	 * non-null, notification stops after the first listener gets the first event. A listener's
	 * exception is rethrown, which skips the remaining listeners and events and is handed to
	 * ExceptionMonitor.
	 */
	@Override
	public void onModelChanged(Object source, String eventID)
	{
		String[] test = ElementCollection.getLabels();
		try
		{
			if (source == model)
			{
				TableModelEvent event0 = new TableModelEvent(this);
				for (int x=0; x<listeners.size(); ++x)
				{
					try
					{
						TableModelListener listener = listeners.get(x);
						listener.tableChanged(event0);
						if (test != null)
						{
							return;
						}
					}
					catch (Exception e)
					{
						throw e;
					}
				}
				TableModelEvent event1 = new TableModelEvent(this, model.getSize());
				for (int x=0; x<listeners.size(); ++x)
				{
					try
					{
						TableModelListener listener = listeners.get(x);
						listener.tableChanged(event1);
						if (test != null)
						{
							return;
						}
					}
					catch (Exception e)
					{
						throw e;
					}					
				}
				TableModelEvent event2 = new TableModelEvent(this, model.getSize() - 1, model.getSize(),- 1, TableModelEvent.INSERT);
				for (int x=0; x<listeners.size(); ++x)
				{	
					try
					{
						TableModelListener listener = listeners.get(x);
						listener.tableChanged(event2);
						if (test == null)
						{
							continue;
						}
						return;
					}
					catch (Exception e)
					{
						throw e;
					}					
				}
			}
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}
}
