/*
 * Builds a horizontal split pane with tabbed parameter editors and buttons on the left and a map
 * plot on the right, and routes button clicks and polygon drawing into one SyntheticModel. Each
 * button click reaches actionPerformed, which reads values from the matching ParameterManager,
 * calls the model and then redraws through refreshPlot. A finished polygon drawn on the canvas
 * arrives through handleGenericObjectListener and is kept in the curve field, which the scale,
 * edit and clear actions then use. refreshPlot rebuilds the canvas contents from the model and
 * curve on every call, while setupPlot, called from the constructor, registers the polygon handler
 * on the canvas.
 */
package com.BrasaLin.Windows.Synthetic;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Tools.Tools_Chooser;
import com.SoldeBex.Tools.Tools_FontChanger;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Parameter.ParameterManager;
import com.SoldeBex.Windows.Parameter.Parameter_Grid;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Refraction.RefractionContext;
import com.BrasaLin.Windows.Java2D.Paintables.PaintableRegion;
import com.BrasaLin.Windows.Java2D.UserEventHandler.PolygonHandler;
import com.BrasaLin.Windows.Java2D.CanvasLayers;
import com.BrasaLin.Windows.Java2D.MapView;
import com.BrasaLin.Windows.Java2D.PlotCanvas;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;

public class SplitPanel extends JSplitPane implements ActionListener, GenericObjectListener.Listener {
   protected ParameterManager startParams;
   /**
    * Each group string is passed both to create_Parameter_Grid when building and to getGridDouble
    * when reading, so reads use the same group that the grid was created under.
    */
   protected String startGroup = stringTable[34];
   protected JButton startButton;
   protected ParameterManager geometryParams;
   protected String geometryGroup = stringTable[49];
   protected JButton geometryButton;
   protected ParameterManager sourceParams;
   protected String sourceGroup = stringTable[1];
   protected JButton rateButton;
   protected JButton scaleButton;
   protected JButton clearButton;
   protected JButton editButton;
   protected JButton openButton;
   protected JButton saveButton;
   protected ParameterManager pulseParams;
   protected String pulseGroup = stringTable[39];
   protected JButton pulseButton;
   protected MapView plotPanel;
   /**
    * Created by the field initializer, so it already exists when the constructor body calls
    * refreshPlot.
    */
   protected SyntheticModel model = new SyntheticModel();
   protected PolygonHandler eventHandler;
   /**
    * Last completed polygon, or null before any drawing and after clear; scale and edit return
    * early while it is null.
    */
   protected PaintableRegion curve;
   /**
    * Static, so one array is seen by every instance; the static initializer sets it to null.
    */
   private static RefractionContext[] sharedArray;
   /**
    * Holds 68 entries set by the static initializer; slots it does not overwrite stay as empty
    * strings rather than null.
    */
   private static final String[] stringTable;

