package com.BrasaLin.Windows.Volume.Import;

import com.SoldeBex.Seismic.Segy.Segy;
import com.SoldeBex.Seismic.Segy.Segy_Dictionary;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Tools.Tools_Chooser;
import com.SoldeBex.Tools.Tools_FileSystem;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Action.Import.SegyImportAction2;
import com.BrasaLin.Tools.ButtonFactory;
import com.BrasaLin.Tools.IconType;
import com.BrasaLin.Volume.VolumeProject;
import com.BrasaLin.Windows.Shared.FileChooserWidget;
import com.BrasaLin.Windows.Shared.LabeledTextWidget;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dialog;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.filechooser.FileNameExtensionFilter;

public class SegyImportDialog extends JDialog implements ActionListener,GenericObjectListener.Listener
{
    private static final String[] strings;
protected JButton okButton = new JButton(strings[6]);
protected JButton cancelButton = new JButton(strings[13]);
protected VolumeNameWidget volumeNameWidget = new VolumeNameWidget(3);
protected FileChooserWidget fileChooserWidget;
protected LabeledTextWidget formatWidget = new LabeledTextWidget(3,SegyImportDialog.strings[4]); 
protected JTextField filePathField;
protected JButton browseButton;
protected JLabel statusLabel = new JLabel(" ");
    
public SegyImportDialog()
    {
        try
        {
        getContentPane().setLayout(new BorderLayout());
        LinearLayoutWidget panel = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical,3,null);
        panel.addComponent(volumeNameWidget,0);
        panel.addComponent(formatWidget,0);
        formatWidget.getListeners().addListener(this);
        panel.addComponent(createFilePanel(),0);
        fileChooserWidget = new FileChooserWidget(false,3,SegyImportDialog.strings[7],this);
        panel.addComponent(fileChooserWidget,10);
        
        volumeNameWidget.getListeners().addListener(this);
        
        LinearLayoutWidget buttons = new LinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal,3,null);
        buttons.addComponent(okButton,0);
        buttons.addComponent(cancelButton,0);
        okButton.addActionListener(this);
        cancelButton.addActionListener(this);
                
        buttons.addStretch(10);
        getContentPane().add(panel,SegyImportDialog.strings[0]);
        getContentPane().add(buttons,SegyImportDialog.strings[15]);
        
        refreshOkState();
        setModalityType(Dialog.ModalityType.APPLICATION_MODAL);
        setDefaultCloseOperation(JDialog.HIDE_ON_CLOSE);
        pack();
        setSize(650,getSize().height);        
        setTitle(SegyImportDialog.strings[17]);
        setLocationRelativeTo(null);
        refreshOkState();
        }
        catch (Exception ex) {ExceptionMonitor.add(ex);} 
    }

protected JComponent createFilePanel()
    {
        try
        {           
        LinearLayoutWidget panel = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical,3,SegyImportDialog.strings[8]);
        LinearLayoutWidget row = panel.createLinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal,3,null,0);
            filePathField = row.createTextField("",null,10);
            filePathField.setEditable(false);
            browseButton = ButtonFactory.createButton(row, IconType.FileOpen, "", this);

            row=panel.createLinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal,3,null,0);
            row.addComponent(statusLabel,10);

        return panel;
        }
        catch (Exception ex) {ExceptionMonitor.add(ex);} 
        return null;
    }



protected boolean validateFile()
    {
        try
        {
        String path = filePathField.getText();
        statusLabel.setText(" ");
        
        if (path.isEmpty())
            {
            statusLabel.setForeground(Color.red);
            statusLabel.setText(SegyImportDialog.strings[18]);
            return false;
            }
        
        if (!Tools_FileSystem.exists_file(path))
            {
            statusLabel.setForeground(Color.red);
            statusLabel.setText(SegyImportDialog.strings[14]);
            return false;
            }
        
        Segy_Dictionary dictionary = new Segy_Dictionary();
        dictionary.setOpenFileName(path);
        if (!dictionary.isFileNameValid())
            {
            statusLabel.setForeground(Color.red);
            statusLabel.setText(SegyImportDialog.strings[3]);
            return false;
            }
                
        boolean postStack = formatWidget.getValue().equalsIgnoreCase(SegyImportDialog.strings[11]);
        if (!dictionary.isValidPostStack(postStack))
            {
            statusLabel.setForeground(Color.red);
            statusLabel.setText(dictionary.errorMessage);
            return false;
            }
        
        statusLabel.setForeground(Color.blue);
        statusLabel.setText(SegyImportDialog.strings[16]);
        
        return true;        
        }
        catch (Exception ex) {ExceptionMonitor.add(ex);} 
        return false;
    }

