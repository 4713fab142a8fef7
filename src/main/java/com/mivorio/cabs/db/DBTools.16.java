package com.mivorio.cabs.db;

import com.mivorio.cabs.xml.XMLTools;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.List;
import java.util.ListIterator;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.xpath.XPath;

public class DBTools
{
  private static Document dpd = null;
  
  public boolean insertSchlGruppe(DBConnection dbC, String dbName, String doc)
    throws Exception
  {
    Statement stmt = null;
    ResultSet rs = null;
    String schemaSuffix = getSchemaSuffix(dbName);
    
    try
    {
      XMLTools x = new XMLTools();
      

      XPath xp = XPath.newInstance("//Database[@id='" + dbC.dbType + "']/CreateEinzelSchl/Count");
      String cSql = ((Element)xp.selectSingleNode(dpd)).getValue();
      xp = XPath.newInstance("//Database[@id='" + dbC.dbType + "']/CreateEinzelSchl/Insert");
      String iSql = ((Element)xp.selectSingleNode(dpd)).getValue();
      


      Element el1 = null;
      Element el0 = null;
      String[] arr = null;
      String schlArt = null;
      String xss_schl = null;
      String xss_bez = null;
      String xss_kbez = null;
      String xss_stat = null;
      String xss_mzf = null;
      List l0 = null;
      List l1 = null;
      
      Document input = x.convertToDOM(doc);
      

      try
      {
        xp = XPath.newInstance("//createSchlGruppe/Column[@ext='ART']");
        schlArt = ((Element)xp.selectSingleNode(input)).getAttributeValue("value");
        xp = XPath.newInstance("//createSchlGruppe/Column[@ext='SCHL']");
        xss_schl = ((Element)xp.selectSingleNode(input)).getAttributeValue("value");
        xp = XPath.newInstance("//createSchlGruppe/Column[@ext='BEZ']");
        xss_bez = ((Element)xp.selectSingleNode(input)).getAttributeValue("value");
        xp = XPath.newInstance("//createSchlGruppe/Column[@ext='KBEZ']");
        xss_kbez = ((Element)xp.selectSingleNode(input)).getAttributeValue("value");
        xp = XPath.newInstance("//createSchlGruppe/Column[@ext='STAT']");
        xss_stat = ((Element)xp.selectSingleNode(input)).getAttributeValue("value");
        xp = XPath.newInstance("//createSchlGruppe/Column[@ext='MZF']");
        xss_mzf = ((Element)xp.selectSingleNode(input)).getAttributeValue("value");
        
        xp = XPath.newInstance("//createSchlGruppe/Untergruppe");
        l0 = xp.selectNodes(input);
      }
      catch (Exception ex)
      {
        throw new Exception("Fehler bei Schlüsselgruppe:\nEs wurden nicht alle benötigten Spaltenwerte angegeben!");
      }
      

      schlArt = getCleanValue(dbC, dbName, "XSSCHL", "XSSART", schlArt);
      xss_schl = getCleanValue(dbC, dbName, "XSSCHL", "XSSSCHL", xss_schl);
      xss_bez = getCleanValue(dbC, dbName, "XSSCHL", "XSSBEZ", xss_bez);
      xss_kbez = getCleanValue(dbC, dbName, "XSSCHL", "XSSKBEZ", xss_kbez);
      xss_stat = getCleanValue(dbC, dbName, "XSSCHL", "XSSSTAT", xss_stat);
      xss_mzf = getCleanValue(dbC, dbName, "XSSCHL", "XSSMZF", xss_mzf);
      
      // count existing entries with this key
      cSql = cSql.replaceAll("\\@@Database", dbName).replaceAll("\\@@Art", schlArt).replaceAll("\\@@Schl", xss_schl).replaceAll("\\@@Suffix", schemaSuffix);
      stmt = dbC.c.createStatement();
      rs = stmt.executeQuery(cSql);
      rs.next();
      int res = rs.getInt("WERT");
      rs.close();
      rs = null;
      stmt.close();
      stmt = null;
      
      if (res == 0)
      {
        iSql = iSql.replaceAll("\\@@Database", dbName).replaceAll("\\@@Stat", "'F'").replaceAll("\\@@Art", schlArt).replaceAll("\\@@Schl", xss_schl).replaceAll("\\@@Bez", xss_bez).replaceAll("\\@@KBez", xss_kbez).replaceAll("\\@@Mzf", xss_mzf).replaceAll("\\@@Suffix", schemaSuffix);
        if (!executeQuery(dbC, false, iSql)) {
          throw new Exception("Fehler beim Anlegen der Schlüsselgruppe");
        }
        for (ListIterator iter = l0.listIterator(); iter.hasNext();) {
          el1 = (Element)iter.next();
          doc = x.convertToXML(x.convertToDOM(el1));
          insertUntergruppe(dbC, dbName, xss_stat, schlArt + xss_schl, doc);
        }
        return true;
      }
      

      // group already exists: only the sub groups may still be created
      boolean error = false;
      for (ListIterator iter = l0.listIterator(); iter.hasNext();) {
        el1 = (Element)iter.next();
        doc = x.convertToXML(x.convertToDOM(el1));
        boolean nok = insertUntergruppe(dbC, dbName, xss_stat, schlArt + xss_schl, doc);
        error = (error) || (nok);
      }
      return error;
    }
    catch (Exception ex)
    {
      throw new Exception(ex.getMessage());
    }
    finally
    {
      try
      {
        stmt.close();
        stmt = null;
      }
      catch (Exception eee) {}try
      {
        rs.close();
        rs = null;
      }
      catch (Exception eee) {}
    }
  }
  
