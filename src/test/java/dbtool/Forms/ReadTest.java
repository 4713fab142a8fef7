/*
 * GUI tests for reading a database into an archive. open logs in through LoginTest, runs setup SQL
 * over its own JDBC connection and opens frmAnz from the main menu. check and list tick entries in
 * frmAnz's CheckBoxJLists, finish sets the target folder and queues the Fertigstellen click, and
 * answer confirms each message in the order the dialogs appear. readsSchemaIntoArchive then
 * decrypts and unzips db.cabs, inspects its XML files with XPath, and replays the archived trigger
 * and procedure texts on the database. close disposes every window after each test, so
 * waitForWindow never finds a form from an earlier test.
 */
package dbtool.Forms;

import static dbtool.Modules.GuiTestSupport.answer;
import static dbtool.Modules.GuiTestSupport.choose;
import static dbtool.Modules.GuiTestSupport.find;
import static dbtool.Modules.GuiTestSupport.waitForWindow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.mivorio.cabs.crypt.Encryption;
import com.mivorio.cabs.xml.XMLTools;

import dbtool.Modules.CheckBoxJList;
import dbtool.Modules.FileOpenBox;
import dbtool.Modules.Zip;

import java.awt.Window;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Stream;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.ListModel;
import javax.swing.SwingUtilities;

import org.jdom.Element;
import org.jdom.xpath.XPath;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Job 4, "Datenbank auslesen": frmMain, frmAnz, frmProzess, then the archive db.cabs. */
public class ReadTest {
  /**
   * A fresh folder per test gives each run empty target folders and room to unpack the archive.
   */
  @Rule public TemporaryFolder tmp = new TemporaryFolder();

  /** A schema CABS as the application has it: clients, tables with keys, an index, triggers, a procedure, rows. */
  static final String[] SCHEMA = {
    "CREATE SCHEMA CABS",
    "CREATE TABLE CABS.XXMAND (XXMNR INTEGER NOT NULL, XXMBEZ VARCHAR(40), CONSTRAINT PK_XXMAND PRIMARY KEY (XXMNR))",
    "CREATE TABLE CABS.KUNDE (KUNXMNR INTEGER NOT NULL, KUNNR INTEGER NOT NULL, KUNNAME VARCHAR(40),"
        + " CONSTRAINT PK_KUNDE PRIMARY KEY (KUNXMNR, KUNNR))",
    "CREATE TABLE CABS.AUFTRAG (AUFXMNR INTEGER NOT NULL, AUFNR INTEGER NOT NULL, AUFKUNNR INTEGER,"
        + " AUFBETRAG DECIMAL(15,2), CONSTRAINT PK_AUFTRAG PRIMARY KEY (AUFXMNR, AUFNR),"
        + " CONSTRAINT FK_AUFTRAG_KUNDE FOREIGN KEY (AUFXMNR, AUFKUNNR) REFERENCES CABS.KUNDE (KUNXMNR, KUNNR))",
    "CREATE INDEX CABS.AUF_KUNDE ON CABS.AUFTRAG (AUFKUNNR)",
    // refers to itself and to XXMAND, a table without a client column
    "CREATE TABLE CABS.KONTO (KTOXMNR INTEGER NOT NULL, KTONR INTEGER NOT NULL, KTOOBER INTEGER, CONSTRAINT PK_KONTO PRIMARY KEY (KTOXMNR, KTONR),"
        + " CONSTRAINT FK_KONTO_KONTO FOREIGN KEY (KTOXMNR, KTOOBER) REFERENCES CABS.KONTO (KTOXMNR, KTONR),"
        + " CONSTRAINT FK_KONTO_XXMAND FOREIGN KEY (KTOXMNR) REFERENCES CABS.XXMAND (XXMNR))",
    "CREATE TABLE CABS.PROTOKOLL (PROXMNR INTEGER NOT NULL, PROZEIT TIMESTAMP, PROTEXT CLOB(1K))", // no key
    "CREATE TRIGGER CABS.KUN_T_INS NO CASCADE BEFORE INSERT ON CABS.KUNDE REFERENCING NEW AS N"
        + " FOR EACH ROW MODE DB2SQL BEGIN ATOMIC SET N.KUNNAME = COALESCE(N.KUNNAME, 'unbekannt'); END",
    "CREATE TRIGGER CABS.AUF_T_UPD AFTER UPDATE OF AUFBETRAG ON CABS.AUFTRAG REFERENCING OLD AS O NEW AS N"
        + " FOR EACH ROW MODE DB2SQL BEGIN ATOMIC INSERT INTO CABS.PROTOKOLL VALUES (N.AUFXMNR, CURRENT TIMESTAMP, 'Betrag'); END",
    "CREATE PROCEDURE CABS.KUNDE_NEU (IN P_NR INTEGER, IN P_NAME VARCHAR(40)) LANGUAGE SQL MODIFIES SQL DATA"
        + " BEGIN INSERT INTO CABS.KUNDE (KUNXMNR, KUNNR, KUNNAME) VALUES (100, P_NR, P_NAME); END",
    "INSERT INTO CABS.XXMAND VALUES (1, 'Landesvorlage'), (100, 'Musterfirma'), (200, 'Andere')",
    "INSERT INTO CABS.KUNDE VALUES (0, 1, 'Vorlage'), (100, 1, 'Meier & Co'), (100, 2, 'Schulz'), (200, 1, 'Fremd')",
    "INSERT INTO CABS.AUFTRAG VALUES (100, 7, 2, 12.50)",
    "INSERT INTO CABS.PROTOKOLL VALUES (100, '2024-03-01-12.30.45.000000', 'Anlage <neu>')"};

