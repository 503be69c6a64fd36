/*
 * Loads the change log once, through the lazily created singleton, into a Swing list model that a
 * view can show directly. currentVersion takes the first word of the first non-blank line. If the
 * resource is missing or cannot be read, the error goes to ExceptionMonitor and the list stays
 * empty.
 */
package com.SoldeBex.Shared;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

import javax.swing.DefaultListModel;

/**
 * The program's change log, read from the changelog.txt resource beside this
 * class: one entry per line, newest first, each starting with its version.
 */
public class ChangeLog_Flatirons implements IChangeLog
{
	protected static ChangeLog_Flatirons instance = null;

	protected DefaultListModel<String> listModel = new DefaultListModel<String>();

	public static ChangeLog_Flatirons singleton()
	{
		if (instance == null)
			instance = new ChangeLog_Flatirons();
		return instance;
	}

	protected ChangeLog_Flatirons()
	{
		// A missing resource gives a null stream; the reader built on it then throws, that
		// exception is caught below, and no entries are loaded.
		try (InputStream in = ChangeLog_Flatirons.class.getResourceAsStream("changelog.txt"))
		{
			BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
			String line;
			while ((line = reader.readLine()) != null)
			{
				// Blank lines are skipped, so entry 0 is always the first line that has text.
				if (line.trim().length() > 0)
					listModel.addElement(line);
			}
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	public DefaultListModel<String> getListModel()
	{
		return listModel;
	}

	/* the version that starts the newest entry */
	@Override
	public String currentVersion()
	{
		if (listModel.isEmpty())
			return "";
		// Example: "2.3.1   Picking fixed" gives "2.3.1". The trim keeps leading spaces from
		// making the first token empty.
		return listModel.get(0).trim().split("\\s+")[0];
	}
}
