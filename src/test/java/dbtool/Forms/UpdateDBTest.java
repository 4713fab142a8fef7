/*
 * GUI tests for updating schema CABS from an archive. setUp builds the starting schema over JDBC,
 * table, col and update write the archive's XML, and archive packs it with
 * CreateDBTest.buildArchive. runUpdate logs in, starts the update through frmDB and reads
 * update_log.xml beside the archive into lines of the form error aktion: text. Each test then
 * checks tables, rows and catalog entries over new connections, and checks the logged lines with
 * assertLogged. Each test uses its own host name.
 */
package dbtool.Forms;

import static dbtool.Modules.GuiTestSupport.answer;
import static dbtool.Modules.GuiTestSupport.find;
import static dbtool.Modules.GuiTestSupport.waitForWindow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.mivorio.cabs.xml.XMLTools;

import dbtool.Modules.GuiTestSupport;

import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

import org.jdom.Element;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Job 6, "Datenbank aktualisieren", from the main menu on a D database on the stand-in. */
public class UpdateDBTest {
  @Rule public TemporaryFolder tmp = new TemporaryFolder();

  /** Packs path/text pairs as frmXMLEdit does, with CreateDBTest's packer. */
  private File archive(String... files) throws Exception {
    // files holds path and text in turns: (p0, t0, p1, t1) becomes {{p0, t0}, {p1, t1}}; with an
    // odd count, files[i + 1] throws.
    String[][] scripts = new String[files.length / 2][];
    for (int i = 0; i < files.length; i += 2)
      scripts[i / 2] = new String[] {files[i], files[i + 1]};
    // The archive goes into a new folder named run, and runUpdate looks for the logs beside it.
    return CreateDBTest.buildArchive(tmp.newFolder("run"), scripts);
  }

  /** A column as the export writes it: without a null attribute it is NOT NULL. */
  private static String col(int cnr, String name, String type, String length) {
    // Only column 1 lacks the null attribute and so is NOT NULL, as the key needs; a length is put
    // in parentheses, so col(2, "KUNNAME", "VARCHAR", "40") gives cnr="2" name="KUNNAME"
    // type="VARCHAR" length="(40)" null="True".
    return "<Column cnr=\"" + cnr + "\" name=\"" + name + "\" type=\"" + type + "\""
        + (length == null ? "" : " length=\"(" + length + ")\"") + (cnr > 1 ? " null=\"True\"" : "") + "/>";
  }

  /** A table keyed by its first column; extra is appended inside the TableDef. */
  private static String table(String name, String extra, String... cols) {
    // The regex takes the value of name="..." from the first column's text; col writes only one
    // name attribute, so it always finds that column's name.
    return "<TableDef TableName=\"" + name + "\"><ColumnDef ColumnCount=\"" + cols.length + "\">" + String.join("", cols)
        + "</ColumnDef><PrimaryKeyDef><Column PKNummer=\"1\">" + cols[0].replaceAll(".* name=\"(\\w+)\".*", "$1")
        + "</Column></PrimaryKeyDef>" + extra + "</TableDef>";
  }

  private static String update(String... commands) {
    StringBuilder b = new StringBuilder("<root><Database id=\"D\">");
    // commands holds type and text in turns; num counts the commands 0, 1, 2 and so on, and id is
    // always 0.
    for (int i = 0; i < commands.length; i += 2)
      b.append("<Command id=\"0\" num=\"" + i / 2 + "\" type=\"" + commands[i] + "\">" + commands[i + 1] + "</Command>");
    return b.append("</Database></root>").toString();
  }

  private static Connection db(String host) throws Exception {
    return DriverManager.getConnection("jdbc:as400://" + host, "TESTER", "geheim");
  }

