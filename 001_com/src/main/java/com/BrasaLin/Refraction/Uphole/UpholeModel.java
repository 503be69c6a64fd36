package com.BrasaLin.Refraction.Uphole;

import java.util.ArrayList;

/**
 * The uphole survey of the refraction project: one layer entry per uphole station.
 */
public class UpholeModel
{
	public ArrayList<UpholeLayer> layers = new ArrayList<UpholeLayer>();
}
