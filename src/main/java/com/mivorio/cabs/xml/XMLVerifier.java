/*
 * Checks the XML files of a database installation project and returns null when a file passes, or
 * a German message to show the user. verifyXMLFile is the entry point. It copies the bundled DTDs
 * into a dtd folder next to the file and picks a check by the file's folder, ctrl or data. For
 * data files it also uses the command type that install.xml or update.xml gives the file, and it
 * removes the dtd folder afterwards. Each check validates a temporary copy that carries a DOCTYPE
 * pointing at an exported DTD through checkDTD, then applies rules a DTD cannot express, such as
 * consecutive numbering and references between elements. A JProgressBar passed in is reset and
 * advanced by whichever check runs.
 */
package com.mivorio.cabs.xml;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;

import javax.swing.JProgressBar;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;
import javax.xml.stream.XMLEventReader;
import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamConstants;
import javax.xml.stream.events.Attribute;
import javax.xml.stream.events.Characters;
import javax.xml.stream.events.StartElement;
import javax.xml.stream.events.XMLEvent;

import org.jdom.DocType;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;
import org.jdom.xpath.XPath;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.helpers.DefaultHandler;

public class XMLVerifier 
{
	/**
	 * Lazily created shared instance. The class keeps no other fields, so this one object serves
	 * every caller.
	 */
	private static XMLVerifier xmlverifier = null;
	
	private XMLVerifier()
	{
		
	}
	
	/**
	 * Creates the instance on the first call and returns that same object on later calls.
	 */
	public static XMLVerifier getInstance()
	{
		if (xmlverifier == null)
			xmlverifier = new XMLVerifier(); 
		
		return xmlverifier;		
	}
	
	/**
	 * Returns null on success, otherwise a message. Any exception thrown below is caught here and
	 * turned into "class: message", including one from an unreadable file, an absent DTD resource
	 * or a data file name without a dot. The progress bar is dereferenced by every verify method,
	 * so it must not be null when a check runs.
	 */
	public String verifyXMLFile(File xmlfile, JProgressBar progressbar)
	{
		// Stays null when the parent folder is neither ctrl nor data, or when a ctrl file is
		// neither install.xml nor update.xml. Such files come back with no message at all.
		String returnvalue = null;
		
		try
		{
			// One XMLTools instance reads the control files and the definition file for this call.
			XMLTools xmltools = new XMLTools();
			String definitiontype = null;
			Document document = null;
			
			// Export DTD-Files
			exportDTD(xmlfile);
			
			// Typ der Quelldatei ermitteln
			if (xmlfile.getParentFile().getName().trim().toUpperCase().equals("CTRL"))
			{
				// ...ist vielleicht eine Steuerdatei
				
				// XML-Datei einlesen
				document = xmltools.readXML(xmlfile.getAbsolutePath());
				
				// Folder and file names are trimmed and compared upper-cased, so Install.XML in a
				// folder named Ctrl counts as the install control file.
				if (xmlfile.getName().trim().toUpperCase().equals("INSTALL.XML"))
				{
					// Steuerdatei zum Installieren von Datenbanken
					returnvalue = verifyInstallFile(xmlfile, document, progressbar);						
				}
				else if (xmlfile.getName().trim().toUpperCase().equals("UPDATE.XML"))
				{
					// Steuerdatei zum Updaten von Datenbanken
					returnvalue = verifyUpdateFile(xmlfile, document, progressbar);
				}
			}
			else if (xmlfile.getParentFile().getName().trim().toUpperCase().equals("DATA"))
			{
				// ...ist vielleicht eine Datendefinition ...

				// Steuerdateien durchsuchen
				// 1. InstallControlFile, 2. UpdateControlFile
				for (int i = 0; i < 2; i++)
				{
					// Control files are taken from the ctrl folder beside the data folder. For
					// <project>/data/foo.xml the first pass reads <project>/ctrl/install.xml and
					// the second <project>/ctrl/update.xml.
					String controlfilename = xmlfile.getAbsoluteFile().getParentFile().getParent() + ((i == 0) ? "/ctrl/install.xml" : "/ctrl/update.xml");
					Document controldocument = xmltools.readXML(controlfilename);
					// Every Command element under any Database element is a candidate. Its text
					// names a data file by base name with an .xdat or .cdat extension.
					XPath xpath = XPath.newInstance("//Database/Command");
					ListIterator list = xpath.selectNodes(controldocument).listIterator();

					while (list.hasNext())
					{
						Element element = (Element) list.next();
						
						// The data file name is cut at its first dot and upper-cased. For foo.xml
						// the trimmed command text must equal FOO.XDAT or FOO.CDAT in any case.
						// For a.b.xml only "A" is used. A name with no dot makes substring throw,
						// which the catch below reports.
						if (element.getValue().toUpperCase().trim().equals(xmlfile.getName().toUpperCase().substring(0, xmlfile.getName().indexOf(".")) + ".XDAT")
								|| element.getValue().toUpperCase().trim().equals(xmlfile.getName().toUpperCase().substring(0, xmlfile.getName().indexOf(".")) + ".CDAT"))
						{
							// Create and update variants map to the same definition type. A
							// matching command with an unlisted type, such as createDB, leaves
							// definitiontype unchanged.
							if (element.getAttributeValue("type").equals("createDBS") || element.getAttributeValue("type").equals("updateDBS"))
								definitiontype = "tableDef";
							else if (element.getAttributeValue("type").equals("createTR") || element.getAttributeValue("type").equals("updateTR"))
								definitiontype = "triggerDef";
							else if (element.getAttributeValue("type").equals("createSP") || element.getAttributeValue("type").equals("updateSP"))
								definitiontype = "storedproceduresDef";
							else if (element.getAttributeValue("type").equals("insertData"))
								definitiontype = "dataDef";
							
							// This break leaves only the command loop of the current control file,
							// and the update pass still runs. A matching command with a listed
							// type in update.xml therefore overrides the type found in
							// install.xml.
							break;
						}
					}
				}

				// Still null when neither control file names this data file with one of the listed
				// command types.
				if (definitiontype == null)
				{
					// Datei wurde von keiner Steuerdatei verwendet
					
					returnvalue = "Die Datei \"" + xmlfile.getName() + "\" wird von keiner Steuerdatei verwendet und konnte somit keinem Definitionstyp zugeordnet werden!";
				}
				else
				{
					// Table, trigger and stored procedure definitions are parsed here and passed
					// in as documents. verifyDataDef gets only the File, because it streams the
					// file itself twice.
					if (definitiontype.equals("tableDef"))
						returnvalue = verifyTableDef(xmlfile, xmltools.readXML(xmlfile.getAbsolutePath()), progressbar);
					else if (definitiontype.equals("triggerDef"))
						returnvalue = verifyTriggerDef(xmlfile, xmltools.readXML(xmlfile.getAbsolutePath()), progressbar);
					else if (definitiontype.equals("storedproceduresDef"))
						returnvalue = verifyStoredProceduresDef(xmlfile, xmltools.readXML(xmlfile.getAbsolutePath()), progressbar);
					else if (definitiontype.equals("dataDef"))
						returnvalue = verifyDataDef(xmlfile, progressbar);
				}								
			}		
			
			// TempFiles löschen
			File dtdfolder = new File(xmlfile.getParent() + "/dtd");
			// This cleanup runs only when no exception was thrown. After a failure the exported
			// DTDs stay on disk until exportDTD runs again for this folder.
			File[] tempFiles = dtdfolder.listFiles();
			for (File f : tempFiles)
			{
				// Files must go first, because File.delete removes a directory only when it is
				// empty.
				f.delete();
			}
			dtdfolder.delete();
			
		}
		catch (Exception e)
		{
			// The stack trace goes to standard error, and the caller receives class name and
			// message as the result, so a crash is never reported as a pass.
			e.printStackTrace(System.err);
			returnvalue = e.getClass().getName() + ": " + e.getMessage();			
		}
		
		// null means the file passed its check or was not recognised as any known file kind.
		return returnvalue;
	}
	
	/**
	 * Copies six DTDs from the classpath folder /resources/dtd into a dtd folder next to basefile.
	 * The DOCTYPE declarations written by the verify methods then name them by absolute path. All
	 * six copies share one 1024-byte buffer and the same read-until-minus-one loop.
	 */
	private void exportDTD(File basefile) throws Exception
	{
		File dtdfolder = new File(basefile.getParent() + "/dtd");
		
		// File.delete succeeds only on an empty directory. A leftover dtd folder that still holds
		// files therefore survives, and its files are overwritten by the copies below.
		if (dtdfolder.exists())
			dtdfolder.delete();
		
		// mkdirs also creates absent parent folders. It returns false when the folder still
		// exists, and that result is not used.
		dtdfolder.mkdirs();
		
		FileOutputStream fos = null;
		InputStream is = null;
		// Shared by all six copies; each loop writes only the bytes read in its last call.
		byte[] buffer = new byte[1024];
		int len = 0;

		// install
		is = XMLVerifier.class.getResourceAsStream("/resources/dtd/install.dtd");
		// FileOutputStream truncates an existing file, so a DTD left from an earlier run is fully
		// replaced.
		fos = new FileOutputStream(dtdfolder.getAbsolutePath() + "/install.dtd");
		// getResourceAsStream returns null for an absent resource, so a DTD not on the classpath
		// fails at this read with an exception that verifyXMLFile reports. Only len bytes are
		// written, so a final chunk shorter than 1024 bytes is copied exactly.
		while ((len = is.read(buffer)) != -1)
		{
			fos.write(buffer, 0, len);
		}
		// Both streams are closed before the next DTD reuses the variables and the buffer.
		fos.close();
		is.close();
		
		// update
		is = XMLVerifier.class.getResourceAsStream("/resources/dtd/update.dtd");
		// update.dtd is the DTD that verifyUpdateFile names in its DOCTYPE.
		fos = new FileOutputStream(dtdfolder.getAbsolutePath() + "/update.dtd");
		while ((len = is.read(buffer)) != -1)
		{
			fos.write(buffer, 0, len);
		}
		fos.close();
		is.close();
		
		// tableDef
		is = XMLVerifier.class.getResourceAsStream("/resources/dtd/tableDef.dtd");
		// tableDef.dtd is used by verifyTableDef, whose DOCTYPE names Database as the root
		// element.
		fos = new FileOutputStream(dtdfolder.getAbsolutePath() + "/tableDef.dtd");
		while ((len = is.read(buffer)) != -1)
		{
			fos.write(buffer, 0, len);
		}
		fos.close();
		is.close();
		
		// triggerDef
		is = XMLVerifier.class.getResourceAsStream("/resources/dtd/triggerDef.dtd");
		// triggerDef.dtd is used by verifyTriggerDef.
		fos = new FileOutputStream(dtdfolder.getAbsolutePath() + "/triggerDef.dtd");
		while ((len = is.read(buffer)) != -1)
		{
			fos.write(buffer, 0, len);
		}
		fos.close();
		is.close();

		// storedproceduresDef
		is = XMLVerifier.class.getResourceAsStream("/resources/dtd/storedproceduresDef.dtd");
		// storedproceduresDef.dtd is used by verifyStoredProceduresDef.
		fos = new FileOutputStream(dtdfolder.getAbsolutePath() + "/storedproceduresDef.dtd");
		while ((len = is.read(buffer)) != -1)
		{
			fos.write(buffer, 0, len);
		}
		fos.close();
		is.close();

		// dataDef
		is = XMLVerifier.class.getResourceAsStream("/resources/dtd/dataDef.dtd");
		// dataDef.dtd is named by the DOCTYPE that verifyDataDef writes as text rather than
		// through JDOM.
		fos = new FileOutputStream(dtdfolder.getAbsolutePath() + "/dataDef.dtd");
		while ((len = is.read(buffer)) != -1)
		{
			fos.write(buffer, 0, len);
		}
		fos.close();
		is.close();
	}