   public SplitPanel() {
      // Orientation 1 is JSplitPane.HORIZONTAL_SPLIT, which is why the tabs go in the left
      // component and the plot in the right.
      super(1);

      // A failure while building the UI goes to ExceptionMonitor instead of propagating, which can
      // leave fields assigned after that point null.
      try {
         JTabbedPane tabs = new JTabbedPane();
         LinearLayoutWidget hp = LinearLayoutWidget.vert(0, null);
         LinearLayoutWidget vp = hp.createVertical(0, stringTable[21], 0);
         this.startParams = new ParameterManager(null);
         Parameter_Grid grid = this.startParams.create_Parameter_Grid(this.startGroup, stringTable[22]);
         grid.addRow(stringTable[40], stringTable[64], stringTable[28]);
         grid.addRow(stringTable[65], stringTable[43], stringTable[9]);
         grid.addRow(stringTable[15], stringTable[57], stringTable[35]);
         grid.addRow(stringTable[14], stringTable[32], stringTable[46]);
         vp.addComponent(this.startParams.editor(), 0);
         // Passing this as listener sends clicks to actionPerformed, which tells buttons apart by
         // comparing the event source with these fields.
         this.startButton = vp.createButton(stringTable[58], this, 0);
         vp = hp.createVertical(0, stringTable[60], 0);
         this.geometryParams = new ParameterManager(null);
         grid = this.geometryParams.create_Parameter_Grid(this.geometryGroup, stringTable[2]);
         grid.addRow(stringTable[7], stringTable[7], stringTable[5]);
         grid.addRow(stringTable[13], stringTable[13], stringTable[6]);
         grid.addRow(stringTable[11], stringTable[25], "");
         grid.addRow(stringTable[33], stringTable[62], stringTable[8]);
         grid.addRow(stringTable[56], stringTable[56], stringTable[66]);
         vp.addComponent(this.geometryParams.editor(), 0);
         this.geometryButton = vp.createButton(stringTable[12], this, 0);
         vp = hp.createVertical(0, stringTable[29], 0);
         this.sourceParams = new ParameterManager(null);
         grid = this.sourceParams.create_Parameter_Grid(this.sourceGroup, stringTable[2]);
         grid.addRow(stringTable[38], stringTable[45], stringTable[26]);
         vp.addComponent(this.sourceParams.editor(), 0);
         this.rateButton = vp.createButton(stringTable[47], this, 0);
         this.scaleButton = vp.createButton(stringTable[36], this, 0);
         // Edit, clear, open and save are added to the outer column hp, not to the source section
         // vp.
         this.editButton = hp.createButton(stringTable[20], this, 0);
         this.clearButton = hp.createButton(stringTable[0], this, 0);
         hp.addStretch(10);
         this.openButton = hp.createButton(stringTable[63], this, 0);
         this.saveButton = hp.createButton(stringTable[27], this, 0);
         hp.addStretch(10);
         tabs.addTab(stringTable[59], hp);
         // hp is reused for the second tab's column once the first column has been added to tabs.
         hp = LinearLayoutWidget.vert(0, null);
         vp = hp.createVertical(0, stringTable[44], 0);
         this.pulseParams = new ParameterManager(null);
         grid = this.pulseParams.create_Parameter_Grid(this.pulseGroup, stringTable[2]);
         grid.addRow(stringTable[55], stringTable[17], stringTable[42]);
         grid.addRow(stringTable[31], stringTable[61], stringTable[30]);
         vp.addComponent(this.pulseParams.editor(), 0);
         this.pulseButton = vp.createButton(stringTable[19], this, 0);
         hp.addStretch(10);
         tabs.addTab(stringTable[37], hp);
         this.setLeftComponent(tabs);
         this.plotPanel = new MapView(false);
         this.setRightComponent(this.plotPanel);
         // The handler gets this as listener before setupPlot registers it; refreshPlot runs first
         // while curve is still null, so only the model is drawn.
         this.eventHandler = new PolygonHandler();
         this.eventHandler.addListener(this);
         this.eventHandler.autoClose = true;
         this.refreshPlot();
         this.setupPlot();
         Tools_FontChanger.changeSizeOfFont(this, -2, null, true);
      } catch (Exception e) {
         ExceptionMonitor.add(e);
      }

   }

   public void handleGenericObjectListener(Object sender, Object details) {
      RefractionContext[] shared = getSharedArray();

      try {
         // Only events from this panel's own polygon handler are acted on; any other sender is
         // ignored.
         if (sender == this.eventHandler) {
            // A cancelled or unfinished drawing leaves curve unchanged, and fewer than three
            // points cannot enclose an area, so a two point drawing is dropped.
            if (this.eventHandler.cancelled) {
               return;
            }

            if (!this.eventHandler.completed) {
               return;
            }

            int np = this.eventHandler.getPointCount();
            if (this.eventHandler.getPointCount() < 3) {
               return;
            }

            // Copy the drawn polygon into a translucent region
            this.curve = new PaintableRegion();
            this.curve.x = new double[np];
            this.curve.y = new double[np];
            this.curve.fillColor = new Color(100, 100, 100, 100);
            int i = 0;

            // Vertices are copied index by index, so curve.x and curve.y keep the handler's point
            // order.
            while (i < np) {
               try {
                  this.curve.x[i] = this.eventHandler.getX(i);
                  this.curve.y[i] = this.eventHandler.getY(i);
                  ++i;
                  if (shared != null) {
                     return;
                  }

                  if (shared == null) {
                     continue;
                  }
               } catch (Exception e) {
                  // asException returns the same exception, so it is rethrown to the outer catch
                  // and reported there.
                  throw asException(e);
               }
               break;
            }

            this.refreshPlot();
         }
      } catch (Exception e) {
         ExceptionMonitor.add(e);
      }

   }

