package com.mivorio.cabs.db;

import com.mivorio.cabs.xml.XMLTools;
import java.sql.ResultSet;
import java.sql.Statement;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.xpath.XPath;

public class DBTools {
  private static Document dpd = null;
  /**
   * Führt einen Insert von Berechtigung und Bildschirmtext aus
   *
   * @param dc : Verbindungsstruktur
   * @param schema : zu befüllendes Schema
   * @param xml : Struktur-Element
   * @return true : alles ok
   * @throws Exception : alles nicht ok
   */
  public boolean insertBerechtigungMitBildschirmtext(DBConnection dc, String schema, String xml) throws Exception {
    boolean retVal = false;
    Statement s = null;
    ResultSet r = null;
    String suffix = getSchemaSuffix(schema);
    int count = 0;
    
    try {
      XMLTools xt = new XMLTools();
      String queryCount = ((Element)XPath.newInstance("//Database[@id='" + dc.dbType + "']/CreateBerechtigungMitBildschirmtext/Count").selectSingleNode(dpd)).getValue();
      String queryInsert = ((Element)XPath.newInstance("//Database[@id='" + dc.dbType + "']/CreateBerechtigungMitBildschirmtext/Insert").selectSingleNode(dpd)).getValue();
      String queryInsertKopieren = ((Element)XPath.newInstance("//Database[@id='" + dc.dbType + "']/CreateBerechtigungMitBildschirmtext/InsertWithCopy").selectSingleNode(dpd)).getValue();
      String queryInsertTexte = ((Element)XPath.newInstance("//Database[@id='" + dc.dbType + "']/CreateBerechtigungMitBildschirmtext/InsertParameter").selectSingleNode(dpd)).getValue();
      
      String key = "";
      String ckey = "";
      String typ = "";
      String bez = "";
      String txt = "";
      String ktxt = "";
      String helpId = "";
      
      Element ckeyEl = null;
      Element typEl = null;
      Element tmpEl = null;
      
      Document tmpDoc = xt.convertToDOM(xml);
      
      try {
        key = ((Element)XPath.newInstance("//createBerechtigungMitBildschirmtext/Column[@ext='KEY']").selectSingleNode(tmpDoc)).getAttributeValue("value");
        ckeyEl = ((Element)XPath.newInstance("//createBerechtigungMitBildschirmtext/Column[@ext='CKEY']").selectSingleNode(tmpDoc));
        typEl = ((Element)XPath.newInstance("//createBerechtigungMitBildschirmtext/Column[@ext='TYP']").selectSingleNode(tmpDoc));
        bez = ((Element)XPath.newInstance("//createBerechtigungMitBildschirmtext/Column[@ext='BEZ']").selectSingleNode(tmpDoc)).getAttributeValue("value");
        txt = ((Element)XPath.newInstance("//createBerechtigungMitBildschirmtext/Column[@ext='TXT']").selectSingleNode(tmpDoc)).getAttributeValue("value");
        tmpEl = ((Element)XPath.newInstance("//createBerechtigungMitBildschirmtext/Column[@ext='KTXT']").selectSingleNode(tmpDoc));
        XPath helpIdPath = XPath.newInstance("//createBerechtigungMitBildschirmtext/Column[@ext='HELPID']");
        if(helpIdPath.selectSingleNode(tmpDoc) != null)
          helpId = ((Element)helpIdPath.selectSingleNode(tmpDoc)).getAttributeValue("value");
      } catch(Exception mye) {
        throw new Exception("Fehler bei StrukturElement:\nEs wurden nicht alle benötigten Spaltenwerte angegeben!");
      }
      
      key = getCleanValue(dc, schema, "XXSTRUKTUR", "XXXKEY", key);
      bez = getCleanValue(dc, schema, "XXSTRUKTUR", "XXXBEZ", bez);
      txt = getCleanValue(dc, schema, "XSPAR", "XSPWERT", txt);
      helpId = getCleanValue(dc, schema, "XXSTRUKTUR", "XXXHELPID", helpId);
      
      if(ckeyEl != null && ckeyEl.getAttribute("value") != null && !ckeyEl.getAttributeValue("value").trim().equals(""))
        ckey = ckeyEl.getAttributeValue("value");
      else ckey = "''";
      
      ckey = getCleanValue(dc, schema, "XXBER", "XXBKEY", ckey);
      
      if(typEl != null && typEl.getAttribute("kurztext") != null && typEl.getAttributeValue("kurztext").toUpperCase().equals("TRUE"))
        typ = "'LK'";
      else typ = "'L'";
      
      typ = getCleanValue(dc, schema, "XXSTRUKTUR", "XXXTYP", typ);
      
      ktxt = "";
      
      if(tmpEl != null && tmpEl.getAttribute("value") != null && !tmpEl.getAttributeValue("value").equals(""))
        ktxt = tmpEl.getAttributeValue("value");
      else
        ktxt = "''";
      
      ktxt = getCleanValue(dc, schema, "XSPAR", "XSPMZF", ktxt);
      
      queryCount = queryCount.replaceAll("\\@@Database", schema);
      queryCount = queryCount.replaceAll("\\@@Key", key);
      queryCount = queryCount.replaceAll("\\@@Suffix", suffix);
      s = dc.c.createStatement();
      r = s.executeQuery(queryCount);
      
      r.next();
      
      count = r.getInt("WERT");
      
      r.close();
      r = null;
      s.close();
      s = null;
      
      if(count == 0) {
        queryInsert = queryInsert.replaceAll("\\@@Database", schema);
        queryInsert = queryInsert.replaceAll("\\@@Key", key);
        queryInsert = queryInsert.replaceAll("\\@@Typ", typ);
        queryInsert = queryInsert.replaceAll("\\@@Bez", bez);
        queryInsert = queryInsert.replaceAll("\\@@HelpID", helpId);
        queryInsert = queryInsert.replaceAll("\\@@Suffix", suffix);
        if(executeQuery(dc, false, queryInsert)) {
          queryInsertKopieren = queryInsertKopieren.replaceAll("\\@@Database", schema);
          queryInsertKopieren = queryInsertKopieren.replaceAll("\\@@Key", key);
          queryInsertKopieren = queryInsertKopieren.replaceAll("\\@@CKey", ckey);
          queryInsertKopieren = queryInsertKopieren.replaceAll("\\@@Suffix", suffix);
          
          if(executeQuery(dc, false, queryInsertKopieren)) {
            queryInsertTexte = queryInsertTexte.replaceAll("\\@@Database", schema);
            queryInsertTexte = queryInsertTexte.replaceAll("\\@@Key", key);
            queryInsertTexte = queryInsertTexte.replaceAll("\\@@Txt", txt);
            queryInsertTexte = queryInsertTexte.replaceAll("\\@@KTxt", ktxt);
            queryInsertTexte = queryInsertTexte.replaceAll("\\@@Suffix", suffix);
            
            if(executeQuery(dc, false, queryInsertTexte)) {
              retVal = true;
            } else throw new Exception("Fehler beim Anlegen des Bildschirmtextes");
          } else throw new Exception("Fehler beim Kopieren der Berechtigung");
        } else throw new Exception("Fehler beim Anlegen der Berechtigung");
      }
    } catch(Exception ex) {
      throw new Exception(ex.getMessage());
    } finally {
      try {
        s.close();
        s = null;
      } catch(Exception e) {}
      try {
        r.close();
        r = null;
      } catch(Exception e) {}
    }
    
    return retVal;
  }
  
  
  /**
   * Führt einen Insert einer Berechtigung aus
   *
   * @param dc : Verbindungsstruktur
   * @param schema : zu befüllendes Schema
   * @param xml : Struktur-Element
   * @return true : alles ok
   * @throws Exception : alles nicht ok
   */
  public boolean insertBerechtigung(DBConnection dc, String schema, String xml) throws Exception {
    boolean retVal = false;
    Statement s = null;
    ResultSet r = null;
    String suffix = getSchemaSuffix(schema);
    int count = 0;
    
    try {
      XMLTools xt = new XMLTools();
      String queryCount = ((Element)XPath.newInstance("//Database[@id='" + dc.dbType + "']/CreateBerechtigung/Count").selectSingleNode(dpd)).getValue();
      String queryInsert = ((Element)XPath.newInstance("//Database[@id='" + dc.dbType + "']/CreateBerechtigung/Insert").selectSingleNode(dpd)).getValue();
      String queryInsertKopieren = ((Element)XPath.newInstance("//Database[@id='" + dc.dbType + "']/CreateBerechtigung/InsertWithCopy").selectSingleNode(dpd)).getValue();
      
      String key = "";
      String ckey = "";
      String grp = "";
      String bez = "";
      
      Element ckeyEl = null;
      Element tmpEl = null;
      
      Document tmpDoc = xt.convertToDOM(xml);
      
      try {
        key = ((Element)XPath.newInstance("//createBerechtigung/Column[@ext='KEY']").selectSingleNode(tmpDoc)).getAttributeValue("value");
        ckeyEl = ((Element)XPath.newInstance("//createBerechtigung/Column[@ext='CKEY']").selectSingleNode(tmpDoc));
        tmpEl = ((Element)XPath.newInstance("//createBerechtigung/Column[@ext='GRP']").selectSingleNode(tmpDoc));
        bez = ((Element)XPath.newInstance("//createBerechtigung/Column[@ext='BEZ']").selectSingleNode(tmpDoc)).getAttributeValue("value");
      } catch(Exception mye) {
        throw new Exception("Fehler bei StrukturElement:\nEs wurden nicht alle benötigten Spaltenwerte angegeben!");
      }
      
      key = getCleanValue(dc, schema, "XXSTRUKTUR", "XXXKEY", key);
      bez = getCleanValue(dc, schema, "XXSTRUKTUR", "XXXBEZ", bez);
      
      if(ckeyEl != null && ckeyEl.getAttribute("value") != null && !ckeyEl.getAttributeValue("value").trim().equals(""))
        ckey = ckeyEl.getAttributeValue("value");
      else ckey = "''";
      
      ckey = getCleanValue(dc, schema, "XXBER", "XXBKEY", ckey);
      
      grp = "";
      
      if(tmpEl != null && tmpEl.getAttribute("kennung") != null && !tmpEl.getAttributeValue("kennung").trim().equals("")) {
        if(tmpEl.getAttributeValue("kennung").toUpperCase().equals("PROGRAMM"))
          grp = grp + "P"; // Kennung 'P'
        else if(tmpEl.getAttributeValue("kennung").toUpperCase().equals("MODUL"))
          grp = grp + "M"; // Kennung 'M'
        else throw new Exception("Fehler bei StrukturElement:\nEs wurde eine falsche Kennung angegeben!");
      } else grp = grp + " "; // Kennung ' '
      grp = grp + "B"; // Berechtigungsart 'B'
      
      if(tmpEl != null && tmpEl.getAttribute("unterelement") != null && !tmpEl.getAttributeValue("unterelement").trim().equals("")) {
        if(tmpEl.getAttributeValue("unterelement").toUpperCase().equals("ALLE"))
          grp = grp + "."; // Art der Unterelemente '.'
        else if(tmpEl.getAttributeValue("unterelement").toUpperCase().equals("BILDSCHIRMTEXTE"))
          grp = grp + "t"; // Art der Unterelemente 't'
        else if(tmpEl.getAttributeValue("unterelement").toUpperCase().equals("STEUERPARAMETER"))
          grp = grp + "p"; // Art der Unterelemente 'p'
        else if(tmpEl.getAttributeValue("unterelement").toUpperCase().equals("FORMATSTEUERSAETZE"))
          grp = grp + "f"; // Art der Unterelemente 'f'
        else throw new Exception("Fehler bei StrukturElement:\nEs wurde eine falsche Art der Unterelemente angegeben!");
      } else grp = grp + " "; // Art der Unterelemente ' '
      
      grp = grp + " "; // abschließendes Leerzeichen
      grp = "'" + grp + "'"; // Anführungszeichen
      
      queryCount = queryCount.replaceAll("\\@@Database", schema);
      queryCount = queryCount.replaceAll("\\@@Key", key);
      queryCount = queryCount.replaceAll("\\@@Suffix", suffix);
      s = dc.c.createStatement();
      r = s.executeQuery(queryCount);
      
      r.next();
      
      count = r.getInt("WERT");
      
      r.close();
      r = null;
      s.close();
      s = null;
      
      if(count == 0) {
        queryInsert = queryInsert.replaceAll("\\@@Database", schema);
        queryInsert = queryInsert.replaceAll("\\@@Key", key);
        queryInsert = queryInsert.replaceAll("\\@@Grp", grp);
        queryInsert = queryInsert.replaceAll("\\@@Bez", bez);
        queryInsert = queryInsert.replaceAll("\\@@Suffix", suffix);

        if(executeQuery(dc, false, queryInsert)) {
          queryInsertKopieren = queryInsertKopieren.replaceAll("\\@@Database", schema);
          queryInsertKopieren = queryInsertKopieren.replaceAll("\\@@Key", key);
          queryInsertKopieren = queryInsertKopieren.replaceAll("\\@@CKey", ckey);
          queryInsertKopieren = queryInsertKopieren.replaceAll("\\@@Suffix", suffix);
          
          if(executeQuery(dc, false, queryInsertKopieren)) {
            retVal = true;
          } else throw new Exception("Fehler beim Kopieren der Berechtigung");
        } else throw new Exception("Fehler beim Anlegen der Berechtigung");
      }
    } catch(Exception ex) {
      throw new Exception(ex.getMessage());
    } finally {
      try {
        s.close();
        s = null;
      } catch(Exception e) {}
      try {
        r.close();
        r = null;
      } catch(Exception e) {}
    }
    
    return retVal;
  }
  
