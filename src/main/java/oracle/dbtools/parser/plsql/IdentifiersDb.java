/*
 * Maps each declaring parse node to the token range, start inclusive and end exclusive, in which
 * its name is visible, then answers lookups against that map. The instance collectIdentifiers
 * walks a tree and records loop variables, DECLARE block items, table references in queries and
 * DML, insert targets, and declarations and cursors in subprogram and package bodies, each scoped
 * to the construct that holds it. For a LazyNode, the static overload expands only the statements
 * that overlap the selection and merges their maps. getIdentifierDefinition and getIdentifierDefs
 * read a finished map, and guessType uses it through getType to infer a type from the surrounding
 * expression. Grammar symbol ids come from SqlEarley when the instance is built.
 */
package oracle.dbtools.parser.plsql;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import oracle.dbtools.parser.LexerToken;
import oracle.dbtools.parser.ParseNode;
import oracle.dbtools.parser.Token;
import oracle.dbtools.util.Pair;
import oracle.dbtools.util.Service;

public class IdentifiersDb {
  /**
   * Shared instance whose symbol fields and instance collectIdentifiers are used by all the static
   * methods.
   */
  public static final IdentifiersDb instance = new IdentifiersDb();
  public final int adt_field = SqlEarley.getInstance().getSymbol("adt_field");
  /**
   * The field name and the grammar symbol differ here: aggr holds the id of paren_aggr.
   */
  public final int aggr = SqlEarley.getInstance().getSymbol("paren_aggr");
  public final int aliased_dml_table_expression_clause = SqlEarley.getInstance().getSymbol("aliased_dml_table_expression_clause");
  public final int alt_ty_attrs = SqlEarley.getInstance().getSymbol("alt_ty_attrs");
  public final int assignment_stmt = SqlEarley.getInstance().getSymbol("assignment_stmt");
  public final int basic_decl_item_list = SqlEarley.getInstance().getSymbol("basic_decl_item_list");
  public final int bind_var = SqlEarley.getInstance().getSymbol("bind_var");
  public final int block_stmt = SqlEarley.getInstance().getSymbol("block_stmt");
  public final int boolean_primary = SqlEarley.getInstance().getSymbol("boolean_primary");
  public final int cartesian_product = SqlEarley.getInstance().getSymbol("cartesian_product");
  /**
   * column_name holds the id of the link_expanded_n symbol, not a symbol called column_name.
   */
  public final int column_name = SqlEarley.getInstance().getSymbol("link_expanded_n");
  public final int designator = SqlEarley.getInstance().getSymbol("designator");
  public final int DECLARE_decls_opt = SqlEarley.getInstance().getSymbol("DECLARE_decls_opt");
  public final int decl_id = SqlEarley.getInstance().getSymbol("decl_id");
  public final int delete = SqlEarley.getInstance().getSymbol("delete");
  public final int dml_table_expression_clause = SqlEarley.getInstance().getSymbol("dml_table_expression_clause");
  public final int dotted_name = SqlEarley.getInstance().getSymbol("dotted_name");
  public final int expr = SqlEarley.getInstance().getSymbol("expr");
  public final int fml_part = SqlEarley.getInstance().getSymbol("fml_part");
  public final int function = SqlEarley.getInstance().getSymbol("function");
  public final int func_return_prm_spec_unconstrained_type = SqlEarley.getInstance().getSymbol("func_return_prm_spec_unconstrained_type");
  public final int iteration_scheme = SqlEarley.getInstance().getSymbol("iteration_scheme");
  public final int identifier = SqlEarley.getInstance().getSymbol("identifier");
  public final int insert_into_clause = SqlEarley.getInstance().getSymbol("insert_into_clause");
  public final int loop_stmt = SqlEarley.getInstance().getSymbol("loop_stmt");
  public final int name = SqlEarley.getInstance().getSymbol("name");
  public final int name_wo_function_call = SqlEarley.getInstance().getSymbol("name_wo_function_call");
  public final int object_d = SqlEarley.getInstance().getSymbol("object_d");
  public final int object_d_rhs = SqlEarley.getInstance().getSymbol("object_d_rhs");
  public final int pkg_body = SqlEarley.getInstance().getSymbol("pkg_body");
  public final int pkg_spec = SqlEarley.getInstance().getSymbol("pkg_spec");
  public final int pls_expr = SqlEarley.getInstance().getSymbol("pls_expr");
  public final int prm_spec = SqlEarley.getInstance().getSymbol("prm_spec");
  public final int procedure_call = SqlEarley.getInstance().getSymbol("procedure_call");
  public final int query_table_expression = SqlEarley.getInstance().getSymbol("query_table_expression");
  public final int subquery = SqlEarley.getInstance().getSymbol("subquery");
  public final int select_list = SqlEarley.getInstance().getSymbol("select_list");
  public final int select_term = SqlEarley.getInstance().getSymbol("select_term");
  public final int column = SqlEarley.getInstance().getSymbol("column");
  public final int seq_of_stmts = SqlEarley.getInstance().getSymbol("seq_of_stmts");
  public final int sim_expr = SqlEarley.getInstance().getSymbol("sim_expr");
  public final int simple_expression = SqlEarley.getInstance().getSymbol("simple_expression");
  public final int sql_query_or_dml_stmt = SqlEarley.getInstance().getSymbol("sql_query_or_dml_stmt");
  public final int sql_statements = SqlEarley.getInstance().getSymbol("sql_statements");
  public final int stmt = SqlEarley.getInstance().getSymbol("stmt");
  public final int subprg_body = SqlEarley.getInstance().getSymbol("subprg_body");
  public final int subprg_spec = SqlEarley.getInstance().getSymbol("subprg_spec");
  public final int table_reference = SqlEarley.getInstance().getSymbol("table_reference");
  public final int unconstrained_type_wo_datetime = SqlEarley.getInstance().getSymbol("unconstrained_type_wo_datetime");
  public final int unconstrained_type = SqlEarley.getInstance().getSymbol("unconstrained_type");
  public final int where_clause = SqlEarley.getInstance().getSymbol("where_clause");

