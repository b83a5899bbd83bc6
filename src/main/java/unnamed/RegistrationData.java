package unnamed;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Hashtable;
import java.util.Locale;

/**
 * Diese Klasse dient zur Aufnahme der Lizenzeigenschaften. Außerdem stellt sie diverse Methoden zum Lesen, Erzeugen und zur Versendung der Daten zur Verfügung
 */

public class RegistrationData {
  public String company = null;
  public int title = 0;          // Mr.=0, Mrs.=1
  public String firstName = null;
  public String lastName = null;
  public String email = null;
	public int language = 0;       // en=0, de=1
  public int license = 0;        // Evaluation=0, Single=1, Multi 10=2, Multi 20=3, Multi 50=4, Multi 100=5, Private=6
  public long registerDate = 0;
  public long updateDate = 0;
  public String key = null;
  
  /**
   * Shared by all instances for both formatting and parsing. parseDate switches it to strict
   * parsing.
   */
  public static final SimpleDateFormat dateFormat = new SimpleDateFormat( "yyyy.MM.dd", Locale.ENGLISH );

  
  /**
   * liefert s oder null
   */  
  
  public final String trimToNull( final String s ) {
    if( s != null ) {
      final String temp = s.trim();
      if( temp.length() > 0 ) {
      	return temp;
      }
    }
    
    return null;
  }

  
  /** gibt den Firmennamen an */
  
  public final void setCompany( final String company ) {
    this.company = trimToNull( company );
  }
  
  
  /** legt den Titel fest */
  
  public final void setTitle( final int title ) {
    this.title = title;
  }
  
  
  /** legt den Titel fest */
  
  public final void setTitle( final String title ) {
    // Only "Mrs." after trimming gives 1. Anything else, null included, falls back to 0.
    this.title = "Mrs.".equals( trimToNull( title ) ) ? 1 : 0;
  }
  
  
  /** legt den Vornamen fest */
  
  public final void setFirstName( final String firstName ) {
    this.firstName = trimToNull( firstName );
  }
  
  
  /** legt den Nachnamen fest */
  
  public final void setLastName( final String lastName ) {
    this.lastName = trimToNull( lastName );
  }
  
  
  /** legt die Email-Adresse fest */
  
  public final void setEmail( final String email ) {
  	// The address is trimmed, lowercased and stripped of special characters, but not validated. It
  	// becomes null when nothing remains.
  	this.email = new EmailValidator().decode( trimToNull( email ) );
  }
  
  
  /** legt die Sprache fest (en=0, de=1) */
  
  public final void setLanguage( final int language ) {
    this.language = language;
  }
  
  
  /** liefert den Titel */
    
  public final String getTitle() {
    return title == 1 ? "Mrs." : "Mr.";
  }
  
  
  /** liefert den Titel als code */
    
  public final int getTitleCode() {
    return title;
  }
  
  
  /** liefert true, wenn der Benutzer Herr ist */
    
  public final boolean isMr() {
    return 0 == title;
  }
  

  /** liefert das Registrierungsdatum als String */
    
  public final String getRegisterDateText() {
    return registerDate > 0 ? dateFormat.format( new Date( registerDate ) ) : "";
  }
  
  
  /** liefert true, wenn das Registrierungsdatum verfügbar ist */
    
  public final boolean hasRegisterDate() {
    return registerDate > 0;
  }
  

  /** liefert true, wenn das Updatedatum verfügbar ist */
    
  public final boolean hasUpdateDate() {
    return updateDate > 0;
  }
  

  /**
   * liefert die Lizenz- und Adressdaten als zusammenhängenden String, Firma und Namen codiert
   */
    
