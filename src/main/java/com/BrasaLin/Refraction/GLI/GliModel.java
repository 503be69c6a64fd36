/*
 * Holds one place's travel-time branches, sorted by minimum offset with no two overlapping, and
 * derives layer thicknesses and statics from them. addBranch is the only way branches enter, so
 * copy and GliSession.load also sort and prune through it. thicknesses solves the intercept-time
 * equations top down, each layer using the ones above it. layerShift turns one thickness into a
 * time shift against the deepest branch's velocity. isValid gates both GliAnalysis's use and
 * painting, and shownTime gives expandBounds and paint the same reduced time, so the bounds fit
 * what is drawn.
 */
package com.BrasaLin.Refraction.GLI;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.Range_Double;
import com.BrasaLin.Windows.Java2D.CanvasLayers;
import com.BrasaLin.Windows.Java2D.ElementHandle;
import com.BrasaLin.Windows.Java2D.ModelListener;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.util.ArrayList;

/**
 * A GLI (generalized linear inversion) refraction model of one place: the
 * travel-time branches of its layers. A branch is a line in offset (m) and
 * time (ms), time = intercept + 1000 * |offset| / velocity, and holds between
 * two offsets; the branches are kept in order of offset. The first branch is
 * the top layer (its intercept is left out), each next one a refractor: with
 * the intercept-time method the intercepts give the thickness of the layers
 * above it, and with the velocity of the deepest refractor (the replacement
 * velocity) the vertical time shift of a station (statics).
 *
 * As a paintable it draws its branches in a gather (x offset, y time), in
 * reduced time when reductionEnabled (time - 1000 * |offset| / reductionVelocity);
 * solid once it is applied to the analysis, dashed before.
 */
public class GliModel implements ModelListener
{
	/* one travel-time branch */
	public static class Branch
	{
		public double velocity;
		public double intercept;
		public double minOffset;
		public double maxOffset;
	}

	/**
	 * Display settings only; neither copy nor GliSession's file keeps them.
	 */
	public boolean enabled = true;
	public Color color = Color.BLUE;
	public boolean reductionEnabled = false;
	public double reductionVelocity = 0.0;

	/**
	 * Set by GliAnalysis.applyModel; it changes only the stroke.
	 */
	protected boolean applied = false;
	protected ArrayList<Branch> branches = new ArrayList<Branch>();

	public GliModel()
	{
	}

	public void setApplied(boolean applied)
	{
		this.applied = applied;
	}

	/* a model with branches, all of positive finite velocity and finite intercept */
	public boolean isValid()
	{
		if (branches.isEmpty())
			return false;
		for (Branch branch : branches)
		{
			// The negated comparison also rejects a NaN velocity; offsets are not checked.
			if (!(branch.velocity > 0.0) || Double.isInfinite(branch.velocity) || Double.isNaN(branch.intercept) || Double.isInfinite(branch.intercept))
				return false;
		}
		return true;
	}

	public void clear()
	{
		branches.clear();
	}

	/* puts the branch in, in order of offset; branches whose offset range it overlaps give way to it */
	public void addBranch(double velocity, double intercept, double minOffset, double maxOffset)
	{
		Branch branch = new Branch();
		branch.velocity = velocity;
		branch.intercept = intercept;
		// Ends given in either order are swapped into order.
		branch.minOffset = Math.min(minOffset, maxOffset);
		branch.maxOffset = Math.max(minOffset, maxOffset);
		// The overlap test is strict: a branch that only touches at an end, such as 0..100 beside
		// 100..200, is kept.
		branches.removeIf(b -> b.minOffset < branch.maxOffset && b.maxOffset > branch.minOffset);
		int position = 0;
		// Goes in before the first branch whose minimum offset is not smaller, so of two equal
		// minimums the new branch comes first.
		while (position < branches.size() && branches.get(position).minOffset < branch.minOffset)
			position++;
		branches.add(position, branch);
	}

	public int branchCount()
	{
		return branches.size();
	}

	public Branch branch(int index)
	{
		return branches.get(index);
	}

	/* a copy of the branches, neither applied nor reduced */
	public GliModel copy()
	{
		GliModel model = new GliModel();
		for (Branch branch : branches)
			model.addBranch(branch.velocity, branch.intercept, branch.minOffset, branch.maxOffset);
		return model;
	}