  /** The starting database, made with plain SQL as the program would have made it. */
  private static void setUp(String host, String... sql) throws Exception {
    // Every setup starts with schema CABS and a keyed XXNUTZ; the extra statements follow in the
    // order given.
    try (Connection c = db(host); Statement s = c.createStatement()) {
      s.execute("CREATE SCHEMA CABS");
      s.execute("CREATE TABLE CABS.XXNUTZ (XXNNR INTEGER NOT NULL PRIMARY KEY, XXNNAME VARCHAR(30), XXNTYP CHAR(1), XXNGRP INTEGER)");
      for (String q : sql) {
        s.execute(q);
        // A CREATE TABLE whose first column is three characters plus NR also gets a trigger
        // <sc>_T_INS that sets that column to the largest value plus one when it is null or 0. For
        // CREATE TABLE CABS.ARTIKEL (ARTNR ..., substring(18, …) gives ARTIKEL, the three
        // characters after the parenthesis give ART, and the trigger is CABS.ART_T_INS.
        if (q.matches("CREATE TABLE CABS\\.[\\w$]+ \\(\\w{3}NR .*")) // the insert trigger the program gives a table with <sc>NR
          s.execute(String.format("CREATE TRIGGER CABS.%2$s_T_INS BEFORE INSERT ON CABS.%1$s REFERENCING NEW AS N FOR EACH ROW"
              + " BEGIN ATOMIC IF COALESCE(N.%2$sNR, 0) = 0 THEN SET N.%2$sNR = (SELECT COALESCE(MAX(%2$sNR), 0) + 1"
              + " FROM CABS.%1$s); END IF; END", q.substring(18, q.indexOf(' ', 18)), q.substring(q.indexOf('(') + 1, q.indexOf('(') + 4)));
      }
    }
  }

  /**
   * Each row becomes its columns joined by |, with SQL NULL shown as null; a query with no rows
   * gives an empty list.
   */
  private static List<String> rows(String host, String sql) throws Exception {
    List<String> out = new ArrayList<>();
    try (Connection c = db(host); Statement s = c.createStatement(); ResultSet rs = s.executeQuery(sql)) {
      while (rs.next()) {
        StringBuilder b = new StringBuilder();
        for (int i = 1; i <= rs.getMetaData().getColumnCount(); i++)
          b.append(i > 1 ? "|" : "").append(rs.getString(i));
        out.add(b.toString());
      }
    }
    return out;
  }

  /** Logs in and starts "Datenbank aktualisieren" on the archive through frmDB, leaving its schema cell as it is. */
  private static void startUpdate(String host, File cabs) throws Exception {
    frmMain main = LoginTest.login(host, "TESTER", "geheim");
    // The main menu's update icon is clicked, and approve answers the file dialog that opens with
    // the archive.
    GuiTestSupport.clickIcon(main.getContentPane(), "hauptmenue_update.png");
    GuiTestSupport.approve(cabs);
    frmDB dlg = waitForWindow(frmDB.class);
    JTable tab = find(dlg.getContentPane(), JTable.class, t -> true).get(0);
    SwingUtilities.invokeAndWait(() -> tab.editCellAt(0, 1)); // the schema editor opens on the cell's value
    // Weiter is queued because two messages follow: the note about ending connections to the
    // database gets OK, and the question whether to update now gets YES.
    SwingUtilities.invokeLater(find(dlg.getContentPane(), JButton.class, b -> "Weiter".equals(b.getText())).get(0)::doClick);
    assertTrue(answer(JOptionPane.OK_OPTION).contains("Verbindungen zur Datenbank beenden"));
    assertTrue(answer(JOptionPane.YES_OPTION).contains("Sollen die Datenbanken jetzt aktualisiert werden?"));
  }

  /**
   * Runs "Datenbank aktualisieren" on the archive through frmDB and frmUpdateDB, and returns the
   * messages of update_log.xml as "error aktion: text".
   */
  private List<String> runUpdate(String host, File cabs) throws Exception {
    startUpdate(host, cabs);
    // update_log.xml, query.log and res/log.xsl are all written in the archive's folder.
    File log = new File(cabs.getParentFile(), "update_log.xml");
    String done = answer(JOptionPane.OK_OPTION);
    assertTrue(done, done.contains("Die Aktion wurde erfolgreich abgeschlossen") && done.contains(log.getPath()));
    assertTrue(new File(cabs.getParentFile(), "query.log").isFile() && new File(cabs.getParentFile(), "res/log.xsl").isFile());
    List<String> messages = new ArrayList<>();
    // The log's first Database element must be CABS. Each message becomes error, aktion and text,
    // followed by its first child element as XML when it has one, such as a table's analysis or a
    // record's data.
    Element db = (Element) new XMLTools().readXML(log.getPath()).getRootElement().getChildren().get(0);
    assertEquals("CABS", db.getAttributeValue("name"));
    for (Object o : db.getChildren("message")) {
      Element m = (Element) o;
      messages.add(m.getAttributeValue("error") + " " + m.getAttributeValue("aktion") + ": " + m.getAttributeValue("text")
          + (m.getChildren().isEmpty() ? "" : " " + new XMLTools().convertToXML(new XMLTools().convertToDOM((Element) m.getChildren().get(0)))));
    }
    return messages;
  }

