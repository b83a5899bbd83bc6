/*
 * Maps int keys to int values in an array of buckets, each one a linked chain of IntEntry nodes.
 * The bucket index is the key modulo the table length, made non-negative. put replaces a value in
 * place or appends a node at the end of the chain. Once count exceeds threshold, put rehashes into
 * 2n+1 buckets. get goes through findNode, and keys walks every bucket.
 */
package unnamed;

/**
 * A hash map from int keys to int values with chained buckets.
 * Missing keys yield Integer.MIN_VALUE.
 */
public class IntHashMap {

    public IntEntry table[] = null;

    public int count = 0;

    /**
     * Number of buckets; kept equal to table.length by init and rehash.
     */
    public int length = 17;

    public float loadFactor = 0.75f;

    /**
     * A count above this triggers a rehash; e.g. 17 buckets at 0.75 give (int)(12.75 + 0.5) = 13.
     */
    public int threshold = 0;

    /**
     * When false, the table is never resized and the chains just grow longer.
     */
    public boolean rehashEnabled = true;

    public IntHashMap(int initialCapacity) {
        this(initialCapacity, 0.75f);
    }

    public IntHashMap(int initialCapacity, float loadFactor) {
        init(initialCapacity, loadFactor);
    }

    public final int[] keys() {
        // Sized by count, which equals the number of nodes; keys come out in bucket order, then
        // chain order.
        int[] keys = new int[this.count];
        int i = 0;
        for (int te = 0; te < this.length; te++) {
            if (this.table[te] != null) {
                for (IntEntry node = this.table[te]; node != null; node = node.getNext()) {
                    keys[i++] = node.getKey();
                }
            }
        }
        return keys;
    }

    private final void init(int initialCapacity, float loadFactor) {
        if (initialCapacity < 0)
            throw new IllegalArgumentException("Invalid initial capacity: " + initialCapacity);
        // The capacity is clamped to between 17 and 2^30 buckets; a negative capacity throws
        // instead.
        if (initialCapacity < 17)
            initialCapacity = 17;
        if (initialCapacity > 1073741824)
            initialCapacity = 1073741824;
        if (loadFactor <= 0.0f || Float.isNaN(loadFactor))
            throw new IllegalArgumentException("Invalid load factor: " + loadFactor);
        this.length = initialCapacity;
        this.loadFactor = loadFactor;
        this.threshold = (int) (this.loadFactor * this.length + 0.5f);
        this.table = new IntEntry[this.length];
        this.count = 0;
    }

    public final void rehash() {

        if (!this.rehashEnabled)
            return;

        // Bucket counts grow 17, 35, 71 and so on; once the next size would pass 2^30, the table
        // stays as it is and later puts keep chaining.
        int newLength = 2 * this.length + 1;

        if (newLength > 1073741824)
            return;

        IntEntry newTable[] = new IntEntry[newLength];

        for (int i = 0; i < this.length; i++) {
            // Each node is detached and pushed onto the head of its new chain, so no nodes are
            // allocated and the order within a chain can reverse.
            for (IntEntry n = this.table[i]; n != null;) {
                IntEntry node = n;
                n = node.getNext();

                int index;
                // Java's % keeps the key's sign, so -5 % 17 = -5, and the index becomes 5.
                if ((index = node.getKey() % newLength) < 0)
                    index = -index;
                IntEntry nt = newTable[index];
                newTable[index] = node;
                node.setNext(nt);
            }
        }
        this.table = newTable;
        this.length = newLength;
        this.threshold = (int) (this.loadFactor * this.length + 0.5f);

    }

    public final IntEntry findNode(int k) {
        int index = k % this.length;
        if (index < 0)
            index = -index;
        if (this.table[index] != null)
            for (IntEntry node = this.table[index]; node != null; node = node.getNext())
                if (node.getKey() == k)
                    return node;
        return null;
    }

    public final int get(int k) {
        IntEntry node = findNode(k);
        // Integer.MIN_VALUE is returned both for a missing key and for a stored MIN_VALUE;
        // findNode can tell the two apart.
        return (node != null) ? node.getValue() : Integer.MIN_VALUE;
    }

    public final int put(int k, int value) {
        int index = k % this.length;
        if (index < 0)
            index = -index;
        IntEntry node = this.table[index];
        // An empty bucket takes the first node, bumps count and checks the threshold, and returns
        // MIN_VALUE because there was no previous value.
        if (node == null) {
            this.table[index] = new IntEntry(k, value);
            this.count++;
            if (this.count > this.threshold)
                rehash();
            return Integer.MIN_VALUE;
        }
        for (;;) {
            // For an existing key the value is replaced, count is unchanged, and the old value is
            // returned.
            if (node.getKey() == k) {
                int t = node.getValue();
                node.setValue(value);
                return t;
            }
            if (node.getNext() == null) {
                node.setNext(new IntEntry(k, value));
                this.count++;
                if (this.count > this.threshold)
                    rehash();
                return Integer.MIN_VALUE;
            }
            node = node.getNext();
        }
    }
}
