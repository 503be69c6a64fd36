package com.BrasaLin.Windows.Refraction;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.History;
import com.SoldeBex.Data.ParameterTree;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Tools.Tools_Strings;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.JDBC.DatabaseConnection;
import com.BrasaLin.Refraction.RefractionContext;
import com.BrasaLin.Windows.Shared.CheckGroup;

public class RefractionStaticsDialog extends javax.swing.JDialog implements GenericObjectListener.Listener, java.awt.event.ActionListener, javax.swing.event.DocumentListener {

    protected RefractionContext context;

    protected javax.swing.JButton cancelButton;

    protected javax.swing.JButton applyButton;

    protected javax.swing.JTextField nameField;

    protected javax.swing.JLabel statusLabel;

    protected javax.swing.JTextField weatheringVelocityField;

    protected javax.swing.JTextField upholeField;

    protected javax.swing.JCheckBox subtractMeanCheckBox;

    protected String parameterFile;

    protected ParameterTree parameters;

    protected CheckGroup modeGroup;

    protected double staticsSum;

    protected double staticsCount;

    protected double staticsMean;

    public RefractionStaticsDialog() {

        super();

        cancelButton = new javax.swing.JButton(STRINGS[13]);

        applyButton = new javax.swing.JButton(STRINGS[21]);

        nameField = new javax.swing.JTextField(STRINGS[22]);

        statusLabel = new javax.swing.JLabel(" ");

        weatheringVelocityField = new javax.swing.JTextField(STRINGS[16]);

        upholeField = new javax.swing.JTextField(STRINGS[7]);

        subtractMeanCheckBox = new javax.swing.JCheckBox(STRINGS[2]);

        parameters = new ParameterTree();

        staticsSum = 0.0;

        staticsCount = 1e-40;

        staticsMean = 0.0;

        try {

            context = RefractionContext.getInstance();

            parameterFile = context.projectPath() + STRINGS[24];

            parameters.read(parameterFile);

            getContentPane().setLayout(new java.awt.BorderLayout());

            final LinearLayoutWidget layout1 = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 3, null);

            final GridLayoutWidget grid = layout1.createGridLayoutWidget(3, 0);

            int row = 0;

            grid.addSimple(row++, new javax.swing.JLabel(STRINGS[32]), nameField);

            grid.addSimple(row++, new javax.swing.JLabel(STRINGS[10]), statusLabel);

            grid.addSimple(row++, new javax.swing.JLabel(STRINGS[1]), weatheringVelocityField);

            grid.addSimple(row++, new javax.swing.JLabel(STRINGS[31]), upholeField);

            grid.addSimple(row++, new javax.swing.JLabel(" "), subtractMeanCheckBox);

            nameField.setText(parameters.string_get(STRINGS[38], STRINGS[5]));

            weatheringVelocityField.setText(Double.toString(parameters.double_get(STRINGS[8], 1000.0)));

            upholeField.setText(Double.toString(parameters.double_get(STRINGS[11], 1000.0)));

            subtractMeanCheckBox.setSelected(false);

            nameField.getDocument().addDocumentListener(this);

            modeGroup = new CheckGroup(LinearLayoutWidget.Direction.Horizontal, STRINGS[35],

                    STRINGS[25], STRINGS[19], STRINGS[18]);

            modeGroup.setSelectedIndex(1);

            layout1.addComponent(modeGroup, 0);

            final LinearLayoutWidget layout2 = new LinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 3, null);

            layout2.addStretch(10);

            layout2.addComponent(applyButton, 0);

            layout2.addComponent(cancelButton, 0);

            layout2.addStretch(10);

            applyButton.addActionListener(this);

            cancelButton.addActionListener(this);

            getContentPane().add(layout1, STRINGS[15]);

            getContentPane().add(layout2, STRINGS[9]);

            setModalityType(java.awt.Dialog.ModalityType.APPLICATION_MODAL);

            setDefaultCloseOperation(javax.swing.JDialog.DISPOSE_ON_CLOSE);

            pack();

            setSize(getSize().width + 200, getSize().height);

            setTitle(STRINGS[36]);

            setLocationRelativeTo(null);

            validateName();

            setVisible(true);

