/*
 * Shows a modal dialog that decrypts the archive at sourcePath, unpacks it into an unzip_temp
 * folder beside it and reads one encrypted control file from unzip_temp/ctrl: install.cins when
 * dspMode is 'N', update.cins when it is 'U'. Each database command listed there for the current
 * Main.dbType becomes an editable table row, pre-filled from the bundled dbpd.xml defaults through
 * readDefaults. On 'Weiter', btnOkACL commits the open cell editor, isDataOK checks every cell and
 * builds the dbConfig XML through addXMLInfo, and the result goes to frmCreateDB or frmUpdateDB.
 * 'Zurück' removes the unpacked folder and shows the main window again.
 */
package dbtool.Forms;

import com.mivorio.cabs.crypt.Encryption;
import com.mivorio.cabs.db.DBException;
import com.mivorio.cabs.db.DBTools;
import com.mivorio.cabs.xml.XMLException;
import com.mivorio.cabs.xml.XMLTools;

import dbtool.Modules.ComboBoxTextField;
import dbtool.Modules.FileOpenBox;
import dbtool.Modules.Layout;
import dbtool.Modules.Main;
import dbtool.Modules.Zip;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.AbstractCellEditor;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.ScrollPaneConstants;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableColumn;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.xpath.XPath;

/**
 * All loading happens in the constructor, which ends by showing the modal dialog. The column
 * layout depends on both Main.dbType ('O', 'S' or 'D') and dspMode, and the same column indices
 * are hard-coded in getTabDBModel, in the constructor's width switch, in isDataOK and in
 * ColCellEditor. Adding or moving a column therefore means changing all four places together.
 */
public class frmDB extends JDialog {

  //~--- fields -------------------------------------------------------------

  private char dspMode;
  /**
   * Path of the encrypted archive. sourcePath + "_u" is the temporary decrypted copy, and the
   * parent directory of this path holds the unzip_temp folder.
   */
  private String sourcePath;
  /**
   * Owner window: it gets the wait cursor while loading, and the back button makes it visible
   * again. setfrmMain can replace it later.
   */
  private frmMain frmmain;
  /**
   * Self reference, so the inner listener classes can pass this dialog as the owner of message
   * boxes and child dialogs.
   */
  private frmDB frmdb;
  /**
   * Used as the dialog size for Layout, and to place the header, the scroll pane (WIDTH - 30 = 470
   * px wide) and the table.
   */
  private final int WIDTH = 500;
  private final int HEIGHT = 400;
  private JTable tabDB;
  /**
   * XML sent to the create or update dialog. btnOkACL replaces it on every press, and isDataOK
   * fills it through addXMLInfo.
   */
  private Document dbConfig = null;
  /**
   * Created on the first confirmed run. Later confirmations only make the existing instance
   * visible again.
   */
  frmCreateDB frmcreatedb = null;
  frmUpdateDB frmupdatedb = null;
  /**
   * The Database element of the row being processed. addXMLInfo appends every tag other than
   * "Database" to it, so it must be set by a "Database" call before any of those tags.
   */
  private Element e = null;
  /**
   * Root element of dbConfig. Every Database element is added directly beneath it.
   */
  private Element root = null;

  //~--- constructors -------------------------------------------------------

