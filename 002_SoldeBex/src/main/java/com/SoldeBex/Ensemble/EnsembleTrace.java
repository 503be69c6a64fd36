package com.SoldeBex.Ensemble;

import com.SoldeBex.Data.Column_Abstract;
import com.SoldeBex.Data.Column_Double;

/**
 * One trace of an ensemble. Its header holds one value per entry of the
 * ensemble's dictionary, at the entry's index; every header type fits a double.
 */
public class EnsembleTrace
{
	protected Column_Abstract header = new Column_Double();

	public Column_Abstract header()
	{
		return header;
	}
}
