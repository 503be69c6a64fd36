/*
 * Draws a text file's lines as a scrollable grid of monospaced characters, overlaid with the
 * character ranges of an AsciiFormat's columns. readFile loads the lines and calls refresh, which
 * cuts every line into a record using the format's current columns. paintComponent then draws the
 * header, the ruler and the rows from topRow using those records. topRow and visibleRows are kept
 * in range on resize, scroll and reload, and picks, file widths and changes go to the Listener.
 * refresh must run again after the format changes, or the red marks follow old records.
 */
package com.BrasaLin.Windows.ASCII;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Shared.ExceptionMonitor;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.ArrayList;

import javax.swing.JComponent;

/**
 * Preview of a text table file for the ASCII table editor: its lines in a
 * fixed-width font under a ruler of character positions, with the range of
 * each column of the format shaded (the selected one marked) and the cells
 * whose text is not a value of the column's type marked red. Each line gives
 * a record, the values the format's columns cut from it. A click on a
 * character of a line is passed on as the line and the character (0-based).
 * The view shows visibleRows lines from the top row on; the owner scrolls it.
 */
public class TableView extends JComponent
{
	public interface Listener
	{
		/** a character of a line was picked; row is the line, column the character, both 0-based */
		public void onCellChanged(TableView sender, int row, int column);

		/** a file was read; size is the length of its longest line, in characters */
		public void onSizeChanged(TableView sender, int size);

		/** the records, the top row or the number of visible rows changed */
		public void onTableChanged(TableView sender);
	}

	/** number of lines the view has room for */
	public int visibleRows = 0;

	/**
	 * Called on each pick, each file read and each scroll or refresh.
	 */
	protected Listener listener;

	/**
	 * Read live at every paint and refresh; its selectedRow chooses the highlighted column.
	 */
	protected AsciiFormat model;

	/** the lines of the file */
	protected ArrayList<String> lines = new ArrayList<String>();

	/** per line, the value each column of the format cuts from it; null where the text is not of the column's type */
	protected ArrayList<Object[]> records = new ArrayList<Object[]>();

	/**
	 * Index of the first line shown, kept between 0 and lines.size() - visibleRows.
	 */
	protected int topRow = 0;

	/**
	 * Monospaced, so every character has the width of '0', which maps pixels to character
	 * positions.
	 */
	protected Font font = new Font(Font.MONOSPACED, Font.PLAIN, 12);

	/** space left of the text, in pixels */
	protected static final int MARGIN = 4;

	/** rows above the lines: the column names and the ruler */
	protected static final int HEADER_ROWS = 2;

	protected static final Color HEADER_COLOR = new Color(230, 230, 230);

	/**
	 * Two shades taken in turn, so neighbouring columns differ.
	 */
	protected static final Color[] COLUMN_COLORS = { new Color(215, 230, 255), new Color(215, 245, 215) };

	protected static final Color SELECTED_COLOR = new Color(255, 230, 150);

	protected static final Color INVALID_COLOR = new Color(255, 190, 190);

