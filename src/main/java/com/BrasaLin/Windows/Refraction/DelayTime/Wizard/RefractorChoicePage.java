/*
 * Builds one vertical wizard page with two mutually exclusive radio buttons that set how the
 * shared delay-time settings choose a refractor, each followed by a label of descriptive entries.
 * The constructor lays out the labels and buttons and selects the first button. saveSettings
 * copies the selected button into delayTime.refractorChoice, and refreshPage copies that field
 * back onto the buttons. All visible text comes from the static labels array, which the static
 * initializer fills before any page is built.
 */
package com.BrasaLin.Windows.Refraction.DelayTime.Wizard;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Refraction.DelayTime.DelayTimeSettings2;
import com.BrasaLin.Windows.Shared.LabelTextBuilder;
import com.BrasaLin.Windows.Wizard.WizardPage;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.ButtonGroup;
import javax.swing.JLabel;
import javax.swing.JRadioButton;

public class RefractorChoicePage extends LinearLayoutWidget implements ItemListener, ActionListener, WizardPage {
    /**
     * Shared with the wizard: refreshPage reads it and saveSettings writes it. It is assigned last
     * in the constructor, so an exception during layout leaves it null, and both methods then fail
     * with a NullPointerException that their outer catch hands to ExceptionMonitor.
     */
    protected DelayTimeSettings2 delayTime;

    /**
     * Grouping the two buttons means selecting one deselects the other.
     */
    protected ButtonGroup buttonGroup = new ButtonGroup();

    protected JRadioButton deepestRadio;
    protected JRadioButton intermediateRadio;

