package unnamed;

public class IntArrayHolder {
    
    public int[] values;
    public int count;
    
    public IntArrayHolder(int[] data, int count) {
        this.values = data;
        this.count = count;
    }
    
    public final int capacity() {
        return values.length;
    }
    
}
