package com.BrasaLin.Windows.Refraction.DelayTime;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSplitPane;
import javax.swing.JTextField;

public class DelayTimePanel extends JSplitPane implements ActionListener {

public DelayPlot plot;

protected JTextField velocity_fld;
protected JTextField d_o0_fld;
protected JTextField d_o1_fld;
protected JTextField d_o2_fld;
protected JTextField d_o3_fld;
protected JTextField o_r0_fld;
protected JTextField o_r1_fld;
protected JTextField o_r2_fld;
protected JTextField o_r3_fld;
protected JTextField o_r4_fld;

public DelayTimePanel() {
  super(JSplitPane.HORIZONTAL_SPLIT);

  this.plot = new DelayPlot();

  this.velocity_fld = new JTextField(labels[14]);
  this.d_o0_fld = new JTextField(labels[9]);
  this.d_o1_fld = new JTextField(labels[13]);
  this.d_o2_fld = new JTextField(labels[13]);
  this.d_o3_fld = new JTextField(labels[13]);
  this.o_r0_fld = new JTextField(labels[18]);
  this.o_r1_fld = new JTextField(labels[15]);
  this.o_r2_fld = new JTextField(labels[7]);
  this.o_r3_fld = new JTextField(labels[1]);
  this.o_r4_fld = new JTextField(labels[19]);

  try {

    this.setRightComponent(this.plot);
    this.setLeftComponent(this.buildInputPanel());

  }
  catch (Exception ex) {
    ExceptionMonitor.add(ex);
  }

}

protected void readInputs() {

  try {

    this.plot.velocity = Tools_Widget.extractDouble(this.velocity_fld, 4000d, 100d, 20000d);
    this.plot.delays[0] = Tools_Widget.extractDouble(this.d_o0_fld, 100d, 5d, 5000d);
    this.plot.delays[1] = Tools_Widget.extractDouble(this.d_o1_fld, 100d, 5d, 5000d);
    this.plot.delays[2] = Tools_Widget.extractDouble(this.d_o2_fld, 100d, 5d, 5000d);
    this.plot.delays[3] = Tools_Widget.extractDouble(this.d_o3_fld, 100d, 5d, 5000d);
    this.plot.offsets[0] = Tools_Widget.extractDouble(this.o_r0_fld, 1000d, 100d, 20000d);
    this.plot.offsets[1] = Tools_Widget.extractDouble(this.o_r1_fld, 1000d, this.plot.offsets[0] + 10d, 20000d);
    this.plot.offsets[2] = Tools_Widget.extractDouble(this.o_r2_fld, 1000d, this.plot.offsets[1] + 10d, 20000d);
    this.plot.offsets[3] = Tools_Widget.extractDouble(this.o_r3_fld, 1000d, this.plot.offsets[2] + 10d, 20000d);
    this.plot.offsets[4] = Tools_Widget.extractDouble(this.o_r4_fld, 1000d, this.plot.offsets[3] + 10d, 20000d);

    this.plot.computed = true;
    this.plot.computeCurve();

  }
  catch (Exception ex) {
    ExceptionMonitor.add(ex);
  }

} // end of readInputs method

protected JComponent buildInputPanel() {

  try {

    final int space = 3;
    LinearLayoutWidget llw = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, space, null);

    int row = 0;

    GridLayoutWidget glw = llw.createGridLayoutWidget(0, labels[10], 0);

    glw.addSimple(row++, new JLabel(labels[12]), this.velocity_fld);
    glw.addComponent(new JLabel(" "), row++, 1);

    glw.addSimple(row++, new JLabel(labels[6]), this.d_o0_fld);
    glw.addSimple(row++, new JLabel(labels[11]), this.o_r0_fld);
    glw.addComponent(new JLabel(" "), row++, 1);

    glw.addSimple(row++, new JLabel(labels[4]), this.d_o1_fld);
    glw.addSimple(row++, new JLabel(labels[0]), this.o_r1_fld);
    glw.addComponent(new JLabel(" "), row++, 1);

    glw.addSimple(row++, new JLabel(labels[16]), this.d_o2_fld);
    glw.addSimple(row++, new JLabel(labels[3]), this.o_r2_fld);
    glw.addComponent(new JLabel(" "), row++, 1);

    glw.addSimple(row++, new JLabel(labels[8]), this.d_o3_fld);
    glw.addSimple(row++, new JLabel(labels[5]), this.o_r3_fld);
    glw.addComponent(new JLabel(" "), row++, 1);

    glw.addSimple(row++, new JLabel(labels[17]), this.o_r4_fld);

    llw.addStretch(10);

    this.velocity_fld.addActionListener(this);
    this.d_o0_fld.addActionListener(this);
    this.o_r0_fld.addActionListener(this);
    this.d_o1_fld.addActionListener(this);
    this.o_r1_fld.addActionListener(this);
    this.d_o2_fld.addActionListener(this);
    this.o_r2_fld.addActionListener(this);
    this.d_o3_fld.addActionListener(this);
    this.o_r3_fld.addActionListener(this);
    this.o_r4_fld.addActionListener(this);

    return llw;

  }
  catch (Exception ex) {
    ExceptionMonitor.add(ex);
  }

  return null;

} // end of buildInputPanel method

public void actionPerformed(ActionEvent e) {

  try {

    System.out.println(labels[2]);

    this.readInputs();

  }
  catch (Exception ex) {
    ExceptionMonitor.add(ex);
  }

} // end of actionPerformed

