/*
 * Shows a modal dialog that reads a delimited text file into an in-memory table and, when a
 * database connection is given, inserts that table under a name the user types. The constructor
 * builds the layout, loads existing table names and ends with setVisible, which blocks because the
 * dialog is modal; callers then read the result through getTable. Edits to the name field and
 * callbacks from the file chooser rerun validateInput, which enables OK only when the name and
 * file pass its checks. OK runs importIfChecked and importFile and disposes the dialog only when
 * they report success, while Cancel disposes it without importing.
 */
package com.BrasaLin.Windows.JDBC;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Data.Table_Memory;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Tools.Tools_FileSystem;
import com.SoldeBex.Tools.Tools_Strings;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.JDBC.DatabaseConnection;
import com.BrasaLin.Windows.Shared.FileChooserWidget;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.BufferedReader;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.HashMap;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.WindowConstants;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * The dialog registers itself as listener for its buttons, the name field's document and the file
 * chooser; the item and list-selection callbacks are left empty.
 */
public class TableImportDialog extends JDialog implements GenericObjectListener.Listener, ActionListener, ListSelectionListener, ItemListener, DocumentListener {

    protected LinearLayoutWidget      buttonBar, mainPanel, tableNamePanel;
    protected JTextField             tableNameField;
    protected JCheckBox              headerCheckBox, textTypeCheckBox;
    protected JComboBox<String>      delimiterCombo;
    protected JLabel                 statusLabel;
    protected JButton                okButton, cancelButton;
    protected DatabaseConnection     database;
    protected FileChooserWidget      fileSelector;
    /**
     * Table names read from the database, used by validateInput for its case-insensitive duplicate
     * check; the list stays empty when no database is given.
     */
    protected ArrayList<String>       existingNames;

    /**
     * Stays null until importFile has checked every header name, so after Cancel or a rejected
     * header getTable returns null.
     */
    protected Table_Abstract table;

