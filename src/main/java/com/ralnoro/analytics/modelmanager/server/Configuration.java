/*
 * Exposes the Model Manager's runtime settings, read from an injected configuration service and an
 * injected environment property set. Most getters fetch the property set registered under the
 * JavaSvcs component name, look up one key, and fall back to a default when the set is null or
 * empty or the value is blank. Template and code directories are built under a folder in the JVM
 * temp directory, and that folder is created on demand. getHPPerformanceStmt turns the values
 * gathered by getHPPInfoDTO into macro-language text. Both dependencies must be set through their
 * setters before any getter that reads them is called.
 */
package com.ralnoro.analytics.modelmanager.server;

import com.ralnoro.analytics.modelmanager.dto.HPPInfoDTO;
import com.ralnoro.analytics.modelmanager.dto.IndbInfoDTO;
import com.ralnoro.analytics.modelmanager.dto.ReportInfoDTO;
import com.ralnoro.analytics.modelmanager.util.Utility;
import com.ralnoro.services.ServiceException;
import com.ralnoro.svcs.config.client.ApplicationRegistration;
import com.ralnoro.svcs.config.client.ConfigurationServiceInterface;
import com.ralnoro.text.Message;

import java.io.File;
import java.rmi.RemoteException;
import java.util.Properties;

/**
 * Provides access to application's configuration information.
 * <p>
 *  Application server specific settings are available through getEnvironmentProperties().
 * </p>
 */
public class Configuration {
	
    /**
     * Name of the folder created inside java.io.tmpdir that holds every template and code
     * directory returned below.
     */
    private static final String TMPCONFIG = "_mm_config";
    /**
     * Supplied through setConfigurationService; the getters dereference it without a null check,
     * so calling them before injection throws NullPointerException.
     */
    private ConfigurationServiceInterface configurationService;
    /**
     * Read only by the secure user id and password getters; the rest of the class uses the
     * configuration service instead.
     */
    private Properties environmentProperties;

    /**
     * Used only to look up the workflow application registration in getMMWorkflowURL.
     */
    private static final String WORKFLOW_SOFTWARE_COMPONENT_NAME = "Model Manager Workflow 14.3";
    /**
     * Lookup key for the settings set that almost every getter here reads.
     */
    private static final String JSVCS_SOFTWARE_COMPONENT_NAME = "Model Manager JavaSvcs 14.3";
    
    /**
     * Keys read by getIndbInfo; APP_INDB_USERFOLDER is read separately by getUserFolder.
     */
    private static final String APP_INDB_MECHANISM        = "App.indb.mechanism";
    private static final String APP_INDB_DATABASETYPE     = "App.indb.databasetype";
    private static final String APP_INDB_DATABASENAME     = "App.indb.databasename";
    private static final String APP_INDB_DATABASESERVERNAME     = "App.indb.databaseservername";
    private static final String APP_INDB_DATABASEUSERID     = "App.indb.databaseuserid";
    private static final String APP_INDB_DATABASESERVERUSERID     = "App.indb.databaseserveruserid";
    private static final String APP_INDB_DATABASESCHEMA   = "App.indb.databaseschema";
    private static final String APP_INDB_MODELMANAGERTABLE = "App.indb.modelmanagertable";
    private static final String APP_INDB_DEFAULTMODELNAME = "App.indb.defaultmodelname";
    private static final String APP_INDB_FORCEREPUBLISHMODEL = "App.indb.forcerepublish";
    private static final String APP_INDB_SUPPORTNETEZZAEP = "App.indb.netezzasupport";
    private static final String APP_INDB_USERFOLDER = "App.indb.userFolder";
    private static final String APP_INDB_HDFSPATH = "App.indb.hdfspath";
    private static final String APP_INDB_MRSERVER = "App.indb.mrserver";
    /**
     * This key is also read by isMetadatUsedWhenPublishScoring, where an absent value means true,
     * while getIndbInfo treats an absent value as false.
     */
    private static final String APP_INDB_USETARGETDB = "App.UseMetadatWhenPublishScoring";

    /**
     * These defaults apply only when the settings set is non-empty but the key is missing or
     * blank; an empty set leaves the DTO fields untouched.
     */
    private static final String APP_INDB_MECHANISM_DEFAULT = "EP";
    private static final String APP_INDB_DATABASETYPE_DEFAULT = "Teradata";
    private static final String APP_INDB_MODELNAME_DEFAULT = "ModelProject";

