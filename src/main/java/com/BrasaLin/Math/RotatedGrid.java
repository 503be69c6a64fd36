/*
 * Projects points onto one rotated axis through an origin and groups them into evenly spaced bins
 * along it. projectAlongAxis gives the signed distance along the axis, binIndex rounds that
 * distance to a whole number of spacings, and binX and binY turn an index back into a point on the
 * axis. Every setter and load recompute the cached sine and cosine through updateTransform, which
 * also clamps spacing and clears the tracked index range that includePoint and expandBounds then
 * widen. Parameters are stored in a ParameterTree under keys built in the static initializer.
 */
package com.BrasaLin.Math;

import com.SoldeBex.Data.ParameterTree;
import com.SoldeBex.Shared.ExceptionMonitor;

public class RotatedGrid implements GridLayout2
{
	protected double									originX					= 0.0;

	protected double									originY					= 0.0;

	/**
	 * Radians, since updateTransform passes it straight to Math.cos and Math.sin.
	 */
	protected double									rotation				= 0.0;

	/**
	 * Cached values that are only current after updateTransform runs.
	 */
	protected double									sinRotation				= 0.0;

	protected double									cosRotation				= 1.0;

	// grid spacing
	protected double									spacing					= 100.0;

	protected double									offsetX					= 0.0;

	protected double									offsetY					= 0.0;

	/**
	 * The starting values make minIndex greater than maxIndex, which marks a range with no points
	 * yet.
	 */
	protected int										minIndex				= Integer.MAX_VALUE;

	protected int										maxIndex				= Integer.MIN_VALUE;

	public double getOffsetX()
	{
		return offsetX;
	}

	public double getOffsetY()
	{
		return offsetY;
	}

	public double projectAlongAxis(double x, double y)
	{
		try
		{
			// This is the dot product with the unit direction (cos, sin). For example, with origin
			// (0,0), rotation 0 and point (250,40), t is 250.
			double t = (x - originX) * cosRotation + (y - originY) * sinRotation;
			return t;
		}
		catch(Exception ex)
		{
			ExceptionMonitor.add(ex);
			return 0.0;
		}
	}

	public double distanceToAxis(double x, double y)
	{
		try
		{
			// Drops a perpendicular from the point to the axis and measures its length. With the
			// same example, the foot is (250,0), so the result is 40.
			double t = (x - originX) * cosRotation + (y - originY) * sinRotation;
			double px = originX + t * cosRotation;
			double py = originY + t * sinRotation;
			double dx = x - px;
			double dy = y - py;
			return Math.sqrt(dx * dx + dy * dy);
		}
		catch(Exception ex)
		{
			ExceptionMonitor.add(ex);
			return 0.0;
		}
	}

	@Override
	public GridLayout2 clone()
	{
		// Each setter resets the bounds, so the copy starts with an empty index range.
		RotatedGrid grid = new RotatedGrid();

		grid.setSpacing(spacing);
		grid.setRotation(rotation);
		grid.setOrigin(originX, originY);

		return grid;
	}

	public void setSpacing(double value)
	{
		spacing = value;
		updateTransform(true);
	}

	public double getRotation()
	{
		return rotation;
	}

	public void setRotation(double value)
	{
		rotation = value;
		updateTransform(true);
	}

	public double getOriginX()
	{
		return originX;
	}

	public double getOriginY()
	{
		return originY;
	}

	public void setOrigin(double x, double y)
	{
		originX = x;
		originY = y;
		updateTransform(true);
	}

	public static final String				extraKey;

	public static final String				originXKey;

	public static final String				originYKey;

	public static final String				spacingKey;

	public static final String				rotationKey;