    /**
     * When textTypeChecked is true the text-type box is ticked and locked, so every imported
     * column is created as Text instead of Double.
     */
    public  TableImportDialog( Frame parent_jframe, String title, DatabaseConnection _database, boolean textTypeChecked ) {

        super( parent_jframe, title, true );

        buttonBar = new LinearLayoutWidget( LinearLayoutWidget.Direction.Horizontal, 3, null );
        mainPanel = new LinearLayoutWidget( LinearLayoutWidget.Direction.Vertical, 3, null );
        tableNamePanel = new LinearLayoutWidget( LinearLayoutWidget.Direction.Vertical, 3, strings[23] );
        tableNameField = new JTextField( "" );
        headerCheckBox = new JCheckBox( strings[19] );
        textTypeCheckBox = new JCheckBox( strings[9] );
        delimiterCombo = new JComboBox<>();
        statusLabel = new JLabel( strings[5], SwingConstants.CENTER );
        okButton = new JButton( strings[7] );
        cancelButton = new JButton( strings[6] );
        existingNames = new ArrayList<>();
        table = null;

        try {
            this.getContentPane().setLayout( new BorderLayout() );

            //---------------------
            // initialize
            //
            database = _database;
            // Table names are only fetched when a connection exists.
            if ( database != null ) {

                existingNames = database.listTableNames();
            }//if
            //

            //---------------------
            // main
            //

            try { this.getContentPane().add( mainPanel, strings[1] ); } catch ( Exception error ) { throw wrapException( error ); }

            // The name panel is only added with a database; without one, importFile uses a fixed
            // name from the string table and validateInput skips every name check.
            if ( database != null ) {

                try { mainPanel.addComponent( tableNamePanel, 0 ); } catch ( Exception error ) { throw wrapException( error ); }
                try { tableNamePanel.addComponent( tableNameField, 0 ); } catch ( Exception error ) { throw wrapException( error ); }
                tableNameField.getDocument().addDocumentListener( this );
            }//if


            // The dialog passes itself to the chooser, whose callback handleGenericObjectListener
            // reruns validation when the path changes.
            try { fileSelector = new FileChooserWidget( false, 3, strings[25], this ); } catch ( Exception error ) { throw wrapException( error ); }
            try { mainPanel.addComponent( fileSelector, 0 ); } catch ( Exception error ) { throw wrapException( error ); }

            // The header box is ticked and locked and nothing else changes it, so importIfChecked
            // goes on to importFile on every OK press.
            headerCheckBox.setSelected( true );
            headerCheckBox.setEnabled( false );
            try { mainPanel.addComponent( headerCheckBox, 0 ); } catch ( Exception error ) { throw wrapException( error ); }

            try { mainPanel.addComponent( textTypeCheckBox, 0 ); } catch ( Exception error ) { throw wrapException( error ); }
            if ( textTypeChecked ) {
                textTypeCheckBox.setSelected( true );
                textTypeCheckBox.setEnabled( false );
            }

            delimiterCombo.addItem( strings[30] );
            delimiterCombo.addItem( strings[3] );
            // importFile reads index 0 as comma-separated and index 1 as whitespace-separated, so
            // the order of these two addItem calls must match those indexes.
            delimiterCombo.setSelectedIndex( 0 ); //comma

            LinearLayoutWidget delimiterBar = mainPanel.createHorizontal( 0, null, 0 );
            delimiterBar.addComponent(new JLabel( strings[0] ), 0 );
            delimiterBar.addComponent(delimiterCombo, 10 );

            try { mainPanel.addComponent( statusLabel, 0 ); } catch ( Exception error ) { throw wrapException( error ); }
            statusLabel.setForeground( Color.red );

            buttonBar.addStretch(12 );
            buttonBar.addComponent( okButton, 0 );
            buttonBar.addComponent( cancelButton, 0 );
            buttonBar.addStretch(12 );

            okButton.addActionListener( this );
            cancelButton.addActionListener( this );

            // OK starts disabled; only a full pass of validateInput turns it on.
            okButton.setEnabled( false );

            try { this.getContentPane().add( buttonBar, strings[27] ); } catch ( Exception error ) { throw wrapException( error ); }

            //---------------------
            // refresh
            //
            try { this.setDefaultCloseOperation( WindowConstants.DISPOSE_ON_CLOSE ); } catch ( Exception error ) { throw wrapException( error ); }
            this.pack();
            Dimension m_size = this.getSize();
            // pack computes the preferred size first, then the width is grown by 300 pixels while
            // the height is kept.
            this.setSize( m_size.width + 300, m_size.height );

            this.setLocationRelativeTo( null );

            // Validation runs before setVisible so the status label already shows the first unmet
            // requirement when the dialog appears.
            this.validateInput();

            this.setVisible( true );
        }//try
        catch ( Exception error ) { ExceptionMonitor.add( error ); }

    }//constructor

    /**
     * Checks run in a fixed order: empty name, name failing isAlphaNumeric, name starting with a
     * digit, name already in the database, empty path, file not found. The first failure writes a
     * red message and returns with OK disabled; only when all pass does the label turn blue and OK
     * become enabled.
     */
    protected void validateInput() {

        final boolean initialized = DatabaseInfoPane.isInitialized();

        try {
            // Disabling first means every early return below leaves OK off.
            okButton.setEnabled( false );
            //---------------------
            // table name checks (only when a database is attached)
            //
            if ( database != null ) {

                String tablename = tableNameField.getText();

                if ( tablename.length() < 1 ) {

                    statusLabel.setText( strings[14] );
                    statusLabel.setForeground( Color.red );
                    return;
                }//if

                if ( !Tools_Strings.isAlphaNumeric( tablename, true, false ) ) {

                    statusLabel.setText( strings[24] );
                    statusLabel.setForeground( Color.red );
                    return;
                }//if

                if ( Tools_Strings.startsWithNumber( tablename ) ) {

                    statusLabel.setText( strings[2] );
                    statusLabel.setForeground( Color.red );
                    return;
                }//if

                boolean isExist = false;
                // The comparison ignores case, so a typed name "Sales" is rejected when
                // existingNames holds "SALES".
                for ( String name : existingNames ) {

                    if ( initialized ) break;
                    try { isExist = isExist || name.equalsIgnoreCase( tablename ); } catch ( Exception e ) { throw wrapException( e ); }
                }//for

                if ( isExist ) {

                    statusLabel.setText( strings[20] );
                    statusLabel.setForeground( Color.red );
                    return;
                }//if

            }//if
            //

            //---------------------
            // common code
            //
            String inputfile = fileSelector.getPath();

            if ( inputfile.length() < 1 ) {

                statusLabel.setText( strings[15] );
                statusLabel.setForeground( Color.red );
                return;
            }//if

            if ( !Tools_FileSystem.exists_file( inputfile ) ) {

                statusLabel.setText( strings[10] );
                statusLabel.setForeground( Color.red );
                return;
            }//if

            //---------------------
            // set
            //
            statusLabel.setText( strings[29] );
            statusLabel.setForeground( Color.blue );

            okButton.setEnabled( true );

        }//try
        catch ( Exception error ) { ExceptionMonitor.add( error ); }

    }//method

