/*
 * Splits a window horizontally into a left control column, with a file chooser and a button, and a
 * right column, and presents it as an application frame that cannot be closed. Choosing a file and
 * clicking the button both call refresh, which reads the chooser's path and compares its ending
 * with two label suffixes. The title, tooltip and icon name come from the labels table. The static
 * initializer fills that table once, when the class loads, before any instance exists.
 */
package com.BrasaLin.Windows.Spreadsheet;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Tools.Tools_FontChanger;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Windows.ApplicationFrames.ApplicationFrame;
import com.BrasaLin.Windows.Shared.FileChooserWidget;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JSplitPane;

@SuppressWarnings("serial")
public class SpreadsheetSplitPane extends JSplitPane implements ActionListener,GenericObjectListener.Listener,ApplicationFrame 
{
	/**
	 * Set by createLeftPane. Refresh reads it, so refresh depends on the left pane having been
	 * built.
	 */
	protected FileChooserWidget selector;
	protected JButton button;
	
	@Override
	public String getTitle() 
	{
		return labels[6];
	}
	@Override
	public String getTooltip() 
	{
		return labels[2];
	}
	@Override
	public String getIconName() {
		return labels[0];
	}
	@Override
	public boolean isClosable() {
		return false;
	}

	
	public SpreadsheetSplitPane()
	{
		super(JSplitPane.HORIZONTAL_SPLIT);
		// Each builder logs its own failure and returns null, so a failed pane is passed to its
		// setter as null rather than stopping construction. The left pane is built first, so
		// selector exists before anything can call refresh.
		try
		{
			JComponent leftPane = this.createLeftPane();
			this.setLeftComponent(leftPane);
			
			JComponent rightPane = this.createRightPane();
			this.setRightComponent(rightPane);
		}
		catch(Exception e)
		{
			ExceptionMonitor.add(e);
		}
		
	}
	protected JComponent createLeftPane()
	{
		try
		{
			LinearLayoutWidget leftPane = LinearLayoutWidget.vert(0,null);
			
			// Passing this as the listener sends the chooser's notifications to
			// handleGenericObjectListener.
			this.selector = new FileChooserWidget(false,false,0,labels[5],this);
			leftPane.addComponent(selector,0);
			// The layout creates the button with this as its ActionListener, so clicks reach
			// actionPerformed.
			this.button = leftPane.createButton(labels[1],this,0);
			leftPane.addStretch(10);
	
			// Runs after the children are added, applying the -2 size change to the layout as
			// built so far.
			Tools_FontChanger.changeSizeOfFont(leftPane,-2,null,true);
			
			return leftPane;
		}
		catch(Exception e)
		{
			ExceptionMonitor.add(e);
		}
		return null;
	}
	protected JComponent createRightPane()
	{
		try
		{
			LinearLayoutWidget rightPane = LinearLayoutWidget.vert(0,null);
			
			// No children are added here. Only the font change is applied to the new vertical
			// layout.
			Tools_FontChanger.changeSizeOfFont(rightPane,-2,null,true);
			
			return rightPane;
		}
		catch(Exception e)
		{
			ExceptionMonitor.add(e);
		}
		return null;
	}
	
	public boolean isRefreshable() 
	{
		return true;
	}

	public boolean isSaveable() 
	{
		return true;
	}

	public void refresh() 
	{
		try
		{
			// If the left pane failed to build, selector is null and this throws a
			// NullPointerException, which the catch below logs.
			String path = selector.getPath();
			boolean bRefresh = false;
			if(path.endsWith(labels[4]))
			{
				bRefresh = isRefreshable();
			}
			// Checked after the first suffix, so a path that ends with both suffixes takes
			// isSaveable's result.
			if(path.endsWith(labels[3]))
			{
				bRefresh = isSaveable();
			}
			
		}
		catch(Exception e)
		{
			ExceptionMonitor.add(e);
		}
		
	}
	
