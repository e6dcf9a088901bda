/*
 * Builds a sorted set of Member entries for the procedures, functions and declared data items in a
 * PL/SQL token list. parse first runs an Earley parse on at most the first 20 tokens and stops
 * early if that parse is short or if no unit keyword is among the first five tokens. It then runs
 * StackParser over the full list and turns each lazy node that starts with procedure or function
 * into a member with its header text. After assigning overload numbers, it calls parseDataObjects,
 * which re-parses each stretch ending in a ';' outside those subprograms to add data members. The
 * children set, ordered by the caller's comparator, is filled by parse and read by every other
 * method.
 */
package oracle.dbtools.raptor.navigator.plsql;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import oracle.dbtools.parser.LexerToken;
import oracle.dbtools.parser.Matrix;
import oracle.dbtools.parser.ParseNode;
import oracle.dbtools.parser.Token;
import oracle.dbtools.parser.plsql.LazyNode;
import oracle.dbtools.parser.plsql.SqlEarley;
import oracle.dbtools.parser.plsql.StackParser;
import oracle.dbtools.util.Service;

public class PlsqlStructureParser
{
    /**
     * Null until parse runs; parse then replaces it with a TreeSet ordered by the given
     * comparator, so members that the comparator calls equal collapse into one.
     */
    public Set<Member> children = null;

    // some non terminal references
    static final SqlEarley parser = SqlEarley.getInstance();
    /**
     * Symbol ids looked up once in the shared grammar; getBasicDeclItem and generateMember test
     * parse nodes against them.
     */
    static final int basic_decl_item  = parser.getSymbol("basic_decl_item");
    static final int full_cursor_body  = parser.getSymbol("full_cursor_body");
    static final int basic_d  = parser.getSymbol("basic_d");
    static final int cursor_d = parser.getSymbol("cursor_d");      
    static final int TYPE  = parser.getSymbol("'TYPE'");
    static final int SUBTYPE  = parser.getSymbol("'SUBTYPE'");
    static final int EXCEPTION  = parser.getSymbol("'EXCEPTION'");
    static final int CURSOR  = parser.getSymbol("'CURSOR'");
    static final int identifier = parser.getSymbol("identifier");
    static final int decl_id  = parser.getSymbol("decl_id");
    static final int object_d_rhs = parser.getSymbol("object_d_rhs");
 
    
    public void parse(final List<LexerToken> tokensIn_, Comparator<Member> c)  {        
      children = new TreeSet<Member>(c);
      List<LexerToken> tokens = tokensIn_;

      SqlEarley parser = SqlEarley.getInstance();
      Matrix matrix = new Matrix(parser); 

      // create or replace only
      final int TopParseSize = 20;  // first 5 are "CREATE OR REPLACE 'EDITIONABLE'| 'NONEDITIONABLE' identifier"
      // endIndex is 22, so the list is cut to its first 20 tokens only when it has more than 22; a
      // list of 21 or 22 tokens is parsed whole.
      int endIndex = TopParseSize + 2 ; 
      if (endIndex < tokens.size()) {
          tokens = tokens.subList(0, 20);
      }
        
      parser.parse(tokens, matrix);

      // When the matrix's lastY is below 10, parse returns leaving children empty rather than
      // null.
      if ( matrix.lastY()  < 10) {
          return;
      }
    
      int i = 0;
      // find the keyword
      for (LexerToken t : tokens) {
    		  // i is tested before it is incremented, so parse returns on the sixth token when
    		  // none of the first five is PROCEDURE, FUNCTION, PACKAGE, TYPE or TRIGGER; a list of
    		  // five tokens or fewer with no keyword falls through.
    		  if ( 4 < i++) return;
    	                    
    	      if ("PROCEDURE".equalsIgnoreCase(t.content) || "FUNCTION".equalsIgnoreCase(t.content) || "PACKAGE".equalsIgnoreCase(t.content) || "TYPE".equalsIgnoreCase(t.content) || "TRIGGER".equalsIgnoreCase(t.content) ) 
	                    break;
         
      }
      
      StackParser pe = StackParser.getInstance();

      // the stack parser works on the complete token list
      ParseNode ernode = pe.parse(tokensIn_);

         for ( ParseNode pn : ernode.descendants() ) {
        	
            if (pn instanceof LazyNode) {               
            	LazyNode ln = (LazyNode) pn;
            	                 
            String type;
              
                        // Only lazy nodes whose start token is procedure or function, in any case,
                        // become members; all other nodes are skipped.
                        if ("procedure".equalsIgnoreCase(ln.startToken) ) type = "PROCEDURE";
                        else if ("function".equalsIgnoreCase(ln.startToken) ) type = "FUNCTION";
                        else continue;
                  
                        // Header text: tokens from the node start, each followed by a space,
                        // stopping before IS, after ';', or after a ')' not followed by return.
                        // For "function f ( x number ) return number is" the ')' is followed by
                        // return, so the text is "function f ( x number ) return number ".
                        StringBuffer sb = new StringBuffer();
                        for ( int f = pn.from; f < pn.to; f++) {
                             if ("IS".equalsIgnoreCase(tokensIn_.get(f).content))
                                    break;
                              sb.append(tokensIn_.get(f).content + " ");
                              if ((")".equals(tokensIn_.get(f).content) && (f+1 >= tokensIn_.size() || !"return".equalsIgnoreCase( tokensIn_.get(f+1).content)) ) || ";".equals(tokensIn_.get(f).content)) break;
                        }
                        
                        // The name is the token right after the keyword, and the character range
                        // runs from that name's begin to the end of the node's last token.
                        Member m = new Member(tokensIn_.get(pn.from+1).content, type, tokensIn_.get(pn.from+1).begin, tokensIn_.get(pn.to-1).end,  sb.toString());
                                                                
                        // Token indexes are kept so that containingMemberExists and
                        // parseDataObjects can tell which positions lie inside a subprogram.
                        m.from = pn.from;
                        m.to = pn.to;
                        children.add(m);
                        
                        
            }
         }
         // Overloads are numbered only after every subprogram is in the set, because getOverload
         // counts across the whole set; data members added afterwards do not get a number here.
         for ( Member m : children) {
           m.overload = getOverload (m);
         }
         parseDataObjects (tokensIn_);
     }
    
