/*
 * Holds one value and one weight per bin of an inline/crossline range on a Grid3D_Conversion
 * geometry, and offers three ways to fill them. addPoint keeps a weighted mean per bin and stores
 * the point. compute interpolates the stored points into every bin. accumulate followed by
 * interpolate fits a line per bin from neighbouring sums. pad, smooth, clip and compact then
 * reshape the result, and the ModelListener methods draw it. Every public array method first calls
 * checkArrays, so a change to the min/max range reallocates the arrays, zeroed, before use.
 */
package com.BrasaLin.Math;

import com.SoldeBex.Math.Grid3D_Conversion;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.PolygonUsage;
import com.SoldeBex.Shared.Range_Double;
import com.BrasaLin.Windows.Java2D.Paintables.PaintableRegion;

import java.io.RandomAccessFile;
import java.util.ArrayList;

/**
 * A survey grid: the inline/crossline geometry of Grid3D_Conversion with one
 * value and one weight per bin.
 *
 * The arrays are indexed [inline - inlineMin()][crossline - crosslineMin()],
 * which is the inlineFromMin/crosslineFromMin pair set by setWorldLocation.
 */
public class SurveyGrid extends Grid3D_Conversion implements com.BrasaLin.Windows.Java2D.ModelListener
{
	// display style of the grid when it is shown as a plot layer
	public boolean								highlighted	= false;

	public boolean								filled		= true;

	public boolean								outlined	= false;

	// bin values and bin weights
	protected float[][]							values		= new float[0][0];

	/**
	 * Public; after interpolate it holds slopes, while pad, compact and getReferenceValue read
	 * weight > 0 as a bin holding data.
	 */
	public float[][]							weights		= new float[0][0];

	// spread of the bin values about the reference value
	public float								ay			= 1.0f;

	// scattered points (x, y, value, weight) given to addPoint
	protected ArrayList<double[]>				points		= new ArrayList<>();

	// per bin sums of accumulate: weight, x, y, x*x, x*y
	protected double[][][]						sums		= null;

