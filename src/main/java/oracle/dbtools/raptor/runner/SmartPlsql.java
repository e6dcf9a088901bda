/*
 * Collects into a list the text of PL/SQL expressions found in a range of an editor buffer.
 * getExpressions lexes forward from the start offset and, at certain token types, hands off to the
 * PL/SQL parser, which returns an expression tree. That tree is walked bottom-up: each node yields
 * one or more text forms built from its children's forms. Names, their prefix parts and operator
 * results are appended to the shared result list as they are found.
 */
package oracle.dbtools.raptor.runner;

import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;
import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.dbtools.raptor.navigator.plsql.PlSqlNode;
import oracle.ide.model.Node;
import oracle.ide.runner.SmartDataProvider;
import oracle.javatools.buffer.ReadTextBuffer;
import oracle.javatools.parser.LexerToken;
import oracle.javatools.parser.plsql.old.PlsqlLexer;
import oracle.javatools.parser.plsql.old.PlsqlParser;
import oracle.javatools.parser.plsql.old.PlsqlSyntaxRecognizer;
import oracle.javatools.parser.plsql.old.symbol.ExpressionList;
import oracle.javatools.parser.plsql.old.symbol.ExpressionSymbol;

/**
 * Collects identifier, selected identifier (a.b) and call (a()) expressions
 * from PL/SQL source text.
 * <p>
 * Expressions with the operators +, - and NOT are only collected when their
 * operand starts with an identifier.
 */
public final class SmartPlsql implements SmartDataProvider {

    /**
     * Accepts only PL/SQL navigator nodes; any other node type gets no expressions from this
     * provider.
     */
    public boolean canUnderstand(Node node) {
        return node instanceof PlSqlNode;
    }

    /**
     * Compute the set of simple identifier expressions that occur in the range
     * start to end.
     * 
     * This uses a simple sequence-oriented approach and is fairly crude.
     * 
     * <p>
     * We ignore the uppercase/lowercase distinction of unquoted names, so
     * TWO_TASKS and Two_Tasks map to the same value.
     */
    public void getExpressions(ReadTextBuffer buffer, int start, int end, List result) {
        // Any exception from lexing or parsing ends the scan and is logged as a warning; entries
        // already added to result stay there.
        try {
            PlsqlLexer lexer = new PlsqlLexer();
            LexerToken token = lexer.createLexerToken();
            lexer.setTextBuffer(buffer);
            lexer.setPosition(start);
            lexer.setSkipComments(true);

            // token type 0 marks the end of the text
            for (int result_ = lexer.lex(token); result_ != 0; result_ = lexer.lex(token)) {
                int tokenOffset = token.getStartOffset();
                // A token starting exactly at end is still handled; only tokens starting after end
                // stop the scan, and an expression parsed from such a token may run past end.
                if (tokenOffset > end) {
                    break;
                }

                switch (result_) {

                case 11:
                case 12: {
                    // The parser starts at this token's offset; on success the lexer jumps to the
                    // end of the parsed expression, so tokens inside it are not parsed again as
                    // separate expressions.
                    int nextPosition = usePlsqlParser(buffer, tokenOffset, result);
                    // -1 means the parser produced no expression here; the lexer then simply
                    // continues with the next token.
                    if (nextPosition != -1) {
                        lexer.setPosition(nextPosition);
                    }
                    break;
                }
                }
            }
        } catch (Exception e) {
            Logger.getLogger(getClass().getName()).log(Level.WARNING, e.getStackTrace()[0].toString(), e);
        }
    }

    private static int usePlsqlParser(ReadTextBuffer buffer, int startOffset, List result) {
        PlsqlParser.ParsingOptions parsingOptions = new PlsqlParser.ParsingOptions();
        parsingOptions.reportErrors = true;
        parsingOptions.inputType = 2;
        parsingOptions.parseDepth = 2;
        parsingOptions.startOffset = startOffset;

        // Only an ExpressionSymbol root is processed; any other parse result leaves result
        // unchanged.
        Object astNode = PlsqlParser.parse(buffer, parsingOptions);
        if (astNode instanceof ExpressionSymbol) {
            ExpressionSymbol expressionSymbol = (ExpressionSymbol) astNode;
            processExpressionSymbol(expressionSymbol, result);
            return expressionSymbol.getEndOffset();
        }
        return -1;
    }

