/*
 * Lets the user type a volume name and checks it while they type. Each edit to the text field runs
 * validateName, which shows a red or blue message and the target path, and then notifies
 * subscribers through the shared GenericObjectListener. SegyImportDialog subscribes through
 * getListeners and reruns its OK-button check on every broadcast; it reads the name with
 * getVolumeName when importing. Label and message text come from a static string table that is
 * filled once, when the class loads. A static int array, set to null at class load, is read at the
 * start of each validation.
 */
package com.BrasaLin.Windows.Volume.Import;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Tools.Tools_FileSystem;
import com.SoldeBex.Tools.Tools_FontChanger;
import com.SoldeBex.Tools.Tools_Strings;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.BrasaLin.Refraction.RefractionContext;
import com.BrasaLin.Volume.VolumeProject;

import java.awt.Color;

import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

public class VolumeNameWidget extends GridLayoutWidget implements DocumentListener {
    private static final String[] strings;

    /**
     * Subscribers hear about every change to the name field; the sender is this widget and the
     * payload is always null.
     */
    protected GenericObjectListener listeners = new GenericObjectListener();

    protected JTextField nameField = new JTextField("");

    protected JLabel errorLabel = new JLabel("",SwingConstants.LEFT);
    protected JLabel pathLabel = new JLabel("",SwingConstants.LEFT);

    public VolumeNameWidget(int padding) {
        super(padding,VolumeNameWidget.strings[6]);
        try
        {

        // Registering the listener here means every insert, removal or attribute change in the
        // field reaches the three DocumentListener methods below.
        nameField.getDocument().addDocumentListener(this);

        int row=0;
        addComponent(new JLabel(VolumeNameWidget.strings[9]),row,0,0.0,0.0);
        addComponent(nameField,row,1,0.0,10.0);

        row++;
        addComponent(new JLabel(VolumeNameWidget.strings[7]),row,0);
        addComponent(errorLabel,row,1,1.0,10.0);

        row++;
        addComponent(new JLabel(VolumeNameWidget.strings[5]),row,0,0.0,0.0);
        addComponent(pathLabel,row,1,1.0,10.0);
        // Draws the path label in a font 2 smaller than its default size.
        Tools_FontChanger.changeSizeOfFont(pathLabel,-2);

        row++;
        // Runs once at construction so the labels match the empty field straight away; an empty
        // name fails the length check and shows the red error.
        validateName();
        }
        catch (Exception ex) {ExceptionMonitor.add(ex);}
    }

    public GenericObjectListener getListeners(){return listeners;}
    public String getVolumeName(){return nameField.getText();}

