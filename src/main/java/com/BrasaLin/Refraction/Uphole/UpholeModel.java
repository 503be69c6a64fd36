/*
 * Loads shot and receiver tables into maps keyed by hole number, then rebuild turns them into
 * three parallel lists (layers, holes, sections), so index i in each names the same hole.
 * selectStation and trackCursor keep indices into those lists, which clear resets to -1, and the
 * ModelListener methods read those indices when the plot asks. Loading does not rebuild: after
 * loadShots or loadReceivers the drawn holes stay as they were until rebuild runs again. Every
 * drawing and rebuild error goes to ExceptionMonitor instead of being thrown to the caller.
 */
package com.BrasaLin.Refraction.Uphole;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.Range_Double;
import com.BrasaLin.Windows.Java2D.CanvasLayers;
import com.BrasaLin.Windows.Java2D.ElementHandle;
import com.BrasaLin.Windows.Java2D.ModelListener;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.io.BufferedReader;
import java.io.FileReader;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.TreeMap;

/**
 * The uphole survey of the refraction project. An uphole is a hole with shots
 * fired at several depths and a receiver at the surface beside it.
 *
 * loadShots reads the shots: one line per shot, "hole x y depth time" (time of
 * the first break in ms), separated by blanks or commas; loadReceivers reads the
 * receivers, "hole x y". Lines that do not start with a number are skipped.
 * rebuild works out each hole (one layer entry, at the hole): the shot times
 * turned vertical (t * depth / slant distance to the hole's receiver), and the
 * hole's delay (value, ms), the vertical time of its deepest shot less the time
 * of that depth at the replacement velocity (length units per ms).
 *
 * As a plot layer it draws the holes on the map coloured by value, the selected
 * one ringed in black and the one under the cursor in magenta (order below
 * 4000); in the section views (order 4000 and up) it draws the section of the
 * hole under the cursor (vertical times, or interval velocities at 4001) in
 * grey beside the selected hole's section.
 */
public class UpholeModel implements ModelListener
{
	/**
	 * Filled only by rebuild, in the same order as holes and sections; the indices selected and
	 * cursor point into all three.
	 */
	public ArrayList<UpholeLayer> layers = new ArrayList<UpholeLayer>();
	/* the section of the selected hole; null until a hole is selected */
	public Section section = null;

	/* the shots of each hole: x, y, depth, time */
	protected LinkedHashMap<Integer, ArrayList<double[]>> shots = new LinkedHashMap<Integer, ArrayList<double[]>>();
	/* the receiver of each hole: x, y */
	protected TreeMap<Integer, double[]> receivers = new TreeMap<Integer, double[]>();
	/* the hole of each layer entry and its section */
	protected ArrayList<Integer> holes = new ArrayList<Integer>();
	protected ArrayList<Section> sections = new ArrayList<Section>();
	/**
	 * Indices into layers and sections, -1 when nothing is selected or no hole is under the
	 * cursor; clear resets both.
	 */
	protected int selected = -1;
	protected int cursor = -1;

	/**
	 * The time-depth curve of a hole: depth samples from the surface to its
	 * deepest shot, with the vertical time and the interval velocity at each,
	 * and the replacement velocity. As a plot layer (depth downwards): at order
	 * 1000 the interval velocities, otherwise the vertical times with the
	 * replacement velocity's line dashed.
	 */
	public static class Section implements ModelListener
	{
		/**
		 * Filled by rebuild: depths start at 0.0 and rise to the deepest shot, and times and
		 * velocities have the same length as depths.
		 */
		public int hole;
		public double[] depths;
		public double[] times;
		public double[] velocities;
		public double replacementVelocity;
		/**
		 * UpholeModel.paint swaps this to gray while it draws a cursor section and then puts it
		 * back.
		 */
		protected Color color = Color.blue;

		/**
		 * Order 1000 is a section plot of its own and 4001 is the model's section view; every
		 * other order shows vertical times.
		 */
		protected boolean velocityView(int index)
		{
			return index == 1000 || index == 4001;
		}

		@Override
		public boolean isHidden(int index)
		{
			// Fewer than two samples give no segment to draw; rebuild always makes at least two.
			return depths == null || depths.length < 2;
		}

