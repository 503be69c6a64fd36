/*
 * Builds a menu on a given menu bar and handles its items. Most items open a viewer through the
 * application's component manager, one exports shot gathers to an XtGeo file, and one calls the
 * onClose hook. Every item is created by addItem with this object as its listener, so
 * actionPerformed dispatches on the event source by identity. Menu and window texts come partly
 * from literals and partly from the labels table, which the static initializer fills when the
 * class loads.
 */
package com.BrasaLin.Windows.Stack;

import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.SharedApplicationData;
import com.SoldeBex.Tools.Tools_Chooser;
import com.SoldeBex.Windows.Shared.IComponentManager;
import com.BrasaLin.Refraction.RefractionContext;
import com.BrasaLin.Seismic.XtGeo.XtGeoWriter;
import com.BrasaLin.Windows.Java2D.Ensemble.Java2DEnsembleViewer;
import com.BrasaLin.Windows.Volume.VolumeViewer;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;

public class StackMenu implements ActionListener
{
	protected JMenu menu;
	protected JMenuItem shotsItem;
	protected JMenuItem stackItem;
	protected JMenuItem reloadItem;
	protected JMenuItem syntheticItem;
	protected JMenuItem lwrsItem;
	protected JMenuItem volumeItem;
	protected JMenuItem shearItem;
	protected JMenuItem ensembleItem;
	protected JMenuItem exportItem;
	protected JMenuItem closeItem;
	
	private static final String[] labels;
	
	
	public StackMenu(JMenuBar bar)
	{
		// Created before the try, so the menu field is set even if adding it to the bar fails.
		menu = new JMenu(labels[14]);
		try 
		{
			bar.add(menu);
			this.shotsItem = this.addItem(menu,labels[10]);
			this.stackItem = this.addItem(menu,labels[9]);
			menu.addSeparator();
			this.ensembleItem = this.addItem(menu,labels[17]);
			this.syntheticItem = this.addItem(menu,"Synthetic model");
			this.lwrsItem = this.addItem(menu,"Velocity analysis");
			this.volumeItem = this.addItem(menu,"Volumes");
			this.shearItem = this.addItem(menu,"Shear analysis");
			menu.addSeparator();
			this.exportItem = this.addItem(menu,"Export shots to XtGeo");
			menu.addSeparator();
			this.closeItem = this.addItem(menu,"Close");
		} 
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}
	
	/**
	 * Returns null on failure, which leaves the matching field null. That item can then never
	 * match an event source.
	 */
	protected JMenuItem addItem(JMenu layoutMenu,String label)
	{
		try
		{
			JMenuItem item = new JMenuItem(label);
			layoutMenu.add(item);
			item.addActionListener(this);
			return item;
		}
		catch(Exception e)
		{
			ExceptionMonitor.add(e);
		}
		
		return null;
	}
	
