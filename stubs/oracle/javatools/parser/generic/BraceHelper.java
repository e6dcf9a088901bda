// Stand-in for the IDE host API (not rebuilt here): finds matching braces in a token stream.
package oracle.javatools.parser.generic;

public class BraceHelper
{
}
