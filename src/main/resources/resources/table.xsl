<?xml version="1.0" encoding="UTF-8"?>
<!-- HTML view of a structure document (Database/TableDef). Copied to data/res/table.xsl and named
     by the document's <?xml-stylesheet href="res/table.xsl"?>; the logo lies beside it. -->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
	<xsl:output method="html" encoding="UTF-8"/>

	<xsl:template match="/">
		<html>
			<head>
				<title>Datenbankstruktur <xsl:value-of select="Database/@name"/></title>
				<style type="text/css">
					body { font-family: Verdana, Arial, sans-serif; font-size: 10pt; }
					table { border-collapse: collapse; margin-bottom: 1em; }
					th, td { border: 1px solid #999999; padding: 2px 6px; text-align: left; vertical-align: top; }
					th { background-color: #dddddd; }
					h2 { margin-top: 1.5em; border-bottom: 1px solid #999999; }
				</style>
			</head>
			<body>
				<img src="res/logo.png" alt=""/>
				<xsl:apply-templates select="Database"/>
			</body>
		</html>
	</xsl:template>

	<xsl:template match="Database">
		<h1>Datenbank <xsl:value-of select="@name"/></h1>
		<p>Tabellen: <xsl:value-of select="count(TableDef)"/></p>
		<ul>
			<xsl:for-each select="TableDef">
				<li><a href="#{@TableName}"><xsl:value-of select="@TableName"/></a></li>
			</xsl:for-each>
		</ul>
		<xsl:apply-templates select="TableDef"/>
	</xsl:template>

	<xsl:template match="TableDef">
		<h2 id="{@TableName}">Tabelle <xsl:value-of select="@TableName"/></h2>
		<xsl:apply-templates select="ColumnDef"/>
		<xsl:apply-templates select="PrimaryKeyDef[Column]"/>
		<xsl:apply-templates select="ForeignKeyDef[ForeignKey]"/>
		<xsl:apply-templates select="IndexDef[Index]"/>
		<xsl:apply-templates select="TriggerProtDef[Column]"/>
	</xsl:template>

	<xsl:template match="ColumnDef">
		<h3>Spalten</h3>
		<table>
			<tr><th>Nr.</th><th>Name</th><th>Typ</th><th>Länge</th><th>Standardwert</th><th>Nullwerte</th><th>Beschreibung</th></tr>
			<xsl:for-each select="Column">
				<tr>
					<td><xsl:value-of select="@cnr"/></td>
					<td><xsl:value-of select="@name"/></td>
					<td><xsl:value-of select="@type"/></td>
					<td><xsl:value-of select="@length"/></td>
					<td><xsl:value-of select="@default"/></td>
					<td><xsl:if test="translate(@null, 'TRUE', 'true') = 'true'">ja</xsl:if></td>
					<td><xsl:value-of select="."/></td>
				</tr>
			</xsl:for-each>
		</table>
	</xsl:template>

	<xsl:template match="PrimaryKeyDef">
		<h3>Primärschlüssel</h3>
		<table>
			<tr><th>Nr.</th><th>Spalte</th></tr>
			<xsl:for-each select="Column">
				<tr><td><xsl:value-of select="@PKNummer"/></td><td><xsl:value-of select="."/></td></tr>
			</xsl:for-each>
		</table>
	</xsl:template>

	<xsl:template match="ForeignKeyDef">
		<h3>Fremdschlüssel</h3>
		<table>
			<tr><th>Referenzierte Tabelle</th><th>Nr.</th><th>Spalte</th><th>Referenzierte Spalte</th></tr>
			<xsl:for-each select="ForeignKey/Column">
				<tr>
					<td><a href="#{../@ForeignTable}"><xsl:value-of select="../@ForeignTable"/></a></td>
					<td><xsl:value-of select="@FKNummer"/></td>
					<td><xsl:value-of select="@FK_Column"/></td>
					<td><xsl:value-of select="@PK_Column"/></td>
				</tr>
			</xsl:for-each>
		</table>
	</xsl:template>

	<xsl:template match="IndexDef">
		<h3>Indizes</h3>
		<table>
			<tr><th>Index</th><th>Sortierung</th><th>Nr.</th><th>Spalte</th></tr>
			<xsl:for-each select="Index/Column">
				<tr>
					<td><xsl:value-of select="../@Name"/></td>
					<td><xsl:value-of select="../@Order"/></td>
					<td><xsl:value-of select="@IdxNummer"/></td>
					<td><xsl:value-of select="."/></td>
				</tr>
			</xsl:for-each>
		</table>
	</xsl:template>

	<xsl:template match="TriggerProtDef">
		<h3>Protokollierte Spalten (Trigger)</h3>
		<table>
			<tr><th>Nr.</th><th>Spalte</th></tr>
			<xsl:for-each select="Column">
				<tr><td><xsl:value-of select="@id"/></td><td><xsl:value-of select="@name"/></td></tr>
			</xsl:for-each>
		</table>
	</xsl:template>
</xsl:stylesheet>
