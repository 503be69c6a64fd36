package com.BrasaLin.Windows.Synthetic;

import com.SoldeBex.Shared.ExceptionMonitor;

import java.awt.BorderLayout;

import javax.swing.JFrame;

@SuppressWarnings("serial")
public class SyntheticFrame extends JFrame{
	
	protected SplitPanel mainPanel;
	
	public SyntheticFrame(){
	try {
			mainPanel = new SplitPanel();
			getContentPane().setLayout(new BorderLayout());
			getContentPane().add(mainPanel, labelTexts[0]);
			setSize(1100, 950);
			setLocationRelativeTo(null);
			setTitle(labelTexts[1]);
			setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		} catch (final Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}

private static final String[] labelTexts;

// decodes the obfuscated label texts, stored as length-prefixed chunks
static {
	String[] decoded = new String[2]; java.util.Arrays.fill(decoded, "");
	int count = 0;
	String data = "";
	int length = data.length();
	char chunkLength = '\u0006';
	int key = 4;
	int position = -1;
	while (data.length() > 0) {
		position++;
		char[] chars = data.substring(position, position + chunkLength).toCharArray();
		for (int index = 0; index < chars.length; index++) {
			int mask;
			switch (index % 7) {
			case 0:
				mask = 94;
				break;
			case 1:
				mask = 27;
				break;
			case 2:
				mask = 114;
				break;
			case 3:
				mask = 98;
				break;
			case 4:
				mask = 6;
				break;
			case 5:
				mask = 13;
				break;
			default:
				mask = 126;
				break;
			}
			chars[index] = (char) (chars[index] ^ (key ^ mask));
		}
		decoded[count++] = new String(chars).intern();
		if ((position += chunkLength) >= length) {
			break;
		}
		chunkLength = data.charAt(position);
	}
	labelTexts = decoded;
}
}
