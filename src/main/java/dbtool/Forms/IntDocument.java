/*
 * Restricts a Swing text document to insertions whose text parses as an int.
 */
package dbtool.Forms;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

class IntDocument extends PlainDocument {
   @Override
   public void insertString(int offs, String str, AttributeSet a)
         throws BadLocationException {
      try {
         // Each chunk is checked alone, so typed digits can exceed the int range, while a pasted
         // "12a" is dropped.
         Integer.parseInt(str);
         super.insertString(offs, str, a);
      } catch (NumberFormatException ex) {
         // Nicht-numerische Eingabe wird ignoriert
      }
   }
}
