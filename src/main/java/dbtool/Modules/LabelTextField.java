/*
 * Shows a text field with a label on its right, using BorderLayout. setLabelText adds two leading
 * spaces as a gap, and getText reads only the field.
 */
package dbtool.Modules;

import java.awt.BorderLayout;
import java.awt.Font;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class LabelTextField extends JPanel {
 private JTextField txt = new JTextField();
 private JLabel lbl = new JLabel();
 
 public LabelTextField() {
  setLayout(new BorderLayout());
  add(txt, BorderLayout.CENTER);
  add(lbl, BorderLayout.EAST);
 }
 
 public void setFont(Font font) {
  // Guards against setFont running in the superclass constructor, before the fields exist.
  if((txt!=null) && (lbl!=null)) {
   txt.setFont(font);
   lbl.setFont(font); 
  }
 }
 
 public void setLabelText(String text) {
  lbl.setText("  " + text);
 }
 
 public String getText() {
  return txt.getText();
 }
}
