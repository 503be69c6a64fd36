/*
 * Stand-in for JavaSeis' grid definition: the axes of a dataset as its description file gives
 * them (see org.javaseis.io.Seisio). Axis 0 holds the samples of a trace, axis 1 the traces of
 * a frame, axis 2 the frames of a volume, axis 3 the volumes of a hypercube.
 */
package org.javaseis.grid;

import java.util.Properties;

import org.javaseis.io.Seisio;
import org.javaseis.properties.AxisDefinition;

public class GridDefinition
{
	protected final AxisDefinition[] axes;
	protected final String[] domains;
	protected final String[] labels;
	protected final String[] units;

	public GridDefinition(Properties description) throws Exception
	{
		int count = Integer.parseInt(Seisio.entry(description, "dimensions"));
		axes = new AxisDefinition[count];
		domains = new String[count];
		labels = new String[count];
		units = new String[count];
		for (int i = 0; i < count; i++)
		{
			String key = "axis." + i + ".";
			domains[i] = Seisio.entry(description, key + "domain");
			labels[i] = Seisio.entry(description, key + "label");
			units[i] = Seisio.entry(description, key + "units");
			axes[i] = new AxisDefinition(Long.parseLong(Seisio.entry(description, key + "length")),
					Long.parseLong(Seisio.entry(description, key + "logicalOrigin")),
					Long.parseLong(Seisio.entry(description, key + "logicalDelta")),
					Double.parseDouble(Seisio.entry(description, key + "physicalOrigin")),
					Double.parseDouble(Seisio.entry(description, key + "physicalDelta")));
		}
	}

	public int getNumDimensions()
	{
		return axes.length;
	}

	/* length of an axis; 1 for an axis the dataset doesn't have */
	protected long lengthOf(int axis)
	{
		return axis < axes.length ? axes[axis].getLength() : 1;
	}

	public long getNumSamplesPerTrace()
	{
		return lengthOf(0);
	}

	public long getNumTracesPerFrame()
	{
		return lengthOf(1);
	}

	public long getNumFramesPerVolume()
	{
		return lengthOf(2);
	}

	public long getNumVolumesPerHypercube()
	{
		return lengthOf(3);
	}

	public AxisDefinition getAxis(int axis)
	{
		return axes[axis];
	}

	public String getAxisDomainString(int axis)
	{
		return domains[axis];
	}

	public String getAxisLabelString(int axis)
	{
		return labels[axis];
	}

	public String getAxisUnitsString(int axis)
	{
		return units[axis];
	}

	public long getAxisLength(int axis)
	{
		return axes[axis].getLength();
	}

	public long getAxisLogicalOrigin(int axis)
	{
		return axes[axis].getLogicalOrigin();
	}

	public long getAxisLogicalDelta(int axis)
	{
		return axes[axis].getLogicalDelta();
	}

	public double getAxisPhysicalOrigin(int axis)
	{
		return axes[axis].getPhysicalOrigin();
	}

	public double getAxisPhysicalDelta(int axis)
	{
		return axes[axis].getPhysicalDelta();
	}
}