  public Map<ParseNode, Pair<Integer, Integer>> collectIdentifiers(ParseNode node) {
    return collectIdentifiers(node, false);
  }

  /**
   * Returns an empty TreeMap for a null node. Each value is (construct start + 1, construct end),
   * so a loop spanning tokens 10 to 25 scopes its variable to (11, 25). When $isReference is true,
   * table references and insert targets are not collected. Because the descendants list is flat,
   * each continue only ends the checks for that one node, and nested constructs are still visited
   * on their own.
   */
  public Map<ParseNode, Pair<Integer, Integer>> collectIdentifiers(ParseNode node, boolean $isReference) {
    Map<ParseNode, Pair<Integer, Integer>> r = new TreeMap<ParseNode, Pair<Integer, Integer>>();
    if (node == null) return r;
    List<ParseNode> children = node.descendants();
    for (ParseNode n1 : children) {
      if (n1.contains(loop_stmt)) {
        for (ParseNode n2 : n1.children()) {
          if (n2.contains(iteration_scheme)) {
            for (ParseNode n3 : n2.children()) {
              if (n3.contains(identifier)) {
                // Only the first identifier child of each iteration scheme is the loop variable,
                // hence the break.
                r.put(n3, new Pair<Integer, Integer>(n1.from + 1, n1.to));
                break;
              }
            }
          }
        }
        continue;
      }
      if (n1.contains(block_stmt)) {
        for (ParseNode n2 : n1.children()) {
          if (n2.contains(DECLARE_decls_opt)) {
            for (ParseNode n3 : n2.descendants()) {
              // object_d nodes may sit at any depth under the DECLARE part, but only their direct
              // decl_id children are recorded.
              if (n3.contains(object_d)) {
                for (ParseNode n4 : n3.children()) {
                  if (n4.contains(decl_id)) {
                    r.put(n4, new Pair<Integer, Integer>(n1.from + 1, n1.to));
                  }
                }
              }
            }
          }
        }
        continue;
      }
      if (!$isReference && (n1.contains(sql_query_or_dml_stmt) || n1.contains(subquery) || n1.contains(delete))) {
        List<ParseNode> tableRefList = n1.descendants();
        for (ParseNode n2 : tableRefList) {
          if (n2.contains(table_reference) || n2.contains(aliased_dml_table_expression_clause)) {
            // Every table reference at any depth is scoped to this query or DML node, so a
            // reference inside a nested subquery is put again when that subquery is visited, and
            // the later put replaces the earlier value.
            r.put(n2, new Pair<Integer, Integer>(n1.from + 1, n1.to));
          }
        }
        continue;
      }
      if (!$isReference && n1.contains(insert_into_clause)) {
        // a clause nested in a statement is handled with that statement
        if (n1.ancestor(sql_query_or_dml_stmt) != null) {
          continue;
        }
        List<ParseNode> tableRefList = n1.descendants();
        for (ParseNode n2 : tableRefList) {
          if (n2.contains(aliased_dml_table_expression_clause)) {
            // The scope ends at node.to, the end of the whole analysed tree, not at the clause
            // end, so the insert target stays visible to the end of the input.
            r.put(n2, new Pair<Integer, Integer>(n1.from + 1, node.to));
          }
        }
        continue;
      }
      // A body needs at least two tokens. Nodes that also contain DECLARE_decls_opt are left out
      // because the block branch above already handled them.
      if ((n1.contains(subprg_body) || n1.contains(pkg_body)) && n1.to - n1.from >= 2 && !n1.contains(DECLARE_decls_opt)) {
        Set<ParseNode> declChilds = n1.children();
        for (ParseNode declChild : declChilds) {
          if (declChild.contains(subprg_spec) || declChild.contains(basic_decl_item_list)) {
            List<ParseNode> decls = declChild.descendants();
            for (ParseNode decl1 : decls) {
              // A decl_id that already has an entry keeps it, so an earlier scope is not replaced.
              // Cursor declarations are matched by the symbol name cursor_d, and their direct
              // identifier children get the body's scope.
              if (decl1.contains(decl_id) && r.get(decl1) == null) {
                r.put(decl1, new Pair<Integer, Integer>(n1.from + 1, n1.to));
              } else if (decl1.contains("cursor_d")) {
                Set<ParseNode> cursorChilds = decl1.children();
                for (ParseNode subCursorChild : cursorChilds) {
                  if (subCursorChild.contains(identifier)) {
                    r.put(subCursorChild, new Pair<Integer, Integer>(n1.from + 1, n1.to));
                  }
                }
              }
            }
          } // decl is a child of subprg_body
        } // for all children
      } // an interesting node
    } // for all children
    return r;
  }