	/**
	 * The thickness (m) of each layer above the deepest refractor, top down
	 * (branchCount() - 1 values). A refractor not faster than a layer above it
	 * hides nothing: those layers add nothing to its intercept.
	 */
	public double[] thicknesses()
	{
		// Fewer than two branches give no layers.
		int count = Math.max(0, branches.size() - 1);
		double[] h = new double[count];
		for (int i = 1; i <= count; i++)
		{
			double vi = branches.get(i).velocity;
			// Half the intercept in seconds; each layer j above adds h[j] * slowness(v_j, v_i) to
			// it, so the known upper layers are taken off and the rest is divided by the slowness
			// of the layer just above.
			double half = 0.5 * branches.get(i).intercept / 1000.0;
			for (int j = 0; j < i - 1; j++)
				half -= h[j] * slowness(branches.get(j).velocity, vi);
			double s = slowness(branches.get(i - 1).velocity, vi);
			// Example: top layer at 1000 m/s and refractor at 2000 m/s with intercept 20 ms give
			// half = 0.01 s and s ≈ 0.000866 s/m, so h ≈ 11.5 m. A negative remainder, or a layer
			// not slower than the refractor, gives 0.
			h[i - 1] = s > 0.0 ? Math.max(0.0, half / s) : 0.0;
		}
		return h;
	}

	/* sqrt(1/v^2 - 1/vr^2) for a layer of velocity v above a refractor of velocity vr; 0 when it is not slower */
	protected static double slowness(double v, double vr)
	{
		// In s/m, since velocities are in m/s.
		double d = 1.0 / (v * v) - 1.0 / (vr * vr);
		return d > 0.0 ? Math.sqrt(d) : 0.0;
	}

	/* the velocity of the deepest refractor */
	public double replacementVelocity()
	{
		// Needs at least one branch; layerShift only reaches it after its range check proves there
		// are two.
		return branches.get(branches.size() - 1).velocity;
	}

	/* the vertical time (ms) through layer (1 = top) less its time at the replacement velocity: that layer's share of a station's statics */
	public double layerShift(int layer)
	{
		// thicknesses is worked out again on every call.
		double[] h = thicknesses();
		if (layer < 1 || layer > h.length)
			return 0.0;
		// Continuing the example in thicknesses: 1000 * 11.5 * (1/1000 - 1/2000) ≈ 5.8 ms. A layer
		// faster than the replacement velocity gives a negative shift.
		return 1000.0 * h[layer - 1] * (1.0 / branches.get(layer - 1).velocity - 1.0 / replacementVelocity());
	}

	/* the time (ms) of the branch at that offset, reduced when the model is */
	protected double shownTime(Branch branch, double offset)
	{
		// Offsets on either side of the source read alike.
		double x = Math.abs(offset);
		double time = branch.intercept + 1000.0 * x / branch.velocity;
		// Example: intercept 20 ms at 2000 m/s gives 270 ms at 500 m; reduced at 2000 m/s this is
		// 20 ms, so a branch at the reduction velocity draws flat. A reduction velocity that is
		// not positive leaves times unreduced.
		if (reductionEnabled && reductionVelocity > 0.0)
			time -= 1000.0 * x / reductionVelocity;
		return time;
	}

	// ---- ModelListener ----

	@Override
	public boolean isHidden(int index)
	{
		// An invalid model is never drawn, even when enabled.
		return !enabled || !isValid();
	}

	@Override
	public void expandBounds(Range_Double xRange, Range_Double yRange, int index)
	{
		try {
			for (Branch branch : branches) {
				// A branch is straight, so its two ends bound it.
				xRange.expandRange(branch.minOffset);
				xRange.expandRange(branch.maxOffset);
				yRange.expandRange(shownTime(branch, branch.minOffset));
				yRange.expandRange(shownTime(branch, branch.maxOffset));
			}
		} catch (Exception e) { ExceptionMonitor.add(e); }
	}

	@Override
	public void paint(ElementHandle handle, int index)
	{
		try {
			if (handle.type != 0)
				return;

			CanvasLayers layers = handle.canvasLayers;
			Graphics2D g = handle.graphics;
			g.setColor(color);
			// Solid once applied; before that, dashes of 6 on and 4 off.
			if (applied)
				g.setStroke(new BasicStroke(2f));
			else
				g.setStroke(new BasicStroke(2f, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 10f, new float[] { 6f, 4f }, 0f));

			for (Branch branch : branches) {
				// Each branch is one segment between its end offsets.
				int x1 = (int) Math.round(layers.xScale() * branch.minOffset + layers.xOffset());
				int y1 = (int) Math.round(layers.yScale() * shownTime(branch, branch.minOffset) + layers.yOffset());
				int x2 = (int) Math.round(layers.xScale() * branch.maxOffset + layers.xOffset());
				int y2 = (int) Math.round(layers.yScale() * shownTime(branch, branch.maxOffset) + layers.yOffset());
				g.drawLine(x1, y1, x2, y2);
			}
		} catch (Exception e) { ExceptionMonitor.add(e); }
	}
}
