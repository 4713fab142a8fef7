/*
 * Holds static helpers that set up windows. getCABSHeader builds a white banner 43 pixels high
 * with absolutely placed labels and a one-pixel rule, and CompL re-places the right-anchored label
 * and the rule whenever the banner is resized. getFormLayout and getDialogLayout set the title,
 * centre the window on screen, load the icon, switch to the system look and feel, and copy a fresh
 * panel's background onto the content pane. The frame variant exits the application on close,
 * while the dialog variant only disposes the dialog.
 */
package dbtool.Modules;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.io.IOException;

import javax.imageio.ImageIO;
import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.UIManager;
import javax.swing.UnsupportedLookAndFeelException;

public class Layout {

 public static JPanel getCABSHeader(int width) {
  JPanel infoPanel = new JPanel();
  // Sets both bounds and preferred size, so the banner sizes itself under a null layout and under
  // a layout manager.
  infoPanel.setBounds(0, 0, width, 43);
  infoPanel.setPreferredSize(new Dimension(width, 43));
  infoPanel.setBackground(Color.WHITE);
  infoPanel.setBorder(BorderFactory.createLineBorder(Color.lightGray));
  infoPanel.setLayout(null);

  JLabel lblLogo = new JLabel();
  // The leading slash resolves the path from the root of the classpath.
  lblLogo.setIcon(new ImageIcon(Main.class.getResource(
          "/Resource/cabs_g.gif")));
  lblLogo.setBounds(5, -2, 50, 43);
  infoPanel.add(lblLogo);

  JLabel lblTitle = new JLabel("Muster - Datenbanktool");
  lblTitle.setBounds(70, -20, 260, 60);
  lblTitle.setForeground(Color.BLUE);
  lblTitle.setFont(new Font("Verdana", Font.BOLD, 14));
  infoPanel.add(lblTitle);

  JLabel lblUntertitel = new JLabel("Musterfirma Musterstadt");
  lblUntertitel.setBounds(70, 0, 150, 60);
  lblUntertitel.setForeground(Color.BLUE);
  lblUntertitel.setFont(new Font("Verdana", Font.PLAIN, 11));
  infoPanel.add(lblUntertitel);

  JLabel lblWebsite = new JLabel("www.musterfirma.example");
  // Anchored 145 pixels in from the right edge.
  lblWebsite.setBounds(width - 145, 0, 150, 60);
  lblWebsite.setForeground(Color.BLUE);
  lblWebsite.setFont(new Font("Verdana", Font.PLAIN, 11));
  infoPanel.add(lblWebsite);

  JPanel p = new JPanel();
  p.setBorder(BorderFactory.createLineBorder(Color.blue));
  // The rule starts under the title at x 70 and ends 10 pixels before the right edge. A width of
  // 600 gives a rule 520 wide.
  p.setBounds(70, 38, width - 80, 1);

  // The listener holds the label and the rule so it can re-place them on resize.
  infoPanel.addComponentListener(new CompL(infoPanel, lblWebsite, p));

  infoPanel.add(p);
  
  return infoPanel;
 }

 public static void getFormLayout(JFrame frm, int width, int height, boolean resize,
         String title) {
  // A null or empty title gives only the base title. A non-empty title is trimmed and appended
  // after " - ".
  if ((title != null) && !title.equals("")) {
   frm.setTitle("Muster - Datenbanktool - " + title.trim());
  } else {
   frm.setTitle("Muster - Datenbanktool");
  }
  frm.setResizable(resize);
  
  try {
   frm.setIconImage(ImageIO.read(Main.class.getResource(
           "/Resource/cabs.gif")));
  } catch (IOException e) {
   e.printStackTrace(System.err);
  }

  // Centres on the screen. Example: a screen width of 1920 and a window width of 800 give x 560.
  frm.setBounds((frm.getToolkit().getScreenSize().width - width) / 2,
          (frm.getToolkit().getScreenSize().height - height) / 2, width, height);
  frm.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
  frm.setLayout(null);

  try {
   // Only components created after this call pick up the system look and feel.
   UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
  } catch (ClassNotFoundException | IllegalAccessException
          | InstantiationException | UnsupportedLookAndFeelException e) {
   e.printStackTrace(System.err);
  }
  // A new panel carries the current look and feel's background, which is copied to the content
  // pane before the panel is removed.
  JPanel temp = new JPanel();
  temp.setBounds(0, 0, 0, 0);
  frm.add(temp);
  frm.getContentPane().setBackground(temp.getBackground());
  frm.remove(temp);
 }

 public static void getDialogLayout(JDialog frm, int width, int height, String title) {
  if ((title == null) || "".equals(title)) {
   frm.setTitle("Muster - Datenbanktool");
  } else {
   frm.setTitle("Muster - Datenbanktool - " + title.trim());
  }

  frm.setBounds((frm.getToolkit().getScreenSize().width - width) / 2,
          (frm.getToolkit().getScreenSize().height - height) / 2, width, height);
  frm.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
  frm.setLayout(null);

  try {
   // The icon is set on the dialog's owner window.
   frm.getOwner().setIconImage(
           ImageIO.read(Main.class.getResource(
                   "/Resource/cabs.gif")));
  } catch (IOException e) {
   e.printStackTrace(System.err);
  }
  
  try {
   UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
  } catch (ClassNotFoundException | IllegalAccessException
          | InstantiationException | UnsupportedLookAndFeelException e) {
   e.printStackTrace(System.err);
  }
  JPanel temp = new JPanel();
  temp.setBounds(0, 0, 0, 0);
  frm.add(temp);
  frm.getContentPane().setBackground(temp.getBackground());
  frm.remove(temp);
 }

 private static class CompL implements ComponentListener {

  JPanel header = null;
  JPanel line = null;
  JLabel site = null;

  public CompL(JPanel header, JLabel site, JPanel line) {
   this.header = header;
   this.site = site;
   this.line = line;
  }

  /**
   * Removes the label and the rule, re-places them for the new width with the same offsets as
   * getCABSHeader, then adds them back.
   */
  public void componentResized(ComponentEvent arg0) {
   header.remove(site);
   header.remove(line);
   header.repaint();
   site.setBounds(header.getWidth() - 145, 0, 150, 60);
   header.add(site);
   line.setBounds(70, 38, header.getWidth() - 80, 1);
   header.add(line);
   header.invalidate();
  }

  /**
   * Other component events are ignored.
   */
  public void componentMoved(ComponentEvent arg0) {
   // nichts
  }

  public void componentShown(ComponentEvent arg0) {
   // nichts
  }

  public void componentHidden(ComponentEvent arg0) {
   // nichts
  }
 }
}
