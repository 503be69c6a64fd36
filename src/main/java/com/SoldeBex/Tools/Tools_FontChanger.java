/*
 * Grows or shrinks fonts by a number of points, for one component or for a whole tree of them.
 * Every overload derives a font of size getSize2D() + delta. The two longer ones go through
 * change, which resizes the children before the parent and, when asked, also resizes the title
 * font of a titled border. When a font is given, it replaces each component's own font as the
 * base, so every component in the tree ends up the same size.
 */
package com.SoldeBex.Tools;

import java.awt.Component;
import java.awt.Container;
import java.awt.Font;

import javax.swing.JComponent;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.border.TitledBorder;

/**
 * Makes fonts of components larger or smaller by a number of points.
 */
public class Tools_FontChanger
{
	/* the component's font made delta points larger (smaller when negative) */
	public static void changeSizeOfFont(Component component, int delta)
	{
		// getFont falls back to the parent's font when none was set, so null here means no font at
		// all, and then nothing changes; a 12-point font with delta -2 becomes 10 points, keeping
		// its family and style.
		Font font = component.getFont();
		if (font != null)
			component.setFont(font.deriveFont(font.getSize2D() + delta));
	}

	/* as above, starting from font (the component's own font when null); with recursive all the components inside too */
	public static void changeSizeOfFont(Component component, int delta, Font font, boolean recursive)
	{
		change(component, delta, font, recursive, false);
	}

	/* as above; with borders the titles of titled borders change too */
	public static void changeSizeOfFont(Component component, int delta, Font font, boolean recursive, boolean borders)
	{
		change(component, delta, font, recursive, borders);
	}

	private static void change(Component component, int delta, Font font, boolean recursive, boolean borders)
	{
		/* children first, so that a child inheriting the font is sized from the unchanged one */
		if (recursive && component instanceof Container)
		{
			for (Component child : ((Container) component).getComponents())
				change(child, delta, font, true, borders);
		}
		// With a font given, each component gets that font's size plus delta, not its own size
		// plus delta, so repeated calls don't add up: font 12 with delta 2 sets 14 every time.
		Font base = (font != null) ? font : component.getFont();
		if (base != null)
			component.setFont(base.deriveFont(base.getSize2D() + delta));
		if (borders && component instanceof JComponent)
		{
			Border border = ((JComponent) component).getBorder();
			if (border instanceof TitledBorder)
			{
				TitledBorder titled = (TitledBorder) border;
				// With no font given, the title falls back to the look and feel's
				// TitledBorder.font when the border has none; if that too is null, the title is
				// left as it is.
				Font title = (font != null) ? font : titled.getTitleFont();
				if (title == null)
					title = UIManager.getFont("TitledBorder.font");
				if (title != null)
					titled.setTitleFont(title.deriveFont(title.getSize2D() + delta));
			}
		}
	}
}
