<?xml version="1.0" encoding="UTF-8"?>
<!-- The output variables of a model (outputvar.xml: TABLE/VARIABLE with NAME, TYPE, LEVEL, LABEL) as the
     Output table of the MiningResult in OMSModelPublisher's AddMetadata request. -->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
  <xsl:output method="xml" omit-xml-declaration="yes"/>
  <xsl:template match="/TABLE">
    <TransformationTargets>
      <RelationalTable Name="Output">
        <Columns>
          <xsl:for-each select="VARIABLE">
            <Column Name="{NAME}" SASColumnName="{NAME}" SASColumnType="{TYPE}" Desc="{LABEL}">
              <AnalyticColumns><AnalyticColumn Name="{NAME}" Level="{LEVEL}"/></AnalyticColumns>
            </Column>
          </xsl:for-each>
        </Columns>
      </RelationalTable>
    </TransformationTargets>
  </xsl:template>
</xsl:stylesheet>
