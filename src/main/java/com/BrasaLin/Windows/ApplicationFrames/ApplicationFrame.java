/*
 * Implementers must give only a title; by default the icon name and tooltip are empty and the
 * panel may be closed.
 */
package com.BrasaLin.Windows.ApplicationFrames;

/**
 * A panel that the main window hosts: its title, icon name and tooltip, and
 * whether the user may close it.
 */
public interface ApplicationFrame
{
	public String getTitle();

	public default String getIconName()
	{
		return "";
	}

	public default String getTooltip()
	{
		return "";
	}

	public default boolean isClosable()
	{
		return true;
	}
}