	/**
	 * The exception is created and logged inside this method, so callers never receive it despite
	 * the throws clause.
	 */
	protected void throwError() throws Exception
	{
		try 
		{
			throw new Exception(labels[12]);
		} 
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}
	protected void exportToXtGeo()
	{
		String[] strings = FileHistory.getEntries();
		try
		{
			// Reads shot ids from a shot-table column found by label. It loads the first shot to
			// learn the sample count, then writes up to count shots.
			String path = Tools_Chooser.getFileName();
			
			Table_Abstract shots = RefractionContext.getInstance().shotTable();
			int col = shots.column_indexOfColumn(labels[5]);
			int shotId = shots.getInt(0, col);
			
			// The first shot is loaded only to size the writer. The sample count of its first
			// trace sets n_samples for every trace written.
			Ensemble ensemble = new Ensemble();
			RefractionContext.getInstance().ensemble_Shot(ensemble,shotId,true);
			EnsembleTrace trace = ensemble.trace(0);
			int n_samples = trace.data().length();
			
			int count = shots.row_count();
			int maxShots = 100;
			// Caps the output at 100 shots. A table of 250 rows writes rows 0 to 99, while a table
			// of 40 rows writes all 40.
			if(count>maxShots)
			{
				count = maxShots;
			}
			XtGeoWriter writer = new XtGeoWriter(path,n_samples);
			writer.writeHeader(labels[3],labels[6],count);
			int row = 0;
			while(row < count)
			{
				// The same Ensemble is reused and refilled for each shot.
				shotId = shots.getInt(row, col);
				try
				{
					RefractionContext.getInstance().ensemble_Shot(ensemble,shotId,true);
					writer.writeTrace(ensemble,shotId,-9999,-9999);
					// Progress passes the full row count, not the capped count, so with 250 rows
					// the last report gives row 99 against 250.
					System.out.println(String.format(labels[2],row,shots.row_count()));
					++row;
					if(strings != null)
					{
						return;
					}
					if(strings == null)
					{
						continue;
					}
				}
				catch(Exception e)
				{
					// Closes the writer before rethrowing so the file is released. The outer catch
					// then logs the error.
					writer.close();
					throw e;
				}
				break;
			}
			
			writer.close();
		}
		catch(Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}
	
	/**
	 * Empty hook. A subclass can override it to respond to the Close item.
	 */
	protected void onClose()
	{
		
	}
	
	@Override
	public void actionPerformed(ActionEvent e) 
	{
		try
		{
			// Fetched before dispatch, so a failure to get the manager is logged even for the
			// Close and Export items.
			IComponentManager manager = SharedApplicationData.singleton().getComponentManager();
			// Sources are compared by identity against the stored items. An event from any other
			// source matches no branch and does nothing.
			if(this.closeItem == e.getSource())
			{
				this.onClose();
			}
			else if(this.exportItem == e.getSource())
			{
				this.exportToXtGeo();
			}
			else if(e.getSource() == this.volumeItem)
			{
				manager.showComponent(VolumeViewer.class.getName(),labels[15],labels[20],true);
			}
			else if(e.getSource() == this.shearItem)
			{
				manager.showComponent(com.BrasaLin.Windows.Shear.ShearAnalysisPanel.class.getName(),"Shear analysis","",true);
			}
			else if(e.getSource() == this.lwrsItem)
			{
				manager.showComponent(com.BrasaLin.Windows.LWRS.VelocityAnalysisPane.class.getName(),labels[1],labels[8],true);
			}
			else if(e.getSource() == this.ensembleItem)
			{
				manager.showComponent(Java2DEnsembleViewer.class.getName(),labels[18],labels[11],true);
			}
			else if(e.getSource() == this.stackItem)
			{
				manager.showComponent(GraphViewer.class.getName(),labels[7],labels[0],true);
			}
			else if(e.getSource() == this.shotsItem)
			{
				manager.showComponent(StackPanel.class.getName(),labels[13],labels[4],true);
			}
			else if(e.getSource() == this.syntheticItem)
			{
				manager.showComponent(com.BrasaLin.Windows.Synthetic.SplitPanel.class.getName(),labels[19],labels[16],true);
			}
		}
		catch(Exception f)
		{
			ExceptionMonitor.add(f);
		}
		
	}
	
	static {
	    // Uses the same scheme as the loop below. 21 slots are pre-filled, and chunks are XORed
	    // with a per-pass constant (89, then 53) combined with a seven-entry position table. The
	    // second pass starts with a chunk length of 13, and labels is set when that pass ends.
	    String[] strArray = new String[21]; java.util.Arrays.fill(strArray, "");
	    int n = 0;
	    String string = "";
	    int n2 = string.length();
	    int n3 = 14;
	    int n4 = -1;
	    block1: while (true) {
	        int n5 = 89;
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
	                        n9 = 49;
	                        break;
	                    }
	                    case 1: {
	                        n9 = 44;
	                        break;
	                    }
	                    case 2: {
	                        n9 = 81;
	                        break;
	                    }
	                    case 3: {
	                        n9 = 105;
	                        break;
	                    }
	                    case 4: {
	                        n9 = 75;
	                        break;
	                    }
	                    case 5: {
	                        n9 = 6;
	                        break;
	                    }
	                    default: {
	                        n9 = 119;
	                    }
	                }
	                // Example: at position 9, 9 % 7 is 2, so on the second pass the character is
	                // XORed with 53 ^ 81, which is 100.
	                cArray[n8] = (char)(cArray[n8] ^ (n5 ^ n9));
	                n8++;
	            }
	            String string3 = new String(cArray).intern();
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
	                    n3 = 13;
	                    n4 = -1;
	                    break;
	                }
	            }
	            n5 = 53;
	            string2 = string.substring(++n4, Math.min(n4 + n3, string.length()));
	            n6 = 0;
	        }
	    }
	}
}
