/*
 * Installs database triggers and stored procedures from an XML configuration string, adapting the
 * SQL to the connection's dbType character. Each method parses the configuration, then reads the
 * SQL body and the object's name attribute. It replaces the @@ placeholders, and may drop an
 * existing object of the same name using a template from the shared dpd document. It then runs the
 * new definition as a batch. Both methods return 0 on success and 1 otherwise.
 */
package com.mivorio.cabs.db;

import com.mivorio.cabs.xml.XMLTools;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.xpath.XPath;

public class DBTools {

	/**
	 * Shared by all instances; holds SQL templates under Database elements whose id equals a
	 * dbType character, and is only read here.
	 */
	private static Document dpd = null;
	
	/**
	 * Returns 1 for a failed create batch or an unrecognised dbType; exceptions from parsing,
	 * lookups or SQL propagate to the caller.
	 */
	public int createExtraTrigger(DBConnection dbc, String serverName, String database, String confValue) throws Exception {
		
		Document tr = new XMLTools().convertToDOM(confValue);
		Element tp = (Element) XPath.newInstance("Trigger").selectSingleNode(tr);	
		String triggerName = (String) tp.getAttributeValue("name");
		tp.getAttributeValue("table");
		Element sn;
		String query = "";
		switch (dbc.dbType) {
			case 'S' :
				
				//get correct schema name
				String suffix = getSchemaSuffix(database);
				
				// In replaceAll the pattern "\\@@Database" matches the literal text @@Database, so
				// with database "Sales" every @@Database in the body becomes Sales.
				query = tp.getValue().replaceAll("\\@@Database", database).replaceAll("\\@@Suffix", suffix);
			
				// Dropping an existing trigger first lets the create statement succeed when a
				// trigger of that name is already present.
				if (existsTrigger(dbc, database, triggerName)) {
					String deleteExistingProcedure = ((Element) XPath.selectSingleNode(dpd, "//Database[@id='" + dbc.dbType + "']/DropTrigger")).getValue();
					deleteExistingProcedure = deleteExistingProcedure.replaceAll("\\@@Database", database).replaceAll("\\@@TriggerName", triggerName);
					executeQuery(dbc, false, deleteExistingProcedure);
				}
				// The Use template switches the connection to the target database before the
				// create runs.
				sn = (Element) XPath.selectSingleNode(dpd, "//Database[@id='" + dbc.dbType + "']/Use");
				executeQuery(dbc, false, sn.getTextTrim().replaceAll("\\@@Database", database));
				if (executeBatch(dbc, new String[]{query})) return 0;
				
				break;
			// 'O' skips the existence check and drop, and substitutes only @@Database.
			case 'O' :
				query = tp.getValue().replaceAll("\\@@Database", database);
				if (executeBatch(dbc, new String[]{query})) return 0;
				
				break;

			case 'D' :
				query = tp.getValue().replaceAll("\\@@Database", database);
				if (existsTrigger(dbc, database, triggerName)) {
					String deleteExistingProcedure = ((Element) XPath.selectSingleNode(dpd, "//Database[@id='" + dbc.dbType + "']/DropTrigger")).getValue();
					deleteExistingProcedure = deleteExistingProcedure.replaceAll("\\@@Database", database).replaceAll("\\@@TriggerName", triggerName);
					executeQuery(dbc, false, deleteExistingProcedure);
				}
				if (executeBatch(dbc, new String[]{query})) return 0;
				
				break;
			default:
				break;
		}
		return 1;		
	}
	
	/**
	 * Unlike createExtraTrigger, any exception, such as a missing StoredProcedure element or
	 * template, is caught and reported as 1.
	 */
	public int createStoredProcedure(DBConnection dbc, String serverName, String databaseName, String confValue) throws Exception {
		
		Document tr = new XMLTools().convertToDOM(confValue);
		String suffix;
		
		try {
			Element tp = (Element) XPath.newInstance("StoredProcedure").selectSingleNode(tr);
			String query = ((Element) tp).getValue();
			String procName = ((Element) tp).getAttributeValue("name");
			Element sn;
			// sn is looked up for every dbType but used only by the 'S' branch.
			sn = (Element) XPath.selectSingleNode(dpd, "//Database[@id='" + dbc.dbType + "']/Use");
			switch (dbc.dbType) {
				case 'S':
					
					//get correct schema name
					suffix = getSchemaSuffix(databaseName);
	
					query = query.replaceAll("\\@@Suffix", suffix);
					if (existsStoredProcedure(dbc, databaseName, procName)){
						String deleteExistingProcedure = ((Element) XPath.selectSingleNode(dpd, "//Database[@id='" + dbc.dbType + "']/DropStoredProcedure")).getValue();
						deleteExistingProcedure = deleteExistingProcedure.replaceAll("\\@@ProcedureName", procName).replaceAll("\\@@Suffix", suffix);
						// Use and drop run in one batch so the drop applies to the target
						// database; the batch result is ignored.
						executeBatch(dbc, new String[]{sn.getTextTrim().replaceAll("\\@@Database", databaseName).replaceAll("\\@@Suffix", suffix), deleteExistingProcedure});
					}
					// Use is issued again because the earlier batch runs only when the procedure
					// already exists.
					executeQuery(dbc, false, sn.getTextTrim().replaceAll("\\@@Database", databaseName).replaceAll("\\@@Suffix", suffix));
					if (executeBatch(dbc, new String[]{query})) {
						return 0;
					} else {
						return 1;
					}
				case 'O':
					query = query.replaceAll("\\@@Database", databaseName);
					if (executeBatch(dbc, new String[]{query})) {
						return 0;
					} else {
						return 1;
					}
				case 'D':
					// 'D' substitutes @@Database in both the body and the drop template, where 'S'
					// uses @@Suffix instead.
					query = query.replaceAll("\\@@Database", databaseName);
				    if (existsStoredProcedure(dbc, databaseName, procName)){
						String deleteExistingProcedure = ((Element) XPath.selectSingleNode(dpd, "//Database[@id='" + dbc.dbType + "']/DropStoredProcedure")).getValue();
						deleteExistingProcedure = deleteExistingProcedure.replaceAll("\\@@Database", databaseName).replaceAll("\\@@ProcedureName", procName);
						executeBatch(dbc, new String[]{deleteExistingProcedure});
					}
					if (executeBatch(dbc, new String[]{query})) {
						return 0;
					} else {
						return 1;
					}
				default:
					return 1;
				}
		} catch (Exception e) { return 1; }
	}
}