            requestFocus();

        } catch (final Exception e_) {

            ExceptionMonitor.add(e_);

        }

    }

    protected void validateName() {

        try {

            applyButton.setEnabled(false);

            String str = nameField.getText();

            statusLabel.setText("");

            if (str.length() < 3) {

                statusLabel.setForeground(java.awt.Color.red);

                statusLabel.setText(STRINGS[33]);

                return;

            }

            if (!Tools_Strings.isAlphaNumeric(str, true, false)) {

                statusLabel.setForeground(java.awt.Color.red);

                statusLabel.setText(STRINGS[29]);

                return;

            }

            if (Tools_Strings.startsWithNumber(str)) {

                statusLabel.setForeground(java.awt.Color.red);

                statusLabel.setText(STRINGS[20]);

                return;

            }

            str = STRINGS[26] + str;

            applyButton.setEnabled(true);

            statusLabel.setForeground(java.awt.Color.blue);

            statusLabel.setText(str);

        } catch (final Exception e_) {

            ExceptionMonitor.add(e_);

        }

    }

    @Override
    public void insertUpdate(final javax.swing.event.DocumentEvent e_) {

        try {

            validateName();

        } catch (final Exception e2) {

            ExceptionMonitor.add(e2);

        }

    }

    @Override
    public void removeUpdate(final javax.swing.event.DocumentEvent e_) {

        try {

            validateName();

        } catch (final Exception e2) {

            ExceptionMonitor.add(e2);

        }

    }

    @Override
    public void changedUpdate(final javax.swing.event.DocumentEvent e_) {

        try {

            validateName();

        } catch (final Exception e2) {

            ExceptionMonitor.add(e2);

        }

    }

    protected DatabaseConnection getDatabaseConnection() {

        try {

            return RefractionContext.getInstance().getDatabase();

        } catch (final Exception e_) {

            ExceptionMonitor.add(e_);

        }

        return null;

    }

    @Override
    public void handleGenericObjectListener(final Object arg0, final Object arg1) {

    }

    protected boolean applyCorrections(final String columnName, final double velocityWeatheringLayer, final double uphole, final Table_Abstract table_) {

        try {

            final boolean offsetParameter = modeGroup.getSelectedIndex() == 0 && table_.column_exists(STRINGS[4]);

            final boolean dopplerParameter = modeGroup.getSelectedIndex() == 1 && table_.column_exists(STRINGS[37]);

            int velocityColumn = table_.column_indexOfColumn(STRINGS[23]);

            final int column = table_.column_append(columnName, DataType.Double);

            int dopplerColumn = -9999;

            if (table_.column_exists(STRINGS[34])) {

                dopplerColumn = table_.column_indexOfColumn(STRINGS[34]);

            }

            int upholeColumn = -9999;

            if (table_.column_exists(STRINGS[28])) {

                upholeColumn = table_.column_indexOfColumn(STRINGS[28]);

            }

            double velocityNearSurface;

            double statics;

            for (int i_ = 0; i_ < table_.row_count(); i_++) {

                velocityNearSurface = table_.getDouble(i_, velocityColumn);

                if (dopplerParameter) {

                    final double doppler = table_.getDouble(i_, dopplerColumn);

                    if (doppler > 0.0) {

                        velocityNearSurface = velocityNearSurface - doppler;

                    }

                }

                statics = 1000.0 * (velocityWeatheringLayer - velocityNearSurface) / uphole;

                if (offsetParameter) {

                    statics = statics + table_.getDouble(i_, upholeColumn); // add (static shift) to statics

                }

                table_.putDouble(i_, column, statics);

                staticsCount = staticsCount + 1.0; // sample size for mean statics

                staticsSum = staticsSum + statics; // sum of statics

            }

        } catch (final Exception e_) {

            ExceptionMonitor.add(e_);

            return false;

        }

        return true;

    }

    protected boolean applyMeanCorrection(final String columnName, final Table_Abstract table_) {

        try {

            final int column = table_.column_indexOfColumn(columnName);

            double statics;

            // subtract MeanShift from statics

            for (int i_ = 0; i_ < table_.row_count(); i_++) {

                statics = table_.getDouble(i_, column);

                statics = statics - staticsMean; // subtract mean

                table_.putDouble(i_, column, statics);

            }

        } catch (final Exception e_) {

            ExceptionMonitor.add(e_);

            return false;

        }

        return true;

    }

    protected boolean runCorrection() {

        try {

            final String s_ = nameField.getText();

            final String columnName = STRINGS[6] + s_;

            // Compute and add field

            final double weatheringVelocity = Tools_Widget.extractDouble(weatheringVelocityField, 5000.0, -20000.0, 20000.0);

            final double uphole = Tools_Widget.extractDouble(upholeField, 3000.0, 10.0, 20000.0);

            try {

                parameters.string_put(STRINGS[27], nameField.getText());

                parameters.double_put(STRINGS[17], weatheringVelocity);

                parameters.double_put(STRINGS[40], uphole);

                parameters.bool_put(STRINGS[39], subtractMeanCheckBox.isSelected());

                parameters.save(parameterFile);

                staticsSum = 0.0;

                staticsCount = 1e-40;

                if (!applyCorrections(columnName, weatheringVelocity, uphole, context.receiverTable())) return false;

                if (!applyCorrections(columnName, weatheringVelocity, uphole, context.shotTable())) return false;

                staticsMean = staticsSum / staticsCount; // mean of statics

                if (subtractMeanCheckBox.isSelected()) {

                    applyMeanCorrection(columnName, context.receiverTable());

                    applyMeanCorrection(columnName, context.shotTable());

                }

            } catch (final Exception e3) {

                throw e3;

            }

            getDatabaseConnection().updateColumnValues(context.receiverTable(), columnName);

            getDatabaseConnection().updateColumnValues(context.shotTable(), columnName);

            final History history = RefractionContext.getInstance().getHistory();

            try {

                history.addWithTime(STRINGS[30]);

                history.add(STRINGS[14] + columnName.toUpperCase());

                history.add(String.format(STRINGS[3], (float) weatheringVelocity));

                history.add(String.format(STRINGS[12], (float) uphole));

                if (subtractMeanCheckBox.isSelected()) {

                    history.add(STRINGS[0]);

                }

            } catch (final Exception e_) {

                throw e_;

            }

            history.save();

        } catch (final Exception e_) {

            ExceptionMonitor.add(e_);

            return false;

        }

        return true;

    }

    @Override
    public void actionPerformed(final java.awt.event.ActionEvent arg0) {

        try {

            if (arg0.getSource() == applyButton) {

                if (!runCorrection()) {

                    return;

                }

                dispose();

            } else if (arg0.getSource() == cancelButton) {

                dispose();

            }

        } catch (final Exception e_) {

            ExceptionMonitor.add(e_);

        }

    }

    private static final String[] STRINGS;

    // Decodes the dialog texts: each encoded block is a run of length-prefixed chunks XOR-masked per character
    static {

        final String[] strings = new String[41]; java.util.Arrays.fill(strings, "");

        int count = 0;

        String encoded = "";

        int encodedLength = "".length();

        char chunkLength = '\u001e';

        int position = -1;

        int key = 20;

        boolean secondBlock = false;

        while (encoded.length() > 0) {

            position++;

            final char[] chars = encoded.substring(position, position + chunkLength).toCharArray();

            for (int index = 0; index < chars.length; index++) {

                int mask;

                switch (index % 7) {

                    case 0:
                        mask = 35;
                        break;

                    case 1:
                        mask = 65;
                        break;

                    case 2:
                        mask = 34;
                        break;

                    case 3:
                        mask = 102;
                        break;

                    case 4:
                        mask = 89;
                        break;

                    case 5:
                        mask = 13;
                        break;

                    default:
                        mask = 42;
                        break;

                }

                chars[index] = (char) (chars[index] ^ (key ^ mask));

            }

            strings[count++] = new String(chars).intern();

            if ((position += chunkLength) < encodedLength) {

                chunkLength = encoded.charAt(position);

                continue;

            }

            if (secondBlock) {

                break;

            }

            secondBlock = true;

            encoded = "";

            encodedLength = "".length();

            chunkLength = '\u0004';

            position = -1;

            key = 43;

        }

        STRINGS = strings;

    }

}
