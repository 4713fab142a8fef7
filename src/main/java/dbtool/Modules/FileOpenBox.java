/*
 * Picks a path with a text field and a "..." button, in a panel with no layout manager. Pressing
 * the button sets up the box's JFileChooser for folders only, an extension filter, or the default.
 * It preselects the current value, or else Main.fileOpenBoxCache, the last file approved in any
 * box. On approval it writes the path to the text field, stores it in value, updates that cache
 * and notifies the one listener. Typed text never reaches value; only setValue and the dialog
 * change it.
 */
package dbtool.Modules;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.filechooser.FileFilter;

public class FileOpenBox extends JPanel {
 private JTextField txt = null;
 private JButton btn = null;
 /**
  * Reused on every click. Each setup removes the chooser's first choosable filter before
  * installing its own, so the previous filter is replaced.
  */
 private JFileChooser fc;
 private boolean foldersonly = false;
 private String[] filterstr;
 private File value = null;
 /**
  * Only one listener is kept, so a second call replaces the first.
  */
 private ActionListener acl;
 
 public FileOpenBox() {
  setLayout(null);
  
  txt = new JTextField();
  btn = new JButton();
  fc = new JFileChooser();
  btn.setText("...");
  btn.addActionListener(new btnACL());
  
  add(txt);
  add(btn);
 }
 
 public void setSize(int width, int height) {
  super.setBounds(getX(), getY(), width, height);
  // Leaves a 2-pixel gap before the 20-pixel button, whose height is capped at 20. Example: width
  // 200 and height 25 give a text field 178 wide and a 20x20 button at x 180.
  txt.setBounds(0, 0, width - 22, height);
  if (height<20) {
   btn.setBounds(width - 20, 0, 20, height);
  } else {
   btn.setBounds(width - 20, 0, 20, 20);
  }
 }
 
 public void setSize(Dimension size) {
  setSize((int) size.getWidth(), (int) size.getHeight());  
 }

 public void setBounds(int x, int y, int width, int height) {
  super.setBounds(x, y, width, height);
  setSize(width,height);  
 }
 
 public void setBounds(Rectangle rec){
  setBounds(rec.x, rec.y, rec.width, rec.height);
 }
 
 public void setFont(Font font) {
  if((font!=null)&&(txt!=null)) {
   txt.setFont(font);   
  }
 }
 
 public void setAcceptFoldersOnly(boolean foldersonly) {
  this.foldersonly = foldersonly;
 }
 
 public void setFilter(String filter) {
  setFilter(new String[] { filter });
 }
 
 public void setFilter(String[] filter) {
  // Takes a copy of the array, but leading dots are later stripped in place within that copy.
  this.filterstr = filter.clone();
 }

 public void setReadOnly(boolean readonly) {
  txt.setEditable(!readonly);
  // The background is set to white in both modes.
  txt.setBackground(Color.WHITE);
 }
 
 public void setValue(String file) {
  // The path is stored without any check that it exists.
  value = new File(file);
  txt.setText(file);
 }
 
 public void setValue(File file) {
  value = file;
  txt.setText(file.getAbsolutePath());
 }
 
 public File getValue() {
  return value;
 }
 
 public void addActionListener(ActionListener acl) {
  this.acl = acl; 
 }
 
 private class btnACL implements ActionListener {
  public void actionPerformed(ActionEvent e) {
   if (value!=null) {
    fc.setSelectedFile(value);
   } else {
    fc.setSelectedFile(Main.fileOpenBoxCache);
   }
   if(foldersonly) {
    fc.removeChoosableFileFilter(fc.getChoosableFileFilters()[0]);
    fc.setFileFilter(new FileFilter() {
     public boolean accept(File f) {
      return true;
     }
     
     public String getDescription() {
      return "Verzeichnisse";
     }});
    fc.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
   } else {
    if(filterstr!=null) {
     fc.removeChoosableFileFilter(fc.getChoosableFileFilters()[0]);
     fc.setFileFilter(new FileFilter() {
      public boolean accept(File f) {
       for(int i = 0; i < filterstr.length; i++) {
        // Strips a leading dot, so ".txt" and "txt" act alike.
        if(filterstr[i].charAt(0) == '.') {
         filterstr[i] = filterstr[i].substring(1);
        }
        // Only the file name is lowercased, so a filter matches only if it is given in lower case.
        if(f.getName().toLowerCase().endsWith("." + filterstr[i])) {
         return true;
        }
       }
       // Directories always pass so the user can navigate into them.
       return f.isDirectory();
      }
      
      public String getDescription() {
       // Example: {"txt", ".csv"} gives "*.txt, *.csv".
       String r = "";
       for(int i = 0; i < filterstr.length; i++) {
        if(filterstr[i].charAt(0) == '.') {
         filterstr[i] = filterstr[i].substring(1);
        }
        if(i==0) {
         r += "*." + filterstr[i];
        } else {
         r += ", *." + filterstr[i];
        }
       }
       return r;
      }});
    }
   }
   int i = fc.showOpenDialog(btn);
   if (i==JFileChooser.APPROVE_OPTION) {
    txt.setText(fc.getSelectedFile().getAbsolutePath());
    value = fc.getSelectedFile();
    Main.fileOpenBoxCache = value;
    if (acl!=null) {
     // The event's source is this box and its command string is empty.
     acl.actionPerformed(new ActionEvent(this, ActionEvent.ACTION_PERFORMED, ""));
    }
   }
  }
 }  
}