  public frmDB(frmMain frmmain, char dspMode, String sourcePath) {
    super(frmmain);

    this.frmmain = frmmain;
    this.dspMode = dspMode;
    this.sourcePath = sourcePath;
    this.frmdb = this;
    // The wait cursor goes on the main window, not on this dialog. Every early exit below resets
    // it before showing its message, so it never stays on after a failure.
    frmmain.setCursor(new Cursor(Cursor.WAIT_CURSOR));
    Layout.getDialogLayout(this, WIDTH, HEIGHT, dspMode == 'U' ? "Datenbanken aktualisieren" : "Datenbanken neu anlegen");
    // Closing the window only hides it, just as the back button does, so the object stays usable
    // by whoever holds it.
    this.setDefaultCloseOperation(JDialog.HIDE_ON_CLOSE);
    this.add(Layout.getCABSHeader(WIDTH), BorderLayout.CENTER);
    setResizable(false);
    try {
      // Any file already at the temporary path is removed, so decryption writes into a fresh file.
      if (new File(sourcePath + "_u").exists()) {
        new File(sourcePath + "_u").delete();
      }

      // The whole archive is decrypted from sourcePath into sourcePath + "_u". Any exception,
      // whether opening, decrypting or closing, takes the single error path below.
      Encryption encryption = Encryption.getInstance();
      FileInputStream input = new FileInputStream(sourcePath);
      FileOutputStream output = new FileOutputStream(new File(sourcePath + "_u"));

      encryption.decryptStream(input, output);
      input.close();
      output.close();
    } catch (Exception exception) {
      // Error path: reset the cursor, report a damaged file or missing rights, hide the dialog and
      // return before any table is built.
      frmmain.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
      JOptionPane.showMessageDialog(frmmain, "Beim Entschlüsseln des Archivs ist ein Fehler aufgetreten. Stellen Sie sicher, "
              + "dass die Datei nicht beschädigt ist und Sie die entsprechenden Rechte besitzen!", "CABS - Datenbanktool",
              JOptionPane.ERROR_MESSAGE);
      setVisible(false);

      return;
    }

    // An unzip_temp folder left from an earlier run is removed first, so control files from
    // another archive cannot mix with this one.
    Main.deleteTree(new File(new File(sourcePath).getParent() + "/unzip_temp"));

    // unpackZip signals failure by returning false. That is handled like a decryption error.
    if (!new Zip().unpackZip(this.sourcePath + "_u", "unzip_temp")) {
      frmmain.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
      JOptionPane.showMessageDialog(frmmain, "Beim Entpacken der Zip-Datei ist ein Fehler aufgetreten. Stellen Sie sicher, "
              + "dass die Datei nicht beschädigt ist und Sie die entsprechenden Rechte besitzen!", "CABS - Datenbanktool",
              JOptionPane.ERROR_MESSAGE);
      setVisible(false);

      return;
    }

    // Marks the unpacked folder for removal when the JVM exits, in addition to the explicit
    // deletion done by the back button.
    new File(new File(sourcePath).getParent() + "/unzip_temp").deleteOnExit();

    // The decrypted plain copy is removed as soon as it has been unpacked.
    if (new File(sourcePath + "_u").exists()) {
      new File(sourcePath + "_u").delete();
    }

    // The table is created before its model, because getTabDBModel may show messages and return
    // null.
    tabDB = new JTable();

    try {
      // getTabDBModel returns null after showing its own message. JTable.setModel rejects null
      // with an IllegalArgumentException, which the catch turns into disposing the dialog without
      // a second message.
      tabDB.setModel(getTabDBModel(new File(new File(sourcePath).getParent() + "/unzip_temp/ctrl")));
    } catch (Exception e) {
      dispose();

      return;
    }

    tabDB.setBounds(10, 65, WIDTH - 100, 150);
    tabDB.setFont(new java.awt.Font("Verdana", Font.PLAIN, 11));
    // Auto-resize is off so the preferred widths set below are kept and the pane scrolls sideways.
    // For dbType 'O' in mode 'N' the twelve widths add up to
    // 70+80+200+160+120+140+100+200+160+120+140+100 = 1590 px, against a 470 px pane.
    tabDB.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
    // With row and column selection both off, clicks only start editing. The selection model still
    // tracks the lead cell that btnOkACL moves.
    tabDB.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
    tabDB.setColumnSelectionAllowed(false);
    tabDB.setRowSelectionAllowed(false);

    JTableHeader tableHeader = tabDB.getTableHeader();

    tabDB.setRowHeight(20);
    tableHeader.setFont(new java.awt.Font("Verdana", Font.BOLD, 11));
    // Reordering is disabled because isDataOK and ColCellEditor read cells by fixed column index.
    tableHeader.setReorderingAllowed(false);

    TableColumn column;

    // Nun noch die Tabellenbreite und Editoren anpassen
    switch (Main.dbType) {
      // For 'O' in mode 'U' the model has only four columns: Name, Schema, table tablespace and
      // index tablespace. Columns 2 and 3 then hold the two tablespaces, whatever the inline
      // labels say. Only mode 'N' has the twelve columns configured in full.
      case 'O' :    // Oracle:
        column = tabDB.getColumnModel().getColumn(0);    // DBName
        column.setPreferredWidth(70);
        // Each column gets its own ColCellEditor instance. Every instance queries the table space
        // and database lists in its constructor, so 'O' in mode 'N' runs twelve such queries.
        column.setCellEditor(new frmDB.ColCellEditor());
        column = tabDB.getColumnModel().getColumn(1);    // Schema
        column.setPreferredWidth(80);
        column.setCellEditor(new frmDB.ColCellEditor());
        column = tabDB.getColumnModel().getColumn(2);    // TableFile
        column.setPreferredWidth(200);
        column.setCellEditor(new frmDB.ColCellEditor());
        column = tabDB.getColumnModel().getColumn(3);    // Table Space
        // Column 3 is the table tablespace in mode 'N' but the index tablespace in mode 'U', where
        // it is also the last column and gets more room.
        column.setPreferredWidth(dspMode == 'N' ? 160 : 200);
        column.setCellEditor(new frmDB.ColCellEditor());

        if (dspMode == 'N') {
          column = tabDB.getColumnModel().getColumn(4);    // Table initial
          column.setPreferredWidth(120);
          column.setCellEditor(new frmDB.ColCellEditor());
          column = tabDB.getColumnModel().getColumn(5);    // Table max
          column.setPreferredWidth(140);
          column.setCellEditor(new frmDB.ColCellEditor());
          column = tabDB.getColumnModel().getColumn(6);    // Table incremental
          column.setPreferredWidth(100);
          column.setCellEditor(new frmDB.ColCellEditor());
          column = tabDB.getColumnModel().getColumn(7);    // IndexFile
          column.setPreferredWidth(200);
          column.setCellEditor(new frmDB.ColCellEditor());
          column = tabDB.getColumnModel().getColumn(8);    // Index Space
          column.setPreferredWidth(160);
          column.setCellEditor(new frmDB.ColCellEditor());
          column = tabDB.getColumnModel().getColumn(9);    // Index initial
          column.setPreferredWidth(120);
          column.setCellEditor(new frmDB.ColCellEditor());
          column = tabDB.getColumnModel().getColumn(10);    // Index max
          column.setPreferredWidth(140);
          column.setCellEditor(new frmDB.ColCellEditor());
          column = tabDB.getColumnModel().getColumn(11);    // Index incremental
          column.setPreferredWidth(100);
          column.setCellEditor(new frmDB.ColCellEditor());
        }

        break;

      // The 'S' model has 11 columns in mode 'N' (0 to 10) and two in mode 'U', so indices 1 to 10
      // exist only when creating.
      case 'S' :

        column = tabDB.getColumnModel().getColumn(0);    // DBName
        column.setPreferredWidth(70);
        column.setCellEditor(new frmDB.ColCellEditor());

        if (dspMode == 'N') {
          column = tabDB.getColumnModel().getColumn(1);
          column.setPreferredWidth(200);
          column.setCellEditor(new frmDB.ColCellEditor());
          column = tabDB.getColumnModel().getColumn(2);
          column.setPreferredWidth(140);
          column.setCellEditor(new frmDB.ColCellEditor());
          column = tabDB.getColumnModel().getColumn(3);
          column.setPreferredWidth(160);
          column.setCellEditor(new frmDB.ColCellEditor());
          column = tabDB.getColumnModel().getColumn(4);
          column.setPreferredWidth(130);
          column.setCellEditor(new frmDB.ColCellEditor());
          column = tabDB.getColumnModel().getColumn(5);
          column.setPreferredWidth(200);
          column.setCellEditor(new frmDB.ColCellEditor());
          column = tabDB.getColumnModel().getColumn(6);
          column.setPreferredWidth(140);
          column.setCellEditor(new frmDB.ColCellEditor());
          column = tabDB.getColumnModel().getColumn(7);
          column.setPreferredWidth(160);
          column.setCellEditor(new frmDB.ColCellEditor());
          column = tabDB.getColumnModel().getColumn(8);
          column.setPreferredWidth(130);
          column.setCellEditor(new frmDB.ColCellEditor());
          column = tabDB.getColumnModel().getColumn(9);
          column.setPreferredWidth(130);
          column.setCellEditor(new frmDB.ColCellEditor());
          column = tabDB.getColumnModel().getColumn(10);
          column.setPreferredWidth(130);
          column.setCellEditor(new frmDB.ColCellEditor());
        } else {
          // In mode 'U' the second 'S' column is "Datenbank", which ColCellEditor edits with the
          // editable database combo box.
          column = tabDB.getColumnModel().getColumn(1);    // Datenbank
          column.setPreferredWidth(200);
          column.setCellEditor(new frmDB.ColCellEditor());
        }

        break;

      // The 'D' model has Name and Schema in both modes, plus the ASP number as column 2 only in
      // mode 'N'.
      case 'D' :    // DB2:
        column = tabDB.getColumnModel().getColumn(0);    // DBName
        column.setPreferredWidth(70);
        column.setCellEditor(new frmDB.ColCellEditor());
        column = tabDB.getColumnModel().getColumn(1);    // Schema
        column.setPreferredWidth(80);
        column.setCellEditor(new frmDB.ColCellEditor());

        if (dspMode == 'N') {
          column = tabDB.getColumnModel().getColumn(2);    // ASP-Nr.
          column.setPreferredWidth(80);
          column.setCellEditor(new frmDB.ColCellEditor());
        }

        break;
    }

    // The table goes into a scroll pane. The pane's bounds, not the table's own bounds, decide
    // where the table appears.
    JScrollPane pane = new JScrollPane(tabDB);

    pane.setBounds(10, 65, WIDTH - 30, 250);
    pane.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
    pane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);
    // After wrapping, the table's parent is the scroll pane's viewport. Painting it white fills
    // the area below the last row.
    tabDB.getParent().setBackground(Color.WHITE);
    this.add(pane);

    // 'Zurück'-Button
    JButton backButton = new JButton();

    backButton.setText("Zurück");
    backButton.setFont(new java.awt.Font("Verdana", Font.BOLD, 11));
    backButton.setBounds(10, 335, 120, 25);
    // The back button cleans up unzip_temp and returns to the main window; see btnBackACL.
    backButton.addActionListener(new btnBackACL());
    this.add(backButton);

    // 'Weiter'-Button
    JButton nextButton = new JButton();