	public TableView(Listener listener, AsciiFormat model)
	{
		this.listener = listener;
		this.model = model;
		try
		{
			setOpaque(true);
			setBackground(Color.white);
			setFont(font);
			setPreferredSize(new Dimension(400, 300));
			setMinimumSize(new Dimension(50, 50));
			// A resize recomputes how many lines fit.
			addComponentListener(new ComponentAdapter()
			{
				@Override
				public void componentResized(ComponentEvent event)
				{
					updateVisibleRows();
				}
			});
			addMouseListener(new MouseAdapter()
			{
				@Override
				public void mousePressed(MouseEvent event)
				{
					pickCell(event.getX(), event.getY());
				}
			});
			addMouseWheelListener(new MouseAdapter()
			{
				@Override
				public void mouseWheelMoved(MouseWheelEvent event)
				{
					// Three lines per wheel notch, upwards for a negative rotation; setTopRow
					// clamps the result.
					setTopRow(topRow + 3 * event.getWheelRotation());
				}
			});
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	/** the lines of the file last read */
	public ArrayList<String> getLines()
	{
		return lines;
	}

	/** one record a line: the values the format's columns cut from it */
	public ArrayList<Object[]> getRecords()
	{
		// The list itself, rebuilt by each refresh.
		return records;
	}

	public int getTopRow()
	{
		return topRow;
	}

	/** shows the lines from the given one on, as far as the last page reaches */
	public void setTopRow(int row)
	{
		try
		{
			// With 100 lines and 30 visible, the top can be 0 to 70; with fewer lines than visible
			// rows it is 0. The listener hears even when the row did not change.
			topRow = Math.max(Math.min(row, lines.size() - visibleRows), 0);
			repaint();
			listener.onTableChanged(this);
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	/** reads the lines of the file; a path that is not a file leaves the view empty */
	public void readFile(String path)
	{
		try
		{
			// Cleared before the path is checked, so a missing file leaves an empty view rather
			// than the old lines.
			lines.clear();
			topRow = 0;
			if (new File(path).isFile())
			{
				BufferedReader reader = new BufferedReader(new FileReader(path));
				try
				{
					String line;
					while ((line = reader.readLine()) != null)
						lines.add(line);
				}
				finally
				{
					reader.close();
				}
			}
			// size is the longest line in characters, 0 for an empty or missing file.
			int size = 0;
			for (String line : lines)
				size = Math.max(size, line.length());
			// The size goes out before refresh, so the listener hears of the width before the
			// table change.
			listener.onSizeChanged(this, size);
			refresh();
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	/** cuts the records again with the format as it is now and redraws */
	public void refresh()
	{
		try
		{
			// Records are rebuilt from scratch: one per line, each as long as the format's column
			// list.
			records.clear();
			ArrayList<AsciiFormat.AsciiColumn> columns = model.getColumns();
			for (String line : lines)
			{
				Object[] record = new Object[columns.size()];
				for (int c = 0; c < columns.size(); c++)
					record[c] = parseValue(columns.get(c).dataType, cutText(columns.get(c), line));
				records.add(record);
			}
			// Clamped again because there may now be fewer lines than before.
			topRow = Math.max(Math.min(topRow, lines.size() - visibleRows), 0);
			repaint();
			listener.onTableChanged(this);
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	/* the text of the line in the column's character range, trimmed */
	protected String cutText(AsciiFormat.AsciiColumn column, String line)
	{
		// The same cut as AsciiFormat.parseLine with no offset: start 3 and end 5 on the line ab
		// give from 2 and to 2, an empty text.
		int from = Math.min(Math.max(column.start - 1, 0), line.length());
		int to = Math.min(Math.max(column.end, from), line.length());
		return line.substring(from, to).trim();
	}

	/* the text as a value of the type, a blank number being 0; null when it is not one */
	protected Object parseValue(DataType type, String text)
	{
		try
		{
			// Text and Bool always parse, so only numeric columns can come out null.
			if (type == DataType.Text)
				return text;
			if (type == DataType.Bool)
				return Boolean.parseBoolean(text);
			// A blank numeric cell counts as 0 and is not marked.
			if (text.isEmpty())
				text = "0";
			switch (type)
			{
				case Int:
				case Short:
					return Integer.parseInt(text);
				case Long:
					return Long.parseLong(text);
				case Float:
				case FloatIBM:
					return Float.parseFloat(text);
				default:
					return Double.parseDouble(text);
			}
		}
		catch (NumberFormatException e)
		{
			// Only a number that fails to parse gives null, which paintComponent marks red.
			return null;
		}
	}

	protected int rowHeight()
	{
		return getFontMetrics(font).getHeight();
	}

	protected int charWidth()
	{
		// Width of one character in the monospaced font.
		return getFontMetrics(font).charWidth('0');
	}

	/* number of lines that fit below the header; the owner hears when it changes */
	protected void updateVisibleRows()
	{
		try
		{
			// 300 pixels at 15 a row make 20 rows; less the two header rows, that leaves 18 lines.
			int rows = Math.max(getHeight() / rowHeight() - HEADER_ROWS, 0);
			// An unchanged count does nothing, so resizing within one row height fires no event.
			if (rows == visibleRows)
				return;
			visibleRows = rows;
			// Re-clamps the top row for the new count and tells the listener.
			setTopRow(topRow);
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	/* passes the line and the character under the point on to the listener */
	protected void pickCell(int x, int y)
	{
		try
		{
			// Clicks on the header rows give a negative row and are ignored, as are clicks in the
			// left margin.
			int row = y / rowHeight() - HEADER_ROWS;
			if (row < 0 || x < MARGIN)
				return;
			row += topRow;
			// Below the last line nothing is picked.
			if (row >= lines.size())
				return;
			// Not bounded by the line's length, so a click right of the text gives a character
			// past its end; with 7-pixel characters, x 30 gives (30 - 4) / 7 = 3, the fourth
			// character.
			int column = (x - MARGIN) / charWidth();
			listener.onCellChanged(this, row, column);
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	@Override
	protected void paintComponent(Graphics g)
	{
		try
		{
			g.setColor(getBackground());
			g.fillRect(0, 0, getWidth(), getHeight());
			g.setFont(font);
			FontMetrics metrics = g.getFontMetrics();
			int height = metrics.getHeight();
			int width = metrics.charWidth('0');
			int ascent = metrics.getAscent();
			ArrayList<AsciiFormat.AsciiColumn> columns = model.getColumns();

			// header: the column names over their ranges, then a ruler of the 1-based positions
			g.setColor(HEADER_COLOR);
			g.fillRect(0, 0, getWidth(), HEADER_ROWS * height);
			// Enough positions to fill the width, plus one for a partly shown character.
			int positions = (getWidth() - MARGIN) / width + 1;
			StringBuilder ruler = new StringBuilder();
			for (int p = 1; p <= positions; p++)
			{
				// Every tenth position shows its tens digit and every other fifth a plus, so the
				// ruler reads ....+....1....+....2, and position 100 shows 0.
				if (p % 10 == 0)
					ruler.append((char) ('0' + (p / 10) % 10));
				else if (p % 5 == 0)
					ruler.append('+');
				else
					ruler.append('.');
			}
			for (int c = 0; c < columns.size(); c++)
			{
				AsciiFormat.AsciiColumn column = columns.get(c);
				// Columns without a range (start below 1 or end before start) are not drawn, here
				// and below.
				if (column.start < 1 || column.end < column.start)
					continue;
				g.setColor(columnColor(c));
				// The shade covers both header rows over the column's characters.
				g.fillRect(MARGIN + (column.start - 1) * width, 0, (column.end - column.start + 1) * width, HEADER_ROWS * height);
			}
			g.setColor(Color.black);
			for (int c = 0; c < columns.size(); c++)
			{
				AsciiFormat.AsciiColumn column = columns.get(c);
				if (column.start < 1 || column.end < column.start)
					continue;
				// The name is clipped to the range's width in the top row, so a long name does not
				// spill over its neighbours.
				g.setClip(MARGIN + (column.start - 1) * width, 0, (column.end - column.start + 1) * width, height);
				g.drawString(column.name, MARGIN + (column.start - 1) * width, ascent);
			}
			// Removes the clip before the ruler and the lines are drawn.
			g.setClip(null);
			g.setColor(Color.gray);
			g.drawString(ruler.toString(), MARGIN, height + ascent);
			g.drawLine(0, HEADER_ROWS * height - 1, getWidth(), HEADER_ROWS * height - 1);

			// the visible lines: column ranges shaded, cells that are not of their type in red
			int last = Math.min(topRow + visibleRows, lines.size());
			// Draws only the visibleRows lines from topRow on, or fewer at the end of the file.
			for (int r = topRow; r < last; r++)
			{
				int y = (HEADER_ROWS + r - topRow) * height;
				String line = lines.get(r);
				// A record can be missing when lines changed without a refresh; such a line is
				// shaded but never marked red.
				Object[] record = r < records.size() ? records.get(r) : null;
				for (int c = 0; c < columns.size(); c++)
				{
					AsciiFormat.AsciiColumn column = columns.get(c);
					if (column.start < 1 || column.end < column.start)
						continue;
					// Red only where the parse failed; a record shorter than the column list
					// leaves the extra columns shaded normally.
					boolean invalid = record != null && c < record.length && record[c] == null;
					g.setColor(invalid ? INVALID_COLOR : columnColor(c));
					g.fillRect(MARGIN + (column.start - 1) * width, y, (column.end - column.start + 1) * width, height);
				}
				g.setColor(Color.black);
				// The text goes on after the shading, so it stays readable.
				g.drawString(line, MARGIN, y + ascent);
			}
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	/* shade of the column: the selected one stands out, the others alternate */
	protected Color columnColor(int index)
	{
		// selectedRow is read from the format, so a selection made there shows at the next
		// repaint.
		if (index == model.selectedRow)
			return SELECTED_COLOR;
		return COLUMN_COLORS[index % COLUMN_COLORS.length];
	}
}
