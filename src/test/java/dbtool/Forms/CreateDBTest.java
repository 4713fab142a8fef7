/*
 * GUI tests for creating a database from an install archive. Each test builds an encrypted .cabs
 * archive from inline XML scripts, logs in and opens frmDB from the main menu. It then drives the
 * dialogs by clicking buttons and answering JOptionPane messages, and checks catalog tables, data
 * rows and the XML install log written next to the archive. Main.con_, set by the login, is what
 * rows() queries. @After disposes every window so the next test starts with none open. Order
 * matters: each answer() call must match the next message the program shows.
 */
package dbtool.Forms;

import static dbtool.Modules.GuiTestSupport.answer;
import static dbtool.Modules.GuiTestSupport.clickIcon;
import static dbtool.Modules.GuiTestSupport.find;
import static dbtool.Modules.GuiTestSupport.waitForWindow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.mivorio.cabs.crypt.Encryption;
import com.mivorio.cabs.xml.XMLTools;

import dbtool.Modules.GuiTestSupport;
import dbtool.Modules.Main;
import dbtool.Modules.Zip;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

import org.jdom.Element;
import org.jdom.xpath.XPath;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Job 5, "Neue Datenbank anlegen", from the main menu through frmDB and frmCreateDB on the stand-in (D). */
public class CreateDBTest {
  @Rule public TemporaryFolder tmp = new TemporaryFolder();

  static final String TABLES = "<Database name=\"CABS\">"
      + "<TableDef TableName=\"XXNUTZ\"><ColumnDef><Column cnr=\"1\" name=\"XXNNR\" type=\"INT\">Nummer</Column>"
      + "<Column cnr=\"2\" name=\"XXNNAME\" type=\"VARCHAR\" length=\"(30)\">Name</Column>"
      + "<Column cnr=\"3\" name=\"XXNTYP\" type=\"CHAR\" length=\"(1)\">Typ</Column>"
      + "<Column cnr=\"4\" name=\"XXNGRP\" type=\"INT\">Gruppe</Column></ColumnDef>"
      + "<PrimaryKeyDef><Column PKNummer=\"1\">XXNNR</Column></PrimaryKeyDef></TableDef>"
      + "<TableDef TableName=\"XXMAND\"><ColumnDef><Column cnr=\"1\" name=\"XXMNR\" type=\"INT\">Mandant</Column>"
      + "<Column cnr=\"2\" name=\"XXMSPERRE\" type=\"CHAR\" length=\"(1)\">Sperre</Column></ColumnDef>"
      + "<PrimaryKeyDef><Column PKNummer=\"1\">XXMNR</Column></PrimaryKeyDef></TableDef>"
      + "<TableDef TableName=\"KD$KUNDE\"><ColumnDef><Column cnr=\"1\" name=\"KDKNR\" type=\"INT\">Kunde</Column>"
      + "<Column cnr=\"2\" name=\"KDKNAME\" type=\"VARCHAR\" length=\"(40)\">Name</Column>"
      + "<Column cnr=\"3\" name=\"KDKNNR\" type=\"INT\" null=\"True\">Betreuer</Column>"
      + "<Column cnr=\"4\" name=\"KDKXZST\" type=\"TIMESTAMP\" null=\"True\">Zeit</Column>"
      + "<Column cnr=\"5\" name=\"KDKXNTZ\" type=\"VARCHAR\" length=\"(18)\" null=\"True\">Nutzer</Column>"
      + "<Column cnr=\"6\" name=\"KDKXART\" type=\"CHAR\" length=\"(1)\" null=\"True\">Art</Column>"
      + "<Column cnr=\"7\" name=\"KDKSTAT\" type=\"CHAR\" length=\"(1)\" default=\"'A'\">Status</Column>"
      + "<Column cnr=\"8\" name=\"KDKGBIS\" type=\"TIMESTAMP\" null=\"True\" default=\"'@@maxDate'\">Gültig bis</Column>"
      + "<Column cnr=\"9\" name=\"KDKMAND\" type=\"INT\" null=\"True\">Mandant</Column></ColumnDef>"
      + "<PrimaryKeyDef><Column PKNummer=\"1\">KDKNR</Column></PrimaryKeyDef>"
      + "<ForeignKeyDef><ForeignKey ForeignTable=\"XXNUTZ\"><Column FKNummer=\"1\" PK_Column=\"XXNNR\" FK_Column=\"KDKNNR\"/>"
      + "</ForeignKey><ForeignKey ForeignTable=\"XXMAND\"><Column FKNummer=\"1\" PK_Column=\"XXMNR\" FK_Column=\"KDKMAND\"/></ForeignKey></ForeignKeyDef>"
      + "<IndexDef><Index Name=\"KDKIDX1\" Order=\"ASC\"><Column IdxNummer=\"1\">KDKNAME</Column></Index>"
      + "<Index Name=\"KDKIDX2\" Order=\"ASC\"><Column IdxNummer=\"1\">KDKMAND</Column></Index></IndexDef></TableDef>"
      // keyed by text, without the four status columns, numbered by its insert trigger
      + "<TableDef TableName=\"KD$PAR\"><ColumnDef><Column cnr=\"1\" name=\"KDAKEY\" type=\"VARCHAR\" length=\"(10)\">Schlüssel</Column>"
      + "<Column cnr=\"2\" name=\"KDANR\" type=\"INT\" null=\"True\">Nummer</Column>"
      + "<Column cnr=\"3\" name=\"KDAWERT\" type=\"CLOB\" null=\"True\">Wert</Column></ColumnDef>"
      + "<PrimaryKeyDef><Column PKNummer=\"1\">KDAKEY</Column></PrimaryKeyDef></TableDef>"
      + "<TableDef TableName=\"KDPROT\"><ColumnDef><Column cnr=\"1\" name=\"KDPKEY\" type=\"INT\">Kunde</Column>"
      + "<Column cnr=\"2\" name=\"KDPTEXT\" type=\"VARCHAR\" length=\"(40)\" null=\"True\">Text</Column></ColumnDef></TableDef>"
      // keyed by a TIMESTAMP column that stays TIMESTAMP on D (name ends in ZST)
      + "<TableDef TableName=\"KDZEIT\"><ColumnDef><Column cnr=\"1\" name=\"KDZZST\" type=\"TIMESTAMP\">Zeit</Column>"
      + "<Column cnr=\"2\" name=\"KDZTEXT\" type=\"VARCHAR\" length=\"(20)\" null=\"True\">Text</Column></ColumnDef>"
      + "<PrimaryKeyDef><Column PKNummer=\"1\">KDZZST</Column></PrimaryKeyDef></TableDef>"
      + "</Database>";

