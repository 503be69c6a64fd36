package com.BrasaLin.Ensemble.Worker.Synthetic;

import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base;
import com.SoldeBex.Shared.AppType;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Shared.Messenger;
import com.SoldeBex.Shared.Range_Double;
import com.SoldeBex.Tools.Tools_FontChanger;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Shared.ComboStringListWrapper;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Math.ScratchMath;
import com.BrasaLin.Refraction.RefractionContext;
import com.BrasaLin.Refraction.DatabaseNameChecker;
import com.BrasaLin.Windows.Shared.CheckGroup;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Collections;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTextField;

public class SyntheticDataWorker extends EnsembleWorker_Base implements GenericObjectListener.Listener, ActionListener, Messenger.Listener {
	// attributes
	protected Ensemble ensemble = null;
	protected LinearLayoutWidget layoutWidget = null;
	protected CheckGroup modeChooser;
	protected JTextField firstRangeField;
	protected JTextField secondRangeField;
	protected JTextField thirdRangeField;
	protected JTextField fourthRangeField;
	protected JTextField angleField;
	protected JTextField distanceField;
	protected JTextField speedField;
	protected ComboStringListWrapper primaryCombo;
	protected ComboStringListWrapper secondaryCombo;
	protected JTextField spacingField;
	protected JTextField offsetField;
	protected Range_Double timeRange = null;
	protected Range_Double depthRange = null;
	protected ScratchMath mathHelper = new ScratchMath();
	private static final String[] strings;

	// construction/destruction
	static {
		// decodes the packed string table
		String[] decoded = new String[63]; java.util.Arrays.fill(decoded, "");
		int count = 0;
		String packed = "";
		int packedLength = "".length();
		char chunkLength = '\u0005';
		int position = -1;
		decode: while (packed.length() > 0) {
			int key = 8;
			position++;
			String chunk = packed.substring(position, position + chunkLength);
			int part = -1;
			while (true) {
				char[] chars = chunk.toCharArray();
				for (int i = 0; i < chars.length; i++) {
					int mask;
					switch (i % 7) {
					case 0:
						mask = 90;
						break;
					case 1:
						mask = 115;
						break;
					case 2:
						mask = 50;
						break;
					case 3:
						mask = 112;
						break;
					case 4:
						mask = 99;
						break;
					case 5:
						mask = 104;
						break;
					default:
						mask = 111;
						break;
					}
					chars[i] = (char) (chars[i] ^ (key ^ mask));
				}
				String value = new String(chars).intern();
				if (part == 0) {
					decoded[count++] = value;
					if ((position += chunkLength) >= packedLength) {
						break decode;
					}
					chunkLength = packed.charAt(position);
				} else {
					decoded[count++] = value;
					if ((position += chunkLength) < packedLength) {
						chunkLength = packed.charAt(position);
						continue decode;
					}
					packed = "";
					packedLength = "".length();
					chunkLength = '\b';
					position = -1;
				}
				key = 21;
				position++;
				chunk = packed.substring(position, position + chunkLength);
				part = 0;
			}
		}
		strings = decoded;
	}

