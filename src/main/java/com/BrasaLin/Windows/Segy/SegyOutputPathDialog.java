/*
 * Modal dialog for choosing one output path: the constructor builds it hidden and showDialog
 * displays it. Because it is application-modal, showDialog blocks inside setVisible until OK or
 * Cancel disposes the dialog or the window is closed. The caller then reads accepted and, when it
 * is true, selectedPath. As in the batch dialog, visible text comes from a string table decoded
 * once at class load.
 */
package com.BrasaLin.Windows.Segy;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Windows.Shared.FileChooserWidget;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;

/**
 * Modal dialog for choosing an output path.
 */

public class SegyOutputPathDialog extends JDialog implements ActionListener, GenericObjectListener.Listener
{
    protected JButton okButton;
    protected JButton cancelButton;
    protected FileChooserWidget pathWidget;
    /**
     * Set only when OK is pressed with a non-null path. A cancelled or closed dialog leaves any
     * earlier value in place, so accepted must be checked first.
     */
    public String selectedPath;
    /**
     * True only after OK with a non-null path, and reset to false at the start of every
     * showDialog.
     */
    public boolean accepted;
    private static final String[] strings;

    static
    {
        // decode the encoded string table: two segments, each with its own key
        String[] decoded = new String[6]; java.util.Arrays.fill(decoded, "");
        // Each call returns the next free slot, so the second segment continues where the first
        // ended.
        int count = 0;
        count = decodeSegment("", 5, 97, decoded, count);
        decodeSegment("", 23, 73, decoded, count);
        strings = decoded;
    }

    /**
     * decodeSegment - decode length-prefixed chunks of data into target
     *
     * @return next free index in target
     */
    private static int decodeSegment(String data, int firstLength, int key, String[] target, int count)
    {
        // The first chunk uses firstLength, and each later chunk's length is the code of the
        // single character just before it.
        int chunkLength = firstLength;
        int position = -1;

        while (true)
        {
            position++;
            char[] chars = data.substring(position, Math.min(position + chunkLength, data.length())).toCharArray();

            for (int index = 0; index < chars.length; index++)
            {
                // The key is combined with a mask value picked by offset within the chunk, so the
                // pattern restarts for each chunk.
                chars[index] = (char) (chars[index] ^ (key ^ mask(index)));
            }

            target[count++] = new String(chars).intern();
            position += chunkLength;

            if (position >= data.length()) return count;

            chunkLength = data.charAt(position);
        }
    }

    private static int mask(int index)
    {
        // Seven fixed values repeat by position, so offset 7 maps like offset 0.
        switch (index % 7)
        {
            case 0:
                return 106;
            case 1:
                return 19;
            case 2:
                return 36;
            case 3:
                return 105;
            case 4:
                return 10;
            case 5:
                return 102;
            default:
                return 15;
        }
    }

    public SegyOutputPathDialog()
    {
        okButton = new JButton((strings[3]));
        cancelButton = new JButton((strings[2]));
        accepted = false;

        try
        {
            getContentPane().setLayout(new BorderLayout());

            LinearLayoutWidget contentLayout;
            contentLayout = LinearLayoutWidget.vert(3, null);

            // The chooser reports to this dialog, whose listener method ignores the notices, and
            // the path is read only when OK is pressed.
            pathWidget = new FileChooserWidget(false, 3, (strings[4]), this);
            pathWidget.outputMode = true;
            contentLayout.addComponent(pathWidget, 0);

            LinearLayoutWidget buttonLayout;
            buttonLayout = new LinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 3, null);
            buttonLayout.addComponent(okButton, 0);
            buttonLayout.addComponent(cancelButton, 0);
            buttonLayout.addStretch(10);

            getContentPane().add(contentLayout, (strings[5]));
            getContentPane().add(buttonLayout, (strings[0]));

            okButton.addActionListener(this);
            cancelButton.addActionListener(this);

            setModalityType(Dialog.ModalityType.APPLICATION_MODAL);
            // Closing from the title bar only hides the window and leaves accepted false, so it
            // acts like Cancel.
            setDefaultCloseOperation(JDialog.HIDE_ON_CLOSE);

            pack();
            setSize(new Dimension(300, 200));
            setTitle((strings[1]));
            setLocationRelativeTo(null);
        }
        catch (Exception ex)
        {
            ExceptionMonitor.add(ex);
        }
    }

    public void showDialog()
    {
        try
        {
            accepted = false;
            // Execution stays here until the dialog is hidden or disposed, because it is
            // application-modal.
            setVisible(true);
            requestFocus();
        }
        catch (Exception ex)
        {
            ExceptionMonitor.add(ex);
        }
    }

    @Override
    public void actionPerformed(ActionEvent actionEvent)
    {
        try
        {
            if (actionEvent.getSource() == okButton)
            {
                // With no path chosen, OK does nothing visible and the dialog stays open.
                if (pathWidget.getPath() == null)
                {
                    accepted = false;
                    return;
                }

                selectedPath = pathWidget.getPath();
                accepted = true;
                dispose();
            }
            else if (actionEvent.getSource() == cancelButton)
            {
                // Cancel disposes the dialog without touching accepted, which showDialog already
                // set to false.
                dispose();
            }
        }
        catch (Exception e)
        {
            ExceptionMonitor.add(e);
        }
    }

    public void handleGenericObjectListener(Object originator, Object property)
    {
    }

}
