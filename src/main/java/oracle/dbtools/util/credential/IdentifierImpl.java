/*
 * Wraps a possibly double-quoted identifier. The constructor records whether the text is valid
 * and, if it is, stores it without delimiters. getId adds quotes back when asked. With no
 * preference, it adds them only when valid text is not made solely of upper-case letters, digits
 * and underscores. Equality, ordering and hashing all use the stripped text, so "ABC" and ABC are
 * equal.
 */
package oracle.dbtools.util.credential;

public class IdentifierImpl implements Comparable<IdentifierImpl>, Identifier  {
	/**
	 * orig keeps the text as given and is what toString returns; identifier is the stripped form
	 * used by equals, compareTo and hashCode.
	 */
	protected final String orig;
	protected final String identifier;
	protected final boolean valid;
	protected final boolean escapeAllowed;
	
	public IdentifierImpl(final String orig) {
		this(orig,null,false);
	}

	public IdentifierImpl(final String name,final Boolean delimited,final boolean escapeAllowed) {
		this.escapeAllowed = escapeAllowed;
		this.orig = name;
		this.valid = isValidIdentifier(name,delimited,escapeAllowed);
		// strip delimiters only from valid identifiers or the bare escaped quote pair
		String useIdentifier = name;
		if (this.orig != null) {
			if ((delimited == null || delimited) && this.orig.contains(IDENTIFIER_QUOTE) && (this.valid || this.orig.equals(IDENTIFIER_ESC)))
					useIdentifier = stripDelimiters(this.orig,escapeAllowed);
		}
		this.identifier = useIdentifier;
		
	}
	public String toString() {
		return orig;
	}

	
	public boolean equals(Object o) {
        if(o == null) {
            return false;
        }
        if(o == this) {
            return true;
        }
        if(o.getClass() != this.getClass()) {
            return false;
        }

        IdentifierImpl identifier = (IdentifierImpl)o;
        return areEqual(this.identifier, identifier.identifier);
    }
	
	@Override
	public int compareTo(final IdentifierImpl identifier) {
        int comp = 0;
        // Identical objects, or ones sharing the same stripped string instance, compare as 0
        // directly; a null stripped text sorts before any non-null one.
        if (this!=identifier && this.identifier!=identifier.identifier) {
            if (this.identifier==null && identifier.identifier!=null)
                comp = -1;
            else if (this.identifier!=null && identifier.identifier==null)
                comp = 1;
            else
                // real compare
                comp = this.identifier.compareTo(identifier.identifier);
        }
        return comp;

	}
	
	public int hashCode() {
        int result = 7;
        result = 31 * result + (identifier==null ? 0 : identifier.hashCode());
        return result;
    }
	
	/**
	 * delimited null means quotes are optional, true means they are required, and false means none
	 * are stripped, so any quote makes the text invalid. With null, ABC and "ABC" are valid, while
	 * "ABC is not.
	 */
	protected static boolean isValidIdentifier(String name, Boolean delimited, boolean escapeAllowed) {
		//null is not valid, empty string is not valid
		if (name != null) {
			// if delimited then 
			// remove end quotes
			// we need at least a value between quotes
			// <nothing>
			// "  value
			// value "
			// "value
			boolean validEnd = false;
			if (delimited == null || delimited) {
				boolean delimit = name.startsWith("\"");
				if(delimit) {
					name = name.substring(1, name.length());
				} else if (delimited != null && delimited) {
					return false;
				}
				validEnd = name.endsWith("\"");
				if (validEnd) {
					name = name.substring(0, name.length()-1);
				} else {
					if (delimit || (delimited != null && delimited)) {
						return false;
					}
				}
				if (delimit && escapeAllowed) {
					// Escaped pairs are removed here only to check that no lone quote remains;
					// stripDelimiters later turns each pair into one quote.
					name = name.replaceAll(IDENTIFIER_ESC_REGEX,EMPTY_STRING);
				}
			}
			//any quote left at this point makes the identifier invalid
			if (name.contains(IDENTIFIER_QUOTE)) {
				return false;
			} 
		}
		return (name != null && name.length() > 0) ;
	}
	
	/**
	 * Removes at most one leading and one trailing quote, each checked on its own without
	 * requiring a match; with escapeAllowed, each doubled quote then becomes one.
	 */
	protected static String stripDelimiters(String name, boolean escapeAllowed) {
		if (name != null) {
			boolean delimit = name.startsWith("\"");
			if(delimit) {
				name = name.substring(1, name.length());
			} 
			boolean validEnd = name.endsWith("\"");
			if (validEnd) {
				name = name.substring(0, name.length()-1);
			} 
			if (escapeAllowed) {
				name = name.replaceAll(IDENTIFIER_ESC_REGEX,"\"");
			}
		}
		return name;
	}
	
	public static String delimit(String name) {
		return delimit(name,false);
	}

	/**
	 * With escapeAllowed, each quote is doubled before wrapping, so a"b becomes "a""b"; without
	 * it, text that already holds a quote comes back unchanged, as does null or empty text.
	 */
	public static String delimit(String name, boolean escapeAllowed) {
		String retname = name;
		if (name != null && name.length() > 0) {
			if (escapeAllowed) {
				retname = "\"" + name.replaceAll(IDENTIFIER_QUOTE_REGEX, IDENTIFIER_ESC) + "\"";
			} else {
				if (!name.contains("\"")) {
					retname = "\"" + name + "\"";
				}
			}
		}
		return retname;
	}
	
	//===============
	//Utility Methods
	//===============
    private static boolean areEqual(Object o1, Object o2) {
        return o1 == o2 || (o1 != null && o2 != null && o1.equals(o2));
    }

	@Override
	public String getId(Boolean delimited) {
		String name = identifier;
		if (delimited != null) {
			 if (delimited) {
				 name = delimit(identifier,escapeAllowed);
			 }
		 } else if (valid && !isCleanIdentifier()) {
			 		name = delimit(identifier,escapeAllowed);
		 }
		 return name;
	}
	
	@Override
	public String getId( ) {
		return getId(null);
	}
	/**
	 * Null or empty text is not clean; Character.isUpperCase accepts upper-case letters of any
	 * script, so lower case, spaces, $ or # make the text unclean.
	 */
	public boolean isCleanIdentifier() {
		boolean clean = false;
		if (identifier != null && identifier.length() > 0) {
			clean = true;
			for(int i = 0;i<identifier.length();i++) {
				char c = identifier.charAt(i);
				if (!Character.isUpperCase(c) && !Character.isDigit(c) && c!='_' ) {
					clean = false;
					break;
				}
			}
		}
		return clean;
	}
	
	public boolean isValid() {
		return valid;
	}

}
