package com.ralnoro.analytics.modelmanager.dto;

import com.ralnoro.framework.commons.util.BuildInfo;

import java.io.Serializable;
import java.util.Date;

/**
 * This Data Transfer Object holds build information.
 */
public class BuildInfoDTO implements Serializable
{
    private static final long serialVersionUID = 1L;
    
    private String buildInfoVersion;
    private String appVersion;
    private Date buildTimeStamp;
    private String buildId;
    private String branch;
    private String hotfix;
    
    
    /**
     * build info version
     * 
     * @return the build info version
     */
    public String getBuildInfoVersion() {
        return buildInfoVersion;
    }
    
    /**
     * set build info version
     * 
     * @param buildInfoVersion
     */
    public void setBuildInfoVersion(String buildInfoVersion) {
        this.buildInfoVersion = buildInfoVersion;
    }
    
    /**
     * app info version
     * 
     * @return the app info version
     */
    public String getAppVersion() {
        return appVersion;
    }
    
    /**
     * set app info version
     * 
     * @param appVersion
     */
    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }
    
    
    /**
     * getter for the static serialVersionUID var
     * 
     * @return the serial version UID
     */    
    public static long getSerialVersionUID() {
        // Exposes the constant as a value. Changing serialVersionUID changes what this returns as
        // well as serialization compatibility.
        return serialVersionUID;
    }
    
    /**
     * the build timestamp
     * 
     * @return the build timestamp
     */
    public Date getBuildTimeStamp() {
        // Returns the stored Date itself, so a caller that changes it also changes this DTO.
        return buildTimeStamp;
    }
    
    /**
     * set the build timestamp
     * 
     * @param buildTimeStamp 
     */
    public void setBuildTimeStamp(Date buildTimeStamp) {
        // Stores the caller's Date reference. Later changes to that Date show through
        // getBuildTimeStamp.
        this.buildTimeStamp = buildTimeStamp;
    }
    
    /**
     * the build id
     * 
     * @return build id
     */
    public String getBuildId() {
        return buildId;
    }
    
    /**
     * set the build id
     * 
     * @param buildId the build id
     */
    public void setBuildId(String buildId) {
        this.buildId = buildId;
    }
    
    /**
     * the branch name
     * 
     * @return branch name
     */
    public String getBranch() {
        return branch;
    }
    
    /**
     * set the branch name
     * 
     * @param branch
     */
    public void setBranch(String branch) {
        this.branch = branch;
    }
    
    /**
     * if this is a hotfix, the hotfix number or name
     * 
     * @return the hotfix number or name
     */
    public String getHotfix() {
        return hotfix;
    }
    
    /**
     * set the hotfix number or name
     * 
     * @param hotfix
     */
    public void setHotfix(String hotfix) {
        this.hotfix = hotfix;
    }
    
    /**
     * getter method to get a buildInfo DTO object from a Build info object
     * 
     * @param buildInfo
     * @return buildInfo dto
     */
    public static BuildInfoDTO getBuildDTOfromBuildInfo( BuildInfo buildInfo)
    {
        // Fails with NullPointerException if buildInfo is null, because its getters are called
        // directly.
        BuildInfoDTO buildInfoDTO = new BuildInfoDTO();
        buildInfoDTO.buildInfoVersion = buildInfo.getBuildInfoVersion();
        buildInfoDTO.buildId = buildInfo.getBuildId();
        buildInfoDTO.branch = buildInfo.getBranch();
        buildInfoDTO.hotfix = buildInfo.getHotfix();
        // The timestamp is assigned directly from buildInfo's getter. It is not cloned here.
        buildInfoDTO.buildTimeStamp = buildInfo.getBuildTimeStamp();        
        // Unlike the other fields, the app version comes from the application data under the key
        // "app_version", not from a dedicated getter.
        buildInfoDTO.appVersion = buildInfo.getApplicationDataValue("app_version");                
        
        return buildInfoDTO;
    }
}
