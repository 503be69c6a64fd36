/*
 * None of the calls takes a panel argument. The closing ones act relative to whichever panel the
 * host has selected, so what they close depends on that selection at the time of the call. The
 * lock call hands back the panel itself, since only code can close it.
 */
package com.SoldeBex.Windows.Shared;

/**
 * The host of the program's panels: shows a panel by its class name, and
 * closes the selected one, all of them, or those left or right of it.
 */
public interface IComponentManager
{
	/* shows a new panel of the named class; unless allowMultiple, one already shown is selected instead */
	public void showComponent(String className, String title, String tooltip, boolean allowMultiple);

	/*
	 * shows a new panel of the named class that the user can't close; it stays
	 * until code closes it (disposes its window or removes it from its tab).
	 * Returns the panel, or null when it can't be made.
	 */
	public Object showAndLockComponent(String className, String title, String tooltip);

	public void closeSelectedComponent();

	public void closeAllComponents();

	public void closeLeftSelectedComponent();

	public void closeRightSelectedComponent();

	public void closeAllLeftComponents();

	public void closeAllRightComponents();
}
