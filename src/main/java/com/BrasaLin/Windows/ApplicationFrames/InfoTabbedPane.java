/*
 * Builds a closable tabbed pane that serves as an application frame. Its title, tooltip, icon name
 * and every tab title come from a string table that is built once when the class loads. The
 * constructor adds five tabs in a fixed order: an info panel, a system properties table, an
 * environment table, a scrolling list backed by the change-log singleton's list model, and a
 * delay-time panel. Any exception during construction is printed, and no further tabs are added,
 * so the pane keeps only the tabs added before the failure.
 */
package com.BrasaLin.Windows.ApplicationFrames;

import com.SoldeBex.Shared.ChangeLog_Flatirons;
import com.BrasaLin.Windows.Refraction.DelayTime.DelayTimePanel;
import com.BrasaLin.Windows.Shared.EnvironmentTable;
import com.BrasaLin.Windows.Shared.InfoPanel;
import com.BrasaLin.Windows.Shared.SystemPropertiesTable;

import javax.swing.DefaultListModel;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;

public class InfoTabbedPane
extends JTabbedPane
implements ApplicationFrame
{
    /**
     * Assigned only by the static block. Indexes 0, 1 and 5 feed the frame accessors and indexes
     * 2, 3, 4, 6 and 7 feed tab titles, so the order of the table matters to every caller.
     */
    private static final String[] tabNames;

    // Decodes the tab name table when the class is loaded.
    static
    {
        // The eight slots are pre-filled so that any index the decoding never reaches still holds
        // a non-null string.
        String[] decoded = new String[8]; java.util.Arrays.fill(decoded, "");
        int count = 0;
        String data = "";
        int dataLength = ""
                .length();
        // This is the length of the first chunk. After each chunk, the character just past it
        // supplies the length of the next one.
        char chunkLength = ',';
        int pos = -1;
        decode: while (true)
        {
            int seed = 72;
            pos++;
            String chunk = data.substring(pos, Math.min(pos + chunkLength, data.length()));
            // State -1 marks the first pass over the data. When that data runs out, the default
            // case resets data, pos and chunkLength, and the pass below switches to state 0 with
            // seed 90.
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
                                // Advancing pos by the chunk length lands on the next length
                                // character. If it is still inside the data, the loop carries on
                                // decoding in state 0.
                                if ((pos += chunkLength) < dataLength)
                                {
                                    chunkLength = data.charAt(pos);
                                    break;
                                }
                                // This is the only assignment of the final field, made when the
                                // second pass runs out of data.
                                tabNames = decoded;
                                break decode;
                            default:
                                decoded[count++] = value;
                                if ((pos += chunkLength) < dataLength)
                                {
                                    chunkLength = data.charAt(pos);
                                    // In the first pass the next chunk restarts the outer loop,
                                    // which resets seed to 72 and state to -1.
                                    continue decode;
                                }
                                data = "";
                                dataLength = ""
                                        .length();
                                chunkLength = '\u0011';
                                pos = -1;
                                break;
                        }
                        seed = 90;
                        pos++;
                        chunk = data.substring(pos, Math.min(pos + chunkLength, data.length()));
                        state = 0;
                        break;
                    }
                    int mask;
                    // The mask cycles with a period of 7 over character positions, so positions 0
                    // and 7 share a mask.
                    switch (index % 7)
                    {
                        case 0:
                            mask = 26;
                            break;
                        case 1:
                            mask = 30;
                            break;
                        case 2:
                            mask = 50;
                            break;
                        case 3:
                            mask = 125;
                            break;
                        case 4:
                            mask = 4;
                            break;
                        case 5:
                            mask = 2;
                            break;
                        default:
                            mask = 60;
                            break;
                    }
                    // Each character is XORed with seed ^ mask. Applying the same step twice
                    // restores the original character.
                    chars[index] = (char) (chars[index] ^ (seed ^ mask));
                    index++;
                }
            }
        }
    }

    @Override
    public String
    getTitle()                {return tabNames[0];}

    @Override
    public String
    getTooltip()              {return tabNames[1];}

    @Override
    public String
    getIconName()             {return tabNames[5];}

    @Override
    public boolean
    isClosable()              {return true;}

    public InfoTabbedPane()
    {
        super();

        try
        {
            String infoTabTitle = tabNames[2];
            InfoPanel infoPanel = new InfoPanel();
            addTab(infoTabTitle, infoPanel);

            SystemPropertiesTable stp = new SystemPropertiesTable();
            addTab(tabNames[7], stp);

            String javaEnvironmentTitle = tabNames[3];
            EnvironmentTable envPanel = new EnvironmentTable();
            addTab(javaEnvironmentTitle, envPanel);

            String changeLogTabTitle = tabNames[4];

            // The list shows whatever model the singleton returns. Changes made later to that
            // model therefore appear in this tab without copying.
            ChangeLog_Flatirons eeCore = ChangeLog_Flatirons.singleton(); DefaultListModel<String> cl_m = eeCore.getListModel();

            JList<String> cl_l = new JList<String>(); cl_l.setModel(cl_m);

            JScrollPane scrollPane = new JScrollPane(); scrollPane.getViewport().setView(cl_l); addTab(changeLogTabTitle, scrollPane);

            DelayTimePanel delayTimePanel = new DelayTimePanel();
            addTab(tabNames[6], delayTimePanel);
        }
        catch(Exception e)
        {
            // Only the stack trace is printed. Tabs after the failing step are never added, but
            // the pane itself is still constructed.
            e.printStackTrace();
        }
    }
}
