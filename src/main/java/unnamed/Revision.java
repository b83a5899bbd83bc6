package unnamed;

public class Revision {
  public int revision= 1;      // initial revision
  public int value;

  public
  Revision(int initialValue) {
    value= initialValue;
  }

  /**
     Set a new value. If the new value differs from the old one, the
     revision is increased.
  */
  public final void setValue(int newValue) {
    // An unchanged value keeps the revision, so hasRevision still matches for callers holding the
    // old number.
    if(value!=newValue) {
      value= newValue;
      revision++;
    }
  }

  public final boolean hasRevision(int revision) {
    return this.revision==revision;
  }

  public final String toString() {
    return Integer.toString(revision);
  }
}
