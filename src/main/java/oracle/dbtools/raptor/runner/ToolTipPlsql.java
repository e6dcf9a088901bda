/*
 * Finds the PL/SQL identifier or double-quoted name that covers a given offset in a piece of code,
 * for use as a tooltip expression, and reports the language as case-insensitive.
 */
package oracle.dbtools.raptor.runner;

import java.util.List;

import oracle.dbtools.parser.LexerToken;
import oracle.dbtools.parser.Token;
import oracle.dbtools.raptor.navigator.plsql.PlSqlNode;
import oracle.dbtools.util.Service;
import oracle.ide.model.Node;
import oracle.ide.runner.ToolTipExpressionProvider;

public class ToolTipPlsql implements ToolTipExpressionProvider {

    public boolean canUnderstand(Node node) {
        return node instanceof PlSqlNode;
    }

    public boolean isLanguageCaseInsensitive() {
        return true;
    }

    public String getExpression(String contextCode, int offset) {
        for (LexerToken token : (List<LexerToken>) (List) LexerToken.parse(contextCode)) {
            if (token.type == Token.IDENTIFIER || token.type == Token.DQUOTED_STRING) {
                // Both token bounds count, so an offset at the token's start or end still selects
                // it; the first matching token wins, its text goes through
                // Service.handleMixedCase, and with no match the result is null.
                if (token.begin <= offset && offset <= token.end) {
                    String expression = token.content;
                    expression = Service.handleMixedCase(expression);
                    return expression;
                }
            }
        }
        return null;
    }

}
