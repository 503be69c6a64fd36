/*
 * A modal dialog that collects three velocities, two datum depths and an output path, then runs a
 * ShotExport through the shared RefractionContext. The constructor reads a value range, shows its
 * whole-number bounds, seeds the depth fields from its minimum, lays out the widgets and shows
 * itself. actionPerformed handles the browse, export and cancel buttons. All label texts come from
 * the static labelTexts array.
 */
package com.BrasaLin.Windows.Synthetic;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Shared.Range_Double;
import com.SoldeBex.Tools.Tools_Chooser;
import com.SoldeBex.Tools.Tools_FontChanger;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Action.Export.ShotExport;
import com.BrasaLin.Refraction.RefractionContext;
import com.BrasaLin.Refraction.DatabaseNameChecker;
import com.BrasaLin.Windows.Shared.FileChooserWidget;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.WindowConstants;

@SuppressWarnings("serial")
public class SyntheticExportDialog extends JDialog implements ActionListener, GenericObjectListener.Listener {

	/**
	 * These initializers can read labelTexts even though it is declared further down, because the
	 * static initializer finishes when the class loads, before any instance is built.
	 */
	protected JButton exportButton = new JButton(labelTexts[4]);
	protected JButton cancelButton = new JButton(labelTexts[19]);
	protected JTextField firstValueField = new JTextField(labelTexts[1]);
	protected JTextField secondValueField = new JTextField(labelTexts[5]);
	protected JTextField thirdValueField = new JTextField(labelTexts[20]);
	protected JTextField fourthValueField = new JTextField(labelTexts[6]);
	protected JTextField fifthValueField = new JTextField(labelTexts[11]);
	protected JTextField outputPathField = new JTextField("");
	protected FileChooserWidget optionsPanel;
	protected JButton browseButton;
	
	//the range for the data being exported,given the elevation range
	protected Range_Double dataRange;

	public SyntheticExportDialog() {
		try {
			getContentPane().setLayout(new BorderLayout());
			dataRange = DatabaseNameChecker.valueRange(labelTexts[21], true, true);
			// Despite its name, this holds the range minimum, and both depth defaults below are
			// offsets from it: a minimum of 1000 gives 800.0 and 200.0.
			double midElevation = dataRange.rangeMin();
			String firstElevation = Integer.toString((int) dataRange.rangeMin());
			String lastElevation = Integer.toString((int) dataRange.rangeMax());
			String rangeLabelText = firstElevation + labelTexts[14] + lastElevation;
			
			LinearLayoutWidget optionsLayout = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical,
					0, null);
			JLabel mainLabel = optionsLayout.createLabel(labelTexts[3], 0, 0);
			mainLabel.setForeground(Color.blue);

			int spacing = 0;
			GridLayoutWidget grid = optionsLayout.createGridLayoutWidget(3, labelTexts[7], spacing);
			int row = 0;
			// Rows are numbered by the post-increment, so reordering these lines reorders the
			// grid.
			grid.addSimple(row++, new JLabel(labelTexts[12]), firstValueField);
			grid.addSimple(row++, new JLabel(labelTexts[16]), new JLabel(rangeLabelText));
			grid.addSimple(row++, new JLabel(labelTexts[18]), fourthValueField);
			grid.addSimple(row++, new JLabel(labelTexts[0]), secondValueField);
			grid.addSimple(row++, new JLabel(labelTexts[17]), fifthValueField);
			grid.addSimple(row++, new JLabel(labelTexts[13]), thirdValueField);

			//set default of data
			fourthValueField.setText(Double.toString(midElevation - 200.0));
			fifthValueField.setText(Double.toString(midElevation - 800.0));
			
			LinearLayoutWidget outputPathLayout = optionsLayout.createHorizontal(3, labelTexts[22], spacing);
			outputPathLayout.addComponent(outputPathField, 10);
			// The path field is disabled, so a path gets in only through the browse button.
			outputPathField.setEnabled(false);
			browseButton = outputPathLayout
					.createButton(labelTexts[2], this, 0);
			
			LinearLayoutWidget buttonLayout = new LinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 3,
					null);
			buttonLayout.addComponent(exportButton, 0);
			buttonLayout.addComponent(cancelButton, 0);
			exportButton.addActionListener(this);
			cancelButton.addActionListener(this);
			
			buttonLayout.addStretch(10);
			
			getContentPane().add(optionsLayout, labelTexts[8]);
			getContentPane().add(buttonLayout, labelTexts[9]);

			Tools_FontChanger.changeSizeOfFont(buttonLayout, -2,
					null, true);
			Tools_FontChanger.changeSizeOfFont(optionsLayout, -2,
					null, true);
			
