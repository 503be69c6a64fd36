/*
 * Only the contract is declared here; clone returns another GridLayout2, and save and load take a
 * file path, so a layout can be copied or kept between runs.
 */
package com.BrasaLin.Math;

/**
 * A grid of bins laid along one axis (the 2D binning and velocity-model layout).
 * Bins are numbered along the axis; binX/binY give the world location of a bin
 * and binIndex the bin that holds a world location.
 */
public interface GridLayout2
{
	public GridLayout2 clone();

	public void save(String path);

	public void load(String path);

	public void resetBounds();

	public void expandBounds(double x, double y, double radius);

	public void updateTransform(boolean reset);

	public double binX(int index);

	public double binY(int index);

	public int binIndex(double x, double y);

	public double getSpacing();
}
