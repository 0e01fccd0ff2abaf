<?xml version="1.0" encoding="utf-8"?>
<!-- Turns a reference's detail XML into a plain HTML page. -->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
	<xsl:output method="html" encoding="utf-8"/>
	<xsl:template match="/">
		<html>
			<body>
				<h1><xsl:value-of select="//NewsTitle"/></h1>
				<h2><xsl:value-of select="//Subtitle"/></h2>
				<p><xsl:value-of select="//Abstract"/></p>
				<div><xsl:value-of select="//Introduction"/></div>
				<div><xsl:copy-of select="//Text/node()"/></div>
			</body>
		</html>
	</xsl:template>
</xsl:stylesheet>
