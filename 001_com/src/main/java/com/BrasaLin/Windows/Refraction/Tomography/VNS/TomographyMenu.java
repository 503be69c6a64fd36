package com.BrasaLin.Windows.Refraction.Tomography.VNS;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.SharedApplicationData;
import com.SoldeBex.Windows.Shared.IComponentManager;
import com.BrasaLin.Windows.Refraction.Tomography.TomographySettings;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;

public class TomographyMenu implements ActionListener
{
	protected JMenu menu;
	protected JMenuItem viewItem;
	protected JMenuItem settingsItem;
	protected JMenuItem staticsItem;


	public TomographyMenu(JMenuBar menuBar)
	{
		menu = new JMenu(strings[6]);

		try
		{
			menuBar.add(menu);
			viewItem = createItem(menu, strings[5]);
			staticsItem = createItem(menu, strings[0]);
			menu.addSeparator();
			settingsItem = createItem(menu, strings[3]);
		}
		catch(Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	
	protected JMenuItem createItem(JMenu menu, String text)
	{
		try
		{
			JMenuItem menuItem = new JMenuItem(text);
			menu.add(menuItem);
			menuItem.addActionListener(this);
			return menuItem;
		}
		catch(Exception e)
		{
			ExceptionMonitor.add(e);
		}

		return null;
	}


	@Override
	public void actionPerformed(ActionEvent e)
	{
		try
		{
			IComponentManager mgr = SharedApplicationData.singleton().getComponentManager();

			if(e.getSource() == viewItem)
				mgr.showComponent(TomographyViewer.class.getName(), strings[7], strings[7], true);
			else if(e.getSource() == settingsItem)
				mgr.showComponent(TomographySettings.class.getName(), strings[4], strings[1], true);
			else if(e.getSource() == staticsItem)
				mgr.showComponent(ElevationStatics.class.getName(), strings[2], strings[8], true);
		}
		catch(Exception e2)
		{
			ExceptionMonitor.add(e2);
		}
	}

	
	private static final String[] strings;

	// Decodes the string table used by this class.
	static
	{
		String[] decoded = new String[9]; java.util.Arrays.fill(decoded, "");
		int count = 0;
		String source = "";
		int sourceLength = "".length();
		char chunkLength = '/';
		int pos = -1;

		outer:
		for(; ; )
		{
			int key = 89;
			String chunk = source.substring(++pos, Math.min(pos + chunkLength, source.length()));
			int state = -1;

			for(; ; )
			{
				char[] chars = chunk.toCharArray();

				for(int k = 0; k < chars.length; k++)
				{
					int mask;

					switch(k % 7)
					{
					case 0:
						mask = 74;
						break;
					case 1:
						mask = 104;
						break;
					case 2:
						mask = 93;
						break;
					case 3:
						mask = 30;
						break;
					case 4:
						mask = 39;
						break;
					case 5:
						mask = 53;
						break;
					default:
						mask = 33;
						break;
					}

					chars[k] = (char)(chars[k] ^ (key ^ mask));
				}

				String str = new String(chars).intern();

				switch(state)
				{
				case 0:
					decoded[count++] = str;
					if((pos += chunkLength) < sourceLength)
					{
						chunkLength = source.charAt(pos);
						break;
					}
					strings = decoded;
					break outer;
				default:
					decoded[count++] = str;
					if((pos += chunkLength) < sourceLength)
					{
						chunkLength = source.charAt(pos);
						continue outer;
					}
					source = "";
					sourceLength = "".length();
					chunkLength = '\u0007';
					pos = -1;
					break;
				}

				key = 105;
				chunk = source.substring(++pos, Math.min(pos + chunkLength, source.length()));
				state = 0;
			}
		}
	}
}
