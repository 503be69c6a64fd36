/*
 * Holds one mutable list of header entry names that starts empty.
 */
package com.BrasaLin.Refraction.Uphole;

import java.util.ArrayList;

/**
 * The set-up of an uphole file import: the names of the header entries of the
 * file. The import page (UpholeSelectionWidget) maps them to the rows of its
 * table and renames each mapped entry after its role and row.
 */
public class UpholeConfig
{
	/**
	 * The public list is handed out directly, so every holder of this object sees any change made
	 * through it.
	 */
	public ArrayList<String> entries = new ArrayList<String>();
}