  @After
  public void close() {
    for (Window w : Window.getWindows())
      w.dispose();
  }

  /**
   * Ticks only the first item whose text starts with prefix, and only once, since a second call on
   * the same item would untick it again; when no item matches it throws AssertionError naming the
   * prefix.
   */
  private static void check(CheckBoxJList list, String prefix) throws Exception {
    ListModel<?> m = list.getModel();
    for (int i = 0; i < m.getSize(); i++)
      if (String.valueOf(m.getElementAt(i)).startsWith(prefix)) {
        // at is an effectively final copy of i, which the lambda needs because i changes.
        int at = i;
        SwingUtilities.invokeAndWait(() -> list.setSelectionInterval(at, at)); // a click toggles the item
        return;
      }
    throw new AssertionError(prefix + " fehlt in der Liste");
  }

  /**
   * frmAnz has several lists that can be told apart only by their items, so the first list holding
   * an item that starts with item is taken; get(0) throws IndexOutOfBoundsException when no list
   * has one.
   */
  private static CheckBoxJList list(frmAnz anz, String item) {
    return find(anz.getContentPane(), CheckBoxJList.class, l -> {
      for (int i = 0; i < l.getModel().getSize(); i++)
        if (String.valueOf(l.getModel().getElementAt(i)).startsWith(item))
          return true;
      return false;
    }).get(0);
  }

  private static List<?> nodes(Object doc, String xpath) throws Exception {
    // Runs the JDOM XPath on the given document or element and returns every match in document
    // order, or an empty list.
    return XPath.selectNodes(doc, xpath);
  }

  /** Logs in on host, runs the statements and opens "Datenbank auslesen" from the main menu. */
  private static frmAnz open(String host, String... sql) throws Exception {
    frmMain main = LoginTest.login(host, "TESTER", "geheim");
    // The setup SQL runs after the login, on a second connection to the same host, and always
    // before frmAnz is opened, so the form lists what it created.
    try (Connection c = DriverManager.getConnection("jdbc:as400://" + host, "TESTER", "geheim");
         Statement s = c.createStatement()) {
      for (String q : sql)
        s.execute(q);
    }
    JButton read = find(main.getContentPane(), JButton.class,
        b -> b.getIcon() != null && b.getIcon().toString().contains("auslesen")).get(0);
    // The click is queued because it opens frmAnz, and the test thread must be free to wait for
    // that window.
    SwingUtilities.invokeLater(read::doClick);
    return waitForWindow(frmAnz.class);
  }

