// Stand-in for the remote config SDK's A/B picker: from "key:weight,key:weight" it picks one key
// at random, each with a chance in proportion to its weight.
package com.remote.sdk.abtest;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public final class WeightPicker {
    private static final Random RANDOM = new Random();

    private final List<String> keys = new ArrayList<>();
    private final List<Integer> weights = new ArrayList<>();
    private int total;

    private WeightPicker() {
    }

    /** Entries without a positive whole weight are left out. */
    public static WeightPicker from(String spec) {
        WeightPicker picker = new WeightPicker();
        for (String entry : spec.split(",")) {
            int colon = entry.lastIndexOf(':');
            if (colon <= 0) {
                continue;
            }
            int weight;
            try {
                weight = Integer.parseInt(entry.substring(colon + 1).trim());
            } catch (NumberFormatException e) {
                continue;
            }
            if (weight > 0) {
                picker.keys.add(entry.substring(0, colon).trim());
                picker.weights.add(weight);
                picker.total += weight;
            }
        }
        return picker;
    }

    /** Null when no entry has a weight. */
    public String pick() {
        if (total == 0) {
            return null;
        }
        int roll = RANDOM.nextInt(total);
        for (int i = 0; i < keys.size(); i++) {
            roll -= weights.get(i);
            if (roll < 0) {
                return keys.get(i);
            }
        }
        return keys.get(keys.size() - 1);
    }
}
