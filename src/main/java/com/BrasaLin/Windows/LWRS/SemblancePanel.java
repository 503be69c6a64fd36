/*
 * Shows the semblance stored for one point of the line as a SectionImage in a MapView, with the
 * point's picks marked on it. setSeismicLine and selectProfile both run refresh. refresh clears
 * the canvas, reads the semblance file if it exists, and builds the image through createImage.
 * selectProfile broadcasts only after refresh, so listeners that call getImage see the new point.
 */
package com.BrasaLin.Windows.LWRS;

import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Tools.Tools_FileSystem;
import com.BrasaLin.Action.QC.QualityCheckAction;
import com.BrasaLin.Seismic.SeismicLine;
import com.BrasaLin.Stack.EnsembleStore;
import com.BrasaLin.Stack.Layer;
import com.BrasaLin.Windows.Java2D.CanvasLayers;
import com.BrasaLin.Windows.Java2D.MapView;
import com.BrasaLin.Windows.Java2D.PlotCanvas;
import com.BrasaLin.Windows.Java2D.Paintables.SectionImage;

import java.awt.BorderLayout;

import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * The semblance tab of the velocity analysis: the semblance of one point of the
 * line, as the analysis (QualityCheckAction) kept it, as an image (x the trial
 * velocity's index, y the time), with the point's velocity picks marked (blue).
 * A selected point is told to the listener (source: the panel, data: its index).
 */
public class SemblancePanel extends JPanel
{
	protected SeismicLine seismicLine;
	/**
	 * Kept across setSeismicLine, so a new line opens at the same point index.
	 */
	protected int profile = 0;
	protected MapView view = new MapView(false);
	protected JLabel titleLabel = new JLabel(" ");
	protected GenericObjectListener listener = new GenericObjectListener();
	protected SectionImage image;

	public SemblancePanel(GenericObjectListener.Listener target)
	{
		super(new BorderLayout());
		add(titleLabel, BorderLayout.NORTH);
		add(view, BorderLayout.CENTER);
		if (target != null)
			listener.addListener(target);
	}

	public void setSeismicLine(SeismicLine line)
	{
		seismicLine = line;
		refresh();
	}

	/* shows the semblance of that point of the line */
	public void selectProfile(int index)
	{
		profile = index;
		refresh();
		listener.broadcast(this, index);
	}

	public int getProfile()
	{
		return profile;
	}

	/* the image shown; null when the point has no semblance */
	public SectionImage getImage()
	{
		return image;
	}

	protected void refresh()
	{
		try
		{
			// The image is cleared first, so getImage returns null whenever no semblance was
			// loaded, including after an exception.
			image = null;
			PlotCanvas canvas = view.getCanvas();
			canvas.clearPaintables();
			titleLabel.setText(" ");
			if (seismicLine != null && profile >= 0 && profile < seismicLine.getPointCount())
			{
				// Each point has its own file, named by QualityCheckAction.SEMBLANCE followed by
				// the point index and resolved by the line.
				String file = seismicLine.resolveDataPath(QualityCheckAction.SEMBLANCE + profile);
				titleLabel.setText(seismicLine.getLineName() + " " + profile);
				// Without a file only the title is shown.
				if (Tools_FileSystem.exists_file(file))
				{
					Ensemble semblance = new EnsembleStore().readEnsemble(file);
					image = createImage(semblance, seismicLine.getGrid().getLayer(profile));
					canvas.addPaintable(image, 0);
				}
			}
			// The render mode and fit run even with an empty canvas.
			canvas.getLayers().setRenderMode(CanvasLayers.RenderMode.Inverted);
			canvas.fitToData();
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	/* the semblance traces side by side; each pick marks the trace of the nearest trial velocity */
	protected SectionImage createImage(Ensemble semblance, Layer layer) throws Exception
	{
		int columns = semblance.traceCount();
		// The row count is taken from the first trace, so every trace is taken to be that long.
		int rows = columns > 0 ? semblance.trace(0).data().length() : 0;
		SectionImage result = new SectionImage(columns, rows);
		if (columns < 1)
			return result;
		float first = semblance.trace(0).data().getFirstSampleCoord_WithShifts();
		float interval = semblance.trace(0).data().getSampleInterval();
		// The axis uses the first trace's time of first sample and its sample interval.
		result.setAxis(first, interval);
		float[] samples = new float[rows];
		for (int c = 0; c < columns; c++)
		{
			semblance.trace(c).data().copyToArray(samples);
			for (int r = 0; r < rows; r++)
				result.setPixel(c, r, samples[r]);
		}
		// Each semblance trace's trial velocity is read from its TRACE header entry
		// QualityCheckAction.VELOCITY.
		int velocityIndex = semblance.dictionary().getEntryIndex(com.SoldeBex.Ensemble.Tools_Ensemble.TRACE, QualityCheckAction.VELOCITY);
		for (int k = 0; k < layer.getCount(); k++)
		{
			// For example, with first 0 and interval 4, a pick at 1002 ms gives round(250.5),
			// which is row 251.
			int row = (int) Math.round((layer.getTime(k) - first) / interval);
			int nearest = 0;
			for (int c = 1; c < columns; c++)
			{
				// The comparison is strict, so on a tie the lower column is kept.
				if (Math.abs(semblance.trace(c).header().getDouble(velocityIndex) - layer.getVelocity(k)) < Math.abs(semblance.trace(nearest).header().getDouble(velocityIndex) - layer.getVelocity(k)))
					nearest = c;
			}
			// A pick outside the time range is not marked; -1.0f is the marker value.
			if (row >= 0 && row < rows)
				result.setPixel(nearest, row, -1.0f);
		}
		return result;
	}
}
