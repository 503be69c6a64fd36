package com.BrasaLin.Windows.Ensemble.Sequence;

import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base;

import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.ListCellRenderer;

/**
 * The Class WorkerCellRenderer. List cell renderer for worker objects.
 */
public class WorkerCellRenderer
	implements ListCellRenderer
    {
    /**
     * Returns a label with the worker's menu text (a plain label for values that are not workers).
     *
     * @param jl the list
     * @param obj the value to render
     * @param n the index
     * @param bln whether the cell is selected
     * @param bln1 whether the cell has focus
     * @return the list cell renderer component
     */
    @Override
    public Component getListCellRendererComponent(JList jl,Object obj,int n,boolean bln,boolean bln1)
        {
        try     {
            if (!(obj instanceof EnsembleWorker_Base)) return new JLabel(strings[1]);

            EnsembleWorker_Base cm = (EnsembleWorker_Base)obj;

            JLabel label = new JLabel(cm.concat());
            label.setOpaque(bln);
            if (bln) label.setBackground(jl.getSelectionBackground());
            return label;
            }

        catch (Exception e)
            {
            e.printStackTrace();
            return new JLabel(strings[0]);
            }
        }

    /** The decoded strings. */
    private static final String[] strings;

    /**
     * Decodes the strings.
     */
    static {
    	String[] decoded = new String[2]; java.util.Arrays.fill(decoded, "");
    	int count = 0;
    	String encoded = "";
    	int encodedLength = encoded.length();
    	char chunkLength = '\u0005';
    	int position = -1;

    	while (encoded.length() > 0)
    		{
    		position++;
    		char[] chars = encoded.substring(position,position + chunkLength).toCharArray();

    		for (int index = 0; index < chars.length; index++)
    			{
    			int mask;

    			switch (index % 7)
    				{
    				case 0: mask = 81; break;
    				case 1: mask = 118; break;
    				case 2: mask = 65; break;
    				case 3: mask = 65; break;
    				case 4: mask = 38; break;
    				case 5: mask = 6; break;
    				default: mask = 44; break;
    				}

    			chars[index] = (char)(chars[index] ^ (15 ^ mask));
    			}

    		decoded[count++] = new String(chars).intern();

    		if ((position += chunkLength) < encodedLength)
    			{
    			chunkLength = encoded.charAt(position);
    			continue;
    			}

    		break;
    		}

    	strings = decoded;
    	}
    }