	@Override
	public void save(String path)
	{
		try
		{
			ParameterTree tree = new ParameterTree();
			String[] keys = paramKeys;
			tree.double_put(keys[8], originX);
			tree.double_put(keys[1], originY);
			tree.double_put(keys[7], spacing);
			tree.double_put(keys[6], rotation);
			tree.save(path);
		}
		catch(Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}

	@Override
	public void load(String path)
	{
		try
		{
			ParameterTree tree = new ParameterTree();
			tree.read(path);

			originX = tree.double_get(originXKey, 0.0);
			originY = tree.double_get(originYKey, 0.0);
			// Spacing falls back to 1000 when the key is missing. The fields are assigned directly
			// here, so updateTransform must run afterwards to refresh the sine, cosine and clamp.
			spacing = tree.double_get(spacingKey, 1000.0);
			rotation = tree.double_get(rotationKey, 0.0);
			updateTransform(true);
		}
		catch(Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}

	@Override
	public void resetBounds()
	{
		minIndex = Integer.MAX_VALUE;
		maxIndex = Integer.MIN_VALUE;
	}

	@Override
	public void expandBounds(double x, double y, double radius)
	{
		// Projection along the axis is linear, so its extremes over the square of half-size radius
		// lie at the corners. Taking all four corners covers every bin the square touches.
		includePoint(x - radius, y - radius);
		includePoint(x - radius, y + radius);
		includePoint(x + radius, y - radius);
		includePoint(x + radius, y + radius);
	}

	public void includePoint(double x, double y)
	{
		// For example, with spacing 100, a projection of 250 gives 2.5, which Math.round turns
		// into 3, and a projection of -250 gives -2.
		int index = binIndex(x, y);
		minIndex = Math.min(minIndex, index);
		maxIndex = Math.max(maxIndex, index);
	}

	@Override
	public void updateTransform(boolean reset)
	{
		try
		{
			cosRotation = Math.cos(rotation);
			sinRotation = Math.sin(rotation);
			// A spacing below 10, for example 4, becomes 10. This also keeps binIndex from
			// dividing by zero.
			spacing = Math.max(10.0, spacing);

			if(reset)
			{
				resetBounds();
			}
		}
		catch(Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}

	@Override
	public double binX(int index)
	{
		try
		{
			// For example, index 3 with spacing 100 and rotation 0 gives originX + 300.
			return originX + cosRotation * ((double) index * spacing);
		}
		catch(Exception ex)
		{
			ExceptionMonitor.add(ex);
			return 0.0;
		}
	}

	@Override
	public double binY(int index)
	{
		try
		{
			return originY + sinRotation * ((double) index * spacing);
		}
		catch(Exception ex)
		{
			ExceptionMonitor.add(ex);
			return 0.0;
		}
	}

	@Override
	public int binIndex(double x, double y)
	{
		try
		{
			double distance = projectAlongAxis(x, y);
			long rounded = Math.round(distance / spacing);

			// The narrowing cast keeps only the low 32 bits, so a distance of more than about 2^31
			// spacings wraps around.
			return (int) rounded;
		}
		catch(Exception ex)
		{
			ExceptionMonitor.add(ex);
			return 0;
		}
	}

	@Override
	public double getSpacing()
	{
		return spacing;
	}
	private static final String[]	paramKeys;

	static
	{
		// Builds a nine-entry key table, starting from empty strings, from two encoded blocks. The
		// named key fields are then taken from fixed positions in it.
		final String [] table = new String [9]; java.util.Arrays.fill(table, "");
		int tableIndex = 0;
		String encoded = "";
		int encodedLength = "".length();
		char currentChar = 4;
		int i = -1;
		int key = 79;
		// -1 while reading the first encoded block, 0 while reading the second
		int state = -1;

		while (encoded.length() > 0)
		{
			i++;
			// Each chunk's length comes from the character just before it. The first chunk has a
			// fixed length of 4.
			String chunk = encoded.substring(i, i + currentChar);
			char[] characters = chunk.toCharArray();

			for(int k = 0; k < characters.length; k++)
			{
				int mask;
				switch(k % 7)
				{
					case 0:
						mask = 109;
						break;
					case 1:
						mask = 63;
						break;
					case 2:
						mask = 9;
						break;
					case 3:
						mask = 75;
						break;
					case 4:
						mask = 38;
						break;
					case 5:
						mask = 23;
						break;
					default:
						mask = 88;
						break;
				}
				// Each character is XORed with the block key combined with a mask that repeats
				// every seven positions.
				characters[k] = (char)(characters[k] ^ (key ^ mask));
			}

			table[tableIndex++] = new String(characters).intern();

			if((i += currentChar) < encodedLength)
			{
				currentChar = encoded.charAt(i);
				continue;
			}

			if(state == 0)
			{
				break;
			}

			// Switches to the second block with a different key. The state value then stops the
			// loop after that block.
			encoded = "";
			encodedLength = "".length();
			currentChar = 4;
			i = -1;
			key = 52;
			state = 0;
		}

		paramKeys = table;
		extraKey = paramKeys[2];
		originYKey = paramKeys[4];
		spacingKey = paramKeys[0];
		rotationKey = paramKeys[3];
		originXKey = paramKeys[5];
	}
}
