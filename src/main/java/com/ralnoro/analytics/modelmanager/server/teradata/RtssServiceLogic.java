/*
 * Runs one update-service pass for a single exported project candidate against one database type,
 * and the constructor does all of the work. It reads duplicate and inactive flags from
 * UDFUtilities.getUDFMetadata. For an existing project it checks that the current
 * champion/challenger UDF name can be read and syncs the project name. It then publishes a UDF
 * signature and hands everything to FastLoadProductionMetaData. Several failures (the UDF-name
 * lookup, the project-name read, a failed metadata load and PublishUDFException) are logged
 * through UpdateService.updateLog, recorded via WriteUpdateError4Rollback, and end the pass early,
 * while settings such as the UDF name and drop flag come from static state on UpdateService.
 */
package com.ralnoro.analytics.modelmanager.server.teradata;

import com.ralnoro.analytics.modelmanager.client.ExportedProject;
import com.ralnoro.analytics.modelmanager.metadata.folder.ProjectInterface;
import com.ralnoro.analytics.modelmanager.metadata.folder.PublishedModelInterface;
import com.ralnoro.analytics.modelmanager.metadata.model.AnalyticalModelInterface;
import com.ralnoro.analytics.modelmanager.server.teradata.errors.MissingUDFNameException;
import com.ralnoro.analytics.modelmanager.server.teradata.errors.PublishUDFException;

import java.util.Date;

/**
 * The class has no public methods, so constructing an instance performs the pass; the fields only
 * keep objects created along the way.
 */
public class RtssServiceLogic {

    private FastLoadProductionMetaData fastLoad;

    /**
     * Copied from UpdateService.deleteUDFFlag when the constructor starts, so later changes to
     * that static do not affect this run.
     */
    private boolean dropUDFFlag;

    private boolean isProjectLevel;

    /**
     * Assigned only on a failure path, with a new WriteUpdateError4Rollback created each time
     * before the early return.
     */
    private WriteUpdateError4Rollback write2RollbackTable;

