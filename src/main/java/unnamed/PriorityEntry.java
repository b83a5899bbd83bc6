package unnamed;

public class PriorityEntry implements Comparable {

  public long timestamp;
  public int priority;



  public PriorityEntry(long timestamp, int priority) {
    this.timestamp = timestamp;
    this.priority = priority;
  }


  public final int compareTo(Object obj) {
    PriorityEntry pe = (PriorityEntry) obj;
    return pe.priority - priority;
  }

  public final String toString() {
    return null;
  }


}
