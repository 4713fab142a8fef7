/*
 * One GUI test for the XML-Analyzer. It logs in with debug mode on and creates schema CABS with an
 * XXNUTZ table over the program's own connection. It then goes from the main menu's XML button
 * through frmXMLEdit to frmScriptAnalyzer and runs SCRIPT on CABS. Afterwards it checks the new
 * table's two columns in the catalog, and query.log and update_log.xml in the dbTool folder under
 * java.io.tmpdir.
 */
package dbtool.Forms;

import static dbtool.Modules.GuiTestSupport.answer;
import static dbtool.Modules.GuiTestSupport.clickIcon;
import static dbtool.Modules.GuiTestSupport.find;
import static dbtool.Modules.GuiTestSupport.waitForWindow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import dbtool.Modules.EditorTextArea;
import dbtool.Modules.Main;

import java.io.File;
import java.nio.file.Files;
import java.sql.ResultSet;
import java.sql.Statement;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** Job 9: the XML-Analyzer, opened from "XML-Scripte verwalten" of the main menu in debug mode. */
public class ScriptAnalyzerTest {
  /** A table script as pasted, its declaration on the same line as the TableDef. */
  static final String SCRIPT = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><TableDef TableName=\"KUNDE\">"
      + "<ColumnDef ColumnCount=\"2\"><Column cnr=\"1\" name=\"KDNR\" type=\"INT\">Nummer</Column>"
      + "<Column cnr=\"2\" name=\"NAME\" type=\"VARCHAR\" length=\"40\" null=\"True\">Name</Column></ColumnDef>"
      + "<PrimaryKeyDef><Column PKNummer=\"1\">KDNR</Column></PrimaryKeyDef></TableDef>";

  /** Before: a main menu that another test left open is not the one this login opens. */
  @Before
  @After
  public void close() throws Exception {
    // invokeAndWait disposes the windows on the EDT and returns only when that is done, so the
    // test starts and ends without open windows.
    SwingUtilities.invokeAndWait(() -> {
      for (java.awt.Window w : java.awt.Window.getWindows())
        w.dispose();
    });
  }

  @Test
  public void tableScriptCreatesTableInSchema() throws Exception {
    // The login is made with debug mode selected; the test then checks that the main menu's XML
    // button is visible.
    LoginTest.typeLogin("D", "analyzertest", "TESTER", "geheim", true);
    frmMain main = waitForWindow(frmMain.class);
    // Main.con_.c is the program's own connection, so the schema is made in the database the
    // analyzer works on.
    try (Statement s = Main.con_.c.createStatement()) {
      // an application schema: the update's special block adds the system user to XXNUTZ
      s.execute("CREATE SCHEMA CABS");
      s.execute("CREATE TABLE CABS.XXNUTZ (XXNNR INTEGER, XXNNAME VARCHAR(20), XXNTYP CHAR(1), XXNGRP INTEGER)");
    }
    JButton xml = find(main.getContentPane(), JButton.class,
        b -> b.getIcon() != null && b.getIcon().toString().contains("hauptmenue_xml")).get(0);
    assertTrue(xml.isVisible());
    SwingUtilities.invokeLater(xml::doClick);
    clickIcon(waitForWindow(frmXMLEdit.class).getContentPane(), "xmlAnalyze.png");
    frmScriptAnalyzer dlg = waitForWindow(frmScriptAnalyzer.class);
    SwingUtilities.invokeAndWait(() -> {
      // The second JComboBox of the dialog gets the schema CABS, and the first editor gets the
      // script text.
      find(dlg.getContentPane(), JComboBox.class, c -> true).get(1).setSelectedItem("CABS");
      find(dlg.getContentPane(), EditorTextArea.class, t -> true).get(0).setText(SCRIPT);
    });
    // The click is queued because the run first asks a yes/no question and then reports its end,
    // both answered below.
    SwingUtilities.invokeLater(() -> find(dlg.getContentPane(), JButton.class, b -> "Ausführen".equals(b.getText())).get(0).doClick());
    String confirm = answer(JOptionPane.YES_OPTION);
    assertTrue(confirm, confirm.contains("Tabellen-Definitions-Script wirklich auf dem Schema \"CABS\""));
    String done = answer(JOptionPane.OK_OPTION);
    assertTrue(done, done.contains("erfolgreich abgeschlossen"));

    // Two rows for KUNDE in QSYS2.SYSCOLUMNS show that the table was made with both Column
    // elements of the script.
    try (Statement s = Main.con_.c.createStatement();
         ResultSet rs = s.executeQuery("SELECT COUNT(*) FROM QSYS2.SYSCOLUMNS WHERE TABLE_SCHEMA = 'CABS' AND TABLE_NAME = 'KUNDE'")) {
      rs.next();
      assertEquals(2, rs.getInt(1));
    }
    File dbTool = new File(System.getProperty("java.io.tmpdir"), "dbTool");
    String log = Files.readString(new File(dbTool, "query.log").toPath());
    // The query log must hold the generated CREATE TABLE statement and no <FEHLER> mark.
    assertTrue(log, log.contains("CREATE TABLE CABS.KUNDE (") && !log.contains("<FEHLER>"));
    assertTrue(new File(dbTool, "update_log.xml").isFile());
  }
}
