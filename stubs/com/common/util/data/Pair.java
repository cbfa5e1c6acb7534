// Stands in for the private SDK's tuple class com.common.util.data.Pair (also imported as
// com.common.base.util.Pair, com.library.util.tuple.Pair and com.base.core.util.Pair): two values.
package com.common.util.data;

public class Pair<F, S> {
    private final F first;
    private final S second;

    public Pair(F first, S second) {
        this.first = first;
        this.second = second;
    }

    public F getFirst() {
        return first;
    }

    public S getSecond() {
        return second;
    }
}
