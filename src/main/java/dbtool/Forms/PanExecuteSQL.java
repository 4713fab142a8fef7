/*
 * Lays out a fixed-position form with integer-only database ID and action number fields, both
 * starting at 0, and a scrollable multi-line query area. The query area sets the 270-pixel
 * preferred height.
 */
package dbtool.Forms;

import java.awt.Dimension;
import java.awt.Font;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.ScrollPaneConstants;

class PanExecuteSQL extends JPanel {
   public PanExecuteSQL() {
      super();
      // With a null layout, placement comes only from the setBounds calls, including the one on
      // the scroll pane.
      this.setLayout(null);

      JLabel lblDB = new JLabel("Datenbank-ID:");
      lblDB.setBounds(10, 10, 150, 20);
      lblDB.setFont(new Font("Verdana", Font.BOLD, 11));
      this.add(lblDB);
      JTextField txtDB = new JTextField();
      txtDB.setBounds(170, 10, 200, 20);
      txtDB.setFont(new Font("Verdana", Font.BOLD, 11));
      txtDB.setDocument(new IntDocument());
      // This runs after the IntDocument is installed, so the initial 0 is checked by it and stored
      // in that document.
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

      JLabel lblQuery = new JLabel("Query:");
      lblQuery.setBounds(10, 60, 150, 20);
      lblQuery.setFont(new Font("Verdana", Font.BOLD, 11));
      this.add(lblQuery);
      // There is no IntDocument here, so any SQL text, line breaks included, is accepted.
      JTextArea txtQuery = new JTextArea();
      txtQuery.setFont(new Font("Verdana", Font.BOLD, 11));
      JScrollPane srcQuery = new JScrollPane(txtQuery);
      // Bounds go on the scroll pane, not the text area, and span y 60 to 260, leaving 10 pixels
      // within the 270 height.
      srcQuery.setBounds(170, 60, 200, 200);
      srcQuery.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);
      srcQuery.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
      this.add(srcQuery);

      // Layout fertig
      this.setPreferredSize(new Dimension(380, 270));
   }
}
