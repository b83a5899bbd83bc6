package unnamed;

/**
 * Pairs an int array, held by reference, with a type code.
 */
public class IntArrayHolder {
    
    public int[] values;
    public int type;
    
    public IntArrayHolder(int[] data, int type) {
        this.values = data;
        this.type = type;
    }
    
    public final int capacity() {
        return values.length;
    }
    
}
