package com.BrasaLin.Windows.ConvertedWave;

import com.SoldeBex.Data.ParameterTree;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Tools.Tools_Strings;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.JDBC.DatabaseConnection;
import com.BrasaLin.Refraction.RefractionContext;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dialog;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

public class SettingsDialog extends JDialog implements GenericObjectListener.Listener, ActionListener, DocumentListener {

    protected RefractionContext host;
    protected JButton cancelButton = new JButton(strings[14]);
    protected JButton confirmButton = new JButton(strings[6]);
    protected JTextField nameField = new JTextField(strings[18]);
    protected JLabel statusLabel = new JLabel(" ");
    protected JTextField offsetField = new JTextField(strings[11]);
    protected JTextField scaleField = new JTextField(strings[3]);
    protected String configPath;
    protected ParameterTree parameters = new ParameterTree();
    public boolean confirmed = false;

    public double getOffset() {
        return Tools_Widget.extractDouble(offsetField, -20000.0, -20000.0, 100000.0);
    }

    public double getScale() {
        return Tools_Widget.extractDouble(scaleField, 1000.0, 100.0, 20000.0);
    }

    public String getQualifiedName() {
        String result = "";
        try {
            String temp = nameField.getText();
            result = strings[1] + temp;
        } catch (Exception error) {
            ExceptionMonitor.add(error);
        }
        return result;
    }

    public SettingsDialog() {
        try {
            host = RefractionContext.getInstance();
            configPath = host.projectPath() + strings[21];
            parameters.read(configPath);
            this.getContentPane().setLayout(new BorderLayout());
            LinearLayoutWidget main = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 3, null);
            GridLayoutWidget entry = main.createGridLayoutWidget(3, 0);
            int track = 0;
            entry.addSimple(track++, new JLabel(strings[4]), nameField);
            entry.addSimple(track++, new JLabel(strings[10]), statusLabel);
            entry.addSimple(track++, new JLabel(strings[8]), offsetField);
            entry.addSimple(track++, new JLabel(strings[2]), scaleField);

            nameField.setText(parameters.string_get(strings[16], strings[19]));
            offsetField.setText(Double.toString(parameters.double_get(strings[5], 1000.0)));
            scaleField.setText(Double.toString(parameters.double_get(strings[0], 1000.0)));

            nameField.getDocument().addDocumentListener(this);

            LinearLayoutWidget bottom = new LinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 3, null);
            bottom.addStretch(10);
            bottom.addComponent(confirmButton, 0);
            bottom.addComponent(cancelButton, 0);
            bottom.addStretch(10);

            confirmButton.addActionListener(this);
            cancelButton.addActionListener(this);

            this.getContentPane().add(main, strings[7]);
            this.getContentPane().add(bottom, strings[20]);

            this.setModalityType(Dialog.ModalityType.APPLICATION_MODAL);
            this.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
            this.pack();
            this.setSize(this.getSize().width + 200, this.getSize().height);
            this.setTitle(strings[9]);
            this.setLocationRelativeTo(null);
            validateName();
            this.setVisible(true);
            this.requestFocus();
        } catch (Exception error) {
            ExceptionMonitor.add(error);
        }
    }

    protected void validateName() {
        try {
            confirmButton.setEnabled(false);
            String name = nameField.getText();
            String msg = "";
            statusLabel.setText("");
            if (name.length() < 3) {
                statusLabel.setForeground(Color.red);
                statusLabel.setText(strings[13]);
            } else if (!Tools_Strings.isAlphaNumeric(name, true, false)) {
                statusLabel.setForeground(Color.red);
                statusLabel.setText(strings[15]);
            } else if (Tools_Strings.startsWithNumber(name)) {
                statusLabel.setForeground(Color.red);
                statusLabel.setText(strings[12]);
            } else {
                msg = strings[17] + name;
                confirmButton.setEnabled(true);
                statusLabel.setForeground(Color.blue);
                statusLabel.setText(msg);
            }
        } catch (Exception error) {
            ExceptionMonitor.add(error);
        }
    }

    @Override
    public void insertUpdate(DocumentEvent e) {
        try {
            validateName();
        } catch (Exception error) {
            ExceptionMonitor.add(error);
        }
    }

    @Override
    public void removeUpdate(DocumentEvent e) {
        try {
            validateName();
        } catch (Exception error) {
            ExceptionMonitor.add(error);
        }
    }

    @Override
    public void changedUpdate(DocumentEvent e) {
        try {
            validateName();
        } catch (Exception error) {
            ExceptionMonitor.add(error);
        }
    }

    protected DatabaseConnection getDataConnection() {
        DatabaseConnection result = null;
        try {
            result = RefractionContext.getInstance().getDatabase();
        } catch (Exception error) {
            ExceptionMonitor.add(error);
            result = null;
        }
        return result;
    }

    @Override
    public void handleGenericObjectListener(Object emitter, Object object) {
    }

    @Override
    public void actionPerformed(ActionEvent evt) {
        try {
            if (evt.getSource() == confirmButton) {
                confirmed = true;
                this.dispose();
            } else if (evt.getSource() == cancelButton) {
                this.dispose();
            }
        } catch (Exception error) {
            ExceptionMonitor.add(error);
        }
    }

    private static final String[] strings;

    // Decodes the encoded string table in chunks, each chunk prefixed by its length.
    static {
        final String[] decoded = new String[22]; java.util.Arrays.fill(decoded, "");
        int count = 0;
        String encoded = "";
        int length = encoded.length();
        char chunkLength = '\u0006';
        int position = -1;
        outer:
        while (encoded.length() > 0) {
            int key = 1;
            ++position;
            String chunk = encoded.substring(position, position + chunkLength);
            int pass = -1;
            while (true) {
                final char[] chars = chunk.toCharArray();
                for (int index = 0; index < chars.length; ++index) {
                    int mask;
                    switch (index % 7) {
                        case 0:
                            mask = 4;
                            break;
                        case 1:
                            mask = 22;
                            break;
                        case 2:
                            mask = 17;
                            break;
                        case 3:
                            mask = 53;
                            break;
                        case 4:
                            mask = 24;
                            break;
                        case 5:
                            mask = 22;
                            break;
                        default:
                            mask = 72;
                            break;
                    }
                    chars[index] = (char) (chars[index] ^ (key ^ mask));
                }
                final String value = new String(chars).intern();
                switch (pass) {
                    case 0: {
                        decoded[count++] = value;
                        if ((position += chunkLength) < length) {
                            chunkLength = encoded.charAt(position);
                            break;
                        }
                        break outer;
                    }
                    default: {
                        decoded[count++] = value;
                        if ((position += chunkLength) < length) {
                            chunkLength = encoded.charAt(position);
                            continue outer;
                        }
                        encoded = "";
                        length = encoded.length();
                        chunkLength = '\u0005';
                        position = -1;
                        break;
                    }
                }
                key = 17;
                ++position;
                chunk = encoded.substring(position, position + chunkLength);
                pass = 0;
            }
        }
        strings = decoded;
    }
}