    /**
     * Keys read by getHPPInfoDTO and, through it, by getHPPerformanceStmt.
     */
    private static final String APP_HPP_COMMIT       = "App.hpp.commit";
    private static final String APP_HPP_CPUCOUNT     = "App.hpp.cpucount";
    private static final String APP_HPP_DATASERVER   = "App.hpp.dataserver";
    private static final String APP_HPP_DETAILS      = "App.hpp.details";
    private static final String APP_HPP_TIMEOUT      = "App.hpp.timeout";
    private static final String APP_HPP_HOST         = "App.hpp.host";
    private static final String APP_HPP_INSTALL      = "App.hpp.install";
    private static final String APP_HPP_INSTALLLOC   = "App.hpp.installloc";
    private static final String APP_HPP_NODES        = "App.hpp.nodes";
    private static final String APP_HPP_NNODES       = "App.hpp.nnodes";
    private static final String APP_HPP_NTHREADS     = "App.hpp.nthreads";
    private static final String APP_HPP_GRIDHOST     = "App.hpp.gridhost";
    private static final String APP_HPP_GRIDRSHCOMMAND    = "App.hpp.gridrshcommand";
    private static final String APP_HPP_GRIDREPLYHOST     = "App.hpp.gridreplyhost";
    private static final String APP_HPP_GRIDPORTRANGE     = "App.hpp.gridportrange";
    private static final String APP_HPP_GRIDPATH          = "App.hpp.gridpath";
    private static final String APP_HPP_GRIDMODE          = "App.hpp.gridmode";

    /**
     * Each directory getter appends a fixed subfolder to the temp template root, which is
     * recreated if missing; the subfolder itself is not created here. java.io.File drops the
     * trailing separator from the path.
     */
    public File getTemplateExtDirectory() {
    	return new File(getLocalTemplateFolderPath() + File.separator +"ext"+ File.separator);
    }

    public File getFolderTemplateDirectory() {
    	return new File(getLocalTemplateFolderPath() + File.separator +"folderTemplates"+ File.separator);
    }

    public File getLifecycleTemplateDirectory() {
    	return new File(getLocalTemplateFolderPath() + File.separator +"lifecycleTemplates"+ File.separator);
    }

    public File getModelTemplateDirectory() {
        return new File(getLocalTemplateFolderPath() + File.separator +"modelTemplates"+ File.separator);
    }

    public File getReportTemplateDirectory() {
    	return new File(getLocalTemplateFolderPath() + File.separator +"reportTemplates"+ File.separator);
    }
    
    /**
     * Sits under ext, so it differs from getTemplateCodeDirectory, which is SASCode directly under
     * the root.
     */
    public File getUserDefinedCodeDirectory() {
    	return new File(getLocalTemplateFolderPath() + File.separator +"ext" + File.separator + "SASCode" + File.separator);
    }

    public File getTemplateCodeDirectory() {
    	return new File(getLocalTemplateFolderPath() + File.separator +"SASCode" + File.separator);
    }

	/**
	 * Unlike the other string getters, this one has no fallback: a missing or empty value, or an
	 * empty settings set, raises an unchecked exception with a localized message naming the key
	 * and component.
	 */
	public String getLogicalWorkspaceServerName() {
	    final Properties props = getConfigurationService().getSettings(JSVCS_SOFTWARE_COMPONENT_NAME);
	    if( props != null && !props.isEmpty() ) {
	        final String rtnVal = props.getProperty("App.LogicalWorkspaceServerName");
	        if( rtnVal != null && rtnVal.length() > 0 ) {
	            return rtnVal;
	        }
	    }
	    throw new RuntimeException(Message.format(RB.getResources(),"rmmi.property.not.found.fmt.txt", "App.LogicalWorkspaceServerName", JSVCS_SOFTWARE_COMPONENT_NAME));
	}
	
	/**
	 * Returns an empty string rather than null when the key is absent or blank, so callers can
	 * concatenate it without checks.
	 */
	public String getDashboardWorkDir() throws RemoteException, ServiceException {
        final Properties props = getConfigurationService().getSettings(JSVCS_SOFTWARE_COMPONENT_NAME);
        
        if( props != null && !props.isEmpty() ) {
            final String val = props.getProperty("App.DashboardDir");
            if (val != null && val.length() >= 1 ) {
                return val;
            }
        }
        return "";
	}
	