    /**
     * Recursive bottom-up processing: the expression list and the operands of
     * the symbol are processed first, then the symbol itself. Returns the text
     * forms of this symbol, or null if it has none.
     */
    private static StringBuffer[] processExpressionSymbol(ExpressionSymbol es, List result) {
        StringBuffer[] expressions = null;

        if (es != null) {
            // Entries from child nodes gather in temp and reach result only after this node's own
            // handler has run, so a node's own entries come before those of its children.
            List temp = new ArrayList();
            StringBuffer[] list = processExpressionList(es, temp);
            // Only the first operand's forms are kept, because only the unary operator case builds
            // on them; the second and third operands' forms are discarded, though their own
            // entries still reach temp.
            StringBuffer[] expr2 = processExpressionSymbol(es.getFirstOperand(), temp);
            processExpressionSymbol(es.getSecondOperand(), temp);
            processExpressionSymbol(es.getThirdOperand(), temp);

            // Any category other than these three yields null, so an enclosing node builds no text
            // from this one.
            switch (es.getCategory()) {
            default:
                break;

            case 711: // unary operator
                expressions = processPrefixOperator(es, expr2, result);
                break;

            case 750: // primary
                expressions = processPrimary(es, list, result);
                break;

            case 760: // arguments
                expressions = processArguments(es, list);
                break;
            }
            result.addAll(temp);
        }
        return expressions;
    }

    private static boolean isPlsqlIdentifierStart(char c) {
        // Uses Java's identifier-start rule (letters, currency signs, connecting punctuation such
        // as '_'), so a digit, a double quote or a parenthesis returns false.
        return Character.isJavaIdentifierStart(c);
    }

    private static StringBuffer[] processExpressionList(ExpressionSymbol expr, List result) {
        StringBuffer[] expressions = null;
        if (expr instanceof ExpressionList) {
            final int category = expr.getCategory();
            ExpressionSymbol[] expressionList = ((ExpressionList) expr).getExpressions();

            if (expressionList != null) {
                for (int i = 0; i < expressionList.length; i++) {
                    final StringBuffer[] expr2 = processExpressionSymbol(expressionList[i], result);
                    StringBuffer[] expr3 = expr2;

                    // While the accumulated forms are null or empty, the next element's forms
                    // simply replace them, so leading elements with no text are skipped.
                    if (expressions == null || expressions.length == 0) {
                        expressions = expr3;
                    } else {
                        expressions = SmartPlsqlOperator.performOperation(expressions, expr3, new SmartPlsqlOperator() {
                            public void operate(StringBuffer op1, StringBuffer op2) {
                                // In a primary list an element starting with '(' is call argument
                                // text and is appended directly, giving "f(x)"; other elements are
                                // joined with '.', giving "a.b". In an arguments list elements are
                                // joined with ',', so "x" and "y" become "x,y".
                                if (category == 750) {
                                    if (op2.length() > 0 && op2.charAt(0) == '(') {
                                        op1.append(op2);
                                    } else {
                                        op1.append(".").append(op2);
                                    }
                                } else if (category == 760) {
                                    op1.append(",").append(op2);
                                }
                            }
                        });
                    }
                }
            }
        }
        return expressions;
    }

    /**
     * Prefixes each operand form with its operator and returns the results; operator codes other
     * than the three handled yield null. Only forms whose text began with an identifier start are
     * also added to the list: operand X becomes "-X" and is added, while operand 5 becomes "-5"
     * and is only returned.
     */
    private static StringBuffer[] processPrefixOperator(ExpressionSymbol es, StringBuffer[] operands, final List listOfExpressions) {
        if (operands != null) {
            switch (es.getExactCode()) {
            default:
                operands = null;
                break;

            case 100: // +
                operands = SmartPlsqlOperator.performOperation(operands, new SmartPlsqlOperator() {
                    public void operate(StringBuffer op) {
                        // The test must run before insert, since afterwards the first character is
                        // always the operator sign.
                        boolean addExpression = isPlsqlIdentifierStart(op.charAt(0));
                        op.insert(0, "+");

                        if (addExpression) {
                            SmartPlsql.addExpression(op, listOfExpressions);
                        }
                    }
                });
                break;

            case 111: // -
                operands = SmartPlsqlOperator.performOperation(operands, new SmartPlsqlOperator() {
                    public void operate(StringBuffer op) {
                        boolean addExpression = isPlsqlIdentifierStart(op.charAt(0));
                        op.insert(0, "-");

                        if (addExpression) {
                            SmartPlsql.addExpression(op, listOfExpressions);
                        }
                    }
                });
                break;

            case 1096: // NOT
                operands = SmartPlsqlOperator.performOperation(operands, new SmartPlsqlOperator() {
                    public void operate(StringBuffer op) {
                        boolean addExpression = isPlsqlIdentifierStart(op.charAt(0));
                        op.insert(0, "NOT ");

                        if (addExpression) {
                            SmartPlsql.addExpression(op, listOfExpressions);
                        }
                    }
                });
                break;
            }

        }
        return operands;
    }

    /**
     * Wraps each combined argument form in parentheses, turning "x,y" into "(x,y)", so a primary
     * list can append it directly to a name.
     */
    private static StringBuffer[] processArguments(ExpressionSymbol expr, StringBuffer[] operands) {
        return SmartPlsqlOperator.performOperation(operands, new SmartPlsqlOperator() {
            public void operate(StringBuffer op) {
                op.insert(0, "(").append(")");
            }
        });
    }