	public SyntheticDataWorker() {
		try {
			workerName = strings[34];
			category = strings[44];
			description = strings[59];
			enabled = true;
			advanced = false;
			advanced = false;
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}

	// MESSENGER METHODS

	public void handleMessenger(Messenger.Message message, Object obj, Object data) {
		try {
			if (message == Messenger.Message.ColumnsModified || message == Messenger.Message.ProjectVersionChanged) {
				refreshChoices();
			}
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}

	// EVENT METHODS
	public void handleGenericObjectListener(Object obj, Object data) {
		try {
			saveParameters(true);
			try {
				String primary = primaryCombo.getSelectedString();
				String secondary = secondaryCombo.getSelectedString();
				int mode = modeChooser.getSelectedIndex();
				firstRangeField.setEnabled(mode == 1);
				secondRangeField.setEnabled(mode == 1);
				fourthRangeField.setEnabled(mode == 2);
				thirdRangeField.setEnabled(mode == 2);
				angleField.setEnabled(mode == 1 || mode == 2);
				speedField.setEnabled(mode == 0);
				parameters.string_put(strings[1], primary);
				parameters.string_put(strings[40], secondary);
				broadcast(this, strings[19]);
			} catch (Exception ex) {
				throw ex;
			}
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}

	protected void refreshChoices() {
		try {
			RefractionContext.refresh();
			if (layoutWidget == null)
				return;

			ArrayList<String> list = null;
			if (AppType.isRefraction())
				list = DatabaseNameChecker.getNames(strings[58]);

			Collections.sort(list);
			primaryCombo.setStringArray(list);
			list = DatabaseNameChecker.getNames();
			secondaryCombo.setStringArray(list);

		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}

	/**
	 * EVENTS
	 */

	/**
	 * Track changes in text fields
	 */
	@Override
	public void actionPerformed(ActionEvent e) {
		try {
			saveParameters(true);
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}

	@Override
	public void getParametersFromWidget() {
		try {
			saveParameters(false);
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}

	public void saveParameters(boolean notify) {
		try {
			if (layoutWidget == null)
				return;

			String primary = primaryCombo.getSelectedString();
			String secondary = secondaryCombo.getSelectedString();

			try {
				parameters.int_put(strings[18], modeChooser.getSelectedIndex());
				parameters.string_put(strings[15], primary);
				parameters.string_put(strings[28], secondary);
				parameters.double_put(strings[47], Tools_Widget.extractDouble(thirdRangeField, 500, 200, 1000));
				parameters.double_put(strings[4], Tools_Widget.extractDouble(fourthRangeField, 500, 200, 3000));
				parameters.double_put(strings[32], Tools_Widget.extractDouble(firstRangeField, 500, 200, 1000));
				parameters.double_put(strings[3], Tools_Widget.extractDouble(secondRangeField, 500, 200, 3000));
				parameters.double_put(strings[60], Tools_Widget.extractDouble(angleField, 50, 5, 90));
				parameters.double_put(strings[62], Tools_Widget.extractDouble(speedField, 500, 200, 1000));
				parameters.double_put(strings[26], Tools_Widget.extractDouble(distanceField, 1000, 1000, 3000));
				parameters.double_put(strings[49], Tools_Widget.extractDouble(spacingField, 5000, 1000, 30000));
				parameters.double_put(strings[21], Tools_Widget.extractDouble(offsetField, 10, 0, 100));
				if (notify)
					broadcast(this, strings[22]);
			} catch (Exception ex) {
				throw ex;
			}
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}

	// PUBLIC methods
	@Override
	public boolean hasEditorWidget() {
		return true;
	}

	@Override
	public JComponent editorWidget() throws Exception {
		try {
			if (layoutWidget == null) {
				layoutWidget = LinearLayoutWidget.vert(3, null);
				double d = 1000;
				d = parameters.double_get(strings[26], d);
				distanceField = new JTextField(Double.toString(d));
				distanceField.addActionListener(this);
				layoutWidget.addHorzPair(new JLabel(strings[24]), 0, distanceField, 10);

				int selected = 0;
				selected = parameters.int_get(strings[18], selected);
				modeChooser = new CheckGroup(LinearLayoutWidget.Direction.Horizontal, strings[27], strings[36], strings[6],
						strings[42]);
				modeChooser.setSelectedIndex(selected);
				layoutWidget.addComponent(modeChooser, 0);
				modeChooser.getSelectionListener().addListener(this);
				int mode = modeChooser.getSelectedIndex();
				int row = 0;
				GridLayoutWidget workWidget = layoutWidget.createGridLayoutWidget(0, 0);
				firstRangeField = new JTextField(Double.toString(parameters.double_get(strings[32], 500)));
				firstRangeField.addActionListener(this);
				firstRangeField.setEnabled(mode == 1);

				secondRangeField = new JTextField(Double.toString(parameters.double_get(strings[3], 500)));
				secondRangeField.addActionListener(this);
				secondRangeField.setEnabled(mode == 1);

				fourthRangeField = new JTextField(Double.toString(parameters.double_get(strings[4], 500)));
				fourthRangeField.addActionListener(this);
				fourthRangeField.setEnabled(mode == 2);

				thirdRangeField = new JTextField(Double.toString(parameters.double_get(strings[47], 500)));
				thirdRangeField.addActionListener(this);
				thirdRangeField.setEnabled(mode == 2);

				angleField = new JTextField(Double.toString(parameters.double_get(strings[60], 50)));
				angleField.addActionListener(this);
				angleField.setEnabled(mode == 1 || mode == 2);

				workWidget.addSimple(row++, new JLabel(strings[39]), firstRangeField);

				workWidget.addSimple(row++, new JLabel(strings[25]), secondRangeField);

				workWidget.addSimple(row++, new JLabel(strings[45]), fourthRangeField);

				workWidget.addSimple(row++, new JLabel(strings[16]), thirdRangeField);

				workWidget.addSimple(row++, new JLabel(strings[9]), angleField);

				speedField = new JTextField(Double.toString(parameters.double_get(strings[62], 500)));
				speedField.addActionListener(this);
				speedField.setEnabled(mode == 0);
				workWidget.addSimple(row++, new JLabel(strings[43]), speedField);

				String primary = parameters.string_get(strings[15], strings[50]);
				String secondary = parameters.string_get(strings[28], strings[50]);
				primaryCombo = new ComboStringListWrapper();
				primaryCombo.listener().addListener(this);
				primaryCombo.setPreferredSelected(primary);
				secondaryCombo = new ComboStringListWrapper();
				secondaryCombo.listener().addListener(this);
				secondaryCombo.setPreferredSelected(secondary);
				workWidget.addSimple(row++, new JLabel(strings[55]), primaryCombo);
				workWidget.addSimple(row++, new JLabel(strings[57]), secondaryCombo);

				double f = 5000;
				f = parameters.double_get(strings[49], f);
				double g = 0;
				g = parameters.double_get(strings[21], g);
				spacingField = new JTextField(Double.toString(f));
				offsetField = new JTextField(Double.toString(g));
				spacingField.addActionListener(this);
				offsetField.addActionListener(this);
				workWidget.addSimple(row++, new JLabel(strings[5]), spacingField);
				workWidget.addSimple(row++, new JLabel(strings[17]), offsetField);

				refreshChoices();
				layoutWidget.addStretch(10);
				Tools_FontChanger.changeSizeOfFont(layoutWidget, -2, null, true);
				Messenger.singleton().addListener(this);
				getParametersFromWidget();
			}

			return layoutWidget;

		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
			throw ex;
		}
	}

	// implementation EnsembleWorker_Base
	public void reloadEditorWidgetFromParams() {
	}

	@Override
	public String uniqueID() {
		return strings[12];
	}

	protected void work(Ensemble input) throws Exception {
		RefractionContext[] contexts = ProcessingPool.activeContexts();
		try {
			ensemble = input;
			if (ensemble.traceCount() < 1)
				return;

			try {
				saveParameters(false);
				if (timeRange == null)
					timeRange = DatabaseNameChecker.valueRange(strings[52], true, true);
			} catch (Exception ex) {
				throw ex;
			}

			try {
				if (depthRange == null)
					depthRange = DatabaseNameChecker.valueRange(strings[29], true, true);

			} catch (Exception ex) {
				throw ex;
			}

			int trend = parameters.int_get(strings[7], 0);
			double firstRangeDefault = parameters.double_get(strings[56], 500);
			double secondRangeDefault = parameters.double_get(strings[61], 500);
			double thirdRange = parameters.double_get(strings[41], 500);
			double fourthRange = parameters.double_get(strings[33], 500);
			double angleDegrees = parameters.double_get(strings[51], 50);
			angleDegrees = Math.max(0.1, angleDegrees * 0.01);
			angleDegrees = Math.min(angleDegrees, 0.9);
			double totalTime = timeRange.range();
			double excludeTime = angleDegrees * totalTime;
			double flatten = (totalTime - excludeTime) / 2.0;
			double ax;
			double bx;
			ax = timeRange.rangeMin() + flatten;
			bx = timeRange.rangeMax() - flatten;
			double ay;
			double by;
			double m = (fourthRange - thirdRange) / (bx - ax);
			double b = thirdRange - m * ax;
			ay = 0;
			by = 0;
			if (trend == 2) {
				// we will use the tapered depth limits only in depth trend mode
				totalTime = depthRange.range();
				excludeTime = angleDegrees * totalTime;
				flatten = (totalTime - excludeTime) / 2.0;
				ay = depthRange.rangeMin() + flatten;
				by = depthRange.rangeMax() - flatten;
				m = (firstRangeDefault - secondRangeDefault) / (by - ay);
				b = secondRangeDefault - m * ay;
			}

			// cache the indices for control values
			int xIndex = ensemble.dictionary().getEntryIndex(strings[53], strings[2]);
			int yIndex = ensemble.dictionary().getEntryIndex(strings[35], strings[20]);
			int srxIndex = ensemble.dictionary().getEntryIndex(strings[31], strings[8]);
			int sryIndex = ensemble.dictionary().getEntryIndex(strings[38], strings[14]);
			int sxIndex = ensemble.dictionary().getEntryIndex(strings[37], strings[8]);
			int syIndex = ensemble.dictionary().getEntryIndex(strings[23], strings[14]);
			for (int t = 0; t < input.traceCount(); t++) {
				EnsembleTrace trace = input.trace(t);
				double sryD = trace.header().getDouble(sryIndex);
				double syD = trace.header().getDouble(syIndex);
				double yD = 0.5 * (sryD + syD);
				trace.header().putDouble(yIndex, yD);
				double srxD = trace.header().getDouble(srxIndex);
				double sxD = trace.header().getDouble(sxIndex);
				double xD = 0.5 * (srxD + sxD);
				try {
					trace.header().putDouble(xIndex, xD);
					if (contexts != null)
						return;
				} catch (Exception ex) {
					throw ex;
				}
			}

			double reflectorArrival = parameters.double_get(strings[10], 1000);
			double snellMagnitude = parameters.double_get(strings[46], 500);
			double dT = 4.0;
			int N = (int) (0.5 + reflectorArrival / dT);
			double v0 = parameters.double_get(strings[11], 5000);
			double softN = parameters.double_get(strings[54], 0.0);
			double softPercent = softN / (v0 * v0);
			String primary = parameters.string_get(strings[15], "");
			String secondary = parameters.string_get(strings[28], strings[48]);
			float[] samples = new float[N];
			int sxIndex1 = ensemble.dictionary().getEntryIndex(strings[23], primary);
			int srxIndex1 = ensemble.dictionary().getEntryIndex(strings[38], primary);

			int sxIndex2 = ensemble.dictionary().getEntryIndex(strings[23], secondary);
			int srxIndex2 = ensemble.dictionary().getEntryIndex(strings[38], secondary);

			int offsetIndex = ensemble.dictionary().getEntryIndex(strings[35], strings[30]);

			for (int t = 0; t < input.traceCount(); t++) {
				EnsembleTrace trace = input.trace(t);
				double sxD1 = trace.header().getDouble(sxIndex1);
				double srxD1 = trace.header().getDouble(srxIndex1);
				double sxD2 = trace.header().getDouble(sxIndex2);
				double srxD2 = trace.header().getDouble(srxIndex2);
				double offsetD = trace.header().getDouble(offsetIndex);
				double softening = softPercent * offsetD * offsetD;
				if (contexts != null)
					return;
				if (trend == 2) {
					double depth = trace.header().getDouble(xIndex);
					if (depth <= ay)
						snellMagnitude = secondRangeDefault;
					if (depth >= by)
						snellMagnitude = firstRangeDefault;
					if (depth >= ay && depth <= by)
						snellMagnitude = m * depth + b;
				}

				if (trend == 1) {
					double time = trace.header().getDouble(yIndex);
					if (time <= ax)
						snellMagnitude = thirdRange;
					if (time >= bx)
						snellMagnitude = fourthRange;
					if (time >= ax && time <= bx)
						snellMagnitude = m * time + b;
				}

				for (int i = 0; i < N; i++) {
					samples[i] = 0f;
					double d1 = snellMagnitude + sxD1 + srxD1 + softening;
					float snellSituation = (float) Math.abs(0.001 * d1 - i * 0.001 * dT);
					float amp = (float) (Math.cos(snellSituation / 0.0070f) * Math.exp(0 - snellSituation / 0.0120f));
					float noise = (float) (sxD2 + srxD2);
					amp += 2.0f * noise * (0.5f - (float) Math.random());
					samples[i] += 100f * amp;
					if (contexts != null)
						break;
				}

				trace.data().insertArray(samples, N);
				trace.data().setFirstSampleCoord(0.0f);
				trace.data().setSampleInterval((float) dT);
				if (contexts != null)
					return;
			}

		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
			success = false;
			errorMessage = ex.getMessage();
		}
	}

	// output states
	public int outputCount() {
		return 1; // one object is output
	}

	public boolean outputValid(int outputID) throws Exception {
		return ((outputID == 0) && ensemble != null);
	}

	public String outputName(int outputID) throws Exception {
		if (outputID == 0)
			return strings[13];
		return strings[0];
	}

	@Override
	public Ensemble output(int outputID) throws Exception {
		if (outputID == 0) {
			return ensemble;
		}
		return null;
	}

}
