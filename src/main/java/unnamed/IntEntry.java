/*
 * A singly linked node that holds one int key and its int value. Nodes chain through next inside
 * one bucket of IntHashMap.
 */
package unnamed;

/**
 *  An entry in a bucket chain of IntHashMap.
 */
public class IntEntry {

    public int key = 0;
    
    public int value;

    public IntEntry next = null;

    /**
     * The value stays 0 until it is set.
     */
    public IntEntry(int key) {
        this.key = key;
    }

    public IntEntry(int key, int value) {
        this(key);
        this.value = value;
    }

    public final void setNext(IntEntry next) {
        this.next = next;
    }

    public final IntEntry getNext() {
        return this.next;
    }

    public final int getKey() {
        return this.key;
    }

    public final int getValue() {
        return this.value;
    }

    public final void setValue(int value) {
        this.value = value;
    }
}
