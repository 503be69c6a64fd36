/*
 * Shows the shared symbol table model in a scrollable JTable and relays the model's change
 * notifications to its own listeners. Colour cells get custom rendering and editing, and the first
 * four columns get fixed width limits. setEnsemble hands the ensemble straight to the model.
 */
package com.BrasaLin.Windows.Refraction.Picking;

import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Windows.Java2D.Java2D_PointSymbol;
import com.BrasaLin.Refraction.RefractionContext;
import com.BrasaLin.Windows.Shared.ColorCellEditor;
import com.BrasaLin.Windows.Shared.ColorCellRenderer;

import java.awt.Color;

import javax.swing.JComboBox;
import javax.swing.JScrollPane;
import javax.swing.JTable;

public class SymbolTablePane extends JScrollPane implements com.SoldeBex.Shared.GenericObjectListener.Listener {

   public com.SoldeBex.Shared.GenericObjectListener getListener() {
      return this.listener;
   }

   /**
    * Comes from SymbolTablePane's model factory, SymbolTableModel.getInstance(), rather than being
    * built here.
    */
   protected SymbolTableModel model = SymbolTableModel.getInstance();
   protected JTable table;
   /**
    * Outside code subscribes here, so it only needs a reference to this pane, not to the model.
    */
   protected com.SoldeBex.Shared.GenericObjectListener listener;
   protected JComboBox<String> symbolCombo;


   public SymbolTablePane() {
      super();
      RefractionContext[] contexts = PickingSupport.getContexts();
      this.table = new JTable();
      this.listener = new com.SoldeBex.Shared.GenericObjectListener();
      this.symbolCombo = new JComboBox<>();

      try {
         this.setViewportView(this.table);
         // The pane registers with the model's listener before it becomes the table's model, so
         // changes made during setup are also heard.
         this.model.getListener().addListener(this);
         this.table.setModel(this.model);
         this.table.setGridColor(Color.LIGHT_GRAY);
         this.table.setShowGrid(true);
         // JTable uses these for every column whose model reports Color as its column class.
         this.table.setDefaultRenderer(Color.class, new ColorCellRenderer(true));
         this.table.setDefaultEditor(Color.class, new ColorCellEditor());
         Java2D_PointSymbol[] symbols;
         int count = (symbols = Java2D_PointSymbol.values()).length;

         for(int index = 0; index < count; ++index) {
            Java2D_PointSymbol symbol = symbols[index];
            this.symbolCombo.addItem(symbol.toString());
            if(contexts == null) {
               return;
            }
         }

         // Column 0 is at least 90 pixels wide and columns 1 to 3 at most 30. The model must have
         // four or more columns, or getColumn throws and the exception goes to ExceptionMonitor.
         this.table.getColumnModel().getColumn(0).setMinWidth(90);
         this.table.getColumnModel().getColumn(1).setMaxWidth(30);
         this.table.getColumnModel().getColumn(2).setMaxWidth(30);
         this.table.getColumnModel().getColumn(3).setMaxWidth(30);
      } catch (Exception e) {
         ExceptionMonitor.add(e);
      }

   }

   public void handleGenericObjectListener(Object source, Object value) {
      try {
         // The check uses identity, so events from any other source are ignored. Matching events
         // are passed on with this pane as the source and a null value.
         if(source == this.model) {
            this.listener.broadcast(this, null);
         }
      } catch (Exception e) {
         ExceptionMonitor.add(e);
      }

   }

   public void setEnsemble(Ensemble ensemble) {
      try {
         this.model.setEnsemble(ensemble);
      } catch (Exception e) {
         ExceptionMonitor.add(e);
      }

   }


}
