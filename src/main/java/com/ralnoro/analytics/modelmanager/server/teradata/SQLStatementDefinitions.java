package com.ralnoro.analytics.modelmanager.server.teradata;

/**
 * This class is solely for vault containing SQL statement and DB Types.
 * 
 */
public class SQLStatementDefinitions {
    // Set the database type
    /* Start SQL statements */

    public static final String dbTeradata = "Teradata";

    /**
     * Each database type name is compared case-insensitively in TeradataConnectionUtil.dbConnect.
     */
    public static final String dbDB2 = "DB2";

    public static final String dbNetezza = "Netezza";

    public static final String dbGreenplum = "Greenplum";

    public static final String dbOracle = "Oracle";
    
    public static final String dbHana = "SAPHana";


    // sets JDBC Jars Teradata
    public static final String driverTeradata = "com.teradata.jdbc.TeraDriver";

    // sets JDBC Jars DB2
    public static final String driverDB2 = "com.ibm.db2.jcc.DB2Driver";

    // sets JDBC Jars Netezza
    public static final String driverNetezza = "org.netezza.Driver";

    // sets JDBC Jars Greenplum
    public static final String driverGreenplum = "org.postgresql.Driver";

    // populate project meta data
    public static final String insertStatementPrj = "Insert into project_metadata(\"version\", \"project_uuid \", \"project_name\", \"scoring_db_table_name\", \"project_enabled\", \"champion_score_pct\", \"when_published\") "
            + "values(?,?,?,?,?,?,?); ";

    // populate project meta data for db2
    public static final String insertStatementPrjDB2 = "Insert into project_metadata(version , project_uuid , project_name, scoring_db_table_name, project_enabled, champion_score_pct, when_published ) "
            + "values(?,?,?,?,?,?,?) ";

    // populate project meta data for Netezza
    public static final String insertStatementPrjNz = "Insert into project_metadata(id , version , project_uuid , project_name, scoring_db_table_name, project_enabled, champion_score_pct, when_published ) "
            + "values((SELECT NEXT VALUE FOR project_metadata_seq),?,?,?,?,?,?,?); ";

    // populate model meta data
    public static final String insertStatementModel = "Insert into model_metadata(\"version\", \"model_uuid\", \"code_revision_no\", \"model_name\", \"version_name\", "
            + "\"mining_function\", \"mining_algorithm\", \"udf_protected\", \"validation_passed \",\"udf_name \",\"udf_signature \", \"when_created\") "
            + "values(?,?,?,?,?,?,?,?,?,?,?,?);";

    // populate model meta data for DB2
    public static final String insertStatementModelDB2 = "Insert into model_metadata(version , model_uuid , code_revision_no , model_name , version_name , "
            + "mining_function , mining_algorithm , udf_protected , validation_passed , udf_name , udf_signature , when_created) "
            + "values(?,?,?,?,?,?,?,?,?,?,?,?)";

    // populate model meta data for Netezza
    public static final String insertStatementModelNz = "Insert into model_metadata(id , version , model_uuid , code_revision_no , model_name , version_name , "
            + "mining_function , mining_algorithm , udf_protected , validation_passed , udf_name , udf_signature , when_created) "
            + "values((SELECT NEXT VALUE FOR model_metadata_seq),?,?,?,?,?,?,?,?,?,?,?,?);";

    // populate model meta data for Greenplum
    public static final String insertStatementModelGp = "Insert into model_metadata(version , model_uuid , code_revision_no , model_name , version_name , "
            + "mining_function , mining_algorithm , udf_protected , validation_passed , udf_name , udf_signature , when_created) "
            + "values(?,?,?,?,?,?,?,?,?,?,?,?);";

    // populate project model info table
    public static final String insertStatementMap = "Insert into project_model_info(\"version\", \"project_uuid\", \"model_uuid\", \"code_revision_no\", "
            + "\"champ_or_chal_model\", \"model_enabled\",\"when_created\") "
            + "values(?,?,?,?,?,?,?);";

