/*
 * Shows a fixed two-column table of facts gathered once, when the panel is built; later changes
 * are not reflected.
 */
package com.BrasaLin.Windows.Shared;

import com.SoldeBex.Application.Environment;
import com.SoldeBex.Shared.ChangeLog_Flatirons;
import com.SoldeBex.Shared.SharedApplicationData;

import java.awt.BorderLayout;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;

/**
 * The program's version, its home directory, and the host, user and system it runs on.
 */
public class InfoPanel extends JPanel
{
	public InfoPanel()
	{
		super(new BorderLayout());
		SharedApplicationData shared = SharedApplicationData.singleton();
		// Home directory stays empty when there is no shared application data; memory is the JVM's
		// maximum heap in whole megabytes, so 4294967296 bytes gives 4096.
		Object[][] rows = {
				{ "Version", ChangeLog_Flatirons.singleton().currentVersion() },
				{ "Home directory", shared == null ? "" : shared.homeDirectory() },
				{ "Host", Environment.hostName },
				{ "User", Environment.userName },
				{ "Operating system", Environment.osName + " " + Environment.osVersion },
				{ "Java", Environment.javaVersion },
				{ "Memory (MB)", Runtime.getRuntime().maxMemory() / (1024 * 1024) } };
		JTable table = new JTable(rows, new Object[] { "Item", "Value" });
		// Disabled so no cell can be edited.
		table.setEnabled(false);
		add(new JScrollPane(table), BorderLayout.CENTER);
	}
}
