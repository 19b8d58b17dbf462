/* Probability of default report: the scored table &_MM_Data is ranked into ten groups on the
   predicted probability of default &_MM_PD; each group shows its mean predicted PD, its observed
   default rate (&_MM_Default equal to 1), and the default rate at the 99.9% level of the one-factor
   model with asset correlation &rho. */
proc rank data=&_MM_Data out=work._mm_ranked groups=10;
   var &_MM_PD;
   ranks _mm_group;
run;

proc sql;
   create table work._mm_pd as
   select _mm_group + 1 as PDGroup,
          count(*) as Count,
          mean(&_MM_PD) as MeanPD,
          mean(&_MM_Default = 1) as DefaultRate
   from work._mm_ranked
   group by _mm_group
   order by PDGroup;
quit;

data work._mm_pd;
   set work._mm_pd;
   if 0 < MeanPD < 1 then
      StressedPD = probnorm((probit(MeanPD) + sqrt(&rho) * probit(0.999)) / sqrt(1 - &rho));
run;

title "Probability of Default";
proc print data=work._mm_pd noobs;
run;
title;
