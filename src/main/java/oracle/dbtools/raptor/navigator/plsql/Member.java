/*
 * Describes one element found in PL/SQL source: its name, an upper-cased type, start and end
 * offsets and the text it spans. The type drives both isData, which separates procedures and
 * functions from everything else, and the icon lookup. The payload text feeds the tooltip and, for
 * procedures and functions, getSignature, which lexes it and collects the arguments as ProcArg
 * entries.
 */
package oracle.dbtools.raptor.navigator.plsql;

import java.util.List;

import javax.swing.Icon;

import oracle.dbtools.parser.LexerToken;
import oracle.dbtools.parser.plsql.ProcArg;
import oracle.dbtools.raptor.images.RaptorImagesArb;
import oracle.dbtools.util.Service;
import oracle.javatools.icons.OracleIcons;

public class Member {
    public String name;
    public String type;
    public int codeOffset, endOffset;
    private String payload; 
    public boolean isPrivate = false;
    public Integer overload=null;
    public int from,to;

    public String getPayload() {
        return payload;
    }

    public String getTooltip() {
      // Tooltips are capped at 200 characters: a 350-character payload shows its first 200, while
      // a 120-character one is returned whole.
      final int MAX_LEN = 200;
      return payload.length()<=MAX_LEN ? payload : payload.substring(0,MAX_LEN);
    }

    public Member(String name, String type, int codeOffset, int endOffset, String payload) {
        this.name = name;
        // normalize the type to upper case so it can be classified
        this.type = (type != null ? type.toUpperCase() : type);
        this.codeOffset = codeOffset;
        this.endOffset = endOffset;
        this.payload = payload;
    }

    public boolean isData() {
        // Only PROCEDURE and FUNCTION count as code; anything else, including PACKAGE, CURSOR or a
        // null type, is data. The match is exact, so it relies on the constructor having
        // upper-cased the type.
        return !"PROCEDURE".equals(this.type) && !"FUNCTION".equals(this.type);
    }

    @Override
    public String toString() {
        return "<"+name+","+type+">";
    }

    public Icon getIcon() {
        return getIcon(type,isPrivate);
    }

    public static Icon getIcon(String type, boolean isPrivate) {
        if (type==null)
            return null;
        type = type.toUpperCase(); // just in case
        // Checks run in order and the first match wins: TYPE BODY hits this startsWith test,
        // VARCHAR2 matches on CHAR below, and a type that no branch covers, such as CLOB, gets
        // null.
        if (type.startsWith("TYPE")) {
            return OracleIcons.getIcon("domain.png");
        }
        if ("DATE".equals(type) || "TIMESTAMP".equals(type))
            return RaptorImagesArb.getIcon("DATE");
        if ("STRING".equals(type) || type.contains("CHAR"))
            return RaptorImagesArb.getIcon("STRING");
        if ("BOOLEAN".equals(type))
            return RaptorImagesArb.getIcon("BOOLEAN");
        if ("EXCEPTION".equals(type))
            return RaptorImagesArb.getIcon("EXC");
        if ("CURSOR".equals(type))
            return RaptorImagesArb.getIcon("CURSOR");
        if ("TRIGGER".equals(type))
            return OracleIcons.getIcon("trigger.png");
        // Private procedures and functions get their own icons; isPrivate matters only for these
        // two types.
        if ("FUNCTION".equals(type)) {
            if (isPrivate)
                return RaptorImagesArb.getIcon("PRIVATE_FUNCTION");
            return RaptorImagesArb.getIcon("FUNCTION");
        }
        if ("PROCEDURE".equals(type)) {
            if (isPrivate)
                return RaptorImagesArb.getIcon("PRIVATE_PROCEDURE");
            return RaptorImagesArb.getIcon("PROCEDURE");
        }
        if ("PACKAGE".equals(type) || "PACKAGE BODY".equals(type))
            return OracleIcons.getIcon("package.png");
        if ("INTEGER".equalsIgnoreCase(type) || "NUMBER".equalsIgnoreCase(type))
            return OracleIcons.getIcon("field.png");
        return null;
    } 

    public List<ProcArg> getSignature() {
        // Data members have no argument list, so asking for one fails outright instead of
        // returning an empty list.
        if (this.isData())
            throw new AssertionError("N/A");
        List<LexerToken> tokens = LexerToken.parse(payload);
        return ProcArg.collectViaParsing(tokens);
    }
    
    public static void main(String[] args) throws Exception {
        // Reads test1.sql from beside ProcArg, parses its structure and prints each argument of
        // each procedure or function as procedure @position: name type.
        String text = Service.readFile(ProcArg.class, "test1.sql");
        List<LexerToken> tokens = LexerToken.parse(text);
        PlsqlStructureParser p = new PlsqlStructureParser();
        p.parse(tokens,PlSqlArguments.getSort());
        for (Member q:p.children) {
            if (q.isData())
                continue;
            List<ProcArg> sig = q.getSignature();
            for (ProcArg a:sig) {
                System.out.println(a.procedure+" @"+a.argumentPos+": "+a.argumentName + " " + a.type);
            }
        }
    }
}
