package com.BrasaLin.Refraction.DelayTime;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Data.Table_Memory;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Shared.Pecos;
import com.SoldeBex.Shared.Range_Double;
import com.SoldeBex.Shared.SharedApplicationData;
import com.SoldeBex.Tools.Tools_Strings;
import com.BrasaLin.Refraction.DatabaseNameChecker;
import com.BrasaLin.Refraction.RefractionContext;
import com.BrasaLin.Tools.ColorUtil;
import com.BrasaLin.Windows.Java2D.CanvasLayers;
import com.BrasaLin.Windows.Java2D.ElementHandle;
import com.BrasaLin.Windows.Java2D.ModelListener;
import com.BrasaLin.Windows.Java2D.PaintContext;

import java.awt.Graphics2D;
import java.util.ArrayList;

import org.w3c.dom.Element;

/**
 * Implements an interpolation of delay times
 */
public class DelayTimeInterpolator extends GenericObjectListener
		implements ModelListener {
	
	/**
	 * A single interpolation point
	 */
	public class InterpolationPoint {
		/** The x coordinate of the spatial location*/
		public double x;
		/** The y coordinate of the spatial location */
		public double y;
		/** The radius of the region around the point in x and y*/
		public double radiusX,  radiusY;
		/** The delay time value*/
		public double value;
		/** A pre-computed screen coordinate of the point (for efficiency)*/
		public int screenX, screenY;
	}
	
	/** Color of the points*/
	protected java.awt.Color pointColor = new java.awt.Color(0,0,255,100);
	/** Default color of the points*/
	protected java.awt.Color defaultColor = new java.awt.Color(0,0,255,100);
	/** The list of points*/
	protected ArrayList<InterpolationPoint> points = new ArrayList<InterpolationPoint>();
	/** The currently-selected point */
	protected InterpolationPoint selected;
	/** Path of a file where the points are stored*/
	protected String filePath;
	/** Grid of points based on the selected point*/
	protected Table_Abstract gridTable;
	/** The delay time used when no points are defined */
	public double defaultDelayTime = 3000;
	/** Grid spacing used when the interpolation grid is rebuilt*/
	public double gridSpacing =100;

	private static final String[] STRINGS;

	// Decodes the string table used by this class
	static {
		String[] decoded = new String[17]; java.util.Arrays.fill(decoded, "");
		int count = 0;
		String data = "";
		int dataLength = "".length();
		char chunkLength = '\u0015';
		int pos = -1;
		int key = 32;
		boolean secondPart = false;
		while (data.length() > 0) {
			pos++;
			char[] chars = data.substring(pos, pos + chunkLength).toCharArray();
			for (int i = 0; i < chars.length; i++) {
				int mask;
				switch (i % 7) {
					case 0:
						mask = 32;
						break;
					case 1:
						mask = 39;
						break;
					case 2:
						mask = 61;
						break;
					case 3:
						mask = 90;
						break;
					case 4:
						mask = 6;
						break;
					case 5:
						mask = 96;
						break;
					default:
						mask = 116;
						break;
				}
				chars[i] = (char) (chars[i] ^ (key ^ mask));
			}
			decoded[count++] = new String(chars).intern();
			if ((pos += chunkLength) < dataLength) {
				chunkLength = data.charAt(pos);
				continue;
			}
			if (secondPart) {
				break;
			}
			data = "";
			dataLength = "".length();
			chunkLength = '\u0007';
			pos = -1;
			key = 6;
			secondPart = true;
		}
		STRINGS = decoded;
	}

	/** @return The currently selected point */
	public InterpolationPoint getSelected() {
		return selected;
	}
	
	/** 
	 * Set the path of the interpolation file 
	 * @param value Full path of the file where interpolation information is stored
	 */
	public void setFilePath(String value) {
		try {
			filePath = value;
			loadFromFile();
		} catch(Exception e) {
			ExceptionMonitor.add(e);
		}
	}
	
	/** @return Full path of the file where interpolation information is stored */
	public String getFilePath() {
		return filePath;
	}
	
	/** 
	 * @return Grid of interpolation points based on the currently-selected interpolation point
	 * @see DelayTimeInterpolator#getSelected
	 */
	public Table_Abstract getGridTable() {
		return gridTable;
	}
	
	public static String formatDistanceLabel(int value) {
		return String.format(STRINGS[0], Integer.valueOf(value));
	}
	
	public static String formatTimeLabel(int value) {
		return String.format(STRINGS[10], Integer.valueOf(value));
	}
	
	public static String getDisplayName() {
		return STRINGS[6];
	}

	/** Constructor */
	public DelayTimeInterpolator() {
		try {
			if (RefractionContext.getInstance().units_feet()) {
				defaultDelayTime = 3000;
				gridSpacing = 100;
			} else {
				defaultDelayTime = 1000;
				gridSpacing = 30;
			}
		} catch(Exception e) {
			ExceptionMonitor.add(e);
		}
	}
	
	/** @return number of interpolation points */
	public int getPointCount() {
		return points.size();
	}
	
	/** Rebuild an interpolating grid of points based on currently selected point */
	public void rebuildGrid() {
		
		try {
			if (selected != null && SharedApplicationData.singleton().appFrame() != null) {
				SharedApplicationData.singleton().appFrame().setCursor(java.awt.Cursor.getPredefinedCursor(java.awt.Cursor.WAIT_CURSOR));
			}
		} catch(Exception e) {
			com.SoldeBex.Shared.ExceptionMonitor.add(e);
		}
		
		try {
			gridTable = null;
			if (selected == null) return;
			
			gridTable = new Table_Memory();
			gridTable.setName(STRINGS[1]);
			int N =200;
			double x0 = selected.x -selected.radiusX;
			double y0 = selected.y -selected.radiusY;
			double dx = 2*selected.radiusX/(N-1);
			double dy = 2*selected.radiusY/(N-1);
			int xCol = gridTable.column_append(STRINGS[13],DataType.Double);
			int yCol = gridTable.column_append(STRINGS[9],DataType.Double);
			for(int i=0;i<N;i++) {
				int r = gridTable.row_increment();

				gridTable.putDouble(r, xCol, x0 + i*dx);
				gridTable.putDouble(r, yCol, y0 + i*dy);
			}

			DatabaseNameChecker.check(gridTable, gridSpacing,true);
		} catch(Exception e) {
			ExceptionMonitor.add(e);
		}
		
		try {
			if (SharedApplicationData.singleton().appFrame() != null) {
				SharedApplicationData.singleton().appFrame().setCursor(java.awt.Cursor.getPredefinedCursor(java.awt.Cursor.DEFAULT_CURSOR));
			}
		} catch(Exception e) {
			com.SoldeBex.Shared.ExceptionMonitor.add(e);
		}
	}
	
	/** 
	 * Add a new interpolation point at the specified location.
	 * @param x  x-coordinate of the point's spatial location
	 * @param y  y-coordinate of the point's spatial location
	 * @param radiusX X-dir radius of the point's region
	 * @param radiusY Y-dir radius of the point's region
	 */
	public void addPoint(double x, double y, double radiusX, double radiusY) {
		try {
			selected = new InterpolationPoint();
			selected.x = x;
			selected.y = y;
			selected.radiusX = radiusX;
			selected.radiusY = radiusY;
			selected.value = interpolate(x,y); 
			
			points.add(selected);
			
			rebuildGrid();
			saveToFile();
			
		} catch(Exception e) {
			ExceptionMonitor.add(e);
		}
	}
	
	/**
	 * Remove the interpolation point closest to the specified screen position.
	 * @param screenX X-coordinate of the pixel location
	 * @param screenY Y-coordinate of the pixel location
	 */
	public void removePoint(int screenX, int screenY) {
		try {
			if (points.size() < 1) return;
			int min_dist = 100000000;
			InterpolationPoint min_point = null;
			for(InterpolationPoint p : points) {
				int d = Math.abs(screenX - p.screenX) + Math.abs(screenY - p.screenY);
				if (d < min_dist) {
					min_dist = d;
					min_point = p;
				}
			}
			
			points.remove(min_point);
			
			saveToFile();
			
			if (min_point == selected) {
				selected = null;
				rebuildGrid();
			}
		} catch(Exception e) {
			ExceptionMonitor.add(e);
		}
		
	}
	
	/**
	 * Select the interpolation point closest to the specified screen position.
	 * @param screenX X-coordinate of the pixel location
	 * @param screenY Y-coordinate of the pixel location
	 * @see DelayTimeInterpolator#selected 
	 */
	public void selectNearestPoint(int screenX, int screenY) {
		try {
			selected = null;
			gridTable = null;
			if (points.size() < 1) return;
			
			int min_dist = 100000000;
			InterpolationPoint min_point = null;
			for(InterpolationPoint p : points) {
				int d = Math.abs(screenX - p.screenX) + Math.abs(screenY - p.screenY);
				if (d < min_dist) {
					min_dist = d;
					min_point = p;
				}
			}
			
			selected = min_point;
			rebuildGrid();
		} catch(Exception e) {
			ExceptionMonitor.add(e);
		}
		
	}
	
	/**
	 * Add the analysis columns to the shot/receiver table that contain interpolated velocity data
	 */
	public void updateFromTables() {
		try {
			RefractionContext cx = RefractionContext.getInstance();
			addInterpolatedColumn(cx.shotTable(),Pecos.getColNameVel(0));
			cx.getDatabase().updateColumnValues(cx.shotTable(),Pecos.getColNameVel(0));
			
			addInterpolatedColumn(cx.receiverTable(),Pecos.getColNameVel(0));
			cx.getDatabase().updateColumnValues(cx.receiverTable(),Pecos.getColNameVel(0));
		} catch(Exception e) {
			ExceptionMonitor.add(e);
		}
	}
	
	/**
	 * Add a column containing interpolated data to the specified table. The input table 
	 * must have the two coordinate columns used for the interpolation.
	 * @param table Table to be updated
	 * @param columnName Name of column to add
	 */
	public void addInterpolatedColumn(Table_Abstract table, String columnName) {
		try {
			int c = table.column_append(columnName, DataType.Double);
			int xCol = table.column_indexOfColumn(STRINGS[15]);
			int yCol = table.column_indexOfColumn(STRINGS[4]);
			
			for(int r=0;r<table.row_count();r++) {
				double x = table.getDouble(r, xCol);
				double y = table.getDouble(r, yCol);
				double v = interpolate(x,y);
				
				table.putDouble(r, c, v);
			}
		
		} catch(Exception e) {
			ExceptionMonitor.add(e);
		}
	}
	
	/**
	 * Interpolate an individual value
	 * @param x X-coordinate of the point
	 * @param y Y-coordinate of the point
	 * @return Interpolated delay value
	 */
	public double interpolate(double x, double y) {
		try {
			if (points.size() < 1) return defaultDelayTime;
			
			double weightSum = 1E-40;
			double numer = 0;
			
			for(InterpolationPoint p : points) {
				double d0 = x - p.x;
				double d1 = y - p.y;
				
				double weight = 10.0/(10.0+d0*d0+d1*d1);
				
				weight = weight*weight;
				numer += weight * p.value;				
				weightSum += weight;
			}
			
			return numer/weightSum;
		} catch(Exception e) {
			ExceptionMonitor.add(e);
		}
		
		return defaultDelayTime;
	}
	
	/** From {@link ModelListener} interface */
	@Override
	public boolean isHidden(int type) {return false;}
	/** From {@link ModelListener} interface */
	@Override
	public int countFor(int modifierFlags) {return 1;}
	
	/** Paint the interpolation points onto the canvas */
	protected void paintPoints(ElementHandle handle, Object modifier) {
		try {
			if (handle.type != 1) return;
			
			PaintContext layer = handle.paintContext;
			CanvasLayers canvas = handle.canvasLayers;
			Graphics2D g = handle.graphics;
			
			g.setStroke(ColorUtil.defaultStroke);
			g.setColor(java.awt.Color.green);
			
			final int SIZE = 15;
			final int HSIZE = SIZE/2;
			
			double m = canvas.xScale();
			double tx = canvas.xOffset();
			double n = canvas.yScale();
			double ty = canvas.yOffset();
			
			g.setColor(pointColor);
			for(InterpolationPoint p : points) {
				canvas.drawBounds(g,p.x - p.radiusX,p.y - p.radiusY,
						p.x + p.radiusX,p.y + p.radiusY);
				
				p.screenX = (int)(m*p.x + tx);
				p.screenY = (int)(n*p.y + ty);
				
				g.fillOval(p.screenX-HSIZE,p.screenY-HSIZE,SIZE,SIZE);
			}
			
			if (selected != null) {
				g.setColor(java.awt.Color.red);
				
				InterpolationPoint p = selected;
				canvas.drawBounds(g,p.x - p.radiusX,p.y - p.radiusY,
						p.x + p.radiusX,p.y + p.radiusY);
				
				g.fillOval(p.screenX-HSIZE,p.screenY-HSIZE,SIZE,SIZE);
			}
			
		} catch(Exception e) {
			ExceptionMonitor.add(e);
		}
	}
	
	/** From {@link ModelListener} interface */
	@Override
	public void paint(ElementHandle handle, int modifiers) {
		try {
			paintPoints(handle,modifiers);
		} catch(Exception e) {
			ExceptionMonitor.add(e);
		}
	}
	
	/** From {@link ModelListener} interface */
	@Override
	public void onAttach(ElementHandle handle) {}
	/** From {@link ModelListener} interface */
	@Override
	public void expandBounds(Range_Double rect, Range_Double visible, int mouseX) {}
	/** From {@link ModelListener} interface */
	@Override
	public void adjustRange(Range_Double visible, int mouseX) {}
	
	/** Save the points to a file */
	public void saveToFile() throws Exception {
		try {
			if (filePath == null) return;
			org.w3c.dom.Document doc = com.SoldeBex.Tools.Tools_XML.createDocument();
			Element nodeMain = doc.createElement(STRINGS[8]);
			doc.appendChild(nodeMain);
			
			writePoints(nodeMain);
			
			com.SoldeBex.Tools.Tools_XML.writeDocumentToFile(doc,filePath);
		} catch(Exception e) {
			ExceptionMonitor.add(e);
			throw e;
		}
		
	}
	
	/** load points from a file */
	public void loadFromFile() {
		try {
			if (filePath == null) return;
			if (! com.SoldeBex.Tools.Tools_FileSystem.exists_file(filePath)) return;
			
			org.w3c.dom.Document doc = com.SoldeBex.Tools.Tools_XML.readDocument(filePath);
			Element element = (Element)doc.getFirstChild();
			readPoints(element);
		} catch(Exception e) {
			ExceptionMonitor.add(e);
		}

	}
	
	/** 
	 * Read interpolation point information from an XML element 
	 * @param element Root element containing the point information
	 */
	public void readPoints(Element element) throws Exception {
		try {
			points.clear();
			
			ArrayList<Element> list = com.SoldeBex.Tools.Tools_XML.getChildListWithTagName(element,
					STRINGS[16]);
			
			for(Element pt : list) {
				InterpolationPoint p = new InterpolationPoint();
				points.add(p);
				p.x = com.SoldeBex.Tools.Tools_XML.getDouble(pt, "",-9999);
				p.y = com.SoldeBex.Tools.Tools_XML.getDouble(pt, "",-9999);
				p.radiusX = com.SoldeBex.Tools.Tools_XML.getDouble(pt, STRINGS[7],0);
				p.radiusY = com.SoldeBex.Tools.Tools_XML.getDouble(pt, STRINGS[3],0);
				p.value = com.SoldeBex.Tools.Tools_XML.getDouble(pt, STRINGS[2],2000);
			}
			
			if (points.size() >= 1)  {
				selected = points.get(0);
				rebuildGrid();
			}
		} catch(Exception e) {
			ExceptionMonitor.add(e);
			throw e;
		}
	}
	
	/**
	 *  Write the interpolation point information to an XML.
	 *  @param element Root element of the new document
	 */
	public void writePoints(Element element) throws Exception {
		
		try {
			for(InterpolationPoint p : points) {
				Element pt = element.getOwnerDocument().createElement(
						STRINGS[12]);
				
				pt.setAttribute("", Tools_Strings.getString(p.x,1));
				pt.setAttribute("", Tools_Strings.getString(p.y,1));
				pt.setAttribute(STRINGS[14],Tools_Strings.getString(p.radiusX,1));
				pt.setAttribute(STRINGS[5],Tools_Strings.getString(p.radiusY,1));
				pt.setAttribute(STRINGS[11],Tools_Strings.getString(p.value,1));
								
				element.appendChild(pt);
			}			
		} catch(Exception e) {
			ExceptionMonitor.add(e);
			throw e;
		}
	}

}