    /**
     * True when the range from..to lies within some member's token range, with both ends
     * inclusive.
     */
    private boolean containingMemberExists( int from, int to) {
       for ( Member m : children) {
    	 if (m.from <= from && to <= m.to)
             return true;
       } 
       return false;
    }

    public void parseDataObjects( List<LexerToken> tokens) {
        int i = -1;
        // find dataobject
        for ( LexerToken t : tokens) {
            i++;
            // A candidate is a ';' that is not inside any member and is not the last token of the
            // list.
            if ( containingMemberExists( i, i+1)  || !";".equals(t.content) ||  i == tokens.size() - 1 ) continue;
        
        // mx becomes the largest end index among members that start before this ';', so the
        // declaration is read from just after the latest preceding member; with none, it starts at
        // token 0. If a procedure spans tokens 3 to 40 and the ';' is at 45, tokens 40 to 45 are
        // parsed.
        int mx = 0;
        for ( Member m : children) {
        	if ( i > m.from && mx < m.to) {
        		mx = m.to;
        	}
        }
        
        // find ';' or end of procedures
        List<LexerToken> sel = new ArrayList<LexerToken>();
        int j = 0;
        for ( int k = mx; k < tokens.size(); k++ ) {
          sel.add(tokens.get(k));
          if ( ";".equals(tokens.get(k).content)) 
                break;
        }
       
        SqlEarley parser = SqlEarley.getInstance();
        Matrix matrix = new Matrix(parser); 
        
        parser.parse(sel, matrix);
        
        ParseNode topParse = parser.forest(sel, matrix);
        
        ParseNode unknown = getBasicDeclItem ( topParse);
        // A stretch with no declaration node ends the whole scan with return, so later semicolons
        // are not examined.
        if ( unknown == null) 
        	return;
        
        Member m = generateMember(unknown, sel);
        
        if ( m != null) {
        	// Node indexes are relative to sel, so adding mx maps them back to positions in
        	// tokens.
        	m.from = mx + unknown.from - j;
        	m.to   = mx + unknown.to   - j;
        	children.add(m);	
        }
            
        // ddl parse contributes if its form -- basic_decl_item { basic_d, basic_decl_item {cursor}}
        }
    }
    
/**
 * Looks at the root and then only its direct children for a basic_decl_item or full_cursor_body
 * node, and returns null if neither has one.
 */
private ParseNode getBasicDeclItem (ParseNode topParse) {
	if ( topParse.contains(basic_decl_item) || topParse.contains(full_cursor_body) ) return topParse;
	else
	for ( ParseNode pn : topParse.children()) {
		  if ( pn.contains(basic_decl_item) || pn.contains(full_cursor_body) )
			  return pn;
	}
    return null;
}

/**
 * Scans each basic_d or cursor_d child's parts left to right. TYPE or SUBTYPE sets the type to
 * TYPE, and CURSOR sets it to CURSOR. A decl_id, or an identifier once a type is set, gives the
 * name and character offsets, with later ones overwriting earlier ones. An object_d_rhs or
 * EXCEPTION after the name sets the type to its first token in upper case, or to the token after
 * CONSTANT; so "x CONSTANT number := 1;" yields name x and type NUMBER.
 */
private Member generateMember ( ParseNode pn, List<LexerToken> sel) {
	       
  for ( ParseNode ppn2 : pn.children()) {
	  // basic_d | cursor_d
	   if ( !(ppn2.contains(basic_d) || ppn2.contains(cursor_d))) continue;
	   // TYPE | SUBTYPE | identifier_ FOREIGN_KEY '(' column ')' REFERENCES | identifier | object_d_rhs | 'CONSTANT' object_d_rhs
	   String type = null;  // basic_d.object_d_rhs 
	   String name = null;  // basic_d.identifier
	   int codeOffset = 0;
	   int codeEndOffset = 0;
       for ( ParseNode pn3 : ppn2.children()) {
           // TYPE | SUBTYPE
    	   if ( pn3.contains(TYPE) || pn3.contains(SUBTYPE)  ) {
    		   type = "TYPE";
    		   continue;
    	   } else if(  pn3.contains(CURSOR) ) {
    		   type = "CURSOR";    		   
    		   continue;
    	   }
    	   // name/offset - the last word seen
    	   if ( (null != type  && pn3.contains(identifier))  || pn3.contains(decl_id) ) {
    		   name = pn3.content(sel);
    		   codeOffset = sel.get(pn3.from).begin;
    		   codeEndOffset = sel.get(pn3.to-1).end;
    		   continue;    		   
    	   }
    	   // rhs ('CONSTANT') object_d_rhs | Exception
    	   if ( name != null && ( pn3.contains(object_d_rhs) || pn3.contains(EXCEPTION) ) ) {
                String cst = sel.get(pn3.from).content.toUpperCase();
                if ( "CONSTANT".equals(cst)) { 
                  type = sel.get(pn3.from+1).content.toUpperCase();
                }
               else
                type = cst;
    		   continue;    		   
    	   }
    	  
       }
       // A child that lacks either a type or a name is passed over, and the next basic_d or
       // cursor_d child is tried.
       if ( null == type || null == name )
    	   continue;
       
       // The member's text is every token of pn joined with trailing spaces, not just the child
       // that supplied the name.
       StringBuffer sb = new StringBuffer();
       for ( int f = pn.from; f < pn.to; f++) {
            sb.append(sel.get(f).content + " ");
      }
       return new Member(name, type, codeOffset, codeEndOffset,  sb.toString());
   }
   //    basic_d            ::= identifier [CONSTANT] object_d_rhs
   //                         | identifier_ FOREIGN_KEY '(' column ')' REFERENCES identifier '(' column ')' | TYPE ';' | SUBTYPE identifier IS    
	
 
	
  return null;
	
	  
  
	
	
	
}
    
    
    /**
     * Counts members with the same name and type (names compared case-sensitively) and how many of
     * them start at or before this one, giving a 1-based position; a unique member gets null.
     * Overloads of p at offsets 10, 50 and 90 get 1, 2 and 3.
     */
    private Integer getOverload( Member member) {
        int oo = 0;
        int size = 0;
        
        for(Member m : children) {
            if ( m.name.equals(member.name) && m.type.equals(member.type) ) {
                 size++;
                 if ( m.codeOffset <= member.codeOffset) {
                     oo++;
                 }
            }
        }
        
        // no need to deal with overloading unless > 1
        if ( size == 1) return null;
        return oo;
    }
     