    // populate project model info table for db2
    public static final String insertStatementMapDB2 = "Insert into project_model_info(version, project_uuid , model_uuid, code_revision_no , champ_or_chal_model , "
            + "model_enabled ,when_created) "
            + "values(?,?,?,?,?,?,?)";

    // populate project model info table for Netezza
    public static final String insertStatementMapNz = "Insert into project_model_info(id, version, project_uuid , model_uuid, code_revision_no , champ_or_chal_model , "
            + "model_enabled ,when_created) "
            + "values((SELECT NEXT VALUE FOR project_model_info_seq),?,?,?,?,?,?,?);";

    // populate project model info table for Greenplum
    public static final String insertStatementMapGp = "Insert into project_model_info(version, project_uuid , model_uuid, code_revision_no , champ_or_chal_model , "
            + "model_enabled ,when_created) "
            + "values(?,?,?,?,?,?,?);";

    // insert error message
    public static final String insertMsg = "insert into update_log(\"version\", \"action_type\", \"msg_type\", \"msg_value\", \"when_created\") "
            + "values(?,?,?,?,?)";

    // insert error message for db2
    public static final String insertMsgDB2 = "insert into {0}.update_log(version,action_type, msg_type,msg_value, when_created) "
            + "values(?,?,?,?,?)";

    // insert error message for Netezza
    public static final String insertMsgNz = "insert into update_log(id,version,action_type, msg_type,msg_value, when_created) "
            + "values((SELECT NEXT VALUE FOR update_log_seq),?,?,?,?,?);";

    // insert error message for Greenplum
    public static final String insertMsgGp = "insert into {0}.update_log(version,action_type, msg_type,msg_value, when_created) "
            + "values(?,?,?,?,?)";

    // insert rollback error message
    public static final String insertRollbackError = "insert into rollback_error_log(\"version\", \"project_uuid \", \"project_name\", \"model_uuid\", \"code_revision_no\", \"update_attempted_at\") "
            + "values(?,?,?,?,?,?);";

    // insert rollback error message for db2
    public static final String insertRollbackErrorDB2 = "insert into {0}.rollback_error_log(version,project_uuid,project_name,model_uuid,code_revision_no,update_attempted_at) "
            + "values(?,?,?,?,?,?)";

    // insert rollback error message for Netezza
    public static final String insertRollbackErrorNz = "insert into rollback_error_log(id,version,project_uuid,project_name,model_uuid,code_revision_no,update_attempted_at) "
            + "values((SELECT NEXT VALUE FOR rollback_error_log_seq),?,?,?,?,?,?);";

    // insert rollback error message for Greenplum
    public static final String insertRollbackErrorGp = "insert into {0}.rollback_error_log(version,project_uuid,project_name,model_uuid,code_revision_no,update_attempted_at) "
            + "values(?,?,?,?,?,?);";

    // Query to check for model name across entire enterprise
    public static final String validateUDFName = "select specificName from dbc.functions; ";

    // select specificName from dbc.functions where specificName in ('MLUDFA7930N10CATSUBNN2401','MLUDFA7930N10CATSUBNNLMD'); M_{model uuid}_{code revision number}
    public static final String validateMultiModelUDFNameTeraData = "select specificName from dbc.functions where specificName in (?); ";

    // Query to check for model name across entire enterprise
    public static final String validateUDFNameNz = "select function from _v_function; ";

    // Query to check for model name across entire enterprise
    public static final String validateMultiModelUDFNameNz = "select function from _v_function where function in (?); "; // M_{model uuid}_{code revision number}

    // Query to check for model name across entire enterprise
    public static final String validateMultiModelUDFNameDB2 = "select funcname from syscat.functions where funcschema = ? and funcname in (?) "; // m_modelname.lower.

    // Query to check for model name across entire enterprise
    public static final String validateMultiModelUDFNameGreenplum = "select proname from pg_catalog.pg_proc p where upper(p.proname) in (?); ";

