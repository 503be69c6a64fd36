package com.BrasaLin.Ensemble.Worker.Moveout;

import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.Tools_Ensemble;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Tools.Tools_FontChanger;
import com.SoldeBex.Windows.Parameter.IParameterWidgetListener;
import com.SoldeBex.Windows.Parameter.SliderWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Refraction.RefractionContext;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;

public class LinearMoveoutWorker extends EnsembleWorker_Base
	implements IParameterWidgetListener, ActionListener {
	protected Ensemble ensemble = null;
	protected float[] samples = null;
	protected LinearLayoutWidget editorLayout;
	protected SliderWidget velocitySlider;
	protected JCheckBox extraCheckBox, secondaryCheckBox, zeroMeanCheckBox;
	private static final String[] STRINGS;
	// Decodes the string table.
	static {
		String[] decoded = new String[25]; java.util.Arrays.fill(decoded, "");
		int count = 0;
		String[] sources = { "", "" };
		char[] firstLengths = { ':', '\u0004' };
		int[] keys = { 81, 101 };
		int[] mask = { 15, 100, 52, 21, 52, 35, 26 };
		for (int part = 0; part < sources.length; part++) {
			String source = sources[part];
			char chunkLength = firstLengths[part];
			int position = -1;
			while (source.length() > 0) {
				position++;
				char[] chars = source.substring(position, position + chunkLength).toCharArray();
				for (int index = 0; index < chars.length; index++)
					chars[index] = (char) (chars[index] ^ (keys[part] ^ mask[index % 7]));
				decoded[count++] = new String(chars).intern();
				position += chunkLength;
				if (position >= source.length()) break;
				chunkLength = source.charAt(position); } }
		STRINGS = decoded; }
	public LinearMoveoutWorker() {
		super();
		try {
			workerName = STRINGS[6];
			category = STRINGS[5];
			description = STRINGS[9];
			editable = true;
		} catch (Exception exception) {
			ExceptionMonitor.add(exception); } }
	public String uniqueID() { return STRINGS[3]; }
	public void handleParameterWidgetChanged(Object param) {
		try {
			getParametersFromWidget();
			broadcast(this, STRINGS[10]);
		} catch (Exception exception) {
			ExceptionMonitor.add(exception); } }
	public void actionPerformed(ActionEvent action) {
		try {
			if (action.getSource() == secondaryCheckBox) {
				getParametersFromWidget();
				broadcast(this, STRINGS[1]); }
			if (action.getSource() == zeroMeanCheckBox) {
				getParametersFromWidget();
				broadcast(this, STRINGS[10]); }
		} catch (Exception exception) {
			ExceptionMonitor.add(exception); } }
	public void getParametersFromWidget() {
		try {
			if (editorLayout == null) return;
			if (velocitySlider == null) return;
			parameters.double_put(STRINGS[2], velocitySlider.getDoubleValue());
			parameters.bool_put(STRINGS[18], zeroMeanCheckBox.isSelected());
			parameters.bool_put(STRINGS[20], secondaryCheckBox.isSelected());
		} catch (Exception exception) {
			ExceptionMonitor.add(exception); } }
	public boolean hasEditorWidget() { return true; }
	public JComponent editorWidget() throws Exception {
		try {
			if (editorLayout == null) {
				editorLayout = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 0, null);
				// Build LayoutWidget.
				double velocity = (double)parameters.double_get(STRINGS[6], 2000.0);
				boolean zeroMean = parameters.bool_get(STRINGS[14], false);
				boolean secondary = parameters.bool_get(STRINGS[23], false);
				velocitySlider = new SliderWidget(this, null, STRINGS[8], 0, (double)velocity, 100.0, 30000.0);
				velocitySlider.setRangeLocked(false);
				secondaryCheckBox = new JCheckBox(STRINGS[22]);
				secondaryCheckBox.setSelected(secondary);
				secondaryCheckBox.addActionListener(this);
				editorLayout.addComponent(secondaryCheckBox, 0);
				Tools_FontChanger.changeSizeOfFont(velocitySlider, -1, null, true);
				editorLayout.addComponent(velocitySlider, 0);
				editorLayout.createGapLabel(20);
				editorLayout.addComponent(new JLabel(STRINGS[0]), 0);
				zeroMeanCheckBox = new JCheckBox(STRINGS[21]);
				zeroMeanCheckBox.setSelected(zeroMean);
				zeroMeanCheckBox.addActionListener(this);
				editorLayout.addComponent(zeroMeanCheckBox, 0);
				editorLayout.addStretch(10); }
			return editorLayout;
		} catch (Exception exception) {
			ExceptionMonitor.add(exception);
			throw exception; } }
	public JComponent buildEditorWidget(boolean forceRebuild) throws Exception {
		try {
			if (editorLayout == null) {
				editorLayout = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 0, null);
				// Build LayoutWidget.
				double velocity = (double)parameters.double_get(STRINGS[6], 2000.0);
				boolean zeroMean = parameters.bool_get(STRINGS[14], false);
				boolean secondary = parameters.bool_get(STRINGS[23], false);
				velocitySlider = new SliderWidget(this, null, STRINGS[12], 0, (double)velocity, 100.0, 30000.0);
				velocitySlider.setRangeLocked(false);
				Tools_FontChanger.changeSizeOfFont(velocitySlider, -1, null, true);
				extraCheckBox = new JCheckBox(STRINGS[15]);
				extraCheckBox.setSelected(false);
				extraCheckBox.addActionListener(this);
				secondaryCheckBox = new JCheckBox(STRINGS[19]);
				secondaryCheckBox.setSelected(secondary);
				secondaryCheckBox.addActionListener(this);
				editorLayout.addComponent(extraCheckBox, 0);
				editorLayout.addComponent(secondaryCheckBox, 0);
				editorLayout.addComponent(velocitySlider, 0);
				editorLayout.addComponent(new JLabel(STRINGS[24]), 0);
				zeroMeanCheckBox = new JCheckBox(STRINGS[13]);
				zeroMeanCheckBox.setSelected(zeroMean);
				zeroMeanCheckBox.addActionListener(this);
				editorLayout.addComponent(zeroMeanCheckBox, 0);
				editorLayout.addStretch(10); }
			return editorLayout;
		} catch (Exception exception) {
			ExceptionMonitor.add(exception);
			throw exception; } }
	protected void work(Ensemble input) throws Exception {
		int flow = ElementHandle.state();
		try {
			ensemble = input;
			// Extract current parameters.
			boolean secondary = parameters.bool_get(STRINGS[23], false);
			boolean enabled = parameters.bool_get(STRINGS[7], true);
			if (!enabled) return;
			double velocity = parameters.double_get(STRINGS[6], 0.0);
			boolean zeroMean = parameters.bool_get(STRINGS[14], false);
			if (Math.abs(velocity) < 0.001) { success = false; errorMessage = STRINGS[11]; return; }
			boolean moved = false;
			if (zeroMean) {
				moved = Tools_Ensemble.applyLinearMoveout_ZeroMean(input, velocity, secondary);
				if (flow == 0) RefractionContext.setFlags(new int[3]); }
			if (!zeroMean || flow == 0) moved = Tools_Ensemble.applyLinearMoveout(input, velocity, secondary);
			if (!moved) { success = false; errorMessage = STRINGS[4]; }
		} catch (Exception exception) {
			ExceptionMonitor.add(exception);
			success = false;
			errorMessage = exception.getMessage(); } }
	public int outputCount() { return 1; }
	public boolean outputValid(int index) throws Exception { return (index != 0) ? false : (ensemble != null); }
	public String outputName(int index) throws Exception { return (index == 0) ? STRINGS[17] : STRINGS[16]; }
	public Ensemble output(int index) throws Exception { return (index == 0) ? ensemble : null; }
	public void reloadEditorWidgetFromParams() {} }
