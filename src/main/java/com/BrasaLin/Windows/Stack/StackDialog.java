/*
 * Modal Swing dialog that reads line spacing, distance and offset limits, prefilled from the
 * stored parameter tree, and builds one or several SeismicLine objects from the current trace
 * table. The constructor lays out the form and shows the dialog; setVisible blocks until the
 * dialog is disposed, and the caller can then read result. The start button routes through
 * actionPerformed to computeSingle, which builds one line, or computeStack, which builds an
 * odd-sized fan of parallel lines. Both methods stream the trace table in 5000-row ensembles
 * through every line, save the headers and commit the stack store.
 */
package com.BrasaLin.Windows.Stack;

import com.SoldeBex.Data.ParameterTree;
import com.SoldeBex.Data.TraceTable.Huge.ITraceTable;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Tools.Tools_FileSystem;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Refraction.RefractionContext;
import com.BrasaLin.Seismic.SeismicLine;
import com.BrasaLin.Stack.StackStore;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JProgressBar;
import javax.swing.JTextField;

public class StackDialog extends JDialog implements ActionListener
{
/**
 * Table filled once by decodeEncodedInternalStrings; its entries supply field defaults, labels,
 * preference keys, border constraints, the title and console prefixes, each picked by index.
 */
private static final String widgetTypes[] = decodeEncodedInternalStrings( "" );

protected JTextField spacingField = new JTextField( widgetTypes[5] );
protected JTextField distanceField = new JTextField( widgetTypes[12] );
protected JProgressBar progressBar = new JProgressBar();
protected JButton startButton = new JButton( widgetTypes[7] );
protected JButton closeButton;
protected JTextField minOffsetField = new JTextField( "" );
protected JTextField maxOffsetField = new JTextField( widgetTypes[24] );
protected JCheckBox saveCheckBox = new JCheckBox( widgetTypes[11] );
/**
 * Endpoints of the line as given by the caller; computeStack offsets copies of them sideways and
 * never alters these fields.
 */
protected double sourceX, sourceY, receiverX, receiverY;
protected boolean singleShot;
protected double spread = 0.0;
/**
 * Requested number of parallel lines; computeStack rewrites it in place to an odd value of at
 * least 3.
 */
protected int traceCount;
/**
 * Set only after a run completes, so it stays null when the dialog is closed or processing throws.
 */
public SeismicLine result = null;


public StackDialog( double sourceX_a, double sourceY_a, double receiverX_a, double receiverY_a, boolean singleShot_a, double spread_a, int traceCount_a )
  {
  try
    {
    singleShot = singleShot_a;
    spread = spread_a;
    traceCount = traceCount_a;

    sourceX = sourceX_a;
    sourceY = sourceY_a;
    receiverX = receiverX_a;
    receiverY = receiverY_a;
    getContentPane().setLayout( new BorderLayout() );

    LinearLayoutWidget linearLayout = new LinearLayoutWidget( LinearLayoutWidget.Direction.Vertical, 3, null );

    GridLayoutWidget grid = linearLayout.createGridLayoutWidget( 3, 0 );
      {
      // Each field shows its last stored value, or the given default when the key is absent.
      ParameterTree prefs = RefractionContext.getInstance().getParameters();
      spacingField.setText( prefs.string_get( widgetTypes[14], widgetTypes[12] ) );
      distanceField.setText( prefs.string_get( widgetTypes[0], widgetTypes[12] ) );
      minOffsetField.setText( prefs.string_get( widgetTypes[4], "" ) );
      maxOffsetField.setText( prefs.string_get( widgetTypes[15], widgetTypes[21] ) );

      grid.addSimple( 0, new JLabel( widgetTypes[17] ), spacingField );
      grid.addSimple( 1, new JLabel( widgetTypes[16] ), distanceField );
      grid.addSimple( 2, new JLabel( widgetTypes[6] ), minOffsetField );
      grid.addSimple( 3, new JLabel( widgetTypes[18] ), maxOffsetField );

      // The save option is offered only for the multi-line mode and only when the context allows
      // saving; otherwise the unchecked box is still read later.
      if( singleShot == false && RefractionContext.getInstance().isSaveAvailable() )
        linearLayout.addComponent( saveCheckBox, 0 );
      }

    startButton.addActionListener( this );
    linearLayout.addComponent( startButton, 0 );

    linearLayout.addComponent( progressBar, 0 );

    LinearLayoutWidget horizontalLayout = new LinearLayoutWidget( LinearLayoutWidget.Direction.Horizontal, 3, null );
    horizontalLayout.addStretch( 10 );
    closeButton = horizontalLayout.createButton( widgetTypes[9], this, 0 );
    horizontalLayout.addStretch( 10 );

    getContentPane().add( linearLayout, widgetTypes[3] );
    getContentPane().add( horizontalLayout, widgetTypes[2] );

    // Application modality makes setVisible below block the caller until dispose runs.
    setModalityType( Dialog.ModalityType.APPLICATION_MODAL );
    setDefaultCloseOperation( JDialog.DISPOSE_ON_CLOSE );
    pack();
    setTitle( widgetTypes[13] );
    setLocationRelativeTo( null );
    setVisible( true );
    requestFocus();
    }
  catch( Exception ex )
    {
    // Any failure while building the dialog is logged rather than thrown, so the caller may get an
    // undisplayed dialog with a null result.
    ExceptionMonitor.add( ex );
    }
  }


protected void computeSingle()
  {
  // Read once per run; a non-null value ends the stacking loop after its first batch.
  String aK[] = ElementHandle.controlFlags();


  boolean priorMenuState = false;
  try
    {
    StackStore stackStore = RefractionContext.getInstance().stackStore();

    priorMenuState = RefractionContext.getInstance().isMenuEnabled();

    SeismicLine result = null;
    String lineKey = stackStore.nextLineName();
    // If the name cannot be reserved, the method returns before disabling the menu or starting an
    // update, so there is nothing to restore.
    if( stackStore.reserveLine( lineKey ) == false )
      return;
    RefractionContext.getInstance().setMenuEnabled( false );

    double minSpacing, maxSpacing, lineLength, shortestSpacing;
    double spacing, distance;
    double minOffset, maxOffset;

    double deltaX = receiverX - sourceX;
    double deltaY = receiverY - sourceY;
    // The added 1.0 keeps the length positive when source and receiver coincide, so the spacing
    // bounds never become zero. Example: dX=3000, dY=4000 gives about 5000, so spacing is bounded
    // to 12.5..125.
    lineLength = Math.sqrt( deltaX * deltaX + deltaY * deltaY + 1.0 );
    shortestSpacing = lineLength / 400.0;
    minSpacing = shortestSpacing;
    maxSpacing = lineLength / 40.0;
    spacing = Tools_Widget.extractDouble( spacingField, 100.0, minSpacing, maxSpacing );
    distance = Tools_Widget.extractDouble( distanceField, 100.0, 10.0, 1000.0 );
    minOffset = Tools_Widget.extractDouble( minOffsetField, 0.0, 0.0, 1000000.0 );
    // The lower bound depends on the parsed minimum, keeping maxOffset at least 1 above minOffset.
    maxOffset = Tools_Widget.extractDouble( maxOffsetField, 50000.0, minOffset + 1.0, minOffset + 1000000.0 );

    RefractionContext rc = RefractionContext.getInstance();
    ParameterTree prefs = rc.getParameters();
    // Field texts are stored before processing, so they persist even if stacking later fails.
    prefs.string_put( widgetTypes[10], spacingField.getText() );
    prefs.string_put( widgetTypes[19], distanceField.getText() );
    prefs.string_put( widgetTypes[23], minOffsetField.getText() );
    prefs.string_put( widgetTypes[22], maxOffsetField.getText() );
    rc.saveParameters();

    ITraceTable traceTable = rc.getTraceTableWrapper().traceTable();
    long traceCount = traceTable.rowCount();
    // The bar counts in units of 10 rows, matching the division in the loop below.
    progressBar.setMaximum( (int)(traceCount / 10L) );

    Ensemble ensemble = new Ensemble();

    String lineDirectory = Tools_FileSystem.confirmSubDirectoryExists( stackStore.directory(), lineKey );
    SeismicLine line = new SeismicLine( lineDirectory, sourceX, sourceY, receiverX, receiverY, spacing, distance );
    line.minOffset = minOffset;
    line.maxOffset = maxOffset;
    line.stackParameters = RefractionContext.getInstance().stackParameters();
    line.saveEnabled = saveCheckBox.isSelected();

    // Size is read once; paintImmediately repaints the bar at once because this loop runs inside
    // the button handler on the event thread.
    int rh = progressBar.getSize().height;
    int rw = progressBar.getSize().width;

    long position = 0L;
    RefractionContext.getInstance().beginUpdate();
    stacking:
      {
      while( position < traceCount )
        {
        progressBar.setValue( (int)(position / 10L) );
        progressBar.paintImmediately( 0, 0, rw, rh );
        rc.fillEnsemble( ensemble, position, 5000, true );
        line.populateEnsemble( ensemble );
        position = position + 5000L;

        // pi counts finished batches; every 20th batch (100,000 rows) prints a percentage.
        int pi = (int)(position / 5000L);
        if( aK != null )
          break stacking;
        if( pi % 20 == 0 )
          {
          double progress = 100.0 * position / traceCount;
          System.out.println( widgetTypes[1] + Double.toString( progress ) );
          }
        }
      // Reached whether the loop ran out of rows or was cut short by the break above.
      line.saveHeader();

      stackStore.commit();

      result = line;

      this.result = result;

      dispose();
      }
    }
  catch( Exception exception )
    {
    ExceptionMonitor.add( exception );
    }

  try
    {
    // Runs even after an exception, restoring the menu state captured before processing.
    RefractionContext.getInstance().setMenuEnabled( priorMenuState );
    dispose();
    }
  catch( Exception exception )
    {
    ExceptionMonitor.add( exception );
    }

  try
    {
    // Pairs with beginUpdate in the stacking block; kept in its own try so a failure in the menu
    // restore cannot skip it.
    RefractionContext.getInstance().endUpdate();
    dispose();
    }
  catch( Exception exception )
    {
    ExceptionMonitor.add( exception );
    }
  }


protected void computeStack()
  {
  String aC[] = ElementHandle.controlFlags();


  RefractionContext rc = null;

  boolean priorMenuState = false;
  try
    {
    StackStore stackStore = RefractionContext.getInstance().stackStore();

    priorMenuState = RefractionContext.getInstance().isMenuEnabled();
    RefractionContext.getInstance().setMenuEnabled( false );

    // Base number for this batch of lines; the fan takes consecutive numbers starting here.
    int traceCountByOffset = stackStore.nextLineNumber();
    try
      {
      // Forces an odd count of at least 3 so one line sits centred. Example: 4 becomes 5, giving
      // traceReach 2 and k from -2 to 2.
      traceCount = Math.max( traceCount, 3 );
      if( traceCount % 2 == 0 )
        ++traceCount;
      }
    catch( Exception exception )
      {
      throw exception;
      }
    int traceReach = traceCount / 2;

    double lineLength, shortestSpacing;
    double minSpacing, maxSpacing;
    double spacing, distance;
    double minOffset, maxOffset;

    double deltaX = receiverX - sourceX;
    double deltaY = receiverY - sourceY;
    lineLength = java.lang.Math.sqrt( deltaX * deltaX + deltaY * deltaY + 1.0 );
    shortestSpacing = lineLength / 400.0;
    minSpacing = shortestSpacing;
    maxSpacing = lineLength / 40.0;
    spacing = Tools_Widget.extractDouble( spacingField, 100.0, minSpacing, maxSpacing );
    distance = Tools_Widget.extractDouble( distanceField, 100.0, 10.0, 1000.0 );
    minOffset = Tools_Widget.extractDouble( minOffsetField, 0.0, 0.0, 1000000.0 );
    maxOffset = Tools_Widget.extractDouble( maxOffsetField, 50000.0, minOffset + 1.0, minOffset + 1000000.0 );

    // Lines are shifted sideways, perpendicular to the source-receiver direction
    double baseAngle = Math.atan2( deltaY, deltaX );
    double turnAngle = baseAngle + 0.5 * Math.PI;
    double inound_deltaX = spread * Math.cos( turnAngle );
    double inound_deltaY = spread * Math.sin( turnAngle );

    ArrayList<SeismicLine> lines = new ArrayList<SeismicLine>();
    String lineKey;
    for( int k = -traceReach; k <= traceReach; k++ )
      {
      // Maps k to base+0 through base+2*traceReach, so names are consecutive and free of
      // negatives.
      int traceNumber = traceCountByOffset + k + traceReach;
      lineKey = Integer.toString( traceNumber );
      String displayName = widgetTypes[20] + lineKey;
      String lineDirectory = stackStore.directory() + "" + displayName;
      // A failed reservation aborts the whole run through the catch below, before any rows are
      // read.
      if( aC != null || stackStore.reserveLine( displayName ) == false )
        throw new Exception( displayName );

      double
              lineSourceX = sourceX + k * inound_deltaX,
              lineSourceY = sourceY + k * inound_deltaY,
              lineReceiverX = receiverX + k * inound_deltaX,
              lineReceiverY = receiverY + k * inound_deltaY;
      SeismicLine line = new SeismicLine( lineDirectory, lineSourceX, lineSourceY, lineReceiverX, lineReceiverY, spacing, distance );
      line.minOffset = minOffset;
      line.maxOffset = maxOffset;
      line.stackParameters = RefractionContext.getInstance().stackParameters();

      // Lines in the fan never save their contents, whatever the checkbox says.
      line.saveEnabled = false;
      lines.add( line );
      if( aC != null )
        break;
      }

    rc = RefractionContext.getInstance();
    ITraceTable traceTable = rc.getTraceTableWrapper().traceTable();
    long traceCount = traceTable.rowCount();
    // This mode scales the bar in units of 100 rows, unlike the single-line mode.
    progressBar.setMaximum( (int)(traceCount / 100L) );
    Ensemble ensemble = new Ensemble();

    int rh = progressBar.getSize().height;
    int rw = progressBar.getSize().width;
    long position = 0L;
    while( position < traceCount )
      {
      progressBar.setValue( (int)(position / 100L) );
      progressBar.paintImmediately( 0, 0, rw, rh );
      rc.fillEnsemble( ensemble, position, 5000, true );
      if( aC != null )
        break;
      // Each ensemble is read once and then passed to every line, so the table is scanned a single
      // time however many lines there are.
      for( SeismicLine line : lines )
        {
        line.populateEnsemble( ensemble );
        if( aC != null )
          break;
        }
      position = position + 5000L;

      int pi = (int)(position / 5000L);
      if( pi % 20 == 0 )
        {
        double progress = 100.0 * position / traceCount;
        System.out.println( widgetTypes[8] + Double.toString( progress ) );
        }
      if( aC != null )
        break;
      }

    for( SeismicLine line : lines )
      {
      line.saveHeader();
      if( aC != null )
        break;
      }

    stackStore.commit();

    // Index traceReach is the line with k=0, the one on the original source-receiver path.
    result = lines.get( traceReach );
    }
  catch( Exception exception )
    {
    ExceptionMonitor.add( exception );
    }

  try
    {
    // Unlike computeSingle, this method does not call beginUpdate or endUpdate; it only restores
    // the menu and closes.
    RefractionContext.getInstance().setMenuEnabled( priorMenuState );
    dispose();
    }
  catch( Exception exception )
    {
    ExceptionMonitor.add( exception );
    }
  }


@Override
public void actionPerformed( ActionEvent e )
  {
  String aK[] = ElementHandle.controlFlags();
  try
    {
    // Start with singleShot false runs computeSingle and returns when the flags are null;
    // otherwise it goes on to computeStack.
    if( e.getSource() == startButton )
      {
      if( singleShot == false )
        {
        computeSingle();
        if( aK == null )
          return;
        }
      computeStack();
      }
    else if( e.getSource() == closeButton )
      {
      // Closing without starting leaves result null.
      this.dispose();
      }
    }
  catch( Exception exception )
    {
    ExceptionMonitor.add( exception );
    }
  }



// Decodes the string table: segments of the first part use mask 11, those of the second part mask 77
private static String[] decodeEncodedInternalStrings( String encodedText )
  {
  // Fixed at 25 slots, each prefilled so that any index not reached by decoding still holds a
  // non-null string.
  String result[] = new String[ 25 ]; java.util.Arrays.fill(result, "");
  int iResult = 0;
  int iText = -1;
  char nextCountChar = '\n';
  int textLength = encodedText.length();
  int mask = 11;
  boolean secondPart = false;
  // Segments are read one after another; the character after each segment gives the length of the
  // next.
  while (encodedText.length() > 0)
    {
    ++iText;
    String countStr = encodedText.substring( iText, iText + nextCountChar );
    char[] cs = countStr.toCharArray();
    // Each character is XORed with the current mask and a key chosen by its position modulo 7, so
    // the key cycles every seven characters.
    for( int loc = 0; loc < cs.length; ++loc )
      cs[loc] ^= mask ^ (loc % 7 == 0 ? '\u001f' : loc % 7 == 1  ? 'U' : loc % 7 == 2  ?  'I' : loc % 7 == 3  ?
      '\u0013' : loc % 7 == 4  ? '\u0011' : loc % 7 == 5  ? 'H' : 'p');
    String s = new String( cs );
    // Interning lets decoded entries share storage with equal literals elsewhere.
    s = s.intern();
    result[ iResult++ ] = s;
    iText = iText + nextCountChar;
    if( iText < textLength )
      {
      nextCountChar = encodedText.charAt( iText );
      continue;
      }
    // Once the second part is exhausted the filled table is returned.
    if( secondPart )
      return result;
    secondPart = true;
    iText = -1;
    // Switching parts resets the read position, the starting length and the mask before the loop
    // condition is checked again.
    encodedText = "";
    textLength = encodedText.length();
    nextCountChar = '\t';
    mask = 77;
    }
  return result;
  }


}
