/*
 * Holds shared drawing constants and derives pale background tints from plot colours.
 */
package com.BrasaLin.Tools;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Stroke;

/**
 * Colours and strokes shared by the plots.
 */
public class ColorUtil
{
	/** the stroke that points and outlines are drawn with */
	public static final Stroke defaultStroke = new BasicStroke(1.0f);

	/** share of the colour that stays in its background tint; the rest is white */
	protected static final double BACKGROUND_SHARE = 0.15;

	/** a pale tint of the colour, for the background behind items drawn in it */
	public static Color toBackgroundColor(Color color)
	{
		// Each channel keeps 15% of its distance from white; e.g. pure blue (0,0,255) becomes
		// (217,217,255), since 255 - round(255 × 0.15) = 217, and white stays white.
		int red = 255 - (int) Math.round((255 - color.getRed()) * BACKGROUND_SHARE);
		int green = 255 - (int) Math.round((255 - color.getGreen()) * BACKGROUND_SHARE);
		int blue = 255 - (int) Math.round((255 - color.getBlue()) * BACKGROUND_SHARE);
		return new Color(red, green, blue);
	}
}
