/*
 * Modal dialog that reads a trace-table column, filter text, velocity, frequency, depth and
 * window, scans the survey's trace table into a grid, remaps each grid value into a window around
 * the depth and applies the result. The static initializer fills the shared label table by
 * XOR-decoding packed strings before any instance exists. The constructor builds the layout from
 * those labels, fills the column combo from the trace table and shows the dialog. OK runs
 * applyCorrection, whose scan reports progress back through setPercentDone, then sets accepted and
 * disposes.
 */
package com.BrasaLin.Windows.Refraction.DelayTime;

import com.SoldeBex.Data.TraceTable.ITraceTableScannerMonitor;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Shared.ComboStringListWrapper;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JProgressBar;
import javax.swing.JTextField;

import com.BrasaLin.Data.TraceTable.TraceTableScan;
import com.BrasaLin.Math.SurveyGrid;
import com.BrasaLin.Refraction.RefractionContext;

public class DelayTimeApplyDialog extends JDialog implements ActionListener, GenericObjectListener.Listener, ITraceTableScannerMonitor {

	protected RefractionContext survey;
	protected ComboStringListWrapper columnCombo = new ComboStringListWrapper();
	protected JTextField velocityField, 
						 frequencyField, 
						 filterField, 
						 depthField, 
						 windowField;

	protected JButton okButton, cancelButton;
	/**
	 * Shared by all instances; the constructor reads indices 0 to 15 from it, so decoding must
	 * fill at most the 16 slots allocated here.
	 */
	private static final String[] labels;

	static {

		String[] decoded = new String[16]; java.util.Arrays.fill(decoded, "");
		int count = 0;
		// The second call starts at the count returned by the first, so both groups land in one
		// contiguous run of the array.
		count = decodeLabels("", '\u0012', 73, decoded, count);
		decodeLabels("", '\u0012', 41, decoded, count);
		labels = decoded;
	}

	protected JProgressBar progressBar = new JProgressBar();
	public boolean accepted;

	/**
	 * Splits a_packed into segments: the first has length a_firstLength, and each later one is
	 * preceded by a char giving its length. Each segment is decoded with a_key and stored from
	 * a_count onward, and the next free index is returned. At least one slot is always written,
	 * and overrunning a_target throws during class initialization.
	 */
	static private int decodeLabels(String a_packed, char a_firstLength, int a_key, String[] a_target, int a_count) {

		int length = a_firstLength;
		int position = 0;

		while (true) {

			// Math.min clips a final segment whose declared length runs past the end of the
			// string.
			a_target[a_count++] = decodeLabel(a_packed.substring(position, Math.min(position + length, a_packed.length())), a_key);
			position += length;

			if (position >= a_packed.length()) {

				return a_count;
			}

			//
			// Each following segment is prefixed by its length.
			//
			length = a_packed.charAt(position);
			position++;
		}
	}

	static private String decodeLabel(String a_segment, int a_key) {

		char[] chars = a_segment.toCharArray();

		for (int iChar = 0; iChar < chars.length; iChar++) {

			// XOR is its own inverse, and the mask changes with the position, so the same key
			// yields a different pattern at each index.
			chars[iChar] = (char) (chars[iChar] ^ (a_key ^ labelMask(iChar)));
		}

		// intern returns the pooled instance, so equal labels share one String.
		return new String(chars).intern();
	}

	/**
	 * Cycles through seven fixed values by index modulo 7.
	 */
	static private int labelMask(int a_index) {

		switch (a_index % 7) {
			case 0:
				return 2;
			case 1:
				return 101;
			case 2:
				return 117;
			case 3:
				return 47;
			case 4:
				return 93;
			case 5:
				return 97;
			default:
				return 45;
		}
	}