  /** Chooses dir as Zielpfad and clicks "Fertigstellen" (off the EDT, as it runs a modal dialog). */
  private static void finish(frmAnz anz, File dir) throws Exception {
    // b -> true takes the first FileOpenBox of the form as the Zielpfad field.
    choose(find(anz.getContentPane(), FileOpenBox.class, b -> true).get(0), dir);
    SwingUtilities.invokeLater(() -> find(anz.getContentPane(), JButton.class,
        b -> "Fertigstellen".equals(b.getText())).get(0).doClick());
  }

  @Test
  public void readsSchemaIntoArchive() throws Exception {
    frmAnz anz = open("readtest", SCHEMA);
    check(list(anz, "CABS"), "CABS");
    // In the list found by its 10 - entry, the entry starting with 90 - is ticked.
    check(list(anz, "10 - "), "90 - ");
    JTable clients = find(anz.getContentPane(), JTable.class, t -> true).get(0);
    assertEquals(3, clients.getRowCount()); // <100, 100, 200
    // Column 1 holds the client number as text; row 1 is client 100, between the row for clients
    // below 100 and client 200.
    assertEquals("100", clients.getValueAt(1, 1));
    // Row 1 is ticked in column 0 and given 300 in column 3, and the box for tables without a
    // client column is ticked; the data checks below trace the effect: client 100's rows come back
    // with 300, client 0's row stays, client 200's row is left out, and XXMAND keeps all three
    // rows.
    SwingUtilities.invokeAndWait(() -> {
      clients.setValueAt(Boolean.TRUE, 1, 0);
      clients.setValueAt("300", 1, 3);
      find(anz.getContentPane(), JCheckBox.class, b -> b.getText().startsWith("Tabellen ohne")).get(0).setSelected(true);
    });
    File dir = tmp.newFolder("ziel");
    // A file in the target folder makes the program ask before it uses the folder; after the YES
    // answer only db.cabs may remain, so the old file must have been removed.
    Files.writeString(new File(dir, "notiz.txt").toPath(), "alt");
    finish(anz, dir);
    // answer sets the given option on the next open message and returns its text, so the calls
    // must follow the order in which the dialogs appear.
    String notEmpty = answer(JOptionPane.YES_OPTION);
    assertTrue(notEmpty, notEmpty.contains("Der angegebene Zielpfad ist nicht leer!"));
    String done = answer(JOptionPane.OK_OPTION);
    assertTrue(done, done.contains("Die Datenbanken wurden erfolgreich ausgelesen"));
    assertEquals(List.of("db.cabs"), List.of(dir.list()));

    // unpack as job 8 does
    File zip = new File(tmp.getRoot(), "db.zip"), out = tmp.newFolder("out");
    // db.cabs is an encrypted zip: decryptStream writes the plain zip, and Zip unpacks it into
    // out.
    try (FileInputStream in = new FileInputStream(new File(dir, "db.cabs")); FileOutputStream o = new FileOutputStream(zip)) {
      Encryption.getInstance().decryptStream(in, o);
    }
    new Zip().unpackZipToAbsolutePath(zip.getPath(), out.getPath());
    assertEquals(List.of("data"), List.of(out.list()));
    // File.list has no fixed order, hence the sort; as read below, CABS.cdat holds the tables, _t
    // the triggers, _p the procedures and _dat.xdat the rows.
    assertEquals(List.of("CABS.cdat", "CABS_dat.xdat", "CABS_p.cdat", "CABS_t.cdat"),
        List.of(new File(out, "data").list()).stream().sorted().toList());
    XMLTools x = new XMLTools();
    Object tables = x.readXMLwithEncryption(new File(out, "data/CABS.cdat").getPath());
    // Five TableDefs: XXMAND, KUNDE, AUFTRAG, KONTO and PROTOKOLL, the last one without a key.
    assertEquals(5, nodes(tables, "/Database[@name='CABS']/TableDef").size());
    assertEquals(2, nodes(tables, "//TableDef[@TableName='KUNDE']/PrimaryKeyDef/Column").size());
    assertEquals(1, nodes(tables, "//TableDef[@TableName='AUFTRAG']/ForeignKeyDef/ForeignKey[@ForeignTable='KUNDE']").size());
    assertEquals(List.of("AUF_KUNDE"), nodes(tables, "//Index").stream().map(e -> ((Element) e).getAttributeValue("Name")).toList());
    // Triggers and procedures sit under a Database element with id D, the type that the login
    // used.
    List<?> triggers = nodes(x.readXMLwithEncryption(new File(out, "data/CABS_t.cdat").getPath()), "/root/Database[@id='D']/TriggerDef/Trigger");
    List<?> procs = nodes(x.readXMLwithEncryption(new File(out, "data/CABS_p.cdat").getPath()), "/root/Database[@id='D']/StoredProceduresDef/StoredProcedure");
    assertEquals(2, triggers.size());
    // Only AUF_T_UPD has UPDATE OF AUFBETRAG, so the archive lists it first and keeps that clause
    // in its text.
    assertTrue(((Element) triggers.get(0)).getText(), ((Element) triggers.get(0)).getText().contains(" UPDATE OF AUFBETRAG "));
    assertEquals(1, procs.size());
    // Each trigger is dropped and created again from its archived text, and so is the procedure.
    // Calling the procedure with a null name and then raising AUFBETRAG tests both: KUN_T_INS
    // turns the null into unbekannt, and AUF_T_UPD adds a second PROTOKOLL row to the one inserted
    // by SCHEMA.
    try (Connection c = DriverManager.getConnection("jdbc:as400://readtest", "TESTER", "geheim");
         Statement s = c.createStatement()) { // the archive's texts create them again
      for (Object t : triggers) {
        s.execute("DROP TRIGGER CABS." + ((Element) t).getAttributeValue("name"));
        s.execute(((Element) t).getText());
      }
      s.execute("DROP PROCEDURE CABS.KUNDE_NEU");
      s.execute(((Element) procs.get(0)).getText());
      s.execute("CALL CABS.KUNDE_NEU(3, NULL)");
      s.execute("UPDATE CABS.AUFTRAG SET AUFBETRAG = 13");
      ResultSet rs = s.executeQuery("SELECT KUNNAME, (SELECT COUNT(*) FROM CABS.PROTOKOLL) FROM CABS.KUNDE WHERE KUNNR = 3");
      assertTrue(rs.next());
      assertEquals("unbekannt", rs.getString(1));
      assertEquals(2, rs.getInt(2));
    }
    File plain = new File(out, "CABS_dat.xml");
    // decryptDataFile writes the rows as plain XML to CABS_dat.xml; the whole text is the failure
    // message of the checks below.
    XMLTools.decryptDataFile(plain.getPath(), new File(out, "data/CABS_dat.xdat").getPath());
    String data = Files.readString(plain.toPath());
    Object rows = x.readXML(plain.getPath());
    assertEquals(data, List.of("0", "300", "300"), values(rows, "KUNDE", "KUNXMNR"));
    assertEquals(data, List.of("Vorlage", "Meier & Co", "Schulz"), values(rows, "KUNDE", "KUNNAME"));
    assertEquals(data, List.of("300"), values(rows, "AUFTRAG", "AUFXMNR"));
    assertEquals(data, List.of("1", "100", "200"), values(rows, "XXMAND", "XXMNR"));
    assertEquals(data, List.of("300"), values(rows, "PROTOKOLL", "PROXMNR"));
    // Timestamps are written as day.month.year hours:minutes:seconds, without the fraction.
    assertEquals(data, List.of("01.03.2024 12:30:45"), values(rows, "PROTOKOLL", "PROZEIT"));
    // KUNDE's rows come before those of AUFTRAG, whose foreign key refers to KUNDE.
    assertTrue(data, data.indexOf("TableName=\"KUNDE\"") < data.indexOf("TableName=\"AUFTRAG\""));
  }