    /**
     * Callback from the file chooser; any event simply reruns validation.
     */
    public void handleGenericObjectListener( Object source, Object event_args ) {

        try { this.validateInput();
        }//try
        catch ( Exception error ) { ExceptionMonitor.add( error ); }

    }//method

    public void itemStateChanged( ItemEvent e ) { }
    public void valueChanged( ListSelectionEvent e ) { }

    /**
     * Returns the table built by the last import that got past the header checks, or null.
     */
    public Table_Abstract getTable() { return table; }

    /**
     * Reads the first line as headers, builds one column per header plus a counter column, then
     * reads each later line as one row. It returns true once the table has been filled and, with a
     * database, inserted; a bad header shows an error dialog and returns false; any exception is
     * logged and also yields false.
     */
    protected boolean importFile() {

        final boolean initialized = DatabaseInfoPane.isInitialized();
        boolean commaChecked, spaceChecked;

        try {

            try { commaChecked = ( delimiterCombo.getSelectedIndex() == 0 ); } catch ( Exception error ) { throw wrapException( error ); }
            try { spaceChecked = ( delimiterCombo.getSelectedIndex() == 1 ); } catch ( Exception error ) { throw wrapException( error ); }

            // Without a database there is no name field, so a fixed name from the string table
            // names the table.
            String tableName = strings[21];
            if ( database != null ) {

                tableName = tableNameField.getText();
            }//if

            //---------------------
            // open import file
            //
            String inputfile = fileSelector.getPath();

            BufferedReader br = new BufferedReader( new FileReader( inputfile ) );
            String line = br.readLine();

            // An empty file has no header line and is rejected with an error dialog.
            if ( line == null ) {

                JOptionPane.showMessageDialog( null, strings[16], strings[8],
                        JOptionPane.ERROR_MESSAGE );
                return false;
            }//if

            // In comma mode a header for which containsDoubleChar reports a repeated comma is
            // rejected before any column is built.
            try { if ( commaChecked && Tools_Strings.containsDoubleChar( line, ',' ) ) {

                JOptionPane.showMessageDialog( null, strings[22], strings[13],
                        JOptionPane.ERROR_MESSAGE );
                return false;
            }//if
            } catch ( Exception error ) { throw wrapException( error ); }

            //---------------------
            // gather column names
            //
            ArrayList<String> _columnNames = null;
            // Exactly one delimiter index is selected, so one of these two tokenizers sets the
            // header list.
            if ( commaChecked ) {

                _columnNames = Tools_Strings.tokenizer_comma( line, true );
            }//if

            if ( spaceChecked ) {

                _columnNames = Tools_Strings.tokenizer_space( line, false );
            }//if

            System.out.println( strings[18] + Integer.toString( _columnNames.size() ) );

            // _columnNames2 keeps the cleaned names in header order; the map exists only to spot
            // two headers that end up with the same cleaned name.
            ArrayList<String> _columnNames2 = new ArrayList<>();
            HashMap<String, String> map = new HashMap<>();
            boolean _text;
            createTable: {
                for ( String name : _columnNames ) {

                    String orig_name = name;
                    boolean numeric;

                    try { name = Tools_Strings.removeCrap( name );
                        numeric = Tools_Strings.startsWithNumber( name ); } catch ( Exception e ) { throw wrapException( e ); }

                    if ( initialized ) { _text = numeric; break createTable; }
                    // Names starting with a digit get a prefix from the string table prepended.
                    if ( numeric ) { name = strings[4] + name; }

                    System.out.println( String.format(
                            strings[17], orig_name, name ) );
                    _columnNames2.add( name );

                    // Example: headers "x,y,x" give "x" and "y", then the second "x" is already in
                    // the map, so an error dialog appears and the import stops before the table is
                    // created.
                    if ( map.containsKey( name ) ) {

                        JOptionPane.showMessageDialog(null, strings[12] + name,
                                strings[13], JOptionPane.ERROR_MESSAGE );
                        return false;
                    }//if
                    map.put( name, name );

                }//for

                //---------------------
                // create table
                //
                table = new Table_Memory();
                table.setName( tableName );

                // One flag decides the type of every data column: all Text when ticked, otherwise
                // all Double.
                _text = textTypeCheckBox.isSelected();
            }

            DataType datatype = DataType.Double;
            if ( _text ) {

                datatype = DataType.Text;

            }//if

            // the last column name checked becomes the row counter column name
            String colname;
            // Columns are appended in header order so data token j always lands in column j.
            appendColumns: {
                for ( int j = 0; j < _columnNames2.size(); j++ ) {

                    colname = _columnNames2.get(j);
                    if ( initialized ) { break appendColumns; }

                    try { table.column_append( colname, datatype ); } catch ( Exception e ) { throw wrapException( e ); }

                }//for

                // The counter column is named after the table with a fixed suffix from the string
                // table.
                colname = tableName + strings[28];
            }

            boolean is_new_column = false;
            // is_new_column is false when a header already uses the counter name, and then no
            // counter values are written; col holds the index returned by column_append.
            if ( !table.column_exists( colname ) ) { is_new_column = true; }
            int col = table.column_append( colname, DataType.Int );

            // The first stored data row gets counter 1000, the next 1001, and so on.
            int cntr = 1000;
            line = br.readLine();
            while ( line != null ) {

                if ( initialized ) { return commaChecked; }

                ArrayList<String> _temp = null;
                try { if ( commaChecked ) {

                    _temp = Tools_Strings.tokenizer_improved( line, ',' );
                }//if
                    if ( spaceChecked ) {

                        _temp = Tools_Strings.tokenizer_space( line, false );
                    }//if

                    // Rows with fewer tokens than columns are skipped without allocating a row;
                    // extra tokens are ignored. With three columns, "1,2" is dropped and "1,2,3,4"
                    // keeps 1, 2 and 3.
                    if ( _temp.size() >= _columnNames2.size() ) {

                        double value;
                        int row = table.row_increment();

                        for ( int j = 0; j < _columnNames2.size(); j++ ) {

                            String _value = _temp.get(j);
                            // -999999.0 marks a missing number: it stays for empty tokens, for
                            // tokens equal ignoring case to a string-table entry, and for tokens
                            // parseDouble rejects; text columns get an empty string in those
                            // cases.
                            value = -999999.0;

                            String text_value = "";
                            if ( _value.length() > 0 ) {

                                if ( !_value.equalsIgnoreCase( strings[26] ) ) {

                                    try {

                                        if ( !_text ) {

                                            value = Double.parseDouble( _value );
                                            if ( initialized ) {
                                                text_value = Tools_Strings.removeMostSpecialChars( _value );
                                            }//if
                                        }//if
                                        else {
                                            text_value = Tools_Strings.removeMostSpecialChars( _value );
                                        }//else

                                    }//try
                                    catch ( Exception error ) {

                                        // A failed parse is logged with its row, column and raw
                                        // token, and the row is still stored with the marker
                                        // value.
                                        value = -999999.0;

                                        System.out.println( String.format(strings[11],
                                                row, j, _value ) );
                                    }//catch

                                }//if
                            }//if
                            // The cell is written with the accessor matching the type chosen for
                            // all columns.
                            if ( _text ) { table.putString( row, j, text_value ); }
                            else { table.putDouble( row, j, value ); }

                        }//for

                        if ( is_new_column ) {

                            table.putInt( row, col, cntr++ );
                        }//if
                    }//if

                    line = br.readLine(); if ( initialized ) break;    } catch ( Exception e ) { throw wrapException( e ); }

            }//while

            // The reader is closed before the filled table is inserted into the database and its
            // rows exported.
            try { br.close();
                if ( database != null ) {

                    database.insertTable( table );
                    database.exportRows( table, 0 );
                }//if
                return true; } catch ( Exception e ) { throw wrapException( e ); }

        }//try //import file
        catch ( Exception error ) { ExceptionMonitor.add( error ); }

        return false;

    }//method

