/*
 * Three setters with no return values; nothing in the interface ties the two message levels to the
 * percentage.
 */
package com.SoldeBex.Windows.Shared;

/**
 * Shows the progress of a long job: what it does (level 1), the step within
 * it (level 2), and how much of it is done.
 */
public interface IProgressMonitor
{
	public void setMessage_Level1(String message);

	public void setMessage_Level2(String message);

	/* percent in [0, 100] */
	public void setPercentDone(double percent);
}
