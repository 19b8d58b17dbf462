options nosource;
/* Connects to the &dbType database. With Test=Y that is all: a failed connection is the error.
   Otherwise the log line DUPLICATE_NAMES lists, separated by blanks, the names of &ModelNames
   that the model table &ModelTable already holds; the line is left out when there are none.
   The code is not echoed, so only the %put writes that line. */
%macro _mm_ep_model_name;
   %local engine names;
   %let engine = %upcase(&dbType);
   %if &engine = GREENPLUM %then %let engine = GREENPLM;
   libname _mmdb &engine server="&Server" user="%superq(User)" password="%superq(Password)"
      %if %length(&Database) %then database="&Database";
      %if %symexist(ServerPort) %then %if %length(&ServerPort) %then port=&ServerPort;
      %if %length(&Schema) %then schema="&Schema";;
   %if &syslibrc ne 0 %then %return;
   %if &Test ne Y %then %do;
      proc sql noprint;
         select ModelName into :names separated by ' '
         from _mmdb.&ModelTable
         where ModelName in %unquote(&ModelNames);
      quit;
      %if %length(&names) %then %put DUPLICATE_NAMES=&names;
   %end;
   libname _mmdb clear;
%mend;
%_mm_ep_model_name
