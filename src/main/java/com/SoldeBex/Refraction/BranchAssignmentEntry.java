/*
 * Holds one refractor assignment at a receiver location: the refractor order, an offset range, and
 * the time at each end of that range. All of these are fixed at construction and read back through
 * getters.
 */
package com.SoldeBex.Refraction;

import com.SoldeBex.Shared.ExceptionMonitor;

import java.io.Serializable;

public class BranchAssignmentEntry implements Serializable {

    /**
     * Reads BranchAssignmentLocation's class-wide flag before assigning the fields. When that flag
     * is checked, ExceptionMonitor's state is then replaced with a new one-element array.
     */
    public BranchAssignmentEntry(int refrOrder, double minOffs, double maxOffs, double refrMin, double refrMax) {
	boolean unchecked = BranchAssignmentLocation.isUnchecked();
	refractor = refrOrder;
	minOffset = minOffs;
	maxOffset = maxOffs;
	timeAtMinOffset = refrMin;
	timeAtMaxOffset = refrMax;
	if (!unchecked) {
	    ExceptionMonitor.setState(new int[1]);
	}
    }

    public int getRefractor() {
	return refractor;
    }

    public double getMinOffset() {
	return minOffset;
    }

    public double getMaxOffset() {
	return maxOffset;
    }

    public double getTimeAtMinOffset() {
	return timeAtMinOffset;
    }

    public double getTimeAtMaxOffset() {
	return timeAtMaxOffset;
    }

    int refractor;                                  // refractor order
    double minOffset;                               // minimum offset
    double maxOffset;                               // maximum offset
    double timeAtMinOffset;                   // time at minimum offset
    double timeAtMaxOffset;                   // time at maximum offset
}
