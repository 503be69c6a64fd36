/*
 * A getter and setter over one int; the interface gives its values no meaning.
 */
package com.BrasaLin.Windows.ApplicationFrames;

/**
 * A panel that keeps the mode in which its tabs are shown.
 */
public interface TabDisplayMode
{
	public int getDisplayMode();

	public void setDisplayMode(int mode);
}
