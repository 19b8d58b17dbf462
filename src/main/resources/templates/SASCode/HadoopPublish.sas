/* Publishes the model &ModelName4EP to the HDFS folder &hdPath through the engine's publishing
   macro %INDHD_PUBLISH_MODEL, and writes RunModel.sas (runModel), the program that scores a table
   with it. On failure the log line EP_PUBERR gives the error text. */
%global _EP_ERRTXT;
%macro _mm_hadoop_publish;
   %local dir;
   %let dir = &_MM_WorkFolder;
   %if %length(&dir) = 0 %then %let dir = %sysfunc(pathname(work));
   %if %length(%superq(INDCONN)) = 0 %then %do;
      %let INDCONN = user="%superq(User)";
      %if %upcase(&HADOOP_Auth) ne KERBEROS %then %let INDCONN = &INDCONN password="%superq(Password)";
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
   %indhd_publish_model(dir=&dir, datastep=score.sas, modeldir=&hdPath, modelname=&ModelName4EP,
                        action=replace);
   %if &syscc > 4 %then %do;
      %let _EP_ERRTXT = %superq(syserrortext);
      %put EP_PUBERR=&_EP_ERRTXT;
      %return;
   %end;

   data _null_;
      file runModel;
      put '%let inputtable=;';
      put '%let outputtable=;';
      put '%indhd_run_model(inputtable=&inputtable, outputtable=&outputtable,';
      put "   scorepgm=&hdPath/&ModelName4EP/&ModelName4EP..ds2);";
   run;
%mend;
%_mm_hadoop_publish