  /** The scripts of an install archive for schema-independent D databases (@@Database is the schema). */
  static final String[][] SCRIPTS = {
    {"ctrl/install.xml", "<root><Database id=\"D\"><Command id=\"0\" num=\"0\" type=\"createDB\">CABS</Command>"
        + "<Command id=\"0\" num=\"1\" type=\"createDBS\">CABS.cdat</Command>"
        + "<Command id=\"0\" num=\"2\" type=\"createTR\">CABS_t.cdat</Command>"
        + "<Command id=\"0\" num=\"3\" type=\"createSP\">CABS_p.cdat</Command>"
        + "<Command id=\"0\" num=\"4\" type=\"insertData\">CABS_dat.xdat</Command>"
        + "<Command id=\"0\" num=\"5\" type=\"executeSQL\">UPDATE @@Database.KD$KUNDE SET KDKNNR = 1 WHERE KDKNR = 2</Command>"
        + "<Command id=\"0\" num=\"6\" type=\"executeSQL\">DROP TABLE @@Database.GIBTESNICHT</Command>"
        + "</Database></root>"},
    {"data/CABS.xml", TABLES},
    {"data/CABS_t.xml", "<root><Database id=\"D\"><TriggerDef><Trigger name=\"KDK_T_LOG\" table=\"KD$KUNDE\">"
        + "CREATE TRIGGER @@Database.KDK_T_LOG AFTER INSERT ON @@Database.KD$KUNDE REFERENCING NEW AS N FOR EACH ROW"
        + " MODE DB2SQL BEGIN ATOMIC INSERT INTO @@Database.KDPROT (KDPKEY, KDPTEXT) VALUES (N.KDKNR, N.KDKNAME); END"
        + "</Trigger></TriggerDef></Database></root>"},
    {"data/CABS_p.xml", "<root><Database id=\"D\"><StoredProceduresDef><StoredProcedure name=\"KDK_ANZAHL\">"
        + "CREATE PROCEDURE @@Database.KDK_ANZAHL (OUT ANZ INTEGER) LANGUAGE SQL READS SQL DATA"
        + " BEGIN SELECT COUNT(*) INTO ANZ FROM @@Database.KD$KUNDE; END</StoredProcedure></StoredProceduresDef></Database></root>"},
    {"data/CABS_dat.xml", "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<root>"
        + "<createData TableName=\"KD$KUNDE\" update=\"false\"><Column name=\"KDKNR\">1</Column>"
        + "<Column name=\"KDKNAME\">Müller &amp; Söhne</Column><Column name=\"KDKNNR\">2</Column><Column name=\"KDKSTAT\">A</Column></createData>"
        + "<createData TableName=\"KD$KUNDE\" update=\"false\"><Column name=\"KDKNR\">2</Column>"
        + "<Column name=\"KDKNAME\">O'Neil</Column><Column name=\"KDKNNR\"/><Column name=\"KDKSTAT\">A</Column></createData>"
        + "<createData TableName=\"XXMAND\" update=\"false\"><Column name=\"XXMNR\">100</Column>"
        + "<Column name=\"XXMSPERRE\">J</Column></createData>"
        + "<createData TableName=\"KDZEIT\" update=\"false\"><Column name=\"KDZZST\">01.02.2024 10:20:30</Column>"
        + "<Column name=\"KDZTEXT\">Beginn</Column></createData>"
        + "<createData TableName=\"KD$PAR\" update=\"false\"><Column name=\"KDAKEY\">A$1</Column><Column name=\"KDAWERT\">alt</Column></createData>"
        + "<createData TableName=\"KD$PAR\" update=\"true\"><Column name=\"KDAKEY\">A$1</Column><Column name=\"KDAWERT\">C:\\temp 5$</Column></createData>"
        + "</root>\n"}};