  private boolean insertUntergruppe(DBConnection dbC, String dbName, String xss_stat, String schlart, String doc)
    throws Exception
  {
    Statement stmt = null;
    ResultSet rs = null;
    String schemaSuffix = getSchemaSuffix(dbName);
    try
    {
      XMLTools x = new XMLTools();
      

      XPath xp = XPath.newInstance("//Database[@id='" + dbC.dbType + "']/CreateEinzelSchl/Count");
      String cSql = ((Element)xp.selectSingleNode(dpd)).getValue();
      xp = XPath.newInstance("//Database[@id='" + dbC.dbType + "']/CreateEinzelSchl/Insert");
      String iSql = ((Element)xp.selectSingleNode(dpd)).getValue();
      

      Element el1 = null;
      Element el0 = null;
      String[] arr = null;
      String xss_schl = null;
      String xss_bez = null;
      String xss_kbez = null;
      String xss_mzf = null;
      List l0 = null;
      List l1 = null;
      
      Document input = x.convertToDOM(doc);
      
      try
      {
        xp = XPath.newInstance("/Untergruppe/Column[@ext='SCHL']");
        xss_schl = ((Element)xp.selectSingleNode(input)).getAttributeValue("value");
        xp = XPath.newInstance("/Untergruppe/Column[@ext='BEZ']");
        xss_bez = ((Element)xp.selectSingleNode(input)).getAttributeValue("value");
        xp = XPath.newInstance("/Untergruppe/Column[@ext='KBEZ']");
        xss_kbez = ((Element)xp.selectSingleNode(input)).getAttributeValue("value");
        // the sub group's own STAT is read but not used; the status passed in applies
        xp = XPath.newInstance("/Untergruppe/Column[@ext='STAT']");
        String subStat = xp.selectSingleNode(input) == null ? null : ((Element)xp.selectSingleNode(input)).getAttributeValue("value");
        xp = XPath.newInstance("/Untergruppe/Column[@ext='MZF']");
        xss_mzf = ((Element)xp.selectSingleNode(input)).getAttributeValue("value");
        
        xp = XPath.newInstance("/Untergruppe/Untergruppe");
        l0 = xp.selectNodes(input);
      }
      catch (Exception ex)
      {
        throw new Exception("Fehler bei Unterschlüssel:\nEs wurden nicht alle benötigten Spaltenwerte angegeben!");
      }
      

      schlart = getCleanValue(dbC, dbName, "XSSCHL", "XSSART", schlart);
      xss_schl = getCleanValue(dbC, dbName, "XSSCHL", "XSSSCHL", xss_schl);
      xss_bez = getCleanValue(dbC, dbName, "XSSCHL", "XSSBEZ", xss_bez);
      xss_kbez = getCleanValue(dbC, dbName, "XSSCHL", "XSSKBEZ", xss_kbez);
      String cleanStat = getCleanValue(dbC, dbName, "XSSCHL", "XSSSTAT", xss_stat);
      xss_mzf = getCleanValue(dbC, dbName, "XSSCHL", "XSSMZF", xss_mzf);
      
      // count existing entries with this key
      cSql = cSql.replaceAll("\\@@Database", dbName).replaceAll("\\@@Art", schlart).replaceAll("\\@@Schl", xss_schl).replaceAll("\\@@Suffix", schemaSuffix);
      stmt = dbC.c.createStatement();
      rs = stmt.executeQuery(cSql);
      rs.next();
      int res = rs.getInt("WERT");
      rs.close();
      rs = null;
      stmt.close();
      stmt = null;
      
      if (res == 0)
      {
        iSql = iSql.replaceAll("\\@@Database", dbName).replaceAll("\\@@Stat", xss_stat).replaceAll("\\@@Art", schlart).replaceAll("\\@@Schl", xss_schl).replaceAll("\\@@Bez", xss_bez).replaceAll("\\@@KBez", xss_kbez).replaceAll("\\@@Mzf", xss_mzf).replaceAll("\\@@Suffix", schemaSuffix);
        if (!executeQuery(dbC, false, iSql)) {
          throw new Exception("Fehler beim Anlegen der Schlüsselgruppe");
        }
        for (ListIterator iter = l0.listIterator(); iter.hasNext();) {
          el1 = (Element)iter.next();
          doc = x.convertToXML(x.convertToDOM(el1));
          insertUntergruppe(dbC, dbName, cleanStat, schlart + xss_schl, doc);
        }
        return true;
      }
      

      // sub group already exists: only its own sub groups may still be created
      boolean error = false;
      for (ListIterator iter = l0.listIterator(); iter.hasNext();) {
        el1 = (Element)iter.next();
        doc = x.convertToXML(x.convertToDOM(el1));
        boolean nok = insertUntergruppe(dbC, dbName, cleanStat, schlart + xss_schl, doc);
        error = (error) || (nok);
      }
      return error;
    }
    catch (Exception ex)
    {
      throw new Exception(ex.getMessage());
    }
    finally
    {
      try
      {
        stmt.close();
        stmt = null;
      }
      catch (Exception eee) {}try
      {
        rs.close();
        rs = null;
      }
      catch (Exception eee) {}
    }
  }
  


