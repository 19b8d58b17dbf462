/* Dynamic lift of a classification model: the scored table &_MM_Data is ranked into ten groups
   on the event probability &_MM_EventProb; each group shows its event rate (target &_MM_Target
   equal to 1) and its lift over the base rate. The base rate is &_MM_Prior_Prob when given, else
   the event rate of the whole table. */
%macro _mm_dynamic_lift;
   %local base;
   %if %symexist(_MM_Prior_Prob) %then %let base = &_MM_Prior_Prob;
   %if %length(&base) = 0 %then %do;
      proc sql noprint;
         select mean(&_MM_Target = 1) into :base from &_MM_Data;
      quit;
   %end;

   proc rank data=&_MM_Data out=work._mm_ranked groups=10 descending;
      var &_MM_EventProb;
      ranks _mm_decile;
   run;

   proc sql;
      create table work._mm_lift as
      select _mm_decile + 1 as Decile,
             count(*) as Count,
             mean(&_MM_Target = 1) as EventRate,
             calculated EventRate / &base as Lift
      from work._mm_ranked
      group by _mm_decile
      order by Decile;
   quit;

   title "Dynamic Lift";
   proc print data=work._mm_lift noobs;
   run;
   title;
%mend;
%_mm_dynamic_lift
