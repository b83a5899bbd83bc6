package unnamed;

import java.io.File;

/**
 * Null and empty arrays count as equal in every arraysDiffer overload. Elements are compared from
 * the last index down.
 */
public class ValueComparator {

  
  public ValueComparator() {
  }

  
  /**
   * liefert true, wenn sich die Strings in irgendeiner Hinsicht unterscheiden, andernfalls false
   */
  
  public final boolean stringsDiffer( final String str1, final String str2 ) {
    // Two nulls are equal, and null differs from any string, including "".
    if( str1 != null ) {
      return str2 == null || ! str1.equals( str2 );
    }
    
    // str2.equals(null) is always false here, so this reduces to str2 != null.
    return str2 != null && ! str2.equals( str1 );
  }

	  
  /**
   * liefert true, wenn sich die Stringarrays in irgendeiner Hinsicht unterscheiden, andernfalls false
   */
  
  public final boolean arraysDiffer( final String[] array1, final String[] array2 ) {
  	int len;
    if( array1 != null ) {
    	if( array2 == null ) {
    		return array1.length != 0;
    	}
    	
      if( ( len = array1.length ) != array2.length ) {
        return true;
      }
      
      while( len-- > 0 ) {
        if( ! array1[ len ].equals( array2[ len ] ) ) {
          return true;
        }
      }
      
      return false;
    }
    
    if( array2 != null ) {
    	return array2.length != 0;
    }
    
    return false;
  }
  
  
  /**
   * liefert true, wenn sich die Dateiarrays in irgendeiner Hinsicht unterscheiden, andernfalls false
   */
  
  public final boolean arraysDiffer( final File[] array1, final File[] array2 ) {
  	int len;
    if( array1 != null ) {
    	if( array2 == null ) {
    		return array1.length != 0;
    	}
    	
      if( ( len = array1.length ) != array2.length ) {
        return true;
      }
      
      while( len-- > 0 ) {
        // File.equals compares abstract paths, not file contents.
        if( ! array1[ len ].equals( array2[ len ] ) ) {
          return true;
        }
      }
      
      return false;
    }
    
    if( array2 != null ) {
    	return array2.length != 0;
    }
    
    return false;
  }
  
  
  /**
   * vergleicht zwei Arrays miteinander und liefert true, wenn sie ungleich sind
   */

  public final boolean arraysDiffer( final int[] array1, final int[] array2 ) {
  	int i;
    if( array1 != null ) {
    	if( array2 == null ) {
    		return array1.length != 0;
    	}
    	
      if( ( i = array1.length ) != array2.length ) {
        return true;
      }
      
      while( i-- > 0 ) {
        // Compared by value with !=, unlike the String and File overloads, which use equals.
        if( array1[ i ] != array2[ i ] ) {
          return true;
        }
      }
      
      return false;
    }
    
    if( array2 != null ) {
    	return array2.length != 0;
    }
    
    return false;
  }
    
    
  /**
   * vergleicht zwei Arrays miteinander und liefert true, wenn sich beide unterscheiden
   */
    
  public final boolean arraysDiffer( final String[][] array1, final String[][] array2 ) {
  	int i;
    if( array1 != null ) {
    	if( array2 == null ) {
    		return array1.length != 0;
    	}
    	
      if( ( i = array1.length ) != array2.length ) {
        return true;
      }
      
      while( i-- > 0 ) {
        // Recurses into the String[] overload, so a null row equals an empty row.
        if( arraysDiffer( array1[ i ], array2[ i ] ) ) {
          return true;
        }
      }
      
      return false;
    }
    
    if( array2 != null ) {
    	return array2.length != 0;
    }
        
    return false;
  }
  
}