  public final String describe() {
    // Fields are joined without separators. Only the first four key characters are used, the
    // counterpart of getKeySuffix, and keys shorter than four contribute nothing.
    final StringBuffer buffer = new StringBuffer( 500 );
    
    buffer.append( getLicenseName() );
    buffer.append( getRegisterDateText() );
    
    if( key != null && key.length() >= 4 ) {
    	buffer.append( key.substring( 0, 4 ) );
    }
    
    buffer.append( getUpdateDateText() );
    
    buffer.append( email );
    
    if( company != null ) {
      buffer.append( Encoder.encodeForConfig( company ) );
    }
    
    // Title and last name are only added when a first name exists.
    if( firstName != null ) {
      buffer.append( getTitle() );
      buffer.append( Encoder.encodeForConfig( firstName ) );
      buffer.append( Encoder.encodeForConfig( lastName ) );
    }
    
    return buffer.toString();
  }
  
  
  /**
   * liefert den Schlüssel
   */

  public final String getKey() {
    return key != null ? key : "";
  }
  
  
  /**
   * liefert das Updatedatum oder "", wenn kein solches eingestellt wurde
   */
    
  public final String getUpdateDateText() {
    return updateDate > 0 ? dateFormat.format( new Date( updateDate ) ) : "";
  }
  

  /**
   * liefert das Updatedatum oder 0
   */
    
  public final long getUpdateDate() {
    return updateDate;
  }
  

  /**
   * liefert true, wenn das Updatedatum nicht vor dem 05.04.2004 liegt
   */
    
  public final boolean isUpdatedAfterCutoff() {
    // The comparison is inclusive. An unset update date of 0 always yields false.
    return updateDate >= 1081116000415L; // Mon Apr 05 00:00:00.415 CEST 2004
  }
  

  /**
   * liefert true, wenn die Lizenz die angegebene ist
   */
    
  public final boolean isLicense( final int license ) {
    return this.license == license;
  }
  
  
  /**
   * liefert den Sprachcode
   */
    
  public final String getLanguageCode() {
  	return language == 1 ? "de" : "en";
  }
  
  
  public final int getLanguage() {
  	return language;
  }
  
  
  /** liefert den Namen der Lizenz */
    
  public final String getLicenseName() {
    // Must stay in step with setLicenseName: every name returned here maps back to its code there.
    // Unknown codes fall to the evaluation name, which maps back to 0.
    switch( license ) {
      case 1:
        return "MM3-WebAssistant Professional (Single)";
			case 2:
				return "MM3-WebAssistant Professional (Multi 10)";
      case 3:
        return "MM3-WebAssistant Professional (Multi 20)";
      case 4:
        return "MM3-WebAssistant Professional (Multi 50)";
      case 5:
        return "MM3-WebAssistant Professional (Multi 100)";
      case 6:
        return "MM3-WebAssistant Private";
      default:
        return "MM3-WebAssistant Professional (Evaluation)";
    }
  }
  
  
  /**
  * liefert die Lizenzart (siehe Lizenzcodes)
  */
    
  public final int getLicense() {
    return license;
  }
  
  
  /**
   * liefert den Config-String
   */
    
  public final String toConfigString() {
    final StringBuffer buffer = new StringBuffer( 500 );
    
    // One key=value pair per line, each ending in CRLF.
    if( company != null ) {
      buffer.append( "company=" );
      buffer.append( Encoder.encodeForConfig( company ) );
      buffer.append( "\r\n" );
    }
    
    // The address block is written only when both names are set.
    if( firstName != null && lastName != null ) {
      buffer.append( "address=" );
      buffer.append( getTitle() );
      buffer.append( "\r\n" );
      
      buffer.append( "first_name=" );
      buffer.append( Encoder.encodeForConfig( firstName ) );
      buffer.append( "\r\n" );
      
      buffer.append( "last_name=" );
      buffer.append( Encoder.encodeForConfig( lastName ) );
      buffer.append( "\r\n" );
    }
    
    buffer.append( "email=" ).append( email != null ? email : "" );
    buffer.append( "\r\n" );
    
    buffer.append( "language=" ).append( getLanguageCode() );
    buffer.append( "\r\n" );
    
    buffer.append( "license=" ).append( getLicenseName() );
    buffer.append( "\r\n" );
    
    // Dates and key are written only when a key is set, and a date of 0 is omitted.
    if( key != null ) {
      if( hasRegisterDate() ) {
        buffer.append( "registerDate=" ).append( getRegisterDateText() );
        buffer.append( "\r\n" );
      }
      
      if( hasUpdateDate() ) {
        buffer.append( "updateDate=" ).append( getUpdateDateText() );
        buffer.append( "\r\n" );
      }
      
      buffer.append( "key=" ).append( key );
      buffer.append( "\r\n" );
    }
    
    return buffer.toString();
  }
  
  
  /** liefert die Email-Adresse */
  
