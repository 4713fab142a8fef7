/*
 * A modal dialog that takes an XML script typed by the user, wraps it in the elements needed for
 * the chosen script kind, and runs it against a chosen database or schema. The constructor builds
 * a fixed-position form and fills the database and tablespace lists from the connection in
 * Main.con_. It then blocks on setVisible until the dialog is disposed. execute checks the inputs
 * and writes update.xml, install.xml and dataFile.xml under a dbTool folder in the system temp
 * directory. It verifies and encrypts each into an unzip_temp tree, zips and encrypts that into
 * db.cabs, hands it to frmUpdateDB, prunes the folder and opens query.log.
 */
package dbtool.Forms;

import com.mivorio.cabs.crypt.Encryption;
import com.mivorio.cabs.db.DBException;
import com.mivorio.cabs.db.DBTools;
import com.mivorio.cabs.xml.XMLTools;
import com.mivorio.cabs.xml.XMLVerifier;

import dbtool.Modules.EditorTextArea;
import dbtool.Modules.Layout;
import dbtool.Modules.Main;
import dbtool.Modules.Zip;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.Desktop;
import java.awt.Font;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;

import org.jdom.Document;
import org.jdom.Element;

/**
 * Analyse eines XML-Skript
 *
 */
public class frmScriptAnalyzer  extends javax.swing.JDialog {
	/**
	 * Fixed dialog size; the absolute bounds below, such as the script pane ending at x=1000 and
	 * the buttons at y=535, are placed to fit inside it, and the dialog is not resizable.
	 */
	private final int WIDTH  = 1020;
	private final int HEIGHT = 640;
	/**
	 * Holds this dialog so the anonymous listeners can dispose it, since inside them this refers
	 * to the listener.
	 */
	private final frmScriptAnalyzer frmscriptanalyzer;

	/**
	 * The selected index drives both the wrapping of the script and the command type in execute;
	 * the order in which the four items are added fixes that mapping, 0 to 3.
	 */
	private JComboBox cboTyp = null;

	/**
	 * The selected name becomes the Database name attribute, the updateDB command text and the
	 * Schema element in execute.
	 */
	private JComboBox cboDB = null;

	/**
	 * Shown and checked only when Main.dbType is 'O'; its selection becomes the Dataspace element.
	 */
	private JComboBox cboDSpace = null;

	/**
	 * Shown and checked only when Main.dbType is 'O'; its selection becomes the Logspace element.
	 */
	private JComboBox cboISpace = null;

	private EditorTextArea txtText = null;