	/**
	 * Checks install.xml in three stages and returns the first problem found. First a DTD check on
	 * a pretty-printed temporary copy. Then consecutive command numbering per database block. Then
	 * the existence of every data file the commands refer to.
	 */
	private String verifyInstallFile(File xmlfile, Document document, JProgressBar progressbar) throws Exception
	{
		String returnvalue = null;
		// The copy sits beside the source: <project>/ctrl/install.xml gives
		// <project>/ctrl/install.xml_dtd.
		File tempfile = new File(xmlfile.getAbsoluteFile() + "_dtd");
		FileOutputStream fos = new FileOutputStream(tempfile);
		// Pretty formatting rewrites whitespace, so line numbers in checkDTD messages refer to
		// this copy and can differ from the source file.
		XMLOutputter xmlop = new XMLOutputter(Format.getPrettyFormat());

		// Setze DTD
		document.setDocType(new DocType("root", xmlfile.getParent().replaceAll("\\\\", "/") + "/dtd/install.dtd"));
		
		// Schreibe temporäre Datei zum Prüfen der DTD
		xmlop.output(document, fos);
		// Closed before checkDTD parses the copy, so every byte has been written by then.
		fos.close();
		
		// The DOCTYPE set above names root as the root element and the exported install.dtd as
		// system id, with backslash separators turned into slashes. A validating parser reports an
		// error when the document's root element is not named root.
		returnvalue = checkDTD(tempfile);
		
		// temporäre Datei löschen
		int counter = 10;
		// Deletion is retried at most ten times while the file still exists. A copy that cannot be
		// removed is left behind without any message.
		while (tempfile.exists() && 0 < counter)
		{
			tempfile.delete();
			counter--;
		}
		
		// DTD nicht valide?
		if (returnvalue != null)
		{
			// The numbering and file checks below run only on a document that passed the DTD.
			return returnvalue;
		}
		
		// Each child of the root is handled as one database block, and each child of a block as
		// one command.
		List dblist = document.getRootElement().getChildren();
		ListIterator listA = dblist.listIterator();
		
		progressbar.setValue(0);
		// Both passes below advance the bar once per block, so the maximum is twice the block
		// count. For example, three blocks give six steps.
		progressbar.setMaximum(2 * dblist.size());
		
		while (listA.hasNext())
		{
			progressbar.setValue(progressbar.getValue() + 1);
			
			Element element = (Element) listA.next();
			ListIterator listB = element.getChildren().listIterator();
			
			// dbid and lastnum restart for every block. The first command of a block needs id 0
			// and num 0, and num must rise by one from 0 within each id.
			int dbid = 0;
			int lastnum = -1;
			while (listB.hasNext())
			{
				Element command = (Element) listB.next();
				// Values compare as strings, so num="01" does not equal 1. Trace: (id 0, num 0),
				// (0, 1), (1, 0) passes, while (0, 0), (0, 2) stops at num 2 with the message for
				// id 0.
				if (command.getAttributeValue("id").equals("" + dbid))
				{
					if (command.getAttributeValue("num").equals("" + (lastnum + 1)))
						lastnum++;
					else
						return "Fehler: Das num-Attribut ist nicht fortlaufend nummeriert\nid=" + dbid + " num=" + command.getAttributeValue("num");
				}
				else
				{
					// An id that differs from the counter moves dbid up by exactly one and
					// restarts num at 0, so that command must have num 0. The message quotes the
					// counter dbid.
					dbid++;
					lastnum = -1;
					if (command.getAttributeValue("num").equals("" + (lastnum + 1)))
						lastnum++;
					else
						return "Fehler: Das num-Attribut ist nicht fortlaufend nummeriert\nid=" + dbid + " num=" + command.getAttributeValue("num");
				}
			}
		}
		
		// A new iterator over the same blocks starts the second pass.
		listA = dblist.listIterator();
		
		while (listA.hasNext())
		{
			progressbar.setValue(progressbar.getValue() + 1);
			
			Element element = (Element) listA.next();
			ListIterator listB = element.getChildren().listIterator();
			
			while (listB.hasNext())
			{
				Element command = (Element) listB.next();
				// createDB and executeSQL commands refer to no data file. Every other command type
				// must name a file that exists in the project's data folder.
				if (!command.getAttributeValue("type").equals("createDB") && !command.getAttributeValue("type").equals("executeSQL"))
				{
					// The data file is derived from the command text, e.g. "foo.xdat" ->
					// <project>/data/foo.xml. Text without a dot makes substring throw.
					File file = new File(xmlfile.getParentFile().getParent() + "/data/" + command.getValue().substring(0, command.getValue().indexOf(".")) + ".xml");
					
					// Reports the first command whose data file does not exist, by its id and num.
					if (!file.exists())
						return "Fehler: Die angegebene Datei existiert nicht\nid=" + command.getAttributeValue("id") + " num=" + command.getAttributeValue("num");
				}
			}
		}

		// Reached only when every check passed; the bar is shown as complete.
		progressbar.setValue(progressbar.getMaximum());
		
		// Always null here, since every failure has already returned its message.
		return returnvalue;		
	}
		
	/**
	 * Same three stages as verifyInstallFile, against update.dtd. Here updateDB, not createDB, is
	 * the command type exempt from the data file check.
	 */
	private String verifyUpdateFile(File xmlfile, Document document, JProgressBar progressbar) throws Exception
	{
		String returnvalue = null;
		// The temporary copy is the source path plus _dtd, as in the other checks.
		File tempfile = new File(xmlfile.getAbsoluteFile() + "_dtd");
		FileOutputStream fos = new FileOutputStream(tempfile);
		XMLOutputter xmlop = new XMLOutputter(Format.getPrettyFormat());

		// Setze DTD
		document.setDocType(new DocType("root", xmlfile.getParent().replaceAll("\\\\", "/") + "/dtd/update.dtd"));
		
		// Schreibe temporäre Datei zum Prüfen der DTD
		xmlop.output(document, fos);
		fos.close();
		
		// update.dtd also requires the root element to be named root, as given in the DOCTYPE
		// above.
		returnvalue = checkDTD(tempfile);
				
		// temporäre Datei löschen
		int counter = 10;
		// Up to ten deletion attempts, with the result not checked.
		while (tempfile.exists() && 0 < counter)
		{
			tempfile.delete();
			counter--;
		}
		
		// DTD nicht valide?
		if (returnvalue != null)
		{
			return returnvalue;
		}
		
		// Blocks and commands have the same layout as in install.xml.
		List dblist = document.getRootElement().getChildren();
		ListIterator listA = dblist.listIterator();
		
		progressbar.setValue(0);
		progressbar.setMaximum(dblist.size());
		
		while (listA.hasNext())
		{
			progressbar.setValue(progressbar.getValue() + 1);

			Element element = (Element) listA.next();
			ListIterator listB = element.getChildren().listIterator();
			
			// The numbering rule is the same as for install.xml: a new id moves the counter by one
			// and its commands restart num at 0.
			int dbid = 0;
			int lastnum = -1;
			while (listB.hasNext())
			{
				Element command = (Element) listB.next();
				if (command.getAttributeValue("id").equals("" + dbid))
				{
					if (command.getAttributeValue("num").equals("" + (lastnum + 1)))
						lastnum++;
					else
						return "Fehler: Das num-Attribut ist nicht fortlaufend nummeriert\nid=" + dbid + " num=" + command.getAttributeValue("num");
				}
				else
				{
					dbid++;
					lastnum = -1;
					if (command.getAttributeValue("num").equals("" + (lastnum + 1)))
						lastnum++;
					else
						return "Fehler: Das num-Attribut ist nicht fortlaufend nummeriert\nid=" + dbid + " num=" + command.getAttributeValue("num");
				}
			}
		}
		
		// The second pass checks file references for every block again from the start.
		listA = dblist.listIterator();
		
		while (listA.hasNext())
		{
			progressbar.setValue(progressbar.getValue() + 1);

			Element element = (Element) listA.next();
			ListIterator listB = element.getChildren().listIterator();
			
			while (listB.hasNext())
			{
				Element command = (Element) listB.next();
				// updateDB and executeSQL commands refer to no data file.
				if (!command.getAttributeValue("type").equals("updateDB") && !command.getAttributeValue("type").equals("executeSQL"))
				{
					// The command text up to its first dot plus .xml, inside <project>/data, must
					// exist. For example, "kunden.cdat" needs data/kunden.xml, and text without a
					// dot makes substring throw.
					File file = new File(xmlfile.getParentFile().getParent() + "/data/" + command.getValue().substring(0, command.getValue().indexOf(".")) + ".xml");
					
					if (!file.exists())
						return "Fehler: Die angegebene Datei existiert nicht\nid=" + command.getAttributeValue("id") + " num=" + command.getAttributeValue("num");
				}				
			}
		}

		// Reached only after both passes succeeded.
		progressbar.setValue(progressbar.getMaximum());

		return returnvalue;
	}
	