  public final String getEmail() {
    return email != null ? email : "";
  }
  
  
  /** liefert die Firma */
  
  public final String getCompany() {
    return company != null ? company : "";
  }
  
  
  /** liefert den Vornamen */
  
  public final String getFirstName() {
    return firstName != null ? firstName : "";
  }
  
  
  /** liefert true, wenn der Vorname angegeben ist */
  
  public final boolean hasFirstName() {
    return firstName != null;
  }
  
  
  /** liefert den Nachnamen */
  
  public final String getLastName() {
    return lastName != null ? lastName : "";
  }
  
  
  /** legt den Namen der Lizenz fest */
    
  public final void setLicenseName( final String name ) {
    final String name_trimmed = trimToNull( name );

    if( "MM3-WebAssistant Professional (Single)".equals( name_trimmed ) ) {
      license = 1;
    } else if( "MM3-WebAssistant Professional (Multi 10)".equals( name_trimmed ) ) {
			license = 2;
    } else if( "MM3-WebAssistant Professional (Multi 20)".equals( name_trimmed ) ) {
      license = 3;
    } else if( "MM3-WebAssistant Professional (Multi 50)".equals( name_trimmed ) ) {
      license = 4;
    } else if( "MM3-WebAssistant Professional (Multi 100)".equals( name_trimmed ) ) {
      license = 5;
    } else if( "MM3-WebAssistant Private".equals( name_trimmed ) ) {
      license = 6;
    } else {
      // Unknown or empty names, null included, become the evaluation code 0.
      license = 0;
    }
  }
  
  
  /** setzt eine bestimmte Lizenzart */
    
  public final void setLicense( final int license ) {
    this.license = license;
  }
  
  
  /** setzt das Registrierungsdatum */
    
  public final void setRegisterDate( final String dateStr ) {
    registerDate = parseDate( dateStr );
  }
  
  
  /** setzt das Updatedatum */
    
  public final void setUpdateDate( final String dateStr ) {
    updateDate = parseDate( dateStr );
    
    /** das Updatedatum soll auf das Ende des Tages führen */

    if( updateDate > 0 ) {
      try {
        final Calendar calendar = Calendar.getInstance( Locale.ENGLISH );
        calendar.setLenient( true );
        calendar.setTimeInMillis( updateDate );

        // ans Ende des Tages gehen
        calendar.set( Calendar.MILLISECOND, 999 );
        calendar.set( Calendar.SECOND, 59 );
        calendar.set( Calendar.MINUTE, 59 );
        calendar.set( Calendar.HOUR_OF_DAY, 23 );
        
        updateDate = calendar.getTimeInMillis();
      } catch( Exception e ) {
        // On failure the start-of-day value from parseDate is kept.
        return;
      }
    }
  }
  
  
  /**
   * Dies ist die eigentliche Funktion zum Parsen des Datums
   * @return 0 bei Fehler oder die Zeit in Millisekunden
   */
  
  private final long parseDate( final String str ) {
    final String str_trimmed = trimToNull( str );
    if( str_trimmed != null ) {
      try {
        // Strict parsing rejects out-of-range fields such as month 13 instead of rolling them
        // over. Any failure yields 0, which hasRegisterDate and hasUpdateDate treat as unset.
        dateFormat.setLenient( false );
        return dateFormat.parse( str_trimmed ).getTime();
      } catch( Exception e ) {
        return 0;
      }
    }
    
    return 0;
  }
  
  
  /** legt den Schlüssel fest */
  
