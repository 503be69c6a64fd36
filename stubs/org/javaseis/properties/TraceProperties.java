/*
 * Stand-in for JavaSeis' trace properties: the trace header entries of a dataset as its
 * description file lists them (see org.javaseis.io.Seisio).
 */
package org.javaseis.properties;

import java.util.Properties;

import org.javaseis.io.Seisio;

public class TraceProperties
{
	protected final PropertyDescription[] properties;

	public TraceProperties(Properties description) throws Exception
	{
		int count = Integer.parseInt(Seisio.entry(description, "properties"));
		properties = new PropertyDescription[count];
		for (int j = 0; j < count; j++)
		{
			String key = "property." + j + ".";
			properties[j] = new PropertyDescription(Seisio.entry(description, key + "label"),
					Seisio.entry(description, key + "description"), Seisio.entry(description, key + "format"),
					Integer.parseInt(Seisio.entry(description, key + "count")),
					Integer.parseInt(Seisio.entry(description, key + "offset")));
		}
	}

	public PropertyDescription[] getTraceProperties()
	{
		return properties;
	}
}