	/**
	 * Reloads the service before reading, so this flag reflects edits made after startup; the
	 * other getters read whatever the service currently holds.
	 */
	public boolean getFMAutoChampionPromotion() throws RemoteException, ServiceException {
	    getConfigurationService().reload();
	    
	    final Properties props = getConfigurationService().getSettings(JSVCS_SOFTWARE_COMPONENT_NAME);
	    
	    if( props != null && !props.isEmpty() ) {
	        final String val = props.getProperty("App.auto.champion.promotion");
	        
	        if (val != null && val.length() >= 1 ) { 
	            // Only a case-insensitive "true" enables promotion; for example "TRUE" gives true
	            // and "yes" or "1" gives false.
	            return "True".equalsIgnoreCase(val);
	        }
	    }
	    return false;
	}

	/**
	 * Splits a comma-separated list and trims each entry; for example "A, B ,C" gives
	 * ["A","B","C"]. String.split drops trailing empty entries, so "A,B," gives two entries, but a
	 * leading comma yields an empty first entry.
	 */
	public String[] getDashboardStyle() throws RemoteException, ServiceException {
        final Properties props = getConfigurationService().getSettings(JSVCS_SOFTWARE_COMPONENT_NAME);
        
        if( props != null && !props.isEmpty() ) {
            final String val = props.getProperty("App.DashboardReportStyles");
            if (val != null && val.length() >= 1) {
                final String delims = "[,]";
                final String[] styles = val.split(delims);
                if (styles != null && styles.length > 0) {
                    int i = 0;
                    for (final String s : styles) {
                        // Writes back into the same array while iterating; each element is read
                        // before its own slot is overwritten, so the index and the loop stay
                        // aligned.
                        styles[i++] = s.trim();
                    }  
                }   
                return styles;
            }
        }
        return new String[0];
    }

    /**
     * Unlike getDashboardStyle, entries are not trimmed, so "PDF, HTML" yields "PDF" and " HTML"
     * with a leading space.
     */
    public String[] getReportFormat() throws RemoteException, ServiceException {
        final Properties props = getConfigurationService().getSettings(JSVCS_SOFTWARE_COMPONENT_NAME);
        
        if( props != null && !props.isEmpty() ) {
            final String val = props.getProperty("App.DashboardReportFormats");
            if (val != null && val.length() >= 1) {
                final String delims = "[,]";
                return val.split(delims);
            }
        }
        return new String[0];
    }
    
    /**
     * Fetches the settings once here, and the two list helpers fetch them again, so the service is
     * queried three times. When the set is empty, the DTO comes back with only its constructor
     * defaults.
     */
    public ReportInfoDTO getReportInfoDTO() throws RemoteException, ServiceException {
        final ReportInfoDTO info = new ReportInfoDTO();
        
        final Properties props = getConfigurationService().getSettings(JSVCS_SOFTWARE_COMPONENT_NAME);
        if( props != null && !props.isEmpty() ) {
            info.setDashboardReportStyle(getDashboardStyle());
            info.setDashboardReportFormat(getReportFormat());
            
            String val = props.getProperty("App.ReportRandomSeed");            
            if (val != null && val.length() >= 1) {
                info.setReportRandomSeed(val);
            } else { // Set the default
                info.setReportRandomSeed("");
            }
            val = props.getProperty("App.ReportSampleSize");            
            if (val != null && val.length() >= 1) {
                info.setReportSampleSize(val);
            } else { // Set the default
                info.setReportSampleSize("");
            }
            val = props.getProperty("App.ReportSampleSizeChar");            
            if (val != null && val.length() >= 1) {
                info.setReportSampleSizeChar(val);
            } else { // Set the default
                // This field defaults to "10000", while the seed and size default to an empty
                // string.
                info.setReportSampleSizeChar("10000");
            }
            // Persisting defaults to true: a missing key gives true, "TRUE" gives true, and any
            // other present value such as "false" or "no" gives false.
            val = props.getProperty("App.ReportPersistTable");           
            if (val != null && !val.equalsIgnoreCase("true")) {
                info.setPersistTempTables(false);
            } else {
                info.setPersistTempTables(true);
            }
            val = props.getProperty("App.ReportCorrelationCoefficient");            
            if (val != null && val.length() >= 1) {
                info.setCorrelationCoefficient(val);
            } else { // Set the default
                // The coefficient is kept as a string; "0.04" is used when the key is absent or
                // empty.
                info.setCorrelationCoefficient("0.04");
            }
        }
        return info;
    }
	