  /**
   * Candidates are nodes whose text matches identifier case-insensitively, or whose own span
   * covers pos. A candidate's scope must contain token pos. Among candidates, a later one replaces
   * the current pick only if its scope lies inside the pick's scope. For scopes (1,100) and
   * (20,50) with pos 30, the result is the (20,50) node in either map order. For overlapping
   * scopes that do not nest, the first in map order is kept. Returns null when nothing matches.
   */
  public static ParseNode getIdentifierDefinition(String identifier, int pos, List<LexerToken> tokens, Map<ParseNode, Pair<Integer, Integer>> map) {
    ParseNode mn = null;
    Integer minFrom = null;
    Integer minTo = null;
    Set<ParseNode> nodes = map.keySet();
    for (ParseNode n : nodes) {
      int from = map.get(n).first();
      int to = map.get(n).second();
      // A node is skipped only when both tests fail, so a declaration the cursor sits on matches
      // even if its text differs.
      if (!n.content(tokens).equalsIgnoreCase(identifier) && !(n.from <= pos && pos+1 <= n.to)) continue;
      if (from > pos) continue;
      if (to < pos+1) continue;
      if (mn == null || from >= minFrom && to <= minTo) {
        mn = n;
        minFrom = from;
        minTo = to;
      }
    }
    return mn;
  }

  /**
   * Keeps entries whose scope starts at or before selectionOffset and either ends at or after
   * markOffset or passes isOpenEndedSyntax. A null ast gives an empty map, so the loop never runs.
   * Inserting at index 0 returns the matches in reverse map order.
   */
  public static List<ParseNode> getIdentifierDefs(int selectionOffset, int markOffset, ParseNode ast) {
    List<ParseNode> r = new ArrayList<ParseNode>();
    Map<ParseNode, Pair<Integer, Integer>> refs = null;
    if (ast instanceof LazyNode)
      refs = collectIdentifiers(selectionOffset, markOffset, (LazyNode)ast);
    else {
      // if ast is null it will be handled
      refs = instance.collectIdentifiers(ast);
    }
    for (ParseNode idNode : refs.keySet()) {
      int identDef = refs.get(idNode).first();
      int nodeEnd = refs.get(idNode).second();
      if (identDef <= selectionOffset && (markOffset <= nodeEnd || isOpenEndedSyntax(ast, idNode, identDef, nodeEnd))) {
        r.add(0, idNode);
      }
    }

    return r;
  }

