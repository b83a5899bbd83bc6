package unnamed;

/**
 * Growable int list; getData returns the live array, whose entries past size are unused.
 */
public class IntList {
    
    public transient int[] data;
    public int size;
    
    public IntList() {
        size = 0;
        data = new int[1];
    }
    
    public final int getSize() {
        return size;
    }
    
    public final int[] getData() {
        return this.data;
    }
    
    public final void add(int value) {
        if(data.length == size) {
            int[] temp = data;
            // Grows by one below 10 elements, then to 1.5 times plus one, e.g. 10 → 16.
            int newsize = (size < 10) ? (size + 1) : (1 + (3 * size >> 1));
            data = new int[newsize];
            System.arraycopy(temp, 0, data, 0, size);
        }
        
        data[size++] = value;
    }
    
}
