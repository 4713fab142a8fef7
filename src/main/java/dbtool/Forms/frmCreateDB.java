/*
 * Runs a database installation in a modal progress dialog while a low-priority worker thread does
 * the work. The worker reads the encrypted control file from the archive folder. For each database
 * listed for Main.dbType it executes that database's numbered commands through Tools, then the
 * special block and, if requested, the statistics update. The cancel button and every failing step
 * interrupt the worker, whose loops test the interrupt flag before each database and each command.
 * The upper bar counts steps over the whole run and the lower one progress within a step; after an
 * uninterrupted run the collected schemata are released, the log opens, and both this dialog and
 * its parent frmDB are disposed.
 */
package dbtool.Forms;

import com.mivorio.cabs.Tools;
import com.mivorio.cabs.db.DBTools;
import com.mivorio.cabs.xml.XMLTools;

import dbtool.Modules.Layout;
import dbtool.Modules.Main;

import java.awt.Desktop;
import java.awt.Font;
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
import org.jdom.xpath.XPath;

public class frmCreateDB extends JDialog{
	final int WIDTH=370;   // Breite des Formulars
	final int HEIGHT=210; // Hoehe des Formulars
	
	private frmDB frmdb = null;
	/**
	 * Cancel request, written by the cancel handler on the event thread and read by aktualStat in
	 * the worker; XMLData's constructor resets it to false.
	 */
	private boolean abbr = false;
	
	JLabel lblAkt=null;
	JProgressBar barAkt=null;
	JProgressBar bar=null;
	/**
	 * Self reference so the inner cancel handler can use this dialog as the parent of its message
	 * box.
	 */
	frmCreateDB frmcreatedb=null;
	XMLData x = null;
	Document dbConfig = null;
	/**
	 * Set in the constructor; run() builds the res, unzip_temp/ctrl and unzip_temp/data paths from
	 * its parent folder, and every Tools log call writes to this file.
	 */
	String logPath = "";
	
	public frmCreateDB(frmDB frmdb, Document dbConfig, String installFilePath, boolean setVerfSperre, boolean updateStatistics) 
	  {
	    super(frmdb);
	    try
	    {
	    	this.frmdb = frmdb;
	    	frmcreatedb = this;
	      	this.dbConfig = dbConfig;
	      	// The install log and the res folder both sit in the folder of the archive, so every
	      	// later path depends on this value.
	      	this.logPath = new File(new File(installFilePath).getParent()+"/install_log.xml").getAbsolutePath();
	      	// The query log is placed in the install file's folder too, with Main.appVersion
	      	// passed along.
	      	DBTools.setQueryLog(new File(installFilePath).getParent()+"/query.log", Main.appVersion);
	      		      					      	
	      	Layout.getDialogLayout(this, WIDTH, HEIGHT, "Prozessstatus");
	      	add(Layout.getCABSHeader(WIDTH));
	      	
	      	// JDialog konfigurieren
	      	setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
	      	setResizable(false);		      	
	      					      	
	      	JLabel lblStatus=new JLabel("Status:");
	      	lblStatus.setFont(new Font("Verdana", Font.BOLD, 11));
	      	lblStatus.setBounds(10,60,50,20);
	      	add(lblStatus);
	      	
	      	lblAkt=new JLabel();
	      	lblAkt.setFont(new Font("Verdana", Font.BOLD, 11));
	      	lblAkt.setBounds(70,60,280,20);
	      	add(lblAkt);
	      	
	      	barAkt=new JProgressBar();
	      	barAkt.setBounds(10,80, 340, 20);
	      	barAkt.setStringPainted(true);
	      	// Paints the count as value/maximum instead of the default percentage, e.g. value 3
	      	// with maximum 12 reads 3/12.
	      	barAkt.addChangeListener(new ChangeListener()
	      	{
				public void stateChanged(ChangeEvent evt)
				{				
					int MAXVALUE=barAkt.getMaximum();
					int curValue=barAkt.getValue();		
					barAkt.setString(curValue+"/"+MAXVALUE);
				};	
	      	});
	      	add(barAkt);
	      	
	      	bar=new JProgressBar();
	      	bar.setBounds(10,110,340,20);
	      	bar.setStringPainted(true);
	      	// Same value/maximum text for the overall bar that aktualStat advances one step at a
	      	// time.
	      	bar.addChangeListener(new ChangeListener()
	      	{
				public void stateChanged(ChangeEvent evt)
				{				
					int MAXVALUE=bar.getMaximum();
					int curValue=bar.getValue();		
					bar.setString(curValue+"/"+MAXVALUE);
				};	
	      	});	      	
	      	add(bar);
	      	
	        JButton cmdCancel=new JButton();
	        cmdCancel.setText("Abbrechen");
	        cmdCancel.setFont(new Font("Verdana", Font.BOLD, 11));
	        cmdCancel.setBounds(130,140,110,25);
	        cmdCancel.addActionListener(new btnCancelACL());
	        add(cmdCancel);
	      	
	        // The worker must start before setVisible, because setVisible(true) on a modal dialog
	        // blocks this constructor until the dialog is disposed. Started afterwards, it would
	        // only run once the window had closed, and it is the worker that closes the dialog
	        // when the run succeeds.
	        x = new XMLData(this,setVerfSperre,updateStatistics);
	      	x.setPriority(Thread.MIN_PRIORITY);
	      	x.start();
	      	
	      	// Fenster anzeigen
	      	setModal(true);
	      	setVisible(true);
	    }
	    catch(Exception e)
	    {
	    	// Any exception while building the dialog or starting the worker ends up here, shown
	    	// with its message over the parent frmDB.
	    	JOptionPane.showMessageDialog(frmdb,
	    			"Fehler: "+e.getMessage(),
	    			"CABS Datenbanktool",
	    			JOptionPane.ERROR_MESSAGE);
	    }
	  }

