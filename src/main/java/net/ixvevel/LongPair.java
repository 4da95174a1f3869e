/*
 * Immutable pair of longs compared by value, with a hash that agrees with that equality so it can
 * serve as a map or set key.
 */
package net.ixvevel;

public class LongPair {
    public final long first;
    public final long second;

    public LongPair(long first, long second) {
        this.first = first;
        this.second = second;
    }

    @Override
    public boolean equals(Object o) {
        if (o == null) {
            return false;
        }
        if (this == o) {
            return true;
        }
        if (o instanceof LongPair) {
            LongPair compare = (LongPair) o;
            return first == compare.first && second == compare.second;
        } else {
            return false;
        }
    }

    // equal pairs hash alike, as hash maps and sets need
    @Override
    public int hashCode() {
        // For the pair (1, 2) this is 31 * 1 + 2 = 33.
        return 31 * Long.hashCode(first) + Long.hashCode(second);
    }

    @Override
    public String toString() {
        // Prints as first/second, for example 3/7.
        return first + "/" + second;
    }
}
