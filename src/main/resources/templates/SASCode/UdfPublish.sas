/* Publishes the model as the scoring function &prefix&UdfName in the &dbType database through the
   engine's publishing macro %IND<db>_PUBLISH_MODEL (MECHANISM=STATIC). The function's program,
   kept in UDFCode, is the score code, the post code and the UdfSasCode statement that joins the
   outputs into one string. The log line PUBERRCODE gives 0 published, 1 no publishing macro for
   the database type, 2 publishing failed. */
%macro _mm_udf_publish;
   %local dir db pub rc;
   %let dir = &_MM_WorkFolder;
   %if %length(&dir) = 0 %then %let dir = %sysfunc(pathname(work));
   %let db = %upcase(&dbType);
   %if &db = TERADATA %then %let db = TD;
   %else %if &db = NETEZZA %then %let db = NZ;
   %else %if &db = DB2 %then %let db = B2;
   %else %if &db = GREENPLUM %then %let db = GP;
   %else %if &db = ORACLE %then %let db = OR;
   %else %if &db = SAPHANA %then %let db = HN;
   %else %do;
      %let rc = 1;
      %goto done;
   %end;
   %let pub = ind&db._publish_model;

   %if %length(%superq(INDCONN)) = 0 %then %do;
      %let INDCONN = server="&Server" user="%superq(User)" password="%superq(Password)";
      %if %length(&Database) %then %let INDCONN = &INDCONN database="&Database";
      %if %length(&Schema) %then %let INDCONN = &INDCONN schema="&Schema";
      %if %length(&mm_serverUserID) %then %let INDCONN = &INDCONN serveruserid="&mm_serverUserID";
   %end;

   data _null_;
      infile score lrecl=32767;
      file UDFCode lrecl=32767;
      input;
      put _infile_;
   run;
   %if %sysfunc(fileref(postcode)) = 0 %then %do;
      data _null_;
         infile postcode lrecl=32767;
         file UDFCode mod lrecl=32767;
         input;
         put _infile_;
      run;
   %end;
   data _null_;
      file UDFCode mod lrecl=32767;
      length line $32767;
      line = symget('UdfSasCode');
      put line;
   run;

   filename _mmds "&dir/score.sas";
   filename _mmxml "&dir/score.xml";
   %let rc = %sysfunc(fcopy(UDFCode, _mmds));
   %let rc = %sysfunc(fcopy(tranXml, _mmxml));

   %let syscc = 0;
   %&pub(dir=&dir, modelname=&prefix&UdfName, datastep=score.sas, xml=score.xml,
         action=replace, mechanism=static);
   %if &syscc > 4 %then %do;
      %let rc = 2;
      %if %upcase(&_MM_KeepUdfOnFailure) ne Y %then
         %&pub(dir=&dir, modelname=&prefix&UdfName, xml=score.xml, action=drop);
   %end;
   %else %let rc = 0;
%done:
   %put PUBERRCODE=&rc;
%mend;
%_mm_udf_publish
