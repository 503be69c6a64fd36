/*
 * Stand-in for JavaSeis' property description: one trace header entry (label, description,
 * value format, value count and byte offset in the trace header; see org.javaseis.io.Seisio).
 */
package org.javaseis.properties;

public class PropertyDescription
{
	protected final String label;
	protected final String description;
	protected final String format;
	protected final int count;
	protected final int offset;

	public PropertyDescription(String label, String description, String format, int count, int offset)
	{
		this.label = label;
		this.description = description;
		this.format = format;
		this.count = count;
		this.offset = offset;
	}

	public String getLabel()
	{
		return label;
	}

	public String getDescription()
	{
		return description;
	}

	public String getFormatString()
	{
		return format;
	}

	public int getCount()
	{
		return count;
	}

	public int getOffset()
	{
		return offset;
	}
}