  /**
   * Passes when each prefix begins at least one logged line; on failure the message shows the
   * prefix and the whole log.
   */
  private static void assertLogged(List<String> log, String... starts) {
    for (String s : starts)
      assertTrue(s + "\n" + String.join("\n", log), log.stream().anyMatch(m -> m.startsWith(s)));
  }

  @After
  public void close() {
    for (java.awt.Window w : java.awt.Window.getWindows())
      w.dispose();
  }

  /** A record whose key the database refuses is logged as not stored. */
  @Test
  public void refusedRecordIsLoggedAsError() throws Exception {
    // ARTNR is INTEGER and the record brings A7, so the insert fails; error 2 is logged and the
    // table stays empty.
    setUp("updaterecord", "CREATE TABLE CABS.ARTIKEL (ARTNR INTEGER NOT NULL PRIMARY KEY, ARTBEZ VARCHAR(30))");
    String data = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<root><createData TableName=\"ARTIKEL\" update=\"false\">"
        + "<Column name=\"ARTNR\">A7</Column><Column name=\"ARTBEZ\">Buchstabe in der Nummer</Column></createData></root>\n";
    File cabs = archive("ctrl/update.xml", update("updateDB", "CABS", "insertData", "CABS_dat.xdat"), "data/CABS_dat.xml", data);

    List<String> log = runUpdate("updaterecord", cabs);

    assertLogged(log, "2 createData: Der Datensatz (createData) wurde nicht angelegt, da eine Exception aufgetreten ist.");
    assertEquals(List.of(), rows("updaterecord", "SELECT * FROM CABS.ARTIKEL"));
  }

