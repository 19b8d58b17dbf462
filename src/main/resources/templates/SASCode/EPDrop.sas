/* Deletes the model &PublishedName from the model table &EPTable of the &Type database.
   On failure the log line EP_PUBERR gives the error text. */
%global _EP_ERRTXT;
%macro _mm_ep_drop;
   %local engine;
   %let engine = %upcase(&Type);
   %if &engine = GREENPLUM %then %let engine = GREENPLM;
   libname _mmdb &engine server="&Server" user="%superq(User)" password="%superq(Password)"
      %if %length(&Database) %then database="&Database";
      %if %symexist(ServerPort) %then %if %length(&ServerPort) %then port=&ServerPort;
      %if %length(&Schema) %then schema="&Schema";;
   %if &syslibrc = 0 %then %do;
      proc sql;
         delete from _mmdb.&EPTable where ModelName = "&PublishedName";
      quit;
      libname _mmdb clear;
      %if &sqlrc <= 4 %then %return;
   %end;
   %let _EP_ERRTXT = %superq(syserrortext);
   %put EP_PUBERR=&_EP_ERRTXT;
%mend;
%_mm_ep_drop
