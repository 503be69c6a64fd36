/*
 * Stand-in for JavaSeis' data definition: byte order, data type and trace format of a dataset as
 * its description file names them (see org.javaseis.io.Seisio).
 */
package org.javaseis.properties;

import java.util.Properties;

import org.javaseis.io.Seisio;

public class DataDefinition
{
	protected final String byteOrder;
	protected final String dataType;
	protected final String traceFormat;

	public DataDefinition(Properties description) throws Exception
	{
		byteOrder = Seisio.entry(description, "byteOrder");
		dataType = Seisio.entry(description, "dataType");
		traceFormat = Seisio.entry(description, "traceFormat");
	}

	public String getByteOrderString()
	{
		return byteOrder;
	}

	public String getDataTypeString()
	{
		return dataType;
	}

	public String getTraceFormatString()
	{
		return traceFormat;
	}
}
