/*
 * Holds the settings of one score code type, read once from the attributes of an XML node. They
 * are exposed only through getters with no setters, so an instance does not change after
 * construction. The type, libref, macro names and folder are copied as text, and the codeGen and
 * default attributes become booleans.
 */
package com.ralnoro.analytics.modelmanager;

import com.ralnoro.analytics.modelmanager.util.XML;

import java.io.Serializable;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

public class ScoreCodeType implements Serializable {
  private static final long serialVersionUID = 1L;

  public boolean isCodeGen() {
    return codeGen;
  }

  public String getFolder() {
    return folder;
  }

  public String getInputTableMacro() {
    return inputTableMacro;
  }

  public String getKeepVarMacro() {
    return keepVarMacro;
  }

  public String getLibRef() {
    return libRef;
  }

  public String getOutputTableMarco() {
    return outputTableMacro;
  }

  public String getType() {
    return type;
  }

  /**
   * These initial values are what the no-argument constructor leaves: empty strings and false.
   */
  private String type = "";
  private String libRef = "";
  private String inputTableMacro = "";
  private String outputTableMacro = "";
  private String keepVarMacro = "";
  private boolean codeGen = false;
  private boolean defaultType = false;
  private String folder = "";
  
  public ScoreCodeType() {
  }

  public ScoreCodeType(Node scoreNode) {
    NamedNodeMap scoreAttrs = scoreNode.getAttributes();
    // Attribute names are matched exactly, for example libref in lower case. Whatever
    // XML.getAttribute returns for a missing attribute replaces the empty default.
    this.type = XML.getAttribute(scoreAttrs, "type");
    this.libRef = XML.getAttribute(scoreAttrs, "libref");
    this.inputTableMacro = XML.getAttribute(scoreAttrs, "inputTableMacro");
    this.outputTableMacro = XML.getAttribute(scoreAttrs, "outputTableMacro");
    this.keepVarMacro = XML.getAttribute(scoreAttrs, "keepVarMacro");

    String strGen = XML.getAttribute(scoreAttrs, "codeGen");
    // Only the text y, in either case, turns the flag on. A missing attribute or other text such
    // as yes leaves it false, and the default attribute below follows the same rule.
    if ((strGen != null) && (strGen.equalsIgnoreCase("y"))) {
      this.codeGen = true;
    }
    String strDefaultType = XML.getAttribute(scoreAttrs, "default");
    if (strDefaultType != null && strDefaultType.equalsIgnoreCase("y")) {
      this.defaultType = true;
    }
    this.folder = XML.getAttribute(scoreAttrs, "folder");

  }

  public boolean isDefaultType() {
    return defaultType;
  }
  
}