    nextButton.setText("Weiter");
    nextButton.setFont(new java.awt.Font("Verdana", Font.BOLD, 11));
    nextButton.setBounds(360, 335, 120, 25);
    // The next button runs the commit, validate, confirm and launch sequence in btnOkACL.
    nextButton.addActionListener(new btnOkACL());
    // As the default button, it lets Enter trigger 'Weiter'.
    getRootPane().setDefaultButton(nextButton);
    this.add(nextButton);
    frmmain.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
    // Modality is set just before showing, so setVisible blocks the caller until the dialog is
    // hidden.
    setModal(true);
    setVisible(true);
  }

  //~--- methods ------------------------------------------------------------

  private DefaultTableModel getTabDBModel(File file) {
    Vector columnNames = new Vector();

    // "Name" is always column 0, holding the command text. isDataOK turns it into the Database
    // element.
    columnNames.add("Name");
    switch (Main.dbType) {
      case 'O' :
        columnNames.add("Schema");
        // In mode 'N' only, the 'O' layout puts a file path column before each tablespace and
        // three size columns after it. Mode 'U' keeps just the two tablespaces.
        if (dspMode == 'N') {
          columnNames.add("Tabellen-Dateipfad");
        }
        columnNames.add("Tabellen-Tablespace");
        if (dspMode == 'N') {
          columnNames.add("T-Initialgröße");
          columnNames.add("T-Maximalgröße");
          columnNames.add("T-Wachstum");
          columnNames.add("Index-Dateipfad");
        }
        columnNames.add("Index-Tablespace");
        if (dspMode == 'N') {
          columnNames.add("I-Initialgröße");
          columnNames.add("I-Maximalgröße");
          columnNames.add("I-Wachstum");
        }

        break;
      case 'S' :
        // For 'S', mode 'N' gets a schema, data file and log file settings and a DLL path. Mode
        // 'U' gets only the single "Datenbank" column.
        if (dspMode == 'N') {
          columnNames.add("Schema");
          columnNames.add("Daten-Dateipfad");
          columnNames.add("Daten-Initialgröße");
          columnNames.add("Daten-Maximalgröße");
          columnNames.add("Daten-Wachstum");
          columnNames.add("Log-Dateipfad");
          columnNames.add("Log-Initialgröße");
          columnNames.add("Log-Maximalgröße");
          columnNames.add("Log-Wachstum");
          columnNames.add("DLL-Pfad");
        } else {
          columnNames.add("Datenbank");
        }

        break;
      case 'D' :
        columnNames.add("Schema");
        if (dspMode == 'N') {
          columnNames.add("ASP-Nr.");
        }

        break;
    }

    // Row vectors must list their values in exactly the order of columnNames, because
    // DefaultTableModel places them by position.
    Vector rows = new Vector();

    if (file.exists()) {

      // Prüfung ob für den ausgewählten Datenbanktyp Kontrolldateien enthalten sind
      for (int i = 0; i < file.listFiles().length; i++) {
        // The loop returns at the first matching file, so only install.cins counts in mode 'N' and
        // only update.cins in mode 'U'. Any other files in ctrl are ignored.
        if ((dspMode == 'N') && file.listFiles()[i].getName().equals("install.cins")) {
          XMLTools tools = new XMLTools();
          Document document = null;
          List list = null;

          try {
            // The control file is read in its encrypted form. If reading fails, the stack trace is
            // printed and document stays null.
            document = tools.readXMLwithEncryption(file + "/install.cins");
          } catch (Exception exception) {
            exception.printStackTrace();
          }

          try {
            // The query is built from the dbType character. For dbType 'O' it is
            // "//Database[@id='O']/Command[@type='createDB']", and each matching Command element
            // becomes one row.
            list = XPath.selectNodes(document, "//Database[@id='" + Main.dbType + "']/Command[@type='createDB']");

            // An empty command list aborts the whole dialog through a null model rather than
            // showing an empty table.
            if ((columnNames == null) || list.isEmpty()) {
              Cursor cursor = new Cursor(Cursor.DEFAULT_CURSOR);

              frmmain.setCursor(cursor);
              JOptionPane.showMessageDialog(frmdb, "Die Installationsdatei enthält keine oder eine fehlerhafte Datenbank-Angaben!"
                      + " Der Vorgang wurde abgebrochen.", "CABS - Datenbanktool", JOptionPane.ERROR_MESSAGE);

              return null;
            }
          } catch (JDOMException exception) {
          } catch (NullPointerException exception) {
            // A NullPointerException during selection is reported as a missing or broken install
            // file, and the method returns null.
            Cursor cursor = new Cursor(Cursor.DEFAULT_CURSOR);

            frmmain.setCursor(cursor);
            JOptionPane.showMessageDialog(frmdb, "Die Quelldatei enthält keine oder eine fehlerhafte Installationsdatei! "
                    + "Der Vorgang wurde abgebrochen.", "CABS - Datenbanktool", JOptionPane.ERROR_MESSAGE);

            return null;
          }

          ListIterator iterator = list.listIterator();

          while (iterator.hasNext()) {
            Vector row = new Vector();
            Element element = (Element) iterator.next();

            // The command element's text fills the Name cell. The remaining cells come from
            // readDefaults, one call per cell.
            row.add(element.getText());
            switch (Main.dbType) {
              case 'O' :    // Oracle
                row.add(readDefaults(Main.dbType, "schema"));
                // The table file path is the configured path default plus a backslash and
                // Main.service. A path default of D:\data with service X gives D:\data\X. Column 7
                // repeats the same value for the index file path.
                row.add(readDefaults(Main.dbType, "path") + "\\" + Main.service);
                row.add(readDefaults(Main.dbType, "ttablespace"));
                row.add(readDefaults(Main.dbType, "initsize"));
                row.add(readDefaults(Main.dbType, "maxsize"));
                row.add(readDefaults(Main.dbType, "growth"));
                row.add(readDefaults(Main.dbType, "path") + "\\" + Main.service);
                row.add(readDefaults(Main.dbType, "itablespace"));
                row.add(readDefaults(Main.dbType, "initsize"));
                row.add(readDefaults(Main.dbType, "maxsize"));
                row.add(readDefaults(Main.dbType, "growth"));

                break;
              case 'S' :
                // For 'S' in mode 'N' the command text is repeated first, as the Schema column.
                row.add(element.getText());    // Schema
                row.add(readDefaults(Main.dbType, "path"));    // Dateipfad der Daten
                row.add(readDefaults(Main.dbType, "initsize"));    // Initialgröße der Daten
                row.add(readDefaults(Main.dbType, "maxsize"));    // maximale Größe der Daten
                row.add(readDefaults(Main.dbType, "growth"));    // Wachstum der Daten
                row.add(readDefaults(Main.dbType, "path"));    // Dateipfad des Logs
                row.add(readDefaults(Main.dbType, "initsize"));    // Initialgröße der Log
                row.add(readDefaults(Main.dbType, "maxsize"));    // maximale Größe der Log
                row.add(readDefaults(Main.dbType, "growth"));    // Wachstum der Log
                row.add(readDefaults(Main.dbType, "dll"));    // DLL-Pfad

                break;
              case 'D' :    // DB2
                // In mode 'N', 'D' rows get a default schema and ASP number, matching the three
                // 'D' columns.
                row.add(readDefaults(Main.dbType, "schema"));
                row.add(readDefaults(Main.dbType, "asp"));

                break;
            }

            rows.add(row);
          }

          return new DefaultTableModel(rows, columnNames);
        } else if ((dspMode == 'U') && file.listFiles()[i].getName().equals("update.cins")) {
          XMLTools tools = new XMLTools();
          Document document = null;
          List list = null;

          try {
            // As with the install file, a read failure only prints the stack trace and leaves
            // document null.
            document = tools.readXMLwithEncryption(file + "/update.cins");
          } catch (Exception exception) {
            exception.printStackTrace(System.err);
          }

          try {
            list = XPath.selectNodes(document, "//Database[@id='" + Main.dbType + "']/Command[@type='updateDB']");

            if ((columnNames == null) || list.isEmpty()) {
              Cursor cursor = new Cursor(Cursor.DEFAULT_CURSOR);

              frmmain.setCursor(cursor);
              JOptionPane.showMessageDialog(frmdb, "Die Updatedatei enthält keine oder eine fehlerhafte Datenbank-Angabe!"
                      + " Der Vorgang wurde abgebrochen.", "CABS - Datenbanktool", JOptionPane.ERROR_MESSAGE);

              return null;
            }
          } catch (JDOMException exception) {
          } catch (NullPointerException exception) {
            Cursor cursor = new Cursor(Cursor.DEFAULT_CURSOR);

            frmmain.setCursor(cursor);
            JOptionPane.showMessageDialog(frmdb, "Die Quelldatei enthält keine oder eine fehlerhafte Updatedatei!" + " Der Vorgang wurde abgebrochen.",
                    "CABS - Datenbanktool",
                    JOptionPane.ERROR_MESSAGE);

            return null;
          }

          // One row is built per updateDB command, with the shorter update-mode columns.
          ListIterator iterator = list.listIterator();

          while (iterator.hasNext()) {
            Vector row = new Vector();
            Element element = (Element) iterator.next();

            row.add(element.getText());
            switch (Main.dbType) {
              case 'O' :    // Oracle
                // Admins start with the configured schema default. Other users start with their
                // own user name upper-cased, so "abc" becomes "ABC"; ColCellEditor gives
                // non-admins no editor for this cell.
                row.add(Main.isAdmin ? readDefaults(Main.dbType, "schema") : Main.user.toUpperCase());
                row.add(readDefaults(Main.dbType, "ttablespace"));
                row.add(readDefaults(Main.dbType, "itablespace"));

                break;
              case 'S' :
                // For 'S' in mode 'U', the command text is copied into the "Datenbank" column as
                // its starting value.
                row.add(element.getText());

                break;
              case 'D' :    // DB2
                row.add(readDefaults(Main.dbType, "schema"));    // Schema

                break;
            }

            rows.add(row);
          }

          // Returns as soon as update.cins has been handled, like the install branch.
          return new DefaultTableModel(rows, columnNames);
        }
      }

      // Reached only when ctrl exists but holds neither expected file. The model then has headers
      // and no rows.
      return new DefaultTableModel(rows, columnNames);
    } else {
      // Without a ctrl folder the archive is treated as having no control files at all.
      Cursor cursor = new Cursor(Cursor.DEFAULT_CURSOR);

      frmmain.setCursor(cursor);
      JOptionPane.showMessageDialog(frmdb,
              "Die Datenbankdatei enthält keine Kontrolldateien! " + "Der Vorgang wurde abgebrochen.", "CABS - Datenbanktool",
              JOptionPane.ERROR_MESSAGE);

      return null;
    }
  }

  public String readDefaults(char dbType, String param) {
    XMLTools tools = new XMLTools();
    Document document = null;

    try {
      // If the resource cannot be read, the stack trace is printed and the lookup goes on with a
      // null document.
      document = tools.readXML(DBTools.class.getResourceAsStream("/resources/dbpd.xml"));
    } catch (XMLException exception) {
      exception.printStackTrace(System.err);
    }

    try {
      Element element = (Element) XPath.selectSingleNode(document,
                                  "//Database[@id='" + dbType + "']/CreateDatabase/Defaults/Parameter[@id='"
                                  + param.toLowerCase() + "']");

      // A Parameter element without a default attribute gives null here.
      return element.getAttributeValue("default");
    } catch (JDOMException exception) {
      exception.printStackTrace(System.err);

      return null;
    } catch (NullPointerException exception) {
      // A missing Parameter element makes element null. The resulting NullPointerException yields
      // an empty string, so the table cell starts blank rather than null.
      exception.printStackTrace(System.err);

      return "";
    }
  }

  /**
   * Replaces only the frmmain reference used for cursors and by the back button. The JDialog owner
   * given to super stays unchanged.
   */
  public void setfrmMain(frmMain frmmain) {
    this.frmmain = frmmain;
  }

  private void addXMLInfo(String tag, String text) {
    if (tag.equals("Database")) {
      e = new Element(tag);
      // The database name is upper-cased when creating and kept as typed when updating. In mode
      // 'N', "abc" is stored as name="ABC".
      e.setAttribute("name", dspMode == 'U' ? text : text.toUpperCase());
      root.addContent(e);
    } else {
      // For 'S', file paths point to a file named after the database. With name "ABC", a data path
      // D:\sql becomes D:\sql\ABC_Daten and a log path becomes D:\sql\ABC_Protokoll.
      if (tag.equals("Datafile") && (Main.dbType == 'S')) {
        text += "\\" + e.getAttribute("name").getValue() + "_Daten";
      }

      if (tag.equals("Logfile") && (Main.dbType == 'S')) {
        text += "\\" + e.getAttribute("name").getValue() + "_Protokoll";
      }

      // For 'O', the unit text produced by the cell editor is shortened. "100 MB" becomes "100M"
      // and "512 KB" becomes "512K". The 'S' sizes keep their spaced form.
      if ((Main.dbType == 'O')
              && (tag.equals("DataInit") || tag.equals("DataMax") || tag.equals("DataGrowth") || tag.equals("LogInit")
                  || tag.equals("LogMax") || tag.equals("LogGrowth") || tag.equals("Schema"))) {
        text = text.replaceAll(" KB", "K").replaceAll(" MB", "M").replaceAll(" GB", "G");
      }

      // The text is set after the dbType-specific rewrites above, so the stored value is the
      // adjusted one.
      Element element = new Element(tag);

      element.setText(text);
      e.addContent(element);
    }
  }

  /**
   * Walks every row from left to right and checks each cell by its fixed column index for the
   * current dbType, adding each valid value to dbConfig through addXMLInfo. Column 0 is always
   * handled first in a row, so its Database element exists before that row's other tags are added.
   * At the first invalid cell it shows a message naming the row's database and returns false. The
   * partly built dbConfig left behind is replaced on the next press.
   */
  private boolean isDataOK() {
    // Reads from the model, not from the editors, so btnOkACL must commit any open editor before
    // calling this method.
    for (int row = 0; row < tabDB.getModel().getRowCount(); row++) {
      for (int column = 0; column < tabDB.getModel().getColumnCount(); column++) {
        // Every cell is cast to String. The editors and getTabDBModel only ever store strings or
        // null.
        String valueAt = (String) tabDB.getModel().getValueAt(row, column);

        // The dbType switch is evaluated again for each cell. The 'O' and 'S' blocks end with
        // continue, which moves straight on to the next column.
        switch (Main.dbType) {
          case 'O' :    // Oracle
          {
            switch (column) {
              // Each row's first column opens its Database element; the later columns of the same
              // row attach to it.
              case 0 :    // Datenbankname
                addXMLInfo("Database", valueAt);

                break;
              case 1 :    // Schema
              {
                // isRegExp is true when the value contains any character outside letters, digits
                // and underscore. "APP_1" is accepted, while "APP-1" or "APP 1" is rejected, as is
                // an empty value.
                if (isRegExp(valueAt) || valueAt.length() == 0 || valueAt == null) {
                  JOptionPane.showMessageDialog(frmdb, (String) tabDB.getModel().getValueAt(row, 0)
                          + ": Das Datenbank-Schema darf kein Sonderzeichen enthalten und " + "darf nicht leer sein!",
                          "CABS - Datenbanktool",
                          JOptionPane.ERROR_MESSAGE);

                  return false;
                } else {
                  addXMLInfo("Schema", valueAt);
                }

                break;
              }

              case 2 :
              {
                // In mode 'N', column 2 is a table file path. Only an empty path is rejected; a
                // missing folder is created on the spot with mkdirs.
                if (dspMode == 'N') {    // Tabellen-Dateipfad
                  if ((valueAt.length() != 0) && (valueAt != null)) {
                    if (!new File(valueAt).exists()) {
                      new File(valueAt).mkdirs();
                    }

                    addXMLInfo("Datafile", valueAt);
                  } else {
                    JOptionPane.showMessageDialog(frmdb, (String) tabDB.getModel().getValueAt(row, 0)
                            + ": Ein Dateipfad darf kein Sonderzeichen enthalten!", "CABS - Datenbanktool",
                            JOptionPane.ERROR_MESSAGE);

                    return false;
                  }
                } else {    // Tabellen-Tablespace
                  // In mode 'U', the same column holds the table tablespace. It follows the schema
                  // rule and is stored as Dataspace.
                  if (isRegExp(valueAt) || valueAt.length() == 0 || valueAt == null) {
                    JOptionPane.showMessageDialog(frmdb, (String) tabDB.getModel().getValueAt(row, 0)
                            + ": Der Tabellen-Tablespace darf kein Sonderzeichen enthalten und "
                            + "darf nicht leer sein!", "CABS - Datenbanktool", JOptionPane.ERROR_MESSAGE);

                    return false;
                  } else {
                    addXMLInfo("Dataspace", valueAt);
                  }
                }

                break;
              }

              case 3 : {
                // Column 3 is the table tablespace in mode 'N' (stored as Dataspace) and the index
                // tablespace in mode 'U' (stored as Logspace). Index settings use the Log tags
                // throughout.
                if (dspMode == 'N') {    // Tabellen-Tablespace
                  if (isRegExp(valueAt) || valueAt.length() == 0 || valueAt == null) {
                    JOptionPane.showMessageDialog(frmdb, (String) tabDB.getModel().getValueAt(row, 0)
                            + ": Der Tabellen-Tablespace darf kein Sonderzeichen enthalten und "
                            + "darf nicht leer sein!", "CABS - Datenbanktool", JOptionPane.ERROR_MESSAGE);

                    return false;
                  } else {
                    addXMLInfo("Dataspace", valueAt);
                  }
                } else {    // Index-Tablespace
                  if (isRegExp(valueAt) || valueAt.length() == 0 || valueAt == null) {
                    JOptionPane.showMessageDialog(frmdb, (String) tabDB.getModel().getValueAt(row, 0)
                            + ": Der Index-Tablespace darf kein Sonderzeichen enthalten und "
                            + "darf nicht leer sein!", "CABS - Datenbanktool", JOptionPane.ERROR_MESSAGE);

                    return false;
                  } else {
                    addXMLInfo("Logspace", valueAt);
                  }
                }

                break;
              }

              // Columns 4 to 11 exist only in mode 'N' for 'O', so these cases never run in mode
              // 'U'.
              case 4 : {    // T-Init
                if ((valueAt.length() != 0) && (valueAt != null)) {
                  addXMLInfo("DataInit", valueAt);
                } else {
                  JOptionPane.showMessageDialog(frmdb, (String) tabDB.getModel().getValueAt(row, 0)
                          + ": Bitte geben Sie eine Initialgrüüe an!", "CABS - Datenbanktool",
                          JOptionPane.ERROR_MESSAGE);

                  return false;
                }

                break;
              }

              case 5 : {    // T-Max
                if ((valueAt.length() != 0) && (valueAt != null)) {
                  // The maximum is compared with the initial size in the column to its left, after
                  // both are scaled to KB by their unit suffix.
                  long maxSize = Main.getNumber(valueAt);
                  String compare = (String) tabDB.getModel().getValueAt(row, column - 1);
                  long initSize = Main.getNumber((String) tabDB.getModel().getValueAt(row, column - 1));

                  // The unit is taken from the last three characters: " KB" counts once, " MB"
                  // 1000 times and any other suffix 1000000 times. If Main.getNumber yields 500
                  // for "500 MB" and 1 for "1 GB", the check compares 1000000 with 500000 and
                  // passes. A maximum of "400 MB" gives 400000, which is not greater, so it is
                  // rejected.
                  if (valueAt.substring(valueAt.length() - 3).equals(" KB")) {
                    maxSize *= 1;
                  } else if (valueAt.substring(valueAt.length() - 3).equals(" MB")) {
                    maxSize *= 1000;
                  } else {
                    maxSize *= 1000000;
                  }

                  if (compare.substring(compare.length() - 3).equals(" KB")) {
                    initSize *= 1;
                  } else if (compare.substring(compare.length() - 3).equals(" MB")) {
                    initSize *= 1000;
                  } else {
                    initSize *= 1000000;
                  }

                  // The rule is strictly greater. A maximum equal to the initial size is rejected
                  // as well.
                  if (maxSize <= initSize) {
                    JOptionPane.showMessageDialog(frmdb, (String) tabDB.getModel().getValueAt(row, 0)
                            + ": Die Maximalgrüüe muss grüüer sein, als die Initialgrüüe!",
                            "CABS - Datenbanktool", JOptionPane.ERROR_MESSAGE);

                    return false;
                  }
                }

                // An empty maximum skips the comparison and is still written, as an empty DataMax
                // element.
                addXMLInfo("DataMax", valueAt);

                break;
              }

              case 6 : {    // T-Growth
                if ((valueAt.length() != 0) && (valueAt != null)) {
                  addXMLInfo("DataGrowth", valueAt);
                } else {
                  JOptionPane.showMessageDialog(frmdb, (String) tabDB.getModel().getValueAt(row, 0)
                          + ": Bitte geben Sie ein Wachstum an!", "CABS - Datenbanktool",
                          JOptionPane.ERROR_MESSAGE);

                  return false;
                }

                break;
              }

              // The index file path follows the same rule as the table file path and is stored as
              // Logfile.
              case 7 : {    // Index-Dateipfad
                if ((valueAt.length() != 0) && (valueAt != null)) {
                  if (!new File(valueAt).exists()) {
                    new File(valueAt).mkdirs();
                  }

                  addXMLInfo("Logfile", valueAt);
                } else {
                  JOptionPane.showMessageDialog(frmdb, (String) tabDB.getModel().getValueAt(row, 0)
                          + ": Ein Dateipfad darf kein Sonderzeichen enthalten!", "CABS - Datenbanktool",
                          JOptionPane.ERROR_MESSAGE);

                  return false;
                }

                break;
              }

              // Column 8 is the index tablespace, which exists only in the creation layout and
              // follows the schema rule.
              case 8 : {    // Index-Tablespace
                if (isRegExp(valueAt) || valueAt.length() == 0 || valueAt == null) {
                  JOptionPane.showMessageDialog(frmdb, (String) tabDB.getModel().getValueAt(row, 0)
                          + ": Der Index-Tablespace darf kein Sonderzeichen enthalten und "
                          + "darf nicht leer sein!", "CABS - Datenbanktool", JOptionPane.ERROR_MESSAGE);

                  return false;
                } else {
                  addXMLInfo("Logspace", valueAt);
                }

                break;
              }

              case 9 : {    // I-Init
                if ((valueAt.length() != 0) && (valueAt != null)) {
                  addXMLInfo("LogInit", valueAt);
                } else {
                  JOptionPane.showMessageDialog(frmdb, (String) tabDB.getModel().getValueAt(row, 0)
                          + ": Bitte geben Sie eine Initialgrüüe an!", "CABS - Datenbanktool",
                          JOptionPane.ERROR_MESSAGE);

                  return false;
                }

                break;
              }

              case 10 : {    // I-Max
                if ((valueAt.length() != 0) && (valueAt != null)) {
                  long maxSize = Main.getNumber(valueAt);
                  String compare = (String) tabDB.getModel().getValueAt(row, column - 1);
                  long initSize = Main.getNumber((String) tabDB.getModel().getValueAt(row, column - 1));

                  if (valueAt.substring(valueAt.length() - 3).equals(" KB")) {
                    maxSize *= 1;
                  } else if (valueAt.substring(valueAt.length() - 3).equals(" MB")) {
                    maxSize *= 1000;
                  } else {
                    maxSize *= 1000000;
                  }

                  if (compare.substring(compare.length() - 3).equals(" KB")) {
                    initSize *= 1;
                  } else if (compare.substring(compare.length() - 3).equals(" MB")) {
                    initSize *= 1000;
                  } else {
                    initSize *= 1000000;
                  }

                  if (maxSize <= initSize) {
                    JOptionPane.showMessageDialog(frmdb, (String) tabDB.getModel().getValueAt(row, 0)
                            + ": Die Maximalgrüüe muss grüüer sein, als die Initialgrüüe!",
                            "CABS - Datenbanktool", JOptionPane.ERROR_MESSAGE);

                    return false;
                  }
                }

                addXMLInfo("LogMax", valueAt);

                break;
              }

              case 11 : {    // I-Growth
                if ((valueAt.length() != 0) && (valueAt != null)) {
                  addXMLInfo("LogGrowth", valueAt);
                } else {
                  JOptionPane.showMessageDialog(frmdb, (String) tabDB.getModel().getValueAt(row, 0)
                          + ": Bitte geben Sie ein Wachstum an!", "CABS - Datenbanktool",
                          JOptionPane.ERROR_MESSAGE);

                  return false;
                }

                break;
              }
            }
          }

          // Ends the 'O' block. continue skips the rest of the dbType switch and goes on to the
          // next column.
          continue;
          // In mode 'U' only columns 0 and 1 exist for 'S'. The "Datenbank" value is then stored
          // as Schema, unchecked, exactly like the creation schema.
          case 'S' :
          {
            switch (column) {
              case 0 :    // Datenbankname
                addXMLInfo("Database", valueAt);

                break;
              case 1 :    // Schema
                addXMLInfo("Schema", valueAt);

                break;
              // 'S' file paths are created if missing and stored bare. addXMLInfo then adds the
              // database file name to them.
              case 2 : {    // DATA-File
                if ((valueAt.length() != 0) && (valueAt != null)) {
                  if (!new File(valueAt).exists()) {
                    new File(valueAt).mkdirs();
                  }

                  addXMLInfo("Datafile", valueAt);
                } else {
                  JOptionPane.showMessageDialog(frmdb, (String) tabDB.getModel().getValueAt(row, 0)
                          + ": Ein Dateipfad darf kein Sonderzeichen enthalten!", "CABS - Datenbanktool",
                          JOptionPane.ERROR_MESSAGE);

                  return false;
                }

                break;
              }

              // The 'S' size columns use the same empty checks and max-over-init rule as 'O',
              // shifted to columns 3 to 5 for data and 7 to 9 for log.
              case 3 : {    // DATA-SIZE
                if ((valueAt.length() != 0) && (valueAt != null)) {
                  addXMLInfo("DataInit", valueAt);
                } else {
                  JOptionPane.showMessageDialog(frmdb, (String) tabDB.getModel().getValueAt(row, 0)
                          + ": Bitte geben Sie eine Initialgröße an!", "CABS - Datenbanktool",
                          JOptionPane.ERROR_MESSAGE);

                  return false;
                }

                break;
              }

              case 4 : {    // DATA-Max
                if ((valueAt.length() != 0) && (valueAt != null)) {
                  long maxSize = Main.getNumber(valueAt);
                  String compare = (String) tabDB.getModel().getValueAt(row, column - 1);
                  long initSize = Main.getNumber((String) tabDB.getModel().getValueAt(row, column - 1));

                  if (valueAt.substring(valueAt.length() - 3).equals(" KB")) {
                    maxSize *= 1;
                  } else if (valueAt.substring(valueAt.length() - 3).equals(" MB")) {
                    maxSize *= 1000;
                  } else {
                    maxSize *= 1000000;
                  }

                  if (compare.substring(compare.length() - 3).equals(" KB")) {
                    initSize *= 1;
                  } else if (compare.substring(compare.length() - 3).equals(" MB")) {
                    initSize *= 1000;
                  } else {
                    initSize *= 1000000;
                  }

                  if (maxSize <= initSize) {
                    JOptionPane.showMessageDialog(frmdb, (String) tabDB.getModel().getValueAt(row, 0)
                            + ": Die Maximalgröße muss größer sein, als die Initialgröße!",
                            "CABS - Datenbanktool", JOptionPane.ERROR_MESSAGE);

                    return false;
                  }
                }

                addXMLInfo("DataMax", valueAt);

                break;
              }

              case 5 : {    // DATA Growth
                if ((valueAt.length() != 0) && (valueAt != null)) {
                  addXMLInfo("DataGrowth", valueAt);
                } else {
                  JOptionPane.showMessageDialog(frmdb, (String) tabDB.getModel().getValueAt(row, 0)
                          + ": Bitte geben Sie ein Wachstum an!", "CABS - Datenbanktool",
                          JOptionPane.ERROR_MESSAGE);

                  return false;
                }

                break;
              }

              case 6 : {    // LOG-FILE
                if ((valueAt.length() != 0) && (valueAt != null)) {
                  if (!new File(valueAt).exists()) {
                    new File(valueAt).mkdirs();
                  }

                  addXMLInfo("Logfile", valueAt);
                } else {
                  JOptionPane.showMessageDialog(frmdb, (String) tabDB.getModel().getValueAt(row, 0)
                          + ": Ein Dateipfad darf kein Sonderzeichen enthalten!", "CABS - Datenbanktool",
                          JOptionPane.ERROR_MESSAGE);

                  return false;
                }

                break;
              }

              case 7 : {    // LOG-SIZE
                if ((valueAt.length() != 0) && (valueAt != null)) {
                  addXMLInfo("LogInit", valueAt);
                } else {
                  JOptionPane.showMessageDialog(frmdb, (String) tabDB.getModel().getValueAt(row, 0)
                          + ": Bitte geben Sie eine Initialgröße an!", "CABS - Datenbanktool",
                          JOptionPane.ERROR_MESSAGE);

                  return false;
                }

                break;
              }

              case 8 : {    // LOG-MAX
                if ((valueAt.length() != 0) && (valueAt != null)) {
                  long maxSize = Main.getNumber(valueAt);
                  String compare = (String) tabDB.getModel().getValueAt(row, column - 1);
                  long initSize = Main.getNumber((String) tabDB.getModel().getValueAt(row, column - 1));

                  if (valueAt.substring(valueAt.length() - 3).equals(" KB")) {
                    maxSize *= 1;
                  } else if (valueAt.substring(valueAt.length() - 3).equals(" MB")) {
                    maxSize *= 1000;
                  } else {
                    maxSize *= 1000000;
                  }

                  if (compare.substring(compare.length() - 3).equals(" KB")) {
                    initSize *= 1;
                  } else if (compare.substring(compare.length() - 3).equals(" MB")) {
                    initSize *= 1000;
                  } else {
                    initSize *= 1000000;
                  }

                  if (maxSize <= initSize) {
                    JOptionPane.showMessageDialog(frmdb, (String) tabDB.getModel().getValueAt(row, 0)
                            + ": Die Maximalgröße muss größer sein, als die Initialgröße!",
                            "CABS - Datenbanktool", JOptionPane.ERROR_MESSAGE);

                    return false;
                  }
                }

                addXMLInfo("LogMax", valueAt);

                break;
              }

              case 9 : {    // LOG Growth
                if ((valueAt.length() != 0) && (valueAt != null)) {
                  addXMLInfo("LogGrowth", valueAt);
                } else {
                  JOptionPane.showMessageDialog(frmdb, (String) tabDB.getModel().getValueAt(row, 0)
                          + ": Bitte geben Sie ein Wachstum an!", "CABS - Datenbanktool",
                          JOptionPane.ERROR_MESSAGE);

                  return false;
                }

                break;
              }

              // The DLL path is handled like the file paths: rejected only when empty, created
              // with mkdirs when missing, and stored as DLL.
              case 10 : {    // DLL-Pfad
                if ((valueAt.length() != 0) && (valueAt != null)) {
                  if (!new File(valueAt).exists()) {
                    new File(valueAt).mkdirs();
                  }

                  addXMLInfo("DLL", valueAt);
                } else {
                  JOptionPane.showMessageDialog(frmdb, (String) tabDB.getModel().getValueAt(row, 0)
                          + ": Der DLL-Pfad darf kein Sonderzeichen enthalten!", "CABS - Datenbanktool",
                          JOptionPane.ERROR_MESSAGE);

                  return false;
                }

                break;
              }
            }
          }

          // Ends the 'S' block in the same way as the 'O' block.
          continue;
          case 'D' :    // DB2
          {
            switch (column) {
              case 0 :    // Datenbankname
                addXMLInfo("Database", valueAt);

                break;
              case 1 :    // Schema
              {
                if (isRegExp(valueAt) || valueAt.length() == 0 || valueAt == null) {
                  JOptionPane.showMessageDialog(frmdb, (String) tabDB.getModel().getValueAt(row, 0)
                          + ": Das Datenbank-Schema darf kein Sonderzeichen enthalten und " + "darf nicht leer sein!",
                          "CABS - Datenbanktool",
                          JOptionPane.ERROR_MESSAGE);

                  return false;
                } else {
                  addXMLInfo("Schema", valueAt);
                }

                break;
              }

              case 2 :    // ASP-Nr.
              {
                // isNumExp is true when any non-digit is present. "12" passes, while "1a", "-1" or
                // "1.5" is rejected, as is an empty value.
                if (isNumExp(valueAt) || valueAt.length() == 0 || valueAt == null) {
                  JOptionPane.showMessageDialog(frmdb, (String) tabDB.getModel().getValueAt(row, 0)
                          + ": Die ASP muss eine Zahl sein und darf nicht leer sein!", "CABS - Datenbanktool",
                          JOptionPane.ERROR_MESSAGE);

                  return false;
                } else {
                  addXMLInfo("ASP", valueAt);
                }

                break;
              }
            }
          }
        }
      }
    }

    // Reached only when every cell of every row passed. A table with no rows also returns true,
    // with an empty root.
    return true;
  }

  /**
   * Returns true when the value contains at least one character that is not a letter, digit or
   * underscore. The pattern is compiled on every call.
   */
  private boolean isRegExp(String valueAt) {
    Pattern pattern = Pattern.compile("\\W");
    Matcher matcher = pattern.matcher(valueAt);
    return matcher.find();
  }

  /**
   * Returns true when the value contains at least one non-digit. For example, "007" gives false
   * and "7 " gives true.
   */
  private boolean isNumExp(String valueAt) {
    Pattern pattern = Pattern.compile("\\D");
    Matcher matcher = pattern.matcher(valueAt);
    return matcher.find();
  }


  //~--- inner classes ------------------------------------------------------

  class btnBackACL implements ActionListener {

    //~--- methods ----------------------------------------------------------

    public void actionPerformed(ActionEvent e) {

      // Erzeugtes Temp-Verzeichnis sauber loeschen
      if (new File(new File(sourcePath).getParent() + "/unzip_temp").exists()) {
        // Removes the unpacked archive before returning to the main window. What cannot be deleted
        // now is cleared when frmDB next unpacks an archive there.
        Main.deleteTree(new File(new File(sourcePath).getParent() + "/unzip_temp"));
        // After deleteTree, the now-empty folder itself is removed as well.
        new File(new File(sourcePath).getParent() + "/unzip_temp").delete();
      }

      // The dialog is only hidden, not disposed, before the main window is shown again.
      frmdb.setVisible(false);
      frmmain.setVisible(true);
    }
  }


  /**
   * Handles 'Weiter': commits the open edit, rebuilds and validates dbConfig, checks for connected
   * users, asks for confirmation, then opens the create or update dialog depending on dspMode.
   */
  class btnOkACL implements ActionListener {

    //~--- methods ----------------------------------------------------------

    public void actionPerformed(ActionEvent e) {
      // With this property set, a cell edit also ends when the table loses focus.
      tabDB.putClientProperty("terminateEditOnFocusLost", Boolean.TRUE);
      // Moves the lead cell to the first cell before the open editor is stopped below.
      tabDB.changeSelection(0, 0, false, false);

      try {    // Editor wird nicht verlassen, wenn dieser ueber einen 'Weiter'-Button beendet wird
        // stopCellEditing writes the editor's getCellEditorValue into the model. Without it, a
        // value still being typed would be missing from the model that isDataOK reads. When no
        // editor is open, getCellEditor returns null, and the resulting exception is ignored.
        tabDB.getCellEditor().stopCellEditing();
      } catch (NullPointerException exc) {
        ;
      }

      // A fresh document and root on every press, so Database elements from an earlier failed
      // attempt cannot be carried over.
      dbConfig = new Document();
      root = new Element("root");
      dbConfig.addContent(root);

      // Nothing below runs unless every cell is valid. isDataOK has already shown its own message
      // otherwise.
      if (isDataOK()) {
        boolean proceed = false;

        // For 'D', the user is only warned to close all connections, and the run continues
        // regardless.
        if (Main.dbType == 'D') {    // DB2
          JOptionPane.showMessageDialog(frmdb, "Bevor der Vorgang gestartet wird, müssen alle Nutzer die Verbindungen zur Datenbank beenden, \n"
                  + "da sonst keine fehlerfreie Installation möglich ist. \nBitte stellen Sie sicher, "
                  + "dass alle Verbindungen beendet wurden!", "CABS Datenbanktool", JOptionPane.WARNING_MESSAGE);
          proceed = true;
        } else {    // Bei den anderen Datenbanken erfolgt dies Prüfung schon hier
          // For the other dbTypes, the logged-on users dialog decides whether to go on; its result
          // becomes proceed.
          frmLoggedOnUsers loggedOnUsers = new frmLoggedOnUsers(frmdb);

          if (loggedOnUsers.showLoggedOnUsersDialog()) {
            proceed = true;
          }
        }

        if (proceed) {
          // Mode 'N' asks whether to create the databases now. Any other dspMode takes the update
          // branch.
          if (dspMode == 'N') {
            if (JOptionPane.showConfirmDialog(frmdb, "Sollen die Datenbanken jetzt angelegt werden?", "CABS - Datenbanktool",
                    JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE) == JOptionPane.YES_OPTION) {
              try {
                // clearDefs is called before the child dialog is opened and again after the call
                // that opens it returns. A DBException from either call is logged.
                DBTools.getInstance().clearDefs();

                // The create dialog is built once, with the dbConfig of that first run. Later
                // confirmations only make the same instance visible.
                if (frmcreatedb == null) {
                  frmcreatedb = new frmCreateDB(frmdb, dbConfig, sourcePath, !Main.debugMode, true);
                } else {
                  frmcreatedb.setVisible(true);
                }

                DBTools.getInstance().clearDefs();
              } catch (DBException ex) {
                Logger.getLogger(frmDB.class.getName()).log(Level.SEVERE, null, ex);
              }
            }
          } else {
            // The update confirmation recommends a database backup first. Otherwise it follows the
            // same pattern as the create branch, using frmUpdateDB.
            if (JOptionPane.showConfirmDialog(frmdb, "Es wird empfohlen vor Beginn des Updates eine Datenbanksicherung durchzuführen.\n"
                    + "Sollen die Datenbanken jetzt aktualisiert werden?", "CABS - Datenbanktool",
                    JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE) == JOptionPane.YES_OPTION) {
              try {
                DBTools.getInstance().clearDefs();

                if (frmupdatedb == null) {
                  frmupdatedb = new frmUpdateDB(frmdb, dbConfig, sourcePath, !Main.debugMode, true);
                } else {
                  frmupdatedb.setVisible(true);
                }

                DBTools.getInstance().clearDefs();
              } catch (DBException ex) {
                Logger.getLogger(frmDB.class.getName()).log(Level.SEVERE, null, ex);
              }
            }
          }
        }
      }
    }
  }


  /**
   * Cell editor shared in design by all columns. For each cell it returns one of its components,
   * chosen by Main.dbType, dspMode and column, and records in col which component
   * getCellEditorValue must read. The col codes are: 0 no editor, 1 folder chooser, 2 and 3 number
   * plus unit, 4 text field, 5 cboTablespace, 6 cboDatabases.
   */
  public class ColCellEditor extends AbstractCellEditor implements TableCellEditor {
    /**
     * Plain text field for schema and tablespace names typed by hand, and for 'D' values such as
     * the ASP number.
     */
    JComponent component = new JTextField();
    /**
     * Folder chooser used for file and DLL paths. In this editor it only accepts folders and
     * cannot be typed into.
     */
    FileOpenBox fob = new FileOpenBox();
    /**
     * Number field with a unit combo box, used for sizes and growth. The unit lists are set per
     * column each time editing starts.
     */
    ComboBoxTextField cbo = new ComboBoxTextField();
    /**
     * Combo box shared by schema and tablespace choices. Its items are added from the lists each
     * time editing starts in such a column.
     */
    JComboBox cboTablespace = new JComboBox();
    /**
     * Editable database list, so a name that is not in the list can also be typed.
     */
    JComboBox cboDatabases = new JComboBox();
    /**
     * Filled once per editor instance in the constructor. If the query throws a DBException, both
     * lists stay null.
     */
    ArrayList<String> tableSpaces = null;
    ArrayList<String> databases = null;
    /**
     * Set by getTableCellEditorComponent and read by getCellEditorValue to know which component
     * holds the edited value.
     */
    int col;
    /**
     * Value returned by getCellEditorValue. It is kept between calls, so a col value that matches
     * no branch returns the previous value.
     */
    String val;
    private static final long serialVersionUID = -8440313941311406377L;

    /**
     * Configures the components once, then loads the table space and database lists through
     * Main.con_. A DBException only prints its stack trace.
     */
    public ColCellEditor() {
      fob.setReadOnly(true);
      fob.setAcceptFoldersOnly(true);
      cbo.setAcceptNumbersOnly(true);
      cbo.setComboWidth(50);
      cboDatabases.setEditable(true);

      try {
        // Both lists are loaded through the same connection for every editor instance. The
        // constructor's setup creates one instance per configured column.
        tableSpaces = DBTools.getInstance().getTableSpaceList(Main.con_);
        databases = DBTools.getInstance().getDatabaseList(Main.con_);
        // The database list is copied into cboDatabases once, here, whereas cboTablespace is
        // filled on demand when editing starts.
        databases.forEach(s -> {
          cboDatabases.addItem(s);
        });
      } catch (DBException ex) {
        ex.printStackTrace(System.err);
      }
    }

    /**
     * Passes the whole value, e.g. "100 KB", to the field, which keeps the number and selects the
     * unit the value ends with. A value without one of the units keeps the unit chosen before.
     */
    private void setCboText(Object value) {
      // A null cell value, for example from a missing default, shows an empty number field.
      if (value != null) {
        cbo.setText((String) value);
      } else {
        cbo.setText("");
      }
    }

    /**
     * Returning null for column 0 means the database name gets no
     * editor component.
     */
    public Component getTableCellEditorComponent(JTable tab, Object obj, boolean flag, int row, int column) {
      // The component is chosen first by dbType, then by column. Any column not listed under a
      // dbType gets the text field with col 4.
      switch (Main.dbType) {
        case 'D' :    // DB2
          switch (column) {
            case 0 :    // DBName
              col = 0;

              return null;

            case 1 :    // Schema
              if (dspMode == 'N') {
                ((JTextField) component).setText((String) obj);
                col = 4;

                return component;
              }

              // In update mode the DB2 schema is chosen from the database list, with the cell's
              // value preselected.
              for (int i = 0; i < databases.size(); i++) {
                cboTablespace.addItem(databases.get(i));
              }

              // The cell's current value is preselected, so confirming without a change keeps the
              // same database.
              cboTablespace.setSelectedItem(obj);
              col = 5;

              return cboTablespace;
          }

          ((JTextField) component).setText((String) obj);
          col = 4;

          return component;
        // Covers the 11 creation columns and the update "Datenbank" column. Paths use the folder
        // chooser, sizes and growth the number field.
        case 'S' :
          switch (column) {
            case 0 :    // DBName
              col = 0;

              return null;

            case 1 :    // Schema
            {
              if (dspMode == 'N') {
                ((JTextField) component).setText(String.valueOf(obj));
                col = 4;

                return component;
              } else {
                // In mode 'U', the database is picked or typed in the editable database combo box,
                // read back through col 6.
                col = 6;
                cboDatabases.setSelectedItem(String.valueOf(obj));

                return cboDatabases;
              }
            }

            case 2 :    // DATA-File
            {
              fob.setValue((String) obj);
              col = 1;

              return fob;
            }

            case 3 :    // DATA-Init
            {
              col = 2;
              // For 'S', sizes offer MB and GB with MB preselected. setCboText then switches to
              // the unit found in the cell's value.
              cbo.setComboItems(new String[] {"MB", "GB"});
              cbo.setComboItem(0);
              setCboText(obj);

              return cbo;
            }

            case 4 :    // DATA-Max
            {
              col = 2;
              cbo.setComboItems(new String[] {"MB", "GB"});
              cbo.setComboItem(0);
              setCboText(obj);

              return cbo;
            }

            case 5 :    // DATA Percent Growth
            {
              col = 3;
              // Growth for 'S' can be given in MB or in %. With col 3, getCellEditorValue produces
              // values such as "10 %".
              cbo.setComboItems(new String[] {"MB", "%"});
              cbo.setComboItem(0);
              setCboText(obj);

              return cbo;
            }

            case 6 :    // LOG-File
              fob.setValue((String) obj);
              col = 1;

              return fob;

            case 7 :    // LOG-Init
            {
              col = 2;
              cbo.setComboItems(new String[] {"MB", "GB"});
              cbo.setComboItem(0);
              setCboText(obj);

              return cbo;
            }

            case 8 :    // LOG-Max
            {
              col = 2;
              cbo.setComboItems(new String[] {"MB", "GB"});
              cbo.setComboItem(0);
              setCboText(obj);

              return cbo;
            }

            case 9 :    // LOG Percent Growth
            {
              col = 3;
              cbo.setComboItems(new String[] {"MB", "%"});
              cbo.setComboItem(0);
              setCboText(obj);

              return cbo;
            }

            case 10 :    // DLL-Pfad
            {
              fob.setValue((String) obj);
              col = 1;

              return fob;
            }
          }

          // weitere Spalten werden wie bei Oracle behandelt
        case 'O' :
          // For 'O', columns 2 and 3 change meaning with dspMode, matching the shorter update
          // layout built by getTabDBModel.
          switch (column) {
            case 0 :    // DBName
              col = 0;

              return null;

            case 1 : {    // Schema
              if (dspMode == 'N') {
                ((JTextField) component).setText((String) obj);
                col = 4;

                return component;
              } else {
                // Admins choose the schema from the database list. When the cell's value equals an
                // entry, that entry's index is selected.
                if (Main.isAdmin) {
                  for (int i = 0; i < databases.size(); i++) {
                    cboTablespace.addItem(databases.get(i));

                    if (obj.equals(databases.get(i))) {
                      cboTablespace.setSelectedIndex(i);
                    }
                  }

                  col = 5;

                  return cboTablespace;
                } else {
                  // Non-admins get no editor for the schema. The cell keeps the upper-cased user
                  // name set in getTabDBModel.
                  col = 5;

                  return null;    // ohne Adminrechte keine Auswahl
                }
              }
            }

            case 2 : {    // Tabellen-Dateipfad
              if (dspMode == 'N') {
                fob.setValue((String) obj);
                col = 1;

                return fob;
              } else {    // Tabellen-Tablespace
                // In mode 'U', both tablespace columns choose from the table space list, with the
                // current value preselected when found.
                for (int i = 0; i < tableSpaces.size(); i++) {
                  cboTablespace.addItem(tableSpaces.get(i));

                  if (obj.equals(tableSpaces.get(i))) {
                    cboTablespace.setSelectedIndex(i);
                  }
                }

                col = 5;

                return cboTablespace;
              }
            }

            case 3 :    // Tabellen-Tablespace
              if (dspMode == 'N') {
                ((JTextField) component).setText((String) obj);
                col = 4;

                return component;
              } else {    // Index-Tablespace
                for (int i = 0; i < tableSpaces.size(); i++) {
                  cboTablespace.addItem(tableSpaces.get(i));

                  if (obj.equals(tableSpaces.get(i))) {
                    cboTablespace.setSelectedIndex(i);
                  }
                }

                col = 5;

                return cboTablespace;
              }

            case 4 :    // T-Init
              col = 2;
              // For 'O', sizes offer KB and MB with MB preselected. The "<n> KB" or "<n> MB"
              // values produced match the suffix test in isDataOK and the K/M shortening in
              // addXMLInfo.
              cbo.setComboItems(new String[] {"KB", "MB"});
              cbo.setComboItem(1);
              setCboText(obj);

              return cbo;

            case 5 :    // T-Max
              col = 2;
              cbo.setComboItems(new String[] {"KB", "MB"});
              cbo.setComboItem(1);
              setCboText(obj);

              return cbo;

            case 6 :    // T-Wachstum
              col = 3;
              cbo.setComboItems(new String[] {"KB", "MB"});
              cbo.setComboItem(1);
              setCboText(obj);

              return cbo;

            case 7 :    // Index-Dateipfad
              fob.setValue((String) obj);
              col = 1;

              return fob;

            // Column 8, the index tablespace in creation mode, is typed as free text and later
            // checked by isRegExp in isDataOK.
            case 8 :    // Index-Tablespace
              ((JTextField) component).setText((String) obj);
              col = 4;

              return component;

            case 9 :    // I-Init
              col = 2;
              cbo.setComboItems(new String[] {"KB", "MB"});
              cbo.setComboItem(1);
              setCboText(obj);

              return cbo;

            case 10 :    // I-Max
              col = 2;
              cbo.setComboItems(new String[] {"KB", "MB"});
              cbo.setComboItem(1);
              setCboText(obj);

              return cbo;

            case 11 :    // I-Wachstum
              col = 3;
              cbo.setComboItems(new String[] {"KB", "MB"});
              cbo.setComboItem(1);
              setCboText(obj);

              return cbo;
          }

          ((JTextField) component).setText((String) obj);
          // Any other 'O' column falls back to the text field.
          col = 4;

          return component;
      }

      // Reached only for a dbType other than 'D', 'S' or 'O'. No editor component is returned.
      return null;
    }

    /**
     * Turns the component chosen for this edit back into the string stored in the model. The
     * format must match what isDataOK and addXMLInfo expect.
     */
    public Object getCellEditorValue() {
      if (col == 1) {
        // The chosen folder is stored as an absolute path. isDataOK later creates it if it does
        // not exist.
        val = fob.getValue().getAbsolutePath();
      } else if ((col == 2) || (col == 3)) {
        // A number with surrounding spaces is trimmed and joined to the unit with a single space.
        // " 250 " with unit "MB" gives "250 MB", which the " MB" suffix test then recognizes. A
        // blank number gives "", which the empty checks in isDataOK reject.
        if (cbo.getText().trim().length() != 0) {
          val = cbo.getText().trim() + " " + cbo.getComboText();
        } else {
          val = "";
        }
      } else if (col == 4) {
        // Text typed by hand is stored unchanged. Surrounding spaces are kept, and isRegExp treats
        // them as invalid.
        val = ((JTextField) component).getText();
      } else if (col == 5) {
        // The selected entry's string form is stored. The same combo box serves both schema and
        // tablespace cells.
        val = cboTablespace.getSelectedItem().toString();
      } else if (col == 6) {
        val = cboDatabases.getSelectedItem().toString();
      }

      return val;
    }
  }
}
