/*
 * Modal dialog that builds an SQL command string, either typed, picked from a fixed list, picked
 * from a stored list or supplied by an SqlPopupButton, and runs statements derived from it through
 * a DatabaseConnection. The constructor picks a layout mode from the application type and database
 * type, then shows the dialog. Because the dialog is modal, setVisible(true) blocks, so the
 * constructor returns only after the dialog closes. Every edit to commandField reaches the
 * document-listener methods, which rebuild the read-only previews and button states. Button clicks
 * route through actionPerformed to the execute methods, and acceptAndClose leaves its outcome in
 * the public accepted and resultText fields.
 */
package com.BrasaLin.Windows.JDBC;

import com.SoldeBex.Shared.AppType;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.SharedApplicationData;
import com.SoldeBex.Tools.Tools_Strings;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.JDBC.DatabaseConnection;
import com.BrasaLin.Refraction.RefractionContext;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * One instance listens to its own lists, buttons, text document and popup button, and each handler
 * tells the sources apart by comparing the event source with its fields.
 */
public class SqlEditDialog extends JDialog implements java.awt.event.ActionListener,
                                                      ListSelectionListener, ItemListener,
                                                      DocumentListener, SqlPopupButton.SelectionListener
{
    protected LinearLayoutWidget buttonBar = new LinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 3, null);
    protected JButton closeButton = new JButton(strings[31]);
    
    /**
     * Row indexes in nameList map to the same index in nameItems, so the two must hold the same
     * entries in the same order.
     */
    protected JList nameList = new JList();
    protected ArrayList<String> nameItems = new ArrayList<String>();
    /**
     * Row indexes in queryList map to the same index in queryItems, which reloadQueries replaces
     * and pushes to the list together.
     */
    protected JList queryList = new JList();
    protected ArrayList<String> queryItems = new ArrayList<String>();

    
    /**
     * Central text of the dialog; every change fires insertUpdate, removeUpdate or changedUpdate,
     * and it becomes resultText on accept.
     */
    protected JTextField commandField = new JTextField("");
    
    /**
     * Read-only; holds strings[11] followed by the command, and this exact text is what
     * executeFirstPreview runs.
     */
    protected JTextField firstPreviewField = new JTextField("");
    /**
     * Set only in the constructor: true when the database type matches one of the two expected
     * types for the current application type.
     */
    protected boolean refractionMode = false;
    protected JTextField secondPreviewField = new JTextField("");
    /**
     * Read-only; holds the command wrapped with strings[15], the database type and strings[37],
     * and executeVelocityPreview runs this text.
     */
    protected JTextField velocityPreviewField = new JTextField("");
    
    protected JButton executeFirstButton = new JButton(strings[5]);
    protected JButton executeSecondButton = new JButton(strings[9]);
    /**
     * While ticked, which is the default in refraction mode, the first and second execute paths
     * ask for OK or Cancel before running anything.
     */
    protected JCheckBox confirmCheckBox = new JCheckBox(strings[4]);
    
    protected JButton executeVelocityButton = new JButton(strings[3]);
    
    // " " (blank), centred
    protected JLabel statusLabel = new JLabel(" ", SwingConstants.CENTER);
    
    /**
     * Holds the preview fields, execute buttons and status label, with the cells used depending on
     * the mode chosen in the constructor.
     */
    protected GridLayoutWidget buttonGrid = new GridLayoutWidget(3, null);
    protected LinearLayoutWidget mainPanel = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 3, null);
    
    /**
     * Shared by all three execute methods; each sends it the text of its own preview field.
     */
    protected DatabaseConnection executor;
    protected String databaseType;
    
    protected boolean matchesFirstType = false;
    protected boolean matchesSecondType = false;
    
    /**
     * Re-entrancy guard: clearing the other list's selection fires valueChanged again, and this
     * flag makes that nested call return at once.
     */
    protected boolean selectionUpdating = false;
    
    protected JButton saveButton;
    
    /**
     * Written only by acceptAndClose; a caller reads these after the modal dialog has closed, and
     * closing by any other route leaves them false and empty.
     */
    public boolean accepted = false;
    public String resultText = "";
    
    public SqlEditDialog(String _databaseType, Frame _owner, String _title, DatabaseConnection _executor)
    {
        super(_owner, _title, true);
        // Read once here; actionPerformed and the document listeners read the DatabaseInfoPane
        // state again on every call.
        final boolean lastConnectionAttemptSuccessful = DatabaseInfoPane.isNotInitialized();

        try {
            // In the Refraction application the mode is enabled only when the given connection is
            // the context's own database; the Velocity branch below has no such check and runs
            // second, so its result wins if both application types report true.
            if (AppType.isRefraction()) {
                final RefractionContext refractionContext = RefractionContext.getInstance();
                if (_executor == refractionContext.getDatabase()) {
                    matchesFirstType = _databaseType.equalsIgnoreCase(strings[25]);
                    matchesSecondType = _databaseType.equalsIgnoreCase(strings[34]);
                    refractionMode = (matchesFirstType || matchesSecondType);
                }
            }
            if (AppType.isVelocity()) {
                matchesFirstType = _databaseType.equalsIgnoreCase(strings[26]);
                matchesSecondType = _databaseType.equalsIgnoreCase(strings[38]);
                refractionMode = (matchesFirstType || matchesSecondType);
            }
            
            executor = _executor;
            databaseType = _databaseType;

            this.getContentPane().setLayout(new BorderLayout());
            // The BorderLayout constraint comes from the string table, as does the one used for
            // buttonBar further down.
            this.getContentPane().add(mainPanel, strings[7]);
            
            // Four fixed entries; their order decides which text a row selection copies into
            // commandField.
            nameItems.add(strings[8]);
            nameItems.add(strings[28]);
            nameItems.add(strings[16]);
            nameItems.add(strings[12]);
            mainPanel.createLabel(strings[13], 2, 0);
            mainPanel.addComponent(new JScrollPane(nameList), 10);
            // toArray hands the list a separate array, so later changes to nameItems need another
            // setListData call, as reloadQueries does for queryItems.
            nameList.setListData(nameItems.toArray());
            nameList.addListSelectionListener(this);
            nameList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
            
            mainPanel.createLabel(strings[2], 2, 0);
            mainPanel.addComponent(new JScrollPane(queryList), 20);
            // queryItems is still empty here; reloadQueries fills it once the buttons exist.
            queryList.setListData(queryItems.toArray());
            queryList.addListSelectionListener(this);
            queryList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
            
            mainPanel.createLabel(strings[21], 2, 0);
            mainPanel.addComponent(commandField, 0);
            commandField.getDocument().addDocumentListener(this);
            
            mainPanel.addComponent(buttonGrid, 0);

            // Refraction layout: two previews with their execute buttons, then the confirm box and
            // status label in the third row.
            if (refractionMode) {
                buttonGrid.addComponent(firstPreviewField, 0, 0, 1.0, 10.0);
                buttonGrid.addComponent(executeFirstButton, 0, 1, 1.0, 0.0);
                buttonGrid.addComponent(secondPreviewField, 1, 0, 1.0, 10.0);
                buttonGrid.addComponent(executeSecondButton, 1, 1, 1.0, 0.0);
                buttonGrid.addComponent(confirmCheckBox, 2, 1, 1.0, 0.0);
                confirmCheckBox.setSelected(true);
                buttonGrid.addComponent(statusLabel, 2, 0, 1.0, 10.0);
                // All button actions are handled by this object
                executeFirstButton.addActionListener(this);
                executeSecondButton.addActionListener(this);
                firstPreviewField.setEditable(false);
                secondPreviewField.setEditable(false);
            }
            // The single-preview layout is also added in refraction mode when the flag is false,
            // so both sets of controls can share the grid.
            if (!refractionMode || !lastConnectionAttemptSuccessful) {
                buttonGrid.addComponent(velocityPreviewField, 0, 0, 1.0, 10.0);
                buttonGrid.addComponent(executeVelocityButton, 0, 1, 1.0, 0.0);
                buttonGrid.addComponent(statusLabel, 1, 0, 1.0, 10.0);
                // All button actions are handled by this object
                executeVelocityButton.addActionListener(this);
                velocityPreviewField.setEditable(false);
            }

            buttonBar.addComponent(closeButton, 0);
            buttonBar.addStretch(12);
            // createButton registers this dialog as the listener, so saveButton is handled in
            // actionPerformed like the others.
            saveButton = buttonBar.createButton(strings[29], this, 0);
            // All button actions are handled by this object
            closeButton.addActionListener(this);
                       
            reloadQueries();
                
            this.getContentPane().add(buttonBar, strings[23]);
                        
            // Disposing on close releases the dialog without touching accepted, so the window
            // close button behaves like closeButton.
            this.setDefaultCloseOperation(DISPOSE_ON_CLOSE);
            this.setSize(950, 780);
            this.setLocationRelativeTo(null);
            // Blocks here until the dialog is disposed, because the dialog was created modal.
            this.setVisible(true);
        }
        catch (Exception ex) { ExceptionMonitor.add(ex); }
    }
    
    /**
     * Replaces queryItems with the list stored under strings[35] and republishes it; on an
     * exception the old list and rows stay as they were.
     */
    public void reloadQueries()
    {
        try {
            queryItems = SharedApplicationData.singleton().getListSQL(strings[35]);
            queryList.setListData(queryItems.toArray());
        }
        catch (Exception ex) { ExceptionMonitor.add(ex); }
    }
    
    public void itemStateChanged(ItemEvent _e) {}
    
    /**
     * Copies the selected row of either list into commandField and clears the other list, so at
     * most one list shows a selection.
     */
    public void valueChanged(ListSelectionEvent _e)
    {        
        try {
            // Example: picking row 2 of nameList sets commandField to nameItems.get(2), refreshing
            // the previews, then clears queryList; that clear fires this method again, which
            // returns here.
            if (selectionUpdating)
                return;
            selectionUpdating = true;

            if (_e.getSource() == nameList) {
                int row = nameList.getSelectedIndex();
                try {
                    // A cleared selection gives index -1, which leaves commandField unchanged.
                    if (row >= 0)
                        commandField.setText(nameItems.get(row));
                }
                catch (Exception ex) { throw ex; }
                queryList.clearSelection();
            }
            
            if (_e.getSource() == queryList) {
                int row = queryList.getSelectedIndex();
                try {
                    if (row >= 0)
                        commandField.setText(queryItems.get(row));
                }
                catch (Exception ex) { throw ex; }
                nameList.clearSelection();
            }
        }
        catch (Exception ex) { ExceptionMonitor.add(ex); }
        // Reset outside the try so a failure while copying cannot leave the guard set and block
        // every later selection.
        selectionUpdating = false;
    }
    
    /**
     * Runs the first preview text, then notifies RefractionContext in the Refraction application;
     * any failure is recorded in ExceptionMonitor and reported with a fixed error box that omits
     * the exception text.
     */
    protected void executeFirstPreview()
    {
        String errMsg = "";
        
        try {
            if (confirmCheckBox.isSelected()) {
                int result = JOptionPane.showConfirmDialog(this, strings[10], strings[17], JOptionPane.OK_CANCEL_OPTION, JOptionPane.WARNING_MESSAGE, null);
                // Cancel and closing the confirm box both give a value other than OK_OPTION, so
                // nothing is executed.
                if (result != JOptionPane.OK_OPTION)
                    return;
            }
            final String command = firstPreviewField.getText();
            executor.execute(command);
            if (AppType.isRefraction())
                RefractionContext.getInstance().onFirstQueryExecuted();
        }
        catch (Exception ex) {
            errMsg = ex.getMessage();
            // Save Exception information for debugging
            ExceptionMonitor.add(ex);
            try {
                JOptionPane.showMessageDialog(null, strings[22], strings[36], JOptionPane.ERROR_MESSAGE);
            }
            catch (Exception ex2) { ExceptionMonitor.add(ex2); }
        }
    }
    
    /**
     * Same flow as executeFirstPreview but for the second preview, with its own confirm texts and
     * the second RefractionContext callback.
     */
    protected void executeSecondPreview()
    {
        String errMsg = "";
        
        try {
            if (confirmCheckBox.isSelected()) {
                int result = JOptionPane.showConfirmDialog(this, strings[1], strings[0], JOptionPane.OK_CANCEL_OPTION, JOptionPane.WARNING_MESSAGE, null);
                if (result != JOptionPane.OK_OPTION)
                    return;
            }
            final String command = secondPreviewField.getText();
            executor.execute(command);
            if (AppType.isRefraction())
                RefractionContext.getInstance().onSecondQueryExecuted();
        }
        catch (Exception ex) {
            errMsg = ex.getMessage();
            ExceptionMonitor.add(ex);
            try {
                JOptionPane.showMessageDialog(null, strings[32], strings[14], JOptionPane.ERROR_MESSAGE);
            }
            catch (Exception ex2) { ExceptionMonitor.add(ex2); }
        }
    }
    
    /**
     * Runs the single preview without any confirmation step, whatever the state of
     * confirmCheckBox.
     */
    protected void executeVelocityPreview()
    {
        String errMsg = "";
        
        try {
            final String command = velocityPreviewField.getText();
            executor.execute(command);
        }
        catch (Exception ex) {
            errMsg = ex.getMessage();
            ExceptionMonitor.add(ex);
            try {
                JOptionPane.showMessageDialog(null, strings[32], strings[33], JOptionPane.ERROR_MESSAGE);
            }
            catch (Exception ex2) { ExceptionMonitor.add(ex2); }
        }
    }
    
    /**
     * Setting the text fires the document listener, so previews update exactly as if the user had
     * typed it.
     */
    @Override
    public void onSelect(SqlPopupButton _sender, String _text)
    {
        try {
            commandField.setText(_text);
        }
        catch (Exception ex) { ExceptionMonitor.add(ex); }
    }
    
    /**
     * Fields are set before dispose so they are ready when the blocked setVisible call returns in
     * the constructor.
     */
    public void acceptAndClose()
    {
        try {
            accepted = true;
            resultText = commandField.getText();
            // Close the Dialog
            dispose();
        }
        catch (Exception ex) { ExceptionMonitor.add(ex); }
    }
    
    /**
     * Handles every button; the three execute buttons return right after their work.
     */
    public void actionPerformed(ActionEvent _e)
    {
        final boolean lastConnectionAttemptSuccessful = DatabaseInfoPane.isNotInitialized();
        
        try {
            if (_e.getSource() == executeFirstButton) {
                executeFirstPreview();
                return;
            }
            if (_e.getSource() == executeSecondButton) {
                executeSecondPreview();
                return;
            }
            
            if (_e.getSource() == executeVelocityButton) {
                // For the database type matching strings[18], the click accepts and closes the
                // dialog; when the flag is false it also runs the single preview after disposing.
                if (databaseType.equalsIgnoreCase(strings[18])) {
                    acceptAndClose();
                    if (lastConnectionAttemptSuccessful)
                        return;
                }
                executeVelocityPreview();
                return;
            }
            
            // Empty or null commands are ignored; a saved command is appended under strings[20]
            // and the query list reloaded to show the stored entries.
            if (_e.getSource() == saveButton) {
                final String command = commandField.getText();
                if (command == null)
                    return;
                if (command.length() < 1)
                    return;
                SharedApplicationData.singleton().appendSQL(strings[20], command);
                reloadQueries();
            }
            
            // Closes without setting accepted, so the caller sees accepted false and an empty
            // resultText.
            if (_e.getSource() == closeButton) {
                this.dispose();
                return;
            }
        }
        catch (Exception ex) { ExceptionMonitor.add(ex); }
    }
    
    /**
     * Rebuilds both preview texts, then disables both execute buttons when the command starts,
     * ignoring case, with strings[19] or strings[6].
     */
    protected void updateButtonStates()
    {
        final boolean lastConnectionAttemptSuccessful = DatabaseInfoPane.isInitialized();
        
        try {
            final String command = commandField.getText();
            final boolean hasMoificationAttempt;
            firstPreviewField.setText(strings[11] + command);
            secondPreviewField.setText(strings[24] + command);
            // Example: when the command starts with strings[19], both buttons are disabled and the
            // label turns red; with the flag false it stays red, otherwise the blue strings[27]
            // text below overwrites it.
            hasMoificationAttempt = (Tools_Strings.startsWithIgnoreCase(command, strings[19]) ||
                                     Tools_Strings.startsWithIgnoreCase(command, strings[6]));
            executeFirstButton.setEnabled(!hasMoificationAttempt);
            executeSecondButton.setEnabled(!hasMoificationAttempt);
            if (hasMoificationAttempt) {
                statusLabel.setText(strings[30]);
                statusLabel.setForeground(Color.red);
                if (!lastConnectionAttemptSuccessful)
                    return;
            }
            statusLabel.setText(strings[27]);
            statusLabel.setForeground(Color.blue);
        }
        catch (Exception ex) { ExceptionMonitor.add(ex); }
    }
    
    /**
     * Rebuilds the single preview on every edit and re-enables its button, even for an empty
     * command.
     */
    protected void updateVelocityPreview()
    {
        try {
            final String command = commandField.getText();
            velocityPreviewField.setText(strings[15] + databaseType + strings[37] + command);
            executeVelocityButton.setEnabled(true);
        }
        catch (Exception ex) { ExceptionMonitor.add(ex); }
    }
    
    /**
     * In refraction mode the two-preview state is refreshed first, and the single preview is
     * skipped when the flag is false.
     */
    public void insertUpdate(DocumentEvent _e)
    {
        final boolean lastConnectionAttemptSuccessful = DatabaseInfoPane.isInitialized();
        try {
            if (refractionMode) {
                updateButtonStates();
                if (!lastConnectionAttemptSuccessful)
                    return;
            }
            updateVelocityPreview();
        }
        catch (Exception ex) { ExceptionMonitor.add(ex); }
    }
    
    /**
     * Same handling as insertUpdate, for text removed from commandField.
     */
    public void removeUpdate(DocumentEvent _e)
    {
        final boolean lastConnectionAttemptSuccessful = DatabaseInfoPane.isInitialized();
        try {
            if (refractionMode) {
                updateButtonStates();
                if (!lastConnectionAttemptSuccessful)
                    return;
            }
            updateVelocityPreview();
        }
        catch (Exception ex) { ExceptionMonitor.add(ex); }
    }
    
    /**
     * Same update path, but here the early return depends on isNotInitialized rather than
     * isInitialized.
     */
    public void changedUpdate(DocumentEvent _e)
    {
        final boolean lastConnectionAttemptSuccessful = DatabaseInfoPane.isNotInitialized();
        try {
            if (refractionMode) {
                updateButtonStates();
                if (lastConnectionAttemptSuccessful)
                    return;
            }
            updateVelocityPreview();
        }
        catch (Exception ex) { ExceptionMonitor.add(ex); }
    }

    /**
     * Label, title, message and key table indexed 0 to 38, filled once by the static block below
     * before any instance is built.
     */
    private static final String[] strings;

    static {
        // All 39 slots start as "", so an index that no segment reaches reads as an empty string
        // rather than null.
        String[] decoded = new String[39]; java.util.Arrays.fill(decoded, "");
        int count = 0;
        // Two packed sources of length-prefixed segments, each decoded with its own key
        String packed = "";
        // Length and key for the first segment of the first pass; each later segment length is
        // read from the char just before that segment.
        int segmentLength = 27;
        int key = 31;
        // Two passes, each with its own packed source and key, append to the same table through
        // the shared count.
        for (int pass = 0; pass < 2; pass++) {
            final int packedLength = packed.length();
            int pos = 0;
            while (packed.length() > 0) {
                char[] chars = packed.substring(pos, pos + segmentLength).toCharArray();
                for (int i = 0; i < chars.length; i++) {
                    int mask;
                    // The mask cycles with the char position modulo 7, and each char is XORed with
                    // key XOR mask; for example, at i = 8 the mask is 31, and with key 31 that
                    // char is left unchanged.
                    switch (i % 7) {
                        case 0:
                            mask = 18;
                            break;
                        case 1:
                            mask = 31;
                            break;
                        case 2:
                            mask = 55;
                            break;
                        case 3:
                            mask = 99;
                            break;
                        case 4:
                            mask = 39;
                            break;
                        case 5:
                            mask = 47;
                            break;
                        default:
                            mask = 92;
                            break;
                    }
                    chars[i] = (char) (chars[i] ^ (key ^ mask));
                }
                // More than 39 segments across both passes would overflow the table with an
                // ArrayIndexOutOfBoundsException during class loading.
                decoded[count++] = new String(chars).intern();
                pos += segmentLength;
                // Decoding stops once pos reaches the end of the source; otherwise the char at pos
                // gives the next segment's length and is skipped.
                if (pos >= packedLength)
                    break;
                segmentLength = packed.charAt(pos);
                pos++;
            }
            // Switches to the second source, with first segment length 5 and key 2.
            packed = "";
            segmentLength = 5;
            key = 2;
        }
        strings = decoded;
    }

}
