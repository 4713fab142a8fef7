package com.mivorio.cabs.db;

import com.mivorio.cabs.xml.XMLTools;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.List;
import java.util.ListIterator;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.xpath.XPath;

public class DBTools {

  private static Document dpd = null;

  public boolean insertFormatsteuersatz(DBConnection dc, String schema, String _xml)
    throws Exception {

    Statement s = null;
    ResultSet rs = null;

    try {
      XMLTools xt = new XMLTools();
      String formatsteuersatzCount = null;
      String formatsteuersatzInsert = null;
      String formatsteuersatzInsertParameter = null;
      formatsteuersatzCount = ((Element)XPath.newInstance("//Database[@id='" + dc.dbType + "']/CreateFormatsteuersatz/Count").selectSingleNode(dpd)).getValue();
      formatsteuersatzInsert = ((Element)XPath.newInstance("//Database[@id='" + dc.dbType + "']/CreateFormatsteuersatz/Insert").selectSingleNode(dpd)).getValue();
      formatsteuersatzInsertParameter = ((Element)XPath.newInstance("//Database[@id='" + dc.dbType + "']/CreateFormatsteuersatz/InsertParameter").selectSingleNode(dpd)).getValue();

      String xpathQuery = "";
      String key = null;
      String typ = null;
      String beschreibung = null;
      String formatierung = null;
      String helpId = "";  // Attribut (optional)
      Document xpathDocument = xt.convertToDOM(_xml);

      try {
        xpathQuery = "//createFormatsteuersatz/Column[@ext='KEY']";
        key = ((Element) XPath.newInstance(xpathQuery).selectSingleNode(xpathDocument)).getAttributeValue("value");
        xpathQuery = "//createFormatsteuersatz/Column[@ext='TYP']";
        typ = ((Element) XPath.newInstance(xpathQuery).selectSingleNode(xpathDocument)).getAttributeValue("value");
        xpathQuery = "//createFormatsteuersatz/Column[@ext='BEZ']";
        beschreibung = ((Element) XPath.newInstance(xpathQuery).selectSingleNode(xpathDocument)).getAttributeValue("value");
        xpathQuery = "//createFormatsteuersatz/Column[@ext='FMT']";
        formatierung = ((Element) XPath.newInstance(xpathQuery).selectSingleNode(xpathDocument)).getAttributeValue("value");
        // Optional Helpid:
        xpathQuery = "//createFormatsteuersatz/Column[@ext='HELPID']";
        XPath helpidXPath = XPath.newInstance(xpathQuery);
        if (helpidXPath.selectSingleNode(xpathDocument) != null) {
          helpId = ((Element) helpidXPath.selectSingleNode(xpathDocument)).getAttributeValue("value");
        }
      } catch (Exception x) {
        throw new Exception("Fehler bei Formatsteuersatz:\nEs wurden nicht alle benötigten Spaltenwerte angegeben!");
      }

      key = getCleanValue(dc, schema, "XSPAR", "XSPKEY", key);
      typ = getCleanValue(dc, schema, "XXSTRUKTUR", "XXXTYP", typ);
      beschreibung = getCleanValue(dc, schema, "XXSTRUKTUR", "XXXBEZ", beschreibung);
      formatierung = getCleanValue(dc, schema, "XSPAR", "XSPWERT", formatierung);
      helpId = getCleanValue(dc, schema, "XXSTRUKTUR", "XXXHELPID", helpId);

      // Wurde der Formatsteuersatz bereits vorher angelegt?
      String countQuery = formatsteuersatzCount.replaceAll("\\@@Database"  , schema).
							replaceAll("\\@@Suffix"    , getSchemaSuffix(schema)).
							replaceAll("\\@@Key"     , key);
      s = dc.c.createStatement();
      rs = s.executeQuery(countQuery);
      rs.next();
      int count = rs.getInt("WERT");
      rs.close();rs=null;s.close();s=null;
      if (count==0) { // ...nein, also Formatsteuersatz anlegen...
		  String insertFormatsteuersatz = formatsteuersatzInsert.replaceAll("\\@@Database"  , schema).
								replaceAll("\\@@Suffix"    , getSchemaSuffix(schema)).
								replaceAll("\\@@Key"     , key).
								replaceAll("\\@@Typ"     , typ).
								replaceAll("\\@@Bez"     , beschreibung).
								replaceAll("\\@@HelpID"  , helpId);
		if(executeQuery(dc,false,insertFormatsteuersatz)==false) {
			throw new Exception("Fehler beim Anlegen des Formatsteuersatzes");
		}
		
		String insertParameter = formatsteuersatzInsertParameter.replaceAll("\\@@Database"  , schema).
									replaceAll("\\@@Suffix"    , getSchemaSuffix(schema)).
									replaceAll("\\@@Key"     , key).
									replaceAll("\\@@Fmt"     , formatierung);
		
		if(executeQuery(dc,false,insertParameter)==false) {
			throw new Exception("Fehler beim Anlegen des Formatsteuersatzes");
		}
      } else { // ...ja, bereits vorhanden
        return false;
      }
    } catch (Exception e) {
      throw new Exception(e.getMessage());
    } finally {
		try { s.close(); s=null;  } catch (Exception xxx) {}
		try { rs.close(); rs=null;  } catch (Exception xxx) {}
    }
    return true;
  }