  public boolean insertEinzelSchl(DBConnection dbC, String dbName, String doc)
    throws Exception
  {
    Statement stmt = null;
    ResultSet rs = null;
    String schemaSuffix = getSchemaSuffix(dbName);
    try
    {
      XMLTools x = new XMLTools();
      

      XPath xp = XPath.newInstance("//Database[@id='" + dbC.dbType + "']/CreateEinzelSchl/Count");
      String cSql = ((Element)xp.selectSingleNode(dpd)).getValue();
      xp = XPath.newInstance("//Database[@id='" + dbC.dbType + "']/CreateEinzelSchl/Insert");
      String iSql = ((Element)xp.selectSingleNode(dpd)).getValue();
      

      Element el1 = null;
      Element el0 = null;
      String[] arr = null;
      String xss_stat = null;
      String schlArt = null;
      String xss_schl = null;
      String xss_bez = null;
      String xss_kbez = null;
      String xss_mzf = null;
      List l0 = null;
      List l1 = null;
      
      Document input = x.convertToDOM(doc);
      

      try
      {
        xp = XPath.newInstance("//createEinzelSchl/Column[@ext='STAT']");
        xss_stat = ((Element)xp.selectSingleNode(input)).getAttributeValue("value");
        xp = XPath.newInstance("//createEinzelSchl/Column[@ext='ART']");
        schlArt = ((Element)xp.selectSingleNode(input)).getAttributeValue("value");
        xp = XPath.newInstance("//createEinzelSchl/Column[@ext='SCHL']");
        xss_schl = ((Element)xp.selectSingleNode(input)).getAttributeValue("value");
        xp = XPath.newInstance("//createEinzelSchl/Column[@ext='BEZ']");
        xss_bez = ((Element)xp.selectSingleNode(input)).getAttributeValue("value");
        xp = XPath.newInstance("//createEinzelSchl/Column[@ext='KBEZ']");
        xss_kbez = ((Element)xp.selectSingleNode(input)).getAttributeValue("value");
        xp = XPath.newInstance("//createEinzelSchl/Column[@ext='MZF']");
        xss_mzf = ((Element)xp.selectSingleNode(input)).getAttributeValue("value");
      }
      catch (Exception ex)
      {
        throw new Exception("Fehler bei Einzelschlüssel:\nEs wurden nicht alle benötigten Spaltenwerte angegeben!");
      }
      

      xss_stat = getCleanValue(dbC, dbName, "XSSCHL", "XSSSTAT", xss_stat);
      schlArt = getCleanValue(dbC, dbName, "XSSCHL", "XSSART", schlArt);
      xss_schl = getCleanValue(dbC, dbName, "XSSCHL", "XSSSCHL", xss_schl);
      xss_bez = getCleanValue(dbC, dbName, "XSSCHL", "XSSBEZ", xss_bez);
      xss_kbez = getCleanValue(dbC, dbName, "XSSCHL", "XSSKBEZ", xss_kbez);
      xss_mzf = getCleanValue(dbC, dbName, "XSSCHL", "XSSMZF", xss_mzf);
      
      // count existing entries with this key
      cSql = cSql.replaceAll("\\@@Database", dbName).replaceAll("\\@@Suffix", getSchemaSuffix(dbName)).replaceAll("\\@@Art", schlArt).replaceAll("\\@@Schl", xss_schl).replaceAll("\\@@Suffix", schemaSuffix);
      stmt = dbC.c.createStatement();
      rs = stmt.executeQuery(cSql);
      rs.next();
      int res = rs.getInt("WERT");
      rs.close();
      rs = null;
      stmt.close();
      stmt = null;
      
      if (res == 0)
      {
        if (!executeQuery(dbC, false, iSql.replaceAll("\\@@Database", dbName).replaceAll("\\@@Suffix", getSchemaSuffix(dbName)).replaceAll("\\@@Stat", xss_stat).replaceAll("\\@@Art", schlArt).replaceAll("\\@@Schl", xss_schl).replaceAll("\\@@Bez", xss_bez).replaceAll("\\@@KBez", xss_kbez).replaceAll("\\@@Mzf", xss_mzf).replaceAll("\\@@Suffix", schemaSuffix))) {
          throw new Exception("Fehler beim Anlegen des Schlüssels");
        }
        return true;
      }
      

      return false;
    }
    catch (Exception ex)
    {
      throw new Exception(ex.getMessage());
    }
    finally
    {
      try
      {
        stmt.close();
        stmt = null;
      }
      catch (Exception eee) {}try
      {
        rs.close();
        rs = null;
      }
      catch (Exception eee) {}
    }
  }
}
