/*
 * Pairs an id with a priority; compareTo sorts higher priorities first, e.g. 5 before 2.
 */
package unnamed;

public class PriorityEntry implements Comparable {

  public long id;
  public int priority;



  public PriorityEntry(long id, int priority) {
    this.id = id;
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
