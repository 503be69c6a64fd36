/*
 * A Swing panel for editing the entries of two tables held by a GeometryIndex, plus a size choice
 * and a format choice. The constructor builds a top row of buttons and combos, then two grids of
 * 40 reusable TableRow widget sets. refresh copies table entries into those rows. save writes the
 * combo indexes into the project parameters, commits every row back into its entry, then asks the
 * project to refresh validity and settings. Two flags control event flow: building mutes combo
 * events during construction, and suppressUpdates turns save into a no-op while refresh
 * repopulates rows. Methods that touch widgets or the project report exceptions to
 * ExceptionMonitor instead of propagating them.
 */
package com.BrasaLin.Windows.Geometry;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Geometry.GeometryIndex;
import com.BrasaLin.Windows.ASCII.ASCII;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

/**
 * Panel editing the entries of two tables, plus a size and a format setting.
 */
public class SensorTablePanel extends LinearLayoutWidget implements ItemListener, ActionListener
{
    // Owner providing the parameters and the tables
    protected GeometryIndex project;

    // Backgrounds of the highlight box
    protected Color highlightColor = new Color(200,255,200);
    /**
     * commit paints a row's highlight box with highlightColor when it is checked and with this
     * color otherwise.
     */
    protected Color defaultColor = new Color(255,255,200);

    // Rows of the first table
    protected ArrayList<TableRow> firstRows = new ArrayList<>();

    // Rows of the second table
    protected ArrayList<TableRow> secondRows = new ArrayList<>();

    // Top row combo boxes
    protected JComboBox sizeCombo = new JComboBox();
    /**
     * Both combos get four items in the constructor, and save stores their selected indexes as
     * ints in the project parameters.
     */
    protected JComboBox formatCombo = new JComboBox();

    // Top row buttons
    protected JButton resetButton,closeButton;

    // Top row buttons
    protected JButton saveButton,loadButton;

    // Avoids some spurious combo events when setting up
    protected boolean building = false;

    // Prevents loops
    protected boolean suppressUpdates = false;

    /**
     * The combo listeners are registered before the stored selections are applied, so the building
     * flag must already be set at that point; otherwise each setSelectedIndex call would run save
     * mid-construction.
     */
    public SensorTablePanel(GeometryIndex proj)
    {
        super(Direction.Vertical,0,null);

        try
        {
            project = proj;

            // The top row holds two button columns separated by 20-wide gaps, followed by a
            // two-by-two grid pairing labels with the size and format combos.
            LinearLayoutWidget lt1 = createHorizontal(2,null,0);
            LinearLayoutWidget rborder = lt1.createVertical(5,null,0);
            resetButton = rborder.createButton(labels[3],this,0);
            closeButton = rborder.createButton(labels[27],this,0);

            lt1.createGapLabel(20);
            LinearLayoutWidget lborder = lt1.createVertical(5,null,0);
            saveButton = lborder.createButton(labels[14],this,0);
            loadButton = lborder.createButton(labels[20],this,0);

            lt1.createGapLabel(20);

            formatCombo.addItem(labels[28]);
            formatCombo.addItem(labels[13]);
            formatCombo.addItem(labels[2]);
            formatCombo.addItem(labels[4]);
            sizeCombo.addItem(labels[19]);
            sizeCombo.addItem(labels[5]);
            sizeCombo.addItem(labels[15]);
            sizeCombo.addItem(labels[0]);

            GridLayoutWidget g1 = lt1.createGridLayoutWidget(2,2);
            g1.addSimple(0,new JLabel(labels[9]),sizeCombo);
            g1.addSimple(1,new JLabel(labels[23]),formatCombo);

            sizeCombo.addItemListener(this);
            formatCombo.addItemListener(this);

            // Any itemStateChanged fired by the two setSelectedIndex calls below returns at once
            // while this is true.
            building = true;
            // The stored index defaults to 1 and is clamped to 0..3 to match the four combo items,
            // e.g. a stored 7 becomes 3 and a stored -2 becomes 0.
            int i1 = project.getParameters().int_get(labels[16],1);
            i1 = Math.max(i1,0);
            i1 = Math.min(i1,3);
            formatCombo.setSelectedIndex(i1);

            int i2 = project.getParameters().int_get(labels[25],1);
            i2 = Math.max(i2,0);
            i2 = Math.min(i2,3);
            sizeCombo.setSelectedIndex(i2);

            lt1.addStretch(10);

            // Two tables side by side
            LinearLayoutWidget lt3 = createHorizontal(0,null,10);

            LinearLayoutWidget lt4 = vert(0,null);
            LinearLayoutWidget lt5 = vert(0,null);

            GridLayoutWidget gw1 = lt4.createGridLayoutWidget(0,labels[24],0);
            GridLayoutWidget gw2 = lt5.createGridLayoutWidget(0,labels[22],0);

            lt4.addStretch(10);
            lt5.addStretch(10);

            lt3.addComponent(lt4,10);
            lt3.addComponent(lt5,10);

            // The rows must exist before refresh, because populateRows addresses them by position.
            buildTable(gw1,firstRows);
            buildTable(gw2,secondRows);

            // refresh fills the rows under suppressUpdates, then save pushes the current combo
            // indexes and row values into the project.
            refresh();
            save();
        }
        catch (Exception err) { ExceptionMonitor.add(err); }

        // This is cleared outside the try so that a failure during setup still leaves the combos
        // live afterwards.
        building = false;
    }

