/*
 * Builds a fixed-layout form with labelled rows for the database ID, the action number and the
 * database name. The first two fields take only integer insertions and start at 0.
 */
package dbtool.Forms;

import java.awt.Dimension;
import java.awt.Font;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

class PanCreateDB extends JPanel {
   public PanCreateDB() {
      super();
      // A null layout makes each setBounds call the final position; a layout manager would
      // override these coordinates.
      this.setLayout(null);

      JLabel lblDB = new JLabel("Datenbank-ID:");
      lblDB.setBounds(10, 10, 150, 20);
      lblDB.setFont(new Font("Verdana", Font.BOLD, 11));
      this.add(lblDB);

      JTextField txtDB = new JTextField();
      txtDB.setBounds(170, 10, 200, 20);
      txtDB.setFont(new Font("Verdana", Font.BOLD, 11));
      txtDB.setDocument(new IntDocument());
      // This comes after the IntDocument is installed, so "0" passes its check into the new
      // document rather than into the replaced default one.
      txtDB.setText("0");
      this.add(txtDB);

      JLabel lblAksNr = new JLabel("Aktionsnr.:");
      lblAksNr.setBounds(10, 35, 150, 20);
      lblAksNr.setFont(new Font("Verdana", Font.BOLD, 11));
      this.add(lblAksNr);
      JTextField txtAksNr = new JTextField();
      txtAksNr.setBounds(170, 35, 200, 20);
      txtAksNr.setFont(new Font("Verdana", Font.BOLD, 11));
      txtAksNr.setDocument(new IntDocument());
      txtAksNr.setText("0");
      this.add(txtAksNr);

      JLabel lblName = new JLabel("Datenbankname:");
      lblName.setBounds(10, 60, 150, 20);
      lblName.setFont(new Font("Verdana", Font.BOLD, 11));
      this.add(lblName);
      JTextField txtName = new JTextField();
      txtName.setBounds(170, 60, 200, 20);
      txtName.setFont(new Font("Verdana", Font.BOLD, 11));
      // The name field keeps the default document and so accepts any text.
      this.add(txtName);

      // Layout fertig
      this.setPreferredSize(new Dimension(380, 85));
   }
}
