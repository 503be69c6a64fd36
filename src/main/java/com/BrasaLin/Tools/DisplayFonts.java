package com.BrasaLin.Tools;

import java.awt.Font;

/**
 * Fonts shared by the windows.
 */
public class DisplayFonts
{
	/** font of the items of the table menus */
	public static final Font menuFont = new Font(Font.DIALOG, Font.PLAIN, 11);
}
