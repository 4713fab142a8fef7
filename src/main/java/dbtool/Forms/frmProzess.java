/*
 * Shows a modal progress dialog while a background thread exports each selected database into
 * files under a folder, then packs that folder into an archive and encrypts it. The constructor
 * builds the labels, two progress bars and a cancel button, starts the XMLData thread, and then
 * blocks in setVisible until the thread hides the dialog. For each database the thread runs four
 * steps (tables, triggers, stored procedures, data), and each step advances the lower bar. The
 * upper bar is handed to the Tools export methods. Cancel interrupts the thread, which checks the
 * flag before each step.
 */
package dbtool.Forms;

import com.mivorio.cabs.Tools;
import com.mivorio.cabs.crypt.Encryption;
import com.mivorio.cabs.db.DBTools;
import com.mivorio.cabs.xml.XMLTools;

import dbtool.Modules.Layout;
import dbtool.Modules.Main;
import dbtool.Modules.Zip;

import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.ListIterator;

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

/**
 * Prozess-Form mit allen relevanten Elementen
 */
public class frmProzess extends JDialog {
	final int WIDTH = 370;
	final int HEIGHT = 210;
	
	private String path;
	private String[] db;
	private ArrayList list;
	private String[] verfs;
	private String[] elements;
	private boolean readNonMandants;
	private frmAnz frmanz;
	
	JLabel lblAkt;
	
	JProgressBar bar;
	JProgressBar tbar;
	
	XMLData x;
	
	frmProzess frmprozess;
	
	/**
	 * Every field must be set before XMLData is created, because its constructor clears and
	 * recreates the folder in path. The thread starts before setVisible(true), so early status
	 * updates may come before the dialog is shown.
	 */
	public frmProzess(frmAnz frmanz, String path, String[] db, ArrayList list, String[] verfs, boolean pReadNonMandants, String[] pElements) {
		super(frmanz);
		this.frmanz = frmanz;
		this.path = path;
		this.db = db;
		this.list = list;
		this.verfs = verfs;
		this.readNonMandants = pReadNonMandants;
		this.elements = pElements;
		
		this.frmprozess = this;
		
		Layout.getDialogLayout(this, WIDTH, HEIGHT, "Prozessstatus");

		add(Layout.getCABSHeader(WIDTH));
		setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
		setResizable(false);
		
		JLabel lblstat = new JLabel("Status:");
		lblstat.setFont(new Font("Verdana", Font.BOLD, 11));
		lblstat.setBounds(10, 60, 50, 20);
		add(lblstat);
		
		lblAkt = new JLabel();
		lblAkt.setFont(new Font("Verdana", Font.BOLD, 11));
		lblAkt.setBounds(70, 60, 280, 20);
		add(lblAkt);
		
		tbar = new JProgressBar();
		tbar.setBounds(10, 80, 340, 20);
		tbar.setStringPainted(true);
		// Shows the count as text, so a value of 3 with a maximum of 8 reads "3/8".
		tbar.addChangeListener(new ChangeListener() {
			public void stateChanged(ChangeEvent e) {
				int max = tbar.getMaximum();
				int value = tbar.getValue();
				
				tbar.setString(value+"/"+max);
			}
		});
		add(tbar);
		
		bar = new JProgressBar();
		bar.setBounds(10, 110, 340, 20);
		bar.setStringPainted(true);
		bar.addChangeListener(new ChangeListener() {
			public void stateChanged(ChangeEvent e) {
				int max = bar.getMaximum();
				int value = bar.getValue();
				
				bar.setString(value+"/"+max);
			}
		});
		add(bar);
		
		JButton btnCancel = new JButton();
		btnCancel.setText("Abbrechen"); 
		btnCancel.setFont(new Font("Verdana", Font.BOLD, 11));
		btnCancel.setBounds(130, 140, 110, 25);
		btnCancel.addActionListener(new btnCancelACL());
		add(btnCancel);
		
		x = new XMLData(this);
		x.setPriority(Thread.MIN_PRIORITY);
		x.start();
		
		this.setModal(true);
		this.setVisible(true);
	}
	
	/**
	 * Builds a document with one File element that carries the DBName and Path attributes, and
	 * returns it as XML text.
	 */
	private String createIndexFile(String pPath, String DBName) {
		XMLTools xml = new XMLTools();
		
		Document d = new Document();
		Element e = new Element("File");
		d.addContent(e);
		
		e.setAttribute("DBName", DBName);
		e.setAttribute("Path", pPath);
		
		return(xml.convertToXML(d));
	}
	