    ////////////////////////////////////////////////////////

    @Override
    public void itemStateChanged(ItemEvent e)
    {
        try
        {
            // The typeCombo of every row also reports here, so changing one row's type runs a full
            // save of both tables.
            if (building) return;            // ignore transient events during setup
            save();
        }
        catch (Exception err) { ExceptionMonitor.add(err); }
    }

    /**
     * Stores the combo selections and writes the row edits back to the entries.
     */
    protected void save()
    {
        try
        {
            // This is true only while refresh runs. It stops the typeCombo events raised by
            // showEntry from committing rows that are only partly loaded.
            if (suppressUpdates) return;

            project.getParameters().int_put(labels[10],sizeCombo.getSelectedIndex());
            project.getParameters().int_put(labels[8],formatCombo.getSelectedIndex());

            // Rows with no entry return immediately from commit, so hidden rows are skipped.
            for (TableRow tr : firstRows) tr.commit();
            for (TableRow tr : secondRows) tr.commit();

            project.refreshValidity();
            project.refreshSettings();
        }
        catch (Exception err)
        {
            ExceptionMonitor.add(err);
        }
    }

    @Override
    public void actionPerformed(ActionEvent evt)
    {
        try
        {
            // Every action source except reset first commits pending edits. The text fields and
            // checkboxes of each row also land here and match no branch, so their only effect is
            // this save. Reset skips the save so that refresh discards unsaved edits.
            if (evt.getSource() != resetButton) save();

            if (evt.getSource() == loadButton)
            {
                // The table for this key is told to load, then the rows are repopulated and saved
                // so that the display and the project parameters match what was loaded.
                ASCII f = project.getTable(labels[11]);
                f.load();

                refresh();
                save();
            }
            else if (evt.getSource() == saveButton)
            {
                ASCII f = project.getTable(labels[12]);
                f.save();

                refresh();
                save();
            }
            else if (evt.getSource() == closeButton)
            {
                // no action
            }
            else if (evt.getSource() == resetButton)
            {
                // The rows are reloaded from the tables without committing first, so widget edits
                // are overwritten.
                refresh();
            }
        }
        catch (Exception err) { ExceptionMonitor.add(err); }
    }

    ////////////////////////////////////////////////////////

    /**
     * Reloads both row lists from their tables.
     */
    protected void refresh()
    {
        try
        {
            // The flag stays set across both tables, so no save can interleave between the two
            // populateRows calls.
            suppressUpdates = true;

            populateRows(firstRows,project.getTable(labels[26]),labels[26]);
            populateRows(secondRows,project.getTable(labels[7]),labels[7]);

            suppressUpdates = false;
        }
        catch (Exception err) { ExceptionMonitor.add(err); }

        // Cleared again here because an exception thrown before the in-try reset would otherwise
        // leave save disabled for good.
        suppressUpdates = false;
    }

    /**
     * Shows the table's entries in the rows and hides the remaining rows.
     */
    protected void populateRows(ArrayList<TableRow> displayList, ASCII table, String key)
    {
        try {

        // Entry i is shown in row i, so at most displayList.size() entries (40 from buildTable)
        // fit. An entry beyond that makes get throw, the outer catch reports it, and the hiding
        // loop below is skipped.
        ArrayList<ASCII.Entry> entries = table.getEntries();

        for (int i=0; i<entries.size(); i++)
        {
            ASCII.Entry entry = entries.get(i);

            try
            {
                displayList.get(i).showEntry(key,entry);
            }
            catch (Exception e3) { throw e3; }

        }

        try
        {
            // Rows past the last entry are cleared and hidden, e.g. with 12 entries rows 12 to 39
            // are hidden. setRowVisible(false) also nulls each row's entry, so commit ignores
            // these rows.
            for (int i=entries.size(); i<displayList.size(); i++)
            {
                displayList.get(i).showEntry(key,null);
                displayList.get(i).setRowVisible(false);
            }
        }
        catch (Exception e3) { throw e3; }

        } catch (Exception e) { try { throw e; } catch (Exception e3) { ExceptionMonitor.add(e3); } }
    }

