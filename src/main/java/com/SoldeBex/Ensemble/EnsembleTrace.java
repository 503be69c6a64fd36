/*
 * Holds one trace's header values, samples and named sample series, its per-trace flags, and the
 * working values the delay-time refinement reads and writes. The header is indexed by the owning
 * ensemble's dictionary, so it is read together with that dictionary. copy builds a new trace from
 * all of these. It copies the samples and series with their time axis and clones the delay arrays
 * and the raw record, so the copy shares none of them.
 */
package com.SoldeBex.Ensemble;

import com.SoldeBex.Data.Column_Abstract;
import com.SoldeBex.Data.Column_Double;
import com.SoldeBex.Data.FloatArrayWrapper;

import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.Map;

/**
 * One trace of an ensemble. Its header holds one value per entry of the
 * ensemble's dictionary, at the entry's index; every header type fits a double.
 * Its samples carry their own time axis.
 *
 * The flags say how the trace may be used: dead (it carries no signal),
 * killed and muted (left out of processing), the mutes that the noise and
 * DC-bias checks propose, flagged (chosen by a trace selection), a bad
 * delay-time pick, and live and keep, which the loaders of trace data set.
 */
public class EnsembleTrace
{
	protected Column_Abstract header = new Column_Double();
	/**
	 * The samples with their sample interval and first-sample coordinate; an empty wrapper means
	 * no samples, which is what hasData tests.
	 */
	protected FloatArrayWrapper data = new FloatArrayWrapper();

	/* named sample series computed from the trace (attributes), on the trace's time axis */
	protected HashMap<String, FloatArrayWrapper> supplementalData = new HashMap<String, FloatArrayWrapper>();

	protected GeometryError geometryError = new GeometryError();
	protected DelayTimePickError delayTimePickError = new DelayTimePickError();

	public boolean dead = false;
	public boolean killed = false;
	public boolean muted = false;
	public boolean noiseMute = false;
	public boolean dcBiasMute = false;
	public boolean flagged = false;
	public boolean badPick = false;
	public boolean live = true;
	public boolean keep = true;

	/* the station (shot or receiver number) the trace stands for in a station ensemble */
	public int A = 0;

	/* the trace's record as it was read from a binary section file, kept for writing it out again */
	public ByteBuffer z = null;

	public PaintInfo paintInfo = new PaintInfo();
	public Display display = new Display();

	/* how a trace display draws the trace */
	public static class PaintInfo
	{
		public boolean selected = false;
		public boolean highlighted = false;
	}

	/* what a trace display shows with the trace */
	public static class Display
	{
		public boolean showFlag = false;
	}

	/**
	 * The working values of the delay-time geometry refinement for this
	 * trace: its layer and pick time, the shot and receiver positions and
	 * per-layer delays, the offset and azimuth between them, and the shifts
	 * of shot and receiver that its residual asks for.
	 */
	public static class GeometryError
	{
		public int layer = 0;
		public float pickTime = 0.0f;
		public double shotX = 0.0;
		public double shotY = 0.0;
		public double receiverX = 0.0;
		public double receiverY = 0.0;
		public double offset = 0.0;
		public double azimuth = 0.0;
		public double shotShiftX = 0.0;
		public double shotShiftY = 0.0;
		public double receiverShiftX = 0.0;
		public double receiverShiftY = 0.0;
		public double initialShotShiftX = 0.0;
		public double initialShotShiftY = 0.0;
		public double initialReceiverShiftX = 0.0;
		public double initialReceiverShiftY = 0.0;
		/**
		 * One delay per layer, sized by the ensemble's layer count.
		 */
		public float[] shotDelays = new float[Ensemble.LAYER_COUNT];
		public float[] receiverDelays = new float[Ensemble.LAYER_COUNT];

		/* drops the shifts found; the positions, pick, layer, delays and initial shifts stay */
		public void clear()
		{
			shotShiftX = 0.0;
			shotShiftY = 0.0;
			receiverShiftX = 0.0;
			receiverShiftY = 0.0;
		}

		/* the offset and the source-to-receiver azimuth (radians) of the positions */
		public void prepOffAz()
		{
			// With the receiver 100 units along y from the shot, dx is 0 and dy is 100, giving an
			// offset of 100 and an azimuth of π/2; atan2 keeps the azimuth within -π to π.
			double dx = receiverX - shotX;
			double dy = receiverY - shotY;
			offset = Math.sqrt(dx * dx + dy * dy);
			azimuth = Math.atan2(dy, dx);
		}