	/**
	 * Checks a table definition file. First a DTD check with Database as the required root element
	 * name. Then, per table, the numbering of columns, primary keys, foreign keys, indexes and
	 * trigger protocol entries, and that every column they name is defined in a ColumnDef. Returns
	 * the first problem with the table name, or null.
	 */
	private String verifyTableDef(File xmlfile, Document document, JProgressBar progressbar) throws Exception
	{
		String returnvalue = null;
		File tempfile = new File(xmlfile.getAbsoluteFile() + "_dtd");
		FileOutputStream fos = new FileOutputStream(tempfile);
		XMLOutputter xmlop = new XMLOutputter(Format.getPrettyFormat());
		
		// Setze DTD
		document.setDocType(new DocType("Database", xmlfile.getParent().replaceAll("\\\\", "/") + "/dtd/tableDef.dtd"));
		
		// Schreibe temporäre Datei zum Prüfen der DTD
		xmlop.output(document, fos);
		fos.close();

		// The DOCTYPE above names the exported tableDef.dtd and requires the root element to be
		// called Database.
		returnvalue = checkDTD(tempfile);
		
		// temporäre Datei löschen
		int counter = 10;
		// Up to ten deletion attempts, as in the other checks.
		while (tempfile.exists() && 0 < counter)
		{
			tempfile.delete();
			counter--;
		}
		
		// DTD nicht valide?
		if (returnvalue != null)
		{
			return returnvalue;
		}

		// Every child of the root is handled as a table. Each needs a ColumnDef child, because
		// getChild("ColumnDef") is used without a null test and a missing one throws into
		// verifyXMLFile.
		List dblist = document.getRootElement().getChildren();
		ListIterator listb = dblist.listIterator();
		XPath xpath;

		progressbar.setValue(0);
		// The bar advances once per table.
		progressbar.setMaximum(dblist.size());
		
		while (listb.hasNext())
		{
			progressbar.setValue(progressbar.getValue() + 1);
			
			Element tableelement = (Element) listb.next();
			ListIterator listl = null;
			
			listl = tableelement.getChild("ColumnDef").getChildren().listIterator();

			// cnr counts from 1 in document order. Columns numbered 1, 2, 3 pass; 1, 3 fails at
			// the second column with cnr=3 in the message.
			int cnr = 1;
			while (listl.hasNext())
			{
				// The presence of cnr, name and type is checked before the numbering, so the later
				// messages can quote cnr.
				Element element = (Element) listl.next();
				
				// Attribut(e) vorhanden?
				if (element.getAttribute("cnr") == null)
					return "Fehler: Eines der cnr-Attribute im Abschnitt \"ColumnDef\" fehlt!\nTableName=" + tableelement.getAttributeValue("TableName");
				if (element.getAttribute("name") == null)
					return "Fehler: Das name-Attribut im Abschnitt \"ColumnDef\" fehlt!\nTableName=" + tableelement.getAttributeValue("TableName") + " cnr=" + element.getAttributeValue("cnr");
				if (element.getAttribute("type") == null)
					return "Fehler: Das type-Attribut im Abschnitt \"ColumnDef\" fehlt!\nTableName=" + tableelement.getAttributeValue("TableName") + " cnr=" + element.getAttributeValue("cnr");

				// Nummerierung OK?
				if (!element.getAttributeValue("cnr").equals(cnr + ""))
					return "Fehler: Das cnr-Attribut im Abschnitt \"ColumnDef\" ist nicht fortlaufend nummeriert!\nTableName=" + tableelement.getAttributeValue("TableName") + " cnr=" + element.getAttributeValue("cnr");
					
				// After the loop cnr is one past the last column, for example 4 for three columns.
				// cnr - 1 is then compared with the optional ColumnCount attribute of ColumnDef,
				// and a non-numeric ColumnCount makes parseInt throw.
				cnr++;
				
				// CHAR, VARCHAR and DECIMAL in any letter case must carry a length attribute.
				// Other types may omit it.
				if (element.getAttributeValue("type").toUpperCase().equals("CHAR") || element.getAttributeValue("type").toUpperCase().equals("VARCHAR")
							|| element.getAttributeValue("type").toUpperCase().equals("DECIMAL"))
				{
					// Datentyp braucht die length-Angabe
					if (element.getAttribute("length") == null)
						return "Fehler: Das length-Attribut im Abschnitt \"ColumnDef\" fehlt!\nTableName=" + tableelement.getAttributeValue("TableName") + " cnr=" + element.getAttributeValue("cnr");
				}
			}
		
			// ColumnCount-Attribut OK?
			if ((tableelement.getChild("ColumnDef").getAttribute("ColumnCount") != null) && (!(cnr - 1 == Integer.parseInt(tableelement.getChild("ColumnDef").getAttributeValue("ColumnCount")))))
				return "Fehler: Das ColumnCount-Attribut im Abschnitt \"ColumnDef\" entspricht nicht der Spaltenanzahl!\nTableName=" + tableelement.getAttributeValue("TableName");
		
			// PrimaryKeyDef is optional. Its entries are numbered by PKNummer from 1, and each
			// entry's text names a column of this table.
			if (tableelement.getChild("PrimaryKeyDef") != null)
			{
				listl = tableelement.getChild("PrimaryKeyDef").getChildren().listIterator();
	
				// pknr counts from 1 and only within this table's PrimaryKeyDef.
				int pknr = 1;
				while (listl.hasNext())
				{
					Element element = (Element) listl.next();
										
					// Attribut vorhanden?
					if (element.getAttribute("PKNummer") == null)
						return "Fehler: Eines der PKNummer-Attribute im Abschnitt \"PrimaryKeyDef\" fehlt!\nTableName=" + tableelement.getAttributeValue("TableName");

					// Nummerierung OK?
					if (!element.getAttributeValue("PKNummer").equals(pknr + ""))
						return "Fehler: Das PKNummer-Attribut im Abschnitt \"PrimaryKeyDef\" ist nicht fortlaufend nummeriert!\nTableName=" + tableelement.getAttributeValue("TableName") + " PKNummer=" + element.getAttributeValue("PKNummer");
					
					pknr++;
					
					// Column-Inhalt OK?
					xpath = XPath.newInstance("//Database/TableDef[@TableName='" + tableelement.getAttributeValue("TableName") + "']/ColumnDef/Column[@name='" + element.getValue() + "']");
					// The query built above searches the whole document for a TableDef with this
					// TableName whose ColumnDef holds a Column with the entry's text as name. null
					// means the key names no defined column. A found column is then rejected if it
					// has null="true" in any case; without a null attribute it is accepted.
					if (xpath.selectSingleNode(document) == null)
						return "Fehler: Das Column-Element im Abschnitt \"PrimaryKeyDef\" verweist auf keine gültige Spalte des Abschnitts \"ColumnDef\"!\nTableName=" + tableelement.getAttributeValue("TableName") + " PKNummer=" + element.getAttributeValue("PKNummer");
					
					// nullfähige PK-Spalte?
					if ((((Element) xpath.selectSingleNode(document)).getAttribute("null") != null) && (((Element) xpath.selectSingleNode(document)).getAttributeValue("null").toUpperCase().equals("TRUE")))
						return "Fehler: Das Column-Element im Abschnitt \"ColumnDef\" wurde als Primärschlüssel-Element deklariert und soll nullfähig sein!\nTableName=" + tableelement.getAttributeValue("TableName") + " cnr=" + ((Element) xpath.selectSingleNode(document)).getAttributeValue("cnr");
				}
			}
			
			// ForeignKeyDef is optional. Each child is one foreign key naming a ForeignTable, and
			// its own children map columns with FKNummer, PK_Column and FK_Column.
			if (tableelement.getChild("ForeignKeyDef") != null)
			{
				listl = tableelement.getChild("ForeignKeyDef").getChildren().listIterator();

				while (listl.hasNext())
				{
					Element element = (Element) listl.next();
					ListIterator listl2 = element.getChildren().listIterator();
					
					// fknr restarts for every foreign key, so two keys may each number their
					// columns 1, 2.
					int fknr = 1;
					while (listl2.hasNext())
					{
						Element element2 = (Element) listl2.next();
						
						// Attribut(e) vorhanden?
						if (element2.getAttribute("FKNummer") == null)
							return "Fehler: Eines der FKNummer-Attribute im Abschnitt \"ForeignKeyDef\" fehlt!\nTableName=" + tableelement.getAttributeValue("TableName") + " ForeignTable=" + element.getAttributeValue("ForeignTable");
						// PK_Column and FK_Column must both be present before the numbering and
						// the column lookups run.
						if (element2.getAttribute("PK_Column") == null)
							return "Fehler: Das PK_Column-Attribut im Abschnitt \"ForeignKeyDef\" fehlt!\nTableName=" + tableelement.getAttributeValue("TableName") + " ForeignTable=" + element.getAttributeValue("ForeignTable") + " FKNummer=" + element2.getAttributeValue("FKNummer");
						if (element2.getAttribute("FK_Column") == null)
							return "Fehler: Das FK_Column-Attribut im Abschnitt \"ForeignKeyDef\" fehlt!\nTableName=" + tableelement.getAttributeValue("TableName") + " ForeignTable=" + element.getAttributeValue("ForeignTable") + " FKNummer=" + element2.getAttributeValue("FKNummer");

						// Nummerierung OK?
						if (!element2.getAttributeValue("FKNummer").equals(fknr + ""))
							return "Fehler: Das FKNummer-Attribut im Abschnitt \"ForeignKeyDef\" ist nicht fortlaufend nummeriert!\nTableName=" + tableelement.getAttributeValue("TableName") + " ForeignTable=" + element.getAttributeValue("ForeignTable") + " FKNummer=" + element2.getAttributeValue("FKNummer");
												
						fknr++;
						
						// Column-Inhalt OK?
						xpath = XPath.newInstance("//Database/TableDef[@TableName='" + tableelement.getAttributeValue("TableName") + "']/ColumnDef/Column[@name='" + element2.getAttributeValue("FK_Column") + "']");
						// FK_Column must be a column of the table being checked.
						if (xpath.selectSingleNode(document) == null)
							return "Fehler: Das Column-Element im Abschnitt \"ForeignKeyDef\" verweist auf keine gültige Spalte des Abschnitts \"ColumnDef\"!\nTableName=" + tableelement.getAttributeValue("TableName") + " ForeignTable=" + element.getAttributeValue("ForeignTable") + " FKNummer=" + element2.getAttributeValue("FKNummer");
						// PK_Column is looked up in the table named by ForeignTable within this
						// same document. A referenced table that is defined in another file fails
						// here.
						xpath = XPath.newInstance("//Database/TableDef[@TableName='" + element.getAttributeValue("ForeignTable") + "']/ColumnDef/Column[@name='" + element2.getAttributeValue("PK_Column") + "']");
						if (xpath.selectSingleNode(document) == null)
							return "Fehler: Das Column-Element im Abschnitt \"ForeignKeyDef\" verweist auf keine gültige Spalte des Abschnitts \"ColumnDef\"!\nTableName=" + tableelement.getAttributeValue("TableName") + " ForeignTable=" + element.getAttributeValue("ForeignTable") + " FKNummer=" + element2.getAttributeValue("FKNummer");
					}
				}
			}
			
			// IndexDef is optional. Each child is one index whose entries are numbered by
			// IdxNummer from 1 per index, and whose text names a column of this table.
			if (tableelement.getChild("IndexDef") != null)
			{
				listl = tableelement.getChild("IndexDef").getChildren().listIterator();
				
				while (listl.hasNext())
				{
					Element element = (Element) listl.next();
					ListIterator listl2 = element.getChildren().listIterator();
					
					// idxNr restarts for every index.
					int idxNr = 1;
					while (listl2.hasNext())
					{
						Element element2 = (Element) listl2.next();
						
						// Attribut vorhanden?
						if (element2.getAttribute("IdxNummer") == null)
							return "Fehler: Eines der idxNummer-Attribute im Abschnitt \"IndexDef\" fehlt!\nTableName=" + tableelement.getAttributeValue("TableName") + " Index=" + element.getAttributeValue("Name");

						// Nummerierung OK?
						if (!element2.getAttributeValue("IdxNummer").equals(idxNr + ""))
							return "Fehler: Das idxNummer-Attribut im Abschnitt \"IndexDef\" ist nicht fortlaufend nummeriert!\nTableName=" + tableelement.getAttributeValue("TableName") + " Index=" + element.getAttributeValue("Name") + " idxNummer=" + element2.getAttributeValue("IdxNummer");
						
						idxNr++;
						
						// Column-Inhalt OK?
						xpath = XPath.newInstance("//Database/TableDef[@TableName='" + tableelement.getAttributeValue("TableName") + "']/ColumnDef/Column[@name='" + element2.getValue() + "']");
						// The entry's text must match the name attribute of a Column in this
						// table's ColumnDef.
						if (xpath.selectSingleNode(document) == null)
							return "Fehler: Das Column-Element im Abschnitt \"IndexDef\" verweist auf keine gültige Spalte des Abschnitts \"ColumnDef\"!\nTableName=" + tableelement.getAttributeValue("TableName") + " Index=" + element.getAttributeValue("Name") + " idxNummer=" + element2.getAttributeValue("IdxNummer");
					}
				}
			}

			// TriggerProtDef is optional. Its entries need id and name, ids run from 1, and name
			// must be a column of this table.
			if (tableelement.getChild("TriggerProtDef") != null)
			{
				listl = tableelement.getChild("TriggerProtDef").getChildren().listIterator();
				
				int tpNr = 1;
				while (listl.hasNext())
				{
					Element element = (Element) listl.next();

					// Attribut(e) vorhanden?
					if (element.getAttribute("id") == null)
						return "Fehler: Eines der id-Attribute im Abschnitt \"TriggerProtDef\" fehlt!\nTableName=" + tableelement.getAttributeValue("TableName");
					if (element.getAttribute("name") == null)
						return "Fehler: Das name-Attribut im Abschnitt \"TriggerProtDef\" fehlt!\nTableName=" + tableelement.getAttributeValue("TableName") + " id=" + element.getAttributeValue("id");
	
					// Nummerierung OK?
					if (!element.getAttributeValue("id").equals(tpNr + ""))
						return "Fehler: Das id-Attribut im Abschnitt \"TriggerProtDef\" ist nicht fortlaufend nummeriert!\nTableName=" + tableelement.getAttributeValue("TableName") + " id=" + element.getAttributeValue("id");
											
					tpNr++;
			
					// Column-Inhalt OK?
					xpath = XPath.newInstance("//Database/TableDef[@TableName='" + tableelement.getAttributeValue("TableName") + "']/ColumnDef/Column[@name='" + element.getAttributeValue("name") + "']");
					// The lookup uses the entry's name attribute, not its text as in PrimaryKeyDef
					// and IndexDef.
					if (xpath.selectSingleNode(document) == null)
						return "Fehler: Das Column-Element im Abschnitt \"TriggerProtDef\" verweist auf keine gültige Spalte des Abschnitts \"ColumnDef\"!\nTableName=" + tableelement.getAttributeValue("TableName") + " id=" + element.getAttributeValue("id");
				}
			}
		}

		// Reached after every table passed; the bar is set to full.
		progressbar.setValue(progressbar.getMaximum());
		
		return returnvalue;
	}
	