  /**
   * Writes scripts (path below the folder, text) into dir/scripts and packs them the way
   * "XML-Scripte verwalten" does: ctrl/*.xml into .cins and data/*.xml into .cdat with
   * saveXMLwithEncryption, data files named *_dat.xml into .xdat with encryptDataFile, the lot
   * zipped with Zip.createZip and encrypted into dir/db.cabs, which is returned.
   */
  static File buildArchive(File dir, String[][] scripts) throws Exception {
    File src = new File(dir, "scripts"), pack = new File(dir, "pack");
    XMLTools x = new XMLTools();
    for (String[] s : scripts) {
      File f = new File(src, s[0]);
      f.getParentFile().mkdirs();
      Files.writeString(f.toPath(), s[1]);
      String base = new File(pack, s[0].substring(0, s[0].lastIndexOf('.'))).getPath();
      new File(base).getParentFile().mkdirs();
      // Control and table scripts are parsed first, so a malformed one fails here. Data files are
      // encrypted byte for byte, keeping their XML declaration and line breaks.
      if (s[0].startsWith("ctrl/"))
        x.saveXMLwithEncryption(x.readXML(f.getPath()), base + ".cins");
      else if (base.endsWith("_dat"))
        XMLTools.encryptDataFile(f.getPath(), base + ".xdat");
      else
        x.saveXMLwithEncryption(x.readXML(f.getPath()), base + ".cdat");
    }
    // The zip lands in pack/db.cabs and is skipped while packing. Only the ctrl and data folders
    // lie below pack, so every entry name starts with ctrl/ or data/.
    new Zip().createZip(pack.getPath(), "cabs", true);
    File archive = new File(dir, "db.cabs");
    // The zip is then encrypted once more as a whole, so db.cabs in dir is the ciphertext of a zip
    // of encrypted files.
    try (var in = new FileInputStream(new File(pack, "db.cabs")); var out = new FileOutputStream(archive)) {
      Encryption.getInstance().encryptStream(in, out);
    }
    return archive;
  }