		protected void copyFrom(GeometryError other)
		{
			layer = other.layer;
			pickTime = other.pickTime;
			shotX = other.shotX;
			shotY = other.shotY;
			receiverX = other.receiverX;
			receiverY = other.receiverY;
			offset = other.offset;
			azimuth = other.azimuth;
			shotShiftX = other.shotShiftX;
			shotShiftY = other.shotShiftY;
			receiverShiftX = other.receiverShiftX;
			receiverShiftY = other.receiverShiftY;
			initialShotShiftX = other.initialShotShiftX;
			initialShotShiftY = other.initialShotShiftY;
			initialReceiverShiftX = other.initialReceiverShiftX;
			initialReceiverShiftY = other.initialReceiverShiftY;
			// The delay arrays are cloned, so refining a copy leaves the source's delays alone.
			shotDelays = other.shotDelays.clone();
			receiverDelays = other.receiverDelays.clone();
		}
	}

	/**
	 * The misfit of the trace's pick in the delay-time analysis: the layer of
	 * the pick, the error in ms (-9999 when not computed) and how many
	 * estimates it comes from.
	 */
	public static class DelayTimePickError
	{
		public int layer = 0;
		public float error = -9999.0f;
		public int count = 0;

		protected void copyFrom(DelayTimePickError other)
		{
			layer = other.layer;
			error = other.error;
			count = other.count;
		}
	}

	public Column_Abstract header()
	{
		return header;
	}

	public FloatArrayWrapper data()
	{
		return data;
	}

	public boolean hasData()
	{
		return data.length() > 0;
	}

	/* true when the trace may be used: it carries signal and is neither killed nor muted */
	public boolean traceOkay()
	{
		// The noiseMute, dcBiasMute and badPick flags do not count here.
		return !dead && !killed && !muted;
	}

	public GeometryError geometryErrorData()
	{
		return geometryError;
	}

	public DelayTimePickError delayTimePickErrorData()
	{
		return delayTimePickError;
	}

	/**
	 * Keeps a sample series computed from the trace under the name, replacing
	 * one of the same name; as many samples are kept as the trace has.
	 */
	public void putSupplementalData(String name, float[] samples, float sampleInterval, float firstSampleCoord)
	{
		FloatArrayWrapper series = new FloatArrayWrapper();
		// The count is the smaller of the array length and the trace length: a 1000-sample array
		// on an 800-sample trace keeps 800, and a trace without samples gets an empty series.
		series.insertArray(samples, Math.min(samples.length, data.length()));
		series.setSampleInterval(sampleInterval);
		series.setFirstSampleCoord(firstSampleCoord);
		supplementalData.put(name, series);
	}

	/* a copy of the trace: header, samples, supplemental series, flags and working values */
	protected EnsembleTrace copy()
	{
		EnsembleTrace copy = new EnsembleTrace();
		copy.header = header.createExactCopy();
		copy.data = copyOf(data);
		for (Map.Entry<String, FloatArrayWrapper> entry : supplementalData.entrySet())
			copy.supplementalData.put(entry.getKey(), copyOf(entry.getValue()));
		copy.geometryError.copyFrom(geometryError);
		copy.delayTimePickError.copyFrom(delayTimePickError);
		copy.dead = dead;
		copy.killed = killed;
		copy.muted = muted;
		copy.noiseMute = noiseMute;
		copy.dcBiasMute = dcBiasMute;
		copy.flagged = flagged;
		copy.badPick = badPick;
		copy.live = live;
		copy.keep = keep;
		copy.A = A;
		if (z != null)
		{
			// allocate gives big-endian order, so the source's order is set explicitly. The
			// backing array is copied from its start whatever the source's position, and clear
			// puts the copy's position at 0 and its limit at its capacity.
			copy.z = ByteBuffer.allocate(z.capacity());
			copy.z.order(z.order());
			copy.z.put(z.array(), 0, z.capacity());
			copy.z.clear();
		}
		// PaintInfo and Display are new objects on the copy, so their flags are copied one by one.
		copy.paintInfo.selected = paintInfo.selected;
		copy.paintInfo.highlighted = paintInfo.highlighted;
		copy.display.showFlag = display.showFlag;
		return copy;
	}

	/* the samples and the time axis, with its shifts */
	protected static FloatArrayWrapper copyOf(FloatArrayWrapper source)
	{
		FloatArrayWrapper copy = new FloatArrayWrapper();
		// The samples go through a fresh array, so the copy shares no storage with the source's
		// samples.
		float[] samples = new float[source.length()];
		source.copyToArray(samples);
		copy.insertArray(samples, samples.length);
		copy.setSampleInterval(source.getSampleInterval());
		// The initial coordinate and the total shift are restored separately: an initial 0 shifted
		// to 12 gives the copy an initial 0 plus a shift of 12, not an initial 12.
		copy.setFirstSampleCoord(source.getFirstSampleCoord_Initial());
		copy.addShiftToFirstSampleCoord(source.getFirstSampleCoord_WithShifts() - source.getFirstSampleCoord_Initial());
		return copy;
	}
}