    /**
     * Builds the text forms of a primary expression and, unless it is a
     * literal, adds its prefix parts to result.
     */
    private static StringBuffer[] processPrimary(final ExpressionSymbol expr, final StringBuffer[] operands, List result) {
        // Literal forms are returned for enclosing expressions but never added to result on their
        // own.
        StringBuffer[] expressions = null;

        final String currentExpression = expr.getName().getValue();

        if (PlsqlSyntaxRecognizer.isLiteralToken(expr.getExactCode())) {
            expressions = new StringBuffer[] { new StringBuffer(currentExpression) };
        } else {
            // A list with element forms is a name followed by member or call parts: the name first
            // goes through processMethodInvocation, then its forms are combined with the element
            // forms by plain appending, so name "obj" with part "(1)" gives "obj(1)".
            if (expr instanceof ExpressionList && (operands != null && operands.length > 0)) {
                expressions = processMethodInvocation(currentExpression);

                expressions = SmartPlsqlOperator.performOperation(expressions, operands, new SmartPlsqlOperator() {

                    public void operate(StringBuffer op1, StringBuffer op2) {
                        op1.append(op2);
                    }
                });
                addPrimaryParts(expressions, result);
            } else {
                expressions = new StringBuffer[] { new StringBuffer(currentExpression) };
                addPrimaryParts(expressions, result);
            }
        }
        return expressions;
    }

    /**
     * Looks only at the last dot-separated segment: index is one past the last '.', or 0 when
     * there is none. Comparing against the upper-cased copy makes the prefix test
     * case-insensitive, so getName, GETNAME and GetName all match.
     */
    private static StringBuffer[] processMethodInvocation(String currentExpression) {
        final String methodName = currentExpression;
        final String method = methodName.toUpperCase();

        int index = methodName.lastIndexOf('.') + 1;

        if (method.regionMatches(index, "GET", 0, 3)) {
            // getName(); -> name & _name
            return fixGetter(methodName, index, 3);
        } else if (method.regionMatches(index, "SET", 0, 3)) {
            // setName(); -> name & _name
            return fixGetter(methodName, index, 3);
        } else if (method.regionMatches(index, "IS", 0, 2)) {
            // isName(); -> name & _name
            return fixGetter(methodName, index, 2);
        }
        return new StringBuffer[] { new StringBuffer(currentExpression) };
    }

    /**
     * Removes the prefix at index, lower-cases the next character and returns two forms, one plain
     * and one with '_' at index. For "pkg.getName", index is 4 and prefixLen 3: deleting gives
     * "pkg.Name", lower-casing gives "pkg.name", and the second form is "pkg._name".
     */
    private static StringBuffer[] fixGetter(String methodName, int index, int prefixLen) {
        StringBuffer op = new StringBuffer(methodName);
        // A segment that is only the prefix, such as "get", has nothing left to rename, so it is
        // returned unchanged as a single form.
        if (methodName.length() <= index + prefixLen) {
            return new StringBuffer[] { op };
        }

        op.delete(index, index + prefixLen);

        char ch = op.charAt(index);
        if (Character.isLowerCase(ch) == false) {
            op.setCharAt(index, Character.toLowerCase(ch));
        }

        String methodReplacement = op.toString();
        StringBuffer[] expressions = new StringBuffer[] { new StringBuffer(methodReplacement), new StringBuffer(methodReplacement) };

        expressions[1].insert(index, '_');

        return expressions;
    }

    /**
     * Using an array of StringBuffer, successively split them up into parent
     * prefixes and add these to the given list of strings.
     */
    private static void addPrimaryParts(StringBuffer[] expressions, List result) {
        if (expressions != null) {
            // Walks the forms from last to first, so for a getter pair the '_' form's parts are
            // added before the plain form's.
            for (int i = expressions.length - 1; i >= 0; --i) {
                String expression = expressions[i].toString();

                addPrimaryParts(expression, result);
            }
        }
    }

    /**
     * Add every prefix of a full expression that ends before a '.' or '('.
     */
    private static void addPrimaryParts(String expression, List result) {
        StringBuffer part = new StringBuffer();
        // Delimiters are returned as tokens too, so part rebuilds the text exactly while each name
        // end is recorded. For "a.b(c)" the tokens are "a", ".", "b", "(", "c)" and the list gains
        // "a", "a.b" and "a.b(c)"; ')' is not a delimiter, so it stays inside the last token.
        StringTokenizer st = new StringTokenizer(expression, ".(", true);

        while (st.hasMoreTokens()) {
            String token = st.nextToken();

            part.append(token);
            if (!token.equals(".") && !token.equals("(")) {
                addExpression(part, result);
            }
        }
    }

    private static void addExpression(StringBuffer expression, List result) {
        addExpression(expression.toString(), result);
    }

    private static void addExpression(String expression, List result) {
        // Only the first character decides: text starting with a double quote is kept as written,
        // anything else is upper-cased whole, so TWO_TASKS and Two_Tasks are added as the same
        // string.
        if (!expression.startsWith("\"")) {
            // unquoted names are case-insensitive
            expression = expression.toUpperCase();
        }
        result.add(expression);
    }

}
