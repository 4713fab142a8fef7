/*
 * GUI tests for the login window and the main window it leads to. typeLogin disposes all open
 * windows, writes the connection fields into frmLoginNeu's preferences node and starts Main.main
 * on a daemon thread. It then fills the password and debug box and queues the "Anmelden" click on
 * the EDT. login builds on typeLogin and waits for frmMain, which the tests inspect through
 * GuiTestSupport by label texts and button icons. The preferences are always written before the
 * program starts, and the click is always queued, so the test thread stays free to wait for the
 * next window or dialog.
 */
package dbtool.Forms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import dbtool.Modules.GuiTestSupport;
import dbtool.Modules.Main;

import java.io.File;
import java.security.Permission;
import java.util.List;
import java.util.prefs.Preferences;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.Test;

public class LoginTest {

  /** Starts the program and logs in as IBM DB2 on the stand-in host; returns the login window. */
  static frmLoginNeu typeLogin(String host, String user, String password) throws Exception {
    // Uses type D with debug off; callers that need another type or debug mode use the
    // five-argument form.
    return typeLogin("D", host, user, password, false);
  }

  /**
   * The same for type S, O or D; Oracle with service XE. debug selects "Debugmodus aktivieren"
   * without its action, so that the debug login stays unasked and the login sets the debug mode.
   */
  static frmLoginNeu typeLogin(String type, String host, String user, String password, boolean debug) throws Exception {
    // Closing every window first, on the EDT and waiting for it, keeps waitForWindow from finding
    // a login or main window that an earlier test left open.
    SwingUtilities.invokeAndWait(() -> {
      for (java.awt.Window w : java.awt.Window.getWindows())
        w.dispose();
    });
    // port and connectString are emptied, and service is set to XE only for type O, so no value
    // from an earlier run carries into this login.
    Preferences prefs = Preferences.userNodeForPackage(frmLoginNeu.class);
    prefs.put("port", "");
    prefs.put("service", type.equals("O") ? "XE" : "");
    prefs.put("connectString", "");
    prefs.put("dbtype", type);
    prefs.put("host", host);
    prefs.put("user", user);
    // Main.main runs on its own thread so the test thread can go on and wait for the window; as a
    // daemon thread it does not keep the JVM alive after the tests.
    Thread start = new Thread(() -> Main.main(new String[0]));
    start.setDaemon(true);
    start.start();
    frmLoginNeu login = GuiTestSupport.waitForWindow(frmLoginNeu.class);
    // The password field is the JTextField that is also a JPasswordField; find filters by class
    // and predicate, and the first match is used.
    GuiTestSupport.find(login.getContentPane(), JTextField.class, t -> t instanceof javax.swing.JPasswordField)
        .get(0).setText(password);
    GuiTestSupport.find(login.getContentPane(), JCheckBox.class, b -> "Debugmodus aktivieren".equals(b.getText())).get(0).setSelected(debug);
    // invokeLater rather than invokeAndWait: a refused login opens a modal error dialog, which
    // would block the test thread until someone closed it.
    SwingUtilities.invokeLater(() -> GuiTestSupport.find(login.getContentPane(), JButton.class,
        b -> "Anmelden".equals(b.getText())).get(0).doClick());
    // The window is returned while the login may still be running; callers wait for frmMain or a
    // dialog themselves.
    return login;
  }

  static frmMain login(String host, String user, String password) throws Exception {
    return login("D", host, user, password);
  }

  static frmMain login(String type, String host, String user, String password) throws Exception {
    typeLogin(type, host, user, password, false);
    return GuiTestSupport.waitForWindow(frmMain.class);
  }

  @Test
  public void loginAsDb2OpensMainMenuWithStatusBar() throws Exception {
    // The status bar labels carry a space on each side, so the padded text is compared, and the
    // whole label list is the failure message.
    frmMain main = login("logintest", "TESTER", "geheim");
    List<String> labels = GuiTestSupport.labels(main.getContentPane());
    assertTrue(labels.toString(), labels.contains(" Nutzer: TESTER "));
    assertTrue(labels.toString(), labels.contains(" Server: logintest "));
    assertTrue(labels.toString(), labels.stream().anyMatch(l -> l.startsWith(" Datenbank: ")));
    main.dispose();
  }

  @Test
  public void loginAsOracleOpensMainMenuWithAdminRights() throws Exception {
    frmMain main = login("O", "pruefhost", "PRUEFER", "geheim");
    List<String> labels = GuiTestSupport.labels(main.getContentPane());
    // For type O the server label joins the host and the service, here pruefhost and the XE that
    // typeLogin wrote.
    assertTrue(labels.toString(), labels.contains(" Nutzer: PRUEFER ") && labels.contains(" Server: pruefhost@XE "));
    assertTrue(Main.isAdmin);
    main.dispose();
  }

  @Test
  public void wrongPasswordShowsVerbindungsfehlerAndKeepsLogin() throws Exception {
    // The host first accepts the right password; this main window is disposed at once, before the
    // wrong password is tried.
    login("refusetest", "TESTER", "richtig").dispose();
    frmLoginNeu login = typeLogin("refusetest", "TESTER", "falsch");
    JDialog error = GuiTestSupport.waitForDialog("Verbindungsfehler");
    // The error dialog is disposed on the EDT; afterwards the login window must still be visible,
    // so the user can try again.
    SwingUtilities.invokeAndWait(error::dispose);
    assertTrue(login.isVisible());
    login.dispose();
  }

  @Test
  public void beendenClosesConnectionAndStoresLastArchivePath() throws Exception {
    frmMain main = login("quittest", "TESTER", "geheim");
    // Setting fileOpenBoxCache directly gives the quit a last archive path to store under the
    // fobCache key of frmMain's preferences.
    Main.fileOpenBoxCache = new File("/tmp/archiv/db.cabs");
    // This manager permits everything except exit, so an exit call reached by the click throws
    // SecurityException instead of ending the test JVM; finally removes it whatever happens.
    System.setSecurityManager(new SecurityManager() {
      public void checkPermission(Permission perm) {
      }

      public void checkExit(int status) {
        throw new SecurityException("exit " + status);
      }
    });
    try {
      // The quit button is found by its icon, whose toString holds an image name containing
      // beenden.
      JButton quit = GuiTestSupport.find(main.getContentPane(), JButton.class,
          b -> b.getIcon() != null && b.getIcon().toString().contains("beenden")).get(0);
      // invokeAndWait runs the click to its end on the EDT, so the checks below see its effects;
      // the expected SecurityException is caught inside the task.
      SwingUtilities.invokeAndWait(() -> {
        try {
          quit.doClick();
        } catch (SecurityException expected) {
        }
      });
    } finally {
      System.setSecurityManager(null);
    }
    // The empty default makes a missing key fail the comparison instead of throwing.
    assertEquals("/tmp/archiv/db.cabs", Preferences.userNodeForPackage(frmMain.class).get("fobCache", ""));
    // Main.con_.c is the connection that the login opened; quitting must have closed it.
    assertTrue(Main.con_.c.isClosed());
    main.dispose();
  }
}
