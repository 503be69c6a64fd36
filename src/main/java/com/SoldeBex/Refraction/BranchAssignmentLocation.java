/*
 * Collects the refractor entries recorded for one receiver position (x, y) in insertion order.
 * Also keeps a class-wide checked flag that is consulted both here and in BranchAssignmentEntry's
 * constructor.
 */
package com.SoldeBex.Refraction;

import com.SoldeBex.Shared.ExceptionMonitor;

import java.io.Serializable;
import java.util.ArrayList;

public class BranchAssignmentLocation implements Serializable {

    public BranchAssignmentLocation(double recX, double recY) {
	boolean unchecked = isUnchecked();
	entries = new ArrayList<BranchAssignmentEntry>();
	x = recX;
	y = recY;
	// Because unchecked was read from the same flag, setChecked(!unchecked) writes back the value
	// just read, so the flag is unchanged.
	if (ExceptionMonitor.getState() != null) {
	    setChecked(!unchecked);
	}
    }

    public ArrayList<BranchAssignmentEntry> getEntries() {
	return entries;
    }

    public void addBranchAssignmentEntry(BranchAssignmentEntry entry) {
	entries.add(entry);
    }

    public int getEntryCount() {
	return entries.size();
    }

    /**
     * An index outside 0 to getEntryCount()-1 throws IndexOutOfBoundsException from the list.
     */
    public BranchAssignmentEntry getEntry(int index) {
	return entries.get(index);
    }

    public double getX() { return x; }

    public double getY() { return y; }

    public static void setChecked(boolean isChecked) {
	checked = isChecked;
    }

    public static boolean isChecked() { return checked; }

    public static boolean isUnchecked() {
	if (!isChecked()) {
	    return true;
	} else {
	    return false;
	}
    }

    static {
	// The checked flag starts false, so isUnchecked() returns true and setChecked is skipped; the
	// flag stays false until setChecked is called.
	if (!isUnchecked()) {
	    setChecked(true);
	}
    }

    ArrayList<BranchAssignmentEntry> entries;
    double x;
    double y;
    private static boolean checked;
}