    // Adds the header line and 40 editable rows to the grid
    protected void buildTable(GridLayoutWidget q1, ArrayList<TableRow> outputList)
    {
        try
        {
            // Row 0 holds the column headers, and data rows occupy grid rows 1 to 40.
            int rowIndex = 0;

            q1.addComponent(new JLabel(" "),rowIndex,0,0.0,1.0);
            q1.addComponent(new JLabel(labels[1]),rowIndex,1,0.0,1.0);
            q1.addComponent(new JLabel(labels[6]),rowIndex,2,0.0,1.0);
            q1.addComponent(new JLabel(labels[18]),rowIndex,3,0.0,2.0);
            q1.addComponent(new JLabel(labels[21]),rowIndex,4,0.0,1.0);
            q1.addComponent(new JLabel(labels[17]),rowIndex,5,0.0,1.0);
            rowIndex++;

            // The row count is fixed here and sets the capacity of each table view.
            for (int jp=0; jp<40; jp++)
            {
                TableRow qt2 = new TableRow();

                outputList.add(qt2);

                q1.addComponent(qt2.indexLabel,rowIndex,0,0.0,1.0);
                q1.addComponent(qt2.highlightBox,rowIndex,1,0.0,1.0);
                q1.addComponent(qt2.typeCombo,rowIndex,2,0.0,1.0);
                q1.addComponent(qt2.valueField,rowIndex,3,0.0,2.0);
                q1.addComponent(qt2.reverseBox,rowIndex,4,0.0,1.0);
                q1.addComponent(qt2.enabledBox,rowIndex,5,0.0,1.0);

                // All row widgets share this panel's listeners, so any edit in either table
                // commits every visible row of both tables.
                qt2.valueField.addActionListener(this);
                qt2.highlightBox.addActionListener(this);
                qt2.reverseBox.addActionListener(this);
                qt2.enabledBox.addActionListener(this);
                qt2.typeCombo.addItemListener(this);

                rowIndex++;
            }
        }
        catch (Exception err) { ExceptionMonitor.add(err); }
    }

    // One editable row showing a table entry
    protected class TableRow
    {
        /**
         * The type combo items are added so that index 0 maps to Int, index 1 to Short and index 2
         * to FloatIBM in commit and showEntry. A new row starts hidden with no entry until
         * showEntry gives it one.
         */
        public TableRow()
        {
            try {

            indexLabel.setOpaque(true);
            highlightBox.setOpaque(true);

            typeCombo.addItem(typeLabels[0]);
            typeCombo.addItem(typeLabels[2]);
            typeCombo.addItem(typeLabels[1]);

            setRowVisible(false);

            } catch (Exception e) { ExceptionMonitor.add(e); }
        }

        /**
         * Copies the widget states into the attached entry; a row without an entry does nothing.
         */
        public void commit()
        {
            try
            {
                if (entry == null) return;

                try
                {
                    entry.number = Tools_Widget.extractInteger(valueField,1,1,239);
                    entry.highlight = highlightBox.isSelected();
                    entry.reverse = reverseBox.isSelected();
                    entry.enabled = enabledBox.isSelected();
                    // Int is preset so that an index matching none of the three checks below, such
                    // as -1 with no selection, still leaves a type.
                    entry.type = DataType.Int;

                    if (typeCombo.getSelectedIndex()==0) entry.type = DataType.Int;

                    if (typeCombo.getSelectedIndex()==1) entry.type = DataType.Short;

                    if (typeCombo.getSelectedIndex()==2) entry.type = DataType.FloatIBM;

                    // The highlight color is applied only here, so a freshly shown row keeps its
                    // previous background until the next save.
                    if (highlightBox.isSelected()) highlightBox.setBackground(highlightColor);
                    else                           highlightBox.setBackground(defaultColor);
                }
                catch (Exception e3) { throw e3; }
            }
            catch (Exception err) { ExceptionMonitor.add(err); }
        }

        /**
         * The entry is attached before any widget changes. For null only the index label is
         * blanked and the widgets keep their visibility; populateRows hides them right afterwards.
         */
        public void showEntry(String s, ASCII.Entry newEntry)
        {
            try
            {
            entry = newEntry;

            if (entry==null)
            {
                // hiding the row is left to the caller
                indexLabel.setText("");
                return;
            }

            try
            {
                setRowVisible(true);
                indexLabel.setText(entry.name);
                valueField.setText(Integer.toString(entry.number));
                highlightBox.setSelected(entry.highlight);
                reverseBox.setSelected(entry.reverse);
                enabledBox.setSelected(entry.enabled);
                // Reset to index 0 so that a row reused from an earlier entry does not keep that
                // entry's type. A type other than Short or FloatIBM therefore shows as index 0 and
                // is committed back as Int.
                typeCombo.setSelectedIndex(0);
                if (entry.type==DataType.Int) typeCombo.setSelectedIndex(0);
            }
            catch (Exception e3) { throw e3; }

            try
            {
                if (entry.type==DataType.Short) typeCombo.setSelectedIndex(1);
            }
            catch (Exception e3) { throw e3; }

            try
            {
                if (entry.type==DataType.FloatIBM) typeCombo.setSelectedIndex(2);
            }
            catch (Exception e3) { throw e3; }
            }
            catch (Exception err) { ExceptionMonitor.add(err); }
        }