	/**
	 * Checks a trigger definition against triggerDef.dtd only, with root as required root element
	 * name. The result is checkDTD's message or null.
	 */
	private String verifyTriggerDef(File xmlfile, Document document, JProgressBar progressbar) throws Exception
	{
		String returnvalue = null;
		File tempfile = new File(xmlfile.getAbsoluteFile() + "_dtd");
		FileOutputStream fos = new FileOutputStream(tempfile);
		XMLOutputter xmlop = new XMLOutputter(Format.getPrettyFormat());
		
		// Setze DTD
		document.setDocType(new DocType("root", xmlfile.getParent().replaceAll("\\\\", "/") + "/dtd/triggerDef.dtd"));
		
		// Schreibe temporäre Datei zum Prüfen der DTD
		xmlop.output(document, fos);
		fos.close();

		// The result is kept and returned only after the temporary copy is deleted.
		returnvalue = checkDTD(tempfile);
		
		// The DTD check is the only step, so the bar jumps straight to 1 of 1.
		progressbar.setValue(0);
		progressbar.setMaximum(1);
		progressbar.setValue(1);
		
		// temporäre Datei löschen
		int counter = 10;
		while (tempfile.exists() && 0 < counter)
		{
			tempfile.delete();
			counter--;
		}
		
		// Keine weiteren Tests notwendig
		
		return returnvalue;
	}
	
	/**
	 * Checks a stored procedure definition against storedproceduresDef.dtd only, in the same way
	 * as verifyTriggerDef.
	 */
	private String verifyStoredProceduresDef(File xmlfile, Document document, JProgressBar progressbar) throws Exception
	{
		String returnvalue = null;
		File tempfile = new File(xmlfile.getAbsoluteFile() + "_dtd");
		FileOutputStream fos = new FileOutputStream(tempfile);
		XMLOutputter xmlop = new XMLOutputter(Format.getPrettyFormat());
		
		// Setze DTD
		document.setDocType(new DocType("root", xmlfile.getParent().replaceAll("\\\\", "/") + "/dtd/storedproceduresDef.dtd"));
		
		// Schreibe temporäre Datei zum Prüfen der DTD
		xmlop.output(document, fos);
		fos.close();

		// Null only when the parser reported nothing.
		returnvalue = checkDTD(tempfile);
		
		// One step only, shown as complete right away.
		progressbar.setValue(0);
		progressbar.setMaximum(1);
		progressbar.setValue(1);
		
		// temporäre Datei löschen
		int counter = 10;
		while (tempfile.exists() && 0 < counter)
		{
			tempfile.delete();
			counter--;
		}
		
		// Keine weiteren Tests notwendig

		return returnvalue;
	}
	
