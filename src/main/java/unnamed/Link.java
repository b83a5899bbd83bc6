package unnamed;

/**
 * A symbolic link of a unix listing ("name -> target").
 */
public class Link extends NamedItem {

  public String target;

  public Link(String name, String target) {
    super(name);
    this.target = target;
  }

  public String toString() {
    return new StringBuffer().append(name).append(" -> ").append(target).toString();
  }
}