   protected void setupPlot() {
      try {
         PlotCanvas cc = this.plotPanel.getCanvas();
         // Clearing handlers first keeps a repeated call from registering the handler twice.
         cc.clearHandlers();
         cc.resetView();
         cc.addHandler(this.eventHandler);
      } catch (Exception e) {
         ExceptionMonitor.add(e);
      }

   }

   protected void refreshPlot() {
      try {
         PlotCanvas cc = this.plotPanel.getCanvas();

         try {
            // Canvas contents are rebuilt from scratch each time; the model is added before the
            // curve, both with the same -9999 argument.
            cc.clearPaintables();
            cc.addPaintable(this.model, -9999);
            if (this.curve != null) {
               cc.addPaintable(this.curve, -9999);
            }
         } catch (Exception e) {
            // Rethrown so the outer catch reports it, skipping the render mode and refresh steps.
            throw asException(e);
         }

         cc.getLayers().setRenderMode(CanvasLayers.RenderMode.Inverted);
         cc.refresh();
      } catch (Exception e) {
         ExceptionMonitor.add(e);
      }

   }

   @Override
   public void actionPerformed(ActionEvent event) {
      try {
         // Each branch compares the source with one button; edit and clear return at once, while
         // the other branches fall through to later checks that cannot match the same source.
         if (event.getSource() == this.openButton) {
            String filename = Tools_Chooser.getFileName();
            // A null file name returns without loading or redrawing.
            if (filename == null) {
               return;
            }

            this.model.load(filename);
            this.refreshPlot();
         }

         if (event.getSource() == this.saveButton) {
            String filename = Tools_Chooser.getSaveFileName(stringTable[3]);
            if (filename == null) {
               return;
            }

            this.model.save(filename);
            this.refreshPlot();
         }

         if (event.getSource() == this.scaleButton) {
            // Scaling needs a drawn region; without one the click does nothing.
            if (this.curve == null) {
               return;
            }

            double val = this.sourceParams.getGridDouble(this.sourceGroup, stringTable[50], 0.0D, 0.0D, 50.0D);
            this.model.scaleRegion(this.curve, val);
            this.refreshPlot();
         }

         if (event.getSource() == this.rateButton) {
            double val = this.sourceParams.getGridDouble(this.sourceGroup, stringTable[38], 0.0D, 0.0D, 50.0D);
            this.model.applyRate(val);
            this.refreshPlot();
         }

         if (event.getSource() == this.pulseButton) {
            double a = this.pulseParams.getGridDouble(this.pulseGroup, stringTable[16], 2000.0D, 500.0D, 5000.0D);
            double p = this.pulseParams.getGridDouble(this.pulseGroup, stringTable[23], 2000.0D, 500.0D, 5000.0D);
            // p is multiplied by 0.001 first, so an entry of 2000 reaches addPulse as 2.0.
            this.model.addPulse(stringTable[52], a, p * 0.001D, 25.0D, 50.0D, 1111);
            this.refreshPlot();
         }

         if (event.getSource() == this.editButton) {
            if (this.curve == null) {
               return;
            }

            // Message type -1 is JOptionPane.PLAIN_MESSAGE; a null result means the dialog was
            // cancelled or closed, so nothing changes.
            String text = JOptionPane.showInputDialog(null, stringTable[10], stringTable[53], -1);
            if (text == null) {
               return;
            }

            double v = Tools_Widget.extractDouble(text, 2000.0D, 1000.0D, 6000.0D);
            this.model.setRegionValue(this.curve, v);
            this.refreshPlot();
            return;
         }

         if (event.getSource() == this.clearButton) {
            // Since refreshPlot adds the curve only when it is non-null, clearing the field
            // removes the region from the redraw.
            this.curve = null;
            this.refreshPlot();
            return;
         }

         if (event.getSource() == this.geometryButton) {
            double v = this.geometryParams.getGridDouble(this.geometryGroup, stringTable[18], 0.0D, 0.0D, 20000.0D);
            // The numbers for the second value are derived from the first: with v = 2000 the call
            // receives 2010, 2005 and 102000.
            double d = this.geometryParams.getGridDouble(this.geometryGroup, stringTable[67], v + 10.0D, v + 5.0D, v + 100000.0D);
            double e = this.geometryParams.getGridDouble(this.geometryGroup, stringTable[4], 0.0D, 0.0D, 6000.0D);
            // Likewise derived from e: with e = 100 the call receives 110, 110 and the fixed
            // 226000.
            double f = this.geometryParams.getGridDouble(this.geometryGroup, stringTable[54], e + 10.0D, e + 10.0D, 226000.0D);
            double thickness = this.geometryParams.getGridDouble(this.geometryGroup, stringTable[56], 2000.0D, 1000.0D, 6000.0D);
            this.model.setGeometry(v, d, e, f, thickness);
            this.refreshPlot();
         }

         if (event.getSource() == this.startButton) {
            double averageZ = this.startParams.getGridDouble(this.startGroup, stringTable[48], 5000.0D, 1000.0D, 20000.0D);
            double minD = this.startParams.getGridDouble(this.startGroup, stringTable[51], 3000.0D, 600.0D, 20000.0D);
            double minPointSpace = this.startParams.getGridDouble(this.startGroup, stringTable[24], 1500.0D, 1000.0D, 5000.0D);
            double startLayerDepth = this.startParams.getGridDouble(this.startGroup, stringTable[41], 5000.0D, 1000.0D, 5000.0D);
            // The four values are passed to setStart in the order they were read.
            this.model.setStart(averageZ, minD, minPointSpace, startLayerDepth);
            this.refreshPlot();
         }
      } catch (Exception e) {
         ExceptionMonitor.add(e);
      }

   }

