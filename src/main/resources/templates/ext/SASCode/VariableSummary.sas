/* Variable summary of the version's input table &_MM_InputDS: the statistics of its numeric
   variables and, when &_MM_Detail is true, their distributions. */
title "Variable Summary";
proc means data=&_MM_InputDS n nmiss mean std min max;
run;

%macro _mm_detail;
   %if %symexist(_MM_Detail) %then %if %upcase(&_MM_Detail) = TRUE or %upcase(&_MM_Detail) = Y %then %do;
      proc univariate data=&_MM_InputDS;
      run;
   %end;
%mend;
%_mm_detail
title;