	/**
	 * Returns true only for a case-insensitive "true", because Boolean.valueOf parses that match
	 * as true; every other value falls through to false.
	 */
	public boolean getDebug() throws RemoteException, ServiceException {
	    final Properties props = getConfigurationService().getSettings(JSVCS_SOFTWARE_COMPONENT_NAME);
	    
	    if( props != null && !props.isEmpty() ) {
	        final String val = props.getProperty("App.Debug");
	        if (val != null && val.equalsIgnoreCase("true")) {
                return Boolean.valueOf(val);
            }
   	    }
	    return false;
	}
	
    public boolean getValidVarName() throws RemoteException, ServiceException {
        final Properties props = getConfigurationService().getSettings(JSVCS_SOFTWARE_COMPONENT_NAME);
        
        if( props != null && !props.isEmpty() ) {
            final String val = props.getProperty("App.ValidVarName");
            if (val != null && val.equalsIgnoreCase("true")) {
                return Boolean.valueOf(val);
            }
        }
        return false;
    }
	
	/**
	 * Defaults to true, so only a case-insensitive "false" disables it; for example, an absent key
	 * gives true here but sets useTargetDB to false in getIndbInfo.
	 */
	public boolean isMetadatUsedWhenPublishScoring() throws RemoteException, ServiceException {
        final Properties props = getConfigurationService().getSettings(JSVCS_SOFTWARE_COMPONENT_NAME);
        
        if( props != null && !props.isEmpty() ) {
            final String val = props.getProperty(APP_INDB_USETARGETDB);

            if( val != null && val.toLowerCase().equals("false") ) {
                return false;
            }
        }
        return true;
	}

	
	
	/**
	 * The registration is dereferenced directly, so a component that is not registered causes a
	 * NullPointerException instead of a default URL.
	 */
	public String getMMWorkflowURL() {
        final ApplicationRegistration appReg = getConfigurationService().getRegistration(WORKFLOW_SOFTWARE_COMPONENT_NAME);
        return appReg.getUrl();
	}

	public String getAuditFolderPath() {
	    String rtnVal = "";
	    final Properties props = getConfigurationService().getSettings(JSVCS_SOFTWARE_COMPONENT_NAME);
	    
	    if( props != null && !props.isEmpty() ) {
	        rtnVal = props.getProperty("App.AuditTrailDir");
	    }
	    // Covers both an empty settings set, where rtnVal stays "", and a present key with no
	    // value; in both cases the user's home directory is used.
	    if( rtnVal == null || rtnVal.length() < 1) {
	        rtnVal = System.getProperty("user.home");
	    }
		return rtnVal;
	}
	
