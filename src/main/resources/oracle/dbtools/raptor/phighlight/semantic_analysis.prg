// Semantic analysis of a SQL statement for the editor's advice (SemanticAnalysis reads the
// predicates by name). "offset" is the caret token.

// the select lists of query blocks (not the list parts of longer lists)
"top select list": [top_select_list) select_list & [qb) query_block & top_select_list^ = qb ;

// an aggregate function call in a select list, outside nested queries and analytic functions
"aggregate call": "top select list" & [f) function_call & (f = top_select_list | top_select_list << f)
   & [fn) name & fn^ = f & [fn) identifier
   & (?fn = 'count' | ?fn = 'sum' | ?fn = 'avg' | ?fn = 'min' | ?fn = 'max' | ?fn = 'listagg'
      | ?fn = 'stddev' | ?fn = 'variance' | ?fn = 'median')
   & !([a) analytic_function & f^ = a)
   & !([q) query_block & top_select_list << q & q << f) ;

"aggregate expr": "aggregate call" ;

// a select list and the GROUP BY list of its query block
"matching gby": "top select list" & [gbc) group_by_clause & gbc^ = qb
   & [group_by_list) group_by_list & group_by_list^ = gbc ;

// the terms of a select list that aggregate nothing (columns and expressions to group by)
columns: "top select list" & [column) select_term & (column = top_select_list | top_select_list << column)
   & !([column) literal)
   & !([q) query_block & top_select_list << q & q << column)
   & !([f) function_call & (column = f | column << f) & [fn) name & fn^ = f & [fn) identifier
        & (?fn = 'count' | ?fn = 'sum' | ?fn = 'avg' | ?fn = 'min' | ?fn = 'max' | ?fn = 'listagg'
           | ?fn = 'stddev' | ?fn = 'variance' | ?fn = 'median')) ;

// where a GROUP BY goes in a query block that has none: after its last FROM, WHERE or CONNECT BY part
"insertion point": "top select list"
   & ([insertion_point) from_list | [insertion_point) where_clause | [insertion_point) hierarchical_opt)
   & insertion_point^ = qb
   & !(([later) where_clause | [later) hierarchical_opt) & later^ = qb & insertion_point < later) ;

// the expressions of a GROUP BY list
"gby columns": [gbc) group_by_clause & [group_by_list) group_by_list & group_by_list^ = gbc
   & [column) expr
   & (column = group_by_list | column^ = p & [p) group_by_list & (p = group_by_list | group_by_list << p)) ;

// table names of FROM lists and DML statements
"all tables": ([table) query_table_expression | [table) dml_table_expression_clause) & [table) link_expanded_n ;

// names of common table expressions
CTEs: [c) cte & [cte) identifier & cte^ = c & !([cte) id_list) ;

// "*" and "x.*" in select lists
stars: [s) '*' & ([s) select_list | s^ = t & [t) select_term) ;
"*": [select_list) select_list & [query_block) query_block & select_list^ = query_block
   & stars & (s = select_list | select_list << s)
   & !([q) query_block & select_list << q & q << s) ;

"sql statement": [sql_stmt) sql_stmt ;

// queries in PL/SQL that select INTO nothing
selectWithoutInto: [st) stmt & [select) select & select^ = st & !([i) into_clause & select << i) ;

// the innermost query block at the caret
"narrowest qb": [qb) query_block & qb @ & !([q3) query_block & qb << q3 & q3 @) ;

"table_alias in narrowest qb": "narrowest qb" & [tr) table_reference & qb << tr
   & !([q2) query_block & qb << q2 & q2 << tr)
   & ([alias) identifier & alias^ = tr & alias- = prior | alias = tr & [tr) identifier) ;

// equality of two columns: the join conditions
"join_condition": [bp) boolean_primary & [ce1.cexpr) column & ce1.cexpr^ = bp
   & [r) relal_op_sim_expr_opt & r^ = bp & [op) '=' & op^ = r
   & [ce2.cexpr) column & ce2.cexpr^ = r ;

// the select terms (and "*") of the innermost query block at the caret
select_terms: "narrowest qb" & ([column) select_term | [column) select_list & [column) '*')
   & [sl) select_list & sl^ = qb & (column = sl | sl << column)
   & !([q2) query_block & qb << q2 & q2 << column) ;