    public RefractorChoicePage(DelayTimeSettings2 delayTime) {
        super(Direction.Vertical, 3, null);

        try {
            LabelTextBuilder headlineBuilder = new LabelTextBuilder();
            // The three headline lines are joined into a single JLabel, with a 10-pixel gap below
            // it.
            headlineBuilder.addLine(labels[2]);
            headlineBuilder.addLine(labels[13]);
            headlineBuilder.addLine(labels[10]);

            this.addComponent(new JLabel(headlineBuilder.build()), 0);
            this.createGapLabel(10);

            LabelTextBuilder introBuilder = new LabelTextBuilder();
            introBuilder.addLine(labels[8]);
            this.addComponent(new JLabel(introBuilder.build()), 0);
            this.createGapLabel(20);

            deepestRadio = new JRadioButton(labels[3]);
            intermediateRadio = new JRadioButton(labels[14]);

            this.buttonGroup.add(deepestRadio);
            this.buttonGroup.add(intermediateRadio);

            // Starting with a selection means a choice is already set before refreshPage runs.
            this.deepestRadio.setSelected(true);
            this.addComponent(deepestRadio, 0);

            LabelTextBuilder descriptionBuilder = new LabelTextBuilder();
            // Each addEntry call takes two labels, and each entry set becomes one JLabel placed
            // under its button.
            descriptionBuilder.addEntry(labels[12], labels[9]);
            descriptionBuilder.addEntry(labels[1], labels[5]);
            descriptionBuilder.addEntry(labels[0], labels[4]);

            this.addComponent(new JLabel(descriptionBuilder.build()), 0);
            this.createGapLabel(20);
            this.addComponent(intermediateRadio, 0);

            LabelTextBuilder secondDescriptionBuilder = new LabelTextBuilder();
            secondDescriptionBuilder.addEntry(labels[6], labels[7]);
            secondDescriptionBuilder.addEntry(labels[11], labels[4]);

            this.addComponent(new JLabel(secondDescriptionBuilder.build()), 0);
            this.addStretch(10);

            this.delayTime = delayTime;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public GenericObjectListener getListener() {
        return null;
    }

    @Override
    public boolean isPageValid() {
        // Returns true whatever the selection is.
        return true;
    }

    @Override
    public void saveSettings() {
        try {
            try {
                // The two checks run in sequence, and the button group allows at most one selected
                // button, so at most one assignment happens. If neither button is selected,
                // refractorChoice keeps its previous value.
                if (deepestRadio.isSelected())
                    delayTime.refractorChoice = DelayTimeSettings2.RefractorChoice.AlwaysUseDeepestRefractor;
            } catch (Exception ex) {
                throw ex;
            }

            try {
                if (intermediateRadio.isSelected())
                    delayTime.refractorChoice = DelayTimeSettings2.RefractorChoice.JustUseIntermediateDatum;
            } catch (Exception ex) {
                throw ex;
            }
        } catch (Exception ex) {
            // Errors are recorded rather than thrown, so the wizard carries on.
            ExceptionMonitor.add(ex);
        }
    }

    @Override
    public void refreshPage() {
        try {
            try {
                // If refractorChoice is null or any other enum value, neither button is changed
                // and the current selection stays.
                if (delayTime.refractorChoice == DelayTimeSettings2.RefractorChoice.AlwaysUseDeepestRefractor)
                    deepestRadio.setSelected(true);
            } catch (Exception ex) {
                throw ex;
            }

            try {
                if (delayTime.refractorChoice == DelayTimeSettings2.RefractorChoice.JustUseIntermediateDatum)
                    intermediateRadio.setSelected(true);
            } catch (Exception ex) {
                throw ex;
            }
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }

    @Override
    public void updateVisibility() {

    }

    @Override
    public void itemStateChanged(ItemEvent e) {

    }

    @Override
    public void actionPerformed(ActionEvent e) {

    }

    /**
     * Has fifteen entries, indexed directly by the constructor.
     */
    private static final String[] labels;

    // Decodes the page texts: two blocks of length-prefixed chunks, each block with its own key.
    static {
        // Every slot starts as "", so a slot that no chunk fills is an empty string, not null.
        String[] decoded = new String[15]; java.util.Arrays.fill(decoded, "");
        int count = 0;
        String data = "";
        int dataLength = data.length();
        // This gives only the length of the first chunk. Each later length is read from the
        // character that follows the previous chunk.
        char chunkLength = '\u00de';
        int key = 20;
        boolean lastBlock = false;
        int pos = -1;
        while (data.length() > 0) {
            // Because pos starts at -1 and is incremented before each read, the length character
            // is skipped. For a first length L, the first chunk is [0, L); at pos = L the next
            // length M is read, and the next chunk is [L+1, L+1+M).
            pos++;
            char[] chars = data.substring(pos, pos + chunkLength).toCharArray();
            for (int n = 0; n < chars.length; n++) {
                int mask;
                // The mask repeats every seven characters by position within the chunk and is
                // combined with the block's key by XOR, so the same step applied twice restores a
                // character.
                switch (n % 7) {
                    case 0:
                        mask = 101;
                        break;
                    case 1:
                        mask = 11;
                        break;
                    case 2:
                        mask = 108;
                        break;
                    case 3:
                        mask = 73;
                        break;
                    case 4:
                        mask = 18;
                        break;
                    case 5:
                        mask = 3;
                        break;
                    default:
                        mask = 99;
                        break;
                }
                chars[n] = (char) (chars[n] ^ (key ^ mask));
            }
            decoded[count++] = new String(chars).intern();
            // While length characters remain, the loop carries on in the current block. At the end
            // of a block it falls through to the block switch below.
            if ((pos += chunkLength) < dataLength) {
                chunkLength = data.charAt(pos);
                continue;
            }
            // lastBlock is set after the first block ends, so the loop stops when the second block
            // is used up.
            if (lastBlock) {
                break;
            }
            // The second block brings its own first length and key, and pos resets to -1 so its
            // first chunk begins at index 0.
            data = "";
            dataLength = data.length();
            chunkLength = 'C';
            pos = -1;
            key = 85;
            lastBlock = true;
        }
        labels = decoded;
    }
}