	/**
	 * Builds the in-database publishing settings. Mechanism, database type and default model name
	 * get constants when blank. Optional string fields are set only when non-blank. Each boolean
	 * flag is first reset to false and then set true only for a case-insensitive "true".
	 */
	public IndbInfoDTO getIndbInfo() {
	    final IndbInfoDTO indbDTO = new IndbInfoDTO();
	    
	    final Properties props = getConfigurationService().getSettings(JSVCS_SOFTWARE_COMPONENT_NAME);
	    if( props != null && !props.isEmpty() ) {
	        String val = props.getProperty(APP_INDB_MECHANISM);
	        if( val != null && val.length() > 0 ) {
	            indbDTO.setIndbMechanism(val);
	        } else {
                indbDTO.setIndbMechanism(APP_INDB_MECHANISM_DEFAULT);
	        }
	        
	        val = props.getProperty(APP_INDB_DATABASETYPE);
	        if ( val != null && val.length() > 0 ) {
	            indbDTO.setDatabaseType(val);
	        } else {
	            indbDTO.setDatabaseType(APP_INDB_DATABASETYPE_DEFAULT);
	        }

	        val = props.getProperty(APP_INDB_DATABASENAME);
            if ( val != null && val.length() > 0 ) {
                indbDTO.setDatabaseName(val);
            }

            val = props.getProperty(APP_INDB_DATABASESERVERNAME);
            if ( val != null && val.length() > 0 ) {
                indbDTO.setDatabaseServerName(val);
            }

            val = props.getProperty(APP_INDB_DATABASEUSERID);
            if ( val != null && val.length() > 0 ) {
                indbDTO.setDatabaseUserId(val);
            }
            
            val = props.getProperty(APP_INDB_DATABASESERVERUSERID);
            if ( val != null && val.length() > 0 ) {
                indbDTO.setDatabaseServerUserId(val);
            }

            val = props.getProperty(APP_INDB_DATABASESCHEMA);
            if ( val != null && val.length() > 0 ) {
                indbDTO.setDatabaseSchema(val);
            }
            
            val = props.getProperty(APP_INDB_MODELMANAGERTABLE);
            // The reset is needed because the flag is set only on a positive match; without it the
            // DTO's own default would leak through for values such as "no".
            indbDTO.setUseModelManagerTable(false); 
            if ( val != null && val.length() > 0 &&"true".equalsIgnoreCase(val) ) {
                indbDTO.setUseModelManagerTable(true);
            } 
            
            val = props.getProperty(APP_INDB_DEFAULTMODELNAME);
            if ( val != null && val.length() > 0 ) {
                indbDTO.setDefaultModelName(val);
            } else {
                indbDTO.setDefaultModelName(APP_INDB_MODELNAME_DEFAULT);
            }
            
            val = props.getProperty(APP_INDB_FORCEREPUBLISHMODEL);
            indbDTO.setForceRepublishModel(false);
            if ( val != null && val.length() > 0 && "true".equalsIgnoreCase(val) ) {
		        indbDTO.setForceRepublishModel(true);
            }
            
            val = props.getProperty(APP_INDB_SUPPORTNETEZZAEP);
            indbDTO.setSupportNetezzaEP(false);
            if ( val != null && val.length() > 0 && "true".equalsIgnoreCase(val) ) {
                indbDTO.setSupportNetezzaEP(true);
            }
            
            val = props.getProperty(APP_INDB_USETARGETDB);
            indbDTO.setUseTargetDB(false);
            if ( val != null && val.length() > 0 && "true".equalsIgnoreCase(val) ) {
                indbDTO.setUseTargetDB(true);
            }
            
            val = props.getProperty(APP_INDB_HDFSPATH);
            if ( val != null && val.length() > 0 ) {
                indbDTO.setHdfsPath(val);
            }
            
            val = props.getProperty(APP_INDB_MRSERVER);
            if ( val != null && val.length() > 0 ) {
                indbDTO.setMrServer(val);
            }
        }
	    return indbDTO;
	}
	
	/**
	 * Never returns null: an empty settings set or a blank value both yield "".
	 */
	public String getUserFolder() {
        final Properties props = getConfigurationService().getSettings(JSVCS_SOFTWARE_COMPONENT_NAME);
        
        if( props != null && !props.isEmpty() ) {
            String val = props.getProperty(APP_INDB_USERFOLDER);
            if (val == null || val.length() < 1) {
                val = "";
            } 
            return val;
        }
        return "";
	}
	