  /** A folder that is not empty is only emptied and used after the user agrees. */
  @Test
  public void refusedTargetFolderStaysAsItWas() throws Exception {
    // No setup SQL is run; QSYS2 is a schema the database already has.
    frmAnz anz = open("readrefused");
    check(list(anz, "QSYS2"), "QSYS2");
    check(list(anz, "10 - "), "10 - ");
    File dir = tmp.newFolder("ziel");
    Files.writeString(new File(dir, "notiz.txt").toPath(), "alt");
    finish(anz, dir);
    // NO refuses the non-empty folder; the half-second sleep leaves time for a run that should not
    // start to show up before the folder and the windows are checked.
    String question = answer(JOptionPane.NO_OPTION);
    assertTrue(question, question.contains("Der angegebene Zielpfad ist nicht leer!"));
    Thread.sleep(500);
    assertEquals(List.of("notiz.txt"), List.of(dir.list()));
    // No frmProzess may be visible, and frmAnz stays open, so the user can choose another folder.
    assertTrue(Arrays.stream(Window.getWindows()).noneMatch(w -> w instanceof frmProzess && w.isVisible()));
    assertTrue(anz.isVisible());
  }

  /** A trigger and a procedure with a '$' in their names are read, and so is what follows them. */
  @Test
  public void readsNamesWithDollar() throws Exception {
    // The $ names are quoted in the trigger and procedure statements; an unquoted name follows
    // each of them, to show that reading goes on past the $ name.
    frmAnz anz = open("readdollar", "CREATE SCHEMA CABS", "CREATE TABLE CABS.KUN$DE (KUNNR INTEGER, KUNNAME VARCHAR(40))",
        "CREATE TRIGGER CABS.\"KUN$T_INS\" NO CASCADE BEFORE INSERT ON CABS.KUN$DE REFERENCING NEW AS N"
            + " FOR EACH ROW MODE DB2SQL BEGIN ATOMIC SET N.KUNNAME = 'neu'; END",
        "CREATE TRIGGER CABS.KUN_T_UPD NO CASCADE BEFORE UPDATE ON CABS.KUN$DE REFERENCING NEW AS N"
            + " FOR EACH ROW MODE DB2SQL BEGIN ATOMIC SET N.KUNNAME = 'alt'; END",
        "CREATE PROCEDURE CABS.\"KUN$NEU\" (IN \"P$NR\" INTEGER) LANGUAGE SQL MODIFIES SQL DATA"
            + " BEGIN INSERT INTO CABS.KUN$DE (KUNNR) VALUES (\"P$NR\"); END",
        "CREATE PROCEDURE CABS.KUNDE_NEU (IN P_NR INTEGER) LANGUAGE SQL MODIFIES SQL DATA"
            + " BEGIN INSERT INTO CABS.KUN$DE (KUNNR) VALUES (P_NR); END");
    check(list(anz, "CABS"), "CABS");
    // In the list found by its Tabellen entry, the entry starting with Daten is ticked.
    check(list(anz, "Tabellen"), "Daten");
    File dir = tmp.newFolder("ziel"), zip = new File(tmp.getRoot(), "db.zip"), out = tmp.newFolder("out");
    finish(anz, dir);
    String done = answer(JOptionPane.OK_OPTION);
    assertTrue(done, done.contains("erfolgreich"));
    try (FileInputStream in = new FileInputStream(new File(dir, "db.cabs")); FileOutputStream o = new FileOutputStream(zip)) {
      Encryption.getInstance().decryptStream(in, o);
    }
    new Zip().unpackZipToAbsolutePath(zip.getPath(), out.getPath());
    XMLTools x = new XMLTools();
    // Each trigger keeps its $ name and the name of its table.
    assertEquals(List.of("KUN$T_INS|KUN$DE", "KUN_T_UPD|KUN$DE"), nodes(x.readXMLwithEncryption(new File(out, "data/CABS_t.cdat").getPath()),
        "//Trigger").stream().map(e -> ((Element) e).getAttributeValue("name") + "|" + ((Element) e).getAttributeValue("table")).toList());
    List<?> procs = nodes(x.readXMLwithEncryption(new File(out, "data/CABS_p.cdat").getPath()), "//StoredProcedure");
    assertEquals(List.of("KUN$NEU", "KUNDE_NEU"), procs.stream().map(e -> ((Element) e).getAttributeValue("name")).toList());
    // The stored parameter list comes back without quotes and with spaces inside the parentheses.
    assertTrue(((Element) procs.get(0)).getText(), ((Element) procs.get(0)).getText().contains("( IN P$NR INTEGER )"));
  }