  public static boolean isOpenEndedSyntax(ParseNode ast, ParseNode idNode, int identDef, int nodeEnd) {
    ParseNode sqlStmts = null;
    // A table reference counts as open-ended when no sql_statements node is found over its scope
    // tokens. It is then returned even if the mark lies past the end of its scope.
    sqlStmts = ast.descendant(identDef, nodeEnd - 1, instance.sql_statements);
    boolean tableRef = idNode.contains(instance.table_reference);
    return tableRef && sqlStmts == null;
  }

    /**
     * Uses the node's own span as the selection, so every statement that overlaps the node is
     * expanded.
     */
    public static Map<ParseNode, Pair<Integer, Integer>> collectIdentifiers(LazyNode lazyNode) {
      return collectIdentifiers(lazyNode.from, lazyNode.to, lazyNode);
  }

    public static Map<ParseNode, Pair<Integer, Integer>> collectIdentifiers(int selectionOffset, int markOffset, LazyNode lazyNode) {
        Map<ParseNode, Pair<Integer, Integer>> r = new TreeMap<ParseNode, Pair<Integer, Integer>>();
        Set<Long> expanded = new HashSet<Long>();
        for (LazyNode n1 : lazyNode.shallowDescendants()) {
            // Tests overlap of half-open ranges. With a selection of 5 to 8 and n1 spanning 8 to
            // 12, 8 > 8 fails and n1 is skipped.
            if (!(n1.to > selectionOffset && markOffset > n1.from)) continue;
            // Skips nodes that lie inside a statement already expanded, so nested statements are
            // not collected twice. Each span is packed into a long by Service.lPair and unpacked
            // with lX and lY.
            if (covers(expanded, n1)) continue;
            if (n1.isStmt(lazyNode)) {
                n1.expand();
                // putAll lets entries from a later statement replace equal keys from earlier ones.
                r.putAll(instance.collectIdentifiers(n1.getBranch()));
                expanded.add(Service.lPair(n1.from, n1.to));
            }
        }

        return r;
    }

    private static boolean covers(Set<Long> expanded, LazyNode n1) {
        for (long pos2 : expanded) {
            if (!(Service.lX(pos2) <= n1.from && n1.to <= Service.lY(pos2))) continue;
            return true;
        }

        return false;
    }