  @Test
  public void addsTableColumnAndRowsWidensKeepsOldRowsAndLogsEachStep() throws Exception {
    // The starting state: KD$KUNDE with KUNNAME of 20 characters, a key to XXNUTZ, an index, a
    // procedure and an extra trigger; AUFTRAG without foreign keys; and BESUCH, which refers to
    // KD$KUNDE.
    setUp("updatetest", "CREATE TABLE CABS.KD$KUNDE (KUNNR INTEGER NOT NULL PRIMARY KEY, KUNNAME VARCHAR(20), KUNXXNNR INTEGER,"
            + " CONSTRAINT FK_KD$KUNDE_XXNUTZ FOREIGN KEY (KUNXXNNR) REFERENCES CABS.XXNUTZ (XXNNR))",
        "CREATE INDEX CABS.KUN_NAME ON CABS.KD$KUNDE (KUNNAME)", "INSERT INTO CABS.XXNUTZ (XXNNR) VALUES (1)",
        "INSERT INTO CABS.KD$KUNDE VALUES (1, 'Erster', 1), (2, 'Zweiter', NULL)",
        // a procedure that reads the rebuilt table
        "CREATE PROCEDURE CABS.KUN_ANZAHL (OUT ANZ INTEGER) LANGUAGE SQL READS SQL DATA BEGIN SELECT COUNT(*) INTO ANZ FROM CABS.KD$KUNDE; END",
        // an extra trigger on the rebuilt table, which createTable does not recreate
        "CREATE TRIGGER CABS.KUN_T_PLZ BEFORE INSERT ON CABS.KD$KUNDE REFERENCING NEW AS N FOR EACH ROW"
            + " BEGIN ATOMIC IF N.KUNNAME IS NULL THEN SET N.KUNNAME = '-'; END IF; END",
        "CREATE TABLE CABS.AUFTRAG (AUFNR INTEGER NOT NULL PRIMARY KEY, AUFKUNNR INTEGER)",
        "INSERT INTO CABS.AUFTRAG VALUES (1, 2)",
        // refers to the rebuilt table twice and is not in the archive: its keys are made again
        "CREATE TABLE CABS.BESUCH (BESNR INTEGER NOT NULL PRIMARY KEY, BESKUNNR INTEGER, BESWERBER INTEGER,"
            + " CONSTRAINT FK_BESUCH_KD$KUNDE FOREIGN KEY (BESKUNNR) REFERENCES CABS.KD$KUNDE (KUNNR),"
            + " CONSTRAINT FK_BESUCH_WERBER FOREIGN KEY (BESWERBER) REFERENCES CABS.KD$KUNDE (KUNNR))");
    // The target structure: AUFTRAG gains a key to KD$KUNDE and the index AUF_KUN, KD$KUNDE widens
    // KUNNAME to 40 and adds KUNPLZ, and ARTIKEL is new.
    String structure = "<Database name=\"CABS\">"
        // same columns, new index and foreign key
        + table("AUFTRAG", "<ForeignKeyDef><ForeignKey ForeignTable=\"KD$KUNDE\"><Column FKNummer=\"1\" PK_Column=\"KUNNR\""
            + " FK_Column=\"AUFKUNNR\"/></ForeignKey></ForeignKeyDef><IndexDef><Index Name=\"AUF_KUN\"><Column IdxNummer=\"1\">"
            + "AUFKUNNR</Column></Index></IndexDef>", col(1, "AUFNR", "INT", null), col(2, "AUFKUNNR", "INT", null))
        // KUNNAME widened from 20 to 40, KUNPLZ added; its foreign key and index stay
        + table("KD$KUNDE", "<ForeignKeyDef><ForeignKey ForeignTable=\"XXNUTZ\"><Column FKNummer=\"1\" PK_Column=\"XXNNR\""
            + " FK_Column=\"KUNXXNNR\"/></ForeignKey></ForeignKeyDef><IndexDef><Index Name=\"KUN_NAME\"><Column IdxNummer=\"1\">"
            + "KUNNAME</Column></Index></IndexDef>", col(1, "KUNNR", "INT", null), col(2, "KUNNAME", "VARCHAR", "40"),
            col(3, "KUNXXNNR", "INT", null), col(4, "KUNPLZ", "VARCHAR", "5"))
        + table("ARTIKEL", "", col(1, "ARTNR", "INT", null), col(2, "ARTBEZ", "VARCHAR", "30")) + "</Database>";
    // The texts use @@Database where the schema belongs; the checks below find the trigger and the
    // procedure in CABS.
    String triggers = "<root><Database id=\"D\"><TriggerDef><Trigger name=\"KUN_T_PLZ\" table=\"KD$KUNDE\">CREATE TRIGGER"
        + " @@Database.KUN_T_PLZ BEFORE INSERT ON @@Database.KD$KUNDE REFERENCING NEW AS N FOR EACH ROW MODE DB2SQL BEGIN ATOMIC"
        + " IF N.KUNPLZ IS NULL THEN SET N.KUNPLZ = '00000'; END IF; END</Trigger></TriggerDef></Database></root>";
    String procedures = "<root><Database id=\"D\"><StoredProceduresDef><StoredProcedure name=\"ART_NEU\">CREATE PROCEDURE"
        + " @@Database.ART_NEU (IN NR INTEGER, IN BEZ VARCHAR(30)) LANGUAGE SQL MODIFIES SQL DATA BEGIN"
        + " INSERT INTO @@Database.ARTIKEL (ARTNR, ARTBEZ) VALUES (NR, BEZ); END</StoredProcedure></StoredProceduresDef></Database></root>";
    // Customer 3's name has 30 characters, too long for the old VARCHAR(20), and its KUNPLZ is
    // empty, so the archive's KUN_T_PLZ trigger must set 00000.
    String data = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<root><createData TableName=\"ARTIKEL\" update=\"false\">"
        + "<Column name=\"ARTNR\">7</Column><Column name=\"ARTBEZ\">Schraube</Column></createData>"
        + "<createData TableName=\"KD$KUNDE\" update=\"false\"><Column name=\"KUNNR\">3</Column>"
        + "<Column name=\"KUNNAME\">Dritter Kunde mit langem Namen</Column><Column name=\"KUNPLZ\"/></createData></root>\n";
    // Commands run in the listed order: structure, triggers, procedures, rows, then two SQL
    // statements; the second calls the procedure that the archive has just created.
    File cabs = archive("ctrl/update.xml", update("updateDB", "CABS", "updateDBS", "CABS.cdat", "updateTR", "CABS_t.cdat",
        "updateSP", "CABS_p.cdat", "insertData", "CABS_dat.xdat",
        "executeSQL", "UPDATE @@Database.KD$KUNDE SET KUNPLZ = '12345' WHERE KUNNR = 1",
        "executeSQL", "CALL @@Database.ART_NEU(8, 'Mutter')"),
        "data/CABS.xml", structure, "data/CABS_t.xml", triggers, "data/CABS_p.xml", procedures, "data/CABS_dat.xml", data);

    List<String> log = runUpdate("updatetest", cabs);

    // Row 1 keeps its data and gets KUNPLZ from the UPDATE, row 2 keeps its null key, and row 3
    // holds the 30-character name in the widened column.
    assertEquals(List.of("1|Erster|1|12345", "2|Zweiter|null|null", "3|Dritter Kunde mit langem Namen|null|00000"),
        rows("updatetest", "SELECT * FROM CABS.KD$KUNDE ORDER BY 1"));
    // The procedure from setup still works on the rebuilt table and counts its three rows.
    try (Connection c = db("updatetest"); java.sql.CallableStatement call = c.prepareCall("CALL CABS.KUN_ANZAHL(?)")) {
      call.registerOutParameter(1, java.sql.Types.INTEGER);
      call.execute();
      assertEquals(3, call.getInt(1));
    }
    assertEquals(List.of("7|Schraube", "8|Mutter"), rows("updatetest", "SELECT * FROM CABS.ARTIKEL ORDER BY 1"));
    assertEquals(List.of("1|2"), rows("updatetest", "SELECT * FROM CABS.AUFTRAG"));
    // BESUCH, which is not in the archive, is still there, and no temporary KD$KUNDE_T remains.
    assertEquals(List.of("ARTIKEL", "AUFTRAG", "BESUCH", "KD$KUNDE", "XXNUTZ"),
        rows("updatetest", "SELECT TABLE_NAME FROM QSYS2.SYSTABLES WHERE TABLE_SCHEMA = 'CABS' ORDER BY 1"));
    assertEquals(List.of("KUNNR|null", "KUNNAME|40", "KUNXXNNR|null", "KUNPLZ|5"), rows("updatetest", "SELECT COLUMN_NAME, CHARACTER_MAXIMUM_LENGTH"
        + " FROM INFORMATION_SCHEMA.COLUMNS WHERE TABLE_SCHEMA = 'CABS' AND TABLE_NAME = 'KD$KUNDE' ORDER BY ORDINAL_POSITION"));
    // FK_AUFTRAG_KD$KUNDE is new, and BESUCH's two keys to the rebuilt table exist again.
    assertEquals(List.of("AUFTRAG|FK_AUFTRAG_KD$KUNDE", "BESUCH|FK_BESUCH_KD$KUNDE", "BESUCH|FK_BESUCH_WERBER", "KD$KUNDE|FK_KD$KUNDE_XXNUTZ"),
        rows("updatetest", "SELECT TABLE_NAME,"
        + " CONSTRAINT_NAME FROM QSYS2.SYSCST WHERE TABLE_SCHEMA = 'CABS' AND CONSTRAINT_TYPE = 'FOREIGN KEY' ORDER BY 1, 2"));
    assertEquals(List.of("KUNNAME"), rows("updatetest", "SELECT COLUMN_NAME FROM INFORMATION_SCHEMA.SYSTEM_INDEXINFO"
        + " WHERE TABLE_SCHEM = 'CABS' AND TABLE_NAME = 'KD$KUNDE' AND INDEX_NAME = 'KUN_NAME'"));
    // The four insert triggers from setUp remain, and KUN_T_PLZ too, which now has the archive's
    // text, as the 00000 in row 3 shows.
    assertEquals(List.of("ART_T_INS", "AUF_T_INS", "BES_T_INS", "KUN_T_INS", "KUN_T_PLZ"), rows("updatetest",
        "SELECT TRIGGER_NAME FROM QSYS2.SYSTRIGGERS WHERE TRIGGER_SCHEMA = 'CABS' ORDER BY 1"));

    assertLogged(log, "0 updateDBS: Die Tabelle 'ARTIKEL' wurde erfolgreich angelegt.",
        "0 updateDBS: Die Aktualisierung der Tabelle 'ARTIKEL' wurde erfolgreich abgeschlossen",
        "0 updateDBS: Die Indizes der Tabelle 'AUFTRAG' wurde erfolgreich angelegt.",
        "0 updateDBS: Die Foreignkeys der Tabelle 'AUFTRAG' wurden erfolgreich angelegt.",
        "0 updateDBS: Die Aktualisierung der Tabelle 'AUFTRAG' wurde erfolgreich abgeschlossen",
        "-1 updateDBS: In der Tabelle 'KD$KUNDE' wurde eine Abweichung zum Sollstand festgestellt!",
        "0 updateDBS: Die Tabelle 'KD$KUNDE' wurde erfolgreich umbenannt!",
        "0 updateDBS: Die Datentypen der Tabelle 'KD$KUNDE' wurden erfolgreich aktualisiert!",
        "0 updateDBS: Die temporäre Tabelle 'KD$KUNDE_T' wurde erfolgreich gelöscht!",
        "0 updateDBS: Die Aktualisierung der Tabelle 'KD$KUNDE' wurde erfolgreich abgeschlossen",
        "0 updateDBS: Die Aktualisierung der Datenbank 'CABS' wurde erfolgreich abgeschlossen",
        "0 createTR: Der spezielle Trigger 'KUN_T_PLZ' wurde erfolgreich angelegt.",
        "0 createSP: Die gespeicherte Prozedur 'ART_NEU' wurde erfolgreich angelegt.",
        "0 createData: Der Datensatz (createData) wurde erfolgreich angelegt.",
        "0 executeSQL: Der Befehl wurde ausgeführt!", "0 aktualStatistics: Statistiken wurden aktualisiert");
    // assertLogged above has already found this line, so get() has a value.
    String analyse = log.stream().filter(m -> m.startsWith("-1 updateDBS: In der Tabelle 'KD$KUNDE'")).findFirst().get();
    assertTrue(analyse, analyse.contains("Beschreibung=\"Datentyp- bzw. Längenanpassung von VARCHAR(20) nach VARCHAR(40)\"")
        && analyse.contains("name=\"KUNPLZ\" cnrSoll=\"4\" cnrIst=\"null\""));
    // a record's description holds each value once, in its own Column
    String record = log.stream().filter(m -> m.contains("TableName=\"ARTIKEL\"")).findFirst().get();
    assertFalse(record, record.contains("7Schraube"));
    assertTrue(record, record.contains("<Column name=\"ARTBEZ\">Schraube</Column>"));
    // Every line has error 0 or -1; the -1 line is the deviation notice with its analysis.
    assertFalse(String.join("\n", log), log.stream().anyMatch(m -> !m.startsWith("0 ") && !m.startsWith("-1 ")));
  }