  public final void setKey( final String key ) {
    this.key = trimToNull( key );
  }
  
  
  /** liefert den Schlüssel ab dem fünften Zeichen (ohne zu prüfen) */
  
  public final String getKeySuffix() {
    // Returns everything after the first four characters. Keys of four or fewer characters give
    // "".
    if( key != null && key.length() > 4 ) {
      return key.substring( 4 );
    }
    
    return "";
  }
  
  
  /**
   * liefert den zum Senden benötigten String in URL-Format
   */
  
  public final String buildQueryString() {
  	final StringBuffer buffer = new StringBuffer( 500 );
    
    if( company != null ) {
      buffer.append( "company=" );
      buffer.append( Encoder.encodeForUrl( company ) );
      buffer.append( '&' );
    }
    
    if( firstName != null ) {
			// Both names are encoded once and reused. In realname the '+' joins them as an encoded
			// space.
			final String firstName_code = Encoder.encodeForUrl( firstName );
			final String lastName_code = Encoder.encodeForUrl( lastName );
      
      buffer.append( "realname=" ).append( firstName_code ).append( '+' ).append( lastName_code );
      buffer.append( "&address=" ).append( getTitle() );
      buffer.append( "&first_name=" ).append( firstName_code );
      buffer.append( "&last_name=" ).append( lastName_code );
      buffer.append( '&' );
    }
    
    buffer.append( "email=" ).append( Encoder.encodeForUrl( email ) );
    buffer.append( "&language=" ).append( getLanguageCode() );
    buffer.append( "&license=" ).append( getLicenseName() );
    buffer.append( "&version=" ).append( "2004/150" );
    buffer.append( "&java=" ).append( WebAssistantHandler.platformInfo );
    // Send time in the local zone with a numeric offset such as +0100.
    buffer.append( "&time=" ).append( ( new SimpleDateFormat( "yyyy.MM.dd HH:mm Z", Locale.ENGLISH ) ).format( new Date() ) );
    // Every pair, including the last, is followed by '&'.
    buffer.append( '&' );
    
		final Hashtable props = System.getProperties();
    if( props != null ) {
    	String region_upper = (String)props.get( "user.country" );
    	// Falls back to user.region when user.country is missing or blank. The trimmed country
    	// value is what gets sent.
    	if( region_upper == null || ( region_upper = region_upper.trim() ).length() == 0 ) {
    		region_upper = (String)props.get( "user.region" );
    	}
    	
    	// The country pair is omitted when neither property is set.
    	if( region_upper != null ) {
    		buffer.append( "country=" ).append( region_upper );
        buffer.append( '&' );
    	}
    }
        
    return buffer.toString();
  }
  
  
  /** liefert true, wenn der Vorname oder der Nachname nicht null sind */
  
  public final boolean hasName() {
    return firstName != null || lastName != null;
  }

  
  /** liefert true, wenn der Nachname nicht null ist */
  
  public final boolean hasLastName() {
    return lastName != null;
  }
  
  
  /**
   * liefert "" oder den Vornamen mit " " und nachfolgendem Nachnamen
   */
    
  public final String getFullName() {
  	// Names are joined by one space. If only one is set it is returned alone, and "" when neither
  	// is.
  	return firstName != null && lastName != null
  		? firstName + ' ' + lastName
  		: firstName != null
  			? firstName
  			: lastName != null ? lastName : ""; 
    
  }
  
  
  /**
   * liefert true, wenn die Firma angegeben ist
   */
  
  public final boolean hasCompany() {
    return company != null;
  }
  
  
  /**
   * löscht alle Daten
   */
  
  public final void clear() {
    // Resets every field to the same defaults as the field initializers.
    company = null;
    title = 0;
    firstName = null;
    lastName = null;
    email = null;
    language = 0;
    license = 0;
    registerDate = 0;
    updateDate = 0;
    key = null;
  }
  
}
