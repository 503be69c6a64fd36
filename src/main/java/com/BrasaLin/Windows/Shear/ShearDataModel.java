/*
 * Holds the three open component files, the rotation angles and the three output channels. Both
 * calculate, for one trace on screen, and writeOutput, for every trace, go through read and then
 * rotate. rotate replaces each channel's ensemble on every call, so the channels hold the rotation
 * of the last trace read. outputFile is the one dictionary attached to every input file before
 * each read and to the exporter.
 */
package com.BrasaLin.Windows.Shear;

import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Sequence;
import com.SoldeBex.Seismic.Segy.Segy;
import com.SoldeBex.Seismic.Segy.Segy_Dictionary;
import com.SoldeBex.Seismic.Segy.Segy_Exporter;
import com.BrasaLin.Windows.Java2D.Ensemble.EnsembleDisplay;

import javax.swing.JProgressBar;

/**
 * The computation of the shear analysis: three SEG-Y files hold the three
 * components (vertical, north and east) of the same traces, in the same order.
 * A trace of each is read, run through the processing sequence (when there is
 * one) and rotated by the incidence angle theta and the back azimuth phi into
 * the ray frame: L = Z cos(theta) + R sin(theta), Q = Z sin(theta) - R cos(theta),
 * T = E cos(phi) - N sin(phi), with the radial R = N cos(phi) + E sin(phi). The
 * channels hold the rotated L, Q and T traces. writeOutput does so for every
 * trace and writes the L, Q and T traces of each in turn to the output SEG-Y
 * file. The header dictionary (outputFile) reads and writes the trace headers.
 */
public class ShearDataModel
{
	/* a rotated component: the ensemble of its trace */
	public static class Channel
	{
		public Ensemble ensemble = new Ensemble();
	}

	/**
	 * read passes the three files in the order traceFile, referenceFile, offsetFile, which rotate
	 * uses as the Z, N and E components.
	 */
	public Segy traceFile = new Segy();
	public Segy referenceFile = new Segy();
	public Segy offsetFile = new Segy();
	public Segy_Dictionary outputFile = new Segy_Dictionary();
	/**
	 * Only writeOutput checks this flag; calculate reads the files whatever it holds.
	 */
	public boolean filesValid = false;
	/**
	 * When null, the traces are rotated as read.
	 */
	public EnsembleWorker_Sequence sequence;
	/**
	 * With both angles at their default of pi/2, the cosines are nearly 0 and the sines 1. Traced
	 * through rotate, R becomes E, L becomes E, Q becomes Z and T becomes -N.
	 */
	public double thetaRadians = 0.5 * Math.PI;
	public double phiRadians = 0.5 * Math.PI;
	public String outputPath = "";

	public Channel firstChannel = new Channel();
	public Channel secondChannel = new Channel();
	public Channel thirdChannel = new Channel();

	public ShearDataModel()
	{
	}

	/**
	 * Reads trace traceIndex (from 1) of the three files, rotates it into the
	 * channels and shows the input components (panels 0 to 2) and the rotated
	 * ones (panels 3 to 5) in the view, cut into slices of sliceLength samples.
	 */
	public void calculate(EnsembleDisplay view, int traceIndex, int sliceLength) throws Exception
	{
		// The index is counted from 1 for the caller and from 0 in read.
		Ensemble[] input = read(traceIndex - 1);
		rotate(input);
		// With no view, the channels are still rotated and updated.
		if (view == null)
			return;
		for (int c = 0; c < 3; c++)
			view.setEnsemble(c, input[c]);
		view.setEnsemble(3, firstChannel.ensemble);
		view.setEnsemble(4, secondChannel.ensemble);
		view.setEnsemble(5, thirdChannel.ensemble);
		// Example: 1000 samples with sliceLength 250 gives 4 slices. A sliceLength of 0 counts as
		// 1, and fewer samples than one slice still gives 1 slice.
		int samples = firstChannel.ensemble.traceCount() > 0 ? firstChannel.ensemble.trace(0).data().length() : 0;
		view.setSliceCount(Math.max(1, samples / Math.max(1, sliceLength)));
	}

