/*
 * Base of small modal input dialogs. A subclass passes labels and starting values to ask, which
 * builds a form of text fields, blocks until OK, Cancel or the window's close, and returns whether
 * OK was pressed. The fields stay in the fields array, so the subclass reads the edited texts
 * after ask returns.
 */
package com.BrasaLin.Windows.Refraction;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.SharedApplicationData;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JTextField;

/**
 * The modal dialog of the binning window's grid editors (SegyImportWidget, RotatedGridEditor):
 * labelled text fields with OK and Cancel.
 */
public class FieldsDialog extends JDialog implements ActionListener
{
	protected JTextField[] fields;
	protected JButton okButton = new JButton("OK");
	protected JButton cancelButton = new JButton("Cancel");
	public boolean confirmed = false;

	protected FieldsDialog(String title)
	{
		// The third argument makes the dialog modal over the application frame, which is why
		// setVisible in ask blocks.
		super(SharedApplicationData.singleton().appFrame(), title, true);
	}

	/** Shows the fields (labels, values) until OK or Cancel closes the dialog; true for OK. */
	protected boolean ask(String[] labels, String[] values)
	{
		GridLayoutWidget form = new GridLayoutWidget(3, null);
		// values must have at least as many entries as labels; field i starts with values[i].
		fields = new JTextField[labels.length];
		for (int i = 0; i < labels.length; i++)
		{
			fields[i] = new JTextField(values[i], 12);
			form.addSimple(i, new JLabel(labels[i]), fields[i]);
		}
		LinearLayoutWidget buttons = new LinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 3, null);
		buttons.addStretch(10);
		buttons.addComponent(okButton, 0);
		buttons.addComponent(cancelButton, 0);
		okButton.addActionListener(this);
		cancelButton.addActionListener(this);
		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(form, BorderLayout.CENTER);
		getContentPane().add(buttons, BorderLayout.SOUTH);
		setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
		pack();
		setLocationRelativeTo(null);
		setVisible(true);
		// Reached only once the dialog is closed. Closing it with the window's close box runs no
		// button, so confirmed keeps its prior value, which is false on a first ask.
		return confirmed;
	}

	@Override
	public void actionPerformed(ActionEvent e)
	{
		try
		{
			// Cancel sets confirmed to false explicitly, so only OK makes ask return true.
			confirmed = e.getSource() == okButton;
			dispose();
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}
}
