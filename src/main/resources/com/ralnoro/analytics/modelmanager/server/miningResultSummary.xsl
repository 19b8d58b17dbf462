<?xml version="1.0" encoding="UTF-8"?>
<!-- Summary table of a mining result from a GetMetadata reply: a row per attribute, then a row per extension. -->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
  <xsl:output method="xml" indent="yes" omit-xml-declaration="yes"/>
  <xsl:template match="/">
    <Table>
      <xsl:for-each select="/GetMetadata/Metadata/MiningResult/@*">
        <Row Name="{name()}" Value="{.}"/>
      </xsl:for-each>
      <xsl:for-each select="/GetMetadata/Metadata/MiningResult/Extensions/Extension">
        <Row Name="{@Name}" Value="{@Value}"/>
      </xsl:for-each>
    </Table>
  </xsl:template>
</xsl:stylesheet>
