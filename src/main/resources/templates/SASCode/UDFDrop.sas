/* Drops the scoring function &PublishedName from the &Type database through the engine's
   publishing macro %IND<db>_PUBLISH_MODEL; the function's signature comes from Score.xml (sXml).
   On failure the log line EP_PUBERR gives the error text. */
%global _EP_ERRTXT;
%macro _mm_udf_drop;
   %local dir db pub rc;
   %let dir = &_MM_WorkFolder;
   %if %length(&dir) = 0 %then %let dir = %sysfunc(pathname(work));
   %let db = %upcase(&Type);
   %if &db = TERADATA %then %let db = TD;
   %else %if &db = NETEZZA %then %let db = NZ;
   %else %if &db = DB2 %then %let db = B2;
   %else %if &db = GREENPLUM %then %let db = GP;
   %else %if &db = ORACLE %then %let db = OR;
   %else %if &db = SAPHANA %then %let db = HN;
   %else %do;
      %let _EP_ERRTXT = No publishing macro for the database type &Type..;
      %goto fail;
   %end;
   %let pub = ind&db._publish_model;

   %if %length(%superq(INDCONN)) = 0 %then %do;
      %let INDCONN = server="&Server" user="%superq(User)" password="%superq(Password)";
      %if %length(&Database) %then %let INDCONN = &INDCONN database="&Database";
      %if %length(&Schema) %then %let INDCONN = &INDCONN schema="&Schema";
      %if %length(&serverUserID) %then %let INDCONN = &INDCONN serveruserid="&serverUserID";
   %end;

   filename _mmxml "&dir/score.xml";
   %let rc = %sysfunc(fcopy(sXml, _mmxml));
   %let syscc = 0;
   %&pub(dir=&dir, modelname=&PublishedName, xml=score.xml, action=drop);
   %if &syscc <= 4 %then %return;
   %let _EP_ERRTXT = %superq(syserrortext);
%fail:
   %put EP_PUBERR=&_EP_ERRTXT;
%mend;
%_mm_udf_drop
