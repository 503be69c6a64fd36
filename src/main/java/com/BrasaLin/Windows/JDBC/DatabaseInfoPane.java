/*
 * Shows one database table as a tabbed pane with a data tab, a structure tab built by
 * JdbcSelectionPane and an index tab, all made from the same connection, table name and
 * RefractionSettings. Tab titles, the table names that get special handling and format patterns
 * come from the labels array, which the static initializer fills. When the table name matches one
 * of two labels and the settings are Geometry, the constructor adds an extra tab from
 * buildConflictPanel. That panel lists, as a tree, the parser conflicts kept by the
 * RefractionContext singleton. refreshDataTab swaps only the first tab, so the data tab has to
 * stay at index 0.
 */
package com.BrasaLin.Windows.JDBC;

import com.SoldeBex.Geometry.TableParserConflict;
import com.SoldeBex.Map.HashMap_Integers;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.JDBC.DatabaseConnection;
import com.BrasaLin.Refraction.RefractionContext;
import com.BrasaLin.Refraction.RefractionSettings;

import java.util.ArrayList;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;

/** tabbed container for the data, structure and index panels of a table */
public class DatabaseInfoPane extends JTabbedPane
{
/**
 * Passed to every tab and reused by refreshDataTab; the constructors without a table name set it
 * to a single space.
 */
public String sourceName;
protected RefractionSettings refractionType;
/**
 * True when the table name matched labels[0] or labels[2] with case ignored; only the table-name
 * constructor can set it.
 */
protected boolean flagged = false;
protected DataTab dataTab;
protected JdbcSelectionPane structureTab;
protected DatabaseConnection connection;
protected IndexTab indexTab;
private static boolean initialized;
/**
 * Fourteen entries: the table names matched by the constructor and buildConflictPanel, the tab
 * titles, one notice label and three format patterns.
 */
private static final String[] labels;
static {
	// Uses the same chunked XOR scheme as the icon table, with its own seven masks, key 3 on the
	// first pass and key 21 on the second; for a chunk's first character the first pass XORs with
	// 3 ^ 40 = 43.
	String[] decoded = new String[14]; java.util.Arrays.fill(decoded, "");
	int count = 0;
	String source = "";
	int length = "".length();
	char chunkLength = 4;
	setInitialized(false);
	int position = -1;
	decode:
	while (true)
	{
		int key = 3;
		position++;
		String chunk = source.substring(position, Math.min(position + chunkLength, source.length()));
		int mode = -1;
		while (true)
		{
			char[] chars = chunk.toCharArray();
			for (int index = 0; index < chars.length; index++)
			{
				int mask;
				switch (index % 7)
				{
					case 0: 
						mask = 40;
						break;

					case 1: 
						mask = 99;
						break;

					case 2: 
						mask = 28;
						break;

					case 3: 
						mask = 102;
						break;

					case 4: 
						mask = 120;
						break;

					case 5: 
						mask = 92;
						break;

					default: 
						mask = 41;
						break;
				}
				chars[index] = (char)(chars[index] ^ (key ^ mask));
			}
			String text = new String(chars).intern();
			switch (mode)
			{
				case 0: 
					decoded[count++] = text;
					if ((position += chunkLength) < length)
					{
						chunkLength = source.charAt(position);
						break;
					}
					// Only the second pass reaches this assignment, and labels is set nowhere
					// else.
					labels = decoded;
					break decode;

				default: 
					decoded[count++] = text;
					if ((position += chunkLength) < length)
					{
						chunkLength = source.charAt(position);
						continue decode;
					}
					source = "";
					length = "".length();
					chunkLength = 10;
					position = -1;
					break;
			}
			key = 21;
			position++;
			chunk = source.substring(position, Math.min(position + chunkLength, source.length()));
			mode = 0;
		}
	}
}

/**
 *	constructor for a table of the given connection
 *	@param connection - database connection
 *	@param tableName - name of the table shown
 *	@param r - refraction type of the data tab
 */
public  DatabaseInfoPane(DatabaseConnection connection, String tableName, RefractionSettings r)
{
try {
	this.connection = connection;
	sourceName = tableName;
	// 1 when the name equals labels[0] or labels[2] with case ignored; the same value later
	// decides whether the conflict tab is added.
	int conflictSource = tableName.equalsIgnoreCase(labels[0]) || tableName.equalsIgnoreCase(labels[2]) ? 1 : 0;
	flagged = (conflictSource) != 0;
	dataTab = new DataTab(connection,tableName,r);
	structureTab = new JdbcSelectionPane(connection,tableName,r);
	indexTab = new IndexTab(connection,tableName,r);
	// The data tab goes first so refreshDataTab can replace it at index 0; when the conflict tab
	// is inserted, the structure and index tabs move to indices 2 and 3.
	addTab(labels[13], dataTab);
	if ((conflictSource) != 0)
	{
		// The conflict tab appears only for the Geometry setting; for any other setting a matching
		// name only sets flagged.
		if (RefractionSettings.Geometry == r)
		{
			addTab(labels[9], buildConflictPanel(tableName));
		}
	}
	addTab(labels[12], structureTab);
	addTab(labels[4], indexTab);
} catch (Exception ex)
{
	// An exception stops the adding of tabs, so the pane may hold fewer than three; it is recorded
	// and not passed to the caller.
	ExceptionMonitor.add(ex);
}
}

/**
 *	constructor without a table name
 *	@param connection - database connection
 *	@param refractionType - refraction type of the data tab
 */
public  DatabaseInfoPane(DatabaseConnection connection, RefractionSettings refractionType)
{
try {
	this.connection = connection;
	// The three tabs receive this single space in place of a table name.
	sourceName = " ";
	dataTab = new DataTab(connection,sourceName,refractionType);
	structureTab = new JdbcSelectionPane(connection,sourceName,refractionType);
	indexTab = new IndexTab(connection,sourceName,refractionType);
	addTab(labels[13], dataTab);
	addTab(labels[12], structureTab);
	addTab(labels[4], indexTab);
} catch (Exception ex)
{
	ExceptionMonitor.add(ex);
}
}

/** constructor without a connection; the tabs hold no components */
protected  DatabaseInfoPane()
{
try {
	connection = null;
	sourceName = " ";
	flagged = false;
	dataTab = null;
	structureTab = null;
	indexTab = null;
	// The tabs are added with null components, so only titles show; their titles come from labels
	// 3, 11 and 7 rather than the 13, 12 and 4 the other constructors use.
	addTab(labels[3], dataTab);
	addTab(labels[11], structureTab);
	addTab(labels[7], indexTab);
} catch (Exception ex)
{
	ExceptionMonitor.add(ex);
}
}

/**  creates a pane without a connection; the refraction type is not used */
public static DatabaseInfoPane create(RefractionSettings r)
{
try {
	DatabaseInfoPane pane = new DatabaseInfoPane();
	return pane;
} catch (Exception ex)
{
	ExceptionMonitor.add(ex);
}
// Reached only after a caught exception.
return null;
}

/** replaces the data tab with one for the given refraction type */
public  void refreshDataTab(RefractionSettings refractionType)
{
try {
	// Keeps the stored connection and sourceName, so the new tab shows the same table; in a pane
	// made by create the connection is null.
	this.dataTab = new DataTab(this.connection,this.sourceName,refractionType);
	// Needs tab 0 to exist; otherwise JTabbedPane.setComponentAt throws IndexOutOfBoundsException,
	// which is caught and recorded here.
	this.setComponentAt(0, dataTab);
} catch (Exception ex)
{
	ExceptionMonitor.add(ex);
}
return ;
}


/** Builds a tree of the conflicts the parser found for the primary or secondary table
 * @param tableName - selects the primary or the secondary conflicts
 * @return the panel showing the conflicts
 */
protected  JComponent buildConflictPanel(String tableName)
{
// Reads the shared flag once, so the whole build uses a single value.
boolean wasInitialized = isInitialized();
try {
	LinearLayoutWidget widget = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 3, null);
	HashMap_Integers<TableParserConflict> conflicts;
	// Case is ignored; any name other than labels[1] gets the secondary conflicts.
	if (tableName.equalsIgnoreCase(labels[1]))
	{
		conflicts = RefractionContext.getInstance().getPrimaryConflicts();
	}
	else
	{
		conflicts = RefractionContext.getInstance().getSecondaryConflicts();
	}
	int conflictCount = conflicts.size();
	// With no conflicts a notice label is shown, and the count line appears only when the flag is
	// set; with one or more conflicts the count line is always shown, e.g. labels[5] filled with
	// 3.
	if (conflictCount < 1)
	{
		widget.addComponent(new JLabel(labels[10]),  0);
		if (wasInitialized)
		{
			widget.addComponent(new JLabel(String.format(labels[5], conflictCount)),  0);
		}
	}
	else
	{
		widget.addComponent(new JLabel(String.format(labels[5], conflictCount)),  0);
	}
	JTree tree = new JTree();
	JComponent scrollPane = new JScrollPane(tree);
	widget.addComponent(scrollPane,  10);
	DefaultMutableTreeNode root = new DefaultMutableTreeNode("");
	DefaultTreeModel model = new DefaultTreeModel(root);
	// With no conflicts the tree keeps a visible root with no children.
	if (conflictCount < 1)
	{
		tree.setModel(model);
		return widget;
	}
	ArrayList<TableParserConflict> conflictList = conflicts.getValues();
	// The root is hidden, and each conflict becomes a top-level node labeled by labels[8] filled
	// with fields a, c, d and e.
	tree.setRootVisible(false);
	for (TableParserConflict conflict : conflictList)
	{
		String target = String.format(labels[8],conflict.a,conflict.c,conflict.d,conflict.e);
		DefaultMutableTreeNode node = new DefaultMutableTreeNode(target);
		root.add(node);
		ArrayList<TableParserConflict.ConflictColumn> columns = conflict.f;
		// When the flag is set, the method returns after adding the first conflict's node and
		// before tree.setModel, so the tree never receives this model.
		if (wasInitialized)
		{
			return widget;
		}
		for (TableParserConflict.ConflictColumn column : columns)
		{
			// Each column node shows field a, and field b cast to float, through the labels[6]
			// pattern.
			target = String.format(labels[6],column.a,(float)column.b);
			DefaultMutableTreeNode columnNode = new DefaultMutableTreeNode(target);
			node.add(columnNode);
		}
	}
	tree.setModel(model);
	return widget;
} catch (Exception ex)
{
	ExceptionMonitor.add(ex);
}
// Reached only after a caught exception; an empty label means the caller still gets a component.
return new JLabel();
}

public static void setInitialized (boolean status)
{
initialized = status;
return ;
}

public static boolean isInitialized ()
{
return initialized;
}

public static boolean isNotInitialized ()
{
return ! isInitialized();
}

}
