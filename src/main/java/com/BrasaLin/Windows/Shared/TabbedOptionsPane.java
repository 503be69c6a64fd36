/*
 * A tabbed pane fixed to top placement with scrolling tabs.
 */
package com.BrasaLin.Windows.Shared;

import javax.swing.JTabbedPane;

/**
 * Tabs of option panels; the tabs stay on one row and scroll when they do not fit.
 */
public class TabbedOptionsPane extends JTabbedPane
{
	public TabbedOptionsPane()
	{
		super(JTabbedPane.TOP, JTabbedPane.SCROLL_TAB_LAYOUT);
	}
}
