/*
 * Modal settings dialog that collects a directory and a set of integer and double values and
 * stores them in a ParameterTree. The constructor builds the widgets and pairs fields with keys
 * through int_get and double_get. It lays out a directory column, a grid of labelled fields and an
 * OK/Cancel row. showDialog resets confirmed and makes the dialog visible. On OK, readInputs reads
 * every field within bounds and writes it into parameters, and the dialog closes with confirmed
 * set only when a directory string is present. Callers then read getDirectory and getParameters.
 * handleGenericObjectListener also runs readInputs, so a notification refreshes parameters without
 * closing the dialog.
 */
package com.BrasaLin.Windows.Synthetic;

import com.SoldeBex.Shared.ExceptionMonitor;

public class SyntheticSettingsDialog extends    javax.swing.JDialog 
                                    implements   java.awt.event.ActionListener,com.SoldeBex.Shared.GenericObjectListener.Listener
    {
    protected javax.swing.JButton okButton,
                                  cancelButton,
                                  browseButton;
    protected javax.swing.JLabel rowLabel1,rowLabel2,rowLabel3,
                                 rowLabel4,rowLabel5,rowLabel6,rowLabel7,
                                 rowLabel8,rowLabel9,rowLabel10,
                                 rowLabel11,rowLabel12,rowLabel13,rowLabel14,
                                 rowLabel15,rowLabel16,
                                 spacerLabel;
    protected javax.swing.JTextField intInput1,intInput2,intInput3,
                                     doubleInput1,doubleInput2,doubleInput3,
                                     doubleInput4,doubleInput5,doubleInput6,doubleInput7,
                                     doubleInput8,doubleInput9,doubleInput10,doubleInput11,
                                     doubleInput12,doubleInput13,doubleInput14;
    protected javax.swing.JLabel pathLabel;
    /**
     * Starts empty and is set only by the browse action; an empty or null value keeps OK from
     * closing the dialog.
     */
    protected String directory;
    /**
     * Filled by readInputs; the same object is handed out by getParameters.
     */
    protected com.SoldeBex.Data.ParameterTree parameters;
    /**
     * Becomes true only on OK with a non-empty directory; showDialog clears it before each
     * display.
     */
    public boolean confirmed;

public SyntheticSettingsDialog()
    {
    okButton      =new javax.swing.JButton(s0[45]);
    cancelButton  =new javax.swing.JButton(s0[13]);
    browseButton  =new javax.swing.JButton(s0[55]);
    rowLabel1     =new javax.swing.JLabel(s0[51]);
    rowLabel2     =new javax.swing.JLabel(s0[25]);
    rowLabel3     =new javax.swing.JLabel(s0[46]);
    rowLabel4     =new javax.swing.JLabel(s0[38]);
    rowLabel5     =new javax.swing.JLabel(s0[54]);
    rowLabel6     =new javax.swing.JLabel(s0[43]);
    rowLabel7     =new javax.swing.JLabel(s0[30]);
    rowLabel8     =new javax.swing.JLabel(s0[12]);
    rowLabel9     =new javax.swing.JLabel(s0[29]);
    rowLabel10    =new javax.swing.JLabel(s0[36]);
    rowLabel11    =new javax.swing.JLabel(s0[42]);
    rowLabel12    =new javax.swing.JLabel(s0[21]);
    rowLabel13    =new javax.swing.JLabel(s0[0]);
    rowLabel14    =new javax.swing.JLabel(s0[47]);
    rowLabel15    =new javax.swing.JLabel(s0[1]);
    rowLabel16    =new javax.swing.JLabel(s0[37]);
    spacerLabel   =new javax.swing.JLabel(" ");
    intInput1      =new javax.swing.JTextField(1000);
    intInput2      =new javax.swing.JTextField(2000);
    intInput3      =new javax.swing.JTextField(500);
    // Double.toString(100) produces "100.0", so these fields start with decimal text.
    doubleInput1   =new javax.swing.JTextField(Double.toString(100));
    doubleInput2   =new javax.swing.JTextField(Double.toString(800));
    doubleInput3   =new javax.swing.JTextField(Double.toString(100));
    doubleInput4   =new javax.swing.JTextField(Double.toString(800));
    doubleInput5   =new javax.swing.JTextField(Double.toString(100000));
    doubleInput6   =new javax.swing.JTextField(Double.toString(100000));
    doubleInput7   =new javax.swing.JTextField(Double.toString(300));
    doubleInput8   =new javax.swing.JTextField(Double.toString(300));
    doubleInput9   =new javax.swing.JTextField(Double.toString(300));
    doubleInput10  =new javax.swing.JTextField(Double.toString(3000));
    doubleInput11  =new javax.swing.JTextField(Double.toString(5000));
    doubleInput12  =new javax.swing.JTextField(Double.toString(7000));
    doubleInput13  =new javax.swing.JTextField(Double.toString(9000));
    doubleInput14  =new javax.swing.JTextField(Double.toString(2000));
    pathLabel     =new javax.swing.JLabel("");
    directory     ="";
    parameters    =new com.SoldeBex.Data.ParameterTree();
    confirmed     =false;

    try {
        getContentPane().setLayout(new java.awt.BorderLayout());
         
        com.SoldeBex.Windows.Shared.LinearLayoutWidget leftWidget=new com.SoldeBex.Windows.Shared.LinearLayoutWidget(com.SoldeBex.Windows.Shared.LinearLayoutWidget.Direction.Vertical,3,null);
        leftWidget.addComponent(pathLabel, 30);
        pathLabel.setBorder(javax.swing.BorderFactory.createRaisedBevelBorder());
        pathLabel.setText(directory);
        // The button returned here replaces the one built above, and actionPerformed compares
        // against this returned instance, so this assignment is what lets browse clicks be
        // recognised.
        browseButton = leftWidget.createButton(s0[52], this, 0); 
        
        // Each call pairs a field with a key in parameters and gives a default equal to that
        // field's starting value.
        parameters.int_get(intInput1, s0[14], 1000);
        parameters.int_get(intInput2, s0[23], 2000);
        parameters.int_get(intInput3, s0[56], 500);
        parameters.double_get(doubleInput1, s0[48], 100);
        parameters.double_get(doubleInput2, s0[15], 800);
        parameters.double_get(doubleInput3, s0[19], 100);
        parameters.double_get(doubleInput4, s0[24], 800);
        parameters.double_get(doubleInput5, s0[33], 100000);
        parameters.double_get(doubleInput6, s0[26], 100000);
        parameters.double_get(doubleInput7, s0[16], 300);
        parameters.double_get(doubleInput8, s0[27], 300); 
        parameters.double_get(doubleInput9, s0[8], 300); 
        parameters.double_get(doubleInput10, s0[22], 3000); 
        parameters.double_get(doubleInput11, s0[57], 5000); 
        parameters.double_get(doubleInput12, s0[9], 7000); 
        parameters.double_get(doubleInput13, s0[20], 9000); 
        // y numbers the grid rows from 0 to 18. Spacer rows sit at 7, 10 and 14 and split the
        // fields into groups of 7, 2, 3 and 4.
        int y=0;
        com.SoldeBex.Windows.Shared.GridLayoutWidget rightWidget=new com.SoldeBex.Windows.Shared.GridLayoutWidget(3,null);
        rightWidget.addSimple(y++,rowLabel1,intInput1);
        rightWidget.addSimple(y++,rowLabel2,intInput2);
        rightWidget.addSimple(y++,rowLabel3,intInput3);
        rightWidget.addSimple(y++,rowLabel4,doubleInput1);
        rightWidget.addSimple(y++,rowLabel5,doubleInput2);
        rightWidget.addSimple(y++,rowLabel6,doubleInput3);
        rightWidget.addSimple(y++,rowLabel7,doubleInput4);
        rightWidget.addSimple(y++,spacerLabel,spacerLabel);
        rightWidget.addSimple(y++,rowLabel8,doubleInput5);
        rightWidget.addSimple(y++,rowLabel9,doubleInput6);
        rightWidget.addSimple(y++,spacerLabel,spacerLabel);
        rightWidget.addSimple(y++,rowLabel10,doubleInput7);
        rightWidget.addSimple(y++,rowLabel11,doubleInput8);
        rightWidget.addSimple(y++,rowLabel12,doubleInput9);
        rightWidget.addSimple(y++,spacerLabel,spacerLabel);
        rightWidget.addSimple(y++,rowLabel13,doubleInput10);
        rightWidget.addSimple(y++,rowLabel14,doubleInput11);
        rightWidget.addSimple(y++,rowLabel15,doubleInput12);
        rightWidget.addSimple(y++,rowLabel16,doubleInput13);

        com.SoldeBex.Windows.Shared.LinearLayoutWidget   bottomWidget=new com.SoldeBex.Windows.Shared.LinearLayoutWidget(com.SoldeBex.Windows.Shared.LinearLayoutWidget.Direction.Horizontal,3,null);
        bottomWidget.addComponent(okButton,0);
        bottomWidget.addComponent(cancelButton,0);
        bottomWidget.addStretch(10);
        okButton.addActionListener(this);
        cancelButton.addActionListener(this);
        
        // The three widgets go into regions of the BorderLayout set above, with the region
        // constraints taken from the string table.
        getContentPane().add(leftWidget,s0[49]);
        getContentPane().add(rightWidget,s0[7]);
        getContentPane().add(bottomWidget,s0[34]);

        // With application modality, the setVisible(true) call in showDialog blocks until the
        // dialog is hidden or disposed.
        setModalityType(java.awt.Dialog.ModalityType.APPLICATION_MODAL);
        // Closing through the window frame only hides the dialog and leaves confirmed unchanged,
        // so a caller sees false.
        setDefaultCloseOperation(javax.swing.WindowConstants.HIDE_ON_CLOSE);
        pack();
        // Setting the size after pack overrides the packed size with a fixed 350 by 600.
        setSize(new java.awt.Dimension(350,600));
        setTitle(s0[3]);
        setLocationRelativeTo(null);
    }catch(Exception e) { ExceptionMonitor.add(e); }
    
}
public void showDialog()
    {
    try {
        // Clearing the flag first keeps a previous confirmation from carrying over into this
        // showing.
        confirmed=false;
        setVisible(true);
        // Because the dialog is modal, this line runs only after setVisible returns.
        requestFocus();
         }catch(Exception e) { ExceptionMonitor.add(e); }        

    }
public void readInputs()
    {
    try {
        // Each field is read with its default and a pair of bounds passed to Tools_Widget, which
        // returns the value to store.
        int   i1=com.SoldeBex.Tools.Tools_Widget.extractInteger(intInput1,1000,1,1000000);
        int   i2=com.SoldeBex.Tools.Tools_Widget.extractInteger(intInput2,2000,1,3000000);
        int   i3=com.SoldeBex.Tools.Tools_Widget.extractInteger(intInput3,500,1,10000000);
        double d1=com.SoldeBex.Tools.Tools_Widget.extractDouble(doubleInput1,100.0d,1,1000);
        double d2=com.SoldeBex.Tools.Tools_Widget.extractDouble(doubleInput2,800.0d,1,10000);
        
        double  d3=com.SoldeBex.Tools.Tools_Widget.extractDouble(doubleInput3,100.0d,1,1000);
        double  d4=com.SoldeBex.Tools.Tools_Widget.extractDouble(doubleInput4,800.0d,1,10000);
        
        // An upper bound of Double.MAX_VALUE leaves only the lower bound of 0 as a real limit.
        double d5=com.SoldeBex.Tools.Tools_Widget.extractDouble(doubleInput5,100000.0d,0,Double.MAX_VALUE);
        double d6=com.SoldeBex.Tools.Tools_Widget.extractDouble(doubleInput6,100000.0d,0,Double.MAX_VALUE);
        double d7=com.SoldeBex.Tools.Tools_Widget.extractDouble(doubleInput7,300.0d,1,1E08);
        double d8=com.SoldeBex.Tools.Tools_Widget.extractDouble(doubleInput8,300.0d,1,1E08);
        double d9=com.SoldeBex.Tools.Tools_Widget.extractDouble(doubleInput9,300.0d,1,1E08);
        double dA=com.SoldeBex.Tools.Tools_Widget.extractDouble(doubleInput10,3000.0d,50,1E06);
        // Each threshold's lower bound is the previous one plus 1, which keeps the four values
        // strictly increasing; for example, dA=3000 makes 3001 the smallest allowed dB.
        double dB=com.SoldeBex.Tools.Tools_Widget.extractDouble(doubleInput11,5000.0d,dA+1,1E06);
        double dC=com.SoldeBex.Tools.Tools_Widget.extractDouble(doubleInput12,7000.0d,dB+1,1E06);
        double dD=com.SoldeBex.Tools.Tools_Widget.extractDouble(doubleInput13,9000.0d,dC+1,1E06);
         
        // No value is written until every field above has been read, so an exception during
        // extraction leaves parameters unchanged for that call.
        parameters.int_put(s0[53],i1);
        parameters.int_put(s0[10],i2);
        parameters.int_put(s0[32],i3);
        parameters.double_put(s0[41],d1);
        parameters.double_put(s0[18],d2);
        parameters.double_put(s0[6],d3);
        parameters.double_put(s0[44],d4);
        parameters.double_put(s0[31],d5);
        parameters.double_put(s0[2],d6);
        parameters.double_put(s0[40],d7);
        parameters.double_put(s0[28],d8);
        parameters.double_put(s0[17],d9);
        parameters.double_put(s0[4],dA);
        parameters.double_put(s0[35],dB);
        parameters.double_put(s0[39],dC);
        parameters.double_put(s0[5],dD);
         
        // This field is read and stored after the other sixteen, with its own range of 0 to 20000.
        double dE=com.SoldeBex.Tools.Tools_Widget.extractDouble(doubleInput14,2000.0d,0.0d,20000.0d);
        parameters.double_put(s0[11], dE);
    }catch(Exception e) { ExceptionMonitor.add(e); }
    }
@Override
public void actionPerformed(java.awt.event.ActionEvent eE)   
    {
    try {
        // OK runs readInputs before the directory check, so parameters are updated even when the
        // dialog stays open. Cancel disposes without touching confirmed, which showDialog has
        // already set to false.
        if (eE.getSource()==okButton) { readInputs(); if (directory!=null && directory.length()>0) { confirmed=true; dispose(); } else confirmed=false; } else if (eE.getSource()==cancelButton) dispose(); else if (eE.getSource()==browseButton) {
            // directory takes whatever the chooser returns, while the label changes only when
            // Tools_FileSystem reports that the path exists.
            directory=com.SoldeBex.Tools.Tools_Chooser.getDirectory(s0[50]);
            if (com.SoldeBex.Tools.Tools_FileSystem.exists_path(directory)) pathLabel.setText(directory);
            }
    }catch(Exception e) { ExceptionMonitor.add(e); }
   }
/**
 * Source and argument are ignored; any notification simply re-reads all fields into parameters.
 */
public void handleGenericObjectListener(Object source,Object argument)
    {
    try {
        readInputs();
    }catch(Exception e) { ExceptionMonitor.add(e); }
    }
public String getDirectory()     {  return directory;  }
/**
 * Returns the field itself, so later readInputs calls change the tree the caller already holds.
 */
public com.SoldeBex.Data.ParameterTree getParameters()     {  return parameters;  }
    
    
    
    // GENERATED CODE
    // Decodes the string table: every chunk is xored with the part key and a
    // rotating seven-entry mask; the first part uses key 50, the second 52.
    private static final String[] s0;
    static {
        // The table has 58 slots, all set to the fill value before decoding, so any index that is
        // not decoded keeps that value.
        String[] strings=new String[58]; java.util.Arrays.fill(strings, "");
        int i=0;
        String s="";
        int s_length=s.length();
        // c is the length of the first chunk; after that, each chunk's length is read from the
        // source itself.
        char c=19;
        int j=-1;
        int multiplier=50;
        boolean secondPart=false;
        // Decoding runs only for a non-empty source. Each chunk begins at ++j and is c characters
        // long, and the character after it gives the next length.
        if (s.length() > 0) do {
            String s_elem=s.substring(++j,j+c);
            char[] chars=s_elem.toCharArray();
            for (int k=0,l=chars.length; k<l; k++) {
                int mask;
                switch (k%7) {
                    case 0:  mask=36;  break;
                    case 1:  mask=109; break;
                    case 2:  mask=86;  break;
                    case 3:  mask=3;   break;
                    case 4:  mask=89;  break;
                    case 5:  mask=115; break;
                    default: mask=80;  break;
                }
                // Each character is xored with multiplier^mask, with the mask chosen by position
                // mod 7; for example, k=9 gives k%7=2 and mask 86.
                chars[k]^=(multiplier^mask);
            }
            strings[i++]=new String(chars).intern();
            // When the first part is used up, the loop restarts on the second part with a new key
            // and an initial chunk length of 8, and running out a second time ends it.
            if ((j+=c)<s_length) { c=s.charAt(j); continue; }
            if (secondPart) break;
            s="";
            s_length="".length();
            c=8;
            j=-1;
            multiplier=52;
            secondPart=true;
        } while (true);
        s0=strings;
    }
    }
