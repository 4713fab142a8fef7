/*
 * Shows a modal message dialog built from a panel. The message sits on top in bold HTML, and below
 * it an uneditable, scrolling monospaced area holds the details. The Throwable overload turns the
 * exception's stack trace into that detail text. With a null exception the detail is empty and
 * only the message appears.
 */
package dbtool.Forms;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.io.PrintWriter;
import java.io.StringWriter;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/**
 * Fehlermeldung mit Details (Fehlertext oder Stacktrace), die immer darunter stehen; type ist der
 * JOptionPane-Meldungstyp.
 */
public class frmErrorBox {

  public static void showErrorBox(Component parent, String title, String msg, Throwable e, int type) {
    StringWriter sw = new StringWriter();
    if (e != null)
      e.printStackTrace(new PrintWriter(sw));
    showErrorBox(parent, title, msg, sw.toString(), type);
  }

  public static void showErrorBox(Component parent, String title, String msg, String detail, int type) {
    JPanel panel = new JPanel(new BorderLayout(0, 5));
    // Escaping & and < before wrapping in html keeps the label from reading message text as
    // markup. Newlines become br tags because an HTML label ignores them.
    JLabel lblMsg = new JLabel("<html>" + msg.replace("&", "&amp;").replace("<", "&lt;").replace("\n", "<br>") + "</html>");
    lblMsg.setFont(new Font("Verdana", Font.BOLD, 11));
    panel.add(lblMsg, BorderLayout.NORTH);
    if (detail != null && !detail.equals("")) {
      JTextArea txtDetail = new JTextArea(detail);
      txtDetail.setEditable(false);
      txtDetail.setFont(new Font("Monospaced", Font.PLAIN, 11));
      JScrollPane scroll = new JScrollPane(txtDetail);
      scroll.setPreferredSize(new Dimension(500, 200));
      panel.add(scroll, BorderLayout.CENTER);
    }
    JOptionPane.showMessageDialog(parent, panel, title, type);
  }
}
