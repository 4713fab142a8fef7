/*
 * Stores "D" as the login form's database type in user preferences, then starts Main without
 * arguments on a daemon thread. It checks that the login window shows the host label
 * readParameterName gives for that type.
 */
package dbtool.Modules;

import static org.junit.Assert.assertTrue;

import dbtool.Forms.frmLoginNeu;

import java.util.List;
import java.util.prefs.Preferences;

import org.junit.Test;

public class StartTest {

  @Test
  public void startShowsLoginWithServerLabelsFromDbdf() throws Exception {
    Preferences.userNodeForPackage(frmLoginNeu.class).put("dbtype", "D");
    Thread start = new Thread(() -> Main.main(new String[0]));
    start.setDaemon(true);
    start.start();
    frmLoginNeu login = GuiTestSupport.waitForWindow(frmLoginNeu.class);
    List<String> labels = GuiTestSupport.labels(login.getContentPane());
    assertTrue(labels.toString(), labels.contains(login.readParameterName("D", "host", "name")));
    login.dispose();
  }
}
