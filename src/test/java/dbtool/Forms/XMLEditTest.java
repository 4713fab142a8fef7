/*
 * Drives the XML script management form end to end. Each test writes XML scripts into a temporary
 * folder, starts frmXMLEdit with an archive path beside them, and answers its dialogs through
 * GuiTestSupport. Packing is checked by decrypting the archive it writes and listing the zip
 * entries. Unpacking is checked by passing originals and extracted files through the same XMLTools
 * read and write and comparing the results. Refusal tests swap one script for faulty content, then
 * check the message and that no archive or converted files remain. Every test calls open first,
 * because close joins the form thread.
 */
package dbtool.Forms;

import static dbtool.Modules.GuiTestSupport.answer;
import static dbtool.Modules.GuiTestSupport.choose;
import static dbtool.Modules.GuiTestSupport.clickIcon;
import static dbtool.Modules.GuiTestSupport.find;
import static dbtool.Modules.GuiTestSupport.waitForWindow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.mivorio.cabs.crypt.Encryption;
import com.mivorio.cabs.xml.XMLTools;

import dbtool.Modules.FileOpenBox;
import dbtool.Modules.GuiTestSupport;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import javax.swing.AbstractButton;
import javax.swing.JOptionPane;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Job 8, "XML-Scripte verwalten", opened as the program's start opens it for an archive. */
public class XMLEditTest {
  /**
   * Gives each test a fresh root, so the fixed folder names "scripts" and "out" can be created
   * again in every test.
   */
  @Rule public TemporaryFolder tmp = new TemporaryFolder();
  /**
   * Set by open and joined in close.
   */
  private Thread form;

  /**
   * Pairs of relative path and file content. Entry 5 is also compared as exact text after
   * unpacking, so its declaration, entity and trailing newline matter. Entry 2 serves as the table
   * definition in other tests.
   */
  static final String[][] SCRIPTS = {
    {"ctrl/install.xml", "<root><Database id=\"D\"><Command id=\"0\" num=\"0\" type=\"createDB\">CABS</Command>"
        + "<Command id=\"0\" num=\"1\" type=\"createDBS\">CABS.cdat</Command>"
        + "<Command id=\"0\" num=\"2\" type=\"createTR\">CABS_t.cdat</Command>"
        + "<Command id=\"0\" num=\"3\" type=\"createSP\">CABS_p.cdat</Command>"
        + "<Command id=\"0\" num=\"4\" type=\"insertData\">CABS_dat.xdat</Command></Database></root>"},
    {"ctrl/update.xml", "<root><Database id=\"D\"><Command id=\"0\" num=\"0\" type=\"updateDB\">CABS</Command>"
        + "<Command id=\"0\" num=\"1\" type=\"updateDBS\">CABS.cdat</Command></Database></root>"},
    {"data/CABS.xml", "<Database name=\"CABS\"><TableDef TableName=\"KUNDE\"><ColumnDef ColumnCount=\"2\">"
        + "<Column cnr=\"1\" name=\"KDNR\" type=\"INTEGER\" null=\"false\">Nummer</Column>"
        + "<Column cnr=\"2\" name=\"NAME\" type=\"VARCHAR\" length=\"40\">Name</Column></ColumnDef>"
        + "<PrimaryKeyDef><Column PKNummer=\"1\">KDNR</Column></PrimaryKeyDef></TableDef></Database>"},
    {"data/CABS_t.xml", "<root><Database id=\"D\"><TriggerDef><Trigger name=\"KUNDE_T\" table=\"KUNDE\">"
        + "CREATE TRIGGER KUNDE_T AFTER INSERT ON KUNDE FOR EACH ROW BEGIN END</Trigger></TriggerDef></Database></root>"},
    {"data/CABS_p.xml", "<root><Database id=\"D\"><StoredProceduresDef><StoredProcedure name=\"P1\">"
        + "CREATE PROCEDURE P1() BEGIN END</StoredProcedure></StoredProceduresDef></Database></root>"},
    {"data/CABS_dat.xml", "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<root><createData TableName=\"KUNDE\">"
        + "<Column name=\"KDNR\">1</Column><Column name=\"NAME\">Müller &amp; Söhne</Column></createData></root>\n"}};