public void showDialog(){
    try{
        setVisible(true);
        this.requestFocus();
        refreshOkState();

    }catch (Exception ex) {ExceptionMonitor.add(ex);}
}

protected boolean refreshOkState()
{
    try
    {
    statusLabel.setText(" ");
    okButton.setEnabled(false);
    boolean valid=true;
    if(!volumeNameWidget.validateName())
    {
        valid=false;
    }
    if(!validateFile())
    {
        valid=false;
    }
    Segy segy = new Segy();
    String fileName = fileChooserWidget.getPath();
    segy.setFileName(fileName);
    
    if(!segy.isFileOK())
    {
        valid=false;
    }
    
    okButton.setEnabled(valid);
    return valid;
    }
    catch (Exception ex) {ExceptionMonitor.add(ex);}
   return false;
}

@Override
public void handleGenericObjectListener(Object sender, Object object)
{
try
    {
    refreshOkState();
    }
    catch (Exception ex) {ExceptionMonitor.add(ex);} 
}

@Override
public void actionPerformed(ActionEvent e)
    {
        try
        {
        if (e.getSource() == browseButton)
            {
            FileNameExtensionFilter filter = new FileNameExtensionFilter(SegyImportDialog.strings[9], Segy_Dictionary.FILE_EXTENSIONS);
            String openFileName = Tools_Chooser.getFileName(SegyImportDialog.strings[12], filter);
            if (openFileName == null) return;
            filePathField.setText(openFileName);
            refreshOkState();
            }

        if (e.getSource() == okButton)
            {
                    if (!refreshOkState()) return;

                    SegyImportAction2 action = new SegyImportAction2();
                    String logPath  = VolumeProject.getInstance().getLogPath();
                    action.parameters.string_put(SegyImportDialog.strings[2], formatWidget.getValue());
                    action.parameters.string_put(SegyImportDialog.strings[10], logPath);
                    action.parameters.string_put(SegyImportDialog.strings[1], volumeNameWidget.getVolumeName());
                    action.parameters.string_put(SegyImportDialog.strings[19], filePathField.getText());
                    action.parameters.string_put(SegyImportDialog.strings[5], fileChooserWidget.getPath());

            VolumeProject.getInstance().replaceAction(action);

            dispose();
            }

        if (e.getSource() == cancelButton)
            {
            dispose();
            }           
        }

        catch (Exception ex) {ExceptionMonitor.add(ex);} 
    }

// Decodes the string table
static {
String[] decoded = new String[20]; java.util.Arrays.fill(decoded, "");
int decodedCount = 0;
String encoded = "";
int encodedLength = "".length();
char step = '\u0006';
int offset = -1;
outer:
while (true)
    {
    int key = 65;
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
                        step = '&';
                        offset = -1;
                        break;
                    }
                key = 11;
                offset++;
                block = encoded.substring(offset, Math.min(offset + step, encoded.length()));
                mode = 0;
                break;
                }

            int mask;
            switch (idx % 7)
                {
                case 0: mask = 66;
                    break;
                case 1: mask = 43;
                    break;
                case 2: mask = 46;
                    break;
                case 3: mask = 14;
                    break;
                case 4: mask = 108;
                    break;
                case 5: mask = 26;
                    break;
                default: mask = 8;
                    break;
                }
            chars[idx] = (char) (chars[idx] ^ (key ^ mask));
            idx++;
            }
        }
    }
}
}
