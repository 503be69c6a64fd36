/*
 * Modal Swing dialog that batch-processes every file in a chosen source folder. The run button
 * checks both folders, then walks the source listing and writes a compressed copy of each file
 * with an accepted extension into the destination folder, either windowed or plain depending on
 * the check box. The interval button instead rewrites the sample interval of each readable source
 * file. All visible text comes from a static table that decodeSegment and mask fill once when the
 * class loads. Folder paths are read from the two chooser widgets only when a button is pressed,
 * and progress is shown by repainting the status label synchronously between files.
 */
package com.BrasaLin.Windows.Segy;

import com.SoldeBex.Seismic.Segy.Segy;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Tools.Tools_FileSystem;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Refraction.RefractionContext;
import com.BrasaLin.Windows.Shared.FileChooserWidget;

import java.awt.Color;
import java.awt.Dialog;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JTextField;

public class SegyBatchConvertDialog extends JDialog implements ActionListener, GenericObjectListener.Listener
{
    protected FileChooserWidget sourcePathWidget;
    protected FileChooserWidget destinationPathWidget;
    protected JTextField windowSizeField;
    protected JLabel statusLabel;
    protected JButton runButton;
    protected JButton closeButton;
    protected JButton intervalButton;
    protected JCheckBox windowedCheckBox;
    protected boolean optionEnabled;
    /**
     * Filled once in the static block, and the constructor and handlers index it directly, so
     * every index used must match the order in which chunks are decoded.
     */
    private static final String[] strings;

    static
    {
        // decode the encoded string table: two segments, each with its own key
        String[] decoded = new String[23]; java.util.Arrays.fill(decoded, "");
        // The count returned by the first segment is where the second segment starts writing, so
        // the two segments fill one table back to back.
        int count = 0;
        count = decodeSegment("", 16, 70, decoded, count);
        decodeSegment("", 4, 94, decoded, count);
        strings = decoded;
    }

    /**
     * decodeSegment - decode length-prefixed chunks of data into target
     *
     * @return next free index in target
     */
    private static int decodeSegment(String data, int firstLength, int key, String[] target, int count)
    {
        // In the chunk layout, the first chunk has the length passed in, and each later chunk is
        // preceded by one character whose code is its length. With firstLength 16, chars 0 to 15
        // form the first chunk, char 16 gives the next length L, and chars 17 to 16+L form the
        // second.
        int chunkLength = firstLength;
        // Starts at -1 because the loop increments before reading, which makes the first read
        // begin at index 0 and makes each later read skip over the length character.
        int position = -1;

        while (true)
        {
            position++;
            // Math.min clamps the end, so a last chunk that runs past the data is cut short rather
            // than throwing.
            char[] chars = data.substring(position, Math.min(position + chunkLength, data.length())).toCharArray();

            for (int index = 0; index < chars.length; index++)
            {
                // Each character is XORed with the segment key combined with a mask value picked
                // by its offset within the chunk, so the mask pattern restarts at every chunk.
                chars[index] = (char) (chars[index] ^ (key ^ mask(index)));
            }

            target[count++] = new String(chars).intern();
            position += chunkLength;

            // Returning the next free slot lets the caller chain the second segment after the
            // first.
            if (position >= data.length()) return count;

            chunkLength = data.charAt(position);
        }
    }

    private static int mask(int index)
    {
        // Seven fixed values cycle by position, so offset 7 gets the same value as offset 0.
        switch (index % 7)
        {
            case 0:
                return 97;
            case 1:
                return 88;
            case 2:
                return 103;
            case 3:
                return 16;
            case 4:
                return 104;
            case 5:
                return 127;
            default:
                return 58;
        }
    }

