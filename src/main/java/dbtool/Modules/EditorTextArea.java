/*
 * Draws line numbers in a widened left inset and binds undo and redo to Ctrl+Z and Ctrl+Y.
 * getInsets adds lineNumberWidth to the left inset, which shifts the text right and leaves a
 * gutter. paintComponent fills the clip area with the background, draws the numbers that fall in
 * the clip, and then lets the superclass draw the text over them. The justification flag chooses
 * between padded right-aligned labels and left-aligned labels with a separator line.
 */
package dbtool.Modules;

import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JTextArea;
import javax.swing.KeyStroke;
import javax.swing.event.UndoableEditEvent;
import javax.swing.event.UndoableEditListener;
import javax.swing.text.Document;
import javax.swing.undo.UndoManager;

public class EditorTextArea extends JTextArea { 
  /**
   * These are mutable statics, yet the setter accepts only these two values.
   */
  public static int RIGHT_JUSTIFY = 0;
  public static int LEFT_JUSTIFY = 1;
  
  private int lineNumberJustification = RIGHT_JUSTIFY;

  public EditorTextArea(int rows, int columns) {
    super(rows, columns);
    // Non-opaque, so the superclass paint does not fill the background over the gutter drawn just
    // before it.
    setOpaque(false);
    
    final Document doc = getDocument(); 
    // Every undoable edit on the document is recorded here, and only the two actions below act on
    // it.
    final UndoManager undo = new UndoManager();
    doc.addUndoableEditListener(new UndoableEditListener() {
     public void undoableEditHappened(UndoableEditEvent evt) {
      undo.addEdit(evt.getEdit());
     }
    });
    // Action für Undo-Taste
    getActionMap().put("Undo", new AbstractAction() {
     public void actionPerformed(ActionEvent evt) {
      if (undo.canUndo()) {
       undo.undo();
      }
     }
    });
    // Tastenkombo für Undo
    getInputMap().put(KeyStroke.getKeyStroke("control Z"), "Undo");
    // Action für Redo-Taste
    getActionMap().put("Redo", new AbstractAction() {
     public void actionPerformed(ActionEvent evt) {
      if (undo.canRedo()) {
       undo.redo();
      }
     }
    });   
    // Tastenkombo für Redo
    getInputMap().put(KeyStroke.getKeyStroke("control Y"), "Redo");
    
    setDocument(doc);
  }

  public Insets getInsets() {
    // Routed through the filling variant so both overloads report the widened left inset.
    return getInsets(new Insets(0, 0, 0, 0));
  }

  public Insets getInsets(Insets insets) {
    insets = super.getInsets(insets);
    insets.left += lineNumberWidth();
    return insets;
  }

  public int getLineNumberJustification() {
    return lineNumberJustification;
  }

  public void setLineNumberJustification(int lineNumberJustification) {
    if (lineNumberJustification == RIGHT_JUSTIFY
        || lineNumberJustification == LEFT_JUSTIFY)
      this.lineNumberJustification = lineNumberJustification;
  }

  private int lineNumberWidth() {
    // Sizes the gutter for the larger of the visible rows and the line count plus one. Example: 20
    // rows and 150 lines give the width of "151 ".
    int lines = Math.max(getRows(), getLineCount() + 1);
    FontMetrics fm = getFontMetrics(getFont());
    return fm.stringWidth(lines + " ");
  }

  public void paintComponent(Graphics g) {
    Insets insets = getInsets();
    Rectangle r = g.getClipBounds();
    g.setColor(getBackground());
    g.fillRect(r.x, r.y, r.width, r.height);

    if (r.x < insets.left) {
      FontMetrics fm = g.getFontMetrics();
      int fontHeight = fm.getHeight();
      int y = insets.top + fm.getAscent();
      int lineNo = (r.y + insets.top) / fontHeight + 1;
      if (y < r.y)
        y = lineNo * fontHeight - (fontHeight - fm.getAscent());
      // One extra line past the clip height, so a partly visible bottom line still gets its
      // number.
      int maxY = y + r.height + fontHeight;
      int x = insets.left;
      if (lineNumberJustification == LEFT_JUSTIFY)
        x -= lineNumberWidth();

      g.setColor(getForeground());
      // Digit count of the largest reserved number, used to pad right-aligned labels to one
      // length.
      int lineNoWidth = ("" + (Math.max(getRows(), getLineCount() + 1)))
          .length();
      while (y < maxY) {
        if (lineNumberJustification == LEFT_JUSTIFY) {
          g.drawString(lineNo + " ", x, y);
          // Draws the separator 2 pixels left of the gutter's width, from the top down to the
          // current baseline.
          g.drawLine(lineNumberWidth() - 2, 0, lineNumberWidth() - 2, y);
        } else {
          String s = padLabel(lineNo, lineNoWidth, true);
          // Right-aligned labels end exactly at the text's left inset.
          g.drawString(s, insets.left - fm.stringWidth(s), y);
        }
        y += fontHeight;
        lineNo++;
      }
    }
    super.paintComponent(g);
  }

  /**
   * Left-pads with spaces up to length and optionally adds a trailing space. Example: 7 with
   * length 3 gives "  7 ". Longer numbers are not truncated.
   */
  private String padLabel(int num, int length, boolean addSpace) {
    StringBuffer str = new StringBuffer();
    str.append(num);
    for (int i = length - str.length(); i > 0; i--) {
      str.insert(0, ' ');
    }
    if (addSpace)
      str.append(' ');
    return str.toString();
  }
}