  public boolean insertSteuerparameterArrayEinzelsatz(DBConnection dc, String schema, String _xml)
    throws Exception {

    Statement s = null;
    ResultSet rs = null;

    try {
      XMLTools xt = new XMLTools();
      String parameterEinzelsatzArrayCount = null;
      String parameterEinzelsatzArrayInsert = null;
      parameterEinzelsatzArrayCount = ((Element)XPath.newInstance("//Database[@id='" + dc.dbType + "']/CreateSteuerparameterArrayEinzelsatz/Count").selectSingleNode(dpd)).getValue();
      parameterEinzelsatzArrayInsert = ((Element)XPath.newInstance("//Database[@id='" + dc.dbType + "']/CreateSteuerparameterArrayEinzelsatz/InsertParameter").selectSingleNode(dpd)).getValue();

      String xpathQuery = "";
      String schluesselA = null;
      String nullspalteA = null;
      String nullspalteB = null;
      String nullspalteC = null;
      Element[] columnValue = new Element[15];
      Document xpathDocument = xt.convertToDOM(_xml);

      try {
        xpathQuery = "//createSteuerparameterArrayEinzelsatz/Column[@ext='KEY']";
        schluesselA = ((Element) XPath.newInstance(xpathQuery).selectSingleNode(xpathDocument)).getAttributeValue("value");
        xpathQuery = "//createSteuerparameterArrayEinzelsatz/Column[@ext='GRP']";
        nullspalteA = ((Element) XPath.newInstance(xpathQuery).selectSingleNode(xpathDocument)).getAttributeValue("value");
        xpathQuery = "//createSteuerparameterArrayEinzelsatz/Column[@ext='NR']";
        nullspalteB = ((Element) XPath.newInstance(xpathQuery).selectSingleNode(xpathDocument)).getAttributeValue("value");
        xpathQuery = "//createSteuerparameterArrayEinzelsatz/Column[@ext='TXT']";
        nullspalteC = ((Element) XPath.newInstance(xpathQuery).selectSingleNode(xpathDocument)).getAttributeValue("value");
        for (int i=0;i < 15;i++) {
          xpathQuery = "//createSteuerparameterArrayEinzelsatz/Column[@ext='COL" + (i+1) + "']";
          columnValue[i] = (Element) XPath.newInstance(xpathQuery).selectSingleNode(xpathDocument);
        }
      } catch (Exception x) {
        throw new Exception("Fehler bei Einzelsatz für Steuerparameter-Array:\nEs wurden nicht alle benötigten Spaltenwerte angegeben!");
      }

      schluesselA = getCleanValue(dc, schema, "XSPARA", "XSAKEY1", schluesselA);
      nullspalteA = getCleanValue(dc, schema, "XSPARA", "XSAKEY2", nullspalteA);
      nullspalteB = getCleanValue(dc, schema, "XSPARA", "XSANR"   , nullspalteB);
      nullspalteC = getCleanValue(dc, schema, "XSPARA", "XSATEXT" , nullspalteC);
      String[] columnVal = new String[15];
      for (int i=0;i < 15;i++) {
        if (columnValue[i]==null || columnValue[i].getAttribute("value")==null || columnValue[i].getAttributeValue("value").trim().equals("")) {
          columnVal[i] = "''";
        } else {
        	columnVal[i] = columnValue[i].getAttributeValue("value");
        }
		columnVal[i] = getCleanValue(dc, schema, "XSPARA", "XSACOL1", columnVal[i]);
      }

	  // ParameterEinzelsatzArray bereits vorher angelegt?
      String countQuery = parameterEinzelsatzArrayCount.replaceAll("\\@@Database", schema).
								replaceAll("\\@@Suffix"    , getSchemaSuffix(schema)).
								replaceAll("\\@@Key"   , schluesselA).
								replaceAll("\\@@Grp"   , nullspalteA).
								replaceAll("\\@@Nr", nullspalteB);

      s = dc.c.createStatement();
      rs = s.executeQuery(countQuery);
      rs.next();
      
      int count = rs.getInt("WERT");
      
      rs.close();rs=null;s.close();s=null;
      
      if (count==0) { // ...nein, also Parameter/Array anlegen...
        parameterEinzelsatzArrayInsert = parameterEinzelsatzArrayInsert.replaceAll("\\@@Database", schema).
									replaceAll("\\@@Suffix"    , getSchemaSuffix(schema)).
                  replaceAll("\\@@Key"   , schluesselA).
                  replaceAll("\\@@Grp"   , nullspalteA).
                  replaceAll("\\@@Nr", nullspalteB).
                  replaceAll("\\@@Txt", nullspalteC);

        for (int i=0;i<9;i++) {
          parameterEinzelsatzArrayInsert = parameterEinzelsatzArrayInsert.replaceAll("\\@@Column" + (i+1), columnVal[i]);
        }
        for (int i=9;i<15;i++) {
          parameterEinzelsatzArrayInsert = parameterEinzelsatzArrayInsert.replaceAll("\\@@Col" + (i+1), columnVal[i]);
        }
		
		if(executeQuery(dc,false,parameterEinzelsatzArrayInsert)==false) {
			throw new Exception("Fehler beim Anlegen des Einzelsatzes für das Steuerparameter-Array");
		}
      } else { // ...ja, bereits vorhanden
        return false;
      }
    } catch (Exception e) {
      throw new Exception(e.getMessage());
    } finally {
		try { s.close(); s=null;  } catch (Exception xxx) {}
		try { rs.close(); rs=null;  } catch (Exception xxx) {}
    }
    return true;
  }

