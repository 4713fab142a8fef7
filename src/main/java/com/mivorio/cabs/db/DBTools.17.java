package com.mivorio.cabs.db;

import com.mivorio.cabs.xml.XMLTools;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.ListIterator;
import java.util.regex.Matcher;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.xpath.XPath;

public class DBTools
{
	private static File queryLog;
	private static Document dpd = null;

	private HashMap columnDefs = null;

	private HashMap pkeyDefs = null;

	/**
	 * Trägt den Inhalt des Data-Tags ein.
	 * Liefert false, wenn der Datensatz schon existiert und kein Update gewünscht ist.
	 */
	public boolean insertData(DBConnection dbc, String schemaOrTablespace, String input) throws Exception
	{
		String query = "";

		Statement stmt = null;
		ResultSet rs = null;

		try
		{
			XMLTools xt = new XMLTools();

			// Lade die notwendigen Templates.
			String hauptcountvor = ((Element)XPath.newInstance("//Database[@id='" + dbc.dbType + "']/CreateData/Count/Head").selectSingleNode(dpd)).getValue();

			String spaltenname = ((Element)XPath.newInstance("//Database[@id='" + dbc.dbType + "']/CreateData/Count/Middle").selectSingleNode(dpd)).getValue();

			Document data = xt.convertToDOM(input);

			// Suche und parse das Eintrag - es gibt nur ein einziges.
			Element createData = (Element)XPath.newInstance("//createData").selectSingleNode(data);
			// Den Namen und den Schalter brauchen wir.
			String tableName = createData.getAttributeValue("TableName");
			boolean update = Boolean.parseBoolean(createData.getAttributeValue("update"));

			// Erstelle auch eine Spaltenbeschreibung im DOM-Format
			Document     columnDef = null;
			if (columnDefs.containsKey(tableName))
			{
				columnDef = xt.convertToDOM((Element)columnDefs.get(tableName));
			}
			else
			{
				Element cDefElement = getColumnDef(dbc, schemaOrTablespace, tableName, false);
				columnDefs.put(tableName, cDefElement);
				columnDef = xt.convertToDOM(cDefElement);
			}

			hauptcountvor = hauptcountvor.replaceAll("\\@@Database", schemaOrTablespace);
			hauptcountvor = hauptcountvor.replaceAll("\\@@Suffix", getSchemaSuffix(schemaOrTablespace));
			hauptcountvor = hauptcountvor.replaceAll("\\@@TableName", tableName);

			// Die Kurzbezeichnung sind die ersten drei Zeichen des Namens der ersten Spalte.
			String shortCut = "";
			try
			{
				shortCut =  ((Element)(XPath.newInstance("//ColumnDef/Column[@cnr='1']").selectSingleNode(columnDef))).getAttributeValue("name").substring(0, 3).toUpperCase();
			}
			catch (Exception e)
			{
			}

			// Okay, jetzt untersuche erst einmal anhand der Count-Funktion, ob wir lesen oder schreiben müssen.
			boolean lesen = false;

			// Hole Einträge der Primärschlüsselspalten.
			Element pKeyDef = null;
			if ( pkeyDefs.containsKey(tableName))
			{
				pKeyDef = (Element) pkeyDefs.get(tableName);
			}
			else
			{
				pKeyDef = getPrimaryKeyDef(dbc, schemaOrTablespace, tableName);
				pkeyDefs.put(tableName, pKeyDef);
			}

			String cmpPKNaming = "";

			// 78 = normal, 72 = hauptvorlage, 76 = landesvorlage
			int templateType = 78;

			if ( pKeyDef != null)
			{
				// Überprüfe ob richtige/alle Spalten angegeben sind.
				int pKeySize  = ((Element)(XPath.newInstance("//PrimaryKeyDef").selectSingleNode(xt.convertToDOM(pKeyDef)))).getChildren().size();

				for (int i = 1; i <= pKeySize; i++)
				{
					// Generiere das Count-Statement neu - wir brauchen es für jeden Primärschlüssel.
					String count = new StringBuffer(spaltenname).toString();

					// Expression für pkey-Spaltennummer.
					Element pKeyColApp = (Element)XPath.selectSingleNode(xt.convertToDOM(pKeyDef), "//PrimaryKeyDef/Column[@PKNummer='" + (i) + "']");
					//Jetzt steht darin der Name des Primärschlüssels
					String colName = pKeyColApp.getValue();

					// Durchsuche die Spalten des Inputblockes nach PKs
					ListIterator li = createData.getChildren().listIterator();
					String xmlNR = null;
					while (li.hasNext() )
					{
						Element currentTag = (Element)li.next();

						if (currentTag.getAttributeValue("name").trim().toUpperCase().equals( colName.toUpperCase() ) )
						{
							// Nimm den Wert des Tags als Primärschlüssel
							String columnValue = currentTag.getValue();

							// Unter 'O' wird bei TIMESTAMP alles ab dem Leerzeichen abgeschnitten,
							// unter 'D' wird ins DB2-Format ("yyyy-MM-dd-HH.mm.ss" bzw. "yyyy-MM-dd") umgewandelt.

							// Hole den Datentyp in DBSprache -- brauchen wir gleich
							String colType = ((Element)(XPath.newInstance("//ColumnDef/Column[@name='" + currentTag.getAttributeValue("name").toUpperCase() + "']").selectSingleNode(columnDef))).getAttributeValue("type");

							if (colType.equals("TIMESTAMP"))
							{
								if (dbc.dbType == 'O')
								{
									if (columnValue.trim().indexOf(" ") != -1)
									{
										columnValue = columnValue.trim().substring(0, columnValue.indexOf(" "));
									}
								}

								if (dbc.dbType == 'D')
								{
									try
									{
										if (XTypeToDBType('D', "TIMESTAMP", pKeyColApp.getAttributeValue("name")).equals("TIMESTAMP"))
										{
											DateFormat dfIn = new SimpleDateFormat("dd.MM.yyyy HH:mm:ss");
											Date tmpDate = dfIn.parse(columnValue);
											DateFormat dfOut = new SimpleDateFormat("yyyy-MM-dd-HH.mm.ss");
											columnValue = dfOut.format(tmpDate);
										}
										if (XTypeToDBType('D', "TIMESTAMP", pKeyColApp.getAttributeValue("name")).equals("DATE"))
										{
											DateFormat dfIn = new SimpleDateFormat("dd.MM.yyyy HH:mm:ss");
											Date tmpDate = dfIn.parse(columnValue);
											DateFormat dfOut = new SimpleDateFormat("yyyy-MM-dd");
											columnValue = dfOut.format(tmpDate);
										}
									}
									catch (Exception e)
									{
										throw new Exception("Das Datumsformat hat nicht die Form 'dd.MM.yyyy HH:mm:ss'!");
									}
								}
							}

							// Mache Semikola, Umbruchzeichen und sonstige xml-Zeichen
							// bei Elementen wieder lesbar.
							columnValue = columnValue.replaceAll("\\@@SEMIKOLON@@", ";");
							columnValue = columnValue.replaceAll("\\@@UND@@", "&");
							columnValue = columnValue.replaceAll("\\@@KLAMMERL@@", "<");
							columnValue = columnValue.replaceAll("\\@@KLAMMERR@@", ">");
							columnValue = columnValue.replaceAll("\\@@DHOCHKOMMA@@", "\"");
							columnValue = columnValue.replaceAll("\\@@HOCHKOMMA@@", "'");

							xmlNR = columnValue;

							if (colName.equals(shortCut + "XMNR"))
							{
								xmlNR = getCleanValue(dbc, schemaOrTablespace, tableName, colName, xmlNR);

								// Entscheide anhand von xmlNR, welche Vorlage gilt.
								if (Integer.parseInt(xmlNR) == 0)
								{
									templateType = 72;

									count = ((Element)XPath.newInstance("//Database[@id='" + dbc.dbType + "']/CreateData/Count/hauptvorlage").selectSingleNode(dpd)).getValue();
									count = count.replaceAll("\\@@ShortCut", shortCut);
								}
								else if (Integer.parseInt(xmlNR) > 0 && Integer.parseInt(xmlNR) < 99)
								{
									templateType = 76;

									// Gleiche Vorgehensweise wie 0, aber diesesmal mit anderen Templates.
									count = ((Element)XPath.newInstance("//Database[@id='" + dbc.dbType + "']/CreateData/Count/landesvorlage").selectSingleNode(dpd)).getValue();
									count = count.replaceAll("\\@@ShortCut", shortCut);

									if (dbc.dbType == 'S')
									{
										count = count.replaceAll("\\@@Database", schemaOrTablespace);
									}
									else
									{
										count = count.replaceAll("\\@@Database", schemaOrTablespace);
									}

									count = count.replaceAll("\\@@LKZ", xmlNR);
								}
								else
								{
									templateType = 78;
								}
							}
						}
					}

					if (xmlNR == null)
					{
						if (update)
						{
							// Darf selbstverständlich sein, wenn updated wird.
						}
						else
						{
							// Aber bei einem Insert muss man alle Primärschlüsselspalten angeben.
							throw new Exception("Es wurden für diese Tabelle nicht alle notwendigen Primärschlüsselspalten angegeben");
						}
					}
					else
					{
						// Ergänze nun das ColumnName-Flag und das Value-Flag für diese Primärschlüsselspalte.
						String cleanValue = getCleanValue(dbc, schemaOrTablespace, tableName, colName, xmlNR);
						count = count.replaceAll("\\@@ColumnName", colName);
						count = count.replaceAll("\\@@Value", Matcher.quoteReplacement(cleanValue));

						cmpPKNaming += count;
					}
				}

				if (!cmpPKNaming.equals(""))
				{
					cmpPKNaming = cmpPKNaming.substring(0, cmpPKNaming.lastIndexOf("AND"));
				}

				query = hauptcountvor + cmpPKNaming;

				stmt = dbc.c.createStatement();

				query = query.replace("@@Suffix", getSchemaSuffix(schemaOrTablespace));


				rs = stmt.executeQuery(query);
				rs.next();

				if (!rs.getString("WERT").equals("0"))
				{
					// Okay, dann wissen wir ja, dass der Datensatz schon existiert
					lesen = true;
				}
				rs.close();
				rs = null;
				stmt.close();
				stmt = null;
			}

			if (lesen == true && update == false)
			{
				return false;
			}
			else if (lesen == false) // neuen Satz hinzufügen.
			{
				// Wir brauchen keine Untersuchung, ob es den Eintrag schon gibt, schon klar.
				// Unser Query setzt sich so zusammen:
				String Head = ((Element)XPath.newInstance("//Database[@id='" + dbc.dbType + "']/CreateData/Insert/Head").selectSingleNode(dpd)).getValue();
				String Column = ((Element)XPath.newInstance("//Database[@id='" + dbc.dbType + "']/CreateData/Insert/Column").selectSingleNode(dpd)).getValue();
				String Mid = "";
				String Value = "";
				String Foot = "";

				if (templateType == 78)
				{
					Mid = ((Element)XPath.newInstance("//Database[@id='" + dbc.dbType + "']/CreateData/Insert/normal/Mid").selectSingleNode(dpd)).getValue();
					Value = ((Element)XPath.newInstance("//Database[@id='" + dbc.dbType + "']/CreateData/Insert/normal/Value").selectSingleNode(dpd)).getValue();
					Foot = ((Element)XPath.newInstance("//Database[@id='" + dbc.dbType + "']/CreateData/Insert/normal/Foot").selectSingleNode(dpd)).getValue();
				}

				if (templateType == 72)
				{
					Mid = ((Element)XPath.newInstance("//Database[@id='" + dbc.dbType + "']/CreateData/Insert/hauptvorlage/Mid").selectSingleNode(dpd)).getValue();
					Value = ((Element)XPath.newInstance("//Database[@id='" + dbc.dbType + "']/CreateData/Insert/hauptvorlage/Value").selectSingleNode(dpd)).getValue();
					Foot = ((Element)XPath.newInstance("//Database[@id='" + dbc.dbType + "']/CreateData/Insert/hauptvorlage/Foot").selectSingleNode(dpd)).getValue();
				}

				if (templateType == 76)
				{
					Mid = ((Element)XPath.newInstance("//Database[@id='" + dbc.dbType + "']/CreateData/Insert/landesvorlage/Mid").selectSingleNode(dpd)).getValue();
					Value = ((Element)XPath.newInstance("//Database[@id='" + dbc.dbType + "']/CreateData/Insert/landesvorlage/Value").selectSingleNode(dpd)).getValue();
					Foot = ((Element)XPath.newInstance("//Database[@id='" + dbc.dbType + "']/CreateData/Insert/landesvorlage/Foot").selectSingleNode(dpd)).getValue();
				}

				// Als Beispiel.
				//  INSERT INTO @@Database.@@TableName (
				//		@@ColumnName,
				//		@@ColumnName,
				//		@@ColumnName
				//	) VALUES (
				//		@@Value,
				//		@@Value,
				//		@@Value
				//  );

				// Gehe nun das XML-Tag durch und fülle die Spalten- und Werteliste.
				ListIterator li = createData.getChildren().listIterator();

				String cname = "";
				String vname = "";

				// Bei LOBs merken wir uns Spaltenname, Typ und Wert.
				ArrayList lobCols = new ArrayList();

				while (li.hasNext() )
				{
					String tmpCol = new StringBuffer(Column).toString();
					String tmpVal = new StringBuffer(Value).toString();

					Element currentTag = (Element)li.next();

					tmpCol = tmpCol.replaceAll("\\@@ColumnName", currentTag.getAttributeValue("name"));

					String tmpval = "";

					if (!currentTag.getValue().equals("@@NULL@@"))
					{
						tmpval = currentTag.getValue();

						// Zuerst klären wir das Datentypproblem:
						String colType = ((Element)(XPath.newInstance("//ColumnDef/Column[@name='" + currentTag.getAttributeValue("name").toUpperCase() + "']").selectSingleNode(columnDef))).getAttributeValue("type");
						if (colType.equals("TIMESTAMP"))
						{
							// Unter 'O' wird alles ab dem Leerzeichen abgeschnitten.
							if (dbc.dbType == 'O')
							{
								if (tmpval.trim().indexOf(" ") != -1)
								{
									tmpval = tmpval.trim().substring(0, tmpval.indexOf(" "));
								}
							}

							// Unter 'D' Konvertierung ins DB2-Format.
							if (dbc.dbType == 'D')
							{
								try
								{
									if (XTypeToDBType('D', "TIMESTAMP", currentTag.getAttributeValue("name")).equals("TIMESTAMP"))
									{
										DateFormat dfIn = new SimpleDateFormat("dd.MM.yyyy HH:mm:ss");
										Date tmpDate = dfIn.parse(tmpval);
										DateFormat dfOut = new SimpleDateFormat("yyyy-MM-dd-HH.mm.ss");
										tmpval = dfOut.format(tmpDate);
									}
									if (XTypeToDBType('D', "TIMESTAMP", currentTag.getAttributeValue("name")).equals("DATE"))
									{
										DateFormat dfIn = new SimpleDateFormat("dd.MM.yyyy HH:mm:ss");
										Date tmpDate = dfIn.parse(tmpval);
										DateFormat dfOut = new SimpleDateFormat("yyyy-MM-dd");
										tmpval = dfOut.format(tmpDate);
									}
								}
								catch (Exception e)
								{
									throw new Exception("Das Datumsformat des Feldes '" + currentTag.getAttributeValue("name") + "' hat nicht die Form 'dd.MM.yyyy HH:mm:ss'!");
								}
							}
						}
						else if ((colType.equals("CLOB") && dbc.dbType != 'O') || colType.equals("BLOB"))
						{
							// BLOBs und, außer unter 'O', CLOBs werden nach dem Insert
							// über UpdateLOB geschrieben.
							String[] lobArgs = {currentTag.getAttributeValue("name"), colType, tmpval};
							lobCols.add(lobArgs);

							// Vorerst nur einen Whitespace als Platzhalter eintragen.
							tmpval = " ";
						}

						// Mache Semikola, Umbruchzeichen und sonstige xml-Zeichen
						// bei Elementen wieder lesbar.
						tmpval = tmpval.replaceAll("\\@@SEMIKOLON@@", ";");
						tmpval = tmpval.replaceAll("\\@@UND@@", "&");
						tmpval = tmpval.replaceAll("\\@@KLAMMERL@@", "<");
						tmpval = tmpval.replaceAll("\\@@KLAMMERR@@", ">");
						tmpval = tmpval.replaceAll("\\@@DHOCHKOMMA@@", "\"");
						tmpval = tmpval.replaceAll("\\@@HOCHKOMMA@@", "'");

						tmpval = getCleanValue(dbc, schemaOrTablespace, tableName, currentTag.getAttributeValue("name"), tmpval);

						// Okay, wenn wir Hauptlandsvorlage reinschreiben wollen,
						// müssen wir dieses Feld durch die LandesnummerID ersetzen!
						if (templateType == 72 || templateType == 76)
						{
							if (currentTag.getAttributeValue("name").toUpperCase().equals(shortCut+"XMNR"))
							{
								// Da hinten dran noch anhängen beim Fuß
								Foot = Foot.replaceAll("\\@@LKZ", tmpval);
								tmpval = "xxmnr";
							}
						}
					}
					else
					{
						tmpval = "null";
					}

					tmpVal = tmpVal.replaceAll("\\@@Value", tmpval);

					cname = cname+tmpCol;
					vname = vname+tmpVal;
				}

				if (!cname.equals(""))
				{
					cname = cname.substring(0, cname.lastIndexOf(","));
				}

				if (!vname.equals(""))
				{
					vname = vname.substring(0, vname.lastIndexOf(","));
				}

				// Baue Anhang des Query
				Head = Head.replaceAll("\\@@Database", schemaOrTablespace);
				Head = Head.replaceAll("\\@@TableName", tableName);

				// Für alle Datenbanktypen gleich.
				if (dbc.dbType == 'S')
				{
					Foot = Foot.replaceAll("\\@@Database", schemaOrTablespace);
				}
				else
				{
					Foot = Foot.replaceAll("\\@@Database", schemaOrTablespace);
				}

				// Baue Gesamtquery zusammen
				query = Head + cname + Mid + vname + Foot;

				query = query.replace("@@Suffix", getSchemaSuffix(schemaOrTablespace));

				if (!executeQuery(dbc, false, query))
				{
					throw new Exception("Fehler beim Anlegen des Datensatzes.");
				}

				// UpdateLOB beginnen
				for (int i = 0; i < lobCols.size(); i++)
				{
					// Hole den Datensatz mit den LOB-Spalten.

					String selectLOB = ((Element)XPath.newInstance("//Database[@id='" + dbc.dbType + "']/SelectLOB").selectSingleNode(dpd)).getValue();

					selectLOB = selectLOB.replaceAll("\\@@Database",  schemaOrTablespace);
					selectLOB = selectLOB.replaceAll("\\@@TableName", tableName);
					selectLOB = selectLOB.replaceAll("\\@@PrimCols", cmpPKNaming);

					stmt  = dbc.c.createStatement();
					rs = stmt.executeQuery(selectLOB);
					rs.next();

					// für LOBs dies noch übersetzen bzw. umformatieren..
					((String[])lobCols.get(i))[2] =	((String[])lobCols.get(i))[2].replaceAll("\\@@SEMIKOLON@@", ";");
					((String[])lobCols.get(i))[2] =	((String[])lobCols.get(i))[2].replaceAll("\\@@UND@@", "&");
					((String[])lobCols.get(i))[2] =	((String[])lobCols.get(i))[2].replaceAll("\\@@KLAMMERL@@", "<");
					((String[])lobCols.get(i))[2] =	((String[])lobCols.get(i))[2].replaceAll("\\@@KLAMMERR@@", ">");
					((String[])lobCols.get(i))[2] =	((String[])lobCols.get(i))[2].replaceAll("\\@@DHOCHKOMMA@@", "\"");
					((String[])lobCols.get(i))[2] =	((String[])lobCols.get(i))[2].replaceAll("\\@@HOCHKOMMA@@", "'");

					((String[])lobCols.get(i))[2] = getCleanValue(dbc, schemaOrTablespace, tableName, ((String[])lobCols.get(i))[0], ((String[])lobCols.get(i))[2]);

					if (((String[])lobCols.get(i))[2].length() >= 2)
					{
						// Entferne die Hochkommas am Anfang und Ende.
						if (((String[])lobCols.get(i))[2].charAt(0) == '\'')
						{
							((String[])lobCols.get(i))[2] = ((String[])lobCols.get(i))[2].substring(1);
						}

						if (((String[])lobCols.get(i))[2].charAt(((String[])lobCols.get(i))[2].length() - 1) == '\'')
						{
							((String[])lobCols.get(i))[2] = ((String[])lobCols.get(i))[2].substring(0, ((String[])lobCols.get(i))[2].length() - 1);
						}
					}

					// Prepare Statement enthält SQL für Lob. Mache Platzhalterersetzung.
					String prepQuery = ((Element)XPath.newInstance("//Database[@id='" + dbc.dbType + "']/UpdateLOB").selectSingleNode(dpd)).getValue();
					prepQuery = prepQuery.replaceAll("\\@@Database",  schemaOrTablespace);
					prepQuery = prepQuery.replaceAll("\\@@TableName", tableName);
					prepQuery = prepQuery.replaceAll("\\@@FieldName", ((String[])lobCols.get(i))[0]);
					prepQuery = prepQuery.replaceAll("\\@@PrimCols", cmpPKNaming);

					PreparedStatement stmt2 = null;

					try
					{
						stmt2 = dbc.c.prepareStatement(prepQuery);

						// Je nach LOB-Typ füllen
						if ( ((String[])lobCols.get(i))[1].equals("BLOB") )
						{
							// Hole den BLOB aus dem ResultSet.
							Blob b = rs.getBlob( ((String[])lobCols.get(i))[0]);

							b.setBytes(1, ((String[])lobCols.get(i))[2].getBytes() );

							stmt2.setBlob(1, b);
							stmt2.executeQuery();
							stmt2.close();
						}
						else
						{
							// Hole den CLOB aus dem ResultSet.
							Clob c = rs.getClob( ((String[])lobCols.get(i))[0]);

							c.setString(1, ((String[])lobCols.get(i))[2]);

							stmt2.setClob(1, c);
							stmt2.executeUpdate();
							stmt2.close();
						}
					}
					finally
					{
						try { stmt2.close(); } catch (Exception e) {}
					}

					rs.close();
					rs = null;
					stmt.close();
					stmt = null;
				}
			}
			else
			{
				// Aktualisiere diesen Satz.
				String Head = ((Element)XPath.newInstance("//Database[@id='" + dbc.dbType + "']/CreateData/Update/Head").selectSingleNode(dpd)).getValue();
				String Column = ((Element)XPath.newInstance("//Database[@id='" + dbc.dbType + "']/CreateData/Update/Column").selectSingleNode(dpd)).getValue();
				String Mid = ((Element)XPath.newInstance("//Database[@id='" + dbc.dbType + "']/CreateData/Update/Mid").selectSingleNode(dpd)).getValue();


				// Gehe nun das XML-Tag durch und fülle die Spaltenliste mit Inhalt.
				ListIterator li = createData.getChildren().listIterator();

				String cname = "";

				// Bei LOBs merken wir uns Spaltenname, Typ und Wert.
				ArrayList lobCols = new ArrayList();

				while (li.hasNext() )
				{
					String tmpColz = new StringBuffer(Column).toString();

					Element currentTag = (Element)li.next();

					// Die Landesnummer wird bei Haupt- und Landesvorlagen nicht aktualisiert.
					if (templateType == 72 || templateType == 76)
					{
						if (currentTag.getAttributeValue("name").toUpperCase().equals(shortCut+"XMNR"))
						{
							continue;
						}
					}

					tmpColz = tmpColz.replaceAll("\\@@ColumnName", currentTag.getAttributeValue("name"));

					String tmpval = "";

					if (!currentTag.getValue().equals("@@NULL@@"))
					{
						tmpval = currentTag.getValue();

						// Zuerst klären wir das Datentypproblem:
						String colType = ((Element)(XPath.newInstance("//ColumnDef/Column[@name='" + currentTag.getAttributeValue("name").toUpperCase() + "']").selectSingleNode(columnDef))).getAttributeValue("type");

						if (colType.equals("TIMESTAMP"))
						{
							// Unter 'O' wird alles ab dem Leerzeichen abgeschnitten.
							if (dbc.dbType == 'O')
							{
								if (tmpval.trim().indexOf(" ") != -1)
								{
									tmpval = tmpval.trim().substring(0, tmpval.indexOf(" "));
								}
							}

							// Unter 'D' Konvertierung ins DB2-Format.
							if (dbc.dbType == 'D')
							{
								try
								{
									if (XTypeToDBType('D', "TIMESTAMP", currentTag.getAttributeValue("name")).equals("TIMESTAMP"))
									{
										DateFormat dfIn = new SimpleDateFormat("dd.MM.yyyy HH:mm:ss");
										Date tmpDate = dfIn.parse(tmpval);
										DateFormat dfOut = new SimpleDateFormat("yyyy-MM-dd-HH.mm.ss");
										tmpval = dfOut.format(tmpDate);
									}

									if (XTypeToDBType('D', "TIMESTAMP", currentTag.getAttributeValue("name")).equals("DATE"))
									{
										DateFormat dfIn = new SimpleDateFormat("dd.MM.yyyy HH:mm:ss");
										Date tmpDate = dfIn.parse(tmpval);
										DateFormat dfOut = new SimpleDateFormat("yyyy-MM-dd");
										tmpval = dfOut.format(tmpDate);
									}
								}
								catch (Exception e)
								{
									throw new Exception("Das Datumsformat des Feldes '" + currentTag.getAttributeValue("name") + "' hat nicht die Form 'dd.MM.yyyy HH:mm:ss'!");
								}
							}
						}
						else if ((colType.equals("CLOB") && dbc.dbType != 'O') || colType.equals("BLOB"))
						{
							// BLOBs und, außer unter 'O', CLOBs werden nach dem Update
							// über UpdateLOB geschrieben.
							String[] lobArgs = {currentTag.getAttributeValue("name"), colType, tmpval};
							lobCols.add(lobArgs);

							// Vorerst nur einen Whitespace als Platzhalter eintragen.
							tmpval = " ";
						}

						// Mache Semikola, Umbruchzeichen und sonstige xml-Zeichen
						// bei Elementen wieder lesbar.
						tmpval = tmpval.replaceAll("\\@@SEMIKOLON@@", ";");
						tmpval = tmpval.replaceAll("\\@@UND@@", "&");
						tmpval = tmpval.replaceAll("\\@@KLAMMERL@@", "<");
						tmpval = tmpval.replaceAll("\\@@KLAMMERR@@", ">");
						tmpval = tmpval.replaceAll("\\@@DHOCHKOMMA@@", "\"");
						tmpval = tmpval.replaceAll("\\@@HOCHKOMMA@@", "'");

						tmpval = getCleanValue(dbc, schemaOrTablespace, tableName, currentTag.getAttributeValue("name"), tmpval);
					}
					else
					{
						tmpval = "null";
					}

					tmpColz = tmpColz.replaceAll("\\@@Value", tmpval);
					cname = cname+tmpColz;
				}

				if (!cname.equals(""))
				{
					cname = cname.substring(0, cname.lastIndexOf(","));
				}

				// Baue Anhang des Query #1
				Head = Head.replaceAll("\\@@Database", schemaOrTablespace);
				Head = Head.replaceAll("\\@@TableName", tableName);

				// Baue Gesamtquery zusammen
				query = Head + cname + Mid + cmpPKNaming;

				query = query.replace("@@Suffix", getSchemaSuffix(schemaOrTablespace));

				if (!executeQuery(dbc, false, query))
				{
					throw new Exception("Fehler beim Anlegen des Datensatzes");
				}

				// UpdateLOB beginnen
				for (int i = 0; i < lobCols.size(); i++)
				{
					// Hole den Datensatz mit den LOB-Spalten.

					String selectLOB = ((Element)XPath.newInstance("//Database[@id='" + dbc.dbType + "']/SelectLOB").selectSingleNode(dpd)).getValue();

					selectLOB = selectLOB.replaceAll("\\@@Database",  schemaOrTablespace);
					selectLOB = selectLOB.replaceAll("\\@@TableName", tableName);
					selectLOB = selectLOB.replaceAll("\\@@PrimCols", cmpPKNaming);

					stmt  = dbc.c.createStatement();
					rs = stmt.executeQuery(selectLOB);
					rs.next();

					// für LOBs dies noch übersetzen bzw. umformatieren..
					((String[])lobCols.get(i))[2] =	((String[])lobCols.get(i))[2].replaceAll("\\@@SEMIKOLON@@", ";");
					((String[])lobCols.get(i))[2] =	((String[])lobCols.get(i))[2].replaceAll("\\@@UND@@", "&");
					((String[])lobCols.get(i))[2] =	((String[])lobCols.get(i))[2].replaceAll("\\@@KLAMMERL@@", "<");
					((String[])lobCols.get(i))[2] =	((String[])lobCols.get(i))[2].replaceAll("\\@@KLAMMERR@@", ">");
					((String[])lobCols.get(i))[2] =	((String[])lobCols.get(i))[2].replaceAll("\\@@DHOCHKOMMA@@", "\"");
					((String[])lobCols.get(i))[2] =	((String[])lobCols.get(i))[2].replaceAll("\\@@HOCHKOMMA@@", "'");

					((String[])lobCols.get(i))[2] = getCleanValue(dbc, schemaOrTablespace, tableName, ((String[])lobCols.get(i))[0], ((String[])lobCols.get(i))[2]);

					if (((String[])lobCols.get(i))[2].length() >= 2)
					{

						// Entferne die Hochkommas am Anfang und Ende.
						if (((String[])lobCols.get(i))[2].charAt(0) == '\'')
						{
							((String[])lobCols.get(i))[2] = ((String[])lobCols.get(i))[2].substring(1);
						}

						if (((String[])lobCols.get(i))[2].charAt(((String[])lobCols.get(i))[2].length() - 1) == '\'')
						{
							((String[])lobCols.get(i))[2] = ((String[])lobCols.get(i))[2].substring(0, ((String[])lobCols.get(i))[2].length() - 1);
						}
					}

					// Prepare Statement enthält SQL für Lob. Mache Platzhalterersetzung.
					String prepQuery = ((Element)XPath.newInstance("//Database[@id='" + dbc.dbType + "']/UpdateLOB").selectSingleNode(dpd)).getValue();
					prepQuery = prepQuery.replaceAll("\\@@Database",  schemaOrTablespace);
					prepQuery = prepQuery.replaceAll("\\@@TableName", tableName);
					prepQuery = prepQuery.replaceAll("\\@@FieldName", ((String[])lobCols.get(i))[0]);
					prepQuery = prepQuery.replaceAll("\\@@PrimCols", cmpPKNaming);

					PreparedStatement stmt2 = null;

					try
					{
						stmt2 = dbc.c.prepareStatement(prepQuery);

						// Je nach LOB-Typ füllen
						if ( ((String[])lobCols.get(i))[1].equals("BLOB") )
						{
							// Hole den BLOB aus dem ResultSet.
							Blob b = rs.getBlob( ((String[])lobCols.get(i))[0]);
							b.setBytes(1, ((String[])lobCols.get(i))[2].getBytes() );

							stmt2.setBlob(1, b);
							stmt2.executeUpdate();
							stmt2.close();
						}
						else
						{
							// Hole den CLOB aus dem ResultSet.
							Clob c = rs.getClob( ((String[])lobCols.get(i))[0]);

							c.setString(1, ((String[])lobCols.get(i))[2]);

							stmt2.setClob(1, c);
							stmt2.executeUpdate();
							stmt2.close();
						}
					}
					finally
					{
						try { stmt2.close(); } catch (Exception e) {}
					}

					rs.close();
					rs = null;

					stmt.close();
					stmt = null;
				}
			}
		}
		catch (SQLException sqle)
		{
			// Fehler ins Query-Log schreiben.

			if (!queryLog.getParentFile().exists() || !queryLog.getParentFile().isDirectory())
			{
				queryLog.getParentFile().mkdirs();
			}

			FileWriter fw = new FileWriter(queryLog, true);
			String ex = "";

			BufferedWriter out = new BufferedWriter(fw);
			out.write("<FEHLER SQLException>\n\n");
			out.write(sqle.getLocalizedMessage());
			out.write(query + ((char)dbc.dbType == 'S' ? "\n" : ""));
			out.write(ex);
			out.write("</FEHLER>");
			out.write("\n\n");
			out.close();
		}
		catch (JDOMException jdome)
		{
			// Fehler ins Query-Log schreiben.

			if (!queryLog.getParentFile().exists() || !queryLog.getParentFile().isDirectory())
			{
				queryLog.getParentFile().mkdirs();
			}

			FileWriter fw = new FileWriter(queryLog, true);
			String ex = "";

			BufferedWriter out = new BufferedWriter(fw);
			out.write("<FEHLER JDOMException>\n\n");
			out.write(jdome.getLocalizedMessage());
			out.write(query + ((char)dbc.dbType == 'S' ? "\n" : ""));
			out.write(ex);
			out.write("</FEHLER>");
			out.write("\n\n");
			out.close();
		}
		finally
		{
			// Ressourcen schließen.
			try { rs.close(); rs = null; } catch (Exception e) {}
			try { stmt.close(); stmt = null; } catch (Exception e) {}
		}

		return true;
	}
}
