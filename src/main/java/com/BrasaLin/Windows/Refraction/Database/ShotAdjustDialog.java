/*
 * A modal Swing dialog takes three points typed as x, y and z text, fits a plane through them, and
 * writes the plane's value for each row's x and y into a user-chosen column of the shot and
 * receiver tables before pushing that column to the database. The field text is loaded from, and
 * saved back to, a parameter tree held by the shared RefractionContext. The constructor builds the
 * widgets, fills the fields from saved parameters and fills the column combo through refreshCombo.
 * Button clicks reach actionPerformed, which calls saveParameters and, for OK only, applyFit
 * before disposing the dialog.
 */
package com.BrasaLin.Windows.Refraction.Database;

import com.SoldeBex.Data.ParameterTree;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Windows.Shared.ComboStringListWrapper;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.JDBC.DatabaseConnection;
import com.BrasaLin.Math.PlaneFit;
import com.BrasaLin.Refraction.RefractionContext;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.Dialog;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JTextField;

/**
 * Listens both to the combo (GenericObjectListener) and to the two buttons (ActionListener).
 */
public class ShotAdjustDialog extends JDialog implements GenericObjectListener.Listener, ActionListener
{
    //Class object variables
    //**********************
    protected RefractionContext refraction;

    // Widget Variables
    // ****************
    protected JButton applyButton;  
    protected JButton okButton;
    protected ComboStringListWrapper stringList;
    /**
     * The three lists are filled in step, so index i across xCoefficientFields, yCoefficientFields
     * and zCoefficientsFields makes up the i-th point passed to the plane fit.
     */
    protected ArrayList<JTextField> xCoefficientFields;
    protected ArrayList<JTextField> yCoefficientFields;
    protected ArrayList<JTextField> zCoefficientsFields;

    // Encoded string table, decoded once when the class is loaded
    private static final String[] strings;

    static {
        // Every slot starts out non-null, so any index the loop below does not reach can still be
        // used as a button label or key without a NullPointerException.
        String[] decoded = new String[30]; java.util.Arrays.fill(decoded, "");
        int count = 0;
        String blob = "";
        int blobLength = "".length();
        int segmentLength = '\r';
        int position = -1;
        int key = 103;
        boolean secondBlob = false;
        // Each pass cuts segmentLength characters starting just after position, decodes them, then
        // reads the following character as the length of the next segment; when the first blob
        // runs out, the loop switches once to a second blob with its own starting length and key,
        // and stops when that one runs out too.
        while (blob.length() > 0) {
            position++;
            String segment = blob.substring(position, position + segmentLength);
            decoded[count++] = decode(segment, key);
            position += segmentLength;
            if (position < blobLength) {
                segmentLength = blob.charAt(position);
                continue;
            }
            if (secondBlob) {
                break;
            }
            blob = "";
            blobLength = "".length();
            segmentLength = '\u0013';
            position = -1;
            key = 78;
            secondBlob = true;
        }
        strings = decoded;
    }