	public SurveyGrid(Grid3D_Conversion grid)
	{
		super();
		try
		{
			originX = grid.originX;
			originY = grid.originY;
			inlineAtOrigin = grid.inlineAtOrigin;
			crosslineAtOrigin = grid.crosslineAtOrigin;
			inlineIncrement = grid.inlineIncrement;
			crosslineIncrement = grid.crosslineIncrement;
			inlineBinSize = grid.inlineBinSize;
			crosslineBinSize = grid.crosslineBinSize;
			inlineAngle = grid.inlineAngle;
			computeInternals(false);

			minInline = grid.inlineMin();
			maxInline = grid.inlineMax();
			minCrossline = grid.crosslineMin();
			maxCrossline = grid.crosslineMax();
			numInline = numInline();
			numCrossline = numCrossline();

			// Runs only after the range is set, so the arrays are sized for that range.
			checkArrays();
		}
		catch(Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	/**
	 * Opens a grid file: the binary Grid3D_Conversion block followed by
	 * the inline and crossline range (min inline, max inline, min crossline, max crossline).
	 */
	public SurveyGrid(String fileName)
	{
		super();
		try
		{
			RandomAccessFile file = new RandomAccessFile(fileName, "r");
			try
			{
				read(file);
				minInline = file.readInt();
				maxInline = file.readInt();
				minCrossline = file.readInt();
				maxCrossline = file.readInt();
			}
			finally
			{
				// Closing in finally releases the file even when a read fails; the exception then
				// reaches ExceptionMonitor, and the grid keeps whatever fields were read before
				// it.
				file.close();
			}
			numInline = numInline();
			numCrossline = numCrossline();

			checkArrays();
		}
		catch(Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	/**
	 * Sizes the value and weight arrays to the current inline/crossline range.
	 */
	protected void checkArrays()
	{
		int rows = numInline();
		int columns = numCrossline();

		// Only the first row's length is checked, since all rows are allocated together below;
		// when the shape matches, the method returns early and the data is kept.
		if(values.length == rows && weights.length == rows && (rows == 0 || (values[0].length == columns && weights[0].length == columns)))
		{
			return;
		}

		// A new shape discards every value and weight, leaving them all zero, and also discards
		// the pending line-fit sums, whose indexes no longer fit.
		values = new float[rows][columns];
		weights = new float[rows][columns];
		sums = null;
	}

	public float[][] getValues()
	{
		try
		{
			checkArrays();
		}
		catch(Exception e)
		{
			ExceptionMonitor.add(e);
		}
		// Returns the live array rather than a copy, so changes the caller makes show in the grid.
		return values;
	}

	public void fill(float value)
	{
		try
		{
			checkArrays();
			for(int i = 0; i < values.length; i++)
			{
				// Only values are set; weights stay as they were, so each bin keeps its data
				// status.
				java.util.Arrays.fill(values[i], value);
			}
		}
		catch(Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	/**
	 * Sets every bin value and weight to zero.
	 */
	public void reset()
	{
		try
		{
			checkArrays();
			for(int i = 0; i < values.length; i++)
			{
				java.util.Arrays.fill(values[i], 0.0f);
				java.util.Arrays.fill(weights[i], 0.0f);
			}
		}
		catch(Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	/**
	 * Forgets the points given to addPoint and the sums given to accumulate.
	 */
	public void clear()
	{
		try
		{
			points.clear();
			sums = null;
		}
		catch(Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	/**
	 * Adds a scattered point. The bin that holds it keeps the weighted mean
	 * of its points; the point is kept for compute.
	 */
	public void addPoint(double x, double y, float value, float weight)
	{
		try
		{
			checkArrays();
			// The point is kept even when it falls off the grid, so compute still uses it.
			points.add(new double[] { x, y, value, weight });

			setWorldLocation(x, y);
			int i = inlineFromMin;
			int j = crosslineFromMin;
			if(i < 0 || i >= values.length || j < 0 || j >= values[i].length)
			{
				return;
			}

			// Running weighted mean: a bin at value 10 with weight 2 that receives value 16 with
			// weight 1 gets total 3 and value (20 + 16) / 3 = 12.
			float total = weights[i][j] + weight;
			values[i][j] = (values[i][j] * weights[i][j] + value * weight) / total;
			weights[i][j] = total;
		}
		catch(Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	/**
	 * Inverse-distance interpolation of the points given to addPoint into every bin.
	 *
	 * @param power exponent of the distance in the weights
	 */
	public void compute(int power)
	{
		try
		{
			checkArrays();
			if(points.size() < 1)
			{
				return;
			}

			// Squared distances are raised to power / 2, which gives distance^power; with power 2,
			// a point is weighted by weight / d².
			double halfPower = 0.5 * power;
			for(int i = 0; i < values.length; i++)
			{
				for(int j = 0; j < values[i].length; j++)
				{
					double x = getX(i, j);
					double y = getY(i, j);
					double sum = 0.0;
					double weightSum = 0.0;
					boolean exact = false;

					for(double[] point : points)
					{
						double dx = point[0] - x;
						double dy = point[1] - y;
						double distance2 = dx * dx + dy * dy;
						// A bin centre within 0.001 units of a point takes that point's value
						// exactly instead of receiving an infinite weight.
						if(distance2 < 1.0e-6)
						{
							values[i][j] = (float) point[2];
							exact = true;
							break;
						}
						double w = point[3] / Math.pow(distance2, halfPower);
						sum += w * point[2];
						weightSum += w;
					}

					// Bins whose weights sum to zero, as when every point weight is zero, keep
					// their earlier value; compute never changes weights.
					if(!exact && weightSum > 0.0)
					{
						values[i][j] = (float) (sum / weightSum);
					}
				}
			}
		}
		catch(Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	/**
	 * Value of the bin that holds a world location; locations off the grid
	 * take the nearest edge bin.
	 */
	public float valueAt(double x, double y)
	{
		try
		{
			checkArrays();
			setWorldLocation(x, y);
			// Clamping maps a location beyond the grid to the nearest edge row and column.
			int i = Math.max(0, Math.min(values.length - 1, inlineFromMin));
			int j = Math.max(0, Math.min(values[i].length - 1, crosslineFromMin));
			return values[i][j];
		}
		catch(Exception e)
		{
			ExceptionMonitor.add(e);
		}
		return 0.0f;
	}

	/**
	 * Spreads the bins holding data into their empty neighbours, one ring per pass.
	 */
	public void pad(int passes)
	{
		try
		{
			checkArrays();
			int rows = values.length;
			for(int pass = 0; pass < passes; pass++)
			{
				// Each pass writes into copies and reads the originals, so a bin filled in this
				// pass does not feed its neighbours until the next pass; this is why each pass
				// grows exactly one ring.
				float[][] newValues = new float[rows][];
				float[][] newWeights = new float[rows][];
				for(int i = 0; i < rows; i++)
				{
					newValues[i] = values[i].clone();
					newWeights[i] = weights[i].clone();
				}

				for(int i = 0; i < rows; i++)
				{
					for(int j = 0; j < values[i].length; j++)
					{
						if(weights[i][j] > 0.0f)
						{
							continue;
						}

						double sum = 0.0;
						double weightSum = 0.0;
						int count = 0;
						for(int m = Math.max(0, i - 1); m <= Math.min(rows - 1, i + 1); m++)
						{
							for(int n = Math.max(0, j - 1); n <= Math.min(values[m].length - 1, j + 1); n++)
							{
								if(weights[m][n] > 0.0f)
								{
									sum += values[m][n] * weights[m][n];
									weightSum += weights[m][n];
									count++;
								}
							}
						}

						if(count > 0)
						{
							// Example: an empty bin next to (value 4, weight 1) and (value 10,
							// weight 2) gets value (4 + 20) / 3 = 8 and weight 3 / 2 = 1.5, the
							// mean neighbour weight.
							newValues[i][j] = (float) (sum / weightSum);
							newWeights[i][j] = (float) (weightSum / count);
						}
					}
				}

				values = newValues;
				weights = newWeights;
			}
		}
		catch(Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	/**
	 * Shrinks the inline/crossline range to the bins that hold data.
	 */
	public void compact()
	{
		try
		{
			checkArrays();
			int firstRow = Integer.MAX_VALUE;
			int lastRow = Integer.MIN_VALUE;
			int firstColumn = Integer.MAX_VALUE;
			int lastColumn = Integer.MIN_VALUE;

			for(int i = 0; i < values.length; i++)
			{
				for(int j = 0; j < values[i].length; j++)
				{
					if(weights[i][j] > 0.0f)
					{
						firstRow = Math.min(firstRow, i);
						lastRow = Math.max(lastRow, i);
						firstColumn = Math.min(firstColumn, j);
						lastColumn = Math.max(lastColumn, j);
					}
				}
			}

			// When no bin has a positive weight, the grid is left unchanged.
			if(firstRow > lastRow)
			{
				return;
			}

			int rows = lastRow - firstRow + 1;
			int columns = lastColumn - firstColumn + 1;
			float[][] newValues = new float[rows][columns];
			float[][] newWeights = new float[rows][columns];
			for(int i = 0; i < rows; i++)
			{
				System.arraycopy(values[firstRow + i], firstColumn, newValues[i], 0, columns);
				System.arraycopy(weights[firstRow + i], firstColumn, newWeights[i], 0, columns);
			}

			// Shifting the minimums by the first kept row and column keeps every bin at the same
			// inline and crossline number; the sums are dropped because their indexes shift.
			minInline += firstRow;
			maxInline = minInline + rows - 1;
			minCrossline += firstColumn;
			maxCrossline = minCrossline + columns - 1;
			numInline = numInline();
			numCrossline = numCrossline();

			// The arrays are replaced after the range is updated, so the next checkArrays finds
			// matching shapes and keeps them.
			values = newValues;
			weights = newWeights;
			sums = null;
		}
		catch(Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	/**
	 * Adds an (x, y) pair to the bin of an inline/crossline number, for a
	 * line fit y = a + b*x per bin (see interpolate).
	 */
	public void accumulate(int inline, int crossline, float x, float y, float weight)
	{
		try
		{
			checkArrays();
			if(sums == null)
			{
				sums = new double[values.length][numCrossline()][5];
			}

			// Bins are chosen by inline and crossline number, not by world location, and pairs
			// outside the range are ignored.
			int i = inline - minInline;
			int j = crossline - minCrossline;
			if(i < 0 || i >= sums.length || j < 0 || j >= sums[i].length)
			{
				return;
			}

			double[] s = sums[i][j];
			s[0] += weight;
			s[1] += weight * x;
			s[2] += weight * y;
			s[3] += weight * x * x;
			s[4] += weight * x * y;
		}
		catch(Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	/**
	 * Fits y = a + b*x in every bin from the accumulated pairs of the bins
	 * within the radius (in bins). Afterwards values holds the intercept a and
	 * weights the slope b (for offset/time pairs: delay time and slowness).
	 *
	 * @param radius search radius in bins
	 * @param taper  weight the neighbouring bins down with their distance
	 */
	public void interpolate(double radius, boolean taper)
	{
		try
		{
			checkArrays();
			if(sums == null)
			{
				return;
			}

			// The square scan reaches floor(radius) bins in each direction, and the distance test
			// trims it to a circle.
			int reach = (int) Math.floor(radius);
			int rows = sums.length;
			for(int i = 0; i < rows; i++)
			{
				for(int j = 0; j < sums[i].length; j++)
				{
					double n = 0.0;
					double sx = 0.0;
					double sy = 0.0;
					double sxx = 0.0;
					double sxy = 0.0;

					for(int m = Math.max(0, i - reach); m <= Math.min(rows - 1, i + reach); m++)
					{
						for(int k = Math.max(0, j - reach); k <= Math.min(sums[m].length - 1, j + reach); k++)
						{
							double distance = Math.sqrt((m - i) * (m - i) + (k - j) * (k - j));
							if(distance > radius)
							{
								continue;
							}
							double factor = 1.0;
							if(taper)
							{
								// Taper example with radius 2: factors are 1, 2/3 and 1/3 at 0, 1
								// and 2 bins, and never reach zero inside the radius.
								factor = 1.0 - distance / (radius + 1.0);
							}
							double[] s = sums[m][k];
							n += factor * s[0];
							sx += factor * s[1];
							sy += factor * s[2];
							sxx += factor * s[3];
							sxy += factor * s[4];
						}
					}

					// Bins with no weighted pairs in reach get 0 for both the intercept and the
					// slope.
					if(n <= 0.0)
					{
						values[i][j] = 0.0f;
						weights[i][j] = 0.0f;
						continue;
					}

					double determinant = n * sxx - sx * sx;
					double slope;
					double intercept;
					// The determinant is compared relative to n * sxx, so the test does not depend
					// on the scale of x.
					if(determinant > 1.0e-9 * n * sxx)
					{
						// Example: pairs (1, 3) and (3, 7), each with weight 1, give n = 2, sx =
						// 4, sy = 10, sxx = 10, sxy = 24 and determinant 4, so slope (48 - 40) / 4
						// = 2 and intercept (10 - 8) / 2 = 1.
						slope = (n * sxy - sx * sy) / determinant;
						intercept = (sy - slope * sx) / n;
					}
					else
					{
						// all x alike: a line through the origin
						slope = sy / sx;
						intercept = 0.0;
					}
					values[i][j] = (float) intercept;
					weights[i][j] = (float) slope;
				}
			}
		}
		catch(Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	/**
	 * Running mean of the values and weights over (2*radius+1)^2 bins.
	 */
	public void smooth(int radius)
	{
		try
		{
			checkArrays();
			// Values and weights are smoothed independently with the same box.
			values = smoothArray(values, radius);
			weights = smoothArray(weights, radius);
		}
		catch(Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	protected float[][] smoothArray(float[][] input, int radius)
	{
		int rows = input.length;
		float[][] output = new float[rows][];
		for(int i = 0; i < rows; i++)
		{
			output[i] = new float[input[i].length];
			for(int j = 0; j < input[i].length; j++)
			{
				double sum = 0.0;
				int count = 0;
				for(int m = Math.max(0, i - radius); m <= Math.min(rows - 1, i + radius); m++)
				{
					for(int k = Math.max(0, j - radius); k <= Math.min(input[m].length - 1, j + radius); k++)
					{
						sum += input[m][k];
						count++;
					}
				}
				// Edge bins average only the neighbours inside the grid, so count is smaller
				// there; radius 0 copies the array.
				output[i][j] = (float) (sum / count);
			}
		}
		return output;
	}

	public void applyFactor(double factor)
	{
		try
		{
			checkArrays();
			for(int i = 0; i < values.length; i++)
			{
				for(int j = 0; j < values[i].length; j++)
				{
					// Only values are scaled; weights are left unchanged.
					values[i][j] = (float) (values[i][j] * factor);
				}
			}
		}
		catch(Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	/**
	 * Limits the bin values to [minValue, maxValue]; with a polygon usage other
	 * than NotUsed only the bins inside (or outside) the region are limited.
	 */
	public void clip(float minValue, float maxValue, PolygonUsage usage, PaintableRegion region)
	{
		try
		{
			checkArrays();
			for(int i = 0; i < values.length; i++)
			{
				for(int j = 0; j < values[i].length; j++)
				{
					// The region is consulted only when a usage other than NotUsed is given.
					if(usage != PolygonUsage.NotUsed)
					{
						boolean inside = region.contains(getX(i, j), getY(i, j));
						if(usage == PolygonUsage.Inside && !inside)
						{
							continue;
						}
						if(usage == PolygonUsage.Outside && inside)
						{
							continue;
						}
					}
					values[i][j] = Math.max(minValue, Math.min(maxValue, values[i][j]));
				}
			}
		}
		catch(Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	/**
	 * Mean value of the bins that hold data (positive weight); the standard
	 * deviation of those values is left in ay.
	 */
	public float getReferenceValue()
	{
		try
		{
			checkArrays();
			double sum = 0.0;
			double sum2 = 0.0;
			int count = 0;
			for(int i = 0; i < values.length; i++)
			{
				for(int j = 0; j < values[i].length; j++)
				{
					if(weights[i][j] > 0.0f)
					{
						sum += values[i][j];
						sum2 += values[i][j] * values[i][j];
						count++;
					}
				}
			}

			if(count < 1)
			{
				return 0.0f;
			}

			double mean = sum / count;
			// Population standard deviation from the mean square: values 2 and 4 give mean 3, mean
			// square 10 and ay = sqrt(10 - 9) = 1. The max with zero absorbs rounding below zero,
			// and with no data ay is left unchanged.
			ay = (float) Math.sqrt(Math.max(0.0, sum2 / count - mean * mean));
			return (float) mean;
		}
		catch(Exception e)
		{
			ExceptionMonitor.add(e);
		}
		return 0.0f;
	}

	public int inlineAt(double x, double y)
	{
		// setWorldLocation leaves its result in instance fields, so these lookups, addPoint and
		// valueAt overwrite one another's state and must not interleave.
		setWorldLocation(x, y);
		return inlineAt;
	}

	public int crosslineAt(double x, double y)
	{
		setWorldLocation(x, y);
		return crosslineAt;
	}

	/**
	 * Inline number of a bin of the value array.
	 */
	public double inlineCoordinate(int row, int column)
	{
		return minInline + row;
	}

	/**
	 * Crossline number of a bin of the value array.
	 */
	public double crosslineCoordinate(int row, int column)
	{
		return minCrossline + column;
	}

	/**
	 * World X of the centre of a bin of the value array.
	 */
	public double getX(int row, int column)
	{
		// Turns array indexes back into inline and crossline numbers by adding the range minimums.
		return getWorldX(minInline + row, minCrossline + column);
	}

	/**
	 * World Y of the centre of a bin of the value array.
	 */
	public double getY(int row, int column)
	{
		return getWorldY(minInline + row, minCrossline + column);
	}

	/**
	 * Fills the inline (line) and crossline (point) number ranges, widened by a margin.
	 */
	public void fillRanges(Range_Double inlines, Range_Double crosslines, int margin)
	{
		try
		{
			inlines.clearRange();
			inlines.expandRange(minInline - margin);
			inlines.expandRange(maxInline + margin);

			crosslines.clearRange();
			crosslines.expandRange(minCrossline - margin);
			crosslines.expandRange(maxCrossline + margin);
		}
		catch(Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	// ------------------------------------------------------------------------------------------
	// the grid as a plot layer: each bin a cell coloured by its value (blue low, red high over
	// the canvas's value range), filled and / or outlined; highlighted draws the grid's edge

	@Override
	public void adjustRange(Range_Double range, int index)
	{
		try
		{
			// getValues may reallocate the arrays to the current range before they are scanned.
			for(float[] row : getValues())
			{
				for(float value : row)
				{
					if(!Float.isNaN(value))
					{
						range.expandRange(value);
					}
				}
			}
		}
		catch(Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	@Override
	public boolean isHidden(int index)
	{
		return false;
	}

	/* the pixel corners of the cell around inline and crossline numbers i, j, half a bin to each side */
	protected java.awt.Polygon cell(com.BrasaLin.Windows.Java2D.CanvasLayers layers, double i1, double j1, double i2, double j2)
	{
		// A polygon rather than a rectangle, because the inline and crossline axes can be rotated
		// against x and y; each corner goes through world coordinates to pixels.
		java.awt.Polygon polygon = new java.awt.Polygon();
		double[][] corners = { { i1, j1 }, { i2, j1 }, { i2, j2 }, { i1, j2 } };
		for(double[] corner : corners)
		{
			double x = getWorldX(corner[0], corner[1]);
			double y = getWorldY(corner[0], corner[1]);
			polygon.addPoint((int) Math.round(layers.xScale() * x + layers.xOffset()), (int) Math.round(layers.yScale() * y + layers.yOffset()));
		}
		return polygon;
	}

	@Override
	public void paint(com.BrasaLin.Windows.Java2D.ElementHandle handle, int index)
	{
		try
		{
			if(handle.type != 0)
			{
				return;
			}
			java.awt.Graphics2D graphics = handle.graphics;
			float[][] grid = getValues();
			Range_Double range = handle.paintContext != null ? handle.paintContext.valueRange : new Range_Double();
			if(!range.rangeValid())
			{
				adjustRange(range, index);
			}
			double low = range.rangeValid() ? range.rangeMin() : 0.0;
			double high = range.rangeValid() ? range.rangeMax() : 1.0;
			for(int i = 0; i < grid.length; i++)
			{
				for(int j = 0; j < grid[i].length; j++)
				{
					if(Float.isNaN(grid[i][j]))
					{
						continue;
					}
					// Each cell spans half a bin on either side of its inline and crossline
					// numbers.
					java.awt.Polygon polygon = cell(handle.canvasLayers, minInline + i - 0.5, minCrossline + j - 0.5, minInline + i + 0.5, minCrossline + j + 0.5);
					if(filled)
					{
						// Same colour map as SmoothingKernel: the hue runs from blue at the low
						// end to red at the high end, with green for a zero-width range.
						double f = high > low ? Math.max(0.0, Math.min(1.0, (grid[i][j] - low) / (high - low))) : 0.5;
						graphics.setColor(java.awt.Color.getHSBColor((float) (0.6667 * (1.0 - f)), 1f, 1f));
						graphics.fillPolygon(polygon);
					}
					if(outlined)
					{
						graphics.setColor(java.awt.Color.gray);
						graphics.drawPolygon(polygon);
					}
				}
			}
			// The highlight outlines the whole range as a single polygon around its outer cells.
			if(highlighted && grid.length > 0)
			{
				graphics.setColor(java.awt.Color.black);
				graphics.drawPolygon(cell(handle.canvasLayers, minInline - 0.5, minCrossline - 0.5, maxInline + 0.5, maxCrossline + 0.5));
			}
		}
		catch(Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	@Override
	public void expandBounds(Range_Double xRange, Range_Double yRange, int index)
	{
		try
		{
			// All four outer corners are visited because a rotated grid can reach its x and y
			// extremes at any of them.
			for(double i : new double[] { minInline - 0.5, maxInline + 0.5 })
			{
				for(double j : new double[] { minCrossline - 0.5, maxCrossline + 0.5 })
				{
					xRange.expandRange(getWorldX(i, j));
					yRange.expandRange(getWorldY(i, j));
				}
			}
		}
		catch(Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}
}