    public boolean validateName()
    {
        // Read before the try so the catch block can test it.
        int[] currentBuffer = getBuffer();
        try
        {
        String name = nameField.getText();

        errorLabel.setText("");

        // Checks run in a fixed order and stop at the first failure, so only one message shows.
        // For example, "ab" fails here, while "1abc" passes the length check and, if the
        // alphanumeric test accepts it, fails the leading-digit check.
        if(name.length()<3)
            {
            errorLabel.setForeground(Color.red);
            errorLabel.setText(VolumeNameWidget.strings[1]);
            return false;
            }

        if(!Tools_Strings.isAlphaNumeric(name,true,false))
            {
            errorLabel.setForeground(Color.red);
            errorLabel.setText(VolumeNameWidget.strings[8]);
            return false;
            }
        if(Tools_Strings.startsWithNumber(name))
            {
            errorLabel.setForeground(Color.red);
            errorLabel.setText(VolumeNameWidget.strings[2]);
            return false;
            }

        // The path label is updated only once the name passes the three text checks.
        String logPath = VolumeProject.getInstance().getLogPath();
        // The name is appended directly to the log path with nothing in between, so the path label
        // and the existence check both use exactly the log path followed by the name.
        String path = logPath + "" +name;
        pathLabel.setText(path);

        // A name is rejected in red when something already exists at that path.
        if(Tools_FileSystem.exists_path(path))
            {
            errorLabel.setForeground(Color.red);
            errorLabel.setText(VolumeNameWidget.strings[0]);
            return false;
            }

        // Blue marks success; every failure branch uses red.
        errorLabel.setForeground(Color.blue);
        errorLabel.setText(VolumeNameWidget.strings[3]);

        return true;
        }
        catch (Exception ex)
            {
            // Any exception counts as an invalid name. It is logged and a fallback message
            // replaces the label text. If the static buffer was non-null, a fresh five-element
            // array is passed to RefractionContext before returning false.
            ExceptionMonitor.add(ex);
            errorLabel.setText(VolumeNameWidget.strings[4]);
            if (currentBuffer != null)
                {
                RefractionContext.setBuffer(new int[5]);
                }
            return false;
            }

    }

@Override
public void insertUpdate(DocumentEvent e)
{
    try
    {
	// All three document callbacks do the same two steps in this order, so subscribers that read
	// the widget see the labels already updated for the new text.
	validateName();
	listeners.broadcast(this, null);
	}
    catch (Exception ex) {ExceptionMonitor.add(ex);}
}

@Override
public void removeUpdate(DocumentEvent e) 
    {
	try
	{
	    validateName();
	    listeners.broadcast(this, null);
	}
	catch (Exception ex) {ExceptionMonitor.add(ex);}
}

@Override
public void changedUpdate(DocumentEvent e) 
    {
        try
        {
            validateName();
            listeners.broadcast(this, null);
	   }
	    catch (Exception ex) {ExceptionMonitor.add(ex);}
	}
    /**
     * Shared by all instances; the static initializer resets it to null.
     */
    private static int[] buffer;
    public static void setBuffer(int[] a_buffer) {
        buffer = a_buffer;
    }
    public static int[] getBuffer()
    {
        return buffer;
    }

    // Decodes the string table
    static {
        // Builds the string table. The encoded text is split into blocks, and the character just
        // before each block gives that block's length. Each character is XORed with the current
        // key combined with one of seven masks, chosen by its index mod 7.
        String[] decoded = new String[10]; java.util.Arrays.fill(decoded, "");
        int decodedCount = 0;
        String encoded = "";
        int encodedLength = "".length();
        char step = '\u0019';
        setBuffer(null);
        int offset = -1;
        outer:
        while (true)
            {
            int key = 86;
            offset++;
            String block = encoded.substring(offset, Math.min(offset + step, encoded.length()));
            int mode = -1;
            while (true)
                {
                char[] chars = block.toCharArray();
                int charCount = chars.length;
                int idx = 0;
                while (true)
                    {
                    // A finished block goes into the next table slot. Mode -1 covers the first
                    // encoded source. Mode 0 covers the second source, which starts with key 80;
                    // once its length runs out, the table is published to strings.
                    if (charCount <= idx)
                        {
                        String decodedStr = new String(chars).intern();
                        switch (mode)
                            {
                            case 0:
                                decoded[decodedCount++] = decodedStr;
                                if ((offset += step) < encodedLength)
                                    {
                                    step = encoded.charAt(offset);
                                    break;
                                    }
                                strings = decoded;
                                break outer;
                            default:
                                decoded[decodedCount++] = decodedStr;
                                if ((offset += step) < encodedLength)
                                    {
                                    step = encoded.charAt(offset);
                                    continue outer;
                                    }
                                encoded = "";
                                encodedLength = "".length();
                                step = ')';
                                offset = -1;
                                break;
                            }
                        key = 80;
                        offset++;
                        block = encoded.substring(offset, Math.min(offset + step, encoded.length()));
                        mode = 0;
                        break;
                        }

                    int mask;
                    switch (idx % 7)
                        {
                        case 0: mask = 48;
                            break;
                        case 1: mask = 109;
                            break;
                        case 2: mask = 99;
                            break;
                        case 3: mask = 88;
                            break;
                        case 4: mask = 18;
                            break;
                        case 5: mask = 113;
                            break;
                        default: mask = 74;
                            break;
                        }
                    chars[idx] = (char) (chars[idx] ^ (key ^ mask));
                    idx++;
                    }
                }
            }
    }
}
