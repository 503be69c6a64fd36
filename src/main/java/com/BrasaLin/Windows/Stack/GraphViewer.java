/*
 * Splits the window into two sides: on the left a source chooser, the line list and the fields for
 * a new line; on the right tabs with the amplitude and velocity images. Both the chooser and the
 * list report to this object as their listener. Either report makes showLine clear both views and
 * draw the chosen line's images again. The Build button reads the fields, runs the stack dialog
 * and then reloads the list.
 */
package com.BrasaLin.Windows.Stack;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Refraction.RefractionContext;
import com.BrasaLin.Seismic.SeismicLine;
import com.BrasaLin.Windows.ApplicationFrames.ApplicationFrame;
import com.BrasaLin.Windows.Java2D.CanvasLayers;
import com.BrasaLin.Windows.Java2D.MapView;
import com.BrasaLin.Windows.Java2D.PlotCanvas;
import com.BrasaLin.Windows.Java2D.Paintables.SectionImage;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;

/**
 * The stacked lines of the project (StackMenu's stack item): the list of lines,
 * the build of new ones with the stack dialog (from a start to an end point,
 * one line or parallel lines spread apart), and the images of the chosen line:
 * the chosen stack sampled along it (amplitude) and its velocity profiles.
 */
public class GraphViewer extends JSplitPane implements ApplicationFrame, ActionListener, GenericObjectListener.Listener
{
	/**
	 * The list is created in createLeftPanel with this object as its listener and nothing
	 * preselected.
	 */
	protected FileHistory lineList;
	protected SourceChooser sourceChooser;
	protected JTextField startXField = new JTextField("0");
	protected JTextField startYField = new JTextField("0");
	protected JTextField endXField = new JTextField("1000");
	protected JTextField endYField = new JTextField("0");
	protected JCheckBox parallelCheck = new JCheckBox("Parallel lines");
	protected JTextField spreadField = new JTextField("100");
	protected JTextField countField = new JTextField("3");
	/**
	 * Set by createLeftPanel; actionPerformed compares event sources against it.
	 */
	protected JButton buildButton;
	protected MapView amplitudeView = new MapView(false);
	protected MapView velocityView = new MapView(false);

	public GraphViewer()
	{
		super(JSplitPane.HORIZONTAL_SPLIT);
		try
		{
			// The left panel creates sourceChooser and lineList, which showLine and
			// handleGenericObjectListener depend on.
			setLeftComponent(createLeftPanel());
			JTabbedPane tabs = new JTabbedPane();
			tabs.addTab("Amplitude", amplitudeView);
			tabs.addTab("Velocity", velocityView);
			setRightComponent(tabs);
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	@Override
	public String getTitle() { return "Stacked lines"; }
	@Override
	public String getTooltip() { return "The project's stacked lines"; }

	protected JComponent createLeftPanel()
	{
		LinearLayoutWidget panel = LinearLayoutWidget.vert(3, null);
		sourceChooser = new SourceChooser(this);
		panel.addComponent(sourceChooser, 0);
		// The arguments ask for single selection and no preset choice (-1); selections are
		// reported to this object.
		lineList = new FileHistory(false, this, -1);
		panel.addComponent(lineList, 10);
		GridLayoutWidget grid = new GridLayoutWidget(0, "New line");
		int row = 0;
		grid.addSimple(row++, new JLabel("Start X"), startXField);
		grid.addSimple(row++, new JLabel("Start Y"), startYField);
		grid.addSimple(row++, new JLabel("End X"), endXField);
		grid.addSimple(row++, new JLabel("End Y"), endYField);
		grid.addSimple(row++, new JLabel(" "), parallelCheck);
		grid.addSimple(row++, new JLabel("Spread"), spreadField);
		grid.addSimple(row++, new JLabel("Lines"), countField);
		panel.addComponent(grid, 0);
		buildButton = panel.createButton("Build", this, 0);
		return panel;
	}

	/* builds the line or lines of the fields with the stack dialog, then lists them */
	protected void buildLines()
	{
		// The default passed for each field matches the field's initial text.
		double startX = Tools_Widget.extractDouble(startXField, 0.0, -1e12, 1e12);
		double startY = Tools_Widget.extractDouble(startYField, 0.0, -1e12, 1e12);
		double endX = Tools_Widget.extractDouble(endXField, 1000.0, -1e12, 1e12);
		double endY = Tools_Widget.extractDouble(endYField, 0.0, -1e12, 1e12);
		double spread = Tools_Widget.extractDouble(spreadField, 100.0, 0.0, 1e6);
		int count = Tools_Widget.extractInteger(countField, 3, 1, 101);
		new StackDialog(startX, startY, endX, endY, parallelCheck.isSelected(), spread, count);
		// The list is reloaded after the dialog's constructor returns, so lines built by it appear
		// in the list.
		lineList.reload();
	}

	/* shows the images of the chosen line */
	protected void showLine()
	{
		try
		{
			// Both views are cleared first, so a missing line or a failure leaves them empty
			// instead of showing the previous line.
			show(amplitudeView, null);
			show(velocityView, null);
			SeismicLine line = lineList.getIndex();
			if (line == null)
				return;
			// The stack chosen in the source chooser is passed to line.setListener before either
			// image is created from the line.
			line.setListener(RefractionContext.getInstance().stackCatalog().getStack(sourceChooser.getSelectedKey()));
			show(amplitudeView, line.createAmplitudeImage());
			show(velocityView, line.createGridImage());
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	protected void show(MapView view, SectionImage image)
	{
		PlotCanvas canvas = view.getCanvas();
		canvas.clearPaintables();
		if (image != null)
			canvas.addPaintable(image, 0);
		// The render mode is set and the canvas refitted on every call, so each new image, or an
		// empty view, is framed on its own.
		canvas.getLayers().setRenderMode(CanvasLayers.RenderMode.Inverted);
		canvas.fitToData();
	}

	@Override
	public void actionPerformed(ActionEvent e)
	{
		try
		{
			if (e.getSource() == buildButton)
				buildLines();
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}

	@Override
	public void handleGenericObjectListener(Object source, Object data)
	{
		// Events from any other source are ignored; a change of stack or of line both redraw the
		// chosen line.
		if (source == lineList || source == sourceChooser)
			showLine();
	}
}
