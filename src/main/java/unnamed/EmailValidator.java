package unnamed;

public class EmailValidator {

  
  public EmailValidator() {
  }

  
  public final String decode( final String email ) {
    if( email != null ) {
      final String email_trimmed = email.trim();
      final int email_len = email_trimmed.length();
      if( email_len <= 0 ) {
        return null;
      }
      final String email_lowercase = email_trimmed.toLowerCase();
      
      final StringBuffer buffer = new StringBuffer( email_len );
      for( int i=0; i<email_len; i++ ) {
        final char c = email_lowercase.charAt( i );
        if( "^\u00b0!\"\u00b2\u00a7\u00b3$%&/()[]{}=?\\\u00b4`@\u20ac*~#'<>|\u00b5,;:\u00a2\u00a3\u00a5".indexOf( c ) == -1 ) {
        	buffer.append( c );
        } else {
	        if( c == '@' ) {
	        	buffer.append( '@' );
	        }
        }
      }
      
      if( buffer.length() > 0 ) {
      	return buffer.toString();
      }
    }
    
    return null;
  }
  
  
  /**
   * liefert true, wenn es sich um eine gültige Email-Adresse handelt
   */
  
  public final boolean isValidEmail( final String email ) {
    if( email != null ) {
      final String email_trimmed = email.trim();
      final int email_len = email_trimmed.length();
      if( email_len <= 0 ) {
        return false;
      }
      
      // Splitting at the last '@' lets earlier '@' signs stay in the local part; pos < 1 rejects
      // both a missing '@' and a leading one.
      final int pos = email_trimmed.lastIndexOf( '@' );
      if( pos < 1 ) {
        return false;
      }
      
      final String prefix = email_trimmed.substring( 0, pos );
      if( ! hasAlnumEnd( prefix ) ) {
      	return false;
      }
      
      final String domain = email_trimmed.substring( pos+1 );
      final int pos2 = domain.lastIndexOf( '.' );
      // Rejects a domain with no dot or with fewer than two characters before its last dot:
      // 'ab.de' passes, 'b.de' fails.
      if( pos2 <= 1 ) {
        return false;
      }
      
      if( isValidDomain( domain.substring( 0, pos2 ) ) && isValidTopLevelDomain( domain.substring( pos2+1 ) ) ) {
      	return true;
      }
    }
    
    return false;
  }


  /**
   * liefert true, wenn die Top-Level-Domain korrekt ist
   */

	private final boolean isValidTopLevelDomain( final String tldn ) {
  	if( tldn != null ) {
    	final int tldn_len = tldn.length();
      if( tldn_len <= 0 ) {
      	return false;
      }
      
      final char c1 = tldn.charAt( 0 );
      // A letter-led suffix needs two or more characters, all lowercase ('de' passes, 'd' and 'dE'
      // fail); a digit-led one must be all digits and may be one digit long.
      if( c1 >= 'a' && c1 <= 'z' && tldn_len > 1 ) {
      	int i = tldn_len;
      	while( i-- > 1 ) {
      		final char c = tldn.charAt( i );
      		if( c < 'a' || c > 'z' ) {
      			return false;
      		}
      	}
      	
      	return true;
      }

      if( c1 <= '9' && c1 >= '0' ) {
      	int i = tldn_len;
      	while( i-- > 1 ) {
      		final char c = tldn.charAt( i );
      		if( c > '9' || c < '0' ) {
      			return false;
      		}
      	}
      	
      	return true;
      }
    }

    return false;
	}


	/**
	 * Returns true on the first lowercase letter or digit met from the end, so any such character
	 * anywhere suffices: '.x-' passes, 'AB' fails.
	 */
	private final boolean hasAlnumEnd( final String str ) {
  	if( str != null ) {
    	int i = str.length();
    	while( i-- > 0 ) {
    		final char c = str.charAt( i );
    		if( c >= 'a' && c <= 'z' || c <= '9' && c >= '0' ) {
    			return true;
    		}
    	}
    }

    return false;
	}


  /**
   * liefert true, wenn die Domain korrekt ist
   */

	private final boolean isValidDomain( final String domain ) {
  	if( domain != null && ! domain.startsWith( "." ) && ! domain.endsWith( "." ) ) {
    	int i = domain.length();

	    while( i-- > 0 ) {
	    	final char c = domain.charAt( i );
	      if( "^\u00b0!\"\u00b2\u00a7\u00b3$%&/()[]{}=?\\\u00b4`@\u20ac*~#'<>|\u00b5,;:\u00a2\u00a3\u00a5".indexOf( c ) == -1 ) {
	      	// Any symbol-string character, or a dot that follows another dot, rejects the domain;
	      	// i-1 cannot go negative here because a leading dot was already rejected above.
	      	if( c != '.' || domain.charAt( i-1 ) != '.' ) {
	      		continue;
	      	}
	      }
	      
	      return false;
	    }
	    
	    return true;
    }
    
    return false;
	}
	
}
