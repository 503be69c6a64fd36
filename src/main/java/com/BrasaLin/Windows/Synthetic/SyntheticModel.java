/*
 * Stores a regular grid of velocities over a distance-by-depth rectangle, edits it in place,
 * writes it to and reads it from a text file, and paints it on a Java2D canvas. Every edit works
 * on cell centres from cellX and cellZ, so a cell belongs to a layer, region or pulse according to
 * where its middle lies. velocity is indexed [row][column], with rows going down in depth. The
 * ModelListener methods report the value range and the extent of the model, then paint one filled
 * rectangle per cell.
 */
package com.BrasaLin.Windows.Synthetic;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.Range_Double;
import com.BrasaLin.Windows.Java2D.CanvasLayers;
import com.BrasaLin.Windows.Java2D.ElementHandle;
import com.BrasaLin.Windows.Java2D.ModelListener;
import com.BrasaLin.Windows.Java2D.Paintables.PaintableRegion;

import java.awt.Color;
import java.awt.Graphics2D;
import java.io.BufferedReader;
import java.io.FileReader;
import java.io.PrintWriter;
import java.util.Locale;

/**
 * The velocity model of the synthetic model editor: a grid of COLUMNS by ROWS
 * cells over distance (x) and depth (z), each with a velocity. It is painted
 * as coloured cells, blue for the lowest velocity through red for the highest.
 *
 * The model file is text: the line MAGIC, the column and row counts, the x
 * range and the depth range; then one line of velocities per row, from the top.
 */
public class SyntheticModel implements ModelListener
{
	public static final String MAGIC = "SYNTHETIC-MODEL";
	public static final int COLUMNS = 100;
	public static final int ROWS = 50;

	protected int columns = COLUMNS;
	protected int rows = ROWS;
	protected double minX = 0.0;
	protected double maxX = 10000.0;
	protected double minZ = 0.0;
	protected double maxZ = 2000.0;
	/**
	 * Indexed [row][column]. It starts at ROWS by COLUMNS, but load may give it other sizes, and
	 * columns and rows are replaced along with it.
	 */
	protected double[][] velocity = new double[ROWS][COLUMNS];

	public SyntheticModel()
	{
		// A new model is uniform at 2000 until it is edited or loaded.
		fill(2000.0);
	}

	protected void fill(double value)
	{
		for (double[] row : velocity)
			java.util.Arrays.fill(row, value);
	}

	/* the centre of a cell */
	public double cellX(int column)
	{
		// With 0 to 10000 over 100 columns, column 0 is centred at 50 and column 99 at 9950.
		return minX + (column + 0.5) * (maxX - minX) / columns;
	}

	public double cellZ(int row)
	{
		return minZ + (row + 0.5) * (maxZ - minZ) / rows;
	}

	/* the velocity of the cell at that place; 0 outside the model */
	public double velocityAt(double x, double z)
	{
		// floor is used rather than a cast, so a place just left of minX gives -1 and is rejected
		// below instead of truncating into cell 0. x equal to maxX gives columns and is also
		// outside.
		int column = (int) Math.floor((x - minX) / (maxX - minX) * columns);
		int row = (int) Math.floor((z - minZ) / (maxZ - minZ) * rows);
		if (column < 0 || column >= columns || row < 0 || row >= rows)
			return 0.0;
		return velocity[row][column];
	}

	/* the model from x minX to maxX and depth minZ to maxZ, all of it at the velocity */
	public void setGeometry(double minX, double maxX, double minZ, double maxZ, double value)
	{
		// The grid size stays the same; only the cell sizes change, through the new extents used
		// by cellX and cellZ.
		this.minX = minX;
		this.maxX = maxX;
		this.minZ = minZ;
		this.maxZ = maxZ;
		fill(value);
	}

