/*
 * Holds one exported project's record as a serializable bean. It keeps id and revision numbers,
 * the project name, description and id, a scoring table, an enabled flag, a champion score ratio,
 * a map of output variables, an attached ExportedModel and two timestamps. Fields change only
 * through setters. toString builds the project's lines and embeds the nested model's own toString
 * output.
 */
package com.ralnoro.analytics.modelmanager.client;

import java.io.Serializable;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class ExportedProject implements Serializable {

  private static final long serialVersionUID = 1L;

  /**
   * The class never compares any field with these codes; prjEnabled, for one, is stored as
   * whatever string it is given.
   */
  public static final String TRUE = "T";
  public static final String FALSE = "F";

  private long id;
  private long rev;
  private String prjName;
  private String prjDescription;
  private String prjID;

  private String scoringTable;
  private String prjEnabled;
  /**
   * A plain int with no range check, so any value, negative ones included, is kept as given.
   */
  private int championScoreRatio;

  /**
   * Starts as an empty map, so a new project has no variables rather than null. The getter hands
   * out this same map, so callers that add to it change the project, and the setter can replace
   * it, even with null.
   */
  private Map<String, String> outputVariables = new HashMap<String, String>();

  private ExportedModel exportedModel;

  private Date publishedTime;
  private Date updatedTime;

  public ExportedProject() {
  }

  /**
   * Fills the descriptive fields only: id and rev stay 0, the model and both times stay null, and
   * outputVariables stays the empty map.
   */
  public ExportedProject(String prjName, String prjDesc, String prjID,
      String scoringTable, String prjEnabled, int ratio) {
    this.prjName = prjName;
    this.prjDescription = prjDesc;
    this.prjID = prjID;

    this.scoringTable = scoringTable;
    this.prjEnabled = prjEnabled;
    this.championScoreRatio = ratio;
  }

  public long getId() {
    return id;
  }

  public void setId(long id) {
    this.id = id;
  }

  public long getRev() {
    return rev;
  }

  public void setRev(long rev) {
    this.rev = rev;
  }

  public ExportedModel getExportedModel() {
    return exportedModel;
  }

  public void setExportedModel(ExportedModel exportedModel) {
    this.exportedModel = exportedModel;
  }

  public int getChampionScoreRatio() {
    return championScoreRatio;
  }

  public void setChampionScoreRatio(int championScoreRatio) {
    this.championScoreRatio = championScoreRatio;
  }

  public String getPrjEnabled() {
    return prjEnabled;
  }

  public void setPrjEnabled(String prjEnabled) {
    this.prjEnabled = prjEnabled;
  }

  public String getPrjDescription() {
    return prjDescription;
  }

  public void setPrjDescription(String prjDescription) {
    this.prjDescription = prjDescription;
  }

  public String getPrjID() {
    return prjID;
  }

  public void setPrjID(String prjID) {
    this.prjID = prjID;
  }

  public String getPrjName() {
    return prjName;
  }

  public void setPrjName(String prjName) {
    this.prjName = prjName;
  }

  public String getScoringTable() {
    return scoringTable;
  }

  public void setScoringTable(String scoringTable) {
    this.scoringTable = scoringTable;
  }

  public Map<String, String> getOutputVariables() {
    return outputVariables;
  }

  public void setOutputVariables(Map<String, String> outputVariables) {
    this.outputVariables = outputVariables;
  }

  public Date getPublishedTime() {
    return publishedTime;
  }

  public void setPublishedTime(Date publishedTime) {
    this.publishedTime = publishedTime;
  }

  public Date getUpdatedTime() {
    return updatedTime;
  }

  public void setUpdatedTime(Date updatedTime) {
    this.updatedTime = updatedTime;
  }

  /**
   * Example: prjName P1, one output variable a mapped to x and no model give a line prjName=P1 and
   * later a line with outputVariables:. After that come a=x, a blank line, and exportedModel:
   * followed by an empty line.
   */
  public String toString() {
    StringBuilder sb = new StringBuilder();
    sb.append("id=").append(id).append("\n");
    sb.append("rev=").append(rev).append("\n");
    sb.append("prjName=").append(prjName == null ? "" : prjName).append("\n");
    sb.append("prjDescription=").append(prjDescription == null ? "" : prjDescription)
        .append("\n");
    sb.append("prjID=").append(prjID == null ? "" : prjID).append("\n");
    sb.append("scoringTable=").append(scoringTable== null ? "" : scoringTable).append("\n");
    sb.append("prjEnabled=").append(prjEnabled== null ? "" : prjEnabled).append("\n");
    sb.append("championScoreRatio=").append(championScoreRatio).append("\n");
    sb.append("outputVariables:\n");
    // The null check covers a map replaced with null through setOutputVariables. Entries come out
    // in the map's iteration order, which for a HashMap is not fixed.
    if (outputVariables != null) {
      Set<String> varNames = outputVariables.keySet();
      if (varNames != null && varNames.size() > 0) {
        Iterator<String> iter = varNames.iterator();
        String varName = null;
        String varType = null;
        while (iter.hasNext()) {
          varName = iter.next();
          varType = outputVariables.get(varName);
          sb.append(varName).append("=").append(varType).append("\n");
        }
        sb.append("\n");
      }
    }
    // The nested model's text already ends in a newline, and a null model adds nothing, so in both
    // cases the extra newline leaves a blank line before publishedTime.
    sb.append("exportedModel:\n")
        .append(exportedModel == null ? "" : exportedModel.toString())
        .append("\n");
    sb.append("publishedTime=").append(publishedTime == null ? "" : publishedTime)
        .append("\n");
    sb.append("updatedTime=").append(updatedTime == null ? "" : updatedTime).append("\n");

    return sb.toString();
  }
}
