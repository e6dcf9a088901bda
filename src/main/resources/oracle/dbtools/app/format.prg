// The formatter's program. Besides its options, the formatter starts a new line before the first
// token of every node that the predicate "breaks before" finds (the node attribute).

// ANSI joins: each JOIN (with its INNER, LEFT, CROSS, NATURAL ...) on a line of its own
"breaks before": [j) join_clause & [left) join_clause & left^ = j & node = left+ ;