	/**
	 * Validates a data definition in two steps: the whole file against dataDef.dtd, then every
	 * record named in startelst by its own verify method. Returns null when everything passes,
	 * otherwise a message. A file that fails the DTD is refused before the record checks.
	 */
	private String verifyDataDef(File basefile, JProgressBar progressbar) throws Exception
	{
		// Null after the DTD check unless the parser reported something. Later it holds the result
		// of the last record check.
		String returnvalue = null;
		// The temporary copy is the source path plus _dtd. A copy left by an earlier run is
		// removed first.
		File tempfile = new File(basefile.getAbsoluteFile() + "_dtd");
		
		if (tempfile.exists())
			tempfile.delete();
		
		progressbar.setValue(0);
		// Two steps: copying the file and the DTD check. The bar is reset further down to count
		// records.
		progressbar.setMaximum(2);
		
		// XDAT-Datei in temporäre Datei schreiben
		Writer fwriter = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(tempfile), "UTF-8"));
		// The source is read as UTF-8 and written as UTF-8, matching the encoding named in the
		// header written next.
		Reader fis = new InputStreamReader(new FileInputStream(basefile), "UTF-8");
		
		// A two-line header of declaration and DOCTYPE, with root element name root, comes before
		// the copied content. When the source has its declaration on one line, source line n
		// appears as line n + 2 in checkDTD messages.
		fwriter.write("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
		fwriter.write("<!DOCTYPE root SYSTEM \"" + basefile.getParent().replaceAll("\\\\", "/") + "/dtd/dataDef.dtd\">\n");
		
		int len = 0;
		char[] buffer = new char[1024];
		
		while ((len = fis.read(buffer)) != -1)
		{
			// Strips the file's own XML declaration, however written, so the temporary file has
			// only the declaration and DOCTYPE written above. The file is read as UTF-8, as
			// Tools.createData reads it.
			fwriter.write(new String(buffer, 0, len).replaceAll("<\\?xml\\s[^>]*\\?>", ""));
		}
		// Closed before checkDTD parses the copy, so buffered output has been flushed.
		fwriter.close();
		fis.close();
		
		// Step 1 of 2: the copy exists.
		progressbar.setValue(1);
		
		// The result is kept until the copy is deleted; the record checks below run only if it is
		// null.
		returnvalue = checkDTD(tempfile);
		
		progressbar.setValue(2);
		
		// temporäre Datei löschen
		int counter = 10;
		// Up to ten deletion attempts, as in the other checks.
		while (tempfile.exists() && 0 < counter)
		{
			tempfile.delete();
			counter--;
		}
		
		// DTD nicht valide?
		if (returnvalue != null)
			return returnvalue;
		
		// Einzeltests notwendig
		
		String element = "";
		// Upper-case names of the twelve record elements. A record is recognised by comparing its
		// tag name upper-cased with these entries, and each entry has its own check below.
		List<String> startelst = new ArrayList<String>();
		
		startelst.add("CREATEDATA");
		startelst.add("CREATEEINZELSCHL");
		startelst.add("CREATESCHLGRUPPE");
		startelst.add("CREATESTRUKTURELEMENT");
		startelst.add("CREATEBERECHTIGUNG");
		startelst.add("CREATEBERECHTIGUNGMITBILDSCHIRMTEXT");
		startelst.add("CREATEBILDSCHIRMTEXT");
		startelst.add("CREATESTEUERPARAMETER");
		startelst.add("CREATESTEUERPARAMETERARRAY");
		startelst.add("CREATESTEUERPARAMETERARRAYEINZELSATZ");
		startelst.add("CREATEFORMATSTEUERSATZ");
		startelst.add("EXECUTEQUERY");

		InputStream is = null;
		XMLEventReader reader = null;
		
		// findelementpos holds the character offset of the latest start tag, for detecting empty
		// elements. parcnt counts records and becomes the bar's maximum.
		int findelementpos = 0;
		int parcnt = 0;

		is = new FileInputStream(basefile);
		// The first StAX pass only counts closing tags of records. For example, 40 createData
		// records and 2 executeQuery records give a maximum of 42.
		reader = XMLInputFactory.newInstance().createXMLEventReader(is);

		// Anzahl der (erwarteten) Events ermitteln (CTRL_(X)DAT)
		while (reader.hasNext())
		{
			XMLEvent event = reader.nextEvent();
			
			switch (event.getEventType())
			{
				case XMLStreamConstants.END_ELEMENT:
				{
					// Elementende-Tag
					if (startelst.contains(event.asEndElement().getName().toString().toUpperCase()))
					{
						parcnt++;
					}
					
						break;
				}
				default: break;
			}			
		}	
		progressbar.setValue(0);
		// From here the bar counts records checked instead of the two earlier steps.
		progressbar.setMaximum(parcnt);

		// The file is opened again because the event reader cannot go back. The second pass reads
		// the source file, not the deleted temporary copy.
		is.close();
		is = new FileInputStream(basefile);
		reader = XMLInputFactory.newInstance().createXMLEventReader(is);
				
		while (reader.hasNext())
		{
			XMLEvent event = reader.nextEvent();
			
			switch (event.getEventType())
			{
				case XMLStreamConstants.START_ELEMENT:
				{
					// Startelement-Tag 
					findelementpos = event.getLocation().getCharacterOffset();
					StartElement start = event.asStartElement();
					
					String currentelement = start.getName().toString();
					
					// Neue Daten(sätze) entdeckt?
					if (startelst.contains(currentelement.toUpperCase()))
					{
						// Startelement-Tag ist ein gültiger Startpunkt
						element = "";
					}

					// The record is rebuilt as XML text from events: tag name, attributes with
					// escaped values, then content. Every enclosing tag of a record is written
					// this way, including nested ones like Untergruppe or Array.
					element += "<" + currentelement;
					Iterator iterator = start.getAttributes();
					
					while (iterator.hasNext())
					{
						Attribute attr = (Attribute) iterator.next();
						String name = attr.getName().toString();
						String value = attr.getValue();
						
						// "&" must be replaced first; doing it later would turn the "&lt;" etc.
						// produced by the following lines into "&amp;lt;".
						value = value.replaceAll("&", "&amp;");
						value = value.replaceAll("<", "&lt;");
						value = value.replaceAll(">", "&gt;");
						value = value.replaceAll("'", "&apos;");
						value = value.replaceAll("\"", "&quot;");

						// Values are always written in double quotes, which is why a double quote
						// inside a value is escaped as &quot;.
						element += " " + name + "=\"" + value + "\"";
					}
					element += ">";
					
					break;
				}
				case XMLStreamConstants.CHARACTERS:
				{
					// Elementinhalt
					Characters chars = event.asCharacters();
					// One text node can arrive as several CHARACTERS events. Each piece is escaped
					// in the same order as attribute values, with "&" first, and appended, so the
					// result matches a single event.
					String value = "" + chars.getData();

					value = value.replaceAll("&", "&amp;");
					value = value.replaceAll("<", "&lt;");
					value = value.replaceAll(">", "&gt;");
					value = value.replaceAll("'", "&apos;");
					value = value.replaceAll("\"", "&quot;");
					
					element += value;
					
					break;
				}
				case XMLStreamConstants.END_ELEMENT:
				{
					// Elementende-Tag
					String currentelement = event.asEndElement().getName().toString();
					
					// When the end event reports the same character offset as the latest start
					// tag, the element is treated as empty and gets the text @@NULL@@. The Column
					// checks accept that marker as the only allowed content, and
					// verifyExecuteQuery refuses it.
					if (findelementpos == event.getLocation().getCharacterOffset())
					{
						// Leeres Element mit Null ersetzen
						element += "@@NULL@@";
					}
					
					element += "</" + currentelement + ">";
					
					// At a record's closing tag the collected text is complete. It is turned into
					// its own document by XMLTools.convertToDOM and handed to the matching check.
					if (startelst.contains(currentelement.toUpperCase()))
					{
						// Endelement-Tag ist ein gültiger Endpunkt (End(e) des Daten(satzes))
						progressbar.setValue(progressbar.getValue() + 1);
						
						XMLTools xmltools = new XMLTools();
						
						// Dispatch ignores letter case, but the XPath expressions inside the
						// checks use exact element names such as createEinzelSchl, so records must
						// be spelled that way to satisfy those queries.
						if (currentelement.toUpperCase().equals("CREATEDATA"))
						{
							Document document = xmltools.convertToDOM(element);
							returnvalue = verifyCreateData(document);
						}
						if (currentelement.toUpperCase().equals("CREATEEINZELSCHL"))
						{
							Document document = xmltools.convertToDOM(element);
							returnvalue = verifyCreateEinzelSchl(document);
						}
						if (currentelement.toUpperCase().equals("CREATESCHLGRUPPE"))
						{
							Document document = xmltools.convertToDOM(element);
							returnvalue = verifyCreateSchlGruppe(document);
						}
						if (currentelement.toUpperCase().equals("CREATESTRUKTURELEMENT"))
						{
							Document document = xmltools.convertToDOM(element);
							returnvalue = verifyCreateStrukturElement(document);
						}
						if (currentelement.toUpperCase().equals("CREATEBERECHTIGUNG"))
						{
							Document document = xmltools.convertToDOM(element);
							returnvalue = verifyCreateBerechtigung(document);
						}
						if (currentelement.toUpperCase().equals("CREATEBERECHTIGUNGMITBILDSCHIRMTEXT"))
						{
							Document document = xmltools.convertToDOM(element);
							returnvalue = verifyCreateBerechtigungMitBildschirmtext(document);
						}
						if (currentelement.toUpperCase().equals("CREATEBILDSCHIRMTEXT"))
						{
							Document document = xmltools.convertToDOM(element);
							returnvalue = verifyCreateBildschirmtext(document);
						}
						if (currentelement.toUpperCase().equals("CREATESTEUERPARAMETER"))
						{
							Document document = xmltools.convertToDOM(element);
							returnvalue = verifyCreateSteuerparameter(document);
						}
						if (currentelement.toUpperCase().equals("CREATESTEUERPARAMETERARRAY"))
						{
							Document document = xmltools.convertToDOM(element);
							returnvalue = verifyCreateSteuerparameterArray(document);
						}
						if (currentelement.toUpperCase().equals("CREATESTEUERPARAMETERARRAYEINZELSATZ"))
						{
							Document document = xmltools.convertToDOM(element);
							returnvalue = verifyCreateSteuerparameterArrayEinzelsatz(document);
						}
						if (currentelement.toUpperCase().equals("CREATEFORMATSTEUERSATZ"))
						{
							Document document = xmltools.convertToDOM(element);
							returnvalue = verifyCreateFormatsteuersatz(document);
						}
						if (currentelement.toUpperCase().equals("EXECUTEQUERY"))
						{
							Document document = xmltools.convertToDOM(element);
							returnvalue = verifyExecuteQuery(document);
						}
						
						// The first failing record ends the scan. The message gets a "Fehler:"
						// prefix, then a blank line and the rebuilt record text, so the user sees
						// which record failed.
						if (returnvalue != null)
							return "Fehler:" + returnvalue + "\n\n" + element;
						
						// Daten OK
						element = "";
					}
					
					break;
				}
				default:
					break;
			}
		}
		
		is.close();
		
		// Reached only when every record passed.
		progressbar.setValue(progressbar.getMaximum());

		return returnvalue;
	}
	
	/**
	 * Every child of the record, whatever its name, must carry a name attribute. Content and other
	 * attributes are not checked, and a record without children passes.
	 */
	private String verifyCreateData(Document document)
	{
		ListIterator listE = document.getRootElement().getChildren().listIterator();
		
		/*
		 *  Folgende Attribute MUESSEN vorhanden sein:
		 * 	name
		 */
		while (listE.hasNext())
		{
			Element element = (Element) listE.next();

			if (element.getAttribute("name") == null)
				return "Das Attribut \"name\" im Column-Element fehlt.";			
		}
		
		return null;
	}
	
	/**
	 * Every child must have ext and value, no content besides the empty marker, and an ext among
	 * the six names, compared case-sensitively. Afterwards each of the six must occur at least
	 * once; repeated ext values pass both steps.
	 */
	private String verifyCreateEinzelSchl(Document document) throws Exception
	{
		ListIterator listE = document.getRootElement().getChildren().listIterator();
		List<String> extlst = new ArrayList<String>();
		
		extlst.add("STAT");
		extlst.add("ART");
		extlst.add("SCHL");
		extlst.add("BEZ");
		extlst.add("KBEZ");
		extlst.add("MZF");
		
		/*
		 *  Folgende Attribute MUESSEN vorhanden sein:
		 * 	ext
		 * 	value
		 * 
		 *  Folgende Elemente sind vorgeschrieben (Attribut: ext):
		 * 	"STAT"
		 * 	"ART"
		 * 	"SCHL"
		 * 	"BEZ"
		 * 	"KBEZ"
		 * 	"MZF"
		 */
		while (listE.hasNext())
		{
			Element element = (Element) listE.next();
			
			if (element.getAttribute("ext") == null)
				return "Das Attribut \"ext\" im Column-Element fehlt.";
			
			if (element.getAttribute("value") == null)
				return "Das Attribut \"value\" im Column-Element fehlt.";

			// Content must be exactly @@NULL@@ in any case, the marker verifyDataDef appends to an
			// element it treats as empty. Any other text is refused.
			if (element.getValue() != null)
			{
				if (!element.getValue().toUpperCase().equals("@@NULL@@"))
					return "Das Column-Element darf keinen Wert besitzen.";			
			}
			
			// An ext outside the list, including a known name in different case such as "stat", is
			// reported as superfluous.
			if (!extlst.contains(element.getAttributeValue("ext")))
				return "Das Column-Element mit dem Attribut ext=\"" + element.getAttributeValue("ext") + "\" ist überflüssig.";
		}
		
		// Each query looks for a Column child of a createEinzelSchl element carrying that ext. For
		// example, a record with STAT, ART, SCHL, BEZ and KBEZ but no MZF passes the loop and
		// fails at the last query.
		if (XPath.newInstance("//createEinzelSchl/Column[@ext='STAT']").selectNodes(document).listIterator().hasNext() == false)
			return "Es existiert kein Column-Element dessen \"ext\"-Attribut den Wert \"STAT\" besitzt.";

		if (XPath.newInstance("//createEinzelSchl/Column[@ext='ART']").selectNodes(document).listIterator().hasNext() == false)
			return "Es existiert kein Column-Element dessen \"ext\"-Attribut den Wert \"ART\" besitzt.";

		if (XPath.newInstance("//createEinzelSchl/Column[@ext='SCHL']").selectNodes(document).listIterator().hasNext() == false)
			return "Es existiert kein Column-Element dessen \"ext\"-Attribut den Wert \"SCHL\" besitzt.";

		if (XPath.newInstance("//createEinzelSchl/Column[@ext='BEZ']").selectNodes(document).listIterator().hasNext() == false)
			return "Es existiert kein Column-Element dessen \"ext\"-Attribut den Wert \"BEZ\" besitzt.";

		if (XPath.newInstance("//createEinzelSchl/Column[@ext='KBEZ']").selectNodes(document).listIterator().hasNext() == false)
			return "Es existiert kein Column-Element dessen \"ext\"-Attribut den Wert \"KBEZ\" besitzt.";

		if (XPath.newInstance("//createEinzelSchl/Column[@ext='MZF']").selectNodes(document).listIterator().hasNext() == false)
			return "Es existiert kein Column-Element dessen \"ext\"-Attribut den Wert \"MZF\" besitzt.";

		return null;
	}
	
	/**
	 * Same Column rules as verifyCreateEinzelSchl, but applied only to children named Column.
	 * Untergruppe children are checked recursively afterwards, and children with other names are
	 * ignored here.
	 */
	private String verifyCreateSchlGruppe(Document document) throws Exception
	{
		ListIterator listE = document.getRootElement().getChildren("Column").listIterator();
		List<String> extlst = new ArrayList<String>();
		// Holds the result of an Untergruppe check so the first failure can be passed up.
		String errmsg = null;
		
		extlst.add("STAT");
		extlst.add("ART");
		extlst.add("SCHL");
		extlst.add("BEZ");
		extlst.add("KBEZ");
		extlst.add("MZF");
		
		/*
		 *  Folgende Attribute MUESSEN vorhanden sein:
		 * 	ext
		 * 	value
		 * 
		 *  Folgende Elemente sind vorgeschrieben (Attribut: ext):
		 * 	"STAT"
		 * 	"ART"
		 * 	"SCHL"
		 * 	"BEZ"
		 * 	"KBEZ"
		 * 	"MZF"
		 */
		while (listE.hasNext())
		{
			Element element = (Element) listE.next();
			
			if (element.getAttribute("ext") == null)
				return "Das Attribut \"ext\" im Column-Element fehlt.";
			
			if (element.getAttribute("value") == null)
				return "Das Attribut \"value\" im Column-Element fehlt.";

			if (element.getValue() != null)
			{
				if (!element.getValue().toUpperCase().equals("@@NULL@@"))
					return "Das Column-Element darf keinen Wert besitzen.";			
			}
			
			if (!extlst.contains(element.getAttributeValue("ext")))
				return "Das Column-Element mit dem Attribut ext=\"" + element.getAttributeValue("ext") + "\" ist überflüssig.";
		}
		
		if (XPath.newInstance("//createSchlGruppe/Column[@ext='STAT']").selectNodes(document).listIterator().hasNext() == false)
			return "Es existiert kein Column-Element dessen \"ext\"-Attribut den Wert \"STAT\" besitzt.";

		if (XPath.newInstance("//createSchlGruppe/Column[@ext='ART']").selectNodes(document).listIterator().hasNext() == false)
			return "Es existiert kein Column-Element dessen \"ext\"-Attribut den Wert \"ART\" besitzt.";

		if (XPath.newInstance("//createSchlGruppe/Column[@ext='SCHL']").selectNodes(document).listIterator().hasNext() == false)
			return "Es existiert kein Column-Element dessen \"ext\"-Attribut den Wert \"SCHL\" besitzt.";

		if (XPath.newInstance("//createSchlGruppe/Column[@ext='BEZ']").selectNodes(document).listIterator().hasNext() == false)
			return "Es existiert kein Column-Element dessen \"ext\"-Attribut den Wert \"BEZ\" besitzt.";

		if (XPath.newInstance("//createSchlGruppe/Column[@ext='KBEZ']").selectNodes(document).listIterator().hasNext() == false)
			return "Es existiert kein Column-Element dessen \"ext\"-Attribut den Wert \"KBEZ\" besitzt.";

		if (XPath.newInstance("//createSchlGruppe/Column[@ext='MZF']").selectNodes(document).listIterator().hasNext() == false)
			return "Es existiert kein Column-Element dessen \"ext\"-Attribut den Wert \"MZF\" besitzt.";

		// Each Untergruppe becomes its own document through XMLTools.convertToDOM and is checked
		// on its own. The first message found is returned.
		listE = document.getRootElement().getChildren("Untergruppe").listIterator();
		while (listE.hasNext())
		{
			Element element = (Element) listE.next();
			XMLTools xmltools = new XMLTools();
			Document doc = xmltools.convertToDOM(element);
			errmsg = verifyCreateSchlGruppeUntergruppe(doc);
			
			if (errmsg != null)
				return errmsg;
		}

		return null;
	}

	/**
	 * Untergruppe columns follow the group rules without ART. Nested Untergruppe elements are
	 * checked by calling this method again, to any depth, and the first message found anywhere is
	 * returned.
	 */
	private String verifyCreateSchlGruppeUntergruppe(Document document) throws Exception
	{
		ListIterator listE = document.getRootElement().getChildren("Column").listIterator();
		List<String> extlst = new ArrayList<String>();
		String errmsg = null;

		extlst.add("STAT");
		extlst.add("SCHL");
		extlst.add("BEZ");
		extlst.add("KBEZ");
		extlst.add("MZF");
		
		/*
		 *  Folgende Attribute MUESSEN vorhanden sein:
		 * 	ext
		 * 	value
		 * 
		 *  Folgende Elemente sind vorgeschrieben (Attribut: ext)
		 * 	"STAT"
		 * 	"SCHL"
		 * 	"BEZ"
		 * 	"KBEZ"
		 * 	"MZF"
		 */
		while (listE.hasNext())
		{
			Element element = (Element) listE.next();
			
			if (element.getAttribute("ext") == null)
				return "Das Attribut \"ext\" im Column-Element fehlt.";
			
			if (element.getAttribute("value") == null)
				return "Das Attribut \"value\" im Column-Element fehlt.";

			if (element.getValue() != null)
			{
				if (!element.getValue().toUpperCase().equals("@@NULL@@"))
					return "Das Column-Element darf keinen Wert besitzen.";			
			}
			
			if (!extlst.contains(element.getAttributeValue("ext")))
				return "Das Column-Element mit dem Attribut ext=\"" + element.getAttributeValue("ext") + "\" ist überflüssig.";
		}
		
		// The leading // also reaches Column children of Untergruppe elements nested inside this
		// one.
		if (XPath.newInstance("//Untergruppe/Column[@ext='STAT']").selectNodes(document).listIterator().hasNext() == false)
			return "Es existiert kein Column-Element dessen \"ext\"-Attribut den Wert \"STAT\" besitzt.";

		if (XPath.newInstance("//Untergruppe/Column[@ext='SCHL']").selectNodes(document).listIterator().hasNext() == false)
			return "Es existiert kein Column-Element dessen \"ext\"-Attribut den Wert \"SCHL\" besitzt.";

		if (XPath.newInstance("//Untergruppe/Column[@ext='BEZ']").selectNodes(document).listIterator().hasNext() == false)
			return "Es existiert kein Column-Element dessen \"ext\"-Attribut den Wert \"BEZ\" besitzt.";

		if (XPath.newInstance("//Untergruppe/Column[@ext='KBEZ']").selectNodes(document).listIterator().hasNext() == false)
			return "Es existiert kein Column-Element dessen \"ext\"-Attribut den Wert \"KBEZ\" besitzt.";

		if (XPath.newInstance("//Untergruppe/Column[@ext='MZF']").selectNodes(document).listIterator().hasNext() == false)
			return "Es existiert kein Column-Element dessen \"ext\"-Attribut den Wert \"MZF\" besitzt.";

		// Recursion stops at an Untergruppe with no Untergruppe children.
		listE = document.getRootElement().getChildren("Untergruppe").listIterator();
		while (listE.hasNext())
		{
			Element element = (Element) listE.next();
			XMLTools xmltools = new XMLTools();
			Document doc = xmltools.convertToDOM(element);
			errmsg = verifyCreateSchlGruppeUntergruppe(doc);			
			
			if (errmsg != null)
				return errmsg;
		}
		
		return null;
	}

	/**
	 * Allowed ext values are KEY, GRP and BEZ, with KEY and BEZ required. A GRP column needs no
	 * value attribute and follows its own attribute rule.
	 */
	private String verifyCreateStrukturElement(Document document) throws Exception
	{
		ListIterator listE = document.getRootElement().getChildren().listIterator();
		List<String> extlst = new ArrayList<String>();
		
		extlst.add("KEY");
		extlst.add("GRP");
		extlst.add("BEZ");
		
		/*
		 *  Folgende Attribute MUESSEN vorhanden sein:
		 * 	ext
		 * 	value
		 * 
		 *  Folgende Elemente sind vorgeschrieben (Attribut: ext):
		 * 	"KEY"
		 * 	"BEZ"
		 */
		while (listE.hasNext())
		{
			Element element = (Element) listE.next();
			
			if (element.getAttribute("ext") == null)
				return "Das Attribut \"ext\" im Column-Element fehlt.";
			
			// Every ext other than GRP needs a value attribute. A GRP column may carry only ext,
			// kennung and unterelement, but neither of the last two is required. <Column ext="GRP"
			// kennung="x"/> passes, and adding value="1" fails.
			if (!element.getAttributeValue("ext").equals("GRP"))
			{
				if (element.getAttribute("value") == null)
					return "Das Attribut \"value\" im Column-Element fehlt.";
			}
			else
			{
				// Wenn ext="GRP" ist, dann müssen folgende Attribute enthalten sein:
				// ext
				// kennung
				// unterelement

				// Prüfen, dass nur die obigen 3 Attribute enthalten sind
				ListIterator listA = element.getAttributes().listIterator();
				while (listA.hasNext())
				{
					org.jdom.Attribute atr = (org.jdom.Attribute) listA.next();
					
					if (!atr.getName().equals("ext") && !atr.getName().equals("kennung") && !atr.getName().equals("unterelement"))
						return "Das Column-Element mit dem Attribut ext=\"GRP\" enthält überflüssige Attribute.";
				}
			}

			if (element.getValue() != null)
			{
				if (!element.getValue().toUpperCase().equals("@@NULL@@"))
					return "Das Column-Element darf keinen Wert besitzen.";			
			}
			
			// The list test runs after the GRP branch, so an unknown ext is reported only when its
			// other checks passed.
			if (!extlst.contains(element.getAttributeValue("ext")))
				return "Das Column-Element mit dem Attribut ext=\"" + element.getAttributeValue("ext") + "\" ist überflüssig.";
		}
		
		// Only KEY and BEZ must occur; GRP stays optional.
		if (XPath.newInstance("//createStrukturElement/Column[@ext='KEY']").selectNodes(document).listIterator().hasNext() == false)
			return "Es existiert kein Column-Element dessen \"ext\"-Attribut den Wert \"KEY\" besitzt.";

		if (XPath.newInstance("//createStrukturElement/Column[@ext='BEZ']").selectNodes(document).listIterator().hasNext() == false)
			return "Es existiert kein Column-Element dessen \"ext\"-Attribut den Wert \"BEZ\" besitzt.";

		return null;
	}

	/**
	 * Same rules as verifyCreateStrukturElement, with CKEY allowed as an optional extra ext that
	 * needs a value.
	 */
	private String verifyCreateBerechtigung(Document document) throws Exception
	{
		ListIterator listE = document.getRootElement().getChildren().listIterator();
		List<String> extlst = new ArrayList<String>();
		
		extlst.add("KEY");
		extlst.add("GRP");
		extlst.add("BEZ");
		extlst.add("CKEY");
		
		/*
		 *  Folgende Attribute MUESSEN vorhanden sein:
		 * 	ext
		 * 	value
		 * 
		 *  Folgende Elemente sind vorgeschrieben (Attribut: ext):
		 * 	"KEY"
		 * 	"BEZ"
		 */
		while (listE.hasNext())
		{
			Element element = (Element) listE.next();
			
			if (element.getAttribute("ext") == null)
				return "Das Attribut \"ext\" im Column-Element fehlt.";
			
			// GRP columns skip the value test and may carry only ext, kennung and unterelement.
			if (!element.getAttributeValue("ext").equals("GRP"))
			{
				if (element.getAttribute("value") == null)
					return "Das Attribut \"value\" im Column-Element fehlt.";
			}
			else
			{
				// Wenn ext="GRP" ist, dann müssen folgende Attribute enthalten sein:
				// ext
				// kennung
				// unterelement

				// Prüfen, dass nur die obigen 3 Attribute enthalten sind
				ListIterator listA = element.getAttributes().listIterator();
				while (listA.hasNext())
				{
					org.jdom.Attribute atr = (org.jdom.Attribute) listA.next();
					
					if (!atr.getName().equals("ext") && !atr.getName().equals("kennung") && !atr.getName().equals("unterelement"))
						return "Das Column-Element mit dem Attribut ext=\"GRP\" enthält überflüssige Attribute.";
				}
			}

			if (element.getValue() != null)
			{
				if (!element.getValue().toUpperCase().equals("@@NULL@@"))
					return "Das Column-Element darf keinen Wert besitzen.";			
			}
			
			if (!extlst.contains(element.getAttributeValue("ext")))
				return "Das Column-Element mit dem Attribut ext=\"" + element.getAttributeValue("ext") + "\" ist überflüssig.";
		}
		
		if (XPath.newInstance("//createBerechtigung/Column[@ext='KEY']").selectNodes(document).listIterator().hasNext() == false)
			return "Es existiert kein Column-Element dessen \"ext\"-Attribut den Wert \"KEY\" besitzt.";

		if (XPath.newInstance("//createBerechtigung/Column[@ext='BEZ']").selectNodes(document).listIterator().hasNext() == false)
			return "Es existiert kein Column-Element dessen \"ext\"-Attribut den Wert \"BEZ\" besitzt.";

		return null;
	}

	/**
	 * Allowed ext values are KEY, TYP, BEZ, CKEY, TXT, KTXT and HELPID, with KEY, BEZ and TXT
	 * required. A TYP column may omit value and is limited in its attributes.
	 */
	private String verifyCreateBerechtigungMitBildschirmtext(Document document) throws Exception
	{
		ListIterator listE = document.getRootElement().getChildren().listIterator();
		List<String> extlst = new ArrayList<String>();

		extlst.add("KEY");
		extlst.add("TYP");
		extlst.add("BEZ");
		extlst.add("CKEY");
		extlst.add("TXT");
		extlst.add("KTXT");
		extlst.add("HELPID");
		
		/*
		 *  Folgende Attribute MUESSEN vorhanden sein:
		 * 	ext
		 * 	value
		 * 
		 *  Folgende Elemente sind vorgeschrieben (Attribut: ext):
		 * 	"KEY"
		 * 	"BEZ"
		 * 	"TXT"
		 */

		while (listE.hasNext())
		{
			Element element = (Element) listE.next();
			
			if (element.getAttribute("ext") == null)
				return "Das Attribut \"ext\" im Column-Element fehlt.";
			
			// A TYP column skips the value test and may carry only ext, kurztext and value. Every
			// other ext needs a value attribute.
			if (!element.getAttributeValue("ext").equals("TYP") && !element.getAttributeValue("ext").equals("TYP"))
			{
				if (element.getAttribute("value") == null)
					return "Das Attribut \"value\" im Column-Element fehlt.";
			}
			else
			{
				// Wenn ext="TYP" ist, dann müssen folgende Attribute enthalten sein:
				// ext
				// kurztext
				// value

				// Prüfen, dass nur die obigen 3 Attribute enthalten sind
				ListIterator listA = element.getAttributes().listIterator();
				while (listA.hasNext())
				{
					org.jdom.Attribute atr = (org.jdom.Attribute) listA.next();
					
					if (!atr.getName().equals("ext") && !atr.getName().equals("kurztext") && !atr.getName().equals("value"))
						return "Das Column-Element mit dem Attribut ext=\"TYP\" enthält überflüssige Attribute.";
				}
			}

			if (element.getValue() != null)
			{
				if (!element.getValue().toUpperCase().equals("@@NULL@@"))
					return "Das Column-Element darf keinen Wert besitzen.";			
			}
			
			if (!extlst.contains(element.getAttributeValue("ext")))
				return "Das Column-Element mit dem Attribut ext=\"" + element.getAttributeValue("ext") + "\" ist überflüssig.";
		}
		
		// Only KEY, BEZ and TXT must occur; the other allowed values are optional.
		if (XPath.newInstance("//createBerechtigungMitBildschirmtext/Column[@ext='KEY']").selectNodes(document).listIterator().hasNext() == false)
			return "Es existiert kein Column-Element dessen \"ext\"-Attribut den Wert \"KEY\" besitzt.";

		if (XPath.newInstance("//createBerechtigungMitBildschirmtext/Column[@ext='BEZ']").selectNodes(document).listIterator().hasNext() == false)
			return "Es existiert kein Column-Element dessen \"ext\"-Attribut den Wert \"BEZ\" besitzt.";

		if (XPath.newInstance("//createBerechtigungMitBildschirmtext/Column[@ext='TXT']").selectNodes(document).listIterator().hasNext() == false)
			return "Es existiert kein Column-Element dessen \"ext\"-Attribut den Wert \"TXT\" besitzt.";

		return null;
	}

	/**
	 * Allowed ext values are KEY, TYP, BEZ, TXT, KTXT and HELPID, with KEY, BEZ and TXT required.
	 * Both TYP and KTXT columns may omit value and are limited to ext, kurztext and value.
	 */
	private String verifyCreateBildschirmtext(Document document) throws Exception
	{
		ListIterator listE = document.getRootElement().getChildren().listIterator();
		List<String> extlst = new ArrayList<String>();

		extlst.add("KEY");
		extlst.add("TYP");
		extlst.add("BEZ");
		extlst.add("TXT");
		extlst.add("KTXT");
		extlst.add("HELPID");
		
		/*
		 *  Folgende Attribute MUESSEN vorhanden sein:
		 * 	ext
		 * 	value
		 * 
		 *  Folgende Elemente sind vorgeschrieben (Attribut: ext):
		 * 	"KEY"
		 * 	"BEZ"
		 * 	"TXT"
		 */

		while (listE.hasNext())
		{
			Element element = (Element) listE.next();
			
			if (element.getAttribute("ext") == null)
				return "Das Attribut \"ext\" im Column-Element fehlt.";
			
			// KTXT gets the same exemption and attribute limit as TYP. The message names TYP for
			// either one.
			if (!element.getAttributeValue("ext").equals("TYP") && !element.getAttributeValue("ext").equals("KTXT"))
			{
				if (element.getAttribute("value") == null)
					return "Das Attribut \"value\" im Column-Element fehlt.";
			}
			else
			{
				// Wenn ext="TYP" oder ext="KTXT" ist, dann dürfen nur folgende Attribute enthalten sein:
				// ext
				// kurztext
				// value

				// Prüfen, dass nur die obigen 3 Attribute enthalten sind
				ListIterator listA = element.getAttributes().listIterator();
				while (listA.hasNext())
				{
					org.jdom.Attribute atr = (org.jdom.Attribute) listA.next();
					
					if (!atr.getName().equals("ext") && !atr.getName().equals("kurztext") && !atr.getName().equals("value"))
						return "Das Column-Element mit dem Attribut ext=\"TYP\" enthält überflüssige Attribute.";
				}
			}

			if (element.getValue() != null)
			{
				if (!element.getValue().toUpperCase().equals("@@NULL@@"))
					return "Das Column-Element darf keinen Wert besitzen.";			
			}
			
			if (!extlst.contains(element.getAttributeValue("ext")))
				return "Das Column-Element mit dem Attribut ext=\"" + element.getAttributeValue("ext") + "\" ist überflüssig.";
		}
		
		if (XPath.newInstance("//createBildschirmtext/Column[@ext='KEY']").selectNodes(document).listIterator().hasNext() == false)
			return "Es existiert kein Column-Element dessen \"ext\"-Attribut den Wert \"KEY\" besitzt.";

		if (XPath.newInstance("//createBildschirmtext/Column[@ext='BEZ']").selectNodes(document).listIterator().hasNext() == false)
			return "Es existiert kein Column-Element dessen \"ext\"-Attribut den Wert \"BEZ\" besitzt.";

		if (XPath.newInstance("//createBildschirmtext/Column[@ext='TXT']").selectNodes(document).listIterator().hasNext() == false)
			return "Es existiert kein Column-Element dessen \"ext\"-Attribut den Wert \"TXT\" besitzt.";

		return null;
	}
	
	/**
	 * Allowed ext values are KEY, GRP, TYP, BEZ, PAR and HELPID, with KEY, TYP, BEZ and PAR
	 * required. TYP and GRP columns need no value attribute and follow their own attribute rules.
	 */
	private String verifyCreateSteuerparameter(Document document) throws Exception
	{
		ListIterator listE = document.getRootElement().getChildren().listIterator();
		List<String> extlst = new ArrayList<String>();

		extlst.add("KEY");
		extlst.add("GRP");
		extlst.add("TYP");
		extlst.add("BEZ");
		extlst.add("PAR");
		extlst.add("HELPID");
		
		/*
		 *  Folgende Attribute MUESSEN vorhanden sein:
		 * 	ext
		 * 	value
		 * 
		 *  Folgende Elemente sind vorgeschrieben (Attribut: ext):
		 * 	"KEY"
		 * 	"TYP"
		 * 	"BEZ"
		 * 	"PAR"
		 */
		while (listE.hasNext())
		{
			Element element = (Element) listE.next();
			
			if (element.getAttribute("ext") == null)
				return "Das Attribut \"ext\" im Column-Element fehlt.";
			
			// Columns other than TYP and GRP need a value attribute. TYP and GRP each have their
			// own branch below.
			if (!element.getAttributeValue("ext").equals("TYP") && !element.getAttributeValue("ext").equals("GRP"))
			{
				if (element.getAttribute("value") == null)
					return "Das Attribut \"value\" im Column-Element fehlt.";
			}
			else if (element.getAttributeValue("ext").equals("TYP"))
			{
				// Wenn ext="TYP" ist, dann müssen folgende Attribute enthalten sein:
				// ext
				// boolean / char / pfad / decimal / waehrung / prozent / key

				// Prüfen, dass nur die obigen 2 Attribute enthalten sind
				List list = element.getAttributes();
				// A TYP column needs at least two attributes, ext plus a type attribute. <Column
				// ext="TYP" decimal="2"/> passes, <Column ext="TYP"/> fails, and several type
				// attributes together are not refused.
				if (list.size() < 2)
					return "Das Column-Element mit dem Attribut ext=\"TYP\" besitzt zu wenige Attribute.";
				
				ListIterator listA = element.getAttributes().listIterator();
				while (listA.hasNext())
				{
					org.jdom.Attribute atr = (org.jdom.Attribute) listA.next();
					
					if (!atr.getName().equals("ext") && !atr.getName().equals("boolean") && !atr.getName().equals("char") && !atr.getName().equals("pfad") 
							&& !atr.getName().equals("decimal") && !atr.getName().equals("waehrung") && !atr.getName().equals("prozent") && !atr.getName().equals("key"))
						return "Das Column-Element mit dem Attribut ext=\"TYP\" enthält überflüssige Attribute.";
				}
			}
			else
			{
				// Wenn ext="GRP" ist, dann müssen folgende Attribute enthalten sein:
				// ext
				// historie

				// Prüfen, dass nur die obigen 2 Attribute enthalten sind
				ListIterator listA = element.getAttributes().listIterator();
				// A GRP column may carry only ext and historie, and historie is not required.
				while (listA.hasNext())
				{
					org.jdom.Attribute atr = (org.jdom.Attribute) listA.next();
					
					if (!atr.getName().equals("ext") && !atr.getName().equals("historie"))
						return "Das Column-Element mit dem Attribut ext=\"GRP\" enthält überflüssige Attribute.";
				}
			}

			if (element.getValue() != null)
			{
				if (!element.getValue().toUpperCase().equals("@@NULL@@"))
					return "Das Column-Element darf keinen Wert besitzen.";			
			}
			
			if (!extlst.contains(element.getAttributeValue("ext")))
				return "Das Column-Element mit dem Attribut ext=\"" + element.getAttributeValue("ext") + "\" ist überflüssig.";
		}
		
		if (XPath.newInstance("//createSteuerparameter/Column[@ext='KEY']").selectNodes(document).listIterator().hasNext() == false)
			return "Es existiert kein Column-Element dessen \"ext\"-Attribut den Wert \"KEY\" besitzt.";

		if (XPath.newInstance("//createSteuerparameter/Column[@ext='TYP']").selectNodes(document).listIterator().hasNext() == false)
			return "Es existiert kein Column-Element dessen \"ext\"-Attribut den Wert \"TYP\" besitzt.";

		if (XPath.newInstance("//createSteuerparameter/Column[@ext='BEZ']").selectNodes(document).listIterator().hasNext() == false)
			return "Es existiert kein Column-Element dessen \"ext\"-Attribut den Wert \"BEZ\" besitzt.";

		if (XPath.newInstance("//createSteuerparameter/Column[@ext='PAR']").selectNodes(document).listIterator().hasNext() == false)
			return "Es existiert kein Column-Element dessen \"ext\"-Attribut den Wert \"PAR\" besitzt.";

		return null;
	}
	
	/**
	 * Two levels are checked. Column children of the record allow only KEY and BEZ and need both.
	 * Every Array child must then hold columns whose ext is GRP, NR, TXT or COL1 to COL15, with
	 * GRP, NR and TXT present in each array.
	 */
	private String verifyCreateSteuerparameterArray(Document document) throws Exception
	{
		ListIterator listE = document.getRootElement().getChildren("Column").listIterator();
		List<String> extlst = new ArrayList<String>();

		extlst.add("KEY");
		extlst.add("BEZ");
		
		/*
		 *  Folgende Attribute MUESSEN vorhanden sein:
		 * 	ext
		 * 	value
		 * 
		 *  Folgende Elemente sind vorgeschrieben (Attribut: ext)
		 * 	"KEY"
		 * 	"BEZ"
		 */
		while (listE.hasNext())
		{
			Element element = (Element) listE.next();
			
			if (element.getAttribute("ext") == null)
				return "Das Attribut \"ext\" im Column-Element fehlt.";
			
			if (element.getAttribute("value") == null)
				return "Das Attribut \"value\" im Column-Element fehlt.";

			if (element.getValue() != null)
			{
				if (!element.getValue().toUpperCase().equals("@@NULL@@"))
					return "Das Column-Element darf keinen Wert besitzen.";			
			}
			
			if (!extlst.contains(element.getAttributeValue("ext")))
				return "Das Column-Element mit dem Attribut ext=\"" + element.getAttributeValue("ext") + "\" ist überflüssig.";
		}
		
		if (XPath.newInstance("//createSteuerparameterArray/Column[@ext='KEY']").selectNodes(document).listIterator().hasNext() == false)
			return "Es existiert kein Column-Element dessen \"ext\"-Attribut den Wert \"KEY\" besitzt.";

		if (XPath.newInstance("//createSteuerparameterArray/Column[@ext='BEZ']").selectNodes(document).listIterator().hasNext() == false)
			return "Es existiert kein Column-Element dessen \"ext\"-Attribut den Wert \"BEZ\" besitzt.";

		// A new ext list is used for the array level. KEY and BEZ are not allowed inside an Array.
		listE = document.getRootElement().getChildren("Array").listIterator();
		extlst = new ArrayList<String>();
		
		extlst.add("GRP");
		extlst.add("NR");
		extlst.add("TXT");
		extlst.add("COL1");
		extlst.add("COL2");
		extlst.add("COL3");
		extlst.add("COL4");
		extlst.add("COL5");
		extlst.add("COL6");
		extlst.add("COL7");
		extlst.add("COL8");
		extlst.add("COL9");
		extlst.add("COL10");
		extlst.add("COL11");
		extlst.add("COL12");
		extlst.add("COL13");
		extlst.add("COL14");
		extlst.add("COL15");

		while (listE.hasNext())
		{
			Element element = (Element) listE.next();
			
			// Every child of an Array is checked as a column, whatever its element name.
			ListIterator itc = element.getChildren().listIterator();
			
			while (itc.hasNext())
			{
				Element itelement = (Element) itc.next();
				
				if (itelement.getAttribute("ext") == null)
					return "Das Attribut \"ext\" im Column-Element fehlt.";
				
				if (itelement.getAttribute("value") == null)
					return "Das Attribut \"value\" im Column-Element fehlt.";

				if (itelement.getValue() != null)
				{
					if (!itelement.getValue().toUpperCase().equals("@@NULL@@"))
						return "Das Column-Element darf keinen Wert besitzen.";			
				}
				
				if (!extlst.contains(itelement.getAttributeValue("ext")))
					return "Das Column-Element mit dem Attribut ext=\"" + itelement.getAttributeValue("ext") + "\" ist überflüssig.";				
			}

			// Each Array becomes its own document, so the queries below see only that array's
			// columns. A record with two arrays needs GRP, NR and TXT in both.
			XMLTools xmltools = new XMLTools();
			Document doc = xmltools.convertToDOM(element);
			
			if (XPath.newInstance("//Array/Column[@ext='GRP']").selectNodes(doc).listIterator().hasNext() == false)
				return "Es existiert kein Column-Element dessen \"ext\"-Attribut den Wert \"GRP\" besitzt.";

			if (XPath.newInstance("//Array/Column[@ext='NR']").selectNodes(doc).listIterator().hasNext() == false)
				return "Es existiert kein Column-Element dessen \"ext\"-Attribut den Wert \"NR\" besitzt.";

			if (XPath.newInstance("//Array/Column[@ext='TXT']").selectNodes(doc).listIterator().hasNext() == false)
				return "Es existiert kein Column-Element dessen \"ext\"-Attribut den Wert \"TXT\" besitzt.";
		}
		
		return null;
	}

	/**
	 * A single array line given as one flat record. Allowed ext values are KEY, GRP, NR, TXT and
	 * COL1 to COL15, with KEY, GRP, NR and TXT required. Only children named Column are checked.
	 */
	private String verifyCreateSteuerparameterArrayEinzelsatz(Document document) throws Exception
	{
		ListIterator listE = document.getRootElement().getChildren("Column").listIterator();
		List<String> extlst = new ArrayList<String>();

		extlst.add("KEY");
		extlst.add("GRP");
		extlst.add("NR");
		extlst.add("TXT");
		extlst.add("COL1");
		extlst.add("COL2");
		extlst.add("COL3");
		extlst.add("COL4");
		extlst.add("COL5");
		extlst.add("COL6");
		extlst.add("COL7");
		extlst.add("COL8");
		extlst.add("COL9");
		extlst.add("COL10");
		extlst.add("COL11");
		extlst.add("COL12");
		extlst.add("COL13");
		extlst.add("COL14");
		extlst.add("COL15");
		
		/*
		 *  Folgende Attribute MUESSEN vorhanden sein:
		 * 	ext
		 * 	value
		 * 
		 *  Folgende Elemente sind vorgeschrieben (Attribut: ext):
		 * 	"KEY"
		 * 	"GRP"
		 * 	"NR"
		 * 	"TXT"
		 */
		while (listE.hasNext())
		{
			Element element = (Element) listE.next();

			if (element.getAttribute("ext") == null)
				return "Das Attribut \"ext\" im Column-Element fehlt.";

			if (element.getAttribute("value") == null)
				return "Das Attribut \"value\" im Column-Element fehlt.";

			if (element.getValue() != null)
			{
				if (!element.getValue().toUpperCase().equals("@@NULL@@"))
					return "Das Column-Element darf keinen Wert besitzen.";			
			}
			
			if (!extlst.contains(element.getAttributeValue("ext")))
				return "Das Column-Element mit dem Attribut ext=\"" + element.getAttributeValue("ext") + "\" ist überflüssig.";
		}
		
		// COL1 to COL15 may all be left out; only the four listed values must occur.
		if (XPath.newInstance("//createSteuerparameterArrayEinzelsatz/Column[@ext='KEY']").selectNodes(document).listIterator().hasNext() == false)
			return "Es existiert kein Column-Element dessen \"ext\"-Attribut den Wert \"KEY\" besitzt.";

		if (XPath.newInstance("//createSteuerparameterArrayEinzelsatz/Column[@ext='GRP']").selectNodes(document).listIterator().hasNext() == false)
			return "Es existiert kein Column-Element dessen \"ext\"-Attribut den Wert \"GRP\" besitzt.";

		if (XPath.newInstance("//createSteuerparameterArrayEinzelsatz/Column[@ext='NR']").selectNodes(document).listIterator().hasNext() == false)
			return "Es existiert kein Column-Element dessen \"ext\"-Attribut den Wert \"NR\" besitzt.";

		if (XPath.newInstance("//createSteuerparameterArrayEinzelsatz/Column[@ext='TXT']").selectNodes(document).listIterator().hasNext() == false)
			return "Es existiert kein Column-Element dessen \"ext\"-Attribut den Wert \"TXT\" besitzt.";
		
		return null;
	}
	
	/**
	 * Allowed ext values are KEY, TYP, BEZ, FMT and HELPID. All but HELPID are required, and every
	 * column needs ext and value.
	 */
	private String verifyCreateFormatsteuersatz(Document document) throws Exception
	{
		ListIterator listE = document.getRootElement().getChildren().listIterator();
		List<String> extlst = new ArrayList<String>();

		extlst.add("KEY");
		extlst.add("TYP");
		extlst.add("BEZ");
		extlst.add("FMT");
		extlst.add("HELPID");
		
		/*
		 *  Folgende Attribute MUESSEN vorhanden sein:
		 * 	ext
		 * 	value
		 * 
		 *  Folgende Elemente sind vorgeschrieben (Attribut: ext):
		 * 	"KEY"
		 * 	"TYP"
		 * 	"BEZ"
		 * 	"FMT"
		 */
		while (listE.hasNext())
		{
			Element element = (Element) listE.next();

			if (element.getAttribute("ext") == null)
				return "Das Attribut \"ext\" im Column-Element fehlt.";

			if (element.getAttribute("value") == null)
				return "Das Attribut \"value\" im Column-Element fehlt.";

			if (element.getValue() != null)
			{
				if (!element.getValue().toUpperCase().equals("@@NULL@@"))
					return "Das Column-Element darf keinen Wert besitzen.";			
			}
			
			if (!extlst.contains(element.getAttributeValue("ext")))
				return "Das Column-Element mit dem Attribut ext=\"" + element.getAttributeValue("ext") + "\" ist überflüssig.";
		}
		
		if (XPath.newInstance("//createFormatsteuersatz/Column[@ext='KEY']").selectNodes(document).listIterator().hasNext() == false)
			return "Es existiert kein Column-Element dessen \"ext\"-Attribut den Wert \"KEY\" besitzt.";

		if (XPath.newInstance("//createFormatsteuersatz/Column[@ext='TYP']").selectNodes(document).listIterator().hasNext() == false)
			return "Es existiert kein Column-Element dessen \"ext\"-Attribut den Wert \"TYP\" besitzt.";

		if (XPath.newInstance("//createFormatsteuersatz/Column[@ext='BEZ']").selectNodes(document).listIterator().hasNext() == false)
			return "Es existiert kein Column-Element dessen \"ext\"-Attribut den Wert \"BEZ\" besitzt.";

		if (XPath.newInstance("//createFormatsteuersatz/Column[@ext='FMT']").selectNodes(document).listIterator().hasNext() == false)
			return "Es existiert kein Column-Element dessen \"ext\"-Attribut den Wert \"FMT\" besitzt.";
		
		return null;
	}

	private String verifyExecuteQuery(Document document) throws Exception
	{
		ListIterator listE = document.getRootElement().getChildren().listIterator();
		
		/*
		 * 	Es darf keinen Wert null besitzen 
		 */
		while (listE.hasNext())
		{
			Element element = (Element) listE.next();

			if ((element.getValue() == null) || (element.getValue().toUpperCase().equals("@@NULL@@")))
				return "Der Wert des Database-Elements darf nicht NULL sein.";
		}
		
		return null;
	}

	/**
	 * Parses the file with a validating SAX parser, so the DOCTYPE written by the caller decides
	 * which DTD applies. Warnings, errors and fatal errors are gathered with their line numbers
	 * into one text, and null is returned only when nothing at all was reported.
	 */
	private String checkDTD(File xmlfile)
	{
		// Declared final so the anonymous handler can append to it. Each report adds two lines:
		// the line number, then the kind and message.
		final StringBuffer sBuffer = new StringBuffer();

		try
		{
			// SAX-ContentHandler definieren		
			DefaultHandler handler = new DefaultHandler()
			{
				// The handlers append and return instead of throwing. Validation errors and
				// warnings are collected, and the parser goes on after them, so one call can
				// report several problems.
				@Override
				public void fatalError(SAXParseException exception) throws SAXException
				{
					sBuffer.append("Zeile: ").append(exception.getLineNumber()).append("\n").append("Schwerer Fehler: ").append(exception.getMessage()).append("\n"); 
				}

				@Override
				public void error(SAXParseException exception) throws SAXParseException 
				{
					sBuffer.append("Zeile: ").append(exception.getLineNumber()).append("\n").append("Fehler: ").append(exception.getMessage()).append("\n"); 
				}

				@Override
				public void warning(SAXParseException exception) throws SAXParseException
				{
					sBuffer.append("Zeile: ").append(exception.getLineNumber()).append("\n").append("Warnung: ").append(exception.getMessage()).append("\n"); 
				}
			};

			// SAX-Parser initialisieren
			SAXParserFactory spf = SAXParserFactory.newInstance();
			// Without this flag the parser checks only well-formedness and ignores the DTD named
			// in the DOCTYPE.
			spf.setValidating(true);
			SAXParser saxParser = spf.newSAXParser();

			// XML-Datei prüfen
			saxParser.parse(xmlfile, handler);			
		}
		catch (ParserConfigurationException e)
		{
			// The cause is shown when there is one. Without it, only the class name and ": " are
			// appended, which still makes the result non-null.
			sBuffer.append(e.getClass().getName()).append(": ").append((e.getCause() == null) ? "" : e.getCause().toString());
		}
		catch (SAXException e)
		{
			sBuffer.append(e.getClass().getName()).append(": ").append((e.getCause() == null) ? "" : e.getCause().toString());
		}
		catch (IOException e)
		{
			// An unreadable file or DTD lands here and is reported the same way as a validation
			// problem.
			sBuffer.append(e.getClass().getName()).append(": ").append((e.getCause() == null) ? "" : e.getCause().toString());
		}

		// Fehlerbuffer zurückgeben
		if (sBuffer.length() == 0)
			return null;
		else
			return sBuffer.toString();
	}
}
