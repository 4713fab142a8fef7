/*
 * Runs an update package against the configured databases inside a modal progress dialog. The
 * constructor builds a status label, two progress bars and a cancel button, starts an
 * UpdateProcess worker thread, and then blocks in setVisible until the worker disposes the dialog.
 * The worker reads an encrypted control file, walks each schema's numbered commands in order, and
 * reports each step through aktualStat and an XML log written beside the update file. Cancel sets
 * the shared abbr flag and interrupts the worker, which stops between commands. A run that ends
 * without interruption calls releaseVerfSperre for each processed schema, opens the log and closes
 * the parent frmDB as well.
 */
package dbtool.Forms;

import com.mivorio.cabs.Tools;
import com.mivorio.cabs.db.DBTools;
import com.mivorio.cabs.xml.XMLTools;

import dbtool.Modules.Layout;
import dbtool.Modules.Main;

import java.awt.Desktop;
import java.awt.Font;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JProgressBar;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.xpath.XPath;

public class frmUpdateDB extends JDialog {
	final int WIDTH = 370;
	final int HEIGHT = 210;
	private frmDB frmdb;
	private boolean abbr = false;
	JLabel lblAkt;
	/**
	 * barAkt shows progress within the current step; bar shows progress over all commands and is
	 * driven only through aktualStat.
	 */
	JProgressBar barAkt, bar;
	frmUpdateDB frmupdatedb;
	UpdateProcess x = null;
	Document dbConfig = null;
	/**
	 * Absolute path of update_log.xml in the update file's directory; the worker derives the res
	 * and unzip_temp folders from its parent.
	 */
	String logPath = "";

	public frmUpdateDB(Window parent, Document dbConfig, String updateFilePath, boolean setVerfSperre, boolean updateStatistics) {
		super(parent);
		try {
			if (parent instanceof frmDB)	frmdb = (frmDB)parent;
			
			//Fenster initialisieren
			frmupdatedb = this;
			this.dbConfig = dbConfig;
			// For an update file at /pkg/update.zip this gives /pkg/update_log.xml, and the query
			// log below goes to /pkg/query.log.
			logPath = new File(new File(updateFilePath).getParent() + "/update_log.xml").getAbsolutePath();
			DBTools.setQueryLog(new File(updateFilePath).getParent() + "/query.log", Main.appVersion);
			Layout.getDialogLayout(this, WIDTH, HEIGHT, "Prozessstatus");
			
			add(Layout.getCABSHeader(WIDTH));
			
			setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
			setResizable(false);
			JLabel lbl = new JLabel("Status:");
			lbl.setFont(new Font("Verdana", Font.BOLD, 11));
			lbl.setBounds(10, 60, 50, 20);
			add(lbl);
			lblAkt = new JLabel();		
			lblAkt.setFont(new Font("Verdana", Font.BOLD, 11));
			lblAkt.setBounds(70, 60, 280, 20);
			add(lblAkt);
			barAkt = new JProgressBar();		
			barAkt.setBounds(10, 80, 340, 20);
			barAkt.setStringPainted(true);
			// Shows "value/max" instead of a percentage, e.g. "3/12".
			barAkt.addChangeListener(new ChangeListener() {
				public void stateChanged(ChangeEvent arg0) {
					int max = barAkt.getMaximum();
			        int value = barAkt.getValue();
			        barAkt.setString("" + value + "/" + max);				
				}
			});
			add(barAkt);
			bar = new JProgressBar();		
			bar.setBounds(10, 110, 340, 20);
			bar.setStringPainted(true);
			bar.addChangeListener(new ChangeListener() {
				public void stateChanged(ChangeEvent arg0) {
					int max = bar.getMaximum();
			        int value = bar.getValue();
			        bar.setString("" + value + "/" + max);				
				}
			});
			add(bar);	
			JButton btn = new JButton();
			btn.setText("Abbrechen");
			btn.setFont(new Font("Verdana", Font.BOLD, 11));
			btn.setBounds(130, 140, 110, 25);
			btn.addActionListener(new btnCancelACL());
			add(btn);
			
			//Thread initialisieren
			x = new UpdateProcess(this, setVerfSperre, updateStatistics);
			x.setPriority(Thread.MIN_PRIORITY);
			x.start();

			setModal(true);
			setVisible(true);			
			
		} catch (Exception e) {
			JOptionPane.showMessageDialog(parent, "Fehler: " + e.getMessage(), "CABS Datenbanktool", JOptionPane.ERROR_MESSAGE);
		}
	}
	
