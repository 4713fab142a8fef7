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
     * Inserts a Steuerparameter in the database.
     * @param db specifies a DBConnection object to a connected database
     * @param uid is the database name that is put into the SQL templates
     * @param xmldata is a String holding the createSteuerparameter XML data
     * @throws Exception
     * @return true if the Steuerparameter was inserted, false if one with
     * the same key already exists
     */
    public boolean insertSteuerparameter(DBConnection db, String uid, String xmldata) throws Exception {

        boolean rv = false;
        Statement st = null;
        ResultSet rs = null;

        try {
        XMLTools xt = new XMLTools();
        String sql = ((Element) XPath.newInstance
            ("//Database[@id='"+db.dbType+"']/CreateSteuerparameter/Count").selectSingleNode(DBTools.dpd)).getValue();
        String sqlIns = ((Element) XPath.newInstance
            ("//Database[@id='"+db.dbType+"']/CreateSteuerparameter/Insert").selectSingleNode(DBTools.dpd)).getValue();
        String sqlInsPar = ((Element) XPath.newInstance
            ("//Database[@id='"+db.dbType+"']/CreateSteuerparameter/InsertParameter").selectSingleNode(DBTools.dpd)).getValue();
        Element aTypElement = null, aGrpElement = null;
        String key = "", grp = "", typ = "", bez = "", par = "", helpid = "";

        Document d = xt.convertToDOM(xmldata);
        try {
			key = ((Element) XPath.newInstance("//createSteuerparameter/Column[@ext='KEY']").selectSingleNode(d)).getAttributeValue("value");
			aGrpElement = (Element) XPath.newInstance("//createSteuerparameter/Column[@ext='GRP']").selectSingleNode(d);
			aTypElement = (Element) XPath.newInstance("//createSteuerparameter/Column[@ext='TYP']").selectSingleNode(d);
			bez = ((Element) XPath.newInstance("//createSteuerparameter/Column[@ext='BEZ']").selectSingleNode(d)).getAttributeValue("value");
			par = ((Element) XPath.newInstance("//createSteuerparameter/Column[@ext='PAR']").selectSingleNode(d)).getAttributeValue("value");
			XPath xp = XPath.newInstance("//createSteuerparameter/Column[@ext='HELPID']");
			if (xp.selectSingleNode(d) != null) {
				helpid = ((Element) xp.selectSingleNode(d)).getAttributeValue("value");
			}
			
        } catch (Exception e) {
        	throw new Exception("Fehler bei Steuerparameter:\n"+
        			    "Es wurden nicht alle benötigten Spaltenwerte angegeben!");
        }
        
        // Clean up the column values
        key = this.getCleanValue(db, uid, "XXSTRUKTUR", "XXXKEY", key);
        bez = this.getCleanValue(db, uid, "XXSTRUKTUR", "XXXBEZ", bez);
        par = this.getCleanValue(db, uid, "XSPAR", "XSPWERT", par);
        helpid = this.getCleanValue(db, uid, "XXSTRUKTUR", "XXXHELPID", helpid);

        // Process GRP column
        if (aGrpElement != null) {
        	if (aGrpElement.getAttribute("historie") != null
        			&& aGrpElement.getAttributeValue("historie").toUpperCase().equals("TRUE")) {
        		grp = "'  PH'";
        	} else {
        		grp = "'  P '";
        	}
        } else {
    		grp = "'  P '";
        }
		grp = this.getCleanValue(db, uid, "XXSTRUKTUR", "XXXGRP", grp);

        // Process TYP column
        if (aTypElement == null) {
        	throw new Exception("Fehler bei Steuerparameter:\n"+
		            "Der Spaltenwert 'Typ' wurde nicht angegeben!");
        }
        if (aTypElement.getAttribute("boolean") != null
			&& aTypElement.getAttributeValue("boolean").toUpperCase().equals("TRUE")) {
        	typ = "'B'";
        } else if (aTypElement.getAttribute("char") != null) {
        	int iLen = 0, iMax = 500;
        	try {
        		iLen = Integer.parseInt(this.getCleanValue
        				(db, uid, "XSPAR", "XSPXMNR", aTypElement.getAttributeValue("char")));
        	} catch (Exception e) {
            	throw new Exception("Fehler bei Steuerparameter:\n"+
            			"Der Wert des Attributs 'char' der Spalte 'Typ' muss eine Zahl zwischen 1 und "+ iMax +" sein!");
        	}
        	if (iLen < 1 || iLen > iMax) {
            	throw new Exception("Fehler bei Steuerparameter:\n"+
            			"Das Attribut 'char' der Spalte 'Typ' muss eine Länge zwischen 1 und "+ iMax +" haben!");
        	}
        	if (aTypElement.getAttribute("pfad") != null
        			&& aTypElement.getAttributeValue("pfad").toUpperCase().equals("TRUE")) {
        		typ = "'C" + (iLen < 10 ? "0" + iLen : iLen) + "P'";
        	} else {
        		typ = "'C" + (iLen < 10 ? "0" + iLen : iLen) + "'";
        	}
        } else if (aTypElement.getAttribute("decimal") != null) {
        	int iLen = 0, iNachkomma = 0, iMax = 38;
        	try {
        		String s = this.getCleanValue
        			(db, uid, "XXMAND", "XXMAGS", aTypElement.getAttributeValue("decimal"));
        		int punktPos = s.lastIndexOf(".");
        		if (punktPos > -1) {
            		iLen = Integer.parseInt(s.substring(0, punktPos).trim());
            		iNachkomma = Integer.parseInt(s.substring(punktPos+1).trim());
        		} else {
            		iLen = Integer.parseInt(s.trim());
        		}
        	} catch (Exception e) {
            	throw new Exception("Fehler bei Steuerparameter:\n"+
        			"Der Wert des Attributs 'decimal' der Spalte 'Typ' muss eine Kommazahl der Form ##,# sein!");
        	}
        	if (iLen < 1 || iLen > iMax) {
            	throw new Exception("Fehler bei Steuerparameter:\n"+
            			"Das Attribut 'decimal' der Spalte 'Typ' muss als Vorkommazahl eine Zahl zwischen 1 und "+ iMax +" besitzen!");
        	}
        	iMax = 9;
        	if (iNachkomma < 0 || iNachkomma > iMax) {
            	throw new Exception("Fehler bei Steuerparameter:\n"+
            			"Das Attribut 'decimal' der Spalte 'Typ' muss als Nachkommazahl eine Zahl zwischen 0 und "+ iMax +" besitzen!");
        	}
        	if (aTypElement.getAttribute("waehrung") != null
			    && aTypElement.getAttributeValue("waehrung").toUpperCase().equals("TRUE")) {
        		typ = "'D" + (iLen < 10 ? "0" + iLen : iLen) + iNachkomma + "\\$W'";
        	} else if (aTypElement.getAttribute("prozent") != null
			    && aTypElement.getAttributeValue("prozent").toUpperCase().equals("TRUE")) {
        		typ = "'D" + (iLen < 10 ? "0" + iLen : iLen) + iNachkomma + "%'";
        	} else {
        		typ = "'D" + (iLen < 10 ? "0" + iLen : iLen) + iNachkomma + "'";
        	}
        } else if (aTypElement.getAttribute("key") != null) {
        	if (aTypElement.getAttributeValue("key") == null
        			|| aTypElement.getAttributeValue("key").trim().equals("")) {
        		throw new Exception("Fehler bei Steuerparameter:\n"+
	            		"Der Wert des Attributs 'key' der Spalte 'Typ' ist ungültig!");
        	}
    		String s = this.getCleanValue(db, uid, "XXSTRUKTUR", "XXXTYP", aTypElement.getAttributeValue("key"));
    		typ = "'K" + s + "'";
        } else {
        	throw new Exception("Fehler bei Steuerparameter:\n"+
		            "Der Spaltenwert 'Typ' besitzt keines der gültigen Attribute " +
		            "'boolean', 'char', 'decimal', 'key'!");
        }
		typ = this.getCleanValue(db, uid, "XXSTRUKTUR", "XXXTYP", typ);
        
		String schema = this.getSchemaSuffix(uid);

		
		// Check, if a Steuerparameter with the same key already exists
		sql = sql.replaceAll("\\@@Database", uid)
		         .replaceAll("\\@@Suffix", schema)
		         .replaceAll("\\@@Key", key);
        st = db.c.createStatement();

        rs = st.executeQuery(sql);
        rs.next();
        
        int iWert = rs.getInt("WERT");
        rs.close();
        rs = null;
        st.close();
        st = null;
        
        // Nothing is inserted if the key already exists
        if (iWert != 0) {
        	return rv;
        }
        
		if (!this.executeQuery(db, false, sqlIns.replaceAll("\\@@Database", uid)
		                                        .replaceAll("\\@@Suffix", schema)
												.replaceAll("\\@@Key", key)
												.replaceAll("\\@@Grp", grp)
												.replaceAll("\\@@Typ", typ)
												.replaceAll("\\@@Bez", bez)
												.replaceAll("\\@@HelpID", helpid))) {
			throw new Exception("Fehler beim Anlegen des Steuerparameters");
		}
		if (!this.executeQuery(db, false, sqlInsPar.replaceAll("\\@@Database", uid)
											    	.replaceAll("\\@@Suffix", schema)
											    	.replaceAll("\\@@Key", key)
											    	.replaceAll("\\@@Par", par))) {
			throw new Exception("Fehler beim Anlegen des Steuerparameters");
		}

		} catch (Exception ex) {
			throw new Exception(ex.getMessage());
		} finally {
        	try { st.close(); st = null; } catch (Exception ex) {}
    		try { rs.close(); rs = null; } catch (Exception ex2) {}
    	}				

		return true;
		
    }

    /**
     * Inserts a Bildschirmtext(element) in the database.
     * @param db specifies a DBConnection object to a connected database
     * @param uid is the database name that is put into the SQL templates
     * @param xmldata is a String holding the createBildschirmtext XML data
     * @throws Exception
     * @return true if the Bildschirmtext was inserted, false if one with
     * the same key already exists
     */
    public boolean insertBildschirmtext(DBConnection db, String uid, String xmldata) throws Exception {

        boolean rv = false;
        Statement st = null;
        ResultSet rs = null;

        try {
        XMLTools xt = new XMLTools();
        String sql = ((Element) XPath.newInstance
            ("//Database[@id='"+db.dbType+"']/CreateBildschirmtext/Count").selectSingleNode(DBTools.dpd)).getValue();
        String sqlIns = ((Element) XPath.newInstance
            ("//Database[@id='"+db.dbType+"']/CreateBildschirmtext/Insert").selectSingleNode(DBTools.dpd)).getValue();
        String sqlInsPar = ((Element) XPath.newInstance
            ("//Database[@id='"+db.dbType+"']/CreateBildschirmtext/InsertParameter").selectSingleNode(DBTools.dpd)).getValue();
        Element aTypElement = null, aKTxtElement = null;
        String key = "", typ = "", bez = "", txt = "", ktxt = "", helpid = "";

        Document d = xt.convertToDOM(xmldata);
        try {
			key = ((Element) XPath.newInstance("//createBildschirmtext/Column[@ext='KEY']").selectSingleNode(d)).getAttributeValue("value");
			aTypElement = (Element) XPath.newInstance("//createBildschirmtext/Column[@ext='TYP']").selectSingleNode(d);
			bez = ((Element) XPath.newInstance("//createBildschirmtext/Column[@ext='BEZ']").selectSingleNode(d)).getAttributeValue("value");
			txt = ((Element) XPath.newInstance("//createBildschirmtext/Column[@ext='TXT']").selectSingleNode(d)).getAttributeValue("value");
			aKTxtElement = (Element) XPath.newInstance("//createBildschirmtext/Column[@ext='KTXT']").selectSingleNode(d);
			XPath xp = XPath.newInstance("//createBildschirmtext/Column[@ext='HELPID']");
			if (xp.selectSingleNode(d) != null) {
				helpid = ((Element) xp.selectSingleNode(d)).getAttributeValue("value");
			}
			
        } catch (Exception e) {
        	throw new Exception("Fehler bei StrukturElement:\n"+
        			    "Es wurden nicht alle benötigten Spaltenwerte angegeben!");
        }
        
        // Clean up the column values
        key = this.getCleanValue(db, uid, "XXSTRUKTUR", "XXXKEY", key);
        bez = this.getCleanValue(db, uid, "XXSTRUKTUR", "XXXBEZ", bez);
        txt = this.getCleanValue(db, uid, "XSPAR", "XSPWERT", txt);
        helpid = this.getCleanValue(db, uid, "XXSTRUKTUR", "XXXHELPID", helpid);

        // Process TYP column
        if (aTypElement != null && aTypElement.getAttribute("kurztext") != null
        		&& aTypElement.getAttributeValue("kurztext").toUpperCase().equals("TRUE")) {
    		typ = "'LK'";
        } else {
    		typ = "'L '";
        }
		typ = this.getCleanValue(db, uid, "XXSTRUKTUR", "XXXTYP", typ);

		// Process KTXT column
		String s = "";			
        if (aKTxtElement != null && aKTxtElement.getAttribute("value") != null
        		&& !aKTxtElement.getAttributeValue("value").equals("")) {
    		s = aKTxtElement.getAttributeValue("value");
        } else {
        	s = "''";
        }
		ktxt = this.getCleanValue(db, uid, "XSPAR", "XSPMZF", s);
        
		String schema = this.getSchemaSuffix(uid);

		
		// Check, if a Bildschirmtext with the same key already exists
		sql = sql.replaceAll("\\@@Database", uid)
		         .replaceAll("\\@@Key", key)
		         .replaceAll("\\@@Suffix", schema);
        st = db.c.createStatement();

        rs = st.executeQuery(sql);
        rs.next();
        
        int iWert = rs.getInt("WERT");
        rs.close();
        rs = null;
        st.close();
        st = null;
        
        // Nothing is inserted if the key already exists
        if (iWert != 0) {
        	return rv;
        }
        
		if (!this.executeQuery(db, false, sqlIns.replaceAll("\\@@Database", uid)
		                                        .replaceAll("\\@@Suffix", schema)
												.replaceAll("\\@@Key", key)
												.replaceAll("\\@@Typ", typ)
												.replaceAll("\\@@Bez", bez)
												.replaceAll("\\@@HelpID", helpid))) {
			throw new Exception("Fehler beim Anlegen des Bildschirmtextes");
		}
		if (!this.executeQuery(db, false, sqlInsPar.replaceAll("\\@@Database", uid)
											    	.replaceAll("\\@@Suffix", schema)
											    	.replaceAll("\\@@Key", key)
											    	.replaceAll("\\@@Txt", txt)
											    	.replaceAll("\\@@KTxt", ktxt))) {
			throw new Exception("Fehler beim Anlegen des Bildschirmtextes");
		}

		} catch (Exception ex) {
			throw new Exception(ex.getMessage());
		} finally {
        	try { st.close(); st = null; } catch (Exception ex) {}
    		try { rs.close(); rs = null; } catch (Exception ex2) {}
    	}				

		return true;
		
    }

}