public class DelayPlot extends JPanel
  implements ComponentListener, KeyListener,
  MouseWheelListener, MouseMotionListener, MouseListener {

  public double velocity;
  public double tTotal;
  public boolean computed;
  public double[] offsets;
  public double[] delays;
  public double[] levelPositions;
  public double[] levels;

  protected double xScale;
  protected double xOrigin;
  protected double yScale;
  protected double yOrigin;
  protected int margin;

  public DelayPlot() {
    super();

    this.velocity = 10d;
    this.tTotal = 10d;
    this.computed = false;

    this.offsets = new double[10];
    this.delays = new double[10];
    this.levelPositions = new double[10];
    this.levels = new double[10];
    this.margin =100;

  }

  public void computeCurve() {

    try {

      this.tTotal = 0d;
      this.levelPositions[0] = 0d;

      for (int q = 0; q <= 3; ++q) {
        this.tTotal += this.delays[q];
      }

      for (int q = 1; q <= 3; ++q) {
        this.levelPositions[q] = this.levelPositions[q-1] - this.delays[q-1];
      }
      this.levelPositions[4] = -this.tTotal;

      this.repaint();

    }
    catch (Exception ex) {
      ExceptionMonitor.add(ex);
    }

  } // end of computeCurve

  public void paintComponent(Graphics g) {

    try {

      final double tNow = System.currentTimeMillis();

      Graphics2D g2d = (Graphics2D) g;

      final int plotWidth = this.getSize().width;
      final int plotHeight = this.getSize().height;

      if (!this.computed) {
        g2d.setColor(Color.LIGHT_GRAY);
        g2d.fillRect(0, 0, plotWidth, plotHeight);
        return;
      }

      g2d.setColor(Color.WHITE);
      g2d.fillRect(0, 0, plotWidth, plotHeight);

      this.yScale = -(plotHeight - 2 * this.margin) / this.tTotal;
      this.xScale =  (plotWidth - 2 * this.margin) / this.velocity;

      final double sc = Math.min(Math.abs(this.xScale), Math.abs(this.yScale));
      this.xScale =  sc;
      this.yScale = -sc;

      this.yOrigin = plotHeight / 2 + this.yScale * this.tTotal / 2d;
      this.xOrigin = plotWidth  / 2 - this.xScale * this.velocity / 2d;

      // draw one horizontal line per level

      g2d.setColor(Color.BLACK);
      g2d.setStroke(new BasicStroke(3f));

      g2d.setColor(Color.GRAY);
      for (int q = 0; q <= 4; ++q) {
        this.drawSegment(g2d, 0d, this.levelPositions[q], this.velocity, this.levelPositions[q]);
      }

    }
    catch (Exception ex) {
      ExceptionMonitor.add(ex);
    }

  } // end of paintComponent

  protected void drawSegment(Graphics2D g2d, double x1, double y1, double x2, double y2) {

    try {

       g2d.drawLine((int) (this.xScale * x1 + this.xOrigin), (int) (this.yScale * (y1) + this.yOrigin),
                    (int) (this.xScale * x2 + this.xOrigin), (int) (this.yScale * (y2) + this.yOrigin));

    }
    catch (Exception ex) {
      ExceptionMonitor.add(ex);
    }

  } // end of drawSegment method

  public void mouseMoved(MouseEvent e) {}
  public void mouseDragged(MouseEvent e) {}
  public void mouseWheelMoved(MouseWheelEvent e) {}
  public void keyReleased(KeyEvent e) {}
  public void keyTyped(KeyEvent e) {}
  public void keyPressed(KeyEvent e) {}
  public void mouseClicked(MouseEvent e) {}
  public void mouseEntered(MouseEvent e) {}
  public void mouseExited(MouseEvent e) {}
  public void mousePressed(MouseEvent e) {}
  public void mouseReleased(MouseEvent e) {}
  public void componentHidden(ComponentEvent e) {}
  public void componentMoved(ComponentEvent e) {}
  public void componentShown(ComponentEvent e) {}

  public void componentResized(ComponentEvent e) {
    try {
      this.repaint();
    }
    catch (Exception ex) {
      ExceptionMonitor.add(ex);
    }
  }

} // end of DelayPlot




private static final String[] labels;

// decodes the string table used by this class
static {
  String[] decoded = new String[20]; java.util.Arrays.fill(decoded, "");
  int count = 0;
  String data = "";
  int dataLength = "".length();
  char chunkLength = '\u0016';
  int pos = -1;
  outer: while (true) {
    int key = 61;
    pos++;
    String chunk = data.substring(pos, Math.min(pos + chunkLength, data.length()));
    int stage = -1;
    while (true) {
      char[] chars = chunk.toCharArray();
      int charCount = chars.length;
      int chunkKey = key;
      int n = 0;
      while (true) {
        if (charCount <= n) {
          String plain = new String(chars).intern();
          switch (stage) {
            case 0:
              decoded[count++] = plain;
              if ((pos += chunkLength) < dataLength) {
                chunkLength = data.charAt(pos);
                break;
              }
              labels = decoded;
              break outer;
            default:
              decoded[count++] = plain;
              if ((pos += chunkLength) < dataLength) {
                chunkLength = data.charAt(pos);
                continue outer;
              }
              data = "";
              dataLength = "".length();
              chunkLength = '\u0004';
              pos = -1;
              break;
          }
          key = 80;
          pos++;
          chunk = data.substring(pos, Math.min(pos + chunkLength, data.length()));
          stage = 0;
          break;
        }
        char current = chars[n];
        int mask;
        switch (n % 7) {
          case 0:
            mask = 108;
            break;
          case 1:
            mask = 122;
            break;
          case 2:
            mask = 110;
            break;
          case 3:
            mask = 23;
            break;
          case 4:
            mask = 111;
            break;
          case 5:
            mask = 76;
            break;
          default:
            mask = 111;
            break;
        }
        chars[n] = (char) (current ^ (chunkKey ^ mask));
        n++;
      }
    }
  }
}

} // end of DelayTimePanel
