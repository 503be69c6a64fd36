/*
 * Holds three ensemble display options: a trace flag check box, a broadcast check box and a
 * display color. It stores them in a parameter tree through a ParameterBinder and writes them onto
 * ensembles. loadSettings fills the binder and color from a parent tree, and saveSettings commits
 * them back. Each user change is broadcast through the shared GenericObjectListener, so owners can
 * call applyToEnsemble again. Every method catches exceptions and passes them to ExceptionMonitor
 * instead of throwing.
 */
package com.BrasaLin.Windows.Refraction.Picking;

import com.SoldeBex.Data.ParameterTree;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.Tools_Ensemble;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Tools.Tools_FontChanger;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Refraction.RefractionContext;
import com.BrasaLin.Windows.Shared.ParameterBinder;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JColorChooser;

/**
 * Provides options for displaying ensembles.
 */
public class DisplayOptionsWidget extends LinearLayoutWidget implements ActionListener {
    protected JCheckBox traceFlagBox;
    protected JCheckBox broadcastFlagBox;
    protected JButton colorButton;
    /**
     * Current display color, shown as the color button's background and copied onto each ensemble
     * in applyToEnsemble.
     */
    protected Color color;
    protected ParameterBinder settings;
    /**
     * Notified with this widget as sender and a null parameter whenever any option changes.
     */
    protected GenericObjectListener listener;

    /**
     * This constructs the DisplayOptionsWidget
     */
    public DisplayOptionsWidget(String title) {
        // Fields are created before the try block, so they are non-null even if layout or binding
        // below throws.
        super(Direction.Horizontal, 0, title);
        traceFlagBox = new JCheckBox(labels[2]);
        broadcastFlagBox = new JCheckBox(labels[4]);
        color = new Color(255, 255, 210);
        settings = new ParameterBinder();
        listener = new GenericObjectListener();
        try {
            addComponent(traceFlagBox,1);
            traceFlagBox.addActionListener(this);
            addComponent(broadcastFlagBox,1);
            broadcastFlagBox.addActionListener(this);
            colorButton = createButton(labels[7],this, 10);
            colorButton.setBackground(color);
            colorButton.setBorderPainted(false);
            // Shrinks the font of the whole widget by two, including the components added above.
            Tools_FontChanger.changeSizeOfFont(this, -2, null, true);
            // Binding happens after the boxes exist and are listening; each box is tied to its own
            // key with a default of false.
            settings.bindCheckBox(labels[8],broadcastFlagBox,false);
            settings.bindCheckBox(labels[6],traceFlagBox,false);
        } catch (Exception e1) {
            ExceptionMonitor.add(e1);
        }
    }

    public void loadSettings(ParameterTree parent){
        try {
            // Replaces the binder's contents with the child subtree of the parent; the color is
            // then read from that subtree, falling back to a pale yellow.
            settings.load(parent.ParameterTree_get(labels[3]));
            color = settings.getTree().color_get(labels[10], new Color(255, 255, 200));
        }catch(Exception e1){
            ExceptionMonitor.add(e1);
        }
    }

    public void saveSettings(){
        try {
            // The check boxes are committed first; the color is written only when the binder
            // actually holds a tree.
            settings.commit();
            if(settings.getTree() == null){
                return;
            }
            settings.getTree().color_put(labels[9],color);
        }catch(Exception e1){
            ExceptionMonitor.add(e1);
        }
    }

    /**
     * This applies the settings to the ensemble
     */
    public void applyToEnsemble(Ensemble ensemble) {
        // Contexts are fetched before the null check on the ensemble, so a null ensemble still
        // triggers this lookup.
        RefractionContext[] context = PickingSupport.getContexts();
        try{
            if (ensemble == null) {
                return;
            }
            boolean stoppedEarly = false;
            // Each trace's show flag follows the trace check box; when no contexts exist the loop
            // stops after the first trace and shot detection is skipped.
            for (int i = 0; i < ensemble.traceCount(); i++) {
                ensemble.trace(i).display.showFlag = traceFlagBox.isSelected();
                if(context == null){
                    stoppedEarly = true;
                    break;
                }
            }
            // A non-negative result from the ensemble tools counts as a match.
            boolean isShotEnsemble = !stoppedEarly && Tools_Ensemble.isShotEnsemble(ensemble) >= 0;
            boolean isReceiverEnsemble = Tools_Ensemble.isReceiverEnsemble(ensemble) >= 0;
            ensemble.displayColor = color;
            // Broadcasting is enabled only for shot or receiver ensembles with the broadcast box
            // checked, so an ensemble that is neither always ends up disabled.
            ensemble.displayEnabled = (isShotEnsemble || isReceiverEnsemble) ? broadcastFlagBox.isSelected() : false;
            if (isReceiverEnsemble) {
                ensemble.displayLabel = labels[1];
            }
            // Assigned after the receiver label, so an ensemble matching both checks gets the shot
            // label.
            if (isShotEnsemble) {
                ensemble.displayLabel = labels[0];
            }
        }catch(Exception e1){
            ExceptionMonitor.add(e1);
        }
    }


    public GenericObjectListener getListener() {
        return listener;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        try{
            if (e.getSource() == colorButton) {
                // The dialog opens on the current color and returns null on cancel, so a cancelled
                // choice leaves the color unchanged and sends no broadcast.
                Color c = JColorChooser.showDialog(this, labels[5], color);
                if (c != null) {
                    color = c;
                    colorButton.setBackground(color);
                    listener.broadcast(this, null);
                }
            }
            // Both check boxes only notify listeners here; their values are read later by
            // applyToEnsemble or saveSettings.
            if (e.getSource() == broadcastFlagBox) {
                listener.broadcast(this, null);
            }
            if (e.getSource() == traceFlagBox) {
                listener.broadcast(this, null);
            }
        }catch(Exception e1){
            ExceptionMonitor.add(e1);
        }
    }

    private static final String[] labels;

    // decodes the string table: length-prefixed segments in two blocks, each with its own key
    static {
        String[] decoded = new String[11]; java.util.Arrays.fill(decoded, "");
        int count = 0;
        String source = "";
        int sourceLength = "".length();
        char segmentLength = '\b';
        int position = -1;
        int key = 20;
        boolean lastBlock = false;
        while (source.length() > 0) {
            position++;
            char[] chars = source.substring(position, position + segmentLength).toCharArray();
            for (int index = 0; index < chars.length; index++) {
                int mask;
                switch (index % 7) {
                    case 0:
                        mask = 99;
                        break;
                    case 1:
                        mask = 113;
                        break;
                    case 2:
                        mask = 81;
                        break;
                    case 3:
                        mask = 88;
                        break;
                    case 4:
                        mask = 126;
                        break;
                    case 5:
                        mask = 70;
                        break;
                    default:
                        mask = 105;
                        break;
                }
                chars[index] = (char) (chars[index] ^ (key ^ mask));
            }
            decoded[count++] = new String(chars).intern();
            position += segmentLength;
            if (position < sourceLength) {
                segmentLength = source.charAt(position);
                continue;
            }
            if (lastBlock) {
                break;
            }
            source = "";
            sourceLength = "".length();
            segmentLength = '\t';
            position = -1;
            key = 24;
            lastBlock = true;
        }
        labels = decoded;
    }
}