  /**
   * With arguments, replace[0] is the path to swap and replace[1] its new content. For example,
   * scripts("data/CABS.xml", x) writes x there and the other five files unchanged. Without
   * arguments each path is compared with null, so every original is written.
   */
  private File scripts(String... replace) throws Exception {
    File dir = tmp.newFolder("scripts");
    for (String[] s : SCRIPTS) {
      File f = new File(dir, s[0]);
      // Creates the ctrl and data subfolders on first use.
      f.getParentFile().mkdirs();
      Files.writeString(f.toPath(), s[0].equals(replace.length > 0 ? replace[0] : null) ? replace[1] : s[1]);
    }
    return dir;
  }

  /** Opens the form the way Main does for an archive argument: new frmXMLEdit(File). */
  private frmXMLEdit open(File archive) throws Exception {
    // The form is built off the test thread, so this thread stays free to poll for windows and
    // answer dialogs. Being a daemon, the thread cannot keep the JVM alive if the form never
    // closes.
    form = new Thread(() -> new frmXMLEdit(archive));
    form.setDaemon(true);
    form.start();
    return waitForWindow(frmXMLEdit.class);
  }

  @After
  public void close() throws Exception {
    // Also disposes dialogs a failed test left open; then waits at most 5 s for the form thread.
    for (java.awt.Window w : java.awt.Window.getWindows())
      w.dispose();
    form.join(5000);
  }

  /** Waits until the Packer or Unpacker thread has finished, which enables the buttons again. */
  private void waitIdle(frmXMLEdit dlg) throws Exception {
    // Takes the second icon button in component order as the one to watch. It polls at most 100
    // times 50 ms, which is 5 s, and returns silently if the button is still disabled.
    AbstractButton pack = find(dlg.getContentPane(), AbstractButton.class, b -> b.getIcon() != null).get(1);
    for (int i = 0; i < 100 && !pack.isEnabled(); i++)
      Thread.sleep(50);
  }

  /**
   * Both sides of every comparison pass through the same XMLTools read and serialisation.
   */
  private String xml(File f) throws Exception {
    XMLTools x = new XMLTools();
    return x.convertToXML(x.readXML(f.getAbsolutePath()));
  }

  /** Packs with the OK in frmPackerSelect and a yes to the question; returns the closing message. */
  private String pack(frmXMLEdit dlg) throws Exception {
    // clickIcon only queues the click. The steps then follow the dialogs in order: OK in the
    // selection window, yes to the confirmation, then OK on the closing message, whose title and
    // text are returned.
    clickIcon(dlg.getContentPane(), "pack.png");
    GuiTestSupport.click(waitForWindow(frmPackerSelect.class).getContentPane(), "OK");
    answer(JOptionPane.YES_OPTION);
    String msg = answer(JOptionPane.OK_OPTION);
    waitIdle(dlg);
    return msg;
  }

  @Test
  public void packsScriptsAndUnpacksThemAgain() throws Exception {
    File dir = scripts();
    frmXMLEdit dlg = open(new File(dir, "db.cabs"));
    String done = pack(dlg);
    assertTrue(done, done.contains(dir.getAbsolutePath() + "/db.cabs"));
    // The archive lands beside the scripts, and the XML sources stay in place.
    assertEquals(List.of("ctrl", "data", "db.cabs"), List.of(dir.list()).stream().sorted().toList());
    File zip = tmp.newFile();
    // The archive is an encrypted zip, so it is decrypted into a temp file before ZipFile can open
    // it.
    try (var in = new FileInputStream(new File(dir, "db.cabs")); var o = new FileOutputStream(zip)) {
      Encryption.getInstance().decryptStream(in, o);
    }
    try (ZipFile z = new ZipFile(zip)) {
      // Packing renames the ctrl scripts to .cins, the definitions to .cdat and the data file to
      // .xdat, the same names the install.xml commands use.
      assertEquals(List.of("ctrl/install.cins", "ctrl/update.cins", "data/CABS.cdat", "data/CABS_dat.xdat",
          "data/CABS_p.cdat", "data/CABS_t.cdat"), z.stream().map(ZipEntry::getName).sorted().toList());
    }

    File out = tmp.newFolder("out");
    // The second FileOpenBox holds the target folder for unpacking.
    List<FileOpenBox> boxes = find(dlg.getContentPane(), FileOpenBox.class, b -> true);
    choose(boxes.get(1), out);
    clickIcon(dlg.getContentPane(), "unpack.png");
    answer(JOptionPane.YES_OPTION);
    String unpacked = answer(JOptionPane.OK_OPTION);
    waitIdle(dlg);
    assertTrue(unpacked, unpacked.contains("erfolgreich entpackt"));
    for (String[] s : SCRIPTS)
      assertEquals(s[0], xml(new File(dir, s[0])), xml(new File(out, s[0])));
    // Exact text is compared here, so the declaration, the &amp; entity and the umlauts must
    // survive the round trip.
    assertEquals(SCRIPTS[5][1], Files.readString(new File(out, "data/CABS_dat.xml").toPath()));
    // Unpacking also writes these resource files, although they are not among the archive entries.
    assertTrue(new File(out, "data/res/logo.png").isFile() && new File(out, "data/res/table.xsl").isFile());
    assertEquals(List.of("ctrl", "data"), List.of(out.list()).stream().sorted().toList());
  }