  /**
   * A client table that cannot be read is reported. A run whose archive step fails is reported, a
   * cancelled run ends; "Fertigstellen" then starts a new run with the target folder chosen since.
   */
  @Test
  public void failuresAreReportedAndTheNextRunUsesTheNewTarget() throws Exception {
    // SCHEMA plus a schema ALT whose XXMAND has only the key column.
    frmAnz anz = open("readagain", Stream.concat(Arrays.stream(SCHEMA), Stream.of("CREATE SCHEMA ALT",
        "CREATE TABLE ALT.XXMAND (XXMNR INTEGER NOT NULL PRIMARY KEY)", "INSERT INTO ALT.XXMAND VALUES (100)")).toArray(String[]::new));
    CheckBoxJList dbs = list(anz, "CABS");
    // Selecting ALT makes frmAnz read ALT's clients, which fails with the message answered next;
    // the following check calls then toggle ALT and CABS.
    SwingUtilities.invokeLater(() -> dbs.setSelectedValue("ALT", false)); // its XXMAND has no XXMBEZ
    assertTrue(answer(JOptionPane.OK_OPTION).contains("Beim Lesen der Mandanten ist ein Fehler aufgetreten!"));
    check(dbs, "ALT");
    check(dbs, "CABS");
    check(list(anz, "10 - "), "10 - ");
    File first = tmp.newFolder("erster");
    // A folder named db.cabs sits where the archive file is to be written, so the archive step
    // fails; YES agrees to use the non-empty folder, and the failure is reported while frmProzess
    // is open.
    new File(first, "db.cabs").mkdir(); // a folder where the archive is to be written
    finish(anz, first);
    answer(JOptionPane.YES_OPTION);
    frmProzess failedRun = waitForWindow(frmProzess.class);
    String failed = answer(JOptionPane.OK_OPTION);
    assertTrue(failed, failed.contains("Beim Auslesen der Datenbank \"CABS\" ist ein Fehler aufgetreten!"));
    // Waits at most 400 times 50 ms, 20 seconds, for the failed run's window to close before the
    // next run starts.
    for (int i = 0; i < 400 && failedRun.isVisible(); i++)
      Thread.sleep(50);
    File second = tmp.newFolder("zweiter");
    finish(anz, second);
    frmProzess run = waitForWindow(frmProzess.class);
    // Abbrechen is queued on the EDT while the run may still be working.
    SwingUtilities.invokeLater(find(run.getContentPane(), JButton.class, b -> "Abbrechen".equals(b.getText())).get(0)::doClick);
    boolean cancelConfirmed = false; // the cancel message comes even when the run has ended first
    // Each pass answers OK on every open message in any visible window; a message with abgebrochen
    // marks the cancel as confirmed.
    for (int i = 0; i < 400 && (run.isVisible() || !cancelConfirmed); i++) { // confirms it, and the end of a run it came too late for
      for (Window w : Window.getWindows())
        if (w.isVisible())
          for (JOptionPane p : find(w, JOptionPane.class, x -> true)) {
            cancelConfirmed |= String.valueOf(p.getMessage()).contains("abgebrochen");
            SwingUtilities.invokeLater(() -> p.setValue(JOptionPane.OK_OPTION));
          }
      Thread.sleep(50);
    }
    File third = tmp.newFolder("dritter");
    // This run must write to third, not to the folder of an earlier run.
    finish(anz, third);
    String done = answer(JOptionPane.OK_OPTION);
    assertTrue(done, done.contains("Die Datenbanken wurden erfolgreich ausgelesen"));
    assertEquals(List.of("db.cabs"), List.of(third.list()));
  }

  /**
   * Returns the text of each Column named column inside the createData elements of table, in
   * document order.
   */
  private static List<String> values(Object rows, String table, String column) throws Exception {
    return nodes(rows, "//createData[@TableName='" + table + "']/Column[@name='" + column + "']").stream()
        .map(e -> ((Element) e).getText()).toList();
  }
}