    /**
     * Reads test.sql from beside StackParser, parses it with a NameComparator, and prints each
     * member and the parse time in milliseconds.
     */
    public static void main( String [] args) throws Exception {
                
        String contents = Service.readFile(StackParser.class, "test.sql");
        
          Runtime runtime = Runtime.getRuntime();
          long s = System.currentTimeMillis();
          long mb = runtime.totalMemory();
          long mf = runtime.freeMemory();
          List<LexerToken> tokens = LexerToken.parse(contents, true);
  
         List<LexerToken> tokensc = new LinkedList<LexerToken>();
            // Only tokens that are not whitespace, block comments or line comments are kept for
            // parse.
            for ( LexerToken token: tokens) {
                if (     Token.WS == token.type
                    || Token.COMMENT == token.type
                    || Token.LINE_COMMENT == token.type
                   ) { }
                else
                    tokensc.add(token);
           }

         List<LexerToken> tripsubbed = tokensc;

           PlsqlStructureParser p = new PlsqlStructureParser();
           long s2 = System.currentTimeMillis();
           p.parse(tripsubbed, new NameComparator ());

                    for (Member c : p.children) {
                       System.out.println(c);
                    }
          
           long e2 = System.currentTimeMillis();
           System.out.println("Process time = " + (e2-s2));

     mb = runtime.totalMemory();
    mf = runtime.freeMemory();
       
    }    
    
}