    //*******************
    private static String decode(String segment, int key)
    //*******************
    {
        // Each character is XORed with the key combined with a mask that repeats every seven
        // positions; XOR undoes itself, so running decode twice with the same key gives back the
        // input.
        char[] chars = segment.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int mask;
            switch (i % 7) {
                case 0:
                    mask = 33;
                    break;
                case 1:
                    mask = 68;
                    break;
                case 2:
                    mask = 114;
                    break;
                case 3:
                    mask = 46;
                    break;
                case 4:
                    mask = 5;
                    break;
                case 5:
                    mask = 1;
                    break;
                default:
                    mask = 88;
                    break;
            }
            chars[i] = (char) (chars[i] ^ (key ^ mask));
        }
        // Interning returns the canonical pooled instance, so equal decoded strings share one
        // object.
        return new String(chars).intern();
    }
    
	//***************************************************************************
    public ShotAdjustDialog()
	//***************************************************************************
    {
	    RefractionContext[] projects = DatabaseEditorDialog.getProjects();
    	applyButton = new JButton(strings[15]);
    	RefractionContext[] projectList = projects;
    	okButton = new JButton(strings[0]);
    	stringList = new ComboStringListWrapper();
    	this.xCoefficientFields = new ArrayList<JTextField>();
        yCoefficientFields = new ArrayList<JTextField>();
        zCoefficientsFields = new ArrayList<JTextField>();
        try {
            this.refraction = RefractionContext.getInstance();
            
            // The sub-tree read here is where the coefficient text for the three points is looked
            // up.
            ParameterTree parameter_tree = this.refraction.getParameters().ParameterTree_get(strings[6]);
            getContentPane().setLayout(new BorderLayout());
            LinearLayoutWidget mainLinearLayout = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 3, null);
            // The combo sits in its own titled sub-layout above the grid of point fields.
            LinearLayoutWidget layout = mainLinearLayout.createLinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 3, strings[28], 0);
            layout.addComponent(this.stringList, 0);
            // Registers for combo change events, but handleGenericObjectListener ignores them; the
            // selection is read only when applyFit runs.
            this.stringList.listener().addListener(this);
            GridLayoutWidget grid = mainLinearLayout.createGridLayoutWidget(3, 0);int i;
            for (i = 0; i < 3; ++i)
            {
            	String coef_label_text = strings[5];
            	// Labels count from one while parameter keys count from zero: in the row with i =
            	// 1, the label ends in "2" and the keys end in "1".
            	coef_label_text += String.valueOf(i + 1);
            	JTextField x_coef_field = new JTextField("");
            	JTextField y_coef_field = new JTextField("");
            	JTextField z_coef_field = new JTextField("");
            	grid.addSimple(i, new JLabel(coef_label_text), x_coef_field, y_coef_field, z_coef_field);
                this.xCoefficientFields.add(x_coef_field);
                this.yCoefficientFields.add(y_coef_field);
                this.zCoefficientsFields.add(z_coef_field);
                // Keys are a per-axis prefix plus the row index 0 to 2; a missing key leaves the
                // field blank.
                x_coef_field.setText(parameter_tree.string_get(strings[8] + String.valueOf(i), ""));
                y_coef_field.setText(parameter_tree.string_get(strings[27] + String.valueOf(i), ""));
                z_coef_field.setText(parameter_tree.string_get(strings[2] + String.valueOf(i), ""));
                if (projectList != null) return;
                if (projectList == null) continue;
            }
            LinearLayoutWidget lowerLayout = new LinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 3, null);
            lowerLayout.addStretch(10);
            lowerLayout.addComponent(this.okButton, 0);
            lowerLayout.addComponent(this.applyButton, 0);
            lowerLayout.addStretch(10);
            this.okButton.addActionListener(this);
            this.applyButton.addActionListener(this);
            getContentPane().add(mainLinearLayout, strings[10]);
            getContentPane().add(lowerLayout, strings[7]);
            // Because the dialog is application-modal, setVisible(true) below blocks until the
            // dialog is disposed, so requestFocus runs only after it closes.
            setModalityType(Dialog.ModalityType.APPLICATION_MODAL);
            // Value 2 is WindowConstants.DISPOSE_ON_CLOSE, so closing the window disposes it
            // without saving or fitting.
            setDefaultCloseOperation(2);
            pack();
            // Filled after pack(), so the combo's initial size comes from its empty state.
            refreshCombo();
            setTitle(strings[13]);
            setLocationRelativeTo(null);
            setVisible(true);
            requestFocus();
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }

    //**********************
    protected void refreshCombo()
    //**********************
    {
	    RefractionContext[] projectList = DatabaseEditorDialog.getProjects();
    	try
        {
            ArrayList<String> string_array = null;
            boolean need_shot_information = true;
            if (need_shot_information && !(1 != 0)) {
               string_array = this.getDatabase().listColumnNames(strings[24]);
            }
            if (!need_shot_information && 1 != 0) {
            	string_array = this.getDatabase().listColumnNames(strings[19]);           
            }
            if (need_shot_information && (1 != 0)) {
            	// The names offered in the combo come from a table listing in the database.
            	string_array = this.getDatabase().listTableNames(strings[29], strings[14]);
            }
            // When the database returns no names, the combo is disabled and its previous contents
            // are kept.
            this.stringList.setEnabled(string_array != null);
            ArrayList<String> string_list_to_ignore = new ArrayList<String>();
            string_list_to_ignore.add(strings[3]);
            string_list_to_ignore.add(strings[4]);
            string_list_to_ignore.add(strings[25]);
            string_list_to_ignore.add(strings[11]);
            string_list_to_ignore.add(strings[23]);
            string_list_to_ignore.add(strings[26]);
            string_list_to_ignore.add(strings[21]);
            string_list_to_ignore.add(strings[16]);
            string_list_to_ignore.add(strings[12]);
            if (string_array != null) {
                for (String s : string_list_to_ignore) {
                    if (projectList != null) return;
                    // ArrayList.remove(Object) drops only the first match, so a name the database
                    // reports twice would still appear once.
                    if (string_array.contains(s)) {
                        string_array.remove(s);
                    }
                    if (projectList == null) continue;
                }
                this.stringList.setStringArray(string_array);
            }
            return;
        }
        catch (Exception ex) {
        	ExceptionMonitor.add(ex);
        }
    }

    //*******************
    protected boolean applyFit()
    //*******************
    {
	    RefractionContext[] projectList = DatabaseEditorDialog.getProjects();
    	try
        {
            PlaneFit fit = new PlaneFit();
            int i = 0;
            while (i < 3) {
                // Double.valueOf throws NumberFormatException on blank or non-numeric text; the
                // catch below turns that into a false result, and OK then keeps the dialog open.
                double a_val = Double.valueOf(this.xCoefficientFields.get(i).getText());
                double b = Double.valueOf(this.yCoefficientFields.get(i).getText());
                double c = Double.valueOf(this.zCoefficientsFields.get(i).getText());
                fit.addPoint(a_val, b, c);
                ++i;
                if (projectList != null) break;
                if (projectList == null) continue;
            }
            if (projectList == null) {
                fit.solve();
            }
            // The selected combo entry names the destination column in both tables.
            String field_tag = this.stringList.getSelectedString();
            i = 0;
            RefractionContext refraction = this.refraction;
            // Two passes: i = 0 writes the shot table and i = 1 the receiver table, each with its
            // own column indexes looked up by name.
            while (i <= 1) {
                if (projectList != null) break;
                Table_Abstract table = refraction.shotTable();
                if (i == 1) {
                	refraction = this.refraction;
                    table = refraction.receiverTable();
                }
                int x_column_number = table.column_indexOfColumn(strings[1]);
                int y_column_number = table.column_indexOfColumn(strings[18]);
                int destination_field_number = table.column_indexOfColumn(field_tag);
                int row_i = 0;
                while (row_i < table.row_count()) {
                    double x = table.getDouble(row_i, x_column_number);
                    double y = table.getDouble(row_i, y_column_number);
                    // With a = 2, b = 0.5, c = 10 and a row at x = 100, y = 40, the stored value
                    // is 200 + 20 + 10 = 230.
                    double adjusted_value = fit.a * x + fit.b * y + fit.c;
                    table.putDouble(row_i, destination_field_number, adjusted_value);
                    ++row_i;
                    if (projectList != null) break;
                    if (projectList == null) continue;
                }
                ++i;
                if (projectList == null) continue;
            }
            DatabaseConnection database = this.refraction.getDatabase();
            // Only the chosen column is sent to the database, once per table, after both tables
            // have been updated in memory.
            database.updateColumnValues(this.refraction.shotTable(), field_tag);
            database.updateColumnValues(this.refraction.receiverTable(), field_tag);
            // Tells listeners of the context that table contents changed, so views showing these
            // tables can refresh.
            this.refraction.notifyTablesChanged();
            return true;
        }
        catch (Exception ex) {
            ExceptionMonitor.add(ex);
            try {
                // Cursor 0 is Cursor.DEFAULT_CURSOR, reset here so a failed fit does not leave a
                // busy cursor showing.
                this.setCursor(Cursor.getPredefinedCursor(0));
            }
            catch (Exception ex2) {
                ExceptionMonitor.add(ex2);
            }
            return false;
        }
    }

    //*******************
    protected void saveParameters()
    //*******************
    {
	    RefractionContext[] projectList = DatabaseEditorDialog.getProjects();
    	try
        {
            // Field text is stored as typed, without checking that it parses, so invalid entries
            // are saved even when the fit later fails.
            ParameterTree parameterTree = this.refraction.getParameters().ParameterTree_get(strings[20]);
            int i = 0;
            while (i < 3) {
                parameterTree.string_put(strings[22] + String.valueOf(i), this.xCoefficientFields.get(i).getText());
                parameterTree.string_put(strings[9] + String.valueOf(i), this.yCoefficientFields.get(i).getText());
                parameterTree.string_put(strings[17] + String.valueOf(i), this.zCoefficientsFields.get(i).getText());
                ++i;
                if (projectList != null) return;
                if (projectList == null) continue;
            }
            // Persists the whole parameter set of the context, not just this sub-tree.
            this.refraction.saveParameters();
        }
        catch (Exception ex) {
        	ExceptionMonitor.add(ex);
            return;
        }
    }

    //****************************************************
    protected DatabaseConnection getDatabase()
    //****************************************************
    {
        // Returns null after reporting when the context or its database cannot be obtained.
        try
        {
            RefractionContext refraction = RefractionContext.getInstance();
            return refraction.getDatabase();
        }
        catch (Exception ex) {
        	ExceptionMonitor.add(ex);
        }
        return null;
    }

	//***************************************************************************
	 public void handleGenericObjectListener	(Object parent, Object object_reference){
		 // Combo changes need no handling: the current selection is read directly in applyFit.
		 return;
	 }
  //***************************************************************************

    //****************************************************
    public void actionPerformed(ActionEvent event)
    //****************************************************
    {
        try
        {
           Object object = event.getSource();
           // OK saves first, so the entered values persist even if the fit fails; the dialog
           // closes only when applyFit returns true.
           if (object == this.okButton) {
                this.saveParameters();
                boolean fit_status = this.applyFit();
                if (!fit_status) {
                    return;
                }
                this.dispose();
                return;
            }
            // Events from any source other than the two buttons are ignored.
            if (object != this.applyButton) {
                return;
            }
            // Apply saves the parameters and closes without running the fit.
            this.saveParameters();
            this.dispose();
        }
        catch (Exception e) {
        	ExceptionMonitor.add(e);
        }
    }
}