    public SegyBatchConvertDialog()
    {
        windowSizeField = new JTextField(strings[19]);
        statusLabel = new JLabel("");
        windowedCheckBox = new JCheckBox(strings[3]);

        try
        {
            // Both choosers get this dialog as their listener, but its handler ignores their
            // notices, and paths are read only when a button is pressed.
            sourcePathWidget = new FileChooserWidget(true, 3, (strings[22]), this);
            destinationPathWidget = new FileChooserWidget(true, 3, (strings[7]), this);

            LinearLayoutWidget contentLayout;
            contentLayout = LinearLayoutWidget.vert(0, null);
            contentLayout.addComponent(sourcePathWidget, 0);
            contentLayout.addComponent(destinationPathWidget, 0);

            GridLayoutWidget gridLayout;
            gridLayout = contentLayout.createGridLayoutWidget(3, (strings[9]), 0);
            gridLayout.addSimple(0, new JLabel(strings[14]), windowSizeField);

            optionEnabled = RefractionContext.getInstance().isOptionEnabled();

            LinearLayoutWidget buttonLayout;
            buttonLayout = new LinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 3, null);
            runButton = buttonLayout.createButton(strings[18], this, 0);
            closeButton = buttonLayout.createButton(strings[16], this, 0);
            intervalButton = buttonLayout.createButton(strings[12], this, 0);
            buttonLayout.addComponent(statusLabel, 10);
            buttonLayout.addComponent(windowedCheckBox, 0);

            getContentPane().add(contentLayout, (strings[8]));
            getContentPane().add(buttonLayout, (strings[6]));

            // Because the dialog is application-modal and setVisible(true) runs inside the
            // constructor, construction blocks until the dialog is disposed, and the caller gets
            // the object back only after the user is done.
            setModalityType(Dialog.ModalityType.APPLICATION_MODAL);
            setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
            pack();
            setSize(850, getSize().height);
            setTitle((strings[15]));
            setLocationRelativeTo(null);
            setVisible(true);
            requestFocus();
        }
        catch (Exception ex)
        {
            // A failure while building the window is only recorded, and the constructor still
            // returns normally.
            ExceptionMonitor.add(ex);
        }
    }

    public void handleGenericObjectListener(Object originator, Object property)
    {
    }

    /**
     * convertFile - write a compressed copy of one SEGY file from the source folder into the destination folder
     */
    protected void convertFile(String fileName)
    {
        try
        {
            // =========================================================================
            // check file extension
            // =========================================================================
            boolean isBatchFile = (fileName.endsWith(strings[2])
                    || fileName.endsWith(strings[21])
                    || fileName.endsWith(strings[20])
                    || fileName.endsWith(strings[1]));

            if (!isBatchFile) return;

            // The window size is parsed again for every file, so it is read from the field as it
            // stands at that moment.
            int maxNumTraces = Tools_Widget.extractInteger(windowSizeField, 100, 10, 100000);
            String sourcePath = sourcePathWidget.getPath();
            String destinationPath = destinationPathWidget.getPath();
            // Folder and name are joined by plain concatenation, so the result points inside the
            // folder only if the string from getPath already ends with a separator.
            String sourceFileName = sourcePath + fileName;
            String destinationFileName = destinationPath + fileName;
            Segy file = new Segy();

            file.setFileName(sourceFileName);
            // An unreadable file is dropped without a status message, and the folder loop moves on
            // to the next one.
            if (!file.isFileOK()) return;

            // =========================================================================
            // write compressed version
            // =========================================================================
            if (windowedCheckBox.isSelected())
            {
                String parent = "";

                if (destinationFileName.endsWith(strings[13]))
                {
                    parent = destinationFileName.substring(0, destinationFileName.length() - strings[11].length());
                }

                // Windowed output goes to the destination name plus a table suffix, whereas plain
                // output uses the bare destination name.
                destinationFileName = destinationFileName + strings[10];

                file.outputWindowedCompression(destinationFileName, maxNumTraces);
            }
            else
            {
                file.outputCompressedVersion(destinationFileName, maxNumTraces);
            }
        }
        catch (Exception e)
        {
            // Catching here keeps one failing file from stopping convertFolder's loop.
            ExceptionMonitor.add(e);
        }
    }

    /**
     * convertFolder - convert each SEGY file in the source folder
     *
     * @return true if success
     */
    public boolean convertFolder()
    {
        try
        {
            // =========================================================================
            // make sure folders exist
            // =========================================================================
            String sourcePath = sourcePathWidget.getPath();
            String destinationPath = destinationPathWidget.getPath();

            // Red is set before the checks so every early-return message shows as an error, and
            // blue replaces it only once all checks pass.
            statusLabel.setForeground(Color.RED);

            if (!Tools_FileSystem.exists_path(sourcePath))
            {
                statusLabel.setText((strings[4]));
                return false;
            }

            if (!Tools_FileSystem.exists_path(destinationPath))
            {
                statusLabel.setText((strings[5]));
                return false;
            }

            // A case-insensitive match rejects a destination equal to the source, because
            // convertFile would otherwise build a plain output name identical to the file it
            // reads.
            if (destinationPath.equalsIgnoreCase(sourcePath))
            {
                statusLabel.setText((strings[0]));
                return false;
            }

            statusLabel.setForeground(Color.BLUE);
            statusLabel.setText("");
            // This runs on the event thread from actionPerformed, so an ordinary repaint would
            // wait until the loop ends. paintImmediately draws a 1000 by 30 region of the label
            // now.
            statusLabel.paintImmediately(0, 0, 1000, 30);

            // =========================================================================
            // get each file in source folder
            // =========================================================================
            ArrayList<String> files = Tools_FileSystem.files(sourcePath, false, false);

            // The listing is taken once before the loop, so files added to the folder during the
            // run are not processed.
            for (String fileName : files)
            {
                statusLabel.setText(fileName);
                statusLabel.paintImmediately(0, 0, 1000, 30);
                convertFile(fileName);
            }

            // Returns true even when individual files failed, since convertFile records its own
            // errors. Only a failed folder check or an exception outside the loop gives false.
            return true;
        }
        catch (Exception e)
        {
            ExceptionMonitor.add(e);
            return false;
        }
    }

    /**
     * fixSampleIntervals - set the sample interval of every valid segy file in the source folder to 4000
     *
     * @return true if done
     */
    public boolean fixSampleIntervals()
    {
        try
        {
            // =========================================================================
            // make sure folder exists
            // =========================================================================
            String sourcePath = sourcePathWidget.getPath();

            // Only the source folder is checked, because the destination field plays no part in
            // this pass.
            statusLabel.setForeground(Color.RED);

            if (!Tools_FileSystem.exists_path(sourcePath))
            {
                statusLabel.setText((strings[17]));
                return false;
            }

            statusLabel.setForeground(Color.BLUE);
            statusLabel.setText("");
            statusLabel.paintImmediately(0, 0, 1000, 30);

            // =========================================================================
            // get each file in source folder
            // =========================================================================
            ArrayList<String> files = Tools_FileSystem.files(sourcePath, false, false);

            for (String fileName : files)
            {
                // Unlike in convertFolder, the status label shows the full path, because fileName
                // is replaced before display.
                fileName = sourcePath + fileName;
                statusLabel.setText(fileName);
                statusLabel.paintImmediately(0, 0, 1000, 30);

                Segy file = new Segy();

                file.setFileName(fileName);

                // No extension filter applies here, so any file in the folder that isFileOK
                // accepts is changed.
                if (file.isFileOK()) file.changeSampleInterval(4000);
            }

            return true;
        }
        catch (Exception e)
        {
            ExceptionMonitor.add(e);
            return false;
        }
    }

    @Override
    public void actionPerformed(ActionEvent event)
    {
        try
        {
            if (event.getSource() == intervalButton)
            {
                fixSampleIntervals();
            }
            else if (event.getSource() == runButton)
            {
                // A failed folder check leaves the dialog open showing its red message, and only a
                // completed run closes it. The interval button never closes the dialog.
                if (!convertFolder()) return;
                dispose();
            }
            else if (event.getSource() == closeButton)
            {
                dispose();
            }
        }
        catch (Exception e)
        {
            ExceptionMonitor.add(e);
        }

    }

}