  @Test
  public void unpacksDataFileWhoseNameHasTwoDots() throws Exception {
    // The data file name CABS.2024.xml has two dots; it must come back under its full name.
    File archive = CreateDBTest.buildArchive(tmp.getRoot(), new String[][] {SCRIPTS[0], {"data/CABS.2024.xml", SCRIPTS[2][1]}});
    frmXMLEdit dlg = open(archive);
    File out = tmp.newFolder("out");
    choose(find(dlg.getContentPane(), FileOpenBox.class, b -> true).get(1), out);
    clickIcon(dlg.getContentPane(), "unpack.png");
    answer(JOptionPane.YES_OPTION);
    answer(JOptionPane.OK_OPTION);
    waitIdle(dlg);
    assertEquals(xml(new File(tmp.getRoot(), "scripts/data/CABS.2024.xml")), xml(new File(out, "data/CABS.2024.xml")));
  }

  /** Packs the scripts with one of them replaced and returns the message that the form shows. */
  private String packRefused(String script, String text) throws Exception {
    File dir = scripts(script, text);
    String msg = pack(open(new File(dir, "db.cabs")));
    // Neither an archive nor converted files may remain after a refusal; ctrl still holds only the
    // two sources.
    assertEquals(List.of("ctrl", "data"), List.of(dir.list()).stream().sorted().toList());
    assertEquals(List.of("install.xml", "update.xml"), List.of(new File(dir, "ctrl").list()).stream().sorted().toList());
    return msg;
  }

  @Test
  public void tableDefinitionRefusedByVerifierStopsPacking() throws Exception {
    // Renumbering the second column from 2 to 3 breaks the consecutive cnr numbering the verifier
    // checks.
    String msg = packRefused("data/CABS.xml", SCRIPTS[2][1].replace("cnr=\"2\"", "cnr=\"3\""));
    assertTrue(msg, msg.startsWith("Syntax-Parser") && msg.contains("\"CABS.xml\" ist fehlerhaft!<br>Der Vorgang wurde abgebrochen.")
        && msg.contains("cnr-Attribut im Abschnitt \"ColumnDef\" ist nicht fortlaufend nummeriert"));
  }

  @Test
  public void dataFileAgainstItsDtdStopsPacking() throws Exception {
    // Removing TableName from createData breaks the attribute the data file's DTD requires.
    String msg = packRefused("data/CABS_dat.xml", SCRIPTS[5][1].replace(" TableName=\"KUNDE\"", ""));
    assertTrue(msg, msg.contains("\"CABS_dat.xml\" ist fehlerhaft!")
        && msg.contains("Attribute \"TableName\" is required"));
  }

  @Test
  public void dataFileWithOtherDeclarationIsPacked() throws Exception {
    // Single quotes and a lowercase encoding name in the declaration must still be accepted.
    File dir = scripts("data/CABS_dat.xml", SCRIPTS[5][1].replace("\"1.0\" encoding=\"UTF-8\"", "'1.0' encoding='utf-8'"));
    String done = pack(open(new File(dir, "db.cabs")));
    assertTrue(done, done.contains(dir.getAbsolutePath() + "/db.cabs"));
  }

  @Test
  public void closingTheConfirmationPacksNothing() throws Exception {
    File dir = scripts();
    frmXMLEdit dlg = open(new File(dir, "db.cabs"));
    clickIcon(dlg.getContentPane(), "pack.png");
    GuiTestSupport.click(waitForWindow(frmPackerSelect.class).getContentPane(), "OK");
    // Closing the confirmation counts as no, so only ctrl and data may remain afterwards.
    answer(JOptionPane.CLOSED_OPTION);
    waitIdle(dlg);
    assertEquals(List.of("ctrl", "data"), List.of(dir.list()).stream().sorted().toList());
  }
}
