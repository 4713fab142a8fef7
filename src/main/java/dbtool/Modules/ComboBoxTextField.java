/*
 * Combines a text field with a narrow combo box on its right, inside a panel with no layout
 * manager, so both children are placed by hand. Every size change ends in setSize(int,int), which
 * gives the combo the rightmost cboWidth pixels and gives the text field the rest. setText splits
 * one value between the two: the text field gets the text, or only its leading integer in numeric
 * mode, and the combo selects the item that the text ends with. Numeric mode swaps in
 * IntegerDocument, which refuses inserts that are not integers.
 */
package dbtool.Modules;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.Rectangle;

import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

public class ComboBoxTextField extends JPanel {
 private JTextField txt = new JTextField();
 private JComboBox cbo = new JComboBox();
 /**
  * Pixels reserved at the right edge for the combo box.
  */
 private int cboWidth = 20;
 
 public ComboBoxTextField() {
  setLayout(null);
  add(txt);
  add(cbo);
 }
 
 /**
  * Keeps the panel's current position. Example: width 120 and cboWidth 20 give the text field x 0
  * to 100 and the combo x 100 with width 20. If the width is smaller than cboWidth, the children
  * keep their old bounds.
  */
 public void setSize(int width, int height) {
  super.setBounds(getX(), getY(), width, height);
  if((width - cboWidth)>=0) {
   txt.setBounds(0, 0, width - cboWidth, height);
   cbo.setBounds(width - cboWidth, 0, cboWidth, height);
  }
 }
 
 public void setSize(Dimension size) {
  setSize((int) size.getWidth(), (int) size.getHeight());  
 }

 public void setBounds(int x, int y, int width, int height) {
  // Calls super.setBounds rather than this.setBounds, so setBounds and setSize do not recurse into
  // each other.
  super.setBounds(x, y, width, height);
  setSize(width,height);  
 }
 
 public void setBounds(Rectangle rec){
  setBounds(rec.x, rec.y, rec.width, rec.height);
 }
 
 public void setFont(Font font) {
  // The guard matters because the superclass constructor can call setFont before these fields are
  // assigned.
  if((txt!=null)&&(cbo!=null)) {
   txt.setFont(font);
   cbo.setFont(font);
  }
 }
 
 public void setEditable(boolean editable) {
  txt.setEditable(editable);
  // Read-only mode disables the combo entirely.
  cbo.setEnabled(editable);
 }
 
 public void setComboWidth(int width) {
  this.cboWidth = width;
  // Reapplies the current size so the new split takes effect at once.
  setSize(getSize());
 }
 
 public void setAcceptNumbersOnly(boolean acceptonlynumbers) {
  if(acceptonlynumbers) {
   // The replacement document starts empty, so switching modes clears the current text.
   txt.setDocument(new IntegerDocument());
  } else {
   txt.setDocument(new PlainDocument());
  }
 }

 public void setComboItems(String[] values) {
  cbo.removeAllItems();
  for(int i = 0; i < values.length; i++) {
   cbo.addItem(values[i]);
  }
 }
 
 public void setText(String txtstr) {
  // With numbers only, the document takes only the leading number of the text.
  if(!(txt.getDocument() instanceof IntegerDocument)) {
   txt.setText(txtstr);
  } else {
   txt.setText(getNumber(txtstr));
  }
  // Each item whose text is a suffix of txtstr gets selected, and a later match overwrites an
  // earlier one. With items "m" and "cm", the text "12cm" ends selected on "cm". If no item
  // matches, the selection stays unchanged.
  for(int i = 0; i<cbo.getItemCount(); i++) {
   if((txtstr.length() - cbo.getItemAt(i).toString().length()) >= 0 && cbo.getItemAt(i).toString().equals(txtstr.substring(txtstr.length() - cbo.getItemAt(i).toString().length()))) {
    cbo.setSelectedIndex(i);
   }
  }
 }
 
 /**
  * Grows the prefix one character at a time until it no longer parses, then returns the longest
  * prefix that did parse. Example: "42 kg" fails at "42 ", so it returns "42". "007" becomes "7".
  * "-5" fails at the lone "-" and returns "". A long digit string is cut where it stops fitting in
  * an int.
  */
 private String getNumber(String number) {
  number = number.trim();
  
  if(number.length() == 0) {
   return "";
  }
  
  for(int i = 0; i < number.length(); i++) {
   try {
    Integer.parseInt(number.substring(0, i + 1));
   } catch (NumberFormatException e) {
    if(i != 0) {
     return Integer.parseInt(number.substring(0, i)) + "";
    } else {
     return "";
    }
   }
  }
  
  return Integer.parseInt(number) + "";
 }
 
 public void setComboItem(int item) {
  // Indexes at or past the item count are ignored.
  if(item < cbo.getItemCount()) {
   cbo.setSelectedIndex(item);
  }
 }
 
 public String getText() {
  return txt.getText();
 }
 
 public String getComboText() {
  return cbo.getSelectedItem().toString();
 }
 
 /**
  * Each inserted chunk must parse as an int on its own, so digits typed one by one are accepted
  * and a pasted chunk is taken whole or not at all. A lone "-" keystroke is rejected.
  */
 static class IntegerDocument extends PlainDocument {  
  public void insertString(int offset, String str, AttributeSet a)
                  throws BadLocationException  {  
   if(str == null) {
    return;  
   }
   
   try {
    Integer.parseInt(str);
    super.insertString(offset, str, a);
   } catch(NumberFormatException e) {
    // non-numeric input is ignored
   }
  }  
 }
}