	/**
	 * Collects high-performance procedure options. String fields are copied only when non-blank,
	 * details becomes true only for "true", and timeout is always set when the settings set is
	 * non-empty.
	 */
	public HPPInfoDTO getHPPInfoDTO() {
	    final HPPInfoDTO info = new HPPInfoDTO();
	    
	    final Properties props = getConfigurationService().getSettings(JSVCS_SOFTWARE_COMPONENT_NAME);
        if( props != null && !props.isEmpty() ) {
            String val = props.getProperty(APP_HPP_COMMIT);
            if ( val != null && val.length() > 0 ) {
                info.setCommitNum(val);
            }

            val = props.getProperty(APP_HPP_CPUCOUNT);
            if ( val != null && val.length() > 0 ) {
                info.setCpuCount(val);
            }

            val = props.getProperty(APP_HPP_DATASERVER);
            if ( val != null && val.length() > 0 ) {
                info.setDataserver(val);
            }

            val = props.getProperty(APP_HPP_DETAILS);
            info.setDetails(false);
            if ( val != null && val.length() > 0 && "true".equalsIgnoreCase(val) ) {
                info.setDetails(true);
            }

            val = props.getProperty(APP_HPP_TIMEOUT);
            // The timeout falls back to 120 when absent or when Utility.checkPositiveInteger
            // rejects it; for example "300" gives 300 and "abc" gives 120.
            if ( val != null && val.length() >= 1 ) {
                if (Utility.checkPositiveInteger(val)) {
                    info.setTimeout(Integer.valueOf(val));
                } else {
                    info.setTimeout(120); // Set to the default
                }
            } else {
                info.setTimeout(120); // Set to the default
            }
            
            val = props.getProperty(APP_HPP_HOST);
            if ( val != null && val.length() > 0 ) {
                info.setHost(val);
            }
            
            val = props.getProperty(APP_HPP_INSTALL);
            if ( val != null && val.length() > 0 ) {
                info.setInstall(val);
            }
            
            val = props.getProperty(APP_HPP_INSTALLLOC);
            if ( val != null && val.length() > 0 ) {
                info.setInstallLocation(val);
            }
            
            val = props.getProperty(APP_HPP_NODES);
            if ( val != null && val.length() > 0 ) {
                info.setNodes(val);
            }
            
            val = props.getProperty(APP_HPP_NTHREADS);
            if ( val != null && val.length() > 0 ) {
                info.setNthreads(val);
            }
            // grid host
            val = props.getProperty(APP_HPP_GRIDHOST);
            if ( val != null && val.length() > 0 ) {
                info.setGridhost(val);
            }
            // gridrshcommand
            val = props.getProperty(APP_HPP_GRIDRSHCOMMAND);
            if ( val != null && val.length() > 0 ) {
                info.setGridRSHCommand(val);
            }
            // gridreplyhost
            val = props.getProperty(APP_HPP_GRIDREPLYHOST);
            if ( val != null && val.length() > 0 ) {
                info.setGridReplyHost(val);
            }   
            // gridportrange
            val = props.getProperty(APP_HPP_GRIDPORTRANGE);
            if ( val != null && val.length() > 0 ) {
                info.setGridPortRange(val);
            }
            // gridpath
            val = props.getProperty(APP_HPP_GRIDPATH);
            if ( val != null && val.length() > 0 ) {
                info.setGridPath(val);
            }
            // gridmode
            val = props.getProperty(APP_HPP_GRIDMODE);
            if ( val != null && val.length() > 0 ) {
                info.setGridMode(val);
            }
        }
        return info;
	}
	
	/**
	 * Produces two blocks joined by a blank line: a series of "option set=" lines for the grid
	 * values, then a single %let assigning a %nrstr-quoted performance statement. Each option
	 * appears only when its DTO getter returns non-null.
	 */
	public String getHPPerformanceStmt() {
        final HPPInfoDTO hppInfo = getHPPInfoDTO();
        
        final StringBuilder optionSetSB = new StringBuilder();
        
        String rshOption = "";
        if (hppInfo.getGridRSHCommand() != null) {
            rshOption = "\noption set=GRIDRSHCOMMAND=\"" + hppInfo.getGridRSHCommand() + "\";"; 
        } 
        
        String replyHostOption = "";
        if (hppInfo.getGridReplyHost() != null) {
            replyHostOption = "\noption set=GRIDREPLYHOST=\"" + hppInfo.getGridReplyHost() + "\";"; 
        } 
        
        String portRangeOption = "";
        if (hppInfo.getGridPortRange() != null) {
            portRangeOption = "\noption set=GRIDPORTRANGE=\"" + hppInfo.getGridPortRange() + "\";"; 
        } 
        
        String pathOption = "";
        if (hppInfo.getGridPath() != null) {
            pathOption = "\noption set=GRIDPATH=\"" + hppInfo.getGridPath() + "\";"; 
        }
        
        String gridHostOption = "";
        if (hppInfo.getGridhost() != null) {
            gridHostOption = "\noption set=GRIDHOST=\"" + hppInfo.getGridhost() + "\";"; 
        }
        
        String gridModeOption = "";
        if (hppInfo.getGridMode() != null) {
            gridModeOption = "\noption set=GRIDMODE=\"" + hppInfo.getGridMode() + "\";"; 
        }
           
        // The output order differs from the order of the blocks above: grid host is written after
        // port range and before grid path.
        optionSetSB.append(rshOption).append(replyHostOption).append(portRangeOption).append(gridHostOption).append(pathOption).append(gridModeOption);
        
        final StringBuilder performanceStmtSB = new StringBuilder();
        performanceStmtSB.append("%let _mm_hpdm_performance=%nrstr(performance");
        
        String commitOption = "";
        if (hppInfo.getCommitNum() != null) {
            commitOption = " commit=" + hppInfo.getCommitNum();
        } 
        
        String cpuCountOption = "";
        if (hppInfo.getCpuCount() != null) {
            cpuCountOption = " cpucount=" + hppInfo.getCpuCount();
        }
        
        String dataServerOption = "";
        if (hppInfo.getDataserver() != null) {
            // Dataserver, host, install and installloc are wrapped in single quotes, while commit,
            // cpucount, nodes and nthread are written bare.
            dataServerOption = " dataserver='" + hppInfo.getDataserver() + "'";
        }
        
        String detailsOption = "";
        if (hppInfo.isDetails()) {
            detailsOption = " details";
        } 
        
        // Timeout is emitted unconditionally, so the statement always contains at least this
        // option.
        final String timeoutOption = " timeout=" + hppInfo.getTimeout();
        
        String hostOption = "";
        if (hppInfo.getHost() != null) {
            hostOption = " host='" + hppInfo.getHost() + "'";
        }
        
        String installOption = "";
        if (hppInfo.getInstall() != null) {
            installOption = " install='" + hppInfo.getInstall() + "'";
        }
        
        String installLocOption = "";
        if (hppInfo.getInstallLocation() != null) {
            installLocOption = " installloc='" + hppInfo.getInstallLocation() + "'"; 
        }

        String nodesOption = "";
        if (hppInfo.getNodes() != null) {
            nodesOption = " nodes=" + hppInfo.getNodes();
        }
        
        String nthreadsOption = "";
        if (hppInfo.getNthreads() != null) {
            nthreadsOption = " nthread=" + hppInfo.getNthreads();
        }
              
        // The closing ";" ends the performance statement inside %nrstr, and ");" closes %nrstr and
        // ends the %let. For example, with only host "h1" and timeout 120 the result is "\n\n%let
        // _mm_hpdm_performance=%nrstr(performance timeout=120 host='h1';);".
        performanceStmtSB.append(commitOption).append(cpuCountOption).append(dataServerOption).append(detailsOption)
                         .append(timeoutOption).append(hostOption).append(installOption).append(installLocOption)
                         .append(nodesOption).append(nthreadsOption).append(";").append(");");
                
        return optionSetSB.toString() + "\n\n" + performanceStmtSB.toString();
	}
	
