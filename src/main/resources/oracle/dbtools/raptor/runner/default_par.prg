// The default values of subprogram parameters (Procedure reads the predicate by name): the
// parameter (id), its default (pls_expr) and the subprogram's name (proc).
"default parameters": [prm) prm_spec & [id) decl_id & id^ = prm & [dflt) prm_default_opt & dflt^ = prm
   & [pls_expr) pls_expr & pls_expr^ = dflt & [sp) subprg_spec & sp << prm & [proc) decl_id & proc^ = sp ;