	/* the trace of that index (from 0) of the three files, processed */
	protected Ensemble[] read(int index) throws Exception
	{
		Segy[] files = { traceFile, referenceFile, offsetFile };
		Ensemble[] result = new Ensemble[3];
		for (int c = 0; c < 3; c++)
		{
			// The dictionary is attached again before every read, so all three files decode their
			// headers the same way.
			files[c].setSegyDictionary(outputFile);
			Ensemble ensemble = new Ensemble();
			files[c].populateEnsemble(ensemble, new long[] { index }, 1, true, true);
			// The error reports the index counted from 1, matching the caller's traceIndex.
			if (ensemble.traceCount() < 1)
				throw new Exception("Trace " + (index + 1) + " is not in " + files[c].fileName());
			if (sequence != null)
				ensemble = sequence.work(ensemble);
			result[c] = ensemble;
		}
		return result;
	}

	/* rotates the first traces of the three into the channels, which keep the first one's headers and time axis */
	protected void rotate(Ensemble[] input) throws Exception
	{
		float[][] component = new float[3][];
		int count = Integer.MAX_VALUE;
		for (int c = 0; c < 3; c++)
		{
			EnsembleTrace trace = input[c].trace(0);
			component[c] = new float[trace.data().length()];
			trace.data().copyToArray(component[c]);
			// The rotation covers only the samples present in all three components. Example:
			// lengths of 1000, 1000 and 998 rotate 998 samples.
			count = Math.min(count, component[c].length);
		}
		float[][] rotated = new float[3][count];
		double cosTheta = Math.cos(thetaRadians), sinTheta = Math.sin(thetaRadians);
		double cosPhi = Math.cos(phiRadians), sinPhi = Math.sin(phiRadians);
		for (int i = 0; i < count; i++)
		{
			double z = component[0][i], n = component[1][i], e = component[2][i];
			double radial = n * cosPhi + e * sinPhi;
			rotated[0][i] = (float) (z * cosTheta + radial * sinTheta);
			rotated[1][i] = (float) (z * sinTheta - radial * cosTheta);
			rotated[2][i] = (float) (e * cosPhi - n * sinPhi);
		}
		Channel[] channels = { firstChannel, secondChannel, thirdChannel };
		EnsembleTrace model = input[0].trace(0);
		for (int c = 0; c < 3; c++)
		{
			// Each channel starts from a copy of the vertical ensemble, so it keeps that
			// ensemble's headers. Any traces after the first are removed, leaving exactly one
			// trace per channel.
			Ensemble ensemble = input[0].clone();
			while (ensemble.traceCount() > 1)
				ensemble.removeTrace(ensemble.traceCount() - 1);
			EnsembleTrace trace = ensemble.trace(0);
			trace.data().insertArray(rotated[c], count);
			// The start time and sample interval come from the vertical trace, so all three
			// channels share one time axis.
			trace.data().setFirstSampleCoord(model.data().getFirstSampleCoord_WithShifts());
			trace.data().setSampleInterval(model.data().getSampleInterval());
			channels[c].ensemble = ensemble;
		}
	}

	/* writes the rotated L, Q and T traces of every trace of the files to outputPath, as SEG-Y */
	public void writeOutput(JProgressBar progress) throws Exception
	{
		if (!filesValid)
			throw new Exception("The three component files are not valid");
		Segy_Exporter exporter = new Segy_Exporter();
		exporter.fileName = outputPath;
		exporter.dictionary = outputFile;
		// The sample count and interval of every output trace come from the vertical file alone.
		exporter.sampleCount = traceFile.samplesPerTrace();
		exporter.sampleInterval = traceFile.sampleInterval();
		exporter.prepareFile();
		// The loop is driven by the vertical file's trace count. read throws as soon as one of the
		// other files lacks that trace.
		int count = (int) traceFile.traceCount();
		if (progress != null)
			progress.setMaximum(count);
		for (int t = 0; t < count; t++)
		{
			rotate(read(t));
			// For each input trace the output receives L, Q and then T, so the file holds three
			// times as many traces as the input.
			exporter.appendEnsemble(firstChannel.ensemble, false);
			exporter.appendEnsemble(secondChannel.ensemble, false);
			exporter.appendEnsemble(thirdChannel.ensemble, false);
			if (progress != null)
				progress.setValue(t + 1);
		}
		if (progress != null)
			progress.setValue(0);
	}
}