        /**
         * Hiding also detaches the entry, so a hidden row can never write to a table.
         */
        public void setRowVisible(boolean b1)
        {
            try
            {
                indexLabel.setVisible(b1);
                valueField.setVisible(b1);
                typeCombo.setVisible(b1);
                reverseBox.setVisible(b1);
                enabledBox.setVisible(b1);
                highlightBox.setVisible(b1);

                if (!b1) entry = null;
            }
            catch (Exception err) { ExceptionMonitor.add(err); }
        }

        /**
         * Returns its argument unchanged.
         */
        private static Exception passThrough(Exception passThroughException)
        {
            return passThroughException;
        }

        public JLabel indexLabel = new JLabel("",SwingConstants.LEFT);
        public JTextField valueField = new JTextField();
        public JComboBox typeCombo = new JComboBox();
        public JCheckBox highlightBox = new JCheckBox(" ");
        public JCheckBox reverseBox = new JCheckBox(" ");
        public JCheckBox enabledBox = new JCheckBox(" ");
        public ASCII.Entry entry = null;  // if non null, has been placed here for editing

        private static final String[] typeLabels;

        // Decodes the items of the type combo box
        static
        {
            // Fills the three type-combo texts from chunks of the encoded string. Each chunk's
            // characters are XORed with 55 combined with a key that cycles through seven values by
            // position, and the next chunk's length is read from the character after the current
            // chunk.
            String[] decoded = new String[3]; java.util.Arrays.fill(decoded, "");
            int count = 0;
            String encoded = "";
            int encodedLength = "".length();
            char chunkLength = '\n';
            int pos = -1;

            while (encoded.length() > 0)
            {
                pos++;
                char[] chars = encoded.substring(pos, pos + chunkLength).toCharArray();

                for (int i=0; i<chars.length; i++)
                {
                    int key;
                    switch (i % 7)
                    {
                        case 0: key = 66; break;
                        case 1: key = 6; break;
                        case 2: key = 14; break;
                        case 3: key = 112; break;
                        case 4: key = 82; break;
                        case 5: key = 4; break;
                        default: key = 28; break;
                    }
                    chars[i] = (char) (chars[i] ^ (55 ^ key));
                }

                decoded[count++] = new String(chars).intern();

                // Decoding stops once the position passes the encoded length; otherwise the
                // character at pos gives the next chunk length.
                if ((pos += chunkLength) >= encodedLength) break;
                chunkLength = encoded.charAt(pos);
            }

            typeLabels = decoded;
        }
    }

    ////////////////////////////////////////////////////////

    private static final String[] labels;

    // Decodes the panel texts, the first part with salt 24, the second with salt 86
    static
    {
        // Same chunked XOR scheme as the row decoder, but run in two passes that both write into
        // one 29-slot array, with count carrying on across them.
        String[] decoded = new String[29]; java.util.Arrays.fill(decoded, "");
        int count = 0;
        String encoded = "";
        int encodedLength = "".length();
        char chunkLength = '\u0010';
        int pos = -1;
        int salt = 24;
        boolean secondPart = false;

        while (encoded.length() > 0)
        {
            pos++;
            char[] chars = encoded.substring(pos, pos + chunkLength).toCharArray();

            for (int i=0; i<chars.length; i++)
            {
                int key;
                switch (i % 7)
                {
                    case 0: key = 31; break;
                    case 1: key = 127; break;
                    case 2: key = 3; break;
                    case 3: key = 105; break;
                    case 4: key = 27; break;
                    case 5: key = 37; break;
                    default: key = 83; break;
                }
                chars[i] = (char) (chars[i] ^ (salt ^ key));
            }

            decoded[count++] = new String(chars).intern();

            if ((pos += chunkLength) < encodedLength)
            {
                chunkLength = encoded.charAt(pos);
                continue;
            }

            // After the first pass runs out, the second pass starts with salt 86 and an initial
            // chunk length of 8. When the second pass also runs out, decoding stops.
            if (secondPart) break;

            secondPart = true;
            encoded = "";
            encodedLength = "".length();
            chunkLength = '\b';
            pos = -1;
            salt = 86;
        }

        labels = decoded;
    }

    /**
     * Returns its argument unchanged.
     */
    private static Exception passThrough(Exception passThroughException)
    {
        return passThroughException;
    }
}