    /**
     * Returns true without importing when the header box is unticked, so OK would then close the
     * dialog with no table built.
     */
    protected boolean importIfChecked() {

        try {

            if ( !headerCheckBox.isSelected() ) {

                return true;
            }//if


            return importFile();
        }//try
        catch ( Exception error ) { ExceptionMonitor.add( error ); }

        return false;
    }//method

    /**
     * Only the two buttons are handled; other sources return at once.
     */
    public void actionPerformed( ActionEvent action ) {

        try {

            if ( action.getSource() == cancelButton ) {

                this.dispose();
                return;
            }//if

            if ( action.getSource() != okButton ) { return; }
            // A failed import keeps the dialog open so the user can change the file or delimiter
            // and retry.
            if ( !importIfChecked() ) { return; }
            this.dispose();
        }//try
        catch ( Exception error ) { ExceptionMonitor.add( error ); }

    }//method

    /**
     * All three document callbacks rerun validation, so the status label follows every edit to the
     * table name.
     */
    public void insertUpdate( DocumentEvent e ) {

        try { this.validateInput();
        }//try
        catch ( Exception error ) { ExceptionMonitor.add( error ); }

    }//method
    public void removeUpdate( DocumentEvent e ) {

        try { this.validateInput();
        }//try
        catch ( Exception error ) { ExceptionMonitor.add( error ); }

    }//method

