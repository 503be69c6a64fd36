/*
 * Builds a menu on the given menu bar and routes clicks on its items to the tools they open. The
 * constructor creates the items through createMenuItem, which also registers this object as their
 * listener. actionPerformed compares the event source with the stored item fields to pick a
 * target. Three items show components through the shared component manager by class name, and the
 * uphole item shows its panel titled with its own text. The remaining two construct dialogs
 * directly. Titles other than the uphole and converted-wave entries come from the labels array
 * filled at class load.
 */
package com.BrasaLin.Windows.Refraction.Tomography;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.SharedApplicationData;
import com.SoldeBex.Windows.Shared.IComponentManager;
import com.BrasaLin.Windows.ConvertedWave.SettingsDialog;
import com.BrasaLin.Windows.Refraction.RefractionStaticsDialog;
import com.BrasaLin.Windows.Refraction.Uphole.UpholePanel;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;

public class StaticsMenu implements ActionListener {
	
	protected JMenu menu = null;
	/**
	 * Items are matched by identity in actionPerformed; one whose creation failed stays null and
	 * never matches a click.
	 */
	protected JMenuItem spareItem = null, receiverItem = null, extraItem = null, shotItem = null, staticsItem = null;
	protected JMenuItem upholeItem = null, upholeStaticsItem = null, convertedWaveItem = null;

	
	public StaticsMenu(JMenuBar menubar_in) {
		// The menu is created before the try, so the field is set even if attaching it or its
		// items fails.
		menu = new JMenu(label(7));

		try {
			// If attaching to the menu bar throws, no items are created and all item fields stay
			// null.
			menubar_in.add(menu);
			
			receiverItem = createMenuItem(menu, label(5));
			staticsItem = createMenuItem(menu, label(0));
			menu.addSeparator();
			shotItem = createMenuItem(menu, label(3));
			menu.addSeparator();
			upholeItem = createMenuItem(menu, "Uphole survey");
			upholeStaticsItem = createMenuItem(menu, "Statics from uphole velocities");
			convertedWaveItem = createMenuItem(menu, "Converted-wave settings");
		} catch(Exception e) { ExceptionMonitor.add(e); }
	}
	
	/**
	 * Returns the item already added to menu_in and wired to this listener, or null after
	 * reporting an exception to ExceptionMonitor.
	 */
	protected JMenuItem createMenuItem(JMenu menu_in, String title_in) {
		try {
			JMenuItem item_local = new JMenuItem(title_in);
			menu_in.add(item_local);
			item_local.addActionListener(this);
			
			return item_local;
		} catch(Exception e) { ExceptionMonitor.add(e); }
		return null;
	}
	
	@Override
	public void actionPerformed(ActionEvent e) {
		try {
			// The manager is fetched from SharedApplicationData on each click rather than cached.
			IComponentManager manager_local = SharedApplicationData.singleton().getComponentManager();
			
			// At most one branch runs per event; TomographySettings, ModelListener and
			// StaticsFrame are shown by class name with two labels and a final true, while the
			// uphole panel uses the item text, an empty string and false.
			if(e.getSource() == shotItem)
				manager_local.showComponent(TomographySettings.class.getName(), label(6), label(9), true);
			else if(e.getSource() == receiverItem)
				manager_local.showComponent(ModelListener.class.getName(), label(8), label(2), true);
			else if(e.getSource() == staticsItem)
				manager_local.showComponent(StaticsFrame.class.getName(), label(1), label(4), true);
			else if(e.getSource() == upholeItem)
				manager_local.showComponent(UpholePanel.class.getName(), upholeItem.getText(), "", false);
			else if(e.getSource() == upholeStaticsItem)
				new RefractionStaticsDialog();
			else if(e.getSource() == convertedWaveItem)
				new SettingsDialog();
			
		} catch(Exception ex) { ExceptionMonitor.add(ex); }
	}
	
	/**
	 * Slots 0 to 9 are read through label(); they are prefilled so none is null.
	 */
	private static final String[] labels = new String[10];
    // decodes the menu and component labels
    static {
        java.util.Arrays.fill(labels, "");
        String data = "";
        int metaIndex = 0;
        int dataLength = data.length();
        int blockIndex = 61;
        int charIndex = -1;
        decode:
        while (data.length() > 0) {
            int keyBase = 102;
            charIndex++;
            String block = data.substring(charIndex, charIndex + blockIndex);
            int keyMode = -1;
            while (true) {
                int pipelineStage = keyMode;
                char[] charArray = block.toCharArray();
                int i = charArray.length;
                int j = 0;
                int key = keyBase;
                while (i > j) {
                    // The key combines the block's key base with a per-position constant chosen by
                    // j modulo 7.
                    charArray[j] = (char) (charArray[j] ^ (key ^ switch (j % 7) {
                        case 0 -> 46;
                        case 1 -> 72;
                        case 2 -> 94;
                        case 3 -> 62;
                        case 4 -> 127;
                        case 5 -> 17;
                        default -> 80;
                    }));
                    j++;
                }
                switch (pipelineStage) {
                    case 0:
                        labels[metaIndex++] = new String(charArray).intern();
                        charIndex += blockIndex;
                        if (charIndex < dataLength) {
                            blockIndex = data.charAt(charIndex);
                            break;
                        }
                        break decode;
                    default:
                        // Decoded blocks fill slots in order, so label indexes match block order.
                        labels[metaIndex++] = new String(charArray).intern();
                        charIndex += blockIndex;
                        if (charIndex < dataLength) {
                            blockIndex = data.charAt(charIndex);
                            continue decode;
                        }
                        data = "";
                        dataLength = data.length();
                        blockIndex = 6;
                        charIndex = -1;
                        break;
                }
                keyBase = 99;
                charIndex++;
                block = data.substring(charIndex, charIndex + blockIndex);
                keyMode = 0;
            }
        }
    }

    /**
     * Indexes outside 0 to 9 throw ArrayIndexOutOfBoundsException.
     */
    private static String label(int index) {
        return labels[index];
    }

}