    // Query to check for model name across entire enterprise
    public static final String validateModelName4EP = "select ModelOwner from sas_mdlmgr_ep where ModelName = ? ";

    // Query to check for model name across entire enterprise
    public static final String validateMultiModelsName4EP = "select ModelName from sas_mdlmgr_ep where ModelName in (?) ";

    // Query to update map table for rolebacks
    public static final String updateStatementMap = " Update project_model_info set model_enabled = 'T' where project_uuid = ? and model_uuid = ? and code_revision_no = ?;";

    // Query to check if project exists or not;
    public static final String projectExist = "Select count(*) as projectcount from {0}project_metadata where project_uuid  = ? ";

    // Query to check if model exists or not;
    public static final String modelExist = "Select count(*) as modelcount from {0}model_metadata where model_uuid = ? and code_revision_no = ? ";

    // Query to check if model exists or not for Active model;
    public static final String modelExistInActive = "Select count(*) as modelcount from {0}project_model_info where model_uuid = ? and code_revision_no = ? and model_enabled = ''F'' ";

    // Query change model_enabled flag in project_model_info table.
    public static final String changeModelEnableFlag = "Update project_model_info set model_enabled = 'F' where id = ?";

    // Query to get current chanp and chal values in project_model_info table for a project.
    public static final String getCurrentChampChal = "Select id, model_uuid, code_revision_no from {0}project_model_info where project_uuid = ? and champ_or_chal_model = ? and model_enabled = ''T''  ";

    // Query to update Project Stage Timestamp
    public static final String updateProjectTS = "Update project_metadata Set scoring_db_table_name = ?, last_updated = ? where project_uuid  = ?";

    // Query to get DB properties info from update_service_properties table.
    public static final String getConfigInfo = "Select name, prop_value from update_service_properties ";

    // Query to get error messages based on error key from update_service_messages table.
    public static final String getErrroMsg = "Select error_message from update_service_messages where locale = ? and name = ?";

    // Query to select max of last_update in last_update_controller table.
    public static final String maxUpdated = "Select max(last_update) as CTS from last_update_controller ";

    // Query to update Last Update controller Timestamp
    public static final String updateTimestamp = "UPDATE last_update_controller SET last_update = ? ";

    // Query to get active UDF name to drop
    public static final String activeModelUDFName = "Select udf_name from {0}model_metadata where  model_uuid = ? and code_revision_no = ?";

    // Drop UDF Query
    public static final String dropUDF = "Drop function;";

    // Update UDF Protected Query
    public static final String updateOldModel = "UPDATE model_metadata set udf_name = ? , udf_signature = ?, udf_protected = ?, validation_passed = ?  ";

    // Query to Validate Model Management UDF Name across entire enterprise
    public static final String validateModelMangementName = "select model.udf_name as dupName from model_metadata as model, project_metadata as project, "
            + "project_model_info as mapinfo "
            + "where  project.project_uuid = mapinfo.project_uuid and model.model_uuid = mapinfo.model_uuid "
            + "and model.udf_name like ? "
            + "and ( project.project_name <> ? or model.model_name <> ? ) ";

    // Query to Validate uPDATE UDF Protected in model_metadata
    public static final String updateUDFProtected = "UPDATE model_metadata set udf_protected = ?, udf_name = ? , udf_signature = ?, validation_passed = ?";

    // Query to update counter table
    public static final String updatecounterSame = "update mdlmgr_counter set counter = counter +1  ";

    // Query to update counter table
    public static final String updatecounterDiff = "update mdlmgr_counter set counter = 1, daytimestamp = ?  ";

    // Query to check whether the counter table has an entry for the given day
    public static final String dateCheck = " SELECT count(*) as datecheck FROM mdlmgr_counter where daytimestamp = ? ";

    // Query to get current count
    public static final String getCount = "SELECT counter FROM mdlmgr_counter where daytimestamp = ?  ";

}
