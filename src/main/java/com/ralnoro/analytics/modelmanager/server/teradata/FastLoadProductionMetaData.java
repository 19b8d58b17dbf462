package com.ralnoro.analytics.modelmanager.server.teradata;

import com.ralnoro.analytics.modelmanager.client.ExportedProject;
import com.ralnoro.analytics.modelmanager.server.teradata.errors.MissingProjectID;
import com.ralnoro.analytics.modelmanager.server.teradata.errors.SqlErrorHandler;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;
import java.util.logging.Level;
import java.util.logging.Logger;

public class FastLoadProductionMetaData {

    /**
     * The name of the UDF being added to the database.
     */
    private String udfName;
    /**
     * The signature of the UDF being loaded into the database.
     */
    private String udfSignature;
    /**
     * A Write UpdateError class used in the case of a rollback to keep records
     * of the rollback.
     */
    private WriteUpdateError4Rollback write2RollbackTable;
    /**
     * A boolean to reflect a rollback of a model. true if the model was rolled
     * back, and false if it was not.
     */
    private boolean modelRollbackFlag;
    /**
     * A boolean flag to determine if a project already exists in the database.
     * The flag is set to true if it exists and false if it does not exist.
     */
    private boolean projectExistFlag;

    /**
     * Takes in a project and inserts it into the metadata tables or updates
     * the existing entries, depending on the given flags, by calling
     * executeLoad.
     *
     * @param prj
     * @param isProjectLevel
     * @param udf_name
     * @param udfSignature
     * @param modelRollback
     * @param projectExist
     * @param dbType
     */
    public FastLoadProductionMetaData(ExportedProject prj, boolean isProjectLevel, String udf_name, String udfSignature, boolean modelRollback, boolean projectExist, String dbType) {

        try {
            success = false;
            this.isProjectLevel = isProjectLevel;
            udfName = udf_name;
            this.udfSignature = udfSignature;
            modelRollbackFlag = modelRollback;
            projectExistFlag = projectExist;
            con = UpdateService.con;
            tz_gmt = TimeZone.getTimeZone("GMT");

            sdformat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            sdformat.setTimeZone(tz_gmt);

            success = executeLoad(prj, dbType);
        } catch (MissingProjectID ex) {
            Logger.getLogger(FastLoadProductionMetaData.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    private Connection con;
    private TimeZone tz_gmt;
    private SimpleDateFormat sdformat;
    PreparedStatement ps = null;

    /**
     * Boolean value for determining if updating to the database was a success or a failure.
     * failure is defined when the boolean stays false after all attempts are completed.
     */
    private boolean success;
    private boolean isProjectLevel;

    /**
     * Writes the project and its model into the metadata tables: a new project
     * is inserted, a new model of an existing project is added, a rolled back
     * champion is re-activated, or an existing model is refreshed.
     *
     * @param prj the project to load.
     * @param dbType Type of database connected to given domain.
     * @return true if the metadata tables were updated.
     * @throws MissingProjectID if the project has no id.
     */
    public boolean executeLoad(ExportedProject prj, String dbType) throws MissingProjectID {
        boolean success = false;

        String schema = UpdateService.dbSchema + '.';

        //Get current timestamp
        String dt = sdformat.format(new Date());

        Timestamp now = Timestamp.valueOf(dt);
        String prjID = prj.getPrjID();
        if (prjID == null) {
            throw new MissingProjectID("[Fatal Error] Missing Project ID");
        }
        String msg_begin = "Starting the FastLoadProductionMetaData section: ProjectExitFlag = " + projectExistFlag + " UDF Name = " + udfName;
        UpdateService.updateLog.write2Log(Write2UpdateLog.LOADING_META_TABLES, Write2UpdateLog.INFO, msg_begin, dbType);

        String chamChalFlag = prj.getExportedModel().getChamp_chal();
        // The values the statements below bind to their parameters, in the order of their columns.
        Object[] projectRow = {prj.getPrjID(), prj.getPrjName(), prj.getScoringTable(), prj.getChampionScoreRatio()};
        Object[] modelRow = {prj.getExportedModel().getModelID(), prj.getExportedModel().getCodeRevision(), prj.getExportedModel().getModelName(), prj.getExportedModel().getVersionName(), prj.getExportedModel().getMiningFunction(),
                prj.getExportedModel().getMiningAlgorithm(), prj.getExportedModel().getUdf_protected(), prj.getExportedModel().getValidated(), udfName, udfSignature};
        Object[] mapRow = {prj.getPrjID(), prj.getExportedModel().getModelID(), prj.getExportedModel().getCodeRevision(), chamChalFlag};
        Object[] projectUpdate = {prj.getPrjName(), prj.getScoringTable(), prj.getPrjID()};
        Object[] modelUpdate = {prj.getExportedModel().getUdf_protected(), udfName, udfSignature, prj.getExportedModel().getValidated(),
                prj.getExportedModel().getModelID(), prj.getExportedModel().getCodeRevision()};
        Object[] mapEnable = {prj.getPrjID(), prj.getExportedModel().getModelID(), prj.getExportedModel().getCodeRevision()};

        if (!projectExistFlag) {

            String msg = "Starting the process of adding new project data into metadata tables for project = " + prj.getPrjName();
            UpdateService.updateLog.write2Log(Write2UpdateLog.LOADING_META_TABLES, Write2UpdateLog.INFO, msg, dbType);
            int retryCount = 5;
            boolean transactionCompleted = false;
            do {

                try {
                    String sMultiStmt = "";
                    if (dbType.equals("Netezza")) {
                        sMultiStmt = "Insert into project_metadata(id,version, project_uuid , project_name, scoring_db_table_name, project_enabled, champion_score_pct, when_published) "
                                + "values( (SELECT NEXT VALUE FOR project_metadata_seq),1, ? , ? , ? , 'T' , ? , cast( '" + now + "' as timestamp));";

                        boolean result = execute(sMultiStmt, projectRow);
                        sMultiStmt = "Insert into model_metadata(id,version, model_uuid, code_revision_no, model_name , version_name, mining_function, mining_algorithm, udf_protected, validation_passed ,udf_name ,udf_signature , when_created)"
                                + " values( (SELECT NEXT VALUE FOR model_metadata_seq),1, ? , ? , ? , ? , ? , ? , ? , ? , ? , ?, cast( '" + now + "' as timestamp));";
                        result = execute(sMultiStmt, modelRow);
                        sMultiStmt = "Insert into project_model_info(id,version, project_uuid, model_uuid,code_revision_no, champ_or_chal_model, model_enabled,when_created) values( (SELECT NEXT VALUE FOR project_model_info_seq), 1, ? , ? , ? , ? , 'T' , cast( '" + now + "' as timestamp));";
                        result = execute(sMultiStmt, mapRow);
                    } else if (dbType.equals("Teradata")) {
                        sMultiStmt = "Insert into project_metadata(\"version\", \"project_uuid \", \"project_name\", \"scoring_db_table_name\", \"project_enabled\", \"champion_score_pct\", \"when_published\") values( 1, ? , ? , ? , 'T' , ? , cast( '" + now + "' as timestamp));"
                                + "Insert into model_metadata(\"version\", \"model_uuid\", \"code_revision_no\", \"model_name\", \"version_name\", \"mining_function\", \"mining_algorithm\", \"udf_protected\", \"validation_passed \",\"udf_name \",\"udf_signature \", \"when_created\") values( 1, ? , ? , ? , ? , ? , ? , ? , ? , ? , ?, cast( '" + now + "' as timestamp));"
                                + "Insert into project_model_info(\"version\", \"project_uuid\", \"model_uuid\", \"code_revision_no\", \"champ_or_chal_model\", \"model_enabled\",\"when_created\") values(  1, ? , ? , ? , ? , 'T' , cast( '" + now + "' as timestamp));";
                        execute(sMultiStmt, projectRow, modelRow, mapRow);
                    } else if (dbType.equals("DB2")) {
                        sMultiStmt = "Insert into " + schema + "project_metadata(version, project_uuid, project_name, scoring_db_table_name, project_enabled, champion_score_pct, when_published) values( 1, ? , ? , ? , 'T' , ? ,  CURRENT TIMESTAMP)";

                        boolean result = execute(sMultiStmt, projectRow);
                        sMultiStmt = "Insert into " + schema + "model_metadata(version, model_uuid, code_revision_no, model_name, version_name, mining_function, mining_algorithm, udf_protected, validation_passed ,udf_name ,udf_signature , when_created)"
                                + " values( 1, ? , ? , ? , ? , ? , ? , ? , ? , ? , ?,  CURRENT TIMESTAMP )";
                        result = execute(sMultiStmt, modelRow);

                        sMultiStmt = "Insert into " + schema + "project_model_info(version, project_uuid, model_uuid, code_revision_no, champ_or_chal_model, model_enabled,when_created) values(  1, ? , ? , ? , ? , 'T' ,  CURRENT TIMESTAMP )";
                        result = execute(sMultiStmt, mapRow);
                    } else if (dbType.equals("Greenplum")) {
                        sMultiStmt = "Insert into " + schema + "project_metadata(version, project_uuid, project_name, scoring_db_table_name, project_enabled, champion_score_pct, when_published) values( 1, ? , ? , ? , 'T' , ? ,  CURRENT_TIMESTAMP);";

                        boolean result = execute(sMultiStmt, projectRow);
                        sMultiStmt = "Insert into " + schema + "model_metadata(version, model_uuid, code_revision_no, model_name, version_name, mining_function, mining_algorithm, udf_protected, validation_passed ,udf_name ,udf_signature , when_created)"
                                + " values( 1, ? , ? , ? , ? , ? , ? , ? , ? , ? , ?,  CURRENT_TIMESTAMP );";
                        result = execute(sMultiStmt, modelRow);

                        sMultiStmt = "Insert into " + schema + "project_model_info(version, project_uuid, model_uuid, code_revision_no, champ_or_chal_model, model_enabled,when_created) values(  1, ? , ? , ? , ? , 'T' ,  CURRENT_TIMESTAMP );";
                        result = execute(sMultiStmt, mapRow);
                    }
                    this.con.commit();
                    success = true;
                    msg = "Successfully added new project data into all metadata tables for project = " + prj.getPrjName();
                    UpdateService.updateLog.write2Log(Write2UpdateLog.LOADING_META_TABLES, Write2UpdateLog.INFO, msg, dbType);
                    transactionCompleted = true;

                } catch (SQLException ex) {

                    Logger.getLogger(FastLoadProductionMetaData.class.getName()).log(Level.SEVERE, null, ex);
                    String sqlState = ex.getSQLState();
                    if ((("08S01").equals(sqlState)) || (("S1T00").equals(sqlState)) || (("40001").equals(sqlState))) {
                        retryCount--;
                        String msg_count = "Retry count = " + retryCount;
                        UpdateService.updateLog.write2Log(Write2UpdateLog.RETRY_LOAD_META_TABLES, Write2UpdateLog.ERROR, msg_count, dbType);
                    } else {
                        retryCount = 0;

                    }
                } finally {
                    if (!transactionCompleted) {

                        try {
                            this.con.rollback();
                            String msg_ErrorRollback = "Fatal errror -- Rolling back";
                            UpdateService.updateLog.write2Log(Write2UpdateLog.ROLLBACK, Write2UpdateLog.ERROR, msg_ErrorRollback, dbType);
                            //write to error rollback
                            write2RollbackTable = new WriteUpdateError4Rollback();
                            write2RollbackTable.insertError(prj, dbType);
                        } catch (SQLException ex) {
                            Logger.getLogger(FastLoadProductionMetaData.class.getName()).log(Level.SEVERE, null, ex);
                        }
                    } else {
                        String insertmsg = "Successfully completed process for adding new Project = " + prj.getPrjName();

                        UpdateService.updateLog.write2Log(Write2UpdateLog.EXIT_ON_SUCCESS, Write2UpdateLog.INFO, insertmsg, dbType);
                    }
                }
            } while ((!transactionCompleted) && (retryCount > 0) || ((!transactionCompleted) && (retryCount == 5)));

        } else {
            //Check if Model exists or its new


            String modelID = prj.getExportedModel().getModelID();
            String scoringTable = prj.getScoringTable();
            String modelRevision = prj.getExportedModel().getCodeRevision();

            if (!filterModel(modelID, modelRevision, dbType)) {

                try {
                    String msg = "This is a new model, trying to insert data into the metadata tables.";
                    UpdateService.updateLog.write2Log(Write2UpdateLog.LOADING_META_TABLES, Write2UpdateLog.INFO, msg, dbType);
                    String disableLastChampModelStmt = "";
                    Object[] disableValues = {};
                    if (isProjectLevel) {
                        double indx = getCurrentActiveModel("M", prjID, modelID, dbType);
                        String chamChalSql = ", champ_or_chal_model = ? ";
                        // disable current champion model because new model is being deployed.
                        if (indx != 0) {
                            disableValues = new Object[] {chamChalFlag};
                            if (dbType.equals("Teradata")) {
                                disableLastChampModelStmt = "Update project_model_info set model_enabled = 'F'" + chamChalSql
                                        + "where id = '" + indx + "';";
                            } else if (dbType.equals("Netezza")) {
                                disableLastChampModelStmt = "Update project_model_info set model_enabled = 'F'" + chamChalSql
                                        + "where id = '" + indx + "';";
                            } else if (dbType.equals("DB2")) {
                                disableLastChampModelStmt = "Update " + schema + "project_model_info set model_enabled = 'F'" + chamChalSql + " where id = "
                                        + indx;
                            } else if (dbType.equals("Greenplum")) {
                                disableLastChampModelStmt = "Update " + schema + "project_model_info set model_enabled = 'F'" + chamChalSql + " where id = "
                                        + indx + ";";
                            }
                        }
                    }
                    boolean result = false;
                    String sMultiStmt = "";
                    Object[][] sMultiValues = {projectUpdate};
                    if (dbType.equals("Teradata")) {
                        sMultiStmt = "Insert into model_metadata(\"version\", \"model_uuid\", \"code_revision_no\", \"model_name\", \"version_name\", \"mining_function\", \"mining_algorithm\", \"udf_protected\", \"validation_passed \",\"udf_name \",\"udf_signature \", \"when_created\") values( 1, ? , ? , ? , ? , ? , ? , ? , ? , ? , ?, cast( '" + now + "' as timestamp));"
                                + disableLastChampModelStmt
                                + "Insert into project_model_info(\"version\", \"project_uuid\", \"model_uuid\", \"code_revision_no\", \"champ_or_chal_model\", \"model_enabled\",\"when_created\") values(  1, ? , ? , ? , ? , 'T' , cast( '" + now + "' as timestamp));"
                                + "Update project_metadata Set project_name= ?, scoring_db_table_name = ?, last_updated = cast( '"
                                + now + "' as timestamp) where project_uuid  = ? ;";
                        sMultiValues = new Object[][] {modelRow, disableValues, mapRow, projectUpdate};
                    } else if (dbType.equals("Netezza")) {

                        //insert model info into db
                        sMultiStmt = "Insert into model_metadata(id,version, model_uuid, code_revision_no, model_name, version_name, mining_function, mining_algorithm, udf_protected, validation_passed,udf_name,udf_signature , when_created) "
                                + "values( (SELECT NEXT VALUE FOR model_metadata_seq), 1, ? , ? , ? , ? , ? , ? , ? , ? , ? , ?, cast( '" + now + "' as timestamp));";
                        result = execute(sMultiStmt, modelRow);
                        if (disableLastChampModelStmt.length() > 0) {
                            result = execute(disableLastChampModelStmt, disableValues);
                        }

                        sMultiStmt = "Insert into project_model_info(id,version, project_uuid, model_uuid, code_revision_no, champ_or_chal_model, model_enabled,when_created) "
                                + "values( (SELECT NEXT VALUE FOR project_model_info_seq),  1, ? , ? , ? , ? , 'T' , cast( '" + now + "' as timestamp));";
                        result = execute(sMultiStmt, mapRow);

                        sMultiStmt = "Update project_metadata Set project_name= ?, scoring_db_table_name = ?, last_updated = cast( '"
                                + now + "' as timestamp) where project_uuid  = ? ;";
                    } else if (dbType.equals("DB2")) {

                        sMultiStmt = "Insert into " + schema + "model_metadata(version, model_uuid, code_revision_no, model_name, version_name, mining_function, mining_algorithm, udf_protected, validation_passed,udf_name,udf_signature , when_created) "
                                + "values(1, ? , ? , ? , ? , ? , ? , ? , ? , ? , ?, CURRENT TIMESTAMP)";
                        result = execute(sMultiStmt, modelRow);
                        if (disableLastChampModelStmt.length() > 0) {
                            result = execute(disableLastChampModelStmt, disableValues);
                        }


                        sMultiStmt = "Insert into " + schema + "project_model_info(version, project_uuid, model_uuid, code_revision_no, champ_or_chal_model, model_enabled,when_created) "
                                + "values ( 1, ? , ? , ? , ? , 'T' ,  CURRENT TIMESTAMP )";
                        result = execute(sMultiStmt, mapRow);
                        sMultiStmt = "Update " + schema + "project_metadata Set project_name= ?, scoring_db_table_name = ?, last_updated = CURRENT TIMESTAMP"
                                + " where project_uuid  = ? ";
                    } else if (dbType.equals("Greenplum")) {


                        sMultiStmt = "Insert into " + schema + "model_metadata(version, model_uuid, code_revision_no, model_name, version_name, mining_function, mining_algorithm, udf_protected, validation_passed,udf_name,udf_signature , when_created) "
                                + "values(1, ? , ? , ? , ? , ? , ? , ? , ? , ? , ?, CURRENT_TIMESTAMP);";
                        result = execute(sMultiStmt, modelRow);

                        if (disableLastChampModelStmt.length() > 0) {
                            result = execute(disableLastChampModelStmt, disableValues);
                        }


                        sMultiStmt = "Insert into " + schema + "project_model_info(version, project_uuid, model_uuid, code_revision_no, champ_or_chal_model, model_enabled,when_created) "
                                + "values ( 1, ? , ? , ? , ? , 'T' ,  CURRENT_TIMESTAMP );";
                        result = execute(sMultiStmt, mapRow);

                        sMultiStmt = "Update " + schema + "project_metadata Set project_name= ?, scoring_db_table_name = ?, last_updated = CURRENT_TIMESTAMP"
                                + " where project_uuid  = ?;";

                    }

                    result = execute(sMultiStmt, sMultiValues);
                    this.con.commit();
                    ps.close();
                    success = true;
                    msg = "FastLoadProductionMetaData -- new model section -- old project successfully completed, projectID =  " + prj.getPrjID() + " , ModelID = " + prj.getExportedModel().getModelID();
                    UpdateService.updateLog.write2Log(Write2UpdateLog.LOADING_META_TABLES, Write2UpdateLog.INFO, msg, dbType);
                } catch (SQLException ex) {

                    try {
                        this.con.rollback();
                        String msg_ErrorRollback = "Fatal errror -- Rolling back";
                        UpdateService.updateLog.write2Log(Write2UpdateLog.ROLLBACK, Write2UpdateLog.ERROR, msg_ErrorRollback, dbType);
                        //write to error rollback
                        write2RollbackTable = new WriteUpdateError4Rollback();
                        write2RollbackTable.insertError(prj, dbType);
                    } catch (SQLException ex1) {
                        Logger.getLogger(FastLoadProductionMetaData.class.getName()).log(Level.SEVERE, null, ex1);
                    }
                    Logger.getLogger(FastLoadProductionMetaData.class.getName()).log(Level.SEVERE, null, ex);

                }

            } else {
                //This is an old champion that is being restored as the active model.
                if (modelRollbackFlag) {
                    String msg = "This is an old champion  trying update the metadata tables so that is model will be active.";
                    UpdateService.updateLog.write2Log(Write2UpdateLog.LOADING_META_TABLES, Write2UpdateLog.INFO, msg, dbType);

                    int retryCount = 5;
                    boolean transactionCompleted = false;
                    do {

                        try {
                            //deactive champion in map
                            String disableLastChampModelStmt = "";
                            if (isProjectLevel) {
                                double indx = getCurrentActiveModel("M", prjID, modelID, dbType);
                                if (indx != 0) {
                                    if (dbType.equals("Teradata")) {
                                        disableLastChampModelStmt = "Update project_model_info set model_enabled = 'F' where id = '" + indx + "';";
                                    } else if (dbType.equals("Netezza")) {
                                        disableLastChampModelStmt = "Update project_model_info set model_enabled = 'F' where id = '" + indx + "';";
                                    } else if (dbType.equals("DB2")) {
                                        disableLastChampModelStmt = "Update " + schema + "project_model_info set model_enabled = 'F' where id = "
                                                + indx;
                                    } else if (dbType.equals("Greenplum")) {
                                        disableLastChampModelStmt = "Update " + schema + "project_model_info set model_enabled = 'F' where id = "
                                                + indx + ";";
                                    }
                                } else {
                                    throw new SQLException("Not able to find valid indx of current Champion model");
                                }
                            }
                            boolean result = false;
                            String sMultiStmt = "";
                            Object[][] sMultiValues = {projectUpdate};

                            if (dbType.equals("Teradata")) {
                                //Updating model info
                                sMultiStmt = "UPDATE model_metadata set udf_protected = ?, udf_name = ?, udf_signature = ?, validation_passed = ? Where model_uuid = ?"
                                        + " and code_revision_no = ?;"
                                        + disableLastChampModelStmt
                                        + "Update project_model_info set model_enabled = 'T' where project_uuid = ? and model_uuid = ?"
                                        + " and code_revision_no = ?;"
                                        + "Update project_metadata Set project_name= ?,scoring_db_table_name = ?, last_updated = cast( '"
                                        + now + "' as timestamp) where project_uuid  = ? ;";
                                sMultiValues = new Object[][] {modelUpdate, mapEnable, projectUpdate};

                            } else if (dbType.equals("Netezza")) {
                                //Updating model info
                                sMultiStmt = "UPDATE model_metadata set udf_protected = ?, udf_name = ?, udf_signature = ?, validation_passed = ? Where model_uuid = ?"
                                        + " and code_revision_no = ?;"
                                        + disableLastChampModelStmt
                                        + "Update project_model_info set model_enabled = 'T' where project_uuid = ? and model_uuid = ?"
                                        + " and code_revision_no = ?;"
                                        + "Update project_metadata Set project_name= ?, scoring_db_table_name = ?, last_updated = cast( '"
                                        + now + "' as timestamp) where project_uuid  = ? ;";
                                sMultiValues = new Object[][] {modelUpdate, mapEnable, projectUpdate};
                            } else if (dbType.equals("DB2")) {
                                //Updating model info

                                sMultiStmt = "UPDATE " + schema + "model_metadata set udf_protected = ?, udf_name = ?, udf_signature = ?, validation_passed = ? Where model_uuid = ?"
                                        + " and code_revision_no = ?";
                                result = execute(sMultiStmt, modelUpdate);
                                if (disableLastChampModelStmt.length() > 0) {
                                    result = execute(disableLastChampModelStmt);
                                }
                                result = execute("Update " + schema + "project_model_info set model_enabled = 'T' where project_uuid = ? and model_uuid = ?"
                                        + " and code_revision_no = ?", mapEnable);
                                sMultiStmt = "Update " + schema + "project_metadata Set project_name= ?, scoring_db_table_name = ?, last_updated = CURRENT TIMESTAMP"
                                        + " where project_uuid  = ?";

                            } else if (dbType.equals("Greenplum")) {
                                //Updating model info
                                sMultiStmt = "UPDATE " + schema + "model_metadata set udf_protected = ?, udf_name = ?, udf_signature = ?, validation_passed = ? Where model_uuid = ?"
                                        + " and code_revision_no = ?;";

                                result = execute(sMultiStmt, modelUpdate);
                                if (disableLastChampModelStmt.length() > 0) {
                                    result = execute(disableLastChampModelStmt);
                                }
                                result = execute("Update " + schema + "project_model_info set model_enabled = 'T' where project_uuid = ? and model_uuid = ?"
                                        + " and code_revision_no = ?;", mapEnable);
                                sMultiStmt = "Update " + schema + "project_metadata Set project_name= ?, scoring_db_table_name = ?, last_updated = CURRENT_TIMESTAMP "
                                        + "where project_uuid  = ?;";
                            }

                            result = execute(sMultiStmt, sMultiValues);
                            this.con.commit();
                            ps.close();
                            success = true;
                            msg = "FastLoadProductionMetaData -- old model section -- old project, projectID =  " + prj.getPrjID() + " ModelID = " + prj.getExportedModel().getModelID();
                            UpdateService.updateLog.write2Log(Write2UpdateLog.LOADING_META_TABLES, Write2UpdateLog.INFO, msg, dbType);
                            transactionCompleted = true;
                        } catch (SQLException e) {
                            Logger.getLogger(FastLoadProductionMetaData.class.getName()).log(Level.SEVERE, null, e);
                            String sqlState = e.getSQLState();
                            if ((("08S01").equals(sqlState)) || (("S1T00").equals(sqlState)) || (("40001").equals(sqlState))) {
                                retryCount--;
                                String msg_count = "Retry count = " + retryCount;
                                UpdateService.updateLog.write2Log(Write2UpdateLog.RETRY_LOAD_META_TABLES, Write2UpdateLog.ERROR, msg_count, dbType);
                            } else {
                                retryCount = 0;

                            }
                        } finally {
                            if (!success) {

                                try {
                                    this.con.rollback();
                                    String msg_ErrorRollback = "Fatal errror while rolling back to previous champion -- restoring current version";
                                    UpdateService.updateLog.write2Log(Write2UpdateLog.ROLLBACK, Write2UpdateLog.ERROR, msg_ErrorRollback, dbType);
                                    //write to error rollback
                                    write2RollbackTable = new WriteUpdateError4Rollback();

                                    write2RollbackTable.insertError(prj, dbType);
                                } catch (SQLException ex) {
                                    Logger.getLogger(FastLoadProductionMetaData.class.getName()).log(Level.SEVERE, null, ex);
                                }
                            } else {
                                String insertmsg = "Successfully completed process for restoring older champion for project " + prj.getPrjName();

                                UpdateService.updateLog.write2Log(Write2UpdateLog.EXIT_ON_SUCCESS, Write2UpdateLog.INFO, insertmsg, dbType);
                            }
                        }
                    } while ((!transactionCompleted) && (retryCount > 0) || ((!transactionCompleted) && (retryCount == 5)));
                } //existing model: refresh its UDF information and the project's scoring table and timestamp
                else if (filterModel(modelID, modelRevision, dbType)) {
                    try {
                        String curTime = "";
                        if ((!(dbType.equalsIgnoreCase("DB2"))) && (!(dbType.equalsIgnoreCase("Greenplum")))) {
                            schema = "";
                        }
                        if (dbType.equalsIgnoreCase("DB2")) {
                            curTime = " CURRENT TIMESTAMP ";
                        } else if (dbType.equalsIgnoreCase("Greenplum")) {
                            curTime = " CURRENT_TIMESTAMP ";
                        } else {
                            curTime = "cast( '" + now + "' as timestamp)";
                        }
                        //Updating model info
                        String sMultiStmt = "UPDATE " + schema + "model_metadata set udf_protected = ?, udf_name = ?, udf_signature = ?, validation_passed = ? Where model_uuid = ?"
                                + " and code_revision_no = ?";
                        boolean result = execute(sMultiStmt, modelUpdate);

                        sMultiStmt = "Update " + schema + "project_metadata Set scoring_db_table_name = ?"
                                + ", last_updated = " + curTime + " where project_uuid  = ? ";
                        result = execute(sMultiStmt, new Object[] {scoringTable, prjID});
                        this.con.commit();
                        ps.close();

                        success = true;
                        String msg = "FastLoadProductionMetaData -- old model section -- old project updating project information and Timestamp, projectID =  " + prj.getPrjID() + " ModelID = " + prj.getExportedModel().getModelID();
                        UpdateService.updateLog.write2Log(Write2UpdateLog.LOADING_META_TABLES, Write2UpdateLog.INFO, msg, dbType);
                    } catch (SQLException e) {
                        e.printStackTrace();
                        try {
                            this.con.rollback();
                        } catch (SQLException ex1) {
                            Logger.getLogger(FastLoadProductionMetaData.class.getName()).log(Level.SEVERE, null, ex1);
                        }
                    }
                }
            }
        }
        return success;

    }

    /**
     * Runs one statement, or several joined into one, with the values of the lists bound to its
     * parameters one list after the other, and closes it.
     */
    private boolean execute(String sql, Object[]... values) throws SQLException {
        try (PreparedStatement statement = con.prepareStatement(sql)) {
            int i = 0;
            for (Object[] list : values) {
                for (Object value : list) {
                    statement.setObject(++i, value);
                }
            }
            return statement.execute();
        }
    }

    /**
     * checks if the a model exists in the database Model retrieved by model id
     * and revision.
     *
     * @param modelID
     * @param revision
     * @param dbType Type of database connected to given domain.
     * @return true if the model exists, false if it does not.
     */
    public boolean filterModel(String modelID, String revision, String dbType) {
        boolean exist = false;
        int count = 0;
        ResultSet rset = null;
        try {
            ps = con.
                    prepareStatement(UDFUtilities.getStatement("Select count(*) as modelcount from {0}model_metadata where model_uuid = ? and code_revision_no = ? "));
            ps.setString(1, modelID);
            ps.setString(2, revision);
            ps.execute();
            rset = ps.getResultSet();
            while (rset.next()) {
                count = rset.getInt("modelcount");
            }

            rset.close();
            ps.close();
        } catch (SQLException ex) {
            SqlErrorHandler.SQLExHandler(ex, dbType);
            try {
                if (rset != null) {
                    rset.close();
                }
                if (ps != null) {
                    ps.close();
                }
            } catch (SQLException e1) {

                SqlErrorHandler.SQLExHandler(e1, dbType);
            }
        }
        if (count > 0) {
            exist = true;
        }

        return exist;
    }

    /**
     * method to insert an imported project into the meta data table.
     *
     * @param prj imported project to be inserted into meta data table
     * @param now current time stamp when the insert is taking place entered as
     * Timestamp
     * @param dbType Type of database connected to given domain.
     * @throws SQLException
     */
    public void insertProject(ExportedProject prj, Timestamp now, String dbType) throws SQLException {
        double score_percent = 100;


        ps = con.
                prepareStatement("Insert into project_metadata(\"version\", \"project_uuid \", \"project_name\", \"scoring_db_table_name\", \"project_enabled\", \"champion_score_pct\", \"when_published\") values(?,?,?,?,?,?,?); ");
        ps.setDouble(1, 1);
        ps.setString(2, prj.getPrjID());
        ps.setString(3, prj.getPrjName());
        ps.setString(4, prj.getScoringTable());
        ps.setString(5, "T");
        ps.setDouble(6, score_percent);
        ps.setTimestamp(7, now);
        ps.executeUpdate();

        String msg_insert = "Inserting Project information into Project_Metadata Table. ";
        UpdateService.updateLog.write2Log(Write2UpdateLog.LOADING_META_TABLES, Write2UpdateLog.INFO, msg_insert, dbType);
    }

    /**
     * method to insert an imported model in to the database. Used when the
     * imported model does not already exist in the meta data table.
     *
     * @param prj imported project with imported model
     * @param udfName name of imported model
     * @param signature signature of imported model
     * @param now current time stamp when the insert is taking place in the form
     * of a Timestamp
     * @param dbType Type of database connected to given domain.
     * @throws SQLException
     */
    public void insertModel(ExportedProject prj, String udfName, String signature, Timestamp now, String dbType) throws SQLException {
        if (dbType.equalsIgnoreCase("Teradata")) {
            ps = con.
                    prepareStatement("Insert into model_metadata(\"version\", \"model_uuid\", \"code_revision_no\", \"model_name\", \"version_name\", \"mining_function\", \"mining_algorithm\", \"udf_protected\", \"validation_passed \",\"udf_name \",\"udf_signature \", \"when_created\") "
                    + "values(?,?,?,?,?,?,?,?,?,?,?,?);");
        } else if (dbType.equalsIgnoreCase("Netezza")) {
            ps = con.
                    prepareStatement("Insert into model_metadata(id , version , model_uuid , code_revision_no , model_name , version_name , mining_function , mining_algorithm , udf_protected , validation_passed , udf_name , udf_signature , when_created)"
                    + " values((SELECT NEXT VALUE FOR model_metadata_seq),?,?,?,?,?,?,?,?,?,?,?,?);");
        } else if (dbType.equalsIgnoreCase("DB2")) {
            ps = con.
                    prepareStatement("Insert into model_metadata(version , model_uuid , code_revision_no , model_name , version_name , mining_function , mining_algorithm , udf_protected , validation_passed , udf_name , udf_signature , when_created)"
                    + " values(?,?,?,?,?,?,?,?,?,?,?,?)");
        } else if (dbType.equalsIgnoreCase("Greenplum")) {
            ps = con.
                    prepareStatement("Insert into model_metadata(version , model_uuid , code_revision_no , model_name , version_name , mining_function , mining_algorithm , udf_protected , validation_passed , udf_name , udf_signature , when_created)"
                    + " values(?,?,?,?,?,?,?,?,?,?,?,?);");
        }
        ps.setDouble(1, 1);
        ps.setString(2, prj.getExportedModel().getModelID());
        ps.setString(3, prj.getExportedModel().getCodeRevision());
        ps.setString(4, prj.getExportedModel().getModelName());
        ps.setString(5, prj.getExportedModel().getVersionName());
        ps.setString(6, prj.getExportedModel().getMiningFunction());
        ps.setString(7, prj.getExportedModel().getMiningAlgorithm());
        ps.setString(8, prj.getExportedModel().getUdf_protected());
        ps.setString(9, prj.getExportedModel().getValidated());
        ps.setString(10, udfName);
        ps.setString(11, signature);
        ps.setTimestamp(12, now);
        ps.executeUpdate();
        String msg_insert = "Inserting Model information into Model_Metadata Table. Model id =  " + prj.getExportedModel().getModelID();
        UpdateService.updateLog.write2Log(Write2UpdateLog.LOADING_META_TABLES, Write2UpdateLog.INFO, msg_insert, dbType);
    }

    /**
     * method to update an imported model in to the database based on the
     * attributes of the update. Used when the imported model already exist in
     * the meta data table.
     *
     * @param prj imported project with imported model
     * @param udfName name of imported model
     * @param signature signature of imported model
     * @param now current time stamp when the insert is taking place in the form
     * of a Timestamp
     * @param dbType Type of database connected to given domain.
     * @throws SQLException
     */
    public void updateModel(ExportedProject prj, String udfName, String signature, Timestamp now, String dbType) throws SQLException {
        String sqlStatement = "UPDATE model_metadata set udf_name = ? , udf_signature = ?, udf_protected = ?, validation_passed = ?  "
                + " Where model_uuid = ? and code_revision_no = ?";
        ps = con.
                prepareStatement(sqlStatement);
        ps.setString(1, udfName);
        ps.setString(2, signature);
        ps.setString(3, prj.getExportedModel().getUdf_protected());
        ps.setString(4, prj.getExportedModel().getValidated());
        ps.setString(5, prj.getExportedModel().getModelID());
        ps.setString(6, prj.getExportedModel().getCodeRevision());
        ps.executeUpdate();
        String msg_update = "Updating Model information into Model_Metadata Table. Model id =  " + prj.getExportedModel().getModelID();
        UpdateService.updateLog.write2Log(Write2UpdateLog.LOADING_META_TABLES, Write2UpdateLog.INFO, msg_update, dbType);
    }

    /**
     * method to insert a Model and Project Mapping in to the database. Used
     * when the imported model does not already exist in the meta data table.
     *
     * @param prj imported project and imported Map
     * @param now Timestamp of time when the query is called to update the
     * Mapping table
     * @param dbType Type of database connected to given domain.
     * @throws SQLException
     */
    public void insertMap(ExportedProject prj, Timestamp now, String dbType) throws SQLException {
        if (dbType.equalsIgnoreCase("Teradata")) {
            ps = con.
                    prepareStatement("Insert into project_model_info(\"version\", \"project_uuid\", \"model_uuid\", \"code_revision_no\", \"champ_or_chal_model\", \"model_enabled\",\"when_created\") values(?,?,?,?,?,?,?);");
        } else if (dbType.equalsIgnoreCase("Netezza")) {
            ps = con.
                    prepareStatement("Insert into project_model_info(id, version, project_uuid , model_uuid, code_revision_no , champ_or_chal_model , model_enabled ,when_created)"
                    + " values((SELECT NEXT VALUE FOR project_model_info_seq),?,?,?,?,?,?,?);");
        } else if (dbType.equalsIgnoreCase("DB2")) {
            ps = con.
                    prepareStatement("Insert into project_model_info(version, project_uuid , model_uuid, code_revision_no , champ_or_chal_model , model_enabled ,when_created)"
                    + " values(?,?,?,?,?,?,?)");
        } else if (dbType.equalsIgnoreCase("Greenplum")) {
            ps = con.
                    prepareStatement("Insert into project_model_info(version, project_uuid , model_uuid, code_revision_no , champ_or_chal_model , model_enabled ,when_created)"
                    + " values(?,?,?,?,?,?,?);");
        }
        ps.setDouble(1, 1);
        ps.setString(2, prj.getPrjID());
        ps.setString(3, prj.getExportedModel().getModelID());
        ps.setString(4, prj.getExportedModel().getCodeRevision());
        ps.setString(5, prj.getExportedModel().getChamp_chal());
        ps.setString(6, "T");
        ps.setTimestamp(7, now);
        ps.executeUpdate();
        String msg_insert = "Inserting Model and Project information into Model_Project Map Table. Model id =  " + prj.getExportedModel().getModelID() + " Project id = " + prj.getPrjID();
        UpdateService.updateLog.write2Log(Write2UpdateLog.LOADING_META_TABLES, Write2UpdateLog.INFO, msg_insert, dbType);
    }

    /**
     * method to update a Model and Project Mapping that already exists in the
     * map table.
     *
     * @param prj imported project and imported Map
     * @param now Timestamp of time when the query is called to update the
     * Mapping table
     * @param dbType Type of database connected to given domain.
     * @throws SQLException
     */
    public void updateMap(ExportedProject prj, Timestamp now, String dbType) throws SQLException {
        ps = con.
                prepareStatement(" Update project_model_info set model_enabled = 'T' where project_uuid = ? and model_uuid = ? and code_revision_no = ?;");
        ps.setString(1, prj.getPrjID());
        ps.setString(2, prj.getExportedModel().getModelID());
        ps.setString(3, prj.getExportedModel().getCodeRevision());
        ps.executeUpdate();
        String msg_ChangeMapTable = "Changing the map table modelid = " + prj.getExportedModel().getModelID();
        UpdateService.updateLog.write2Log(Write2UpdateLog.LOADING_META_TABLES, Write2UpdateLog.INFO, msg_ChangeMapTable, dbType);
    }

    /**
     * method to retrieve the map table index of a model attached to a given
     * project.
     *
     * @param champChalFlag champion or challenger flag, not used in the query
     * @param prj_id id of the project
     * @param model_id id of the model
     * @param dbType Type of database connected to given domain.
     * @return the id of the last matching row in the map table, 0.0 if there
     * is none.
     *
     * @throws java.sql.SQLException
     */
    private double getCurrentActiveModel(String champChalFlag, String prj_id, String model_id, String dbType) throws SQLException {

        double map_model_indx = 0.0;

        ResultSet resultSet = null;

        String sql = "Select id, model_uuid, code_revision_no from {0}project_model_info where project_uuid = ? and model_uuid = ? ";

        PreparedStatement ps_indx = con.
                prepareStatement(UDFUtilities.getStatement(sql));
        ps_indx.setString(1, prj_id);
        ps_indx.setString(2, model_id);
        ps_indx.execute();
        resultSet = ps_indx.getResultSet();
        while (resultSet.next()) {
            map_model_indx = resultSet.getDouble("id");
        }

        resultSet.close();
        ps_indx.close();

        String msg_activeIndx = "Getting Active Models index. Index =  " + map_model_indx;
        UpdateService.updateLog.write2Log(Write2UpdateLog.LOADING_META_TABLES, Write2UpdateLog.INFO, msg_activeIndx, dbType);
        return map_model_indx;
    }

    /**
     * method to disable the map table entry with the given index.
     *
     * @param indx id of the map table row
     * @param dbType Type of database connected to given domain.
     * @throws SQLException
     */
    public void changeActiveState(double indx, String dbType) throws SQLException {

        ps = con.
                prepareStatement("Update project_model_info set model_enabled = 'F' where id = ?");
        ps.setDouble(1, indx);
        ps.execute();
        String msg_ChangeActiveFlag = "Changing Active Flag to false for project ";
        UpdateService.updateLog.write2Log(Write2UpdateLog.LOADING_META_TABLES, Write2UpdateLog.INFO, msg_ChangeActiveFlag, dbType);
    }

    /**
     * method to update the scoring table and the last update time of a given
     * project in the meta data table.
     *
     * @param prjID project ID for the project that needs to be updated.
     * @param scoringTable scoring table of the project.
     * @param ts timestamp of when the update is occurring.
     * @param dbType Type of database connected to given domain.
     * @throws java.sql.SQLException
     */
    public void changeUpdateTS4ProjectMetadata(String prjID, String scoringTable, Timestamp ts, String dbType) throws SQLException {

        String updatesql = "Update project_metadata Set scoring_db_table_name = ?, last_updated = ? where project_uuid  = ?";
        ps = con.
                prepareStatement(updatesql);
        ps.setString(1, scoringTable);

        ps.setTimestamp(2, ts);
        ps.setString(3, prjID);
        ps.execute();
        String msg_ChangeProjecMetadata = "Changing Project Metadata Timestamp ";
        UpdateService.updateLog.write2Log(Write2UpdateLog.LOADING_META_TABLES, Write2UpdateLog.INFO, msg_ChangeProjecMetadata, dbType);
    }

    /**
     * method to update a models UDF protected flag in the meta data table in
     * case the UDF flag needs to be adjusted in the database once changes are
     * made to the models UID and UDF signature.
     *
     * @param prj the model being updated is attached to this project that was
     * imported.
     * @param name new name of model UDF that is in the database
     * @param signature new signature of the models UDF in the database
     * @param udf_protected The new protection flag to be set.
     * @param dbType Type of database connected to given domain.
     * @throws SQLException
     */
    public void updateProtectedFlag(ExportedProject prj, String name, String signature, String udf_protected, String dbType) throws SQLException {

        String statement = "UPDATE model_metadata set udf_protected = ?, udf_name = ? , udf_signature = ?, validation_passed = ? Where model_uuid = ?"
                + " and code_revision_no = ?";
        ps = con.
                prepareStatement(statement);
        ps.setString(1, udf_protected);
        ps.setString(2, name);
        ps.setString(3, signature);
        ps.setString(4, prj.getExportedModel().getValidated());
        ps.setString(5, prj.getExportedModel().getModelID());
        ps.setString(6, prj.getExportedModel().getCodeRevision());
        ps.executeUpdate();
        String msg_UpdateModel = "Updating the Model, This is a dup project and model. It now has new UDF name " + prj.getExportedModel().getModelID();
        UpdateService.updateLog.write2Log(Write2UpdateLog.LOADING_META_TABLES, Write2UpdateLog.INFO, msg_UpdateModel, dbType);
    }

    /**
     * @return true if the load done in the constructor succeeded.
     */
    public boolean returnCode() {
        return success;
    }
}