  /** Presses "Neue Datenbank anlegen" in main and picks archive; returns frmDB. */
  static frmDB openFrmDB(frmMain main, File archive) throws Exception {
    clickIcon(main.getContentPane(), "hauptmenue_neu.png");
    GuiTestSupport.approve(archive);
    return waitForWindow(frmDB.class);
  }

  @After
  public void close() {
    // Disposing every window, including dialogs left open by a failed assertion, keeps one test's
    // windows from being found by the next test's find or waitForWindow.
    for (java.awt.Window w : java.awt.Window.getWindows())
      w.dispose();
  }

  /**
   * Each row's values are trimmed and joined with |, so CHAR padding disappears and SQL NULL
   * becomes the text null. For example, a row (2, 'O''Neil  ') becomes 2|O'Neil.
   */
  private static List<String> rows(String sql) throws Exception {
    List<String> out = new ArrayList<>();
    // Uses the connection that the login stored in Main.con_, so a test must log in before calling
    // this.
    try (Statement s = Main.con_.c.createStatement(); ResultSet rs = s.executeQuery(sql)) {
      while (rs.next()) {
        StringBuilder b = new StringBuilder();
        for (int i = 1; i <= rs.getMetaData().getColumnCount(); i++)
          b.append(i > 1 ? "|" : "").append(rs.getString(i) == null ? null : rs.getString(i).trim());
        out.add(b.toString());
      }
    }
    return out;
  }

  /** Answers each message until frmCreateDB or frmUpdateDB has closed; returns their texts. */
  static List<String> answerUntilClosed() throws Exception {
    List<String> messages = new ArrayList<>();
    // Polls up to 400 times at 50 ms each, about 20 seconds, and stops as soon as neither
    // frmCreateDB nor frmUpdateDB is visible.
    for (int i = 0; i < 400 && Arrays.stream(java.awt.Window.getWindows()).anyMatch(w -> (w instanceof frmCreateDB || w instanceof frmUpdateDB) && w.isVisible()); i++) {
      // Answers only when a visible window contains a JOptionPane, confirming it with OK and
      // keeping its text.
      if (Arrays.stream(java.awt.Window.getWindows()).anyMatch(w -> w.isVisible() && !find(w, JOptionPane.class, x -> true).isEmpty()))
        messages.add(answer(JOptionPane.OK_OPTION));
      Thread.sleep(50);
    }
    return messages;
  }

  /** aktion:error of every message in the log. */
  private static List<String> log(File logFile) throws Exception {
    List<String> out = new ArrayList<>();
    // Only the Database element named CABS is searched, in document order, so entries logged for
    // other databases are not returned.
    for (Object o : XPath.selectNodes(new XMLTools().readXML(logFile.getPath()), "/root/Database[@name='CABS']/message"))
      out.add(((Element) o).getAttributeValue("aktion") + ":" + ((Element) o).getAttributeValue("error"));
    return out;
  }