    /**
     * Infers a type for nodePointed from its parent. In an assignment, the type comes from another
     * single-token operand. In a boolean primary, it comes from the first sim_expr grandchild of a
     * sibling. Otherwise the procedure_call and sim_expr ancestors decide between an expression
     * operand and a call argument. Argument types are looked up in alls. Returns null when no rule
     * applies.
     */
    public static String guessType(ParseNode nodePointed, List<LexerToken> psTokens, ParseNode ast, Map<ParseNode, Pair<Integer, Integer>> refs, List<ProcArg> alls) {
        java.util.Collection<ParseNode> exprNodes = null;
        ParseNode assignment = nodePointed.parent();
        boolean is_in_booleanExpr = false;
        boolean is_in_function = false;
        ParseNode procCall_anc = null;
        ParseNode simExpr_anc = null;
        if (assignment.contains(instance.assignment_stmt)) {
            exprNodes = assignment.children();
            for (ParseNode n : exprNodes) {
                LexerToken tok = psTokens.get(n.from);
                // Skips nodePointed itself, multi-token children and operators. For v := 'abc',
                // the single quoted-string token makes getType return VARCHAR2.
                if (n == nodePointed || n.from + 1 != n.to || tok.type == Token.OPERATION) continue;
                return getType(n, tok.type, psTokens, ast, refs);
            }
        } else if (assignment.contains(instance.boolean_primary)) {
            exprNodes = assignment.children();
            for (ParseNode n : exprNodes) {
                if (n == nodePointed) continue;
                for (ParseNode n1 : n.children()) {
                    if (n1.contains(instance.sim_expr)) {
                        LexerToken tok = psTokens.get(n1.from);
                        return getType(n1, tok.type, psTokens, ast, refs);
                    }
                }
            }
        } else {
            procCall_anc = nodePointed.ancestor(instance.procedure_call);
            simExpr_anc = nodePointed.ancestor(instance.sim_expr);
            if (procCall_anc != null && simExpr_anc != null) {
                // A sim_expr strictly inside the call, such as call 10..20 with sim_expr 12..15,
                // counts as an expression. A sim_expr enclosing or overlapping the call, such as
                // 5..25, counts as an argument.
                if (procCall_anc.from < simExpr_anc.from && simExpr_anc.to < procCall_anc.to)
                    is_in_booleanExpr = true;
                else
                    is_in_function = true;
            } else if (procCall_anc != null)
                is_in_function = true;
            else if (simExpr_anc != null)
                is_in_booleanExpr = true;
            if (is_in_booleanExpr) {
                exprNodes = simExpr_anc.descendants();
                // The first single-token, non-operator descendant wins, and it may be nodePointed
                // itself.
                for (ParseNode n : exprNodes) {
                    if (n.from + 1 == n.to) {
                        LexerToken tok = psTokens.get(n.from);
                        if (tok.type != Token.OPERATION)
                            return getType(n, tok.type, psTokens, ast, refs);
                    }
                }
            } else if (is_in_function) {
                // start with 1
                int argumentPos = 1;
                String argumentName = null;
                // check how given: F(a=>:b) / F(:b)
                int isNamedArgument = 0;
                isNamedArgument = 0;
                if (isNamedArgument == 0) {
                    int tokenPos = 0;
                    // Counts commas after the call's first token up to and including
                    // nodePointed.from, giving a 1-based position. For p.f(a, :b) starting at
                    // token 0, the comma at index 5 makes :b at index 6 argument 2.
                    for (LexerToken tok : psTokens) {
                        if (procCall_anc.from < tokenPos && ",".equals(tok.content))
                            argumentPos++;
                        if (nodePointed.from <= tokenPos) break;
                        tokenPos++;
                    }
                }
                else
                    argumentName = psTokens.get(assignment.from).content.toUpperCase();
                Set<ParseNode> procDescendants = procCall_anc.children();
                // only the first child holds the package.procedure name
                for (ParseNode dot : procDescendants) {
                    // Only a three-token name such as PKG.PROC is matched. It is upper-cased and
                    // split at the first dot into package and procedure, then compared with each
                    // ProcArg.
                    if (dot.from + 3 == dot.to) {
                        String dotName = dot.content(psTokens).toUpperCase();
                        int pointPosition = dotName.indexOf('.');
                        for (ProcArg all : alls) {
                            if (all.procedure.equals(dotName.substring(pointPosition + 1)) && all.pkg.equals(dotName.substring(0, pointPosition))) {
                                if (isNamedArgument == 0 && all.argumentPos == argumentPos) return all.type;
                                else if (isNamedArgument == 1 && all.argumentName.equals(argumentName))
                                    return all.type;
                            }

                        }
                    }
                    // The loop always stops after the first child, whether or not it matched.
                    break;
                }
            }
        }
        return null;
    }

    /**
     * A quoted string gives VARCHAR2 and digits give NUMBER. An identifier is resolved at its own
     * position through the refs map, and the result is the first token of the object_d_rhs sibling
     * of its declaring node. Any other token kind, an unresolved identifier, or a declaration
     * without object_d_rhs gives null.
     */
    private static String getType(ParseNode n, Token tokType, List<LexerToken> psTokens, ParseNode ast, Map<ParseNode, Pair<Integer, Integer>> refs) {
        if (tokType == Token.QUOTED_STRING) return "VARCHAR2";
            else if (tokType == Token.DIGITS) return "NUMBER";
            else if (tokType == Token.IDENTIFIER) {
                ParseNode nodeIdentifier = getIdentifierDefinition(n.content(psTokens), n.from, psTokens, refs);
                if (nodeIdentifier == null) return null;
                Set<ParseNode> nodeDescendants = nodeIdentifier.parent().children();
                for (ParseNode idenDesc : nodeDescendants) {
                    if (idenDesc.contains(instance.object_d_rhs)) {
                        LexerToken varType = psTokens.get(idenDesc.from);
                        return varType.content;
                    }
                }
                return null;
            } else
                return null;
    }

    public static void main(String[] args) throws Exception {
        // Manual driver that parses the test1.sql resource, prints the tree, then prints each
        // declaration with its first token and its scope pair.
        List<LexerToken> psTokens = LexerToken.parse(Service.readFile(IdentifiersDb.class, "test1.sql"));
        LazyNode s = StackParser.getInstance().parse(psTokens);
        Map<ParseNode, Pair<Integer, Integer>> map = collectIdentifiers(s);
        s.printTree();
        for (ParseNode n : map.keySet())
            System.out.println(n + " -- " + psTokens.get(n.from).content + " --------------> " + map.get(n));
    }
}