	/**
	 * The starting model: from the top down to interfaceDepth the velocity runs
	 * linearly from topVelocity to interfaceVelocity; below, it is bottomVelocity.
	 */
	public void setStart(double bottomVelocity, double interfaceDepth, double topVelocity, double interfaceVelocity)
	{
		for (int r = 0; r < rows; r++)
		{
			double z = cellZ(r);
			double value = bottomVelocity;
			// A cell centred at or below the interface gets bottomVelocity. Above it, the value is
			// interpolated on the centre depth: with minZ 0, interface 1000, top 1500 and
			// interface velocity 2500, a centre at 20 gets 1500 + 1000 * 20 / 1000 = 1520. The
			// 1e-9 floor avoids dividing by zero when the interface is at the top.
			if (z < interfaceDepth)
				value = topVelocity + (interfaceVelocity - topVelocity) * (z - minZ) / Math.max(interfaceDepth - minZ, 1e-9);
			java.util.Arrays.fill(velocity[r], value);
		}
	}

	/* adds a velocity gradient: rate times the depth below the top */
	public void applyRate(double rate)
	{
		for (int r = 0; r < rows; r++)
		{
			// Measured at the cell centre. With depth 0 to 2000 over 50 rows and a rate of 0.5,
			// row 0 gains 0.5 * 20 = 10 and row 49 gains 0.5 * 1980 = 990.
			double increase = rate * (cellZ(r) - minZ);
			for (int c = 0; c < columns; c++)
				velocity[r][c] += increase;
		}
	}

	/* the cells whose centres lie in the region get their velocity raised by that percentage */
	public void scaleRegion(PaintableRegion region, double percent)
	{
		for (int r = 0; r < rows; r++)
			for (int c = 0; c < columns; c++)
				if (region.contains(cellX(c), cellZ(r)))
					velocity[r][c] *= 1.0 + 0.01 * percent;
	}

	/* the cells whose centres lie in the region get the velocity */
	public void setRegionValue(PaintableRegion region, double value)
	{
		for (int r = 0; r < rows; r++)
			for (int c = 0; c < columns; c++)
				if (region.contains(cellX(c), cellZ(r)))
					velocity[r][c] = value;
	}

	/**
	 * A round body (pulse) of that velocity: the cells within radius km of the
	 * point at xPercent of the width and zPercent of the depth of the model. The
	 * name and number tell pulses apart in the caller's records; they do not
	 * change the model.
	 */
	public void addPulse(String name, double value, double radius, double xPercent, double zPercent, int number)
	{
		// Percent positions are taken of the model's extents: xPercent 50 on 0 to 10000 gives
		// 5000.
		double centerX = minX + 0.01 * xPercent * (maxX - minX);
		double centerZ = minZ + 0.01 * zPercent * (maxZ - minZ);
		// The radius is given in km, so it is multiplied by 1000 before being compared with
		// distances in the model's coordinates.
		double reach = 1000.0 * radius;
		for (int r = 0; r < rows; r++)
			for (int c = 0; c < columns; c++)
			{
				double dx = cellX(c) - centerX;
				double dz = cellZ(r) - centerZ;
				// Squared distances avoid a square root. A cell is inside when its centre is
				// within reach, the edge included.
				if (dx * dx + dz * dz <= reach * reach)
					velocity[r][c] = value;
			}
	}