	public DelayTimeApplyDialog() {

		accepted = false;

		try {

			velocityField = new JTextField(labels[8]);
			frequencyField = new JTextField(labels[12]);
			filterField = new JTextField(labels[7]);
			depthField = new JTextField(labels[13]);
			windowField = new JTextField(labels[2]);

			okButton = new JButton(labels[5]);
			cancelButton = new JButton(labels[9]);

			survey = RefractionContext.getInstance();

			this.getContentPane().setLayout(new BorderLayout());
			GridLayoutWidget gridLayoutWidget = new GridLayoutWidget(3, null);
			int row = 0;
			gridLayoutWidget.addSimple(row++, new JLabel(labels[1]), columnCombo);
			gridLayoutWidget.addSimple(row++, new JLabel(labels[10]), velocityField);
			gridLayoutWidget.addSimple(row++, new JLabel(labels[15]), frequencyField);
			gridLayoutWidget.addSimple(row++, new JLabel(labels[14]), filterField);
			gridLayoutWidget.addSimple(row++, new JLabel(labels[11]), depthField);
			gridLayoutWidget.addSimple(row++, new JLabel(labels[0]), windowField);

			ArrayList<String> columns = this.survey.getTraceTableWrapper().traceTable().columns();
			columnCombo.setStringArray(columns);

			LinearLayoutWidget buttonLayoutWidget = new LinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 3, null);
			buttonLayoutWidget.addComponent(okButton, 0);
			buttonLayoutWidget.addComponent(cancelButton, 0);
			buttonLayoutWidget.addComponent(progressBar, 10);

			okButton.addActionListener(this);
			cancelButton.addActionListener(this);
			this.getContentPane().add(gridLayoutWidget, labels[4]);
			this.getContentPane().add(buttonLayoutWidget, labels[3]);
			// Application modality makes setVisible below block until the dialog is disposed, so
			// the constructor returns only after OK, Cancel or a window close has been handled.
			this.setModalityType(ModalityType.APPLICATION_MODAL);
			this.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
			this.pack();
			this.setTitle(labels[6]);
			this.setLocationRelativeTo(null);

			this.setVisible(true);
			this.requestFocus();
		}
		catch (Exception ee) {
			
			ExceptionMonitor.add(ee);
		}
	}

	public void handleGenericObjectListener(Object source, Object payload) {

	}

	@Override
	public void setPercentDone(double a_percentDone) {

		try {

			//
			// Set range.
			//
			a_percentDone = Math.max(a_percentDone, 0.00);
			// The value is clamped to 0 through 99.99 and then scaled by 10, so 45.678 becomes
			// 456.
			a_percentDone = Math.min(a_percentDone, 99.99);

			//
			// Display.
			//
			progressBar.setValue((int) (10 * a_percentDone));
			// applyCorrection runs on the event thread, so the bar is repainted synchronously here
			// rather than waiting for a queued repaint.
			progressBar.paintImmediately(0, 0, 500, 30);
		}
		catch (Exception ee) {
			
			ExceptionMonitor.add(ee);
		}
	}

	public void setMessage(String a_message) {

	}

	protected void applyCorrection() {

		RefractionContext[] survey = RefractionHelper.getContexts();

		try {

			//
			// Extract.
			//
			double frequency = Tools_Widget.extractDouble(frequencyField, 500, 100, 2000);
			double velocity = Tools_Widget.extractDouble(velocityField, 140, 1, 5000);
			double depth = Tools_Widget.extractDouble(depthField, 3000, 300, 19000);
			double windows = Tools_Widget.extractDouble(windowField, 100, 1, 2000);
			String filter = filterField.getText();
			String column = columnCombo.getSelectedString();

			//
			// Construct.
			//
			TraceTableScan reflectionCorrection = new TraceTableScan(this.survey.getTraceTableWrapper().traceTable(), column, filter, velocity, frequency, this.survey.createGrid(frequency, frequency, frequency));
			// Passing this dialog as the monitor routes scan progress to setPercentDone.
			reflectionCorrection.scanCounting(this.survey.getTraceTableWrapper().traceTable(), this, true);

			//
			// Modify.
			//
			SurveyGrid grid = reflectionCorrection.getGrid();
			// Results are confined to depth plus or minus two windows; with depth 3000 and windows
			// 100 that is 2800 to 3200.
			double depthMin = depth - 2 * windows;
			double depthMax = depth + 2 * windows;
			float depthRef = grid.getReferenceValue();
			float multiplier = grid.ay;

			float[][] correction = grid.getValues();

			for (int iInline = 0; iInline < grid.numInline(); iInline++) {

				if (survey == null) {

					return;
				}

				for (int iCrossline = 0; iCrossline < grid.numCrossline(); iCrossline++) {

					double t1 = correction[iInline][iCrossline] - depthRef;
					// Each value becomes depth plus windows times its offset from the grid
					// reference divided by grid.ay. For example, depth 3000, windows 100, offset 5
					// and ay 2 give 3000 + 100 * 5 / 2 = 3250, which the next lines clamp to 3200.
					double t2 = depth + windows * t1 / multiplier;
					t2 = Math.min(t2, depthMax);
					t2 = Math.max(t2, depthMin);
					correction[iInline][iCrossline] = (float) t2;
				}
			}

			//
			// Apply.
			//
			reflectionCorrection.apply();

		}
		catch (Exception ee) {
			
			ExceptionMonitor.add(ee);
		}
	}

	@Override
	public void actionPerformed(ActionEvent e) {

		try {

			// applyCorrection logs its own exceptions, so accepted becomes true even when the
			// correction failed. Cancel and a window close dispose without setting it.
			if (e.getSource() == okButton) {

				applyCorrection();
				accepted = true;
				this.dispose();
			}

			if (e.getSource() == cancelButton) {

				this.dispose();
			}

		} catch (Exception ee) {
			
			ExceptionMonitor.add(ee);
		}
	}
}