  /**
   * Führt einen Insert von Strukturelement durch
   *
   * @param dc : Verbindungsstruktur
   * @param schema : zu befüllendes Schema
   * @param xml : Struktur-Element
   * @return true : alles ok
   * @throws Exception : alles nicht ok
   */
  public boolean insertStrukturElement(DBConnection dc, String schema, String xml) throws Exception {
    boolean retVal = false;
    Statement s = null;
    ResultSet r = null;
    String suffix = getSchemaSuffix(schema);
    int count = 0;
    try {
      XMLTools xt = new XMLTools();
      String queryCount = ((Element)XPath.newInstance("//Database[@id='" + dc.dbType + "']/CreateStrukturElement/Count").selectSingleNode(dpd)).getValue();
      String queryInsert = ((Element)XPath.newInstance("//Database[@id='" + dc.dbType + "']/CreateStrukturElement/Insert").selectSingleNode(dpd)).getValue();
      
      String key = "";
      String grp = "";
      String bez = "";
      
      Element tmpEl = null;
      
      Document tmpDoc = xt.convertToDOM(xml);
      
      try {
        key = ((Element)XPath.newInstance("//createStrukturElement/Column[@ext='KEY']").selectSingleNode(tmpDoc)).getAttributeValue("value");
        tmpEl = ((Element)XPath.newInstance("//createStrukturElement/Column[@ext='GRP']").selectSingleNode(tmpDoc));
        bez = ((Element)XPath.newInstance("//createStrukturElement/Column[@ext='BEZ']").selectSingleNode(tmpDoc)).getAttributeValue("value");
      } catch(Exception mye) {
        throw new Exception("Fehler bei StrukturElement:\nEs wurden nicht alle benötigten Spaltenwerte angegeben!");
      }
      
      key = getCleanValue(dc, schema, "XXSTRUKTUR", "XXXKEY", key);
      bez = getCleanValue(dc, schema, "XXSTRUKTUR", "XXXBEZ", bez);
      
      grp = "";
      
      if(tmpEl != null && tmpEl.getAttribute("kennung") != null && !tmpEl.getAttributeValue("kennung").trim().equals("")) {
        if(tmpEl.getAttributeValue("kennung").toUpperCase().equals("PROGRAMM"))
          grp = grp + "P"; // Kennung 'P'
        else if(tmpEl.getAttributeValue("kennung").toUpperCase().equals("MODUL"))
          grp = grp + "M"; // Kennung 'M'
        else throw new Exception("Fehler bei StrukturElement:\nEs wurde eine falsche Kennung angegeben!");
      } else grp = grp + " "; // Kennung ' '
      
      grp = grp + " "; // Berechtigungsart ' '
      
      if(tmpEl != null && tmpEl.getAttribute("unterelement") != null && !tmpEl.getAttributeValue("unterelement").trim().equals("")) {
        if(tmpEl.getAttributeValue("unterelement").toUpperCase().equals("ALLE"))
          grp = grp + "."; // Art der Unterelemente '.'
        else if(tmpEl.getAttributeValue("unterelement").toUpperCase().equals("BILDSCHIRMTEXTE"))
          grp = grp + "t"; // Art der Unterelemente 't'
        else if(tmpEl.getAttributeValue("unterelement").toUpperCase().equals("STEUERPARAMETER"))
          grp = grp + "p"; // Art der Unterelemente 'p'
        else if(tmpEl.getAttributeValue("unterelement").toUpperCase().equals("FORMATSTEUERSAETZE"))
          grp = grp + "f"; // Art der Unterelemente 'f'
        else throw new Exception("Fehler bei StrukturElement:\nEs wurde eine falsche Art der Unterelemente angegeben!");
      } else grp = grp + "."; // Art der Unterelemente '.'
      
      grp = grp + " "; // abschließendes Leerzeichen
      grp = "'" + grp + "'"; // Anführungszeichen
      
      queryCount = queryCount.replaceAll("\\@@Database", schema);
      queryCount = queryCount.replaceAll("\\@@Key", key);
      queryCount = queryCount.replaceAll("\\@@Suffix", suffix);
      s = dc.c.createStatement();
      r = s.executeQuery(queryCount);
      
      r.next();
      
      count = r.getInt("WERT");
      
      r.close();
      r = null;
      s.close();
      s = null;
      
      if(count == 0) {
        queryInsert = queryInsert.replaceAll("\\@@Database", schema);
        queryInsert = queryInsert.replaceAll("\\@@Key", key);
        queryInsert = queryInsert.replaceAll("\\@@Grp", grp);
        queryInsert = queryInsert.replaceAll("\\@@Bez", bez);
        queryInsert = queryInsert.replaceAll("\\@@Suffix", suffix);
        
        if(executeQuery(dc, false, queryInsert)) {
          retVal = true;
        } else throw new Exception("Fehler beim Anlegen des Strukturelementes");
      }
    } catch(Exception ex) {
      throw new Exception(ex.getMessage());
    } finally {
      try {
        s.close();
        s = null;
      } catch(Exception e) {}
      try {
        r.close();
        r = null;
      } catch(Exception e) {}
    }
    
    return retVal;
  }
  
  
}