    /**
     * Resolves the shared temp root used by every instance in the JVM. mkdir runs on each call and
     * its result is ignored, so an existing folder is reused and a failure to create it is not
     * reported.
     */
    public File getLocalTemplateDirectory() {
        String tmpDirName = System.getProperty("java.io.tmpdir");
        File configRoot = new File(new File(tmpDirName), TMPCONFIG);
        configRoot.mkdir();
        return configRoot;
    }

    public String getSecureUserId() {
    	// Uses Properties.get, not getProperty, so defaults chained into the Properties object are
    	// not consulted; a value that is not a String fails the cast.
    	return (String)environmentProperties.get("secure.userid");
    }
    
    public String getPasswordOfSecureUser(){
    	return (String)environmentProperties.get("secure.password");
    }

    /**
     * Returns 0 when the settings set is empty, the key is absent or blank, or
     * Utility.checkPositiveInteger rejects the value; otherwise it returns the parsed integer.
     */
    public int getTableObsLimitation() throws RemoteException, ServiceException {
        final Properties props = getConfigurationService().getSettings(JSVCS_SOFTWARE_COMPONENT_NAME);
        int tableObsLimitation = 0;
        
        if( props != null && !props.isEmpty() ) {
            final String val = props.getProperty("App.TableObsLimitation");
            if (val != null && val.length() >= 1 ) {
                if (Utility.checkPositiveInteger(val)) {
                    tableObsLimitation = Integer.valueOf(val);
                }
            }
        }
        return tableObsLimitation;
    }
    
	/**
	 * Calling this creates the temp root as a side effect, because it goes through
	 * getLocalTemplateDirectory.
	 */
	private String getLocalTemplateFolderPath() {
	    return getLocalTemplateDirectory().getAbsolutePath();
	}

	public ConfigurationServiceInterface getConfigurationService() {
		return configurationService;
	}

	/**
	 * Must be called before any settings getter; the service is stored as given and shared by all
	 * getters.
	 */
	public void setConfigurationService(ConfigurationServiceInterface configService) {
		this.configurationService = configService;
	}

	public Properties getEnvironmentProperties() {
		return environmentProperties;
	}

	/**
	 * Replaces the whole set; the secure credential getters read from whatever object is stored
	 * here.
	 */
	public void setEnvironmentProperties(Properties environmentProperties) {
		this.environmentProperties = environmentProperties;
	}
}