	/**
	 * Interrupts the worker without setting abbr, so later aktualStat calls do not re-apply the
	 * interrupt.
	 */
	public void interruptUpdate() {
		x.interrupt();
	}

	class UpdateProcess extends Thread {
		/**
		 * curValue starts at -1 so the first aktualStat call shows 0 on the overall bar.
		 */
		int MAXVALUE = 0, curValue = -1;
		frmUpdateDB frmupdatedb;
		boolean setVerfSperre = true;
		boolean updateStatistics = true;
		
		public UpdateProcess(frmUpdateDB parent, boolean setVerfSperre, boolean updateStatistics) {
			this.frmupdatedb = parent;
			// Clears any cancel flag left on the dialog before the run begins.
			this.frmupdatedb.abbr = false;
			this.setVerfSperre = setVerfSperre;
			this.updateStatistics = updateStatistics;
		}
		
		/**
		 * Sets the label, advances the overall bar by one and, while abbr is set, interrupts the
		 * thread again so the cancel request is re-applied at each step. Example: with MAXVALUE 12
		 * the third call shows "2/12".
		 */
		public void aktualStat(String text) {
			frmupdatedb.lblAkt.setText(text);
			frmupdatedb.bar.setMaximum(MAXVALUE);
			curValue++;
			frmupdatedb.bar.setValue(curValue);
			frmupdatedb.repaint();
			if (frmupdatedb.abbr == true)	this.interrupt();
		}
		