		@Override
		public void expandBounds(Range_Double xRange, Range_Double yRange, int index)
		{
			// The x axis holds time or velocity, and the y axis holds depth.
			double[] values = velocityView(index) ? velocities : times;
			for (int i = 0; i < depths.length; i++)
			{
				xRange.expandRange(values[i]);
				yRange.expandRange(depths[i]);
			}
		}

		@Override
		public void paint(ElementHandle handle, int index)
		{
			try
			{
				// Only handle type 0 draws; other passes do nothing.
				if (handle.type != 0)
					return;
				CanvasLayers layers = handle.canvasLayers;
				Graphics2D g = handle.graphics;
				double[] values = velocityView(index) ? velocities : times;
				g.setColor(color);
				// Joins consecutive samples with straight lines, segment i running from sample i-1
				// to sample i.
				for (int i = 1; i < depths.length; i++)
					g.drawLine(px(layers, values[i - 1]), py(layers, depths[i - 1]), px(layers, values[i]), py(layers, depths[i]));
				// The dashed line runs from the surface to the deepest depth at the replacement
				// velocity; for example, deepest 30 at velocity 2 ends at 15 ms, so its horizontal
				// gap from the solid curve at the bottom is the hole's delay.
				if (!velocityView(index) && replacementVelocity > 0.0)
				{
					double deepest = depths[depths.length - 1];
					g.setStroke(new BasicStroke(1f, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 1f, new float[] { 4f, 4f }, 0f));
					g.drawLine(px(layers, 0.0), py(layers, 0.0), px(layers, deepest / replacementVelocity), py(layers, deepest));
					// Restores the default solid stroke so later drawing on the same Graphics2D is
					// not dashed.
					g.setStroke(new BasicStroke());
				}
			}
			catch (Exception e)
			{
				ExceptionMonitor.add(e);
			}
		}
	}

	/**
	 * Maps a world value to a pixel with the canvas's linear scale and offset, rounded to the
	 * nearest pixel; py does the same on the y axis.
	 */
	protected static int px(CanvasLayers layers, double x)
	{
		return (int) Math.round(layers.xScale() * x + layers.xOffset());
	}

	protected static int py(CanvasLayers layers, double y)
	{
		return (int) Math.round(layers.yScale() * y + layers.yOffset());
	}

	/* the numbers of a line, or null when it does not start with one */
	protected static double[] numbers(String line, int count)
	{
		// Trimming first keeps a leading blank from producing an empty first token, and runs of
		// blanks, commas or semicolons count as one separator.
		String[] parts = line.trim().split("[\\s,;]+");
		// Tokens beyond count are ignored; too few tokens mean the line is skipped.
		if (parts.length < count)
			return null;
		double[] values = new double[count];
		try
		{
			for (int i = 0; i < count; i++)
				values[i] = Double.parseDouble(parts[i]);
		}
		catch (NumberFormatException e)
		{
			// A non-numeric token among the first count tokens, such as a header word, rejects the
			// whole line.
			return null;
		}
		return values;
	}

	/* reads the shots of the upholes: hole, x, y, depth, time */
	public void loadShots(String path) throws Exception
	{
		try (BufferedReader in = new BufferedReader(new FileReader(path)))
		{
			// Clearing happens only after the file opened, so a path that cannot be opened leaves
			// the earlier shots in place.
			shots.clear();
			String line;
			while ((line = in.readLine()) != null)
			{
				double[] v = numbers(line, 5);
				if (v == null)
					continue;
				// The hole number is cut to an int (12.7 becomes 12); the LinkedHashMap keeps
				// holes in the order they first appear, and that order becomes the order of layers
				// after rebuild.
				shots.computeIfAbsent((int) v[0], h -> new ArrayList<double[]>()).add(new double[] { v[1], v[2], v[3], v[4] });
			}
		}
	}

	/* reads the receivers of the upholes: hole, x, y */
	public void loadReceivers(String path) throws Exception
	{
		try (BufferedReader in = new BufferedReader(new FileReader(path)))
		{
			// Same rule as loadShots: the old receivers are dropped only once the file is open. A
			// later line for the same hole replaces the earlier receiver.
			receivers.clear();
			String line;
			while ((line = in.readLine()) != null)
			{
				double[] v = numbers(line, 3);
				if (v != null)
					receivers.put((int) v[0], new double[] { v[1], v[2] });
			}
		}
	}

