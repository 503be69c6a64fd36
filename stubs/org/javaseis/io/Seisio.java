/*
 * Stand-in for JavaSeis I/O (org.javaseis), which no registry serves: it only reads a dataset's
 * description, which JavaSeisPanel shows. No trace data is read.
 *
 * A dataset is a folder that holds a Java properties file named "dataset.properties":
 *
 *   dimensions=3                      number of axes; axis 0 is the samples of a trace,
 *                                     then traces, frames, volumes and hypercubes
 *   axis.<i>.domain, axis.<i>.label, axis.<i>.units           text of axis i (0 .. dimensions-1)
 *   axis.<i>.length, axis.<i>.logicalOrigin, axis.<i>.logicalDelta      whole numbers
 *   axis.<i>.physicalOrigin, axis.<i>.physicalDelta                     decimal numbers
 *   byteOrder, dataType, traceFormat  text of the data definition
 *   properties=2                      number of trace properties
 *   property.<j>.label, property.<j>.description, property.<j>.format   text of trace property j
 *   property.<j>.count, property.<j>.offset                             whole numbers
 *
 * A missing or malformed entry fails open().
 */
package org.javaseis.io;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Properties;

import org.javaseis.grid.GridDefinition;
import org.javaseis.properties.DataDefinition;
import org.javaseis.properties.TraceProperties;

public class Seisio
{
	public static final String DESCRIPTION_FILE = "dataset.properties";

	protected final String path;
	protected GridDefinition gridDefinition;
	protected DataDefinition dataDefinition;
	protected TraceProperties traceProperties;

	/* a dataset is a folder with a description file */
	public static boolean isJavaSeis(String path)
	{
		return new File(path, DESCRIPTION_FILE).isFile();
	}

	public Seisio(String path)
	{
		this.path = path;
	}

	/* reads the description; this stand-in only reads, whatever the mode */
	public void open(String mode) throws Exception
	{
		Properties description = new Properties();
		try (InputStream in = new FileInputStream(new File(path, DESCRIPTION_FILE)))
		{
			description.load(in);
		}
		gridDefinition = new GridDefinition(description);
		dataDefinition = new DataDefinition(description);
		traceProperties = new TraceProperties(description);
	}

	public GridDefinition getGridDefinition()
	{
		return gridDefinition;
	}

	public DataDefinition getDataDefinition()
	{
		return dataDefinition;
	}

	public TraceProperties getTraceProperties()
	{
		return traceProperties;
	}

	public void close()
	{
		gridDefinition = null;
		dataDefinition = null;
		traceProperties = null;
	}

	/* the entry of that key; a missing one fails */
	public static String entry(Properties description, String key) throws Exception
	{
		String value = description.getProperty(key);
		if (value == null)
			throw new Exception("The dataset description has no entry " + key);
		return value.trim();
	}
}
