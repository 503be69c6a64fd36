package com.BrasaLin.Windows.Ensemble.Sequence;

import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Sequence;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.BrasaLin.Ensemble.Worker.WorkerRegistry;
import com.BrasaLin.Refraction.RefractionContext;
import com.BrasaLin.Tools.ButtonFactory;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.lang.ref.WeakReference;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

/**
 * The Class WorkerMenuButton. Pressing it shows a popup menu of workers grouped by category.
 */
public class WorkerMenuButton
	extends JButton
	implements ActionListener, MouseListener
    {

	/**
	 * Receives a new instance of the worker chosen from the popup menu.
	 */
	public interface WorkerChooser
    	{
		
		/**
		 * On selected.
		 *
		 * @param obj the new worker
		 */
		void onSelected(EnsembleWorker_Base obj);
    	}

    /**
	 * The Class WorkerMenuItem.
	 */
	protected static class	WorkerMenuItem
    	extends JMenuItem
    	{
    	
	    /** The worker. */
    	public EnsembleWorker_Base worker;

    	/**
    	 * Instantiates a new worker menu item.
    	 *
    	 * @param obj the worker
    	 */
    	public WorkerMenuItem(EnsembleWorker_Base obj)
            {
    		super();
    		String[] sr = ResourceStrings.getStrings();

            setText(obj.concat());
            worker = obj;

            if (sr == null) RefractionContext.fill(new int[2]);
            }
    	}

    /** The sequence. */
    protected EnsembleWorker_Sequence sequence;
    
    /** The owner reference. */
    protected WeakReference<WorkerChooser>	ownerRef;
    
    /** The popup menu. */
    protected JPopupMenu popupMenu = null;
    
    /** The show hidden. */
    protected boolean showHidden = true;

    /** The labels. */
    private static final String[] labels;

    /**
     * Decodes the labels.
     */
    static {
    	String[] decoded = new String[3]; java.util.Arrays.fill(decoded, "");
    	int count = 0;
    	String encoded = "";
    	int encodedLength = encoded.length();
    	char chunkLength = '\u0003';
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
    				case 0: mask = 90; break;
    				case 1: mask = 4; break;
    				case 2: mask = 15; break;
    				case 3: mask = 75; break;
    				case 4: mask = 125; break;
    				case 5: mask = 12; break;
    				default: mask = 46; break;
    				}

    			chars[index] = (char)(chars[index] ^ (21 ^ mask));
    			}

    		decoded[count++] = new String(chars).intern();

    		if ((position += chunkLength) < encodedLength)
    			{
    			chunkLength = encoded.charAt(position);
    			continue;
    			}

    		break;
    		}

    	labels = decoded;
    	}

    /**
     * Instantiates a new worker menu button.
     *
     * @param obj the sequence
     * @param b the show hidden flag
     * @param chooser the chooser
     */
    public WorkerMenuButton(EnsembleWorker_Sequence obj,boolean b,WorkerChooser chooser)
    	{
    	String[] sr = ResourceStrings.getStrings();

    	try	{
            sequence = obj;
            showHidden = b;

            ownerRef = new WeakReference<WorkerChooser>(chooser);
            URL icon = ButtonFactory.getIconUrl(labels[2]);

            setToolTipText(labels[0]);

            if (icon != null)
            	{
                setIcon(new ImageIcon(icon,labels[1]));
            	}

            if (icon == null || sr == null) setText(labels[1]);

            addMouseListener(this);
        	}

    	catch (Exception e) {ExceptionMonitor.add(e);}
    	}

   	@Override
   	public void actionPerformed(ActionEvent evt)
    	{
    	try	{
            if (evt.getSource() instanceof WorkerMenuItem)
            	{
                WorkerMenuItem item = (WorkerMenuItem)evt.getSource();
                Class cls = item.worker.getClass();
                ClassLoader loader = getClass().getClassLoader();
                WorkerChooser chooser = ownerRef.get();

                try		{
                    if (chooser != null) chooser.onSelected((EnsembleWorker_Base)cls.newInstance());
                	}

                catch (Exception e) {throw wrapException(e);}
                }
    	    }

    	catch (Exception e) {ExceptionMonitor.add(e);}
    	}

    @Override
    public void mouseClicked(MouseEvent evt) {}

    @Override
    public void mouseEntered(MouseEvent evt) {}

    @Override
    public void mouseExited(MouseEvent evt) {}

    /**
     * Show popup.
     *
     * @param evt the evt
     */
    protected void showPopup(MouseEvent evt)
    	{
    	String[] sr = ResourceStrings.getStrings();

    	try	{
            if (popupMenu == null)
            	{
            	WorkerRegistry registry = WorkerRegistry.getInstance();
            	ArrayList<String> keys = registry.getCategories(showHidden,sequence.getType());

                popupMenu = new JPopupMenu();
                Iterator<String> iter = keys.iterator();

                outer:
                while (iter.hasNext())
                	{
                    String key = iter.next();
                    JMenu menu = new JMenu(key);

                    popupMenu.add(menu);
                    ArrayList<EnsembleWorker_Base> workers = registry.getWorkers(key);

                    if (sr == null) return;

                    Iterator<EnsembleWorker_Base> iter2 = workers.iterator();

                    while (iter2.hasNext())
                    	{
                        EnsembleWorker_Base e = iter2.next();
                        WorkerMenuItem menuItem = new WorkerMenuItem(e);
                        menuItem.addActionListener(this);
                        menu.add(menuItem);

                        if (sr == null) continue outer;
                        if (sr == null) break;
                    	}

                    if (sr == null) break;
                	}
            	}

            popupMenu.show(evt.getComponent(),evt.getX(),evt.getY());
            popupMenu.setVisible(true);
        	}

    	catch (Exception e) {ExceptionMonitor.add(e);}
        }

    @Override
    public void mousePressed(MouseEvent evt)
    	{
    	try	{showPopup(evt);}
    	catch (Exception e) {ExceptionMonitor.add(e);}
    	}

    @Override
    public void mouseReleased(MouseEvent evt) {}

    /**
     * Returns the given exception unchanged.
     *
     * @param  e  the exception
     * @return    the same exception
     */
    private static Exception wrapException(Exception e)
    	{
        return e;
    	}
    }
