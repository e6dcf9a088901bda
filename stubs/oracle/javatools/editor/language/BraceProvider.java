// Stand-in for the IDE host API (not rebuilt here): finds the brace that matches the one at an offset.
package oracle.javatools.editor.language;

public interface BraceProvider
{
  /** The index of the brace at offset (its range set into kind), or -1 when there is none. */
  int isPartOfBrace(int offset, NumberRange kind);

  /** 1 when a match was found (ranges set), other values when none. */
  int findMatchingBrace(int offset, NumberRange kind, NumberRange matchingKind);
}