	/**
	 * Handles the Abbrechen button: once a worker exists it sets abbr and interrupts it. The loops
	 * in run() only test the interrupt flag between commands and between databases, so the step in
	 * progress runs to its end, as the message tells the user.
	 */
	class btnCancelACL implements ActionListener
	{
		public void actionPerformed(ActionEvent e)
		{
			if(x!=null)
			{
				abbr = true;
				x.interrupt();
				lblAkt.setText("Abbruch: Arbeitschritt beenden");
				JOptionPane.showMessageDialog(frmcreatedb, "Der Vorgang wurde abgebrochen! Der Arbeitsschritt wird abgeschlossen.", "CABS - Datenbanktool", JOptionPane.INFORMATION_MESSAGE);
			}
		}
	}
	
	/**
	 * Worker thread that performs the whole installation in run(); it shares abbr, both progress
	 * bars, lblAkt, logPath and dbConfig with the enclosing dialog.
	 */
	class XMLData extends Thread
	{
		/**
		 * Total steps of the overall bar, set in run() to databases plus commands minus one,
		 * because curValue counts from zero.
		 */
		int MAXVALUE = 0;
		/**
		 * Starts at -1 so the first aktualStat call shows 0 on the bar.
		 */
		int curValue = -1;
		
		boolean setVerfSperre = false;
		
		boolean updateStatistics = false;
		
		/**
		 * The dialog this worker updates and finally disposes; it shadows the enclosing field of
		 * the same name.
		 */
		frmCreateDB frmcreatedb = null;
		
		public XMLData(frmCreateDB frmcreatedb, boolean setVerfSperre, boolean updateStatistics)
		{
			this.frmcreatedb = frmcreatedb;
			// Clears any earlier cancel request before this worker runs.
			this.frmcreatedb.abbr = false;
			
			this.setVerfSperre = setVerfSperre;
			
			this.updateStatistics = updateStatistics;
		}		
		
		/**
		 * Shows the step text and advances the overall bar by one per call. Each handled command
		 * calls it once, and the statistics block once per database. For example, 2 databases with
		 * 4 commands each give MAXVALUE 2+8-1 = 9, and ten calls move curValue from -1 to 9. If
		 * abbr is set, each status update interrupts this thread again.
		 */
		public void aktualStat(String Status)
		{		
			// Label aktualisieren
			frmcreatedb.lblAkt.setText(Status);
			// Balken anpassen
			frmcreatedb.bar.setMaximum(MAXVALUE);
			curValue++;
			frmcreatedb.bar.setValue(curValue);
			// repainten
			frmcreatedb.repaint();
			// Abbruch?
			if(abbr) interrupt();
		}
		
