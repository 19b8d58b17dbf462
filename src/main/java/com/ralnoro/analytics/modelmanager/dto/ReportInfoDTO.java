package com.ralnoro.analytics.modelmanager.dto;

import java.io.Serializable;

/**
 * This is a DTO class for containing report related properties
 */
public class ReportInfoDTO implements Serializable {

	/**
	 * Class serial version identifier
	 */
	private static final long serialVersionUID = 1L;

	// Dashboard
    private String[] dashboardReportStyle;
    /**
     * Both arrays are stored and returned as the same references, with no copying. Either can be
     * null.
     */
    private String[] dashboardReportFormat;
    /**
     * Seed and sample size are kept as strings and never parsed here, so their format is not
     * checked.
     */
    private String reportRandomSeed;
    private String reportSampleSize;
    private String reportSampleSizeChar;
    private boolean persistTempTables;
    private String correlationCoefficient;
    
	/**
	 * Gets the report styles
	 * @return String array of values
	 */
	public String [] getDashboardReportStyle(){
		// Returns the stored array itself, so changes made by the caller alter this DTO.
		return dashboardReportStyle;
	}
	
	/**
	 * Sets the report styles
	 * @param reportStyles String array of values
	 */
	public void setDashboardReportStyle(final String[] reportStyles){
		// Keeps the caller's array. Later changes to it show through the getter.
		dashboardReportStyle = reportStyles;
	}	
	
	/**
	 * Gets the report formats
	 * @return String array of values
	 */
	public String [] getDashboardReportFormat(){
		return dashboardReportFormat;
	}
	
	/**
	 * Sets the report formats
	 * @param reportFormats String array of values
	 */
	public void setDashboardReportFormat(final String[] reportFormats) {
		dashboardReportFormat = reportFormats;
	}
	
	/**
	 * Gets the report random seed
	 * @return String value
	 */
	public String getReportRandomSeed() {
		return this.reportRandomSeed;
	}
	
	/**
	 * Sets the report random seed
	 * @param randomSeed String value
	 */
	public void setReportRandomSeed(final String randomSeed) {
		this.reportRandomSeed = randomSeed;
	}
	
	/**
	 * Gets the report sample size
	 * @return String value, empty if not set
	 */
	public String getReportSampleSize() {
		// Null is returned as "", so callers cannot tell an unset size from one set to "".
		return (this.reportSampleSize == null ? "" : this.reportSampleSize);
	}
	
	/**
	 * Sets the report sample size
	 * @param sampleSize String value
	 */
	public void setReportSampleSize(final String sampleSize){
		this.reportSampleSize = sampleSize;
	}
	
	/**
	 * Gets the report sample size character
	 * @return String value, empty if not set
	 */
	public String getReportSampleSizeChar() {
		// Null is returned as "", the same as for the sample size.
		return (this.reportSampleSizeChar == null ? "" : this.reportSampleSizeChar);
	}
	
	/**
	 * Sets the report sample size character
	 * @param sampleSizeChar
	 */
	public void setReportSampleSizeChar(final String sampleSizeChar) {
		this.reportSampleSizeChar = sampleSizeChar;
	}
	
	/**
	 * Gets the report property of whether to persist temporary tables,
	 * generated during the report process
	 * @return boolean value
	 */
	public boolean isPersistTempTables() {
		return this.persistTempTables;
	}
	
	/**
	 * Sets the report property of whether to persist temporary tables,
	 * generated during the report process
	 * @param persistTempTables - boolean value
	 */
	public void setPersistTempTables(final boolean persistTempTables) {
		this.persistTempTables = persistTempTables;
	}
	
	/**
	 * Gets the correlation coefficient to be used for correlation computation 
	 * @return the correlation coefficient
	 */
	public String getCorrelationCoefficient() {
		// Unlike the sample size getters, this returns null when the value is unset.
		return this.correlationCoefficient;
	}
	
	/**
	 * Sets the correlation coefficient to be used for correlation computation
	 * @param coeff the correlation coefficient
	 */
	public void setCorrelationCoefficient(final String coeff) {
		this.correlationCoefficient = coeff;
	}
	
}
