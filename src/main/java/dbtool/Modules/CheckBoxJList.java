/*
 * A JList that draws each entry as a check box and lets a single click toggle that entry without
 * clearing the others.
 */
package dbtool.Modules;

import java.awt.Component;

import javax.swing.DefaultListSelectionModel;
import javax.swing.JCheckBox;
import javax.swing.JList;
import javax.swing.ListCellRenderer;

/**
 * Liste mit einem Kontrollkästchen je Eintrag; ein Klick wählt den Eintrag an oder ab.
 */
public class CheckBoxJList extends JList {
  private static final long serialVersionUID = 1L;

  public CheckBoxJList() {
    setSelectionModel(new DefaultListSelectionModel() {
      private static final long serialVersionUID = 1L;

      // A click sets a one-index interval: an index that is already selected is removed, and any
      // other index is added to the existing selection. Intervals spanning several indexes are
      // always added.
      public void setSelectionInterval(int index0, int index1) {
        if (index0 == index1 && isSelectedIndex(index0))
          removeSelectionInterval(index0, index1);
        else
          addSelectionInterval(index0, index1);
      }
    });
    setCellRenderer(new ListCellRenderer() {
      // One shared check box is reconfigured and returned for every cell. This works because the
      // list only uses it to paint.
      private final JCheckBox box = new JCheckBox();

      public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
        box.setText(String.valueOf(value));
        box.setSelected(isSelected);
        box.setFont(list.getFont());
        box.setEnabled(list.isEnabled());
        box.setBackground(list.getBackground());
        return box;
      }
    });
  }

  /**
   * Liefert die angewählten Einträge als Texte.
   */
  public String[] getSelection() {
    Object[] values = getSelectedValuesList().toArray();
    String[] selection = new String[values.length];
    for (int i = 0; i < values.length; i++)
      selection[i] = String.valueOf(values[i]);
    return selection;
  }
}
