-- Tables of the in-database publishing records, for PostgreSQL (the Greenplum path of
-- server/teradata). Run it as the database user that publishes: the tables go into the schema
-- named after that user, which is the schema the publishing uses when none is given (the {0}
-- prefix of the statements) and the one PostgreSQL's default search path finds for the
-- statements that name no schema.
CREATE SCHEMA AUTHORIZATION CURRENT_USER;
SET search_path TO "$user";

CREATE TABLE project_metadata (
    id serial PRIMARY KEY,
    version integer,
    project_uuid text,
    project_name text,
    scoring_db_table_name text,
    project_enabled text,
    champion_score_pct numeric,
    when_published timestamp,
    last_updated timestamp
);

CREATE TABLE model_metadata (
    id serial PRIMARY KEY,
    version integer,
    model_uuid text,
    code_revision_no text,
    model_name text,
    version_name text,
    mining_function text,
    mining_algorithm text,
    udf_protected text,
    validation_passed text,
    udf_name text,
    udf_signature text,
    when_created timestamp
);

CREATE TABLE project_model_info (
    id serial PRIMARY KEY,
    version integer,
    project_uuid text,
    model_uuid text,
    code_revision_no text,
    champ_or_chal_model text,
    model_enabled text,
    when_created timestamp
);

CREATE TABLE update_log (
    id serial PRIMARY KEY,
    version integer,
    action_type text,
    msg_type text,
    msg_value text,
    when_created timestamp
);

CREATE TABLE rollback_error_log (
    id serial PRIMARY KEY,
    version integer,
    project_uuid text,
    project_name text,
    model_uuid text,
    code_revision_no text,
    update_attempted_at timestamp
);

-- One row: the counter handed out for function name prefixes, and the day it counts.
CREATE TABLE mdlmgr_counter (
    counter integer,
    daytimestamp date
);
INSERT INTO mdlmgr_counter (counter, daytimestamp) VALUES (0, CURRENT_DATE);

-- Models published to the embedded process, by name and owner.
CREATE TABLE sas_mdlmgr_ep (
    ModelName text,
    ModelOwner text
);
