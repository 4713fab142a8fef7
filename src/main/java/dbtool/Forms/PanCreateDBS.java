/*
 * Lays out three labelled rows for the database ID, the action number and a file name at absolute
 * positions. The two numeric fields use IntDocument and start at 0.
 */
package dbtool.Forms;

import java.awt.Dimension;
import java.awt.Font;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

class PanCreateDBS extends JPanel {
   public PanCreateDBS() {
      super();
      this.setLayout(null);

      JLabel lblDB = new JLabel("Datenbank-ID:");
      // Rows step 25 pixels (y 10, 35, 60), with labels in a 150-wide column and fields from x 170
      // to 370.
      lblDB.setBounds(10, 10, 150, 20);
      lblDB.setFont(new Font("Verdana", Font.BOLD, 11));
      this.add(lblDB);
      JTextField txtDB = new JTextField();
      txtDB.setBounds(170, 10, 200, 20);
      txtDB.setFont(new Font("Verdana", Font.BOLD, 11));
      txtDB.setDocument(new IntDocument());
      // This must follow setDocument, because text set earlier would go into the default document
      // that setDocument discards.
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

      JLabel lblFile = new JLabel("Dateiname:");
      lblFile.setBounds(10, 60, 150, 20);
      lblFile.setFont(new Font("Verdana", Font.BOLD, 11));
      this.add(lblFile);
      JTextField txtFile = new JTextField();
      // The last row ends at y 80, which the 380 by 85 preferred size below covers.
      txtFile.setBounds(170, 60, 200, 20);
      txtFile.setFont(new Font("Verdana", Font.BOLD, 11));
      this.add(txtFile);

      // Layout fertig
      this.setPreferredSize(new Dimension(380, 85));
   }
}
