/* Publishes the model's score code as the row &ModelName4EP of the model table &ModelTable in the
   &dbType database through the engine's publishing macro %IND<db>_PUBLISH_MODEL (MECHANISM=EP).
   On failure the log line EP_PUBERR gives the error text. */
%global _EP_ERRTXT;
%macro _mm_ep_publish;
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
      %let _EP_ERRTXT = No publishing macro for the database type &dbType..;
      %goto fail;
   %end;
   %let pub = ind&db._publish_model;

   %if %length(%superq(INDCONN)) = 0 %then %do;
      %let INDCONN = server="&Server" user="%superq(User)" password="%superq(Password)";
      %if %length(&Database) %then %let INDCONN = &INDCONN database="&Database";
      %if %symexist(ServerPort) %then %if %length(&ServerPort) %then %let INDCONN = &INDCONN port=&ServerPort;
      %if %length(&Schema) %then %let INDCONN = &INDCONN schema="&Schema";
   %end;

   filename _mmds "&dir/score.sas";
   data _null_;
      infile score lrecl=32767;
      file _mmds lrecl=32767;
      input;
      put _infile_;
   run;
   %if %sysfunc(fileref(postcode)) = 0 %then %do;
      data _null_;
         infile postcode lrecl=32767;
         file _mmds mod lrecl=32767;
         input;
         put _infile_;
      run;
   %end;

   %let syscc = 0;
   %&pub(dir=&dir, modelname=&ModelName4EP, datastep=score.sas, action=replace,
         mechanism=ep, modeltable=&ModelTable);
   %if &syscc <= 4 %then %return;
   %let _EP_ERRTXT = %superq(syserrortext);
   %if %upcase(&_MM_KeepOnFailure) ne Y %then
      %&pub(modelname=&ModelName4EP, action=drop, mechanism=ep, modeltable=&ModelTable);
%fail:
   %put EP_PUBERR=&_EP_ERRTXT;
%mend;
%_mm_ep_publish