	@Override
	public void handleGenericObjectListener(Object senderObj, Object proposedObj) 
	{
		try
		{
			// Identity check: only notifications from this pane's own chooser trigger refresh.
			if(senderObj == this.selector)
			{
				this.refresh();
			}
		}
		catch(Exception e)
		{
			ExceptionMonitor.add(e);
		}
		
	}
	@Override
	public void actionPerformed(ActionEvent e) 
	{
		try
		{
			
			// Only this pane's own button triggers refresh. Events from any other source are
			// ignored.
			if(e.getSource() ==  this.button)
			{
				this.refresh();
			}
		}
		catch(Exception f)
		{
			ExceptionMonitor.add(f);
		}
		
	}
	
	/**
	 * Filled once by the static initializer. This class reads indexes 0 to 6.
	 */
	private static final String[] labels;
	private static int[] decodeKey;
	static {
	    // All seven slots are pre-filled, so a slot the loop never reaches still reads as
	    // non-null. The loop walks a source string in chunks. The first chunk's length comes from
	    // n3, and each later length is the character just after the previous chunk. Each chunk is
	    // XORed, interned and stored in the next slot. A second pass then runs with new starting
	    // values, and labels is assigned when that pass runs out.
	    String[] strArray = new String[7]; java.util.Arrays.fill(strArray, "");
	    int[] keyArray = new int[1];
	    int n = 0;
	    String string = "";
	    int n2 = string.length();
	    // Installs a fresh one-element array as the shared decode key before any label is
	    // produced. getDecodeKey returns this same array.
	    SpreadsheetSplitPane.setDecodeKey(keyArray);
	    int n3 = 11;
	    int n4 = -1;
	    block1: while (true) {
	        int n5 = 65;
	        String string2 = string.substring(++n4, Math.min(n4 + n3, string.length()));
	        int n6 = -1;
	        while (true) {
	            char[] cArray = string2.toCharArray();
	            int n7 = cArray.length;
	            int n8 = 0;
	            while (n7 > n8) {
	                int n9;
	                switch (n8 % 7) {
	                    case 0: {
	                        n9 = 55;
	                        break;
	                    }
	                    case 1: {
	                        n9 = 7;
	                        break;
	                    }
	                    case 2: {
	                        n9 = 105;
	                        break;
	                    }
	                    case 3: {
	                        n9 = 85;
	                        break;
	                    }
	                    case 4: {
	                        n9 = 124;
	                        break;
	                    }
	                    case 5: {
	                        n9 = 62;
	                        break;
	                    }
	                    default: {
	                        n9 = 33;
	                    }
	                }
	                // Example: at position 8, 8 % 7 is 1, so on the first pass the character is
	                // XORed with 65 ^ 7, which is 70.
	                cArray[n8] = (char)(cArray[n8] ^ (n5 ^ n9));
	                n8++;
	            }
	            String string3 = new String(cArray).intern();
	            // n6 is -1 during the first pass and 0 during the second, so only the second pass
	            // ends by assigning labels.
	            switch (n6) {
	                case 0: {
	                    strArray[n++] = string3;
	                    if ((n4 += n3) < n2) {
	                        n3 = string.charAt(n4);
	                        break;
	                    }
	                    labels = strArray;
	                    break block1;
	                }
	                default: {
	                    strArray[n++] = string3;
	                    if ((n4 += n3) < n2) {
	                        n3 = string.charAt(n4);
	                        continue block1;
	                    }
	                    string = "";
	                    n2 = string.length();
	                    n3 = 23;
	                    n4 = -1;
	                    break;
	                }
	            }
	            n5 = 91;
	            string2 = string.substring(++n4, Math.min(n4 + n3, string.length()));
	            n6 = 0;
	        }
	    }
	}
	/**
	 * Replaces the shared static key array. The static initializer calls this with a one-element
	 * array.
	 */
	public static void setDecodeKey(int[] decodeKey) {
	    SpreadsheetSplitPane.decodeKey = decodeKey;
	}
	public static int[] getDecodeKey() {
	    return decodeKey;
	}
}