	//############### XMLData ###################################
	/**
	 * Klasse fuer das Auslesen der angegeben Daten in einem Thread
	 * Erzeugt fuer jeden Schritt ein XML - Dokument
	 */
	class XMLData extends Thread {
		/**
		 * curValue starts at -1 so that the first aktualStat call puts the bar at 0.
		 */
		int MAXVALUE = 0;
		int curValue = -1;
		
		frmProzess frmprozess;
		public XMLData(frmProzess f) {
			frmprozess = f;
			// Empties the folder (archives aside), as frmAnz has warned, so only files from this run
			// end up in the archive: createZip packs the whole folder.
			clearDir(path);
			new File(path).mkdirs();
		}
		
		/**
		 * Each call stands for one step. With two databases, MAXVALUE is 8 and the eight database
		 * steps show 0 to 7. The ninth call, "Archiv erstellen", brings the bar to 8, which fills
		 * it.
		 */
		public void aktualStat(String s) {
			frmprozess.lblAkt.setText(s);
			frmprozess.bar.setMaximum(MAXVALUE);
			curValue++;
			frmprozess.bar.setValue(curValue);
			frmprozess.repaint();
		}
		
		public void run() {
			int i=0;
			Zip z = new Zip();
			
			try {
				DBTools.getInstance();
				String xml;
				XMLTools x = new XMLTools();
				
				frmprozess.bar.setValue(0);
				
				curValue = -1;
				// Four steps per database. The archive step adds the final increment that reaches
				// this maximum.
				MAXVALUE = (db.length*4);
				
				//Create data folder
				new File(path+ "/data/").mkdirs();
				
				for(i=0;i<db.length;i++) {
					// Reset for each database, so the data step can tell whether the tables step
					// has already fetched the structure.
					xml = null;
					
					//Tabellen
					if(!isInterrupted()) {
						aktualStat("'"+db[i]+"': Datenbank auslesen");
						
						// Matches the exact labels in elements. A label listed twice repeats the
						// export and overwrites the same file.
						for(int counter=0;counter<elements.length;counter++) {
							if(elements[counter].equals("Tabellen")) {
								xml = Tools.getDBStrukturAsXML(Main.con_, db[i], tbar, false);
								x.saveXMLwithEncryption(xml, new File(path+"/data/"+db[i]+".cdat").getAbsolutePath());
							}
						}
					}
					
					//Trigger
					if(!isInterrupted()) {
						aktualStat("'"+db[i]+"': Trigger auslesen");
						
						for(int counter=0;counter<elements.length;counter++) {
							if(elements[counter].equals("Trigger")) {
								x.saveXMLwithEncryption(Tools.getTriggerAsXML(Main.con_, db[i], tbar), new File(path+"/data/"+db[i]+"_t.cdat").getAbsolutePath());
							}
						}
					}
					
					//Stored Procedures
					if(!isInterrupted()) {
						aktualStat("'"+db[i]+"': gespeicherte Prozeduren auslesen");
						
						for(int counter=0;counter<elements.length;counter++) {
							if(elements[counter].equals("Gespeicherte Prozeduren")) {
								x.saveXMLwithEncryption(Tools.getStoredProceduresAsXML(Main.con_, db[i], tbar), new File(path+"/data/"+db[i]+"_p.cdat").getAbsolutePath());
							}
						}
					}
					
					//Daten
					if(!isInterrupted()) {
						aktualStat("'"+db[i]+"': Daten auslesen");
						
						// The data export needs the structure XML. It reuses the one from the
						// tables step, or fetches it here when "Tabellen" was not selected, even
						// if "Daten" is not selected either.
						if(xml == null)
							xml = Tools.getDBStrukturAsXML(Main.con_, db[i], tbar, false);
							
						for(int counter=0;counter<elements.length;counter++) {
							if(elements[counter].equals("Daten")) {
								Tools.writeInstallDataAsXML(Main.con_, xml, tbar, path+"/data/"+db[i]+"_dat.xdat", list, verfs, readNonMandants);
							}
						}
					}
				}
				
				if(!isInterrupted()) {
					aktualStat("Archiv erstellen");
					
					//Zippen Der Installationsdatei
					z.createZip(path, "cabs", true);
					
					//Verschluesseln
					Encryption e = Encryption.getInstance();
					// Encrypts into the temporary file db.cabs_u and then replaces the plain
					// archive with it. The loop repeats the delete until db.cabs is gone, so the
					// rename does not meet an existing target.
					FileInputStream fis = new FileInputStream(new File(path+"/db.cabs"));
					FileOutputStream fos = new FileOutputStream(new File(path+"/db.cabs_u"));
					
					e.encryptStream(fis, fos);
					fis.close();
					fos.close();
					
					while(new File(path+"/db.cabs").exists())
						new File(path+"/db.cabs").delete();

					new File(path+"/db.cabs_u").renameTo(new File(path+"/db.cabs"));
					
					// clearDir keeps names ending in ".cabs", so the encrypted archive survives
					// while the data folder and other files are removed.
					clearDir(path);
					
					JOptionPane.showMessageDialog(frmprozess, "Die Datenbanken wurden erfolgreich ausgelesen", 
							"CABS - Datenbanktool", JOptionPane.INFORMATION_MESSAGE);
				}

				xml = null;
				
				clearDir(path);
			} catch(Exception se) {
				// i equals db.length when the failure happens after the loop, during the archive
				// step. For two databases i is 2, so Math.min reports db[1] instead of indexing
				// past the end.
				frmErrorBox.showErrorBox(frmprozess, "CABS - Datenbanktool", "Beim Auslesen der Datenbank \""+db[Math.min(i, db.length-1)]+"\" ist ein Fehler aufgetreten!",
						se, JOptionPane.ERROR_MESSAGE);
				clearDir(path);
			}
			
			// Both branches hide the dialog, which releases the constructor's modal setVisible
			// call, and both drop frmanz's reference. Only a run that was not cancelled also
			// disposes the dialog.
			if(!isInterrupted()) {
				frmprozess.setVisible(false);
				frmprozess.dispose();
				frmprozess = null;
				frmanz.frmprozess = null;
			} else {
				frmprozess.setVisible(false);
				frmprozess = null;
				frmanz.frmprozess = null;
			}
		}
		
