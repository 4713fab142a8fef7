<?xml version="1.0" encoding="UTF-8"?>
<!-- HTML report of an install or update log (root/Database/message). Copied to res/log.xsl beside
     the log and named by its <?xml-stylesheet href="res/log.xsl"?>; the logo lies beside it.
     error: 0 = OK, -1 = Warnung, any value above 0 = Fehler. The nested description was escaped
     once more by the writer, so its texts are written with disable-output-escaping. -->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
	<xsl:output method="html" encoding="UTF-8"/>

	<xsl:template match="/">
		<html>
			<head>
				<title>Protokoll</title>
				<style type="text/css">
					body { font-family: Verdana, Arial, sans-serif; font-size: 10pt; }
					table { border-collapse: collapse; width: 100%; margin-bottom: 1em; }
					th, td { border: 1px solid #999999; padding: 2px 6px; text-align: left; vertical-align: top; }
					th { background-color: #dddddd; }
					tr.fehler td { background-color: #ffcccc; }
					tr.warnung td { background-color: #ffffcc; }
					.text { white-space: pre-wrap; }
					.beschreibung { font-family: monospace; font-size: 9pt; white-space: pre-wrap; }
					.beschreibung div { margin-left: 1.5em; }
				</style>
			</head>
			<body>
				<img src="res/logo.png" alt=""/>
				<h1>Protokoll</h1>
				<p>
					Meldungen: <xsl:value-of select="count(//message)"/>,
					Fehler: <xsl:value-of select="count(//message[@error &gt; 0])"/>,
					Warnungen: <xsl:value-of select="count(//message[@error = -1])"/>
				</p>
				<xsl:apply-templates select="root/Database"/>
			</body>
		</html>
	</xsl:template>

	<xsl:template match="Database">
		<h2>Datenbank <xsl:value-of select="@name"/></h2>
		<p>
			Fehler: <xsl:value-of select="count(message[@error &gt; 0])"/>,
			Warnungen: <xsl:value-of select="count(message[@error = -1])"/>
		</p>
		<table>
			<tr><th>Zeit</th><th>Aktion</th><th>Status</th><th>Meldung</th></tr>
			<xsl:apply-templates select="message"/>
		</table>
	</xsl:template>

	<xsl:template match="message">
		<tr>
			<xsl:choose>
				<xsl:when test="@error &gt; 0"><xsl:attribute name="class">fehler</xsl:attribute></xsl:when>
				<xsl:when test="@error = -1"><xsl:attribute name="class">warnung</xsl:attribute></xsl:when>
			</xsl:choose>
			<td><xsl:value-of select="@time"/></td>
			<td><xsl:value-of select="@aktion"/></td>
			<td>
				<xsl:choose>
					<xsl:when test="@error &gt; 0">Fehler (<xsl:value-of select="@error"/>)</xsl:when>
					<xsl:when test="@error = -1">Warnung</xsl:when>
					<xsl:otherwise>OK</xsl:otherwise>
				</xsl:choose>
			</td>
			<td>
				<div class="text"><xsl:value-of select="@text"/></div>
				<xsl:if test="*">
					<div class="beschreibung"><xsl:apply-templates select="*" mode="beschreibung"/></div>
				</xsl:if>
			</td>
		</tr>
	</xsl:template>

	<!-- The description as indented markup: element name, attributes and own text. -->
	<xsl:template match="*" mode="beschreibung">
		<div>
			<xsl:text>&lt;</xsl:text><xsl:value-of select="name()"/>
			<xsl:for-each select="@*">
				<xsl:text> </xsl:text><xsl:value-of select="name()"/><xsl:text>="</xsl:text>
				<xsl:value-of select="." disable-output-escaping="yes"/><xsl:text>"</xsl:text>
			</xsl:for-each>
			<xsl:text>&gt;</xsl:text>
			<xsl:for-each select="text()[normalize-space()]">
				<xsl:value-of select="." disable-output-escaping="yes"/>
			</xsl:for-each>
			<xsl:apply-templates select="*" mode="beschreibung"/>
		</div>
	</xsl:template>
</xsl:stylesheet>
