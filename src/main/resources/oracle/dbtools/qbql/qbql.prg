-- Read by Query by name: the tables given in the program, and the relation variables, whose
-- columns the database gives.
inlineTables: [table) table ;

relvars: [relvar) relvar ;
