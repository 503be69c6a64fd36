/*
 * Stand-in for JavaSeis' axis definition: length, logical and physical origin and step of one
 * axis of a dataset (see org.javaseis.io.Seisio).
 */
package org.javaseis.properties;

public class AxisDefinition
{
	protected final long length;
	protected final long logicalOrigin;
	protected final long logicalDelta;
	protected final double physicalOrigin;
	protected final double physicalDelta;

	public AxisDefinition(long length, long logicalOrigin, long logicalDelta, double physicalOrigin, double physicalDelta)
	{
		this.length = length;
		this.logicalOrigin = logicalOrigin;
		this.logicalDelta = logicalDelta;
		this.physicalOrigin = physicalOrigin;
		this.physicalDelta = physicalDelta;
	}

	public long getLength()
	{
		return length;
	}

	public long getLogicalOrigin()
	{
		return logicalOrigin;
	}

	public long getLogicalDelta()
	{
		return logicalDelta;
	}

	public double getPhysicalOrigin()
	{
		return physicalOrigin;
	}

	public double getPhysicalDelta()
	{
		return physicalDelta;
	}
}