  @Test
  public void archiveCreatesDatabaseWithTablesKeysTriggersProcedureDataAndLog() throws Exception {
    // The archive lies in the temporary root, which is also where the install log, query.log and
    // the res folder are expected afterwards.
    File archive = buildArchive(tmp.getRoot(), SCRIPTS);
    frmMain main = LoginTest.login("createtest", "TESTER", "geheim");
    frmDB dlg = openFrmDB(main, archive);
    JTable tab = find(dlg.getContentPane(), JTable.class, t -> true).get(0);
    assertEquals("[Name, Schema, ASP-Nr.]", List.of(tab.getColumnName(0), tab.getColumnName(1), tab.getColumnName(2)).toString());
    // One row per database in install.xml: name CABS, a schema that starts out equal to the name,
    // and ASP number 1.
    assertEquals("CABS|CABS|1", tab.getValueAt(0, 0) + "|" + tab.getValueAt(0, 1) + "|" + tab.getValueAt(0, 2));
    // Changing the schema to MUSTER checks that @@Database in every script is replaced by the
    // edited schema and not by the database name. All queries below look in MUSTER.
    SwingUtilities.invokeAndWait(() -> tab.setValueAt("MUSTER", 0, 1));

    AbstractButton weiter = find(dlg.getContentPane(), AbstractButton.class, b -> "Weiter".equals(b.getText())).get(0);
    // invokeLater is used because the click opens modal dialogs that would block invokeAndWait.
    // The answers below close them in order: the note about connections, the Yes to create, and
    // the final success message.
    SwingUtilities.invokeLater(weiter::doClick);
    assertTrue(answer(JOptionPane.OK_OPTION).contains("Verbindungen"));
    assertTrue(answer(JOptionPane.YES_OPTION).contains("Sollen die Datenbanken jetzt angelegt werden?"));
    String done = answer(JOptionPane.OK_OPTION);
    File logFile = new File(tmp.getRoot(), "install_log.xml");
    // The success message must name the log file, which is written into the archive's folder as
    // install_log.xml.
    assertTrue(done, done.contains("erfolgreich abgeschlossen") && done.contains(logFile.getPath()));

    assertEquals("[KD$KUNDE, KD$PAR, KDPROT, KDZEIT, XXMAND, XXNUTZ]", rows("SELECT TABLE_NAME FROM QSYS2.SYSTABLES WHERE TABLE_SCHEMA = 'MUSTER' ORDER BY 1").toString());
    // KD$KUNDE contributes two foreign keys. KDPROT has no primary key and so no row.
    assertEquals("[KD$KUNDE|FOREIGN KEY, KD$KUNDE|FOREIGN KEY, KD$KUNDE|PRIMARY KEY, KD$PAR|PRIMARY KEY, KDZEIT|PRIMARY KEY, XXMAND|PRIMARY KEY, XXNUTZ|PRIMARY KEY]", rows("SELECT TABLE_NAME, CONSTRAINT_TYPE FROM QSYS2.SYSCST"
        + " WHERE TABLE_SCHEMA = 'MUSTER' ORDER BY 1, 2").toString());
    assertEquals("[KDKIDX1|KDKNAME, KDKIDX2|KDKMAND]", rows("SELECT INDEX_NAME, COLUMN_NAME FROM INFORMATION_SCHEMA.SYSTEM_INDEXINFO"
        + " WHERE TABLE_SCHEM = 'MUSTER' AND INDEX_NAME LIKE 'KDKIDX%' ORDER BY 1").toString());
    // Besides the scripted KDK_T_LOG, the program adds triggers of its own: KDK_T_INS and
    // KDK_T_UPD for KD$KUNDE, and only KDA_T_INS for KD$PAR.
    assertEquals("[KDA_T_INS|KD$PAR, KDK_T_INS|KD$KUNDE, KDK_T_LOG|KD$KUNDE, KDK_T_UPD|KD$KUNDE]", rows("SELECT TRIGGER_NAME, EVENT_OBJECT_TABLE"
        + " FROM QSYS2.SYSTRIGGERS WHERE TRIGGER_SCHEMA = 'MUSTER' AND EVENT_OBJECT_TABLE LIKE 'KD$%' ORDER BY 1").toString());
    assertEquals("[KDK_ANZAHL]", rows("SELECT SPECIFIC_NAME FROM QSYS2.SYSROUTINES WHERE SPECIFIC_SCHEMA = 'MUSTER'").toString());
    assertEquals("[1|Müller & Söhne|2|I|A|9999-12-31, 2|O'Neil|1|U|A|9999-12-31]",
        rows("SELECT KDKNR, KDKNAME, KDKNNR, KDKXART, KDKSTAT, KDKGBIS FROM MUSTER.KD$KUNDE ORDER BY 1").toString());
    // The German-format text in the data script is stored as a TIMESTAMP with microseconds.
    assertEquals("[2024-02-01 10:20:30.000000|Beginn]", rows("SELECT * FROM MUSTER.KDZEIT").toString());
    // The second createData, with update true, replaces the value of key A$1, while KDANR holds 1
    // although no script sets it. The $ and the backslash in the value must survive unchanged.
    assertEquals("[A$1|1|C:\\temp 5$]", rows("SELECT * FROM MUSTER.KD$PAR").toString()); // updated by its text key
    // KDPROT holds one row per inserted customer, written by the scripted trigger with the name as
    // it was inserted.
    assertEquals("[1|Müller & Söhne, 2|O'Neil]", rows("SELECT KDPKEY, KDPTEXT FROM MUSTER.KDPROT ORDER BY 1").toString());
    // No script gives XXNUTZ data, so both rows come from the program itself. User 2 is the one
    // that customer 1's KDKNNR references.
    assertEquals("[1|SYSTEM|G|0, 2|SYSTEM|U|1]", rows("SELECT * FROM MUSTER.XXNUTZ ORDER BY 1").toString());
    // The data script inserted this row with XXMSPERRE J.
    assertEquals("[100|N]", rows("SELECT * FROM MUSTER.XXMAND").toString()); // Verfuegbarkeitssperre released

    List<String> log = log(logFile);
    // executeSQL:1 is the DROP of the nonexistent GIBTESNICHT. Its failure is logged, and the run
    // still goes on to the statistics update.
    assertEquals(log.toString(), List.of("createDB:0", "createDBS:0", "createDBS:0", "createDBS:0", "createDBS:0", "createDBS:0", "createDBS:0", "createDBS:0",
        "createDBS:0", "createDBS:0", "createDBS:0", "createDBS:0", "createDBS:0", "createTR:0", "createSP:0", "createData:0", "createData:0", "createData:0",
        "createData:0", "createData:0", "createData:0",
        "executeSQL:0", "executeSQL:1", "aktualStatistics:0"), log);
    // The resources for viewing the log are copied next to it.
    assertTrue(new File(tmp.getRoot(), "res/log.xsl").isFile() && new File(tmp.getRoot(), "res/logo.png").isFile());
    assertTrue(Files.readString(new File(tmp.getRoot(), "query.log").toPath()).startsWith("-- query.log erstellt am "));
  }