	public void save(String fileName)
	{
		try
		{
			PrintWriter out = new PrintWriter(fileName);
			try
			{
				out.println(MAGIC);
				// The header keeps the order columns, rows, minX, maxX, minZ, maxZ that load reads
				// back.
				out.println(columns + " " + rows + " " + minX + " " + maxX + " " + minZ + " " + maxZ);
				for (double[] row : velocity)
				{
					StringBuilder line = new StringBuilder();
					for (double value : row)
						line.append(String.format(Locale.ROOT, "%.3f ", value));
					// trim drops the trailing space left by the last value.
					out.println(line.toString().trim());
				}
			}
			finally
			{
				out.close();
			}
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	/* reads the model of the file in place of the one held; a file that is not a model leaves it as it is */
	public void load(String fileName)
	{
		try
		{
			BufferedReader in = new BufferedReader(new FileReader(fileName));
			try
			{
				// A file with no first line gives readLine null, which fails this check too.
				if (!MAGIC.equals(in.readLine()))
					throw new Exception(fileName + " is not a synthetic model");
				String[] size = in.readLine().trim().split("\\s+");
				int newColumns = Integer.parseInt(size[0]);
				int newRows = Integer.parseInt(size[1]);
				// Every row is parsed into this new array before any field of the held model is
				// replaced.
				double[][] values = new double[newRows][newColumns];
				for (int r = 0; r < newRows; r++)
				{
					// Each row line needs at least newColumns numbers; any extra ones are ignored.
					String[] line = in.readLine().trim().split("\\s+");
					for (int c = 0; c < newColumns; c++)
						values[r][c] = Double.parseDouble(line[c]);
				}
				columns = newColumns;
				rows = newRows;
				minX = Double.parseDouble(size[2]);
				maxX = Double.parseDouble(size[3]);
				minZ = Double.parseDouble(size[4]);
				maxZ = Double.parseDouble(size[5]);
				velocity = values;
			}
			finally
			{
				in.close();
			}
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	// ---- ModelListener: the cells, x to the right, depth down ----

	@Override
	public void adjustRange(Range_Double range, int index)
	{
		// Every cell widens the range, so it spans the lowest to the highest velocity.
		for (double[] row : velocity)
			for (double value : row)
				range.expandRange(value);
	}

	@Override
	public boolean isHidden(int index)
	{
		// The model is always reported as visible.
		return false;
	}

	@Override
	public void expandBounds(Range_Double xRange, Range_Double yRange, int index)
	{
		xRange.expandRange(minX);
		xRange.expandRange(maxX);
		yRange.expandRange(minZ);
		yRange.expandRange(maxZ);
	}

	@Override
	public void paint(ElementHandle handle, int index)
	{
		try
		{
			// Only handles of type 0 are painted; any other type returns at once.
			if (handle.type != 0)
				return;
			CanvasLayers mapping = handle.canvasLayers;
			Graphics2D g = handle.graphics;
			// low and high are found again on every paint, so the colours follow the latest edits.
			double low = Double.MAX_VALUE, high = -Double.MAX_VALUE;
			for (double[] row : velocity)
				for (double value : row)
				{
					low = Math.min(low, value);
					high = Math.max(high, value);
				}
			for (int r = 0; r < rows; r++)
			{
				// Edges come from cell boundaries, not centres, and are mapped through the canvas
				// scale and offset. A scale may be negative, so min and abs are used when filling.
				int y1 = (int) Math.round(mapping.yScale() * (minZ + r * (maxZ - minZ) / rows) + mapping.yOffset());
				int y2 = (int) Math.round(mapping.yScale() * (minZ + (r + 1) * (maxZ - minZ) / rows) + mapping.yOffset());
				for (int c = 0; c < columns; c++)
				{
					int x1 = (int) Math.round(mapping.xScale() * (minX + c * (maxX - minX) / columns) + mapping.xOffset());
					int x2 = (int) Math.round(mapping.xScale() * (minX + (c + 1) * (maxX - minX) / columns) + mapping.xOffset());
					// f is 0 at the lowest velocity, which is drawn blue, and 1 at the highest,
					// which is drawn red. A uniform model gets 0.5.
					float f = high > low ? (float) ((velocity[r][c] - low) / (high - low)) : 0.5f;
					g.setColor(new Color(f, 0.2f, 1.0f - f));
					// One extra pixel of width and height makes rounded neighbouring cells overlap
					// instead of leaving gaps.
					g.fillRect(Math.min(x1, x2), Math.min(y1, y2), Math.abs(x2 - x1) + 1, Math.abs(y2 - y1) + 1);
				}
			}
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}
}