			// Because the dialog is application modal, setVisible further down blocks this
			// constructor until the dialog is disposed.
			setModalityType(ModalityType.APPLICATION_MODAL);
			setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
			pack();
			// Keeps the height that pack computed but fixes the width at 400 pixels.
			setSize(400, (int) getSize().height);
			setTitle(labelTexts[15]);
			setLocationRelativeTo(null);
			setVisible(true);
			requestFocus();
		} catch (Exception ex) {
			// Any exception is only recorded, so a failure partway leaves a partly built dialog.
			ExceptionMonitor.add(ex);
		}
	}

	protected boolean isAccepted() {
		return true;
	}

	@Override
	public void handleGenericObjectListener(final Object sender,
			final Object argument) {
	}

	@Override
	public void actionPerformed(final ActionEvent ae) {
		try{
			if (ae.getSource() == browseButton) {
				String fileName = Tools_Chooser.getSaveFileName(labelTexts[10]);
				// A null name leaves any earlier path in place.
				if (fileName == null) return;
				outputPathField.setText(fileName);
				return;
			} else if(ae.getSource() == exportButton){
				RefractionContext rc = RefractionContext.getInstance();
				double sliderValue = dataRange.rangeMin();				
				ShotExport shot = new ShotExport();
				// The fields must be read in this order because each bound is computed from the
				// value just read: a near velocity of 3000 gives the mid field the bounds 3300 and
				// 13000.
				shot.velocityNear = Tools_Widget.extractDouble(firstValueField,
						3000.0, 300.0, 10000.0);
				shot.velocityMid = Tools_Widget.extractDouble(
							secondValueField, 6000.0,
							shot.velocityNear + 300.0, shot.velocityNear + 10000.0);						
				shot.velocityFar = Tools_Widget.extractDouble(thirdValueField,
						8000.0, shot.velocityMid + 300.0,
						shot.velocityMid + 10000.0);
						// Top depth bounds hang off the range minimum: a minimum of 500 gives
						// -1500 and 400; the bottom depth then gets bounds 2000 and 100 below the
						// top.
						shot.datumTop = Tools_Widget.extractDouble(
							fourthValueField, -2000.0, sliderValue - 2000.0,
							sliderValue- 100.0);						
						shot.datumBottom = Tools_Widget.extractDouble(
							fifthValueField, -4000.0, shot.datumTop - 2000.0,
							shot.datumTop - 100.0);
						shot.fileName = outputPathField.getText();
						// With no path chosen, the click returns without running the action, and
						// the dialog stays open.
						if(shot.fileName.isEmpty()) return;
						
						rc.runAction(shot);
				dispose();
			} 
			// Only the cancel button reaches this dispose, since every other source returns first.
			if (ae.getSource() != cancelButton)return;
				dispose();
		}catch(final Exception ex){
			ExceptionMonitor.add(ex);
		}
	}
	
	private static final String[] labelTexts;

	// decodes the obfuscated label texts, stored in two length-prefixed segments
	static {
		// Every slot starts as an empty string, so any entry the loop does not fill is still
		// non-null.
		String[] decoded = new String[23]; java.util.Arrays.fill(decoded, "");
		int count = 0;
		String[] segments = new String[] { "", "" };
		// Each segment gives the length of its first chunk here, and every later chunk length is
		// the character stored just after the previous chunk.
		char[] firstLengths = new char[] { '\u0018', '\t' };
		int[] keys = new int[] { 12, 62 };
		for (int segment = 0; segment < segments.length; segment++) {
			String data = segments[segment];
			int length = data.length();
			char chunkLength = firstLengths[segment];
			int key = keys[segment];
			int position = -1;
			while (data.length() > 0) {
				// Moves past the length character, or from -1 to 0 on the first chunk.
				position++;
				char[] chars = data.substring(position, position + chunkLength).toCharArray();
				for (int index = 0; index < chars.length; index++) {
					int mask;
					switch (index % 7) {
					case 0:
						mask = 62;
						break;
					case 1:
						mask = 116;
						break;
					case 2:
						mask = 48;
						break;
					case 3:
						mask = 44;
						break;
					case 4:
						mask = 64;
						break;
					case 5:
						mask = 109;
						break;
					default:
						mask = 72;
						break;
					}
					// Each character is XORed with the segment key combined with a mask that
					// repeats every seven characters.
					chars[index] = (char) (chars[index] ^ (key ^ mask));
				}
				decoded[count++] = new String(chars).intern();
				// Moves past the chunk, and ends the segment once the position reaches its length.
				if ((position += chunkLength) >= length) {
					break;
				}
				chunkLength = data.charAt(position);
			}
		}
		labelTexts = decoded;
	}

}