  /** A database without its createDB command is reported and ends the run; the next one is not touched. */
  @Test
  public void databaseWithoutItsCreateCommandStopsTheRun() throws Exception {
    // The first database, id 0, has only an executeSQL and no createDB. The second, id 1, does
    // have one.
    File archive = buildArchive(tmp.getRoot(), new String[][] {{"ctrl/install.xml", "<root><Database id=\"D\">"
        + "<Command id=\"0\" num=\"0\" type=\"executeSQL\">DELETE FROM @@Database.XXNUTZ</Command>"
        + "<Command id=\"1\" num=\"0\" type=\"createDB\">ZWEI</Command></Database></root>"}});
    frmDB dlg = openFrmDB(LoginTest.login("createstop", "TESTER", "geheim"), archive);
    SwingUtilities.invokeLater(find(dlg.getContentPane(), AbstractButton.class, b -> "Weiter".equals(b.getText())).get(0)::doClick);
    // The note about connections is answered without checking its text.
    answer(JOptionPane.OK_OPTION);
    assertTrue(answer(JOptionPane.YES_OPTION).contains("Sollen die Datenbanken jetzt angelegt werden?"));
    waitForWindow(frmCreateDB.class);
    // Exactly one error is reported, and nothing of either database appears in the log.
    List<String> errors = answerUntilClosed();
    assertTrue(errors.toString(), errors.size() == 1 && errors.get(0).contains("Beim Lesen der Datenbank-Angaben ist ein Fehler aufgetreten!"));
    assertEquals(0, XPath.selectNodes(new XMLTools().readXML(new File(tmp.getRoot(), "install_log.xml").getPath()), "/root/Database").size());
  }