  @Test
  public void changeTheDataCannotHoldIsRefusedAndLoggedAndTheRestGoesOn() throws Exception {
    // LAGER holds 100000, outside the SMALLINT range of -32768 to 32767; KONTO holds 12345678.12,
    // eight integer digits, while DECIMAL(10,3) leaves room for only seven.
    setUp("updaterefuse", "CREATE SCHEMA ARCHIV", "CREATE TABLE CABS.LAGER (LAGNR INTEGER NOT NULL PRIMARY KEY, LAGMENGE INTEGER)",
        "INSERT INTO CABS.LAGER VALUES (1, 100000), (2, 5)",
        "CREATE TABLE CABS.KONTO (KONNR INTEGER NOT NULL PRIMARY KEY, KONSALDO DECIMAL(10,2))", "INSERT INTO CABS.KONTO VALUES (1, 12345678.12)");
    // The database rejects BOOLEAN with a syntax error; error 2 is logged for BESTELLUNG, and the
    // run goes on with ARTIKEL.
    String structure = "<Database name=\"CABS\">"
        + table("BESTELLUNG", "", col(1, "BESNR", "INT", null), col(2, "BESFLAG", "BOOLEAN", null)) // no such type
        + table("ARTIKEL", "", col(1, "ARTNR", "INT", null), col(2, "ARTBEZ", "VARCHAR", "30"))
        + table("LAGER", "", col(1, "LAGNR", "INT", null), col(2, "LAGMENGE", "SMALLINT", null)) // 100000
        + table("KONTO", "", col(1, "KONNR", "INT", null), col(2, "KONSALDO", "DECIMAL", "10,3")) + "</Database>"; // 8 integer digits
    File cabs = archive("ctrl/update.xml", update("updateDB", "CABS", "updateDBS", "CABS.cdat"), "data/CABS.xml", structure);

    List<String> log = runUpdate("updaterefuse", cabs);

    // The refused type change leaves LAGER's rows and its INTEGER type as they were, and KONTO
    // keeps its value.
    assertEquals(List.of("1|100000", "2|5"), rows("updaterefuse", "SELECT * FROM CABS.LAGER ORDER BY 1"));
    assertEquals(List.of("INTEGER"), rows("updaterefuse",
        "SELECT DATA_TYPE FROM INFORMATION_SCHEMA.COLUMNS WHERE TABLE_NAME = 'LAGER' AND COLUMN_NAME = 'LAGMENGE'"));
    assertEquals(List.of("1|12345678.12"), rows("updaterefuse", "SELECT * FROM CABS.KONTO"));
    // BESTELLUNG is absent, and ARTIKEL has been created.
    assertEquals(List.of("ARTIKEL", "KONTO", "LAGER", "XXNUTZ"),
        rows("updaterefuse", "SELECT TABLE_NAME FROM QSYS2.SYSTABLES WHERE TABLE_SCHEMA = 'CABS' ORDER BY 1"));
    assertLogged(log, "2 updateDBS: Die Aktualisierung der Tabelle 'BESTELLUNG' wurde wegen folgendem Fehler abgebrochen:  java.sql.SQLSyntaxErrorException",
        "0 updateDBS: Die Aktualisierung der Tabelle 'ARTIKEL' wurde erfolgreich abgeschlossen",
        "-1 updateDBS: In der Tabelle 'LAGER' wurde eine Abweichung zum Sollstand festgestellt!",
        "1 updateDBS: Die Datentypen der Tabelle 'LAGER' konnten nicht aktualisiert werden! Die Tabelle 'LAGER' wurde nicht aktualisiert.",
        "1 updateDBS: Die Datentypen der Tabelle 'KONTO' konnten nicht aktualisiert werden!",
        "0 aktualStatistics: Statistiken wurden aktualisiert");
    // The analysis still describes the planned change from INT to SMALLINT.
    assertTrue(String.join("\n", log), log.stream().anyMatch(m -> m.contains("Beschreibung=\"Datentyp- bzw. Längenanpassung von INT nach SMALLINT\"")));
  }

