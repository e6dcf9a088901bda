// The variables that the run block of a PL/SQL unit declares for its arguments (Procedure reads
// the predicates by name).

// each variable with its type and initial value
params: [d) object_d & [name) decl_id & name^ = d & [rhs) object_d_rhs & rhs^ = d
   & [type) constrained_type & type^ = rhs & [dflt) default_expr_opt & dflt^ = rhs & [expr) pls_expr & expr^ = dflt ;

// each variable with the value that the block assigns it
initializations: [a) assignment_stmt & [name) name & name^ = a & [expr) pls_expr & expr^ = a ;