  public boolean insertSteuerparameterArray(DBConnection dc, String schema, String _xml)
    throws Exception {

    Statement s = null;
    ResultSet rs = null;

    try {
      XMLTools xt = new XMLTools();

      String parameterArrayCount = null;
      String parameterArrayInsert = null;
      String parameterArrayInsertParameter = null;

      parameterArrayCount = ((Element)XPath.newInstance("//Database[@id='" + dc.dbType + "']/CreateSteuerparameterArray/Count").selectSingleNode(dpd)).getValue();
      parameterArrayInsert = ((Element)XPath.newInstance("//Database[@id='" + dc.dbType + "']/CreateSteuerparameterArray/Insert").selectSingleNode(dpd)).getValue();
      parameterArrayInsertParameter = ((Element)XPath.newInstance("//Database[@id='" + dc.dbType + "']/CreateSteuerparameterArray/InsertParameter").selectSingleNode(dpd)).getValue();

      Element eXpath = null;
      String xpathQuery = "";
      String schluesselA = null;
      String nullspalteA = null;
      List subNodes = null;

      Document xpathDocument = xt.convertToDOM(_xml);

      try {
        xpathQuery = "//createSteuerparameterArray/Column[@ext='KEY']";
        schluesselA = ((Element) XPath.newInstance(xpathQuery).selectSingleNode(xpathDocument)).getAttributeValue("value");
        xpathQuery = "//createSteuerparameterArray/Column[@ext='BEZ']";
        nullspalteA = ((Element) XPath.newInstance(xpathQuery).selectSingleNode(xpathDocument)).getAttributeValue("value");
        xpathQuery = "//createSteuerparameterArray/Array";
        subNodes = XPath.newInstance(xpathQuery).selectNodes(xpathDocument);
      } catch (Exception x) {
        throw new Exception("Fehler bei Steuerparameter-Array:\nEs wurden nicht alle benötigten Spaltenwerte angegeben!");
      }

      schluesselA = getCleanValue(dc, schema, "XXSTRUKTUR", "XXXKEY", schluesselA);
      nullspalteA = getCleanValue(dc, schema, "XXSTRUKTUR", "XXXBEZ", nullspalteA);

      // ParameterArray bereits vorher angelegt?
      String countQuery = parameterArrayCount.replaceAll("\\@@Database", schema).
								replaceAll("\\@@Suffix"    , getSchemaSuffix(schema)).
								replaceAll("\\@@Key"   , schluesselA);

      s = dc.c.createStatement();
      rs = s.executeQuery(countQuery);
      rs.next();
      int count = rs.getInt("WERT");
      rs.close();rs=null;s.close();s=null;
      if (count==0) { // ...nein, also Parameter/Array anlegen...
		String insertParameterArray = parameterArrayInsert.replaceAll("\\@@Database", schema).
									replaceAll("\\@@Suffix"    , getSchemaSuffix(schema)).
									replaceAll("\\@@Key", schluesselA).
									replaceAll("\\@@Bez", nullspalteA);
		if(executeQuery(dc,false,insertParameterArray)==false) {
			throw new Exception("Fehler beim Anlegen des Steuerparameter-Arrays");
		}

        ListIterator it = subNodes.listIterator();
        while (it.hasNext()) {
          String parameterInsert = parameterArrayInsertParameter;
          eXpath = (Element) it.next();

          String schluesselB = null;
          String nullspalteB = null;
          String nullspalteC = null;
          String columnVal[] = new String[15];
          Element columnValue[] = new Element[15];

          Document xpathDocumentNode = xt.convertToDOM(eXpath);

          try {
            xpathQuery = "//Array/Column[@ext='GRP']";
            schluesselB = ((Element) XPath.newInstance(xpathQuery).selectSingleNode(xpathDocumentNode)).getAttributeValue("value");
            xpathQuery = "//Array/Column[@ext='NR']";
            nullspalteB = ((Element) XPath.newInstance(xpathQuery).selectSingleNode(xpathDocumentNode)).getAttributeValue("value");
            xpathQuery = "//Array/Column[@ext='TXT']";
            nullspalteC = ((Element) XPath.newInstance(xpathQuery).selectSingleNode(xpathDocumentNode)).getAttributeValue("value");
            for (int i=0;i < 15;i++) {
              xpathQuery = "//Array/Column[@ext='COL" + (i+1) + "']";
              columnValue[i] = (Element) XPath.newInstance(xpathQuery).selectSingleNode(xpathDocumentNode);
            }
          } catch (Exception x) {
            throw new Exception("Fehler bei Steuerparameter-Array:\nEs wurden nicht alle benötigten Spaltenwerte angegeben!");
          }

          schluesselB = getCleanValue(dc, schema, "XSPARA", "XSAKEY2", schluesselB);
          nullspalteB = getCleanValue(dc, schema, "XSPARA", "XSANR"   , nullspalteB);
          nullspalteC = getCleanValue(dc, schema, "XSPARA", "XSATEXT" , nullspalteC);

          for (int i=0;i < 15;i++) {
            if (columnValue[i]==null || columnValue[i].getAttribute("value")==null || columnValue[i].getAttributeValue("value").trim().equals("")) {
              columnVal[i] = "''";
            } else {
              columnVal[i] = columnValue[i].getAttributeValue("value");
            }
			columnVal[i] = getCleanValue(dc, schema, "XSPARA", "XSACOL1", columnVal[i]);
          }

          if (count != 0) {
            return false;
          }

          parameterInsert = parameterInsert.replaceAll("\\@@Database", schema).
								replaceAll("\\@@Suffix"    , getSchemaSuffix(schema)).
								replaceAll("\\@@Key"   , schluesselA).
								replaceAll("\\@@Grp"   , schluesselB).
								replaceAll("\\@@Nr"    , nullspalteB).
								replaceAll("\\@@Txt"   , nullspalteC);

          for (int i=0;i < 9;i++) {
            parameterInsert = parameterInsert.replaceAll("\\@@Column" + (i+1), columnVal[i]);
          }
          for (int i=9;i < 15;i++) {
            parameterInsert = parameterInsert.replaceAll("\\@@Col" + (i+1), columnVal[i]);
          }
		
		if(executeQuery(dc,false,parameterInsert)==false) {
			throw new Exception("Fehler beim Anlegen des Steuerparameter-Arrays");
		}
        }
      } else { // ...ja, bereits vorhanden
        return false;
      }
    } catch (Exception e) {
      throw new Exception(e.getMessage());
    } finally {
		try { s.close(); s=null;  } catch (Exception xxx) {}
		try { rs.close(); rs=null;  } catch (Exception xxx) {}
    }
    return true;
  }


}
