package com.BrasaLin.Ensemble.Worker.Picker;

import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Windows.Java2D.Java2D_PointSymbol;
import com.SoldeBex.Windows.Parameter.IParameterWidgetListener;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Refraction.DelayTime.DelayTimeCounter;
import com.BrasaLin.Refraction.RefractionContext;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;

public class PickWorker2 extends EnsembleWorker_Base implements IParameterWidgetListener, ActionListener
    {
    protected Ensemble ensemble = null;
    protected float[] samples=null;

    public PickWorker2()
        {
        try
            {
            workerName = strings[26];
            category = strings[23];
            category = strings[11];
            enabled = true;
            enabled = true;
            }
        catch (Exception e) { ExceptionMonitor.add(e); }
        }

    @Override public String uniqueID() { return strings[21]; }

    public void actionPerformed(ActionEvent e)
        {
        try    {
            getParametersFromWidget();
			broadcast(this,strings[1]);
			}
        catch (Exception E) { ExceptionMonitor.add(E); }
        }

    public void handleParameterWidgetChanged(Object o) {}

    /***
     * editor widgets
     */
    protected LinearLayoutWidget layout;
    protected JCheckBox optionOne;
    protected JCheckBox optionTwo;
    protected JCheckBox optionThree;
    protected JCheckBox optionFour;
    protected JCheckBox optionFive;

    @Override public void getParametersFromWidget()
        {
        try
            {
            if (layout == null) return;

            parameters.bool_put(strings[7], optionOne.isSelected());
            parameters.bool_put(strings[13], optionThree.isSelected());
            parameters.bool_put(strings[19], optionTwo.isSelected());
            parameters.bool_put(strings[2], optionFour.isSelected());
            parameters.bool_put(strings[22], optionFive.isSelected());
            }
        catch (Exception e)    {ExceptionMonitor.add(e);}
        }


    @Override public boolean hasEditorWidget() { return true; }

    @Override public JComponent editorWidget() throws Exception
        {
        try
            {
            if (layout == null)
                {
                layout = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 0, null);
                String labelText;
                labelText = strings[5];
                JLabel label = new JLabel(labelText);
                layout.addComponent(label, 0);
                layout.createGapLabel(15);

                labelText = strings[12];
                label = new JLabel(labelText);
                layout.addComponent(label, 0);
                layout.createGapLabel(15);
                boolean includeOptionTwo = parameters.bool_get(strings[17], true);
                boolean includeOptionThree = parameters.bool_get(strings[15], true);
                boolean includeOptionOne = parameters.bool_get(strings[25], true);
                boolean includeOptionFour = parameters.bool_get(strings[4], true);
                boolean includeOptionFive = parameters.bool_get(strings[6], true);
                optionOne = new JCheckBox(strings[3]);
                optionTwo= new JCheckBox(strings[16]);
                optionThree = new JCheckBox(strings[0]);
                optionFour = new JCheckBox(strings[10]);
                optionFive = new JCheckBox(strings[20]);
                optionOne.setSelected(includeOptionOne);
                optionTwo.setSelected(includeOptionTwo);
                optionFour.setSelected(includeOptionFour);
                optionThree.setSelected(includeOptionThree);
                optionFive.setSelected(includeOptionFive);
                layout.addComponent(optionOne, 0);
                layout.addComponent(optionTwo, 0);
                layout.addComponent(optionThree, 0);
                layout.addComponent(optionFour, 0);
                layout.addComponent(optionFive, 0);
                optionOne.addActionListener(this);
                optionTwo.addActionListener(this);
                optionFour.addActionListener(this);
                optionThree.addActionListener(this);
                optionFive.addActionListener(this);
                layout.addStretch(10);
                }
            return layout;
            }
        catch (Exception E)    { ExceptionMonitor.add(E); throw E; }
        }
	
	
	protected void work(Ensemble ens) throws Exception
        {
        try
            {
            this.ensemble = ens;
            if (!RefractionContext.getInstance().isReady()) return;

			DelayTimeCounter counter = RefractionContext.getDelayTimeCounter();
			if (counter.getModel().size() < 1)
				{
                success = false;
				errorMessage = strings[24];
				return;
				}

            boolean includeOptionTwo = parameters.bool_get(strings[17], true);
            boolean includeOptionOne = parameters.bool_get(strings[25], true);
            boolean includeOptionFour = parameters.bool_get(strings[4], true);
            boolean includeOptionThree = parameters.bool_get(strings[15], true);
            boolean includeOptionFive = parameters.bool_get(strings[6], true);


            counter.compute(ens, includeOptionTwo, includeOptionOne, includeOptionFour, includeOptionThree, includeOptionFive);

			ens.pickPlotData().addRequiredPick(strings[8]);
			ens.pickPlotData().add(strings[14], Color.blue, 9, Java2D_PointSymbol.X);
			}
        catch (Exception e) { ExceptionMonitor.add(e); success = false; errorMessage = e.getMessage(); }
        }

    public int outputCount()
        {
        return 1;
        }

    public boolean outputValid(int n) throws Exception
        {
        try
            {
            if (n != 0) return (false);
            return (ensemble != null);
            }
        catch (Exception e)
            {
            throw passThrough(e);
            }
        }

    public String outputName(int n) throws Exception
        {
        try
            {
            if (n==0) return strings[18];
            }
        catch (Exception e) { throw passThrough(e); }

        return strings[9];
        }


    public Ensemble output(int n) throws Exception
        {
        try
            {
            if (n==0) return (ensemble);
            return (null);
            }
        catch (Exception e)
            {
            throw passThrough(e);
            }
        }

    public void reloadEditorWidgetFromParams()
        {
        }

    private static Exception passThrough(Exception e) { return (e); }

    private static final String[] strings;

    // Decodes the packed string table: two packed blocks of length-prefixed chunks, each XOR-masked with its own key
    static
        {
        String[] decoded = new String[27]; java.util.Arrays.fill(decoded, "");
        int count = 0;
        String packed = "";
        int packedLength = "".length();
        char chunkLength = '\u001b';
        int position = -1;
        int xorKey = 45;
        boolean secondBlock = false;
        while (packed.length() > 0)
            {
            position++;
            String chunk = packed.substring(position, position + chunkLength);
            decoded[count++] = decode(chunk, xorKey);
            position += chunkLength;
            if (position < packedLength)
                {
                chunkLength = packed.charAt(position);
                continue;
                }
            if (secondBlock) break;
            secondBlock = true;
            packed = "";
            packedLength = "".length();
            chunkLength = '\u000f';
            position = -1;
            xorKey = 30;
            }
        strings = decoded;
        }

    private static String decode(String chunk, int xorKey)
        {
        char[] chars = chunk.toCharArray();
        for (int x = 0; x < chars.length; x++)
            {
            chars[x] = (char) (chars[x] ^ (xorKey ^ getDecryptionKey(x)));
            }
        return new String(chars).intern();
        }

    private static int getDecryptionKey(int i)
        {
        switch (i % 7)
            {
            case 0: return 115;
            case 1: return 9;
            case 2: return 126;
            case 3: return 50;
            case 4: return 33;
            case 5: return 63;
            default: return 56;
            }
        }
    }
