package com.BrasaLin.Windows.Volume.Stack;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Refraction.RefractionSettings;
import com.BrasaLin.Volume.VolumeData;
import com.BrasaLin.Volume.VolumeProject;
import com.BrasaLin.Windows.JDBC.DatabaseInfoPane;

import javax.swing.JTabbedPane;

public class StackTabbedPanel extends LinearLayoutWidget
{
	protected VolumeData volume;
	protected JTabbedPane tabs;
	protected DatabaseInfoPane table;
	protected StackTableWidget stackView;
	
	public StackTabbedPanel()
	{
		super(Direction.Vertical, 0, null);
		tabs = new JTabbedPane();
		try
		{
			String label = VolumeProject.getInstance().label;
			volume = new VolumeData(label);
			addComponent(tabs, 10);
			table = new DatabaseInfoPane(volume.getDatabase(), Strings[1], RefractionSettings.StackTraceTable);
			stackView = new StackTableWidget(volume);
			tabs.addTab(Strings[2], stackView);
			tabs.addTab(Strings[0], table);
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}
	
	private static final String[] Strings;
	
	// Decodes the packed string table: each part is XOR-ed with a fixed key and a 7-step mask
	static
	{
		String[] decoded = new String[3]; java.util.Arrays.fill(decoded, "");
		int count = 0;
		String packed = "";
		int packedLength = packed.length();
		char partLength = '\u000b';
		int offset = -1;
		while (packed.length() > 0)
		{
			offset++;
			char[] chars = packed.substring(offset, offset + partLength).toCharArray();
			for (int index = 0; index < chars.length; index++)
			{
				int mask;
				switch (index % 7)
				{
					case 0:
						mask = 40;
						break;
					case 1:
						mask = 91;
						break;
					case 2:
						mask = 19;
						break;
					case 3:
						mask = 64;
						break;
					case 4:
						mask = 82;
						break;
					case 5:
						mask = 18;
						break;
					default:
						mask = 57;
						break;
				}
				chars[index] = (char) (chars[index] ^ (60 ^ mask));
			}
			decoded[count++] = new String(chars).intern();
			if ((offset += partLength) < packedLength)
			{
				partLength = packed.charAt(offset);
				continue;
			}
			break;
		}
		Strings = decoded;
	}
	
}
