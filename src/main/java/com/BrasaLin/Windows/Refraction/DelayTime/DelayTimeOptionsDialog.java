package com.BrasaLin.Windows.Refraction.DelayTime;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JTextField;

import com.BrasaLin.Refraction.RefractionContext;
import com.BrasaLin.Refraction.DelayTime.DelayTimeCounter;
import com.BrasaLin.Refraction.DelayTime.DelayTimeMethod;
import com.BrasaLin.Refraction.DelayTime.DelayTimeMethod.Option;
import com.BrasaLin.Refraction.DelayTime.DelayTimeModel;
import com.BrasaLin.Windows.Shared.CheckGroup;

public class DelayTimeOptionsDialog extends JDialog implements ActionListener, GenericObjectListener.Listener {

	protected RefractionContext survey;
	protected DelayTimeCounter delayTimeSettings;
	protected DelayTimeModel delayTimeResult;

	protected JTextField velocityField, angleField, toleranceField;
	protected JCheckBox upholeCheckBox, applyCheckBox;

	protected CheckGroup optionChooser, methodChooser;
	protected JButton okButton, cancelButton;

	private static final String[] labels;

	static {

		String[] decoded = new String[20]; java.util.Arrays.fill(decoded, "");
		int count = 0;
		count = decodeLabels("", '\u0002', 56, decoded, count);
		decodeLabels("", '\u0014', 86, decoded, count);
		labels = decoded;
	}

	public boolean accepted;

	static private int decodeLabels(String a_packed, char a_firstLength, int a_key, String[] a_target, int a_count) {

		int length = a_firstLength;
		int position = 0;

		while (true) {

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

			chars[iChar] = (char) (chars[iChar] ^ (a_key ^ labelMask(iChar)));
		}

		return new String(chars).intern();
	}

	static private int labelMask(int a_index) {

		switch (a_index % 7) {
			case 0:
				return 10;
			case 1:
				return 18;
			case 2:
				return 13;
			case 3:
				return 60;
			case 4:
				return 78;
			case 5:
				return 16;
			default:
				return 76;
		}
	}

	public boolean isApplyChecked() {
		return applyCheckBox.isSelected();
	}

	public double getTolerance() {
		return Tools_Widget.extractDouble(toleranceField, 2, 1, 100);
	}

	public double getVelocity() {

		return Tools_Widget.extractDouble(velocityField, 1000, 1, 20000);
	}

	public double getAngle() {
		return Tools_Widget.extractDouble(angleField, 30, 1, 100);
	}

	public Option getMethod() {

		if (methodChooser.getSelectedIndex() == 1) {

			return Option.JustUseUpholeTime;
		}

		if (methodChooser.getSelectedIndex() == 2) {
			
			return Option.None;
		}
		
		return Option.SoftwareDeterminesBest;
	}

	public boolean isUpholeSelected() {

		try {

			return (this.optionChooser.getSelectedIndex() == 1);
		}
		catch (Exception ee) {

			ExceptionMonitor.add(ee);
		}

		return false;
	}

	public DelayTimeOptionsDialog() {

		accepted = false;

		try {

			velocityField = new JTextField(labels[5]);
			angleField = new JTextField(labels[0]);
			upholeCheckBox = new JCheckBox(labels[10]);
			toleranceField = new JTextField(labels[15]);
			applyCheckBox = new JCheckBox(labels[8]);

			okButton = new JButton(labels[3]);
			cancelButton = new JButton(labels[11]);

			survey = RefractionContext.getInstance();
			delayTimeSettings = survey.getDelayTimeCounter();
			delayTimeResult = delayTimeSettings.getModel();

			this.getContentPane().setLayout(new BorderLayout());
			LinearLayoutWidget linearLayoutWidget = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 0, null);

			JLabel forest = new JLabel(labels[12]);
			linearLayoutWidget.addComponent(forest, 0);
			forest.setForeground(Color.red);
			linearLayoutWidget.addComponent(new JLabel(labels[1]), 0);

			GridLayoutWidget gridLayoutWidget = linearLayoutWidget.createGridLayoutWidget(0, labels[18], 0);
			int row = 0;
			gridLayoutWidget.addSimple(row++, new JLabel(labels[16]), velocityField);
			gridLayoutWidget.addSimple(row++, new JLabel(labels[13]), angleField);
			gridLayoutWidget.addSimple(row++, new JLabel(""), applyCheckBox);
			gridLayoutWidget.addSimple(row++, new JLabel(labels[17]), toleranceField);
			applyCheckBox.setSelected(true);

			//
			// Methods.
			//
			Option[] methodOptions = Option.values();
			methodChooser = new CheckGroup(LinearLayoutWidget.Direction.Vertical, labels[19], methodOptions[0].Description, methodOptions[1].Description, methodOptions[2].Description);

			linearLayoutWidget.addComponent(methodChooser, 0);

			//
			// Options.
			//
			optionChooser = new CheckGroup(LinearLayoutWidget.Direction.Vertical, labels[2], labels[6], labels[14]);

			//
			// Layout.
			//
			linearLayoutWidget.addComponent(optionChooser, 0);

			LinearLayoutWidget buttonLayoutWidget = new LinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 3, null);
			buttonLayoutWidget.addComponent(okButton, 0);
			buttonLayoutWidget.addComponent(cancelButton, 0);
			buttonLayoutWidget.addStretch(10);

			okButton.addActionListener(this);
			cancelButton.addActionListener(this);
			this.getContentPane().add(linearLayoutWidget, labels[7]);
			this.getContentPane().add(buttonLayoutWidget, labels[4]);
			this.setModalityType(ModalityType.APPLICATION_MODAL);
			this.setDefaultCloseOperation(JDialog.HIDE_ON_CLOSE);
			this.pack();
			this.setTitle(labels[9]);

			this.setLocationRelativeTo(null);
		}
		catch (Exception ee) {

			ExceptionMonitor.add(ee);
		}
	}

	public void open() {

		try {

			accepted = false;
			Option old = this.survey.getDelayTimeOption();
			int index = DelayTimeMethod.toIndex(old);
			methodChooser.setSelectedIndex(index);

			this.setVisible(true);
			requestFocus();
		}
		catch (Exception ee) {

			ExceptionMonitor.add(ee);
		}
	}

	public void handleGenericObjectListener(Object source, Object payload) {

	}

	@Override
	public void actionPerformed(ActionEvent e) {

		try {

			if (e.getSource() == okButton) {

				int index = methodChooser.getSelectedIndex();
				Option newOption = DelayTimeMethod.fromIndex(index);
				survey.setDelayTimeOption(newOption);
				accepted = true;
				dispose();
			}

			if (e.getSource() == cancelButton) {

				dispose();
			}
		}
		catch (Exception ee) {

			ExceptionMonitor.add(ee);
		}
	}
}