   public static void setSharedArray(RefractionContext[] array) {
      sharedArray = array;
   }

   public static RefractionContext[] getSharedArray() {
      return sharedArray;
   }

   /**
    * Returns its argument unchanged; callers throw the result, so the original exception and its
    * stack trace are kept.
    */
   private static Exception asException(Exception cause) {
      return cause;
   }

   // Decodes the string table from its encoded chunks.
   static {
      // Every slot starts as an empty string, so an index not written below reads as empty rather
      // than null.
      String[] table = new String[68]; java.util.Arrays.fill(table, "");
      int count = 0;
      String data = "";
      int dataLength = data.length();
      int chunkLength = 13;
      int pos = -1;
      setSharedArray(null);

      outer:
      while (data.length() > 0) {
         int key = 71;
         // A chunk starts one past pos, and once it is consumed the character at the new pos gives
         // the next chunk's length.
         String chunk = data.substring(++pos, pos + chunkLength);
         int pass = -1;

         while (true) {
            char[] chars = chunk.toCharArray();

            // Each character is XORed with key ^ mask, where mask cycles through seven constants
            // by k % 7, and key is 71 for chunks read at the top of the outer loop and 101 for
            // chunks read at the bottom of the inner loop.
            for (int k = 0; k < chars.length; k++) {
               int mask;
               switch (k % 7) {
               case 0:
                  mask = 69;
                  break;
               case 1:
                  mask = 79;
                  break;
               case 2:
                  mask = 56;
                  break;
               case 3:
                  mask = 106;
                  break;
               case 4:
                  mask = 75;
                  break;
               case 5:
                  mask = 66;
                  break;
               default:
                  mask = 53;
               }

               chars[k] = (char) (chars[k] ^ (key ^ mask));
            }

            // Decoded strings are interned and stored in order, with count advancing once per
            // chunk.
            String decoded = new String(chars).intern();
            if (pass == 0) {
               table[count++] = decoded;
               pos += chunkLength;
               if (pos >= dataLength) {
                  break outer;
               }

               chunkLength = data.charAt(pos);
            } else {
               table[count++] = decoded;
               pos += chunkLength;
               if (pos < dataLength) {
                  chunkLength = data.charAt(pos);
                  continue outer;
               }

               data = "";
               dataLength = data.length();
               chunkLength = 4;
               pos = -1;
            }

            key = 101;
            chunk = data.substring(++pos, pos + chunkLength);
            pass = 0;
         }
      }

      // Assigned once, after the loop, because a static final field must be set exactly once.
      stringTable = table;
   }
}
