/*
 * Carries one model's export record as a mutable, serializable bean: id and revision numbers,
 * names, mining details, flag fields and UDF details. The constructor fills the descriptive
 * fields, while id, rev, udfName, udfSignature and createdTime are set only through their setters.
 * toString renders each field on its own line.
 */
package com.ralnoro.analytics.modelmanager.client;

import java.io.Serializable;
import java.util.Date;

public class ExportedModel implements Serializable {
  private static final long serialVersionUID = 1L;

  /**
   * Flag values are plain one-letter strings. The class never checks its own fields against these
   * codes, so comparing with them is up to the callers.
   */
  public static final String TRUE = "T";
  public static final String FALSE = "F";
  public static final String CHAMPION = "M";
  public static final String CHALLENGER = "L";

  /**
   * These are primitives, so an id or rev that was never set reads as 0 rather than null.
   */
  private long id;
  private long rev;
  private String modelID;
  private String modelName;
  private String codeRevision;
  private String versionName;
  private String champ_chal;
  private String miningFunction;
  private String miningAlgorithm;
  private String trainTableName;
  private String udf_protected;
  private String validated;
  private String udfName;
  private String udfSignature;
  private Date createdTime;

  public ExportedModel() {
  }

  /**
   * isProtected is stored in udf_protected and isValidated in validated. Every other argument goes
   * to the field of the same name, and no value is checked.
   */
  public ExportedModel(String modelID, String modelName, String codeRevision,
      String versionName, String champ_chal, String miningFunction,
      String miningAlgorithm, String trainTableName, String isProtected,
      String isValidated) {

    this.modelID = modelID;
    this.modelName = modelName;

    this.codeRevision = codeRevision;
    this.versionName = versionName;
    this.champ_chal = champ_chal;
    this.miningFunction = miningFunction;
    this.miningAlgorithm = miningAlgorithm;
    this.trainTableName = trainTableName;
    this.udf_protected = isProtected;
    this.validated = isValidated;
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

  public String getCodeRevision() {
    return codeRevision;
  }

  public void setCodeRevision(String codeRevision) {
    this.codeRevision = codeRevision;
  }

  public String getMiningAlgorithm() {
    return miningAlgorithm;
  }

  public void setMiningAlgorithm(String miningAlgorithm) {
    this.miningAlgorithm = miningAlgorithm;
  }

  public String getMiningFunction() {
    return miningFunction;
  }

  public void setMiningFunction(String miningFunction) {
    this.miningFunction = miningFunction;
  }

  public String getModelID() {
    return modelID;
  }

  public void setModelID(String modelID) {
    this.modelID = modelID;
  }

  public String getModelName() {
    return modelName;
  }

  public void setModelName(String modelName) {
    this.modelName = modelName;
  }

  public String getTrainTableName() {
    return trainTableName;
  }

  public void setTrainTableName(String trainTableName) {
    this.trainTableName = trainTableName;
  }

  public String getVersionName() {
    return versionName;
  }

  public void setVersionName(String versionName) {
    this.versionName = versionName;
  }

  public String getChamp_chal() {
    return champ_chal;
  }

  public void setChamp_chal(String champ_chal) {
    this.champ_chal = champ_chal;
  }

  public String getUdf_protected() {
    return udf_protected;
  }

  public void setUdf_protected(String udf_protected) {
    this.udf_protected = udf_protected;
  }

  public String getValidated() {
    return validated;
  }

  public void setValidated(String validated) {
    this.validated = validated;
  }

  public String getUdfName() {
    return udfName;
  }

  public void setUdfName(String udfName) {
    this.udfName = udfName;
  }

  public String getUdfSignature() {
    return udfSignature;
  }

  public void setUdfSignature(String udfSignature) {
    this.udfSignature = udfSignature;
  }

  public Date getCreatedTime() {
    return createdTime;
  }

  public void setCreatedTime(Date createdTime) {
    this.createdTime = createdTime;
  }

  /**
   * Writes name=value pairs, each on its own line ending in a newline, with most null fields shown
   * as empty text. For example, id 7 and rev 2 make the output start with id=7, a newline, rev=2
   * and a newline.
   */
  public String toString() {
    StringBuilder sb = new StringBuilder();

    sb.append("id=").append(id).append("\n");
    sb.append("rev=").append(rev).append("\n");
    sb.append("modelID=").append(modelID == null ? "" : modelID).append("\n");
    sb.append("modelName=").append(modelName == null ? "" : modelName)
        .append("\n");
    sb.append("codeRevision=").append(codeRevision == null ? "" : codeRevision)
        .append("\n");
    sb.append("versionName=").append(versionName == null ? "" : versionName)
        .append("\n");
    sb.append("champ_chal=").append(champ_chal == null ? "" : champ_chal)
        .append("\n");
    sb.append("miningFunction=").append(miningFunction).append("\n");
    sb.append("miningAlgorithm=")
        .append(miningAlgorithm == null ? "" : miningAlgorithm).append("\n");
    sb.append("trainTableName=")
        .append(trainTableName == null ? "" : trainTableName).append("\n");
    sb.append("udf_protected=")
        .append(udf_protected == null ? "" : udf_protected).append("\n");
    sb.append("validated=").append(validated == null ? "" : validated)
        .append("\n");
    sb.append("udfName=").append(udfName == null ? "" : udfName).append("\n");
    sb.append("udfSignature=").append(udfSignature == null ? "" : udfSignature)
        .append("\n");
    // The text comes from Date's own toString, which formats the time in the JVM's default time
    // zone.
    sb.append("createdTime=").append(createdTime == null ? "" : createdTime)
        .append("\n");

    return sb.toString();
  }

}
