package com.BrasaLin.Windows.Refraction.DelayTime;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Refraction.RefractionContext;
import com.BrasaLin.Refraction.DelayTime.DelayTimeCounter;
import com.BrasaLin.Refraction.DelayTime.DelayTimeMethod;
import com.BrasaLin.Refraction.DelayTime.DelayTimeModel;
import com.BrasaLin.Windows.Shared.CheckGroup;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Hashtable;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JRadioButton;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;

public class DelayTimeDialog
    extends JDialog
    implements ActionListener, GenericObjectListener.Listener
{

    public boolean isAutoPick()
    {
        return autoPickCheck.isSelected();
    }

    public double getInterval()
    {
        double interval =
            Tools_Widget.extractDouble(intervalField, 2.0, 1.0, 100.0);
        return interval;
    }

    public boolean isRowChecked(int row)
    {
        row = Math.max(0, row-1);
        row = Math.min(traceCount-1, row);
        return checkBoxes.get(row).isSelected();
    }


    public double getRowDelay(int row)
    {
        row = Math.max(0, row-1);
        row = Math.min(traceCount-1, row);
        return Tools_Widget.extractDouble(delayFields.get(row), 1000.0, 10.0, 30000.0);
    }

    public double getRowSecondDelay(int row)
    {
        row = Math.max(0, row-1);
        row = Math.min(traceCount-1, row);
        return Tools_Widget.extractDouble(secondDelayFields.get(row), 1000.0, 10.0, 30000.0);
    }


    public Hashtable<Integer, Boolean> getRowCheckStates()
        {
            Hashtable<Integer, Boolean> ht = new Hashtable<>();

            for(int row=0; row<traceCount; ++row)
                ht.put(row+1, checkBoxes.get(row).isSelected());
            return ht;
        }

    public Hashtable<Integer, Double> getRowDelays()
        {
            Hashtable<Integer, Double> ht = new Hashtable<>();

            for(int row=0; row<traceCount; ++row)
                ht.put(row+1, getRowDelay(row+1));
            return ht;
        }

    public Hashtable<Integer, Double> getRowSecondDelays()
        {
            Hashtable<Integer, Double> ht = new Hashtable<>();

            for(int row=0; row<traceCount; ++row)
                ht.put(row+1, getRowSecondDelay(row+1));
            return ht;
        }

    public boolean isDefaultSelected()
            {
                return defaultCheck.isSelected();
            }


    public boolean isCorrected()
        {
            return correctCheck.isSelected();
        }

    public boolean isWeighted()
        {
            return weightCheck.isSelected();
        }

    public boolean isSmoothed()
        {
            return smoothCheck.isSelected();
        }

    public boolean isCustomSelected()
        {
            return customRadio.isSelected();
        }

    public double getTaperWidth()
    {
        return Tools_Widget.extractDouble(taperField, 20.0, 1.0, 1000.0);
    }

    public boolean isStaticsApplied()
    {
        return staticsCheck.isSelected();

    }

    public double getSmoothingWindow()
    {
        return Tools_Widget.extractDouble(smoothingField, 30.0, 5.0, 1000.0);
    }

    public boolean isTimeShiftUsed()
    {
        return timeShiftCheck.isSelected();
    }


    public double getFrequency()
    {
        return Tools_Widget.extractDouble(frequencyField, 1000.0, 1.0, 20000.0);
    }

    public double getSpacing()
    {
        return Tools_Widget.extractDouble(spacingField, 30.0, 1.0, 100.0);
    }

    public double getVelocity()
    {
        return Tools_Widget.extractDouble(velocityField, 1000.0, 100.0, 8000.0);
    }

    public double getMinOffset()
    {
        return Tools_Widget.extractDouble(minOffsetField, 0.0, 0.0, 500.0);
    }

    public boolean isUpholeEnabled()
        {
            return upholeCheck.isSelected();
        }

    public DelayTimeMethod.Option getSelectedMethod()
    {
        if ( methodGroup.getSelectedIndex() == 1)
        {
            return DelayTimeMethod.Option.JustUseUpholeTime;
        }
        else
        if ( methodGroup.getSelectedIndex() == 2)
        {
            return DelayTimeMethod.Option.None;
        }

        return DelayTimeMethod.Option.SoftwareDeterminesBest;
    }

    public boolean isUpholeSelected()
    {
        try
        {
            return (upholeGroup.getSelectedIndex() == 1);
        }
        catch(Exception ex)
        {
            ExceptionMonitor.add(ex);
        }
        return false;
    }



	protected RefractionContext project;
	protected DelayTimeCounter parameters;
	protected DelayTimeModel options;

    protected JTextField frequencyField = new JTextField(strings[48]);
    protected JTextField spacingField = new JTextField(strings[31]);

    protected int traceCount = 6;

    protected ArrayList<JCheckBox> checkBoxes = new ArrayList<>();
    protected ArrayList<JTextField> delayFields = new ArrayList<>();
    protected ArrayList<JTextField> secondDelayFields = new ArrayList<>();

    protected JCheckBox upholeCheck = new JCheckBox(strings[10]);
    protected JTextField minOffsetField = new JTextField(strings[6]);
    protected JTextField velocityField = new JTextField(strings[34]);
    protected JTextField intervalField = new JTextField(strings[23]);
    protected JCheckBox autoPickCheck = new JCheckBox(strings[8]);
    protected JCheckBox defaultCheck = new JCheckBox(strings[0]);

    protected JCheckBox timeShiftCheck = new JCheckBox(strings[45]);
    protected JTextField countField = new JTextField("");
    protected JCheckBox staticsCheck = new JCheckBox(strings[24]);
    protected JTextField smoothingField = new JTextField(strings[11]);
    protected JRadioButton customRadio = new JRadioButton(strings[43]);
    protected JRadioButton defaultRadio = new JRadioButton(strings[26]);
    protected ButtonGroup radioGroup = new ButtonGroup();
    protected JTextField taperField = new JTextField(strings[27]);

    protected JCheckBox correctCheck = new JCheckBox(strings[18]);
    protected JCheckBox smoothCheck = new JCheckBox(strings[29]);
    protected JCheckBox weightCheck = new JCheckBox(strings[1]);

    protected CheckGroup methodGroup;
    protected CheckGroup upholeGroup;

    protected JButton okButton = new JButton(strings[39]);
    protected JButton cancelButton = new JButton(strings[46]);

    public boolean accepted = false;

    public DelayTimeDialog(boolean upHole, boolean velocity, boolean limits)
	{
		try
		{
			JTabbedPane tabs = new JTabbedPane();

			project = RefractionContext.getInstance();
			parameters =  project.getDelayTimeCounter();
			options = parameters.getModel();

			getContentPane().setLayout(new BorderLayout());
			LinearLayoutWidget panel = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 0, null);
			GridLayoutWidget grid = panel.createGridLayoutWidget(0, strings[12], 0);

            int row = 0;
            grid.addSimple(row++, new JLabel(strings[49]), frequencyField);

            grid.addSimple(row++, new JLabel(strings[3]), spacingField);

            grid.addSimple(row++, new JLabel(""), autoPickCheck);

            grid.addSimple(row++, new JLabel(strings[5]), intervalField);

            grid = panel.createGridLayoutWidget(0, strings[15], 0);

            grid.createLabel(strings[32], 0,1);
            grid.createLabel(strings[41],0,2);

            row = 1;
            for(int i=0; i<traceCount; ++i)
            {
                JCheckBox checkBox = new JCheckBox(strings[28] + String.valueOf(i+1));

                JTextField field1 = new JTextField(strings[34]);

                JTextField field2 = new JTextField(strings[13]);

                checkBoxes.add(checkBox);
                delayFields.add(field1);
                secondDelayFields.add(field2);

                grid.addComponent(checkBox, row, 0);
                grid.addComponent(field1, row, 1);
                grid.addComponent(field2, row, 2);
                ++row;
            }

            grid = panel.createGridLayoutWidget(0, strings[20], 0);

            row = 0;

            grid.addComponent(defaultCheck, row++, 0);
            defaultCheck.setSelected(true);
            panel.addStretch(10);
            tabs.addTab(strings[44], panel);

            panel = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 0, null);

            LinearLayoutWidget vert = panel.createVertical(0, strings[37], 0);
            vert.addComponent(correctCheck, 0);
            vert.addComponent(smoothCheck, 0);
            vert.addComponent(weightCheck, 0);

            correctCheck.setSelected(true);
            smoothCheck.setSelected(true);
            weightCheck.setSelected(true);

            grid = panel.createGridLayoutWidget(0, strings[40], 0);

            grid.addSimple(0, new JLabel(""), upholeCheck);
            grid.addSimple(1, new JLabel(strings[33]), minOffsetField);

            grid.addSimple(2, new JLabel(strings[21]), velocityField);


            panel.addComponent(timeShiftCheck, 0);
            timeShiftCheck.setSelected(true);

            methodGroup = new CheckGroup(LinearLayoutWidget.Direction.Vertical, strings[36],
                    DelayTimeMethod.Option.values()[0].Description,
                    DelayTimeMethod.Option.values()[1].Description,
                    DelayTimeMethod.Option.values()[2].Description);

            panel.addComponent(methodGroup,0);


            upholeGroup = new CheckGroup(LinearLayoutWidget.Direction.Vertical,
                strings[47],
                strings[22],
                 strings[2]);

            panel.addComponent(upholeGroup,0);



            JLabel label = new JLabel(strings[30]);

            vert = panel.createVertical(0, strings[42], 0);
            vert.addComponent(label, 0);
            vert.addHorzPair(new JLabel(strings[9]), 0, countField, 8);

            label = new JLabel(strings[35]);

            vert = panel.createVertical(0, strings[4], 0);
            vert.addComponent(staticsCheck, 0);
            vert.addComponent(label, 0);
            vert.addHorzPair(new JLabel(strings[19]), 0, smoothingField, 8);

            vert = panel.createVertical(0, strings[25], 0);
            vert.addComponent(defaultRadio, 0);
            vert.addComponent(customRadio, 0);

            vert.addHorzPair(new JLabel(strings[17]), 0, taperField, 5);

            radioGroup.add(customRadio);
            radioGroup.add(defaultRadio);
            defaultRadio.setSelected(true);
            defaultRadio.addActionListener(this);
            customRadio.addActionListener(this);
            taperField.setEnabled(customRadio.isSelected());
            panel.addStretch(10);

            tabs.addTab(strings[7], panel);

            LinearLayoutWidget buttonPanel = new LinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 3, null);

            buttonPanel.addComponent(okButton, 0);
            buttonPanel.addComponent(cancelButton, 0);
            buttonPanel.addStretch(10);

            okButton.addActionListener(this);
            cancelButton.addActionListener(this);

            getContentPane().add(tabs, strings[16]);
            getContentPane().add(buttonPanel, strings[38]);

            setModalityType(JDialog.ModalityType.APPLICATION_MODAL);
            setDefaultCloseOperation(JDialog.HIDE_ON_CLOSE);
            pack();
            setTitle(strings[14]);
            setLocationRelativeTo(null);
	}
	catch(Exception ex)
	{
    	ExceptionMonitor.add(ex);
	}
	}

    public void showFromProject()
	{
        try
        {
            accepted = false;

            DelayTimeMethod.Option option = project.getDelayTimeOption();
            int index = DelayTimeMethod.toIndex(option);
            methodGroup.setSelectedIndex(index);

            countField.setText(Integer.toString(project.getDelayTimeCount()));

            setVisible(true);
            requestFocus();
        }
        catch(Exception ex)
        {
            ExceptionMonitor.add(ex);
        }

    }



    @Override
    public void handleGenericObjectListener(Object sender, Object args) {
    }

    @Override
    public void actionPerformed(ActionEvent event) {
        try
        {
            taperField.setEnabled(customRadio.isSelected());

            if (event.getSource() == okButton)
            {
                int index = methodGroup.getSelectedIndex();
                DelayTimeMethod.Option option = DelayTimeMethod.fromIndex(index);
                project.setDelayTimeOption(option);

                int count = Tools_Widget.extractInteger(countField, 4, 1, 11);
                project.setDelayTimeCount(count);
                accepted = true;

                dispose();
            }

            if (event.getSource() == cancelButton)
            {
                dispose();
            }
        }
        catch (Exception ex)
        {
            ExceptionMonitor.add(ex);
        }
    }


    
    private static final String[] strings;

    // Decodes the string table used for the dialog's labels and titles.
    static
    {
        String[] decoded = new String[50]; java.util.Arrays.fill(decoded, "");
        int count = 0;
        String data = "";
        int dataLength = ""
                .length();
        char chunkLength = '\u001f';
        int pos = -1;
        outer:
        while (true)
        {
            int key = 54;
            pos++;
            String chunk = data.substring(pos, Math.min(pos + chunkLength, data.length()));
            int stage = -1;
            while (true)
            {
                char[] chars = chunk.toCharArray();
                for (int i = 0; i < chars.length; ++i)
                {
                    int mask;
                    switch (i % 7)
                    {
                        case 0:
                            mask = 104;
                            break;
                        case 1:
                            mask = 48;
                            break;
                        case 2:
                            mask = 13;
                            break;
                        case 3:
                            mask = 63;
                            break;
                        case 4:
                            mask = 66;
                            break;
                        case 5:
                            mask = 119;
                            break;
                        default:
                            mask = 53;
                            break;
                    }
                    chars[i] = (char) (chars[i] ^ (key ^ mask));
                }
                String value = new String(chars).intern();
                switch (stage)
                {
                    case 0:
                        decoded[count++] = value;
                        if ((pos += chunkLength) < dataLength)
                        {
                            chunkLength = data.charAt(pos);
                            break;
                        }
                        strings = decoded;
                        break outer;
                    default:
                        decoded[count++] = value;
                        if ((pos += chunkLength) < dataLength)
                        {
                            chunkLength = data.charAt(pos);
                            continue outer;
                        }
                        data = "";
                        dataLength = "".length();
                        chunkLength = '\u0004';
                        pos = -1;
                        break;
                }
                key = 47;
                pos++;
                chunk = data.substring(pos, Math.min(pos + chunkLength, data.length()));
                stage = 0;
            }
        }
    }
}