	/**
	 * Analyse eines XML-Skript
	 *
	 * @param frmxmledit aufrufendes Formular
	 */
	public frmScriptAnalyzer(frmXMLEdit frmxmledit) {
		// The calling editor becomes the owner of this dialog.
		super(frmxmledit);
		frmscriptanalyzer = this;
		DBTools dbTools = null;

		try {
			// A failure here is only logged and construction continues with the instance unset.
			dbTools = DBTools.getInstance();

		} catch (DBException e) {

			Logger.getLogger(frmScriptAnalyzer.class.getName()).log(Level.SEVERE, null, e);
		}

		// The wait cursor on the caller covers the database queries that fill the lists below.
		Cursor cursor = new Cursor(Cursor.WAIT_CURSOR);
		if (frmxmledit!=null) frmxmledit.setCursor(cursor);

		Layout.getDialogLayout(this, WIDTH, HEIGHT, "XML-Analyzer");
		this.setResizable(false);
		this.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
		this.setLayout(new BorderLayout());

		// Header
		this.add(Layout.getCABSHeader(WIDTH), BorderLayout.NORTH);

		//	Basis-Panel
		final JPanel panBasis = new JPanel();
		// With a null layout, every control must be placed by setBounds.
		panBasis.setLayout(null);
		this.add(panBasis, BorderLayout.CENTER);

		// Label XML-Script-Typ
		JLabel lblTyp = new JLabel("XML-Script-Typ:");
		lblTyp.setBounds(10, 20, 130, 20);
		lblTyp.setFont(new Font("Verdana", Font.BOLD, 11));
		panBasis.add(lblTyp);

		// ComboBox XML-Script-Typ
		cboTyp = new JComboBox();
		cboTyp.setBounds(160, 20, 250, 20);
		cboTyp.setFont(new Font("Verdana", Font.PLAIN, 11));
		cboTyp.addItem("Tabellen-Definition");
		cboTyp.addItem("Trigger-Definition");
		cboTyp.addItem("Gespeicherte-Prozeduren-Definition");
		cboTyp.addItem("Daten-Definition");
		panBasis.add(cboTyp);

		// Label Datenbank/Schema
		JLabel lblDB = new JLabel((Main.dbType == 'S') ? "Datenbank:" : "Schema:");
		lblDB.setBounds(10, 50, 130, 20);
		lblDB.setFont(new Font("Verdana", Font.BOLD, 11));
		panBasis.add(lblDB);

		// ComboBox Datenbank/Schema
		cboDB = new JComboBox();
		cboDB.setBounds(160, 50, 250, 20);
		cboDB.setFont(new Font("Verdana", Font.PLAIN, 11));
		// Preselects the entry equal to "cabs" ignoring case; if several match the last wins, and
		// if none match index 0 stays. Example: [master, CABS, tmp] selects index 1.
		ArrayList databases = dbTools.getDatabaseList(Main.con_);
		int defaultDB = 0;
		for (int i=0; i<databases.size(); i++) {
			cboDB.addItem(databases.get(i));
			if (((String) databases.get(i)).toLowerCase().equals("cabs")) defaultDB = i;
		}
		// The guard is needed because setSelectedIndex(0) on an empty combo box throws.
		if (databases.size() > 0) cboDB.setSelectedIndex(defaultDB);
		panBasis.add(cboDB);

		// Label Tabellen-Tablespace
		JLabel lblDSpace = new JLabel("Tabellen-Tablespace:");
		lblDSpace.setBounds(10, 80, 150, 20);
		lblDSpace.setFont(new Font("Verdana", Font.BOLD, 11));
		lblDSpace.setVisible(Main.dbType == 'O');
		panBasis.add(lblDSpace);

		// ComboBox Tabellen-Tablespace
		cboDSpace = new JComboBox();
		cboDSpace.setBounds(160, 80, 250, 20);
		cboDSpace.setFont(new Font("Verdana", Font.PLAIN, 11));
		// Tablespaces are loaded for every database type, though the combos are made visible only
		// for 'O'.
		ArrayList tableSpaces = dbTools.getTableSpaceList(Main.con_);
		int defaultDSpace = 0;
		for (int i=0; i<tableSpaces.size(); i++) {
			cboDSpace.addItem(tableSpaces.get(i));
			// The last tablespace starting with cabs_d becomes the table default.
			if (((String) tableSpaces.get(i)).toLowerCase().startsWith("cabs_d")) defaultDSpace = i;
		}
		if (tableSpaces.size() > 0) cboDSpace.setSelectedIndex(defaultDSpace);
		cboDSpace.setVisible(Main.dbType == 'O');
		panBasis.add(cboDSpace);

		// Label Index-Tablespace
		JLabel lblISpace = new JLabel("Index-Tablespace:");
		lblISpace.setBounds(450, 80, 130, 20);
		lblISpace.setFont(new Font("Verdana", Font.BOLD, 11));
		lblISpace.setVisible(Main.dbType == 'O');
		panBasis.add(lblISpace);

		// ComboBox Index-Tablespace
		cboISpace = new JComboBox();
		cboISpace.setBounds(580, 80, 250, 20);
		cboISpace.setFont(new Font("Verdana", Font.PLAIN, 11));
		int defaultISpace = 0;
		for (int i=0; i<tableSpaces.size(); i++) {
			cboISpace.addItem(tableSpaces.get(i));
			// The last entry starting with cabs_l or cabs_i becomes the index default. Example:
			// [cabs_d01, cabs_i01, users] gives table index 0 and index index 1.
			if (((String) tableSpaces.get(i)).toLowerCase().startsWith("cabs_l")
					|| ((String) tableSpaces.get(i)).toLowerCase().startsWith("cabs_i")) defaultISpace = i;
		}
		if (tableSpaces.size() > 0) cboISpace.setSelectedIndex(defaultISpace);
		cboISpace.setVisible(Main.dbType == 'O');
		panBasis.add(cboISpace);

		// Label Script
		JLabel lblScript = new JLabel("Script:");
		lblScript.setBounds(10, 110, 130, 20);
		lblScript.setFont(new Font("Verdana", Font.BOLD, 11));
		panBasis.add(lblScript);

		// Text-Area Script
		txtText = new EditorTextArea(10, 10);
		txtText.setFont(new Font("Courier New", Font.PLAIN, 11));
		txtText.setLineNumberJustification(EditorTextArea.LEFT_JUSTIFY);
		JScrollPane jsp = new JScrollPane(txtText);
		jsp.setBounds(160, 110, 840, 410);
		panBasis.add(jsp);

		// Button Zurück
		JButton cmdBack = new JButton("Zurück");
		cmdBack.setFont(new Font("Verdana", Font.BOLD, 11));
		cmdBack.setBounds(10, 535, 120, 25);
		cmdBack.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent e) {
				// Closes the dialog without running anything.
				frmscriptanalyzer.dispose();
			}
		});
		panBasis.add(cmdBack);

		// Button Ausführen
		JButton cmdExecute = new JButton("Ausführen");
		cmdExecute.setFont(new Font("Verdana", Font.BOLD, 11));
		cmdExecute.setBounds(880, 535, 120, 25);
		cmdExecute.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent e) {
				// The whole run, including frmUpdateDB, happens synchronously on the event thread.
				execute();
			}
		});
		panBasis.add(cmdExecute);

		//	Sanduhr-Cursor augeschalten
		cursor = new Cursor(Cursor.DEFAULT_CURSOR);
		if (frmxmledit!=null) frmxmledit.setCursor(cursor);

		// Modality is set before setVisible, so this constructor does not return until the dialog
		// is disposed.
		this.setModal(true);
		this.setVisible(true);
	}

	/**
	 * Ausführen des XML-Skript
	 *
	 */
	private void execute() {

		// Every step sits in one try; any exception stops the run with an error box and leaves the
		// temp files as they are.
		try {
			// The checks run in form order and stop at the first missing value, moving focus to
			// that control.
			if (cboTyp.getSelectedItem() == null) {
				JOptionPane.showMessageDialog(this, "Bitte geben Sie einen XML-Script-Typ an!", "CABS Datenbanktool", JOptionPane.INFORMATION_MESSAGE);
				cboTyp.requestFocus();
				return;
			}
			if (cboDB.getSelectedItem() == null) {
				JOptionPane.showMessageDialog(this, "Bitte geben Sie " + ((Main.dbType == 'S') ? "eine Datenbank" : "ein Schema") + " an!", "CABS Datenbanktool", JOptionPane.INFORMATION_MESSAGE);
				cboDB.requestFocus();
				return;
			}
			// The tablespace checks apply only for 'O', matching when those combos are visible.
			if (Main.dbType == 'O' && cboDSpace.getSelectedItem() == null) {
				JOptionPane.showMessageDialog(this, "Bitte geben Sie einen Tabellen-Tablespace an!", "CABS Datenbanktool", JOptionPane.INFORMATION_MESSAGE);
				cboDSpace.requestFocus();
				return;
			}
			if (Main.dbType == 'O' && cboISpace.getSelectedItem() == null) {
				JOptionPane.showMessageDialog(this, "Bitte geben Sie einen Index-Tablespace an!", "CABS Datenbanktool", JOptionPane.INFORMATION_MESSAGE);
				cboISpace.requestFocus();
				return;
			}
			// Text made only of whitespace counts as empty.
			if (txtText.getText() == null || txtText.getText().trim().length() == 0) {
				JOptionPane.showMessageDialog(this, "Bitte geben Sie einen Script-Text ein!", "CABS Datenbanktool", JOptionPane.INFORMATION_MESSAGE);
				txtText.requestFocus();
				return;
			}
			// Any answer other than Yes, including closing the prompt, aborts. The question is
			// built from the item text, for example "Trigger-Definitions-Script".
			if (JOptionPane.showConfirmDialog(this, "Wollen Sie das " + cboTyp.getSelectedItem() + "s-Script wirklich auf " + ((Main.dbType == 'S') ? "der Datenbank" : "dem Schema") + " \"" + cboDB.getSelectedItem() + "\" ausführen?", "CABS Datenbanktool", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE) != JOptionPane.YES_OPTION) return;

			// entfernen von Deklarationen überflüssiger in der ersten Zeile...
			String strScript = txtText.getText().trim();
			while (strScript.startsWith("<?xml")) strScript = strScript.substring(strScript.indexOf("?>") + 2).trim();

			// Leading <?xml ...?> declarations have already been stripped, so the prefix checks
			// see the first real element; each case adds only the wrappers that are missing.
			switch (cboTyp.getSelectedIndex()) {
				// Tests for the exact start tag with the selected name, so a script wrapped for
				// another name gets a second Database wrapper. Example: with cabs selected,
				// <Table/> becomes <Database name="cabs"><Table/></Database>.
				case 0:
					// XML-Script um das Database-Element der gewählten Datenbank erweitern
					if (!strScript.startsWith("<Database name=\"" + cboDB.getSelectedItem() + "\">")) strScript = "<Database name=\"" + cboDB.getSelectedItem() + "\">" + strScript;
					if (!strScript.endsWith("</Database>")) strScript = strScript + "</Database>";
					break;
				// These checks use indexOf, so a tag found anywhere suppresses its addition. The
				// order nests TriggerDef inside Database inside root. Example with dbType 'O':
				// <Trigger/> becomes <root><Database
				// id="O"><TriggerDef><Trigger/></TriggerDef></Database></root>.
				case 1:
					// XML-Script um TriggerDef, das DBMS und ein Root-Element erweitern
					if (strScript.indexOf("<TriggerDef>") == -1) strScript = "<TriggerDef>" + strScript;
					if (strScript.indexOf("</TriggerDef>") == -1) strScript = strScript + "</TriggerDef>";
					if (strScript.indexOf("<Database id=\"" + Main.dbType + "\">") == -1) strScript = "<Database id=\"" + Main.dbType + "\">" + strScript;
					if (strScript.indexOf("</Database>") == -1) strScript = strScript + "</Database>";
					if (!strScript.startsWith("<root>")) strScript = "<root>" + strScript;
					if (!strScript.endsWith("</root>")) strScript = strScript + "</root>";
					break;
				// Same nesting as for triggers, with StoredProceduresDef as the innermost wrapper.
				case 2:
					// XML-Script um StoredProceduresDef, das DBMS und ein Root-Element erweitern
					if (strScript.indexOf("<StoredProceduresDef>") == -1) strScript = "<StoredProceduresDef>" + strScript;
					if (strScript.indexOf("</StoredProceduresDef>") == -1) strScript = strScript + "</StoredProceduresDef>";
					if (strScript.indexOf("<Database id=\"" + Main.dbType + "\">") == -1) strScript = "<Database id=\"" + Main.dbType + "\">" + strScript;
					if (strScript.indexOf("</Database>") == -1) strScript = strScript + "</Database>";
					if (!strScript.startsWith("<root>")) strScript = "<root>" + strScript;
					if (!strScript.endsWith("</root>")) strScript = strScript + "</root>";
					break;
				// Data scripts receive only the root wrapper, with no Database element.
				case 3:
					// XML-Script um ein Root-Element erweitern
					if (!strScript.startsWith("<root>")) strScript = "<root>" + strScript;
					if (!strScript.endsWith("</root>")) strScript = strScript + "</root>";
					break;
			}

			// prüfen, ob das temp-Verzeichnis existiert
			File fTemp = new File(System.getProperty("java.io.tmpdir"));
			// The run proceeds only if the temp path is an existing directory; otherwise the else
			// branch throws into the outer catch.
			if (fTemp != null && fTemp.isDirectory()) {
				// dbTool-Verzeichnis in temp-Verzeichnis ggf. löschen und neu anlegen
				File fDBTool = new File(System.getProperty("java.io.tmpdir") + "/dbTool");
				// Any earlier dbTool tree, including logs kept from a previous run, is removed, so
				// each run starts from an empty folder.
				if (fDBTool.exists()) Main.deleteTree(fDBTool);
				fDBTool.mkdirs();

				// ctrl-Verzeichnis in dbTool-Verzeichnis anlegen
				File fCtrl = new File(fDBTool.getAbsolutePath() + "/ctrl");
				fCtrl.mkdirs();

				// update.xml in ctrl-Verzeichnis anlegen
				String strCommand = null;
				// The command type follows the script kind; for example, index 3 gives insertData.
				switch (cboTyp.getSelectedIndex()) {
					case 0: // Tabellen-Definition
						strCommand = "updateDBS";
						break;
					case 1: // Trigger-Definition
						strCommand = "updateTR";
						break;
					case 2: // Gespeicherte-Prozeduren-Definition
						strCommand = "updateSP";
						break;
					case 3: // Daten-Definition
						strCommand = "insertData";
				}
				// update.xml holds root/Database id=dbType with two commands in num order:
				// updateDB with the database name, then the type command naming the data file.
				// Example for triggers: type updateTR with text dataFile.cdat; data scripts use
				// the xdat extension.
				Element eUpdateRoot = new Element("root");
				Element eUpdateDB = new Element("Database");
				eUpdateDB.setAttribute("id", Main.dbType + "");
				eUpdateRoot.addContent(eUpdateDB);
				Element ePrepCmd = new Element("Command");
				ePrepCmd.setAttribute("id", "0");
				ePrepCmd.setAttribute("num", "0");
				ePrepCmd.setAttribute("type", "updateDB");
				ePrepCmd.setText(cboDB.getSelectedItem().toString());
				eUpdateDB.addContent(ePrepCmd);
				Element eCommand = new Element("Command");
				eCommand.setAttribute("id", "0");
				eCommand.setAttribute("num", "1");
				eCommand.setAttribute("type", strCommand);
				eCommand.setText("dataFile." + ((cboTyp.getSelectedIndex() == 3) ? "xdat" : "cdat"));
				eUpdateDB.addContent(eCommand);
				XMLTools xmltools = new XMLTools();
				xmltools.saveXML(xmltools.convertToDOM(eUpdateRoot), fCtrl.getAbsolutePath() + "/update.xml");
				File fUpdate = new File(fCtrl.getAbsolutePath() + "/update.xml");

				// install.xml in ctrl-Verzeichnis anlegen
				Element eInstallRoot = new Element("root");
				Element eInstallDB = new Element("Database");
				eInstallDB.setAttribute("id", Main.dbType + "");
				eInstallRoot.addContent(eInstallDB);
				xmltools.saveXML(xmltools.convertToDOM(eInstallRoot), fCtrl.getAbsolutePath() + "/install.xml");
				File fInstall = new File(fCtrl.getAbsolutePath() + "/install.xml");

				// data-Verzeichnis in dbTool-Verzeichnis anlegen
				File fData = new File(fDBTool.getAbsolutePath() + "/data");
				fData.mkdirs();

				// XML-Script in data-Verzeichnis anlegen
				xmltools.convertToDOMwithError(strScript);
				// The UTF-8 declaration matches the writer's encoding and replaces any
				// declarations the user supplied, which were stripped earlier.
				strScript = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n" + strScript;
				File fDataFile = new File(fData.getAbsolutePath() + "/dataFile.xml");
				Writer writer = null;
				try {
					// The encoding is given explicitly rather than taken from the platform
					// default.
					writer = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(fDataFile), "UTF-8"));
					writer.write(strScript);
				} finally {
					try {writer.close();} catch (Exception ex) {/*ignore*/}
				}

				// unzip_temp...-Verzeichnis in dbTool ggf. löschen
				String strSuffix = "";
				if (new File(fDBTool.getAbsolutePath() + "/unzip_temp" + strSuffix).exists())
					new File(fDBTool.getAbsolutePath() + "/unzip_temp" + strSuffix).delete();
				// With the empty suffix the staging folder is dbTool/unzip_temp; its ctrl and data
				// subfolders mirror the plain-text layout.
				String strUnzipDir = fDBTool.getAbsolutePath() + "/unzip_temp" + strSuffix;

				// unzip_temp...-Verzeichnis in dbTool anlegen
				new File(strUnzipDir).mkdirs();
				new File(strUnzipDir + "/ctrl").mkdirs();
				new File(strUnzipDir + "/data").mkdirs();

				//	Syntax-Check der update.xml-Datei
				String strError = XMLVerifier.getInstance().verifyXMLFile(fUpdate, new JProgressBar());
				// Encrypted copies keep the base name and swap the extension, cut at the last dot,
				// so update.xml becomes ctrl/update.cins.
				if (strError != null) {
					frmErrorBox.showErrorBox(this, "Syntax-Parser", "Die Syntax der XML-Datei " + "\"" + fUpdate.getName() + "\"" + " ist fehlerhaft!" + "\nDer Vorgang wurde abgebrochen.", strError, JOptionPane.WARNING_MESSAGE);
					return;
				}

				// update.cins-Datei in unzip_temp.../ctrl-Verzeichnis anlegen
				xmltools.saveXMLwithEncryption(xmltools.readXML(fUpdate.getAbsolutePath()), strUnzipDir + "/ctrl/" + fUpdate.getName().substring(0, fUpdate.getName().lastIndexOf(".")) + ".cins");

				//	Syntax-Check der install.xml-Datei
				strError = XMLVerifier.getInstance().verifyXMLFile(fInstall, new JProgressBar());
				if (strError != null) {
					frmErrorBox.showErrorBox(this, "Syntax-Parser", "Die Syntax der XML-Datei " + "\"" + fUpdate.getName() + "\"" + " ist fehlerhaft!" + "\nDer Vorgang wurde abgebrochen.", strError, JOptionPane.WARNING_MESSAGE);
					return;
				}

				// install.cins-Datei in unzip_temp.../ctrl-Verzeichnis anlegen
				xmltools.saveXMLwithEncryption(xmltools.readXML(fInstall.getAbsolutePath()), strUnzipDir + "/ctrl/" + fInstall.getName().substring(0, fInstall.getName().lastIndexOf(".")) + ".cins");

				//	Syntax-Check der XML-Daten-Datei
				strError = XMLVerifier.getInstance().verifyXMLFile(fDataFile, new JProgressBar());
				if (strError != null) {
					frmErrorBox.showErrorBox(this, "Syntax-Parser", "Die Syntax des XML-Scripts ist fehlerhaft!" + "\nDer Vorgang wurde abgebrochen.", strError, JOptionPane.WARNING_MESSAGE);
					return;
				}

				// cdat-Datei in unzip_temp.../data-Verzeichnis anlegen
				if (cboTyp.getSelectedIndex() < 3) {
					xmltools.saveXMLwithEncryption(xmltools.readXML(fDataFile.getAbsolutePath()), strUnzipDir + "/data/" + fDataFile.getName().substring(0, fDataFile.getName().lastIndexOf(".")) + ".cdat");
				} else {
					//	bei Daten-Definition die xml-Datei als xdat-Datei verschlüsseln
					XMLTools.encryptDataFile(fDataFile.getAbsolutePath(), strUnzipDir + "/data/" + fDataFile.getName().substring(0, fDataFile.getName().lastIndexOf(".")) + ".xdat");
				}

				//	Komprimieren des unzip_temp...-Verzeichnis
				new Zip().createZip(strUnzipDir, "cabs", true);

				//	db.cabs-Datei ggf. löschen
				if (new File(new File(strUnzipDir).getParent() + "/db.cabs").exists()) new File(new File(strUnzipDir).getParent() + "/db.cabs").delete();

				//	Verschlüsseln der kompremierten Datei
				Encryption encrypter = Encryption.getInstance();
				// The zip is read from inside unzip_temp, and the encrypted result is written one
				// level up as dbTool/db.cabs, which was deleted just before.
				FileInputStream fis = new FileInputStream(new File(strUnzipDir + "/db.cabs"));
				FileOutputStream fos = new FileOutputStream(new File(new File(strUnzipDir).getParent() + "/db.cabs"));
				encrypter.encryptStream(fis, fos);
				fis.close();
				fos.close();

				//	Datenbank-Info für Update-DB erzeugen
				Element eDB = new Element("root");
				Element eDatabase = new Element("Database");
				eDatabase.setAttribute("name", cboDB.getSelectedItem().toString());
				eDB.addContent(eDatabase);
				Element eSchema = new Element("Schema");
				eSchema.setText(cboDB.getSelectedItem().toString());
				eDatabase.addContent(eSchema);
				if (Main.dbType == 'O') {
					Element eDataspace  = new Element("Dataspace");
					eDataspace.setText(cboDSpace.getSelectedItem().toString());
					eDatabase.addContent(eDataspace);
					Element eLogspace   = new Element("Logspace");
					eLogspace.setText(cboISpace.getSelectedItem().toString());
					eDatabase.addContent(eLogspace);
				}
				Document docDB = new Document();
				docDB.setRootElement(eDB);

				// Update-DB ausführen
				DBTools.getInstance().clearDefs();
				// The cleanup and log opening that follow rely on the update having finished
				// writing its output into dbTool.
				new frmUpdateDB(this, docDB, new File(strUnzipDir).getParent() + "/db.cabs", false, false);
				DBTools.getInstance().clearDefs();

				//	dbTool-Verzeichnis ggf. löschen
				if (fDBTool.exists()) {
					// Keeps only update_log.xml, query.log and res at the top level of dbTool;
					// everything else, including db.cabs, ctrl, data and unzip_temp, is deleted.
					File[] files = fDBTool.listFiles();
					for (int i=0; i<files.length; i++) {
						if (!files[i].getName().equals("update_log.xml") && !files[i].getName().equals("query.log") && !files[i].getName().equals("res"))
							Main.deleteTree(files[i]);
					}
				}

				//	query.log-Datei öffenen
				try {
					// use default application registered on OS
					Desktop.getDesktop().browse((new File(fDBTool.getAbsolutePath() + "/query.log")).toURI());
				} catch(Exception ex) {
					// A failure to open the log is only printed and does not reach the outer
					// catch.
					ex.printStackTrace();
				}
			} else {
				// The message names the temp path that is not a directory.
				throw new Exception("Der Pfad \"" + fTemp.getAbsolutePath() + "\" wurde nicht gefunden!");
			}
		} catch (Exception e) {
			// This catch also covers the DBTools calls, file writes, zipping and encryption above.
			frmErrorBox.showErrorBox(this, "CABS Datenbanktool", "Bei der Ausführung des Scripts ist ein Fehler aufgetreten", e, JOptionPane.ERROR_MESSAGE);
		}
	}
}
