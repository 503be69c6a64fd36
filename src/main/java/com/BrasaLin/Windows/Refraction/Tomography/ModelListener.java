/*
 * Reads the project's tomography model from RefractionContext each time it is needed instead of
 * keeping a copy. The constructor lays out the two labels, the two coordinate rows and the canvas,
 * then calls refresh once to fill the labels. Pressing the button runs showSection, which builds a
 * new section from the four fields and draws it, replacing the section field each time. getNames
 * is static and needs no window: it lists the project folder by file suffix.
 */
package com.BrasaLin.Windows.Refraction.Tomography;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Refraction.RefractionContext;
import com.BrasaLin.Refraction.Tomography.TomographyModel;
import com.BrasaLin.Refraction.Tomography.TomographySection;
import com.BrasaLin.Windows.ApplicationFrames.ApplicationFrame;
import com.BrasaLin.Windows.Java2D.CanvasLayers;
import com.BrasaLin.Windows.Java2D.ChartCanvas;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JTextField;

/**
 * The tomography model window: the size of the project's tomography model,
 * its station statics (how many, how many applied), and its velocity section
 * under the line between two map points.
 */
public class ModelListener extends LinearLayoutWidget implements ActionListener, ApplicationFrame
{
	protected JLabel sizeLabel = new JLabel(" ");
	protected JLabel staticsLabel = new JLabel(" ");
	protected JTextField x1Field = new JTextField("0");
	protected JTextField y1Field = new JTextField("0");
	protected JTextField x2Field = new JTextField("1000");
	protected JTextField y2Field = new JTextField("0");
	protected JButton sectionButton;
	protected ChartCanvas sectionPanel = new ChartCanvas(1);
	/* the section shown; null until one is drawn */
	protected TomographySection section = null;

	/* the names of the tomography model files in the open project's folder; empty when there are none */
	public static String[] getNames()
	{
		ArrayList<String> names = new ArrayList<String>();
		try
		{
			String path = RefractionContext.getInstance().projectPath();
			// listFiles returns null when the path is not a readable directory, and the null path
			// is also turned into null, so both cases give an empty result.
			File[] files = path == null ? null : new File(path).listFiles((dir, name) -> name.endsWith(".model"));
			if (files != null)
				for (File file : files)
					names.add(file.getName());
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
		// Always returns an array: on an exception it holds whatever names were collected before
		// the failure.
		return names.toArray(new String[0]);
	}

	public ModelListener()
	{
		super(Direction.Vertical, 3, null);
		try
		{
			addComponent(sizeLabel, 0);
			addComponent(staticsLabel, 0);
			GridLayoutWidget grid = createGridLayoutWidget(3, "Section", 0);
			grid.addSimple(0, new JLabel("From x, y"), x1Field, y1Field);
			grid.addSimple(1, new JLabel("To x, y"), x2Field, y2Field);
			sectionButton = createButton("Show section", this, 0);
			addComponent(sectionPanel, 10);
			// Within this class refresh is only called here, so the labels show the model as it
			// was when the window was built.
			refresh();
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	/* shows the size and the statics of the project's tomography model */
	protected void refresh()
	{
		TomographyModel model = RefractionContext.getInstance().getTomography();
		if (model == null)
		{
			sizeLabel.setText("The project has no tomography model");
			staticsLabel.setText(" ");
			return;
		}
		double[] extent = model.getExtent();
		// The extent is read as width, length and depth at indices 3, 4 and 5; with extent[3] =
		// 1200.4 the text starts "1200 by", because %.0f rounds to whole metres.
		sizeLabel.setText(String.format("%.0f by %.0f m, %.0f m deep, cells of %.1f m", extent[3], extent[4], extent[5], model.getCellSize()));
		int shotsApplied = 0, receiversApplied = 0;
		// The totals come from size(), while the applied counts add one for each entry whose
		// applied flag is set.
		for (TomographyModel.StaticEntry entry : model.shotStatics.getValues())
			shotsApplied += entry.applied ? 1 : 0;
		for (TomographyModel.StaticEntry entry : model.receiverStatics.getValues())
			receiversApplied += entry.applied ? 1 : 0;
		staticsLabel.setText(String.format("Statics: %d shots (%d applied), %d receivers (%d applied)", model.shotStatics.size(), shotsApplied,
				model.receiverStatics.size(), receiversApplied));
	}

	/* draws the velocity section under the line of the fields */
	protected void showSection()
	{
		// Cleared first, so when there is no model the panel is left empty rather than showing an
		// older section.
		sectionPanel.clear();
		TomographyModel model = RefractionContext.getInstance().getTomography();
		if (model == null)
			return;
		section = model.createSection();
		// The arguments read as a fallback of 0 and a range of ±1e9, so an empty or unparsable
		// field puts that end of the line at 0.
		model.fillSection(section, Tools_Widget.extractDouble(x1Field, 0, -1e9, 1e9), Tools_Widget.extractDouble(y1Field, 0, -1e9, 1e9),
				Tools_Widget.extractDouble(x2Field, 0, -1e9, 1e9), Tools_Widget.extractDouble(y2Field, 0, -1e9, 1e9));
		sectionPanel.getPlot(0).addPaintable(section, 1000);
		sectionPanel.setRenderMode(CanvasLayers.RenderMode.Normal);
		sectionPanel.refresh();
	}

	@Override
	public String getTitle()
	{
		return "Tomography model";
	}

	@Override
	public void actionPerformed(ActionEvent e)
	{
		try
		{
			if (e.getSource() == sectionButton)
				showSection();
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}
}