		public void run() {
			// Logdatei erzeugen
			if (new File(logPath).exists()) new File(logPath).delete();
			try {
				Tools.writeLogInitialise(logPath);
			} catch (Exception e) {}
			
			// Resourcen erzeugen
			if (new File(new File(logPath).getParent() + "/res").exists()) {
				Main.deleteTree(new File(new File(logPath).getParent() + "/res"));
				new File(new File(logPath).getParent() + "/res").delete();
			}
			new File(new File(logPath).getParent() + "/res").mkdirs();
			try {
				Main.copyFile(Main.class.getResourceAsStream("/Resource/logo.png"), new File(new File(logPath).getParent() + "/res/logo.png"), 1024, true);
				Main.copyFile(XMLTools.class.getResourceAsStream("/resources/log.xsl"), new File(new File(logPath).getParent() + "/res/log.xsl"), 1024, true);
			} catch (Exception e) {e.printStackTrace();}
			
			
			// BEGIN vorbereitende Taetigkeiten
			String db = "", dspace = null, lspace = null;
			
			XMLTools gtX = new XMLTools();
			Element elem1 = null, elem = null;
			Document dataDOM = null, sou = null;
			List lst = null;
			int MAXCMD = 0;
			DBTools dbsys = null;

			
			String encrFile = new File(logPath).getParent() + "/unzip_temp/ctrl/update.cins";
			// Failing to read the control file or to get the DBTools instance ends the thread
			// here, before any schema is touched.
			try {
				sou = gtX.readXMLwithEncryption(encrFile);
				dbsys = DBTools.getInstance();
				dbsys.setParent(frmupdatedb);
			} catch (Exception e2) {
				JOptionPane.showMessageDialog(frmupdatedb, "Die Installationsdatei '" + encrFile + "' wurde nicht gefunden! Der Vorgang wurde abgebrochen.", "CABS - Datenbanktool", JOptionPane.ERROR_MESSAGE);
				return;
			}			

			try {
				// The number of commands with num 0 is taken as the number of schemas, which the
				// loop below visits by id 0 to MAXCMD-1. MAXVALUE counts every command plus one
				// statistics step per schema, minus one because curValue starts at -1: 3 schemas
				// with 10 commands give 12, reached on the 13th aktualStat call when each command
				// calls it once.
				lst = XPath.selectNodes(sou, "//Database[@id='" + Main.dbType + "']/Command[@num='0']");
				MAXCMD = lst.size();
				lst = XPath.selectNodes(sou, "//Database[@id='" + Main.dbType + "']/Command");
				MAXVALUE = lst.size() + MAXCMD - 1;
			} catch (JDOMException e) {} catch (NullPointerException e1) {}
			
			// Alle Schemas nacheinander bearbeiten und fuer die spaetere Freigabe merken
			String schemaName = "";
			ArrayList<String> schemaList = new ArrayList<String>();
			// The interrupt flag is checked only between schemas and between commands, so a
			// running step always finishes.
			for (int i = 0; i < MAXCMD && !this.isInterrupted(); i++) {
				try {
					int MAXNUM = 0;
					try {
						lst = XPath.selectNodes(sou, "//Database[@id='" + Main.dbType + "']/Command[@id='" + i + "']");
						// The schema's updateDB command holds the database name, which is looked
						// up in dbConfig to find its Schema.
						elem1 = (Element)XPath.selectSingleNode(sou, "//Database[@id='" + Main.dbType + "']/Command[@id='" + i + "' and @type='updateDB']");
						db = elem1.getValue();
						MAXNUM = lst.size();
					
						if (Main.dbType == 'S') schemaName = ((Element)XPath.selectSingleNode(frmupdatedb.dbConfig, "//Database[@name='" + db + "']/Schema")).getValue();
							else schemaName = ((Element)XPath.selectSingleNode(frmupdatedb.dbConfig, "//Database[@name='" + db + "']/Schema")).getValue();
						Tools.writeLogNewDatabase(logPath, db);
					} catch (Exception e) {
						// Without its updateDB command or its Schema in dbConfig the schema is not
						// touched, and the run stops.
						frmErrorBox.showErrorBox(frmupdatedb, "CABS - Datenbanktool", "Beim Lesen der Datenbank-Angaben ist ein Fehler aufgetreten!", e, JOptionPane.ERROR_MESSAGE);
						interrupt();
						continue;
					}
					// Reset per schema so an updateDBS command only sees the structure read by an
					// updateDB step of the same schema.
					dataDOM = null;
					
					// The finish code releases the lock for every name in this list.
					schemaList.add(schemaName);
					
					// Setze Verfuegbarkeitssperre
					try {
						// A failure to set the VerfSperre is only printed; the schema is still
						// processed.
						if (setVerfSperre)	dbsys.setVerfSperre(Main.con_, schemaName);
					} catch (Exception e) { e.printStackTrace(); }
						
					for (int j = 0; j < MAXNUM; j++) {
						// Prüfe Abbruch
						if (this.isInterrupted())	break;						
						elem = null;
						try {
							// Commands of schema i are run in ascending num order.
							elem = (Element)XPath.selectSingleNode(sou, "//Database[@id='" + Main.dbType + "']/Command[@id='" + i + "' and @num='" + j + "']");
						} catch (JDOMException e) {} catch (NullPointerException e) {}

						//Aktualisierung der Datenbank pruefen
						if (elem.getAttribute("type").getValue().equals("updateDB")) {
							try {
								Element elem2 = (Element)XPath.selectSingleNode(frmupdatedb.dbConfig, "//Database[@name='" + elem.getValue() + "']");
								barAkt.setMaximum(1);
								barAkt.setValue(0);
								aktualStat("'" + elem2.getAttribute("name").getValue() + "': Datenbank prüfen");
								
								//Abfragen ob Datenbank existiert
								String msg = null;
								// Problems are collected into msg, one per line, so every missing
								// item is reported together.
								if (!dbsys.existsDatabase(Main.con_, schemaName))	msg = "Die Datenbank '" + schemaName + "' existiert nicht und kann deshalb nicht aktualisiert werden!";
								//Abfragen ob Logspace, Dataspace und Rolle vorhanden sind
								if (Main.con_.dbType == 'O') {
									lspace = ((Element)XPath.selectSingleNode(frmupdatedb.dbConfig, "//Database[@name='" + db + "']/Logspace")).getValue();
									dspace = ((Element)XPath.selectSingleNode(frmupdatedb.dbConfig, "//Database[@name='" + db + "']/Dataspace")).getValue();
									String roleBuf = schemaName + "_USER";
									if (!dbsys.existsTablespace(Main.con_, lspace))		msg = (msg == null ? "" : msg + "\n") + "Der Log-Tablespace '" + lspace + "' existiert nicht. Die Datenbank '" + schemaName + "' wurde nicht aktualisiert!";
									if (!dbsys.existsTablespace(Main.con_, dspace))		msg = (msg == null ? "" : msg + "\n") + "Der Daten-Tablespace '" + dspace + "' existiert nicht. Die Datenbank '" + schemaName + "' wurde nicht aktualisiert!";
									if (!dbsys.existsRole(Main.con_, roleBuf))			msg = (msg == null ? "" : msg + "\n") + "Die Rolle '"  + roleBuf + "' existiert nicht. Die Datenbank '"  + schemaName + "' wurde nicht aktualisiert!";
								}
								//evtl. Fehlermeldungen ausgeben, wenn notwendig abbrechen
								if (msg != null) {
									Tools.writeLogNewMessage(logPath, msg, "updateDB", 1, null);
									if (Main.debugMode)  JOptionPane.showMessageDialog(frmupdatedb, msg, "CABS - Datenbanktool", JOptionPane.INFORMATION_MESSAGE);
									break;
								}
								
								//aktuelle Struktur der Datenbank holen
								dataDOM = gtX.convertToDOM(Tools.getDBStrukturAsXML(Main.con_, schemaName, barAkt, true));
								barAkt.setValue(1);
							} catch (Exception e) {
								frmErrorBox.showErrorBox(frmupdatedb, "CABS - Datenbanktool", "Beim Prüfen der Datenbank ist ein Fehler aufgetreten!", e, JOptionPane.ERROR_MESSAGE);
								interrupt();
							}
						}

						//Aktualisierung der Schemas
						if (elem.getAttribute("type").getValue().equals("updateDBS")) {
							try {
								// Cleared before each structure update so foreign keys collected
								// for an earlier schema are not carried over.
								dbsys.clearExtraForeignKeyStack();
								String sourceData = elem.getValue();
								Document srcDOM = gtX.readXMLwithEncryption(new File(logPath).getParent() + "/unzip_temp/data/" + sourceData);
								
								aktualStat("'" + db + "': Tabellen prüfen");
								Tools.updateDBStruktur(Main.con_, schemaName, db, srcDOM, dataDOM, frmupdatedb.dbConfig, logPath, Main.debugMode, frmupdatedb, barAkt);
							} catch (Exception e) {
								e.printStackTrace();
								frmErrorBox.showErrorBox(frmupdatedb, "CABS - Datenbanktool", "Beim Prüfen der Datenbankstruktur ist ein Fehler aufgetreten!", e, JOptionPane.ERROR_MESSAGE);
								interrupt();
							}
						}
						
						//Trigger anlegen
						if (elem.getAttribute("type").getValue().equals("updateTR")) {
							try {
								String dataD = elem.getValue();
								Document srcDOM = gtX.readXMLwithEncryption(new File(logPath).getParent() + "/unzip_temp/data/" + dataD);
								
								aktualStat("'" + db + "': spezielle Trigger anlegen");								
								Tools.createSpecialTriggers(Main.con_, schemaName, db, srcDOM, logPath, Main.debugMode, frmupdatedb, barAkt);
								
							} catch (Exception e) {
								frmErrorBox.showErrorBox(frmupdatedb, "CABS - Datenbanktool", "Beim Prüfen der Trigger ist ein Fehler aufgetreten!", e, JOptionPane.ERROR_MESSAGE);
								interrupt();
							}
						}
						
						//Stored Procedures anlegen
						if (elem.getAttribute("type").getValue().equals("updateSP")) {
							try {
								String dataSP = elem.getValue();
								Document srcDOM = gtX.readXMLwithEncryption(new File(logPath).getParent() + "/unzip_temp/data/" + dataSP);
								
								aktualStat("'" + db + "': gespeicherte Prozeduren anlegen");
								Tools.createStoredProcedures(Main.con_, schemaName, db, srcDOM, logPath, Main.debugMode, frmupdatedb, barAkt);								
							} catch (Exception e) {
								frmErrorBox.showErrorBox(frmupdatedb, "CABS - Datenbanktool", "Beim Prüfen der gespeicherten Prozeduren ist ein Fehler aufgetreten!", e, JOptionPane.ERROR_MESSAGE);
								interrupt();
							}
						}
						
						//Einfuegen von Daten
						if (elem.getAttribute("type").getValue().equals("insertData")) {
							try {
								aktualStat("'" + db + "': Datensätze anlegen");
								barAkt.setValue(0);
								String sourceData = new File(logPath).getParent() + "/unzip_temp/data/" + elem.getValue();
								// The data file's extension is replaced by .xml for the decrypted
								// copy, e.g. data/items.enc becomes data/items.xml; a name with no
								// dot makes substring throw, which lands in the catch below.
								String targetData = sourceData.substring(0, sourceData.lastIndexOf(".")) + ".xml";
								
								XMLTools.decryptDataFile(targetData, sourceData);
								Tools.createData(Main.con_, schemaName, db, targetData, logPath, frmupdatedb, barAkt, false);
								
							} catch (Exception e) {
								frmErrorBox.showErrorBox(frmupdatedb, "CABS - Datenbanktool", "Beim Prüfen der Daten ist ein Fehler aufgetreten!", e, JOptionPane.ERROR_MESSAGE);
								interrupt();
							}							
						}

						//SQL-Befehle ausfuehren
						if (elem.getAttribute("type").getValue().equals("executeSQL")) {
							try {
								bar.setMaximum(1);		// Eine Kommando
								bar.setValue(0);
								aktualStat("'" + db + "': SQL-Befehle ausführen");
								Tools.executeSQL(Main.con_, schemaName, elem.getValue(), logPath, frmupdatedb, Main.debugMode);
								bar.setValue(1);		// Ein Kommando
							} catch (Exception e) {
								frmErrorBox.showErrorBox(frmupdatedb, "CABS - Datenbanktool", "Beim Ausführen eines SQL-Befehls ist ein Fehler aufgetreten!", e, JOptionPane.ERROR_MESSAGE);
								interrupt();
							}
						}
					}				
				} catch (Exception e) {
					frmErrorBox.showErrorBox(frmupdatedb, "CABS - Datenbanktool", "Während der Aktualisierung der Datenbank ist ein Fehler aufgetreten!", e, JOptionPane.ERROR_MESSAGE);
					interrupt();
				}
				//Spezialblock  ausfuehren
				try {
					// With dbType 'S' the special tasks run only for schema names with the prefix
					// checked here; other database types run them for every schema.
					if (Main.dbType == 'S') {
						if (schemaName.toLowerCase().startsWith("cabs"))	Tools.doSpecialTasks(Main.con_, schemaName);
					} else	Tools.doSpecialTasks(Main.con_, schemaName);
				} catch (Exception e) {
					frmErrorBox.showErrorBox(frmupdatedb, "CABS - Datenbanktool", "Beim Ausführen des Spezialblocks ist ein Fehler aufgetreten!", e, JOptionPane.ERROR_MESSAGE);
					interrupt();
				}
				//Statistiken aktualisieren
				try {
					// Without statistics an empty aktualStat still advances the overall bar,
					// keeping the count that MAXVALUE expects.
					if (updateStatistics) {
						aktualStat("'" + db + "': Statistiken aktualisieren");
						DBTools.getInstance().updateStatistics(Main.con_, schemaName);
						Tools.writeLogNewMessage(logPath, "Statistiken wurden aktualisiert", "aktualStatistics", 0, dbConfig);
					} else
						aktualStat("");
				} catch (Exception e) {
					// The failure is logged before the error box; an error while logging is only
					// printed.
					try {
						Tools.writeLogNewMessage(logPath, "Beim Aktualisieren der Statistiken ist ein Fehler aufgetreten", "aktualStatistics", 0, dbConfig);
						frmErrorBox.showErrorBox(frmupdatedb, "CABS - Datenbanktool", "Beim Aktualisieren der Statistiken ist ein Fehler aufgetreten!", e, JOptionPane.ERROR_MESSAGE);
						interrupt();
					} catch (Exception e1) {
						e1.printStackTrace();
					}
				}
				//Datenbank in Log abschliessen
				try {
					// Closes this schema's section in the log, even after a failure or cancel.
					Tools.writeLogCloseDatabase(logPath);
				} catch (Exception e) {}
			}
			
			try {
				// The log is ended on every path, including a cancelled run.
				Tools.writeLogEnd(logPath);
			} catch (Exception e) {}
			
			// Ende der Bearbeitung
			// Beende Modus Verfügbarkeitssperre
			if (!this.isInterrupted()) {
				for (int i = 0; i < schemaList.size(); i++) { 
					try {
						dbsys.releaseVerfSperre(Main.con_, schemaList.get(i));
					} catch (Exception e) { e.printStackTrace(); }
				}
				
				JOptionPane.showMessageDialog(frmupdatedb, "Die Aktion wurde erfolgreich abgeschlossen. N\u00e4here Informationen finden Sie in der Log-Datei: " + logPath, "CABS - Datenbanktool", JOptionPane.INFORMATION_MESSAGE);
				try {
					// Opens the XML log with the desktop's default handler; failures are only
					// printed.
					Desktop.getDesktop().browse(new File(logPath).toURI());
				} catch (Exception e) { e.printStackTrace(); }
				frmupdatedb.setVisible(false);
				frmupdatedb.dispose();
				frmupdatedb = null;
				if (frmdb != null) {
					frmdb.frmupdatedb = null;
					frmdb.setVisible(false);
					frmdb.dispose();
					frmdb = null;
				}
			} else {
				try {
					frmupdatedb.setVisible(false);
					frmupdatedb.dispose();
					frmupdatedb = null;
					if (frmdb != null)	frmdb.frmupdatedb = null;					
				} catch (Exception e) {}
			}
		}
	}
	
	/**
	 * Sets abbr and interrupts the worker; the worker finishes its current step before it stops,
	 * which the label and message tell the user.
	 */
	class btnCancelACL implements ActionListener {

		public void actionPerformed(ActionEvent arg0) {
			if (x != null) {
				abbr = true;
				x.interrupt();
				lblAkt.setText("Abbruch: Arbeitschritt beenden");
				JOptionPane.showMessageDialog(frmupdatedb, "Der Vorgang wurde abgebrochen! Der Arbeitsschritt wird abgeschlossen.", "CABS - Datenbanktool", JOptionPane.INFORMATION_MESSAGE);
			}
			
		}
		
	}
}
