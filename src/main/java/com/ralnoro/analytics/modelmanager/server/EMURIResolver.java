/*
 * An XSLT URIResolver that loads each href as a classpath resource relative to this class and
 * ignores base; an unfound resource gives a StreamSource wrapping null.
 */
package com.ralnoro.analytics.modelmanager.server;

import java.io.InputStream;

import javax.xml.transform.Source;
import javax.xml.transform.TransformerException;
import javax.xml.transform.URIResolver;
import javax.xml.transform.stream.StreamSource;

public class EMURIResolver implements URIResolver
{
   public Source resolve (String href, String base) throws TransformerException
   {
      InputStream input = this.getClass().getResourceAsStream(href);
      return new StreamSource(input);
   }
}