  /**
   * S, logged in through the login window: frmDB has a column for each value, and "Weiter" first
   * shows the other sessions (job 7). "Abbrechen" stays in frmDB with nothing done, "Fortfahren"
   * goes on to the creation, whose CREATE DATABASE the stand-in refuses and the log records.
   */
  @Test
  public void sqlServerTableHasAColumnPerValueAndShowsLoggedOnUsers() throws Exception {
    // The same scripts with every id="D" turned into id="S", so the install takes the S branch.
    File archive = buildArchive(tmp.getRoot(), Arrays.stream(SCRIPTS)
        .map(s -> new String[] {s[0], s[1].replace("id=\"D\"", "id=\"S\"")}).toArray(String[][]::new));
    frmMain main = LoginTest.login("S", "createtests", "TESTER", "geheim");
    assertTrue(Main.isAdmin);
    frmDB dlg = openFrmDB(main, archive);
    JTable tab = find(dlg.getContentPane(), JTable.class, t -> true).get(0);
    // Eleven columns, one per S setting, against the three columns of the D table in the first
    // test.
    assertEquals(11, tab.getColumnCount());
    // Editing runs on the event thread, and stopCellEditing commits the editor's value without any
    // typing.
    SwingUtilities.invokeAndWait(() -> tab.editCellAt(0, 5));
    SwingUtilities.invokeAndWait(() -> tab.getCellEditor().stopCellEditing());
    assertEquals("10 %", tab.getValueAt(0, 5)); // opening a size cell keeps number and unit
    assertEquals("Schema=CABS Daten-Dateipfad=C:\\MSSQL\\Data Log-Wachstum=10 % DLL-Pfad=C:\\MSSQL\\Binn", tab.getColumnName(1) + "="
        + tab.getValueAt(0, 1) + " " + tab.getColumnName(2) + "=" + tab.getValueAt(0, 2) + " " + tab.getColumnName(9) + "="
        + tab.getValueAt(0, 9) + " " + tab.getColumnName(10) + "=" + tab.getValueAt(0, 10));
    for (int col : new int[] {2, 6, 10}) { // client folders that "Weiter" creates
      String dir = tmp.newFolder("d$" + col).getPath(); // a $ as in an administrative share
      // Set on the event thread through invokeAndWait so the table holds the new path before
      // Weiter is clicked.
      SwingUtilities.invokeAndWait(() -> tab.setValueAt(dir, 0, col));
    }
    AbstractButton weiter = find(dlg.getContentPane(), AbstractButton.class, b -> "Weiter".equals(b.getText())).get(0);
    // A second connection keeps one extra session open while the sessions dialog is read. It is
    // closed before frmDB is checked.
    try (Connection other = DriverManager.getConnection("jdbc:sqlserver://createtests", "TESTER", "geheim")) {
      SwingUtilities.invokeLater(weiter::doClick);
      frmLoggedOnUsers users = waitForWindow(frmLoggedOnUsers.class);
      JTable sessions = find(users.getContentPane(), JTable.class, t -> true).get(0);
      ResultSet count = other.createStatement().executeQuery("SELECT COUNT(*) FROM INFORMATION_SCHEMA.SYSTEM_SESSIONS");
      count.next();
      assertEquals(count.getInt(1) - 1, sessions.getRowCount()); // all but the program's own
      assertEquals("sleeping|localhost|java", sessions.getValueAt(0, 0) + "|" + sessions.getValueAt(0, 1) + "|" + sessions.getValueAt(0, 2));
      // Abbrechen must leave frmDB open and start nothing, which the half-second wait and the
      // missing log file confirm below.
      GuiTestSupport.click(users.getContentPane(), "Abbrechen");
    }
    Thread.sleep(500);
    assertTrue(dlg.isVisible() && !new File(tmp.getRoot(), "install_log.xml").exists());

    // A second click opens the sessions dialog again, and Fortfahren lets the creation start.
    SwingUtilities.invokeLater(weiter::doClick);
    GuiTestSupport.click(waitForWindow(frmLoggedOnUsers.class).getContentPane(), "Fortfahren");
    assertTrue(answer(JOptionPane.YES_OPTION).contains("Sollen die Datenbanken jetzt angelegt werden?"));
    waitForWindow(frmCreateDB.class);
    List<String> errors = answerUntilClosed(); // the program's own messages of what the stand-in refuses
    // Every message must be one of the program's error reports. How many appear depends on how
    // many steps fail after the refused CREATE DATABASE.
    assertTrue(errors.toString(), !errors.isEmpty() && errors.stream().allMatch(e -> e.contains("ist ein Fehler aufgetreten!")));
    assertEquals("createDB:4", log(new File(tmp.getRoot(), "install_log.xml")).get(0)); // CREATE DATABASE refused
  }
}