		/**
		 * Deletes everything in the folder except entries whose name ends in ".cabs". Each entry
		 * is deleted once; an entry that cannot be deleted stays.
		 */
		private void clearDir(String pPath) {
			String[] files = new File(pPath).list();
			
			if( (files != null) && (files.length > 0) ) {
				for(int i=0;i<files.length;i++) {
					// files[i] is a bare name, so the ".cabs" test looks at the entry name only.
					if(!new File(files[i]).getPath().endsWith(".cabs")) {
						if(new File(pPath+"/"+files[i]).exists()) {
							Main.deleteTree(new File(pPath+"/"+files[i]));
							new File(pPath+"/"+files[i]).delete();
						}
					}
				}
			}
		}
		
		/**
		 * Parses the XML and collects the text of each TableName under the root TableList through
		 * Main.stringArrayAdd. Returns null when nothing matched, because the list starts as null.
		 * A parse error is only printed; a JDOMException or NullPointerException from the lookup
		 * then yields null too.
		 */
		public String[] readTables(String pXMLCode) {
			XMLTools x = new XMLTools();
			Document d = null;
			
			try {
				d = x.convertToDOM(pXMLCode);
			} catch(Exception e) {
				e.printStackTrace();
			}
			
			try {
				ListIterator li = XPath.selectNodes(d, "/TableList/TableName").listIterator();
				
				String[] list = null;
				
				while(li.hasNext()) {
					Element e = (Element)li.next();
					list = Main.stringArrayAdd(list,  e.getValue());
				}
				
				return(list);
			} catch(JDOMException xe) {
				return(null);
			} catch(NullPointerException ne) {
				return(null);
			}
		}
	}
	//###########################################################
	
	//############### Buttons ###################################
	class btnCancelACL implements ActionListener {
		/**
		 * interrupt() only sets the flag. The thread finishes its current step and skips the steps
		 * after it. The message box blocks this handler until the user confirms.
		 */
		public void actionPerformed(ActionEvent e) {
			if(x != null) {
				x.interrupt();
				lblAkt.setText("Abbruch: Arbeitschritt beenden");
				JOptionPane.showMessageDialog(frmprozess, "Der Vorgang wurde abgebrochen! Der Arbeitsschritt wird abgeschlossen.",
						"CABS - Datenbanktool", JOptionPane.INFORMATION_MESSAGE);
			}
		}
	}
	//###########################################################
}
