// Inlining of a local procedure: the Inliner reads these predicates by name; its field "offset"
// is the token at the caret (the procedure's name in its declaration or in a call).

// the name at the caret
"proc@offset": [id) identifier & id @ ;

// the procedure of that name: its body, the PROCEDURE or FUNCTION keyword (f) and its calls
"all calls": "proc@offset" & [body) subprg_body & [sp) subprg_spec & sp^ = body
   & f^ = sp & ([f) 'PROCEDURE' | [f) 'FUNCTION') & [d) decl_id & d^ = sp & ?d = ?id
   & [pc) procedure_call & [nm) name & nm^ = pc & [call) identifier & ?call = ?id
   & (call = nm | nm = fc & [fc) function_call & call^ = fc) ;

// the argument lists of the calls
"all calls+fml": "all calls" & [paren_expr_list) paren_expr_list & paren_expr_list^ = fc ;

// the parameters of the procedure, in order
"prm decl": [prm_spec) prm_spec & "proc@offset" & [body) subprg_body & [sp) subprg_spec & sp^ = body
   & sp << prm_spec & [d) decl_id & d^ = sp & ?d = ?id ;

// the arguments of calls, in order
"prm val": [arg) arg & [pel) paren_expr_list & pel << arg & !([outer) arg & pel << outer & outer << arg) ;