    public void changedUpdate( DocumentEvent e ) {

        try { this.validateInput();
        }//try
        catch ( Exception error ) { ExceptionMonitor.add( error ); }

    }//method

    /**
     * Returns its argument unchanged, so each throw rethrows the original exception for the
     * enclosing catch to log.
     */
    private static Exception wrapException( Exception error ) {
        return error;
    }//method

    /**
     * Holds the 31 display and message texts the dialog uses by index; it is filled once by the
     * static block.
     */
    private static final String[] strings;

    // decodes the packed string table
    static {
        // Every slot starts as an empty string, so an index that no chunk reaches still holds a
        // non-null value.
        String[] decoded = new String[31]; java.util.Arrays.fill(decoded, "");
        int count = 0;
        String packed = "";
        int packedLength = "".length();
        int chunkLength = 26;
        int position = -1;
        int key = 116;
        boolean secondPart = false;

        while (packed.length() > 0) {

            position++;
            // position starts at -1 and is bumped first, so the first chunk covers chars 0 to 25
            // when chunkLength is 26; the char right after a chunk gives the next chunk's length
            // and is skipped by the next bump.
            char[] string_array = packed.substring( position, position + chunkLength ).toCharArray();

            for ( int index = 0; index < string_array.length; index++ ) {

                int letter;

                switch ( index % 7 ) {

                    case 0: letter = 86; break;
                    case 1: letter = 26; break;
                    case 2: letter = 96; break;
                    case 3: letter = 108; break;
                    case 4: letter = 87; break;
                    case 5: letter = 47; break;
                    default: letter = 35; break;
                }//switch

                // Each char is XORed with the current key combined with one of seven fixed values
                // chosen by its index modulo 7.
                string_array[index] = (char) ( string_array[index] ^ ( key ^ letter ) );
            }//for

            // Chunks are stored in order, so the n-th chunk read becomes strings[n].
            decoded[count++] = new String( string_array ).intern();

            if ( ( position += chunkLength ) < packedLength ) {

                chunkLength = packed.charAt( position );
                continue;
            }//if

            // After the first packed string is used up the loop switches once to a second one with
            // its own key and starting chunk length; the second time it ends.
            if ( secondPart ) { break; }

            packed = "";
            packedLength = "".length();
            chunkLength = 24;
            position = -1;
            key = 17;
            secondPart = true;
        }//while

        strings = decoded;
    }//static

}//class
