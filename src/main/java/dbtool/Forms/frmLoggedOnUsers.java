/*
 * Modal dialog that lists the sessions connected to the database, read through DBTools for
 * Main.con_, so the user can make sure others have disconnected before going on.
 * showLoggedOnUsersDialog fills the table and then blocks in setVisible until the dialog closes.
 * It then returns a flag that only the Fortfahren button sets; every other way of closing leaves
 * it false.
 */
package dbtool.Forms;

import com.mivorio.cabs.db.DBTools;

import dbtool.Modules.Layout;
import dbtool.Modules.Main;

import java.awt.Font;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;

/**
 * Zeigt die an der Datenbank angemeldeten Prozesse vor dem Anlegen oder Aktualisieren; der Vorgang
 * geht nur nach "Fortfahren" weiter.
 */
public class frmLoggedOnUsers extends JDialog {
  private static final long serialVersionUID = 1L;
  private final int WIDTH = 500;
  private final int HEIGHT = 350;
  /**
   * Each row from DBTools is added as a Vector whose three values follow the column order: status,
   * host, program.
   */
  private final DefaultTableModel model = new DefaultTableModel(new Object[] {"Status", "Host", "Programm"}, 0);
  private boolean proceed = false;

  public frmLoggedOnUsers(frmDB frmdb) {
    super(frmdb);
    Layout.getDialogLayout(this, WIDTH, HEIGHT, "Angemeldete Nutzer");
    this.setModal(true);

    JLabel lblInfo = new JLabel("<html>Folgende Prozesse sind an der Datenbank angemeldet. Bitte stellen Sie sicher, "
            + "dass alle Nutzer die Verbindungen beendet haben.</html>");
    lblInfo.setFont(new Font("Verdana", Font.BOLD, 11));
    lblInfo.setBounds(10, 5, WIDTH - 30, 40);
    this.add(lblInfo);

    JTable tabUsers = new JTable(model);
    // Disabled so the list is read-only and its cells can be neither edited nor selected.
    tabUsers.setEnabled(false);
    JScrollPane scroll = new JScrollPane(tabUsers);
    scroll.setBounds(10, 50, WIDTH - 30, HEIGHT - 130);
    this.add(scroll);

    JButton btnOk = new JButton("Fortfahren");
    btnOk.setBounds(WIDTH - 330, HEIGHT - 70, 150, 25);
    btnOk.addActionListener(event -> {
      proceed = true;
      dispose();
    });
    this.add(btnOk);

    JButton btnCancel = new JButton("Abbrechen");
    btnCancel.setBounds(WIDTH - 170, HEIGHT - 70, 150, 25);
    btnCancel.addActionListener(event -> dispose());
    this.add(btnCancel);
  }

  private void readUsers() {
    // Cleared first so that a second call does not append the sessions again.
    model.setRowCount(0);
    try {
      Vector rows = DBTools.getInstance().getLoggedOnUsers(Main.con_);
      for (int i = 0; i < rows.size(); i++)
        model.addRow((Vector) rows.get(i));
    } catch (Exception ex) {
      // On a read failure the error is shown and the table stays empty. The dialog still opens, so
      // the user can continue anyway.
      frmErrorBox.showErrorBox(this, "CABS Datenbanktool", "Die angemeldeten Nutzer konnten nicht gelesen werden.", ex, JOptionPane.ERROR_MESSAGE);
    }
  }

  /**
   * Zeigt den Dialog und liefert true, wenn der Nutzer mit "Fortfahren" bestätigt.
   */
  public boolean showLoggedOnUsersDialog() {
    readUsers();
    setVisible(true);
    return proceed;
  }
}
