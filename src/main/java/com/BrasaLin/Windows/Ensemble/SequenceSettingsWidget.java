package com.BrasaLin.Windows.Ensemble;

import com.SoldeBex.Data.ParameterTree;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Tools.Tools_FontChanger;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Shared.ComboStringListWrapper;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Refraction.RefractionContext;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JTextField;

/**
 * Settings widget whose values are kept in a parameter tree. Any change to
 * one of its fields saves the settings and tells the change listener.
 */
public class SequenceSettingsWidget
	extends LinearLayoutWidget
        implements GenericObjectListener.Listener, ActionListener
    {
    /** The change listener. */
    protected GenericObjectListener changeListener;

    /** The first value field. */
    protected JTextField firstValueField;

    /** The second value field. */
    protected JTextField secondValueField;

    /** The primary combo. */
    protected ComboStringListWrapper primaryCombo;

    /** The secondary combo. */
    protected ComboStringListWrapper secondaryCombo;

    /** The action button. */
    protected JButton actionButton;

    /** The check box. */
    protected JCheckBox checkBox;

    /** The parameters. */
    protected ParameterTree parameters;

    /**
     * The listener that is told when any of the settings changes.
     *
     * @return the listener
     */
    public GenericObjectListener getListener()
        {
        return changeListener;
        }

    /**
     * Constructor.
     *
     * @param padding the padding
     * @param index the index
     * @param parameters the parameters
     */
    public SequenceSettingsWidget(int padding,String index,ParameterTree parameters)
    	{
    	super(Direction.Vertical,padding,index);
    	String currentText = TextSelectionListener.getCurrentText();
        int count = 0;

        changeListener = new GenericObjectListener();

        firstValueField = new JTextField("");
        secondValueField = new JTextField("");
        primaryCombo = new ComboStringListWrapper(strings[8]);
        secondaryCombo = new ComboStringListWrapper(strings[4]);

        actionButton = new JButton(strings[15]);

        try	{
            RefractionContext rc = RefractionContext.getInstance();
            this.parameters = parameters;

            checkBox = new JCheckBox(strings[7]);
            addComponent(checkBox,0);

            GridLayoutWidget lw = createGridLayoutWidget(padding,0);

            lw.addSimple(count++,new JLabel(strings[1]),primaryCombo);
            lw.addSimple(count++,new JLabel(strings[5]),secondaryCombo);

            lw.addSimple(count++,new JLabel(strings[3]),firstValueField);
            lw.addSimple(count++,new JLabel(strings[19]),secondValueField);

            lw.addSimple(count++,new JLabel(" "),actionButton);

            Tools_FontChanger.changeSizeOfFont(this,-2,null,true);

            primaryCombo.listener().addListener(this);
            secondaryCombo.listener().addListener(this);

            firstValueField.addActionListener(this);
            secondValueField.addActionListener(this);
            checkBox.addActionListener(this);

            ArrayList<String> array = new ArrayList<String>();
            array.add(strings[9]);
            array.add(strings[24]);
            array.add(strings[11]);

            primaryCombo.setStringArray(array);
            primaryCombo.setPreferredSelected(this.parameters.string_get(strings[14],strings[22]));

            String selected = primaryCombo.getSelectedString();

            ArrayList<String> options;

//          For one selection the options start from the trace table's columns.
            if (selected.equalsIgnoreCase(strings[12]))
            	{
            	options = rc.getTraceTableWrapper().traceTable().columns();

            	if (currentText != null)
            		{
            		options = rc.getColumnIndex().columnsFor(selected);
            		}
            	}

            else options = rc.getColumnIndex().columnsFor(selected);

            secondaryCombo.setStringArray(options);
            secondaryCombo.setPreferredSelected(this.parameters.string_get(strings[13],strings[18]));

            firstValueField.setText(this.parameters.string_get(strings[10],""));
            secondValueField.setText(this.parameters.string_get(strings[17],strings[16]));

            checkBox.setSelected(this.parameters.bool_get(strings[21],false));
            }

        catch (Exception e) {ExceptionMonitor.add(e);}
        }

    /**
     * Sets the checked state of the checkbox and stores it.
     *
     * @param checked the new state
     */
    public void setChecked(boolean checked)
    	{
        try	{
            checkBox.setSelected(checked);
            parameters.bool_put(strings[23],checkBox.isSelected());
            }

        catch (Exception e) {ExceptionMonitor.add(e);}
        }

    /**
     * Method that saves the settings to the parameter tree.
     */
    public void saveParameters()
    	{
    	try	{
    	    parameters.string_put(strings[0],primaryCombo.getSelectedString());
            parameters.string_put(strings[2],secondaryCombo.getSelectedString());

            parameters.double_put(strings[6],Tools_Widget.extractDouble(firstValueField,0.0,-1e20,1e20));
            parameters.double_put(strings[20],Tools_Widget.extractDouble(secondValueField,0.0,-1e20,1e20));

            parameters.bool_put(strings[21],checkBox.isSelected());
    	    }

    	catch (Exception e) {ExceptionMonitor.add(e);}
    	}

    /**
     * One of the fields changed, so repackage the settings.
     */
    protected void commit()
    	{
    	try	{
    	    saveParameters();
    	    changeListener.broadcast(this,null);
            }

    	catch (Exception e) {ExceptionMonitor.add(e);}
    	}

    /* (non-Javadoc)
     * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
     */
    @Override
    public void actionPerformed(ActionEvent ae)
    	{
    	try	{commit();}
    	catch (Exception e) {ExceptionMonitor.add(e);}
    	}

    /* (non-Javadoc)
     * @see com.SoldeBex.Shared.GenericObjectListener.Listener#handleGenericObjectListener(java.lang.Object, java.lang.Object)
     */
    public void handleGenericObjectListener(Object src,Object tag)
    	{
    	String currentText = TextSelectionListener.getCurrentText();

    	try	{
    	    RefractionContext rc = RefractionContext.getInstance();

    	    if (src == primaryCombo)
    	    	{
                String selected = primaryCombo.getSelectedString();
                ArrayList<String> cols;

                if (selected.equalsIgnoreCase(strings[12]))
                	{
                	cols = rc.getTraceTableWrapper().traceTable().columns();

                	if (currentText != null)
                		{
                		cols = rc.getColumnIndex().columnsFor(selected);
                		}
                	}

                else cols = rc.getColumnIndex().columnsFor(selected);

                secondaryCombo.setStringArray(cols);
    	    	}

            commit();
            }

    	catch (Exception e) {ExceptionMonitor.add(e);}
    	}

    /** The decoded strings. */
    private static final String[] strings;

    /**
     * Decodes the strings; they are stored in two encoded parts with different keys.
     */
    static {
    	String[] decoded = new String[25]; java.util.Arrays.fill(decoded, "");
    	int count = 0;
    	String encoded = "";
    	int encodedLength = encoded.length();
    	char chunkLength = '\u0005';
    	int position = -1;
    	int key = 124;
    	boolean lastPart = false;

    	while (encoded.length() > 0)
    		{
    		position++;
    		char[] chars = encoded.substring(position,position + chunkLength).toCharArray();

    		for (int index = 0; index < chars.length; index++)
    			{
    			int mask;

    			switch (index % 7)
    				{
    				case 0: mask = 28; break;
    				case 1: mask = 110; break;
    				case 2: mask = 18; break;
    				case 3: mask = 2; break;
    				case 4: mask = 94; break;
    				case 5: mask = 61; break;
    				default: mask = 87; break;
    				}

    			chars[index] = (char)(chars[index] ^ (key ^ mask));
    			}

    		decoded[count++] = new String(chars).intern();

    		if ((position += chunkLength) < encodedLength)
    			{
    			chunkLength = encoded.charAt(position);
    			continue;
    			}

    		if (lastPart) break;

    		lastPart = true;
    		encoded = "";
    		encodedLength = encoded.length();
    		chunkLength = '\u0002';
    		position = -1;
    		key = 50;
    		}

    	strings = decoded;
    	}
    }
