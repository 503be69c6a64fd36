package com.BrasaLin.Geometry;

import com.SoldeBex.Data.ParameterTree;
import com.SoldeBex.Data.Table_Abstract;

import java.util.HashMap;
import java.util.Map;

/**
 * Base of a geometry project: its name and folder, the settings file that
 * describes it (read through reader) and the tables loaded for it, by name.
 */
public class GeometryBase
{
	// tables of the geometry, keyed by table name
	public Map<String, Table_Abstract>	tables		= new HashMap<>();

	// names of the header, auxiliary and detail tables in tables
	protected String					headerTableName;

	protected String					auxTableName;

	protected String					detailTableName;

	protected String					geometryName;

	protected String					geometryPath;

	// path of the settings file of the geometry
	protected String					indexPath;

	// settings of the geometry, read from indexPath
	protected ParameterTree				reader		= new ParameterTree();

	protected boolean					ready		= false;

	/**
	 * Guard of the index loops: null lets them run through.
	 */
	protected static String[] debugMarker()
	{
		return null;
	}

	/**
	 * Guard of the header-table loops: null lets them run through.
	 */
	public static String[] getLayerNames()
	{
		return null;
	}
}