	/* writes one line per hole: hole, x, y, receiver x and y, shot count, delay */
	public void saveGeometry(String path) throws Exception
	{
		try (PrintWriter out = new PrintWriter(path))
		{
			// One header line is followed by one line per rebuilt hole, in the order of layers.
			out.println("hole,x,y,receiverX,receiverY,shots,delay");
			for (int i = 0; i < holes.size(); i++)
			{
				int hole = holes.get(i);
				UpholeLayer layer = layers.get(i);
				// A hole without a receiver is written with its own position as the receiver.
				double[] receiver = receivers.getOrDefault(hole, new double[] { layer.x, layer.y });
				// shots.get(hole) expects that every hole from the last rebuild is still in shots,
				// so call this before any loadShots that drops a hole.
				out.println(hole + "," + layer.x + "," + layer.y + "," + receiver[0] + "," + receiver[1] + "," + shots.get(hole).size() + "," + layer.value);
			}
		}
	}

	/* drops the worked-out holes, the selection and the section; the shots and receivers stay */
	public void clear()
	{
		layers.clear();
		holes.clear();
		sections.clear();
		section = null;
		selected = -1;
		cursor = -1;
	}

	/**
	 * Works out each hole with shots: its position (its first shot), its
	 * section of that many depth samples and its delay at the replacement
	 * velocity (length units per ms).
	 */
	public void rebuild(int samples, double velocity)
	{
		try
		{
			// Clearing first stops old selection indices from pointing into the new lists.
			clear();
			for (int hole : shots.keySet())
			{
				// Sorts a copy so the shots map keeps the order of the file.
				ArrayList<double[]> records = new ArrayList<double[]>(shots.get(hole));
				// Sorts by depth, shallowest first, so depths[] rises and the interpolation below
				// can walk it upward.
				records.sort((a, b) -> Double.compare(a[2], b[2]));
				// After the sort this is the shallowest shot, and its x and y become the hole's
				// position on the map.
				double[] first = records.get(0);
				// Without a receiver the horizontal offset is zero, so each vertical time equals
				// the measured time.
				double[] receiver = receivers.getOrDefault(hole, new double[] { first[0], first[1] });
				// Both arrays have one extra slot: index 0 stays at depth 0 and time 0 as the
				// surface point.
				double[] depths = new double[records.size() + 1];
				double[] times = new double[records.size() + 1];
				for (int i = 0; i < records.size(); i++)
				{
					double[] r = records.get(i);
					// Worked example: a receiver 4 units from the shot at depth 3 gives a slant of
					// 5, so a 10 ms pick becomes 10 * 3 / 5 = 6 ms vertical.
					double h = Math.hypot(receiver[0] - r[0], receiver[1] - r[1]);
					double slant = Math.hypot(h, r[2]);
					depths[i + 1] = r[2];
					// The slant is 0 only for a depth-0 shot at the receiver, and that shot gets
					// time 0.
					times[i + 1] = slant > 0.0 ? r[3] * r[2] / slant : 0.0;
				}
				double deepest = depths[depths.length - 1];

				UpholeLayer layer = new UpholeLayer();
				layer.x = first[0];
				layer.y = first[1];
				// Worked example: a deepest shot at 30 with 20 ms vertical time and velocity 2
				// gives a delay of 20 - 30 / 2 = 5 ms.
				layer.value = times[times.length - 1] - deepest / velocity;
				layers.add(layer);
				holes.add(hole);

				Section s = new Section();
				s.hole = hole;
				s.replacementVelocity = velocity;
				// At least two samples, so n - 1 below is never zero.
				int n = Math.max(2, samples);
				s.depths = new double[n];
				s.times = new double[n];
				s.velocities = new double[n];
				for (int k = 0; k < n; k++)
				{
					// Samples are evenly spaced from the surface to the deepest shot; n = 4 with
					// deepest 30 gives 0, 10, 20 and 30.
					double depth = deepest * k / (n - 1);
					// Finds the first measured depth at or below the sample, capped at the last
					// one. Starting at 1 keeps j - 1 a valid index.
					int j = 1;
					while (j < depths.length - 1 && depths[j] < depth)
						j++;
					double span = depths[j] - depths[j - 1];
					// f is the fraction of the way through the interval; a zero-length interval
					// (two shots at one depth, or all at depth 0) takes the lower end with f = 1.
					double f = span > 0.0 ? (depth - depths[j - 1]) / span : 1.0;
					s.depths[k] = depth;
					// Worked example: depths 0, 10, 30 and times 0, 5, 15 at depth 20 give j = 2
					// and f = 0.5, so the time is 5 + 0.5 * 10 = 10 ms.
					s.times[k] = times[j - 1] + f * (times[j] - times[j - 1]);
					double dt = times[j] - times[j - 1];
					// The interval velocity is the same for every sample in one measured interval
					// (20 / 10 = 2 in the example above); a non-rising time gives 0.
					s.velocities[k] = dt > 0.0 ? span / dt : 0.0;
				}
				sections.add(s);
			}
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	/**
	 * Linear search by straight-line distance; on a tie the first index wins because of the strict
	 * <, and with no layers the result is -1.
	 */
	protected int nearest(double x, double y)
	{
		int best = -1;
		double distance = Double.MAX_VALUE;
		for (int i = 0; i < layers.size(); i++)
		{
			double d = Math.hypot(layers.get(i).x - x, layers.get(i).y - y);
			if (d < distance)
			{
				distance = d;
				best = i;
			}
		}
		return best;
	}

	/* selects the hole nearest to the map point; its section becomes section */
	public void selectStation(double x, double y)
	{
		selected = nearest(x, y);
		// The section is the same Section object held in sections, not a copy, so later changes to
		// it show in both.
		section = selected < 0 ? null : sections.get(selected);
	}

	/* the hole nearest to the cursor is marked on the map and its section drawn beside the selected one */
	public void trackCursor(double x, double y)
	{
		cursor = nearest(x, y);
	}

	protected boolean sectionView(int index)
	{
		// Orders 4000 and up are section views; lower orders are the map.
		return index >= 4000;
	}

	@Override
	public void adjustRange(Range_Double range, int index)
	{
		// Section views add nothing to the colour range; the map's range spans every hole's delay.
		if (sectionView(index))
			return;
		for (UpholeLayer layer : layers)
			range.expandRange(layer.value);
	}

	@Override
	public boolean isHidden(int index)
	{
		// Section views stay hidden until the cursor has come near a hole.
		return layers.isEmpty() || (sectionView(index) && cursor < 0);
	}

	@Override
	public void expandBounds(Range_Double xRange, Range_Double yRange, int index)
	{
		if (sectionView(index))
		{
			// In a section view, only the cursor hole's section widens the bounds.
			if (cursor >= 0)
				sections.get(cursor).expandBounds(xRange, yRange, index);
			return;
		}
		for (UpholeLayer layer : layers)
		{
			xRange.expandRange(layer.x);
			yRange.expandRange(layer.y);
		}
	}

	@Override
	public void paint(ElementHandle handle, int index)
	{
		try
		{
			if (handle.type != 0)
				return;
			if (sectionView(index))
			{
				if (cursor < 0)
					return;
				Section s = sections.get(cursor);
				Color color = s.color;
				// Section.paint catches its own errors, so the colour is always put back on the
				// next line.
				s.color = Color.gray;
				s.paint(handle, index);
				s.color = color;
				return;
			}
			CanvasLayers canvasLayers = handle.canvasLayers;
			Graphics2D g = handle.graphics;
			Range_Double range = new Range_Double();
			adjustRange(range, index);
			// With no holes in the range, the colour scale falls back to 0 to 1.
			double low = range.rangeValid() ? range.rangeMin() : 0.0;
			double high = range.rangeValid() ? range.rangeMax() : 1.0;
			for (int i = 0; i < layers.size(); i++)
			{
				UpholeLayer layer = layers.get(i);
				int x = px(canvasLayers, layer.x), y = py(canvasLayers, layer.y);
				// f runs from 0 at the lowest delay to 1 at the highest; when all delays are equal
				// every hole gets the middle value 0.5.
				double f = high > low ? (layer.value - low) / (high - low) : 0.5;
				// The hue goes from 2/3 (blue) at the lowest delay to 0 (red) at the highest; for
				// example, f = 0.5 gives hue 1/3, green.
				g.setColor(Color.getHSBColor((float) (0.6667 * (1.0 - f)), 1f, 1f));
				g.fillOval(x - 5, y - 5, 11, 11);
				if (i == selected || i == cursor)
				{
					// When one hole is both selected and under the cursor, black wins.
					g.setColor(i == selected ? Color.black : Color.magenta);
					g.drawOval(x - 7, y - 7, 15, 15);
				}
			}
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}
}