  /** A schema without its updateDB command is reported and ends the run; the next schema is not touched. */
  @Test
  public void schemaWithoutItsUpdateCommandStopsTheRun() throws Exception {
    setUp("updatestop");
    // The command with id 0 is only an executeSQL; the updateDB that names CABS has id 1.
    File cabs = archive("ctrl/update.xml", "<root><Database id=\"D\"><Command id=\"0\" num=\"0\" type=\"executeSQL\">"
        + "DELETE FROM @@Database.XXNUTZ</Command><Command id=\"1\" num=\"0\" type=\"updateDB\">CABS</Command></Database></root>");
    // startUpdate rather than runUpdate, because no success message comes; answerUntilClosed
    // collects the messages that the run shows.
    startUpdate("updatestop", cabs);
    waitForWindow(frmUpdateDB.class);
    List<String> errors = CreateDBTest.answerUntilClosed();
    assertTrue(errors.toString(), errors.size() == 1 && errors.get(0).contains("Beim Lesen der Datenbank-Angaben ist ein Fehler aufgetreten!"));
    // Besides the single read error, update_log.xml has no entry for any schema.
    assertTrue(new XMLTools().readXML(new File(cabs.getParentFile(), "update_log.xml").getPath()).getRootElement().getChildren().isEmpty());
  }
}
