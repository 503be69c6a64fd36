/*
 * Shows a modal dialog that lets the user view and change the stored user name in
 * SharedApplicationData. loadNativeLibrary calls promptEchosUser when no name is stored and reads
 * the name again afterwards. The dialog title and field label come from a table filled once by the
 * static block.
 */
package com.BrasaLin.Echos;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.SharedApplicationData;

import java.awt.Dimension;
import java.awt.GridLayout;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class EchosUserDialog 
{
	private static final String[] dialogLabels;

	// labels are stored as length-prefixed chunks, each chunk XOR-obscured
	static
	{
		String[] decoded = new String[2]; java.util.Arrays.fill(decoded, "");
		int count = 0;
		String packed = "";
		int packedLength = packed.length();
		int chunkLength = 15;
		int position = 0;
		int[] mask = {54, 30, 41, 116, 108, 55, 119};
		// The loop runs only for non-empty input. Entries it never reaches keep the empty string
		// from Arrays.fill.
		while (packed.length() > 0)
		{
			// There is no Math.min guard here, so every chunk length must fit inside packed, or
			// substring throws and class initialization fails.
			char[] chars = packed.substring(position, position + chunkLength).toCharArray();
			for (int k = 0; k < chars.length; k++)
			{
				chars[k] = (char) (chars[k] ^ (100 ^ mask[k % 7]));
			}
			decoded[count++] = new String(chars).intern();
			position += chunkLength;
			if (position >= packedLength)
			{
				break;
			}
			chunkLength = packed.charAt(position);
			position++;
		}
		dialogLabels = decoded;
	}

	
	public static void promptEchosUser()
	{
		try
		{
			String askPrompt = dialogLabels[1];
			JLabel label = new JLabel(askPrompt);
			String currentValue = SharedApplicationData.singleton().getEchosUser();
			JPanel panel = new JPanel(new GridLayout(1, 2, 10, 10)); // Rows, columns, X/Y padding
			panel.setPreferredSize(new Dimension(400, 50));
			JTextField inputField = new JTextField(currentValue);
			panel.add(label);
			panel.add(inputField);
			String title = dialogLabels[0];
			int result = JOptionPane.showConfirmDialog(null, panel, title, JOptionPane.OK_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE);
			// Only OK stores the text, even if it is blank. Cancel or closing the dialog leaves
			// the stored name as it was.
			if (result == JOptionPane.OK_OPTION)
			{
				String newValue = inputField.getText();
				SharedApplicationData.singleton().setEchosUser(newValue);
			}
		}
		catch (Exception ex)
		{
			// Errors are recorded rather than thrown, so the caller sees only an unchanged name.
			ExceptionMonitor.add(ex);
		}
	}
}
