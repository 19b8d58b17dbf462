/* Interval target report: a simple random sample of &_MM_SampleSize rows (seed &_MM_SampleSeed)
   of the scored table &_MM_Data, the statistics of the residual &_MM_Target - &_MM_Predicted, and
   the predicted against the actual values. */
proc surveyselect data=&_MM_Data out=work._mm_sample method=srs
   sampsize=&_MM_SampleSize seed=&_MM_SampleSeed selectall noprint;
run;

data work._mm_sample;
   set work._mm_sample;
   Residual = &_MM_Target - &_MM_Predicted;
run;

title "Interval Target";
proc means data=work._mm_sample n mean std min max;
   var &_MM_Target &_MM_Predicted Residual;
run;

proc sgplot data=work._mm_sample;
   scatter x=&_MM_Predicted y=&_MM_Target;
   lineparm x=0 y=0 slope=1;
run;
title;
