/*
 * Adds a top-level menu with one item to an application's menu bar and opens a
 * SyntheticExportDialog when that item is chosen. The constructor creates both menus, attaches the
 * main menu to the bar, and then creates the launch item through addItem. addItem registers this
 * object as the item's listener, so actionPerformed can tell clicks apart by comparing the event
 * source with the stored launchItem. All labels come from the static s0 table, which is built
 * before any instance exists, and failures go to ExceptionMonitor instead of reaching the caller.
 */
package com.BrasaLin.Windows.Synthetic;

import com.SoldeBex.Shared.ExceptionMonitor;

import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;

public class SyntheticMenu implements java.awt.event.ActionListener
    {
    protected JMenu mainMenu;
    /**
     * Set only by the constructor; actionPerformed compares event sources against this exact
     * instance.
     */
    protected JMenuItem launchItem;
    protected JMenu toolsMenu;

/**
 * Construct a new instance of Synthetic Menu.
 * 
 * @param mainMenuBar menu bar that receives the menu
 */
public SyntheticMenu(JMenuBar mainMenuBar)
    {
    mainMenu=new JMenu(s0[1]);
    toolsMenu=new JMenu(s0[2]);
    try
        {
        mainMenuBar.add(mainMenu);
        // If addItem fails it returns null, and then no event source ever matches in
        // actionPerformed.
        launchItem=addItem(mainMenu,s0[0]);
        }catch(Exception e) { ExceptionMonitor.add(e); }
    }
/**
 * Returns the new item, or null after reporting the failure to ExceptionMonitor.
 */
protected JMenuItem addItem(JMenu menu,String label)
    {
    try
        {
        JMenuItem item=new JMenuItem(label);
        menu.add(item);
        // Registering this object is what routes the item's clicks to actionPerformed.
        item.addActionListener(this);
        return item;
        }catch(Exception e) { ExceptionMonitor.add(e); return null; }
    }
protected void raiseError()   throws Exception 
    {
    // The exception is caught in the same statement and handed to ExceptionMonitor, so callers
    // receive nothing despite the throws clause.
    try { throw new java.lang.Exception(s0[3]); } catch(Exception e) { ExceptionMonitor.add(e); } 
    }
@Override
public void actionPerformed(java.awt.event.ActionEvent e)   
    {
    try {
        if      (e.getSource()==launchItem)             new SyntheticExportDialog();
    }catch(Exception ee) { ExceptionMonitor.add(ee); }
   }
    
    
    
    // GENERATED CODE
    // Decodes the string table: every chunk is xored with the part key and a
    // rotating seven-entry mask; the first part uses key 91, the second 33.
    private static final String[] s0;
    static {
        String[] strings=new String[4]; java.util.Arrays.fill(strings, "");
        int i=0;
        String s="";
        int s_length=s.length();
        char c=21;
        int j=-1;
        int multiplier=91;
        boolean secondPart=false;
        // The loop runs only for a non-empty source. Each chunk starts at ++j and is c characters
        // long, and the character right after a chunk gives the next chunk's length.
        if (s.length() > 0) do {
            String s_elem=s.substring(++j,j+c);
            char[] chars=s_elem.toCharArray();
            for (int k=0,l=chars.length; k<l; k++) {
                int mask;
                switch (k%7) {
                    case 0:  mask=9;  break;
                    case 1:  mask=92; break;
                    case 2:  mask=21; break;
                    case 3:  mask=26; break;
                    case 4:  mask=97; break;
                    case 5:  mask=2;  break;
                    default: mask=53; break;
                }
                // Each character is xored with multiplier^mask, where the mask is chosen by
                // position mod 7; for example, k=8 gives k%7=1 and mask 92.
                chars[k]^=(multiplier^mask);
            }
            strings[i++]=new String(chars).intern();
            // When the current part is used up, the first pass switches to the second part with a
            // new key and an initial chunk length of 4, and the second pass stops the loop.
            if ((j+=c)<s_length) { c=s.charAt(j); continue; }
            if (secondPart) break;
            s="";
            s_length="".length();
            c=4;
            j=-1;
            multiplier=33;
            secondPart=true;
        } while (true);
        s0=strings;
    }
    }
