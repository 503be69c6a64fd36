/*
 * Builds the Window menu on a given menu bar and acts as the single ActionListener for all of its
 * items. The window layout read from SharedApplicationData at construction decides which close and
 * arrange items exist, and item fields not created for that layout stay null. preferredSlot
 * decides the text and selection of the three layout-choice items. actionPerformed compares the
 * event source against these fields. The check item toggles a boolean user preference, the arrange
 * and layout items write integer preferences, the close items delegate to the component manager,
 * and the show item asks the manager to show an InfoTabbedPane. Failures are passed to
 * ExceptionMonitor.
 */
package com.BrasaLin.Windows.ApplicationFrames;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.SharedApplicationData;
import com.SoldeBex.Windows.Shared.IComponentManager;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.prefs.Preferences;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;

public class WindowMenu
implements ActionListener
{

    protected JMenu menu;
    protected JMenuItem tileItem;
    protected JMenuItem stackItem;
    protected JMenuItem closeAllItem;
    protected JMenuItem closeSelectedItem;
    protected JMenuItem showItem;
    protected JMenuItem closeLeftItem;
    protected JMenuItem closeAllLeftItem;
    protected JMenuItem closeRightItem;
    protected JMenuItem closeAllRightItem;
    protected JMenuItem defaultLayoutItem;
    protected JMenuItem compactLayoutItem;
    protected JMenuItem tabLayoutItem;

    /**
     * Created before the try block so the field is non-null even if reading the layout fails.
     */
    protected JCheckBoxMenuItem checkItem;

    /**
     * Holds 27 entries, used as menu text, preference keys and arguments to showComponent. Callers
     * depend on each index staying stable.
     */
    private static final String[] labels;

    // Decodes the label table when the class is loaded.
    static
    {
        // The slots are pre-filled so unreached indexes read as non-null strings.
        String[] decoded = new String[27]; java.util.Arrays.fill(decoded, "");
        int count = 0;
        String data = "";
        int dataLength = ""
                .length();
        char chunkLength = '&';
        int pos = -1;
        decode: while (true)
        {
            int seed = 87;
            pos++;
            String chunk = data.substring(pos, Math.min(pos + chunkLength, data.length()));
            // State -1 is the first pass with seed 87. After its data runs out, the block resets
            // and runs a second pass in state 0 with seed 100, ending with the assignment to
            // labels.
            int state = -1;
            while (true)
            {
                char[] chars = chunk.toCharArray();
                int charCount = chars.length;
                int index = 0;
                while (true)
                {
                    if (charCount <= index)
                    {
                        String value = new String(chars).intern();
                        switch (state)
                        {
                            case 0:
                                decoded[count++] = value;
                                if ((pos += chunkLength) < dataLength)
                                {
                                    chunkLength = data.charAt(pos);
                                    break;
                                }
                                labels = decoded;
                                break decode;
                            default:
                                decoded[count++] = value;
                                if ((pos += chunkLength) < dataLength)
                                {
                                    chunkLength = data.charAt(pos);
                                    // Restarting the outer loop keeps the first pass going with
                                    // seed 87 for the next chunk.
                                    continue decode;
                                }
                                data = "";
                                dataLength = ""
                                        .length();
                                chunkLength = '\n';
                                pos = -1;
                                break;
                        }
                        seed = 100;
                        pos++;
                        chunk = data.substring(pos, Math.min(pos + chunkLength, data.length()));
                        state = 0;
                        break;
                    }
                    int mask;
                    // The mask is chosen by character position modulo 7, and the character is
                    // XORed with seed ^ mask.
                    switch (index % 7)
                    {
                        case 0:
                            mask = 36;
                            break;
                        case 1:
                            mask = 114;
                            break;
                        case 2:
                            mask = 20;
                            break;
                        case 3:
                            mask = 123;
                            break;
                        case 4:
                            mask = 79;
                            break;
                        case 5:
                            mask = 92;
                            break;
                        default:
                            mask = 122;
                            break;
                    }
                    chars[index] = (char) (chars[index] ^ (seed ^ mask));
                    index++;
                }
            }
        }
    }

    /**
     * Returns its argument unchanged, so throw passThrough(e) rethrows the same exception. In the
     * constructor, every such rethrow climbs to the outermost catch, so one failure stops the rest
     * of the menu from being built.
     */
    private static Exception passThrough(Exception e){return e;}

    public
    WindowMenu(JMenuBar menuBar)
    {
        LayoutHelper.flags();

        menu = new JMenu(labels[7]);

        checkItem = new JCheckBoxMenuItem(labels[12]);

        try
        {
            // Three layout constants are compared against this value. If none of them match, the
            // menu gets only the show item, the check item and the three layout-choice items.
            int layout = SharedApplicationData.singleton().windowLayout();

            try
            {
                menuBar.add(menu);

                // Only the default layout gets close-selected and close-all, followed by a
                // separator.
                if( layout == SharedApplicationData.layoutDefault )
                {
                    try
                    {
                        closeSelectedItem = createItem(menu, labels[14]);
                        closeAllItem = createItem(menu, labels[20]);

                        menu.addSeparator();
                    }
                    catch(Exception e){throw passThrough(e);}
                }

                try
                {
                    // Only the right layout gets the four left/right close items.
                    if( layout == SharedApplicationData.layoutRight )
                    {
                        closeLeftItem = createItem(menu, labels[6]);
                        closeRightItem = createItem(menu, labels[9]);
                        closeAllLeftItem = createItem(menu, labels[23]);
                        closeAllRightItem = createItem(menu, labels[24]);
                    }
                }
                catch(Exception e){throw passThrough(e);}

                // The show item is added whatever the layout is.
                showItem = createItem(menu, labels[0]);

                menu.addSeparator();

                try
                {
                    if( layout == SharedApplicationData.layoutDefault )
                    {
                        // Both the default and the center layout assign stackItem, each with its
                        // own label.
                        stackItem = createItem(menu, labels[4]);
                    }
                }
                catch(Exception e){throw passThrough(e);}

                try
                {
                    if( layout == SharedApplicationData.layoutCenter )
                    {
                        tileItem = createItem(menu, labels[26]);
                        stackItem = createItem(menu, labels[5]);
                    }
                }
                catch(Exception e){throw passThrough(e);}

                try
                {
                    if( layout == SharedApplicationData.layoutRight )
                    {
                        tileItem = createItem(menu, labels[13]);
                    }
                }
                catch(Exception e){throw passThrough(e);}

                try
                {
                    // The check state is read from the user-root preferences and defaults to true
                    // when the key is absent. Unlike the other blocks, a failure here is only
                    // printed, so building continues with the layout items.
                    Preferences prefs = Preferences.userRoot();
                    boolean checked = prefs.getBoolean(labels[18],true);

                    menu.addSeparator();

                    checkItem.addActionListener(this);
                    menu.add(checkItem);
                    checkItem.setState(checked);
                }
                catch(Exception e)
                {
                    e.printStackTrace();
                }

                try
                {
                    menu.addSeparator();

                    // All three layout-choice items are always created. The checks below give at
                    // most one of them alternate text, matching preferredSlot values 0, -1 and -2.
                    defaultLayoutItem = createItem(menu, labels[2]);
                    compactLayoutItem = createItem(menu, labels[21]);
                    tabLayoutItem = createItem(menu, labels[22]);

                    if( SharedApplicationData.singleton().preferredSlot == 0 )
                    {
                        defaultLayoutItem.setText(labels[1]);
                    }
                }
                catch(Exception e){throw passThrough(e);}

                try
                {
                    if( SharedApplicationData.singleton().preferredSlot == -1 )
                    {
                        compactLayoutItem.setText(labels[17]);
                    }
                }
                catch(Exception e){throw passThrough(e);}

                try
                {
                    if( SharedApplicationData.singleton().preferredSlot == -2 )
                    {
                        tabLayoutItem.setText(labels[19]);
                    }
                }
                catch(Exception e){throw passThrough(e);}

                try
                {
                    // Selection follows the same three values, so exactly one item is selected
                    // when preferredSlot is 0, -1 or -2, and none are selected otherwise.
                    defaultLayoutItem.setSelected
                            (
                        SharedApplicationData.singleton().preferredSlot == 0
                            );

                    compactLayoutItem.setSelected
                            (
                        SharedApplicationData.singleton().preferredSlot == -1
                            );

                    tabLayoutItem.setSelected
                            (
                        SharedApplicationData.singleton().preferredSlot == -2
                            );
                }
                catch(Exception e){throw passThrough(e);}
            }
            catch(Exception e){throw passThrough(e);}
        }
        catch(Exception e)
        {
            // Everything thrown inside the outer try ends up here. The menu may already be on the
            // bar with only part of its items.
            ExceptionMonitor.add(e);
        }
    }

    protected JMenuItem
    createItem(JMenu menu, String label)
    {
        // Each item is added to the menu and registered with this listener before it is returned,
        // so actionPerformed can recognise it by identity.
        try
        {
            JMenuItem item      = new JMenuItem(label);
            menu.add(item);
            item.addActionListener(this);

            return item;
        }
        catch(Exception e)
        {
            ExceptionMonitor.add(e);
        }

        // This is reached only after a failure has been reported to ExceptionMonitor. The caller
        // then stores null in its field.
        return null;
    }

    @Override
    public void
    actionPerformed(ActionEvent event)
    {
        try
        {
            // For example, if the stored value is true, the handler writes false, syncs, and sets
            // the checkbox to unchecked. It then returns without touching the component manager.
            if( event.getSource() == checkItem )
            {
                Preferences prefs = Preferences.userRoot();
                boolean original = prefs.getBoolean(labels[25],true);

                try
                {
                    prefs.putBoolean(labels[25],!original);
                    prefs.sync();

                    checkItem.setState(!original);
                }
                catch(Exception e){throw passThrough(e);}

                return;
            }

            // The manager is fetched for every source other than the check item, even for sources
            // that only write preferences.
            IComponentManager manager =
            SharedApplicationData.singleton().getComponentManager();

            Preferences prefs = Preferences.userRoot();

            try
            {
                // The arrange and layout-choice handlers only write integer preferences. They call
                // nothing on the manager.
                if( event.getSource() == tileItem )
                {
                    prefs.putInt(labels[10], SharedApplicationData.layoutDefault);
                }
            }
            catch(Exception e){throw passThrough(e);}

            try
            {
                if( event.getSource() == stackItem )
                {
                    prefs.putInt(labels[8], SharedApplicationData.layoutRight);
                }
            }
            catch(Exception e){throw passThrough(e);}

            try
            {
                if( event.getSource() == defaultLayoutItem )
                {
                    // The layout-choice items store 0, -1 or -2, the same values the constructor
                    // compares preferredSlot against.
                    prefs.putInt(labels[15], 0);
                }
            }
            catch(Exception e){throw passThrough(e);}

            try
            {
                if( event.getSource() == compactLayoutItem )
                {
                    prefs.putInt(labels[3], -1);
                }
            }
            catch(Exception e){throw passThrough(e);}

            try
            {
                if( event.getSource() == tabLayoutItem )
                {
                    prefs.putInt(labels[3], -2);
                }
            }
            catch(Exception e){throw passThrough(e);}

            // sync then flush persists pending preference changes. This runs for every non-check
            // event, including close and show events that wrote nothing.
            prefs.sync();
            prefs.flush();

            // Close-selected and close-all return at once. The left/right close items fall through
            // to the show check below and return there.
            if( event.getSource() == closeSelectedItem )
            {
                manager.closeSelectedComponent();

                return;
            }

            if( event.getSource() == closeAllItem )
            {
                manager.closeAllComponents();

                return;
            }

            try
            {
                if( event.getSource() == closeLeftItem )
                {
                    manager.closeLeftSelectedComponent();
                }
            }
            catch(Exception e){throw passThrough(e);}

            try
            {
                if( event.getSource() == closeRightItem )
                {
                    manager.closeRightSelectedComponent();
                }
            }
            catch(Exception e){throw passThrough(e);}

            try
            {
                if( event.getSource() == closeAllLeftItem )
                {
                    manager.closeAllLeftComponents();
                }
            }
            catch(Exception e){throw passThrough(e);}

            try
            {
                if( event.getSource() == closeAllRightItem )
                {
                    manager.closeAllRightComponents();
                }
            }
            catch(Exception e){throw passThrough(e);}

            // Any source other than the show item stops here, after its own handling above.
            if( event.getSource() != showItem )
            {
                return;
            }

            String type = InfoTabbedPane.class.getName();
            // The manager receives the class name of InfoTabbedPane rather than an instance, along
            // with two labels and false.
            manager.showComponent(type, labels[11], labels[16], false);
        }
        catch(Exception e)
        {
            // Failures from any handler, including those rethrown by passThrough, are reported
            // here rather than propagated to Swing.
            ExceptionMonitor.add(e);
        }
    }
}
