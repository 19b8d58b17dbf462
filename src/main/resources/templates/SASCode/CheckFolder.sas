/* Checks that the user folder, assigned as the library userlib, can be written: a table is made
   there and deleted again. An error here means no access. */
data userlib._mm_check;
   x = 1;
run;

proc datasets library=userlib nolist;
   delete _mm_check;
quit;
