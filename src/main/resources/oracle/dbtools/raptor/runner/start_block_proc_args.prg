// The variables that the run block of a PL/SQL unit declares for its arguments (Procedure reads
// the predicates by name).

// each variable with its type and initial value
params: [d) object_d & [name) decl_id & name^ = d & [type) constrained_type & type^ = d
   & [rhs) object_d_rhs & rhs^ = d & [expr) pls_expr & expr^ = rhs ;

// each variable with its initial value
initializations: [d) object_d & [name) decl_id & name^ = d
   & [rhs) object_d_rhs & rhs^ = d & [expr) pls_expr & expr^ = rhs ;
