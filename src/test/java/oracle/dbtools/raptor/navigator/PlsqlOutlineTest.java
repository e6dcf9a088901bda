package oracle.dbtools.raptor.navigator;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.List;

import oracle.dbtools.parser.LexerToken;
import oracle.dbtools.parser.Token;
import oracle.dbtools.raptor.navigator.plsql.LocationComparator;
import oracle.dbtools.raptor.navigator.plsql.Member;
import oracle.dbtools.raptor.navigator.plsql.PlsqlStructureParser;

import org.junit.jupiter.api.Test;

/** The members of a PL/SQL unit, as the outline and the unit's MEMBER children list them. */
class PlsqlOutlineTest
{
  /** Subprograms in source order; overloads numbered; the tooltip is capped at 200 characters. */
  @Test
  void outlinesPackageBody()
  {
    String src = "create or replace package body pk as procedure a is begin null; end;"
                 + " procedure a(x number) is begin null; end; function f return varchar2 is begin return null; end; end;";
    List<LexerToken> tokens = new ArrayList<LexerToken>();
    for (LexerToken t : LexerToken.parse(src, true))
    {
      if (t.type != Token.WS && t.type != Token.COMMENT && t.type != Token.LINE_COMMENT)
      {
        tokens.add(t);
      }
    }
    PlsqlStructureParser p = new PlsqlStructureParser();
    p.parse(tokens, new LocationComparator());
    List<String> members = new ArrayList<String>();
    for (Member m : p.children)
    {
      members.add(m.name + " " + m.type + " " + m.overload + " @" + m.codeOffset);
    }
    // each member's offset is that of its name, where the editor puts the caret
    assertEquals(List.of("a PROCEDURE 1 @" + src.indexOf("a is"),
                         "a PROCEDURE 2 @" + src.indexOf("a(x"),
                         "f FUNCTION null @" + src.indexOf("f return")), members);

    String payload = "procedure p(" + "x number, ".repeat(34) + "y number)";
    assertEquals(payload.substring(0, 200), new Member("p", "procedure", 0, 1, payload).getTooltip());
  }
}