		public void run()
		{

			// Log einschalten und vorhandenes Log loeschen
			if(new File(logPath).exists()) new File(logPath).delete();
			// A failure to initialise the log is swallowed, and the installation still runs.
			try{Tools.writeLogInitialise(logPath);}catch(Exception e){}
			
			// Ressourcen erstellen
			if(new File(new File(logPath).getParent()+"/res").exists())
			{
				// An existing res folder is cleared with Main.deleteTree and deleted before it is
				// created again.
				Main.deleteTree(new File(new File(logPath).getParent()+"/res"));
				new File(new File(logPath).getParent()+"/res").delete();
			}
			new File(new File(logPath).getParent()+"/res").mkdirs();
			
			try
			{
				// Copies the logo and the log stylesheet from the class path into res; a failed
				// copy is only printed and the run continues.
				Main.copyFile(Main.class.getResourceAsStream("/Resource/logo.png"), new File(new File(logPath).getParent()+"/res/logo.png"), 1024, true);
				Main.copyFile(XMLTools.class.getResourceAsStream("/resources/log.xsl"), new File(new File(logPath).getParent()+"/res/log.xsl"), 1024, true);
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
			
			// XML-Tools initialisieren
			XMLTools tools = new XMLTools();
			// doc holds the control file; doc2 is reloaded from unzip_temp/data for each
			// structure, trigger and procedure command.
			Document doc=null;
			Document doc2=null;
			DBTools dbt = null;
			XPath x;
			List list;
			String schema="";
			String data="";
			
			// SchemaArray				
			ArrayList schemata = new ArrayList();
			
			int countDBs = 0;
			
			// CABS-Installationsdatei einlesen
		    try
		    {
		    	// DBTools.getInstance() sits inside this try, so its failure also produces the
		    	// install-file message; either way the worker returns before any database is
		    	// touched.
		    	dbt = DBTools.getInstance();
		    	doc = tools.readXMLwithEncryption(new File(logPath).getParent()+"/unzip_temp/ctrl/install.cins");
		    }
		    catch(Exception e)
		    {
		    	JOptionPane.showMessageDialog(frmcreatedb, 
		    				"Die Installationsdatei '"+new File(logPath).getParent()+"/unzip_temp/ctrl/install.cins' wurde nicht gefunden! Der Vorgang wurde abgebrochen.", 
		    				"CABS - Datenbanktool", 
		    				JOptionPane.ERROR_MESSAGE );
		    	
		    	return;
		    }
		    
		    // Anzahl der Datenbanken und Commands ermitteln
		    countDBs = 0;
		    try
		    {
			    // The loop below expects the commands of database k to carry id k and num 0, 1, 2
			    // and so on, so the count of num='0' commands is taken as the number of databases.
			    // An XPath or null error leaves countDBs at 0, and the loop then does nothing.
			    countDBs = XPath.selectNodes(doc, "//Database[@id='"+Main.dbType+"']/Command[@num='0']").size();
			    MAXVALUE = countDBs+XPath.selectNodes(doc, "//Database[@id='"+Main.dbType+"']/Command").size()-1;
		    }
		    catch(org.jdom.JDOMException je)
		    {
		    }
		    catch(java.lang.NullPointerException ne)
		    {
		    }
		    
		    int anzCmd=0;
		    Element e=null;
		    
		    // DB/Data
		    String dbName = "";
		    String dataFile = "";
		    		    		    
		    // Alle DBs einlesen
            for(int dbcounter=0;dbcounter<countDBs && !this.isInterrupted();dbcounter++)
            {		            	  
            	  // Reset per database so no command count carries over from the previous one.
            	  anzCmd=0;
            	  
            	  try
            	  {
            		  // Namen der Installations-Datei auslesen
	            	  list = XPath.selectNodes(doc, "//Database[@id='"+Main.dbType+"']/Command[@id='"+dbcounter+"']");
	            	  // dbName is the text of this database's createDB command; if none exists the
	            	  // cast yields null, getValue throws, and the catch below handles it.
	            	  dbName = ((Element)XPath.selectSingleNode(doc, "//Database[@id='"+Main.dbType+"']/Command[@id='"+dbcounter+"' and @type='createDB']")).getValue();
	            	  // anzCmd counts every command with this id and bounds the num loop.
	            	  anzCmd=list.size();
	            	  
	            	  // DB-Name auslesen
	            	  x = XPath.newInstance("//Database[@name='"+dbName+"']");
	            	  // For Main.dbType 'S' the database name doubles as schema; for any other
	            	  // type the Schema element of the matching dbConfig Database entry is used.
	            	  if(Main.dbType=='S'){
	            		  schema = dbName;
	            	  }else{
	            		  schema = ((Element)XPath.selectSingleNode(dbConfig, "//Database[@name='"+dbName+"']/Schema")).getValue();
	            	  }
	            	  
	            	  // In Log eintragen
	            	  try
	            	  {
	            		  Tools.writeLogNewDatabase(logPath, dbName);
	            	  }
	            	  catch(Exception writeLogExc)
	            	  {
	            	  }
            	  }
            	  catch(Exception ne)
                  {
            		  // Without its createDB command or its Schema in dbConfig the database is
            		  // not touched, and the run stops.
            		  frmErrorBox.showErrorBox(frmcreatedb, "CABS - Datenbanktool", "Beim Lesen der Datenbank-Angaben ist ein Fehler aufgetreten!", ne, JOptionPane.ERROR_MESSAGE);
            		  interrupt();
            		  continue;
                  }  
                  
                  // Merker fuer Schemata
            	  schemata.add(schema);
            	  
            	  // Verfuegbarkeitssperre
            	  try
            	  {
            		  	// dbt.setVerfSperre runs only when requested; its failure is printed and
            		  	// the database is still installed.
            		  	if(setVerfSperre)
            		  	{
            		  		dbt.setVerfSperre(Main.con_, schema);
            		  	}
            	  } 
            	  catch (Exception e1) {		
            		  e1.printStackTrace();		
            	  }
            	  
            	  // Alle Objekte einlesen
                  try
                  {	
                      // Commands run in ascending num order; once the worker is interrupted, the
                      // remaining numbers pass without work.
                      for(int counter=0;counter<anzCmd;counter++)
                      {			                    	  
                    	  if(this.isInterrupted() == false)
                    	  {
	                    	  e=null;    	  
	                    	  // XPath and null errors are swallowed here and leave e null; the
	                    	  // next getAttribute call then throws into the outer catch, which
	                    	  // reports the error and interrupts.
	                    	  try
		                      {
		                          // Objekt ohne Zwischenbefehle auslesen
		                          e = (Element)XPath.selectSingleNode(doc, "//Database[@id='"+Main.dbType+"']/Command[@id='"+dbcounter+"' and @num='"+counter+"']");
		                      }
		                      catch(org.jdom.JDOMException je)
		                      {
		                      }
		                      catch(java.lang.NullPointerException ne)
		                      {
		                      }    	          
	                    	  
		                      // DB erstellen
		                      if(e.getAttribute("type").getValue().equals("createDB"))
		                      {		            	    		            	    	
		            	    	try
		            	    	{
		            	    		// A createDB step counts as one unit, so the lower bar reads
		            	    		// 0/1 during it and 1/1 after it.
		            	    		barAkt.setMaximum(1);
									barAkt.setValue(0);
									
		            	    		// DB-Name auslesen
			                        Element ele = (Element)XPath.selectSingleNode(dbConfig, "//Database[@name='"+e.getValue()+"']");		            	    		        
			            	    	// Status des aktuellen Arbeitsschritts ausgeben
			            	    	aktualStat("'"+ele.getAttribute("name").getValue()+"': Datenbank anlegen");
			            	    	// Schritt ausfuehren
			            	    	Tools.createDB(Main.con_, schema, dbName, dbConfig, logPath, Main.debugMode, frmcreatedb);
			            	    				            	    						
									// Erweiterte gespeicherte Prozeduren erstellen
									if(Main.dbType=='S')
									{
										// DLL auslesen
										String dll = "";
										// For Main.dbType 'S', the DLL value that dbConfig holds
										// for this database goes to createExtendedStoredProcedures
										// once the database exists.
										x = XPath.newInstance("//Database[@name='"+dbName+"']/DLL");
		                                Element ele1 = (Element)x.selectSingleNode(dbConfig);
		                                dll=ele1.getValue();
										
		                                // Prozeduren erstellen
										Tools.createExtendedStoredProcedures(Main.con_, dbName, dll);
									}
									
									barAkt.setValue(1);
		            	    	}
		            	    	catch(Exception createDBException)
		            	        {
		            	    		frmErrorBox.showErrorBox(
		            	    				frmcreatedb, 
		            	    				"CABS - Datenbanktool", 
		            	    				"Beim Erstellen der Datenbank ist ein Fehler aufgetreten!", 
		            	    				createDBException, 
		            	    				JOptionPane.ERROR_MESSAGE);
		            	    		
		            	    		interrupt();
		            	        }
		            	    }	            	    
		            	    
		            	    // Datenbankstruktur erstellen
		                    if(e.getAttribute("type").getValue().equals("createDBS"))
		                    {
		                    	try
		            	    	{
		                    		// The command text names an encrypted file below
		                    		// unzip_temp/data, which readXMLwithEncryption loads for the
		                    		// Tools calls.
		                    		data = e.getValue();               		               		               		               		
		            	    		doc2 = tools.readXMLwithEncryption(new File(logPath).getParent()+"/unzip_temp/data/"+data);    		         		            	    		        		            	    		
		            	    		// Status des aktuellen Arbeitsschritts ausgeben
			            	    	aktualStat("'"+dbName+"': Struktur anlegen");
			            	    	// Schritt ausfuehren
			            	    	Tools.createAllTables(Main.con_, schema, dbName, doc2, dbConfig, logPath, false, Main.debugMode, frmcreatedb, barAkt);
		            	    		Tools.createAllForeigns(Main.con_, schema, dbName, doc2, dbConfig, logPath, Main.debugMode, frmcreatedb, barAkt);
		            	    		Tools.createSysUser(Main.con_, schema);
		            	    	}
		            	    	catch(Exception dbsException)
		            	        {
		            	    		frmErrorBox.showErrorBox(
		            	    				frmcreatedb, 
		            	    				"CABS - Datenbanktool", 
		            	    				"Beim Erstellen der Datenbankstruktur ist ein Fehler aufgetreten!", 
		            	    				dbsException, 
		            	    				JOptionPane.ERROR_MESSAGE);
		            	    		
		            	    		interrupt();
		            	        }
		                    }	            	    
		                    
		                    // Spezielle Trigger erstellen
		                    if(e.getAttribute("type").getValue().equals("createTR"))
		                    {		            	    	
		                    	try
		            	    	{
		                    		data = e.getValue();               		               		               		               		
		            	    		doc2 = tools.readXMLwithEncryption(new File(logPath).getParent()+"/unzip_temp/data/"+data);                		            	    	
		            	    		// Status des aktuellen Arbeitsschritts ausgeben
			            	    	aktualStat("'"+dbName+"': spezielle Trigger anlegen");
			            	    	// Schritt ausfuehren
			            	    	Tools.createSpecialTriggers(Main.con_, schema, dbName, doc2, logPath, Main.debugMode, frmcreatedb, barAkt);
		            	    	}
		            	    	catch(Exception trfException)
		            	        {		            	    		
		            	    		frmErrorBox.showErrorBox(
		            	    				frmcreatedb, 
		            	    				"CABS - Datenbanktool", 
		            	    				"Beim Erstellen der Trigger ist ein Fehler aufgetreten!", 
		            	    				trfException, 
		            	    				JOptionPane.ERROR_MESSAGE);
		            	    		
		            	    		interrupt();
		            	        }
		                    }
		                    
		                    // Gespeicherte Prozeduren erstellen
		                    if(e.getAttribute("type").getValue().equals("createSP"))
		                    {		            	    	
		                    	try
		            	    	{
		                    		// Same loading as for the structure step; only the Tools call
		                    		// differs.
		                    		data = e.getValue();     		              		               		               		               		
		            	    		doc2 = tools.readXMLwithEncryption(new File(logPath).getParent()+"/unzip_temp/data/"+data);
		            	    			            	    		
		            	    		// Status des aktuellen Arbeitsschritts ausgeben
			            	    	aktualStat("'"+dbName+"': gespeicherte Prozeduren anlegen");
			            	    	// Schritt ausfuehren
			            	    	Tools.createStoredProcedures(Main.con_, schema, dbName, doc2, logPath, Main.debugMode, frmcreatedb, barAkt);		   
		            	    	}
		            	    	catch(Exception spException)
		            	        {
		            	    		frmErrorBox.showErrorBox(
		            	    				frmcreatedb, 
		            	    				"CABS - Datenbanktool", 
		            	    				"Beim Erstellen der gespeicherten Prozeduren ist ein Fehler aufgetreten!", 
		            	    				spException, 
		            	    				JOptionPane.ERROR_MESSAGE);
		            	    		
		            	    		interrupt();
		            	        }
		                    }
		                    
		                    // Daten einfuegen
		                    if(e.getAttribute("type").getValue().equals("insertData"))		            	    		
		                    {
			            	    try
						    	{
				            	    	// Status des aktuellen Arbeitsschritts ausgeben
					            	    aktualStat("'"+dbName+"': Datens\u00e4tze anlegen");
					            	    // Ladebalken zuruecksetzen
						        		barAkt.setValue(0);
						            	// Pfad auslesen
						            	dataFile = new File(logPath).getParent();
						            	// The file name comes from the command text, joined to the
						            	// unzip_temp/data folder beside the log.
						            	dataFile += "/unzip_temp/data/"+e.getValue();
						            	// .xml -> Datei entschluesseln
						            	String outFile = dataFile.substring(0,dataFile.lastIndexOf("."))+".xml";
						            	// outFile swaps the last extension for .xml, e.g.
						            	// unzip_temp/data/t1.dat becomes unzip_temp/data/t1.xml.
						            	// decryptDataFile takes the target first and the source
						            	// second, and createData then reads the .xml. With no dot
						            	// in the path, lastIndexOf returns -1, substring throws,
						            	// and the error box below reports it.
						            	com.mivorio.cabs.xml.XMLTools.decryptDataFile(outFile, dataFile);
						            	dataFile = outFile;
				            	    	// Daten einfuegen
					            	    Tools.createData(Main.con_, schema, dbName, dataFile, logPath, frmcreatedb, barAkt, true);
						    	}
		            	    	catch(Exception dataException)
		            	    	{
		            	    		frmErrorBox.showErrorBox(
			            	    				frmcreatedb, 
			            	    				"CABS - Datenbanktool", 
			            	    				"Beim Erstellen der Daten ist ein Fehler aufgetreten!", 
			            	    				dataException, 
			            	    				JOptionPane.ERROR_MESSAGE);
		            	    		
			            	    	interrupt();
		            	    	}
		            	    }
		                    
		                    // SQL commands carry their statements as element text and count as a
		                    // single unit on the lower bar, like createDB.
		                    if(e.getAttribute("type").getValue().equals("executeSQL"))
		                    {
		            	    	try
		            	    	{
		            	    		// Ladebalken maximieren
		            	    		barAkt.setMaximum(1);
									barAkt.setValue(0);
									
			            	    	// Status des aktuellen Arbeitsschritts ausgeben
				            	    aktualStat("'"+dbName+"': SQL-Befehle ausf\u00fchren");
				            	    
				            	    // Variable mit SQLCommando aus Install-XML
		            	    		String sqlCode = e.getValue();             	    		
		            	    		
				               	    // Schritt ausfuehren
				               	    Tools.executeSQL(Main.con_, schema, sqlCode, logPath, frmcreatedb, Main.debugMode);
				               	    
				               	    // Ladebalken wiederherstellen
				               	    barAkt.setValue(1);
		            	    	}
		            	    	catch(Exception sqlException)
		            	    	{
		            	    		frmErrorBox.showErrorBox(
			            	    				frmcreatedb, 
			            	    				"CABS - Datenbanktool", 
			            	    				"Beim Ausf\u00fchren eines SQL-Befehls ist ein Fehler aufgetreten!", 
			            	    				sqlException, 
			            	    				JOptionPane.ERROR_MESSAGE);
								
		            	    		interrupt();
		            	    	}
		            	    }
		                    
		              }	            	    
                    }
              }
              catch(Exception e1)
              {
            	  // Catches anything the command loop throws, such as an element without a type
            	  // attribute, for which JDOM's getAttribute returns null. It reports the error
            	  // and interrupts, and the special block, statistics and log closing for this
            	  // database still follow.
            	  frmErrorBox.showErrorBox(
	        				frmcreatedb, 
	        				"CABS - Datenbanktool", 
	        				"W\u00e4hrend der Installation ist ein Fehler aufgetreten!", 
	        				e1, 
	        				JOptionPane.ERROR_MESSAGE);
	      
	      	interrupt();
              }
              
              
              // Spezialblock ausfuehren
  		      try
  		      {
                  // The special block always runs for types other than 'S'; for 'S' it runs only
                  // when the schema name starts with the prefix tested here, ignoring case.
                  if(Main.dbType=='S'){
                	  if(schema.toLowerCase().startsWith("cabs")) Tools.doSpecialTasks(Main.con_, schema);
                  }else{
                	  Tools.doSpecialTasks(Main.con_, schema);
                  }
  		      }
  		      catch(Exception specialBlockException)
  		      {
  		    		frmErrorBox.showErrorBox(
	        				frmcreatedb, 
	        				"CABS - Datenbanktool", 
	        				"Beim Ausf\u00fchren des Spezialblocks ist ein Fehler aufgetreten!", 
	        				specialBlockException, 
	        				JOptionPane.ERROR_MESSAGE);	      
		      	interrupt();
  		      }
            
  		      	
  		      // Statistik aktualisieren
  		      try
  		      {
  		    	// With statistics off, aktualStat("") still advances the overall bar, keeping one
  		    	// step per database so the bar reaches MAXVALUE.
  		    	if(updateStatistics)
  		    	{
	            	// Status des aktuellen Arbeitsschritts ausgeben
	        	    aktualStat("'"+dbName+"': Statistiken aktualisieren");
	        	    // Statistik aktualisieren
	        	    DBTools.getInstance().updateStatistics(Main.con_, schema);
				    // Nachricht ins Log schreiben
				    Tools.writeLogNewMessage(logPath, "Statistiken wurden aktualisiert", "aktualStatistics", 0, dbConfig);
  		    	}
	        	else aktualStat("");
  		      }
  		      catch (Exception e2)
  		      {
  		    	  
  		    	// Nachricht ins Log schreiben
  			    try{
  			    	// The failure is written to the log before the error box and the interrupt; a
  			    	// failure in these calls themselves is only printed.
  			    	Tools.writeLogNewMessage(logPath, "Beim Aktualisieren der Statistiken ist ein Fehler aufgetreten", "aktualStatistics", 0, dbConfig);
  			        frmErrorBox.showErrorBox(
    	        				frmcreatedb, 
    	        				"CABS - Datenbanktool", 
    	        				"Beim Aktualisieren der Statistiken ist ein Fehler aufgetreten!", 
    	        				e2, 
    	        				JOptionPane.ERROR_MESSAGE);	      
    	      	interrupt();
  			    }
  		    	catch(Exception e3){e3.printStackTrace();}
  		      }
  		      
  		      // Log der aktuellen DB schliessen
  		      try{Tools.writeLogCloseDatabase(logPath);}catch(Exception e1){}
            }
		    
            // Log der Installation schliessen
            try{Tools.writeLogEnd(logPath);}catch(Exception e1){}
            
		    // Only an uninterrupted run releases the schemata, reports success and closes both
		    // windows; a cancel or any failed step goes to the else branch.
		    if(!this.isInterrupted())
		    {
		    	for(int ii=0;ii<schemata.size();ii++)
                {
                	// Verfuegbarkeitssperre aufheben
        	    	try
              	  	{
        	    		// Each release has its own try, so one failing schema does not stop the
        	    		// release of the rest.
        	    		dbt.releaseVerfSperre(Main.con_, (String)schemata.get(ii));
              	  	} 
              	  	catch (Exception e1) {	
              	  		e1.printStackTrace();
              	  	}
                }
		    	
	        	
		    	// Meldung anzeigen
	        	JOptionPane.showMessageDialog(frmcreatedb, 
	        			"Die Aktion wurde erfolgreich abgeschlossen. N\u00e4here Informationen finden Sie in der Log-Datei: "+logPath, 
	        			"CABS - Datenbanktool", JOptionPane.INFORMATION_MESSAGE );
	        	
	        	// Logdatei anzeigen
	        	try{Desktop.getDesktop().browse(new File(logPath).toURI());}catch(Exception e1){e1.printStackTrace();}
	        	
	        	// Fenster schliessen
	        	frmcreatedb.setVisible(false);
        		// Disposing this dialog lets the constructor's blocking setVisible call return;
        		// the parent frmDB then loses its reference to it and is disposed as well.
        		frmcreatedb.dispose();
        		frmcreatedb=null;
        		// Referenz zuruecksetzen
                frmdb.frmcreatedb=null;
                // Fenster schliessen
	  	      	frmdb.setVisible(false);
	  	      	frmdb.dispose();
	  	      	frmdb=null;
		    }
		    else
		    {
		    	// Fenster schliessen und Referenz zuruecksetzen
		    	try
		    	{
			    	// After a cancel or failure only this dialog closes and frmDB stays open;
			    	// errors while closing are ignored.
			    	frmcreatedb.setVisible(false);
			    	frmcreatedb.dispose();
			    	frmcreatedb=null;
	      			frmdb.frmcreatedb=null;
		    	}
		    	catch(Exception e1){}
		    }
		}
	}
}
