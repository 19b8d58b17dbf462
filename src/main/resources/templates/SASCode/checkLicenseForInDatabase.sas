/* Asks the engine which in-database products its licence holds. The PROC SETINIT listing is read
   back; for each database the log line <db>_DBSP is set to 1 when a scoring accelerator for it is
   licensed and not expired, else to 0; HPDA_DBSP likewise for high-performance data mining.
   Nothing is written when the listing cannot be read. */
filename _mmlic temp;
proc printto log=_mmlic new;
run;
proc setinit noalias;
run;
proc printto;
run;

data _null_;
   infile _mmlic truncover end=eof;
   input text $char256.;
   array flag{8} Teradata Netezza DB2 Greenplum Hadoop SAPHana Oracle HPDA;
   array key{8} $ 32 _temporary_ ('TERADATA' 'NETEZZA' 'DB2' 'GREENPLUM' 'HADOOP' 'SAP HANA'
                                  'ORACLE' 'HIGH-PERFORMANCE DATA MINING');
   retain Teradata Netezza DB2 Greenplum Hadoop SAPHana Oracle HPDA 0;
   length line $64;
   text = upcase(text);
   if index(text, '---') = 1 and input(scan(text, -1, ' '), ?? date9.) >= today() then do i = 1 to 8;
      if index(text, strip(key{i})) and (i = 8 or index(text, 'SCORING ACCELERATOR')) then flag{i} = 1;
   end;
   if eof then do i = 1 to 8;
      line = cats(vname(flag{i}), '_DBSP=', flag{i});
      put line;
   end;
run;
filename _mmlic clear;