    @SuppressWarnings ("boxing")
    public RtssServiceLogic(ExportedProject candidate, boolean isProjectLevel, String dbType, ProjectInterface currentProject,
            AnalyticalModelInterface currentModel, PublishedModelInterface publishedModelFolder) {

        dropUDFFlag = UpdateService.deleteUDFFlag;
        this.isProjectLevel = isProjectLevel;

        String msgCount = "Beginning the Update Service logic on " + new Date();

        UpdateService.updateLog.write2Log(Write2UpdateLog.GET_PROJECT_CANDIDATE_COUNT, Write2UpdateLog.INFO, msgCount, dbType);

        try {
            String udfName = null;
            String udfSignature = null;
            // Keyed by project ID, model ID, code revision and dbType; the three flags read below
            // default to false in UDFMetadata.
            UDFMetadata meta = UDFUtilities.getUDFMetadata(candidate.getPrjID(), candidate.getExportedModel().getModelID(),
                    candidate.getExportedModel().getCodeRevision(), dbType);
            boolean existingProjectFlag = meta.projDuplicate;
            boolean dupModelFlag = meta.modelDuplicate;
            boolean inActive = meta.isModelInActive;
            // True only when the same model revision already exists and is inactive: dup=true,
            // inactive=true gives true, while dup=true, inactive=false gives false; the result is
            // passed on to FastLoadProductionMetaData.
            boolean modelRollbackFlag = dupModelFlag && inActive;

            // Is this an exisiting project
            if (existingProjectFlag) {
                String msgExistingProject = "This is an existing project: " + " In existing project logic. " + "Project name = "
                        + candidate.getPrjName() + " Model name = " + candidate.getExportedModel().getModelName();

                UpdateService.updateLog.write2Log(Write2UpdateLog.LOADING_META_TABLES, Write2UpdateLog.INFO, msgExistingProject, dbType);
                try {
                    // Verify that the current UDF name for the champion/challenger can be retrieved.
                    System.out.println("************* cham-chal: " + candidate.getExportedModel().getChamp_chal());
                    // The returned name is not kept; the call serves as a check, and
                    // MissingUDFNameException ends processing of this candidate.
                    UDFUtilities.getCurrentModelUDFName(candidate.getPrjID(), candidate.getExportedModel().getChamp_chal(), dbType);
                } catch (MissingUDFNameException e) {
                    String msg = "Unable to relieve current active UDF name for project = " + candidate.getPrjName();

                    UpdateService.updateLog.write2Log(Write2UpdateLog.LOADING_META_TABLES, Write2UpdateLog.ERROR, msg, dbType);
                    write2RollbackTable = new WriteUpdateError4Rollback();
                    write2RollbackTable.insertError(candidate, dbType);
                    return;

                }
                // Only an existing project with an active duplicate model revision reaches the
                // project-name sync.
                if (dupModelFlag && !inActive) {
                    String candidateName = candidate.getPrjName();
                    String currentName = "";
                    String projectID = candidate.getPrjID();

                    // Get the project name from exisiting projectID.
                    try {
                        currentName = UDFUtilities.getPrjName(projectID);
                    } catch (Exception e) {
                        // If the current name cannot be read, processing stops, logged and recorded
                        // in the rollback error table as above.
                        String msg = "Unable to read current project name for project = " + candidate.getPrjName();
                        UpdateService.updateLog.write2Log(Write2UpdateLog.LOADING_META_TABLES, Write2UpdateLog.ERROR, msg, dbType);
                        write2RollbackTable = new WriteUpdateError4Rollback();
                        write2RollbackTable.insertError(candidate, dbType);
                        return;
                    }

                    // If they don't match, update the project name.
                    if (!candidateName.equals(currentName)) {
                        UDFUtilities.updatePrjName(projectID, candidateName);
                    }

                    String msgDup = "This is a duplicate model and is active" + " for name for project = " +
                            candidate.getPrjName() + ". We will not process this request";
                    UpdateService.updateLog.write2Log(Write2UpdateLog.LOADING_META_TABLES, Write2UpdateLog.ERROR, msgDup, dbType);
                }

            }

            // Create UDF
            udfName = UpdateService.UDFName;
            // PublishUDFException thrown here is handled by the outer catch, which logs under
            // CREATE_UDF and writes a rollback error entry.
            udfSignature = UDFUtilities.publishUDFSignature(udfName, dbType, currentProject, currentModel, isProjectLevel,
                    publishedModelFolder);

            // Populate Model Metadata table and Map table
            // Run the Rollback logic.
            fastLoad = new FastLoadProductionMetaData(candidate, isProjectLevel, udfName, udfSignature, modelRollbackFlag,
                    existingProjectFlag, dbType);
            // A false return code means the metadata update failed; the candidate is logged and
            // recorded for rollback and no drop step follows.
            boolean success = fastLoad.returnCode();
            if (!success) {
                // Rollback and error handling
                String msg = "Error was encountered during updating Metadata tables for "
                        + "project = " + candidate.getPrjName() +
                        ". We will added this information to Rollback Error Table.";
                UpdateService.updateLog.write2Log(Write2UpdateLog.LOADING_META_TABLES, Write2UpdateLog.ERROR, msg, dbType);
                write2RollbackTable = new WriteUpdateError4Rollback();
                write2RollbackTable.insertError(candidate, dbType);
                return;
            }

            // Wait, then log the drop of old UDFs
            try {
                // Applies only to existing projects when the drop flag is set: it waits 3000 ms
                // and then writes the drop message to the update log.
                if (existingProjectFlag && dropUDFFlag) {
                    Thread.sleep(3000L);
                    String msg = "Dropping old UDF Functions from DB for project = " + candidate.getPrjName() + ". ";
                    UpdateService.updateLog.write2Log(Write2UpdateLog.LOADING_META_TABLES, Write2UpdateLog.INFO, msg, dbType);
                }
            } catch (InterruptedException e) {
                // Write message to error handling
                String msg = "Error was encountered during dropping UDF for project for project[SQL Drop failed] = " + candidate.getPrjName();
                UpdateService.updateLog.write2Log(Write2UpdateLog.DROPPING_UDF, Write2UpdateLog.ERROR, msg, dbType);
                // Unlike the other failure paths, an interrupted wait is only logged under
                // DROPPING_UDF; no rollback error entry is written.
                return;
            }
        } catch (PublishUDFException ex) {
            // Unable to process this request, update message somewhere
            String msg = "Error was encountered while trying to create UDF for project = " + candidate.getPrjName() + " Model name = " + candidate.getExportedModel().getModelName();

            UpdateService.updateLog.write2Log(Write2UpdateLog.CREATE_UDF, Write2UpdateLog.ERROR, msg, dbType);
            write2RollbackTable = new WriteUpdateError4Rollback();
            write2RollbackTable.insertError(candidate, dbType);
            return;
        }

    }

}
