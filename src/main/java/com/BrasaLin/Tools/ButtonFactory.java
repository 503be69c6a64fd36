/*
 * Builds icon buttons for panel rows: createButton loads the icon named after an IconType from the
 * class path, sets the tooltip and listener, and adds the button to the panel. A missing icon
 * falls back to a blank image and panel errors are reported, so a button is always returned.
 */
package com.BrasaLin.Tools;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;

import java.awt.event.ActionListener;
import java.awt.image.BufferedImage;
import java.net.URL;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;

/**
 * Makes the icon buttons of the panels. Icons are class path resources in
 * ICON_FOLDER; an icon the tree lacks is drawn as a blank placeholder.
 */
public class ButtonFactory
{
	/** class path folder of the icon images */
	protected static final String ICON_FOLDER = "/com/BrasaLin/Tools/Icons/";

	/** width and height of a button icon, in pixels */
	protected static final int ICON_SIZE = 16;

	/** the URL of the icon image with the given file name, or null when there is none */
	public static URL getIconUrl(String name)
	{
		try
		{
			// The leading slash makes the name absolute on the class path; getResource returns
			// null when there is no such resource.
			return ButtonFactory.class.getResource(ICON_FOLDER + name);
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
		return null;
	}

	/**
	 * Adds a button showing the icon of the given type to the panel.
	 * @param panel the row the button is added to
	 * @param type the icon of the button
	 * @param tooltip the tooltip of the button
	 * @param listener told when the button is pressed
	 * @return the button
	 */
	public static JButton createButton(LinearLayoutWidget panel, IconType type, String tooltip, ActionListener listener)
	{
		JButton button = new JButton(iconOf(type));
		try
		{
			button.setToolTipText(tooltip);
			button.addActionListener(listener);
			// If adding fails the exception is reported and the button is still returned.
			panel.addComponent(button, 0);
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
		return button;
	}

	/* the icon image named after the type, or a blank placeholder where the tree has none */
	protected static Icon iconOf(IconType type)
	{
		// An IconType constant X is looked up as X.png in ICON_FOLDER.
		URL url = getIconUrl(type.name() + ".png");
		if (url != null)
			return new ImageIcon(url);
		// A new ARGB image starts fully transparent, so the placeholder keeps the button's size
		// without showing anything.
		return new ImageIcon(new BufferedImage(ICON_SIZE, ICON_SIZE, BufferedImage.TYPE_INT_ARGB));
	}
}
