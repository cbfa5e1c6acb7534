/*
 * Hands out indexes 0 to size-1 in shuffled order, without repeats, until each has been used, then
 * reshuffles. The synchronized method guards the shared cursor and list.
 */
package com.syneno.function.adjust;

import java.util.ArrayList;
import java.util.Random;

import com.android.absbase.helper.log.Logger;

public class RandomOrder {
    private int cursor;
    private ArrayList<Integer> shuffledValues;
    private static final String TAG = "com.syneno.function.D.X";

    public synchronized int nextRandom(int size) {
        // A size of zero, one or less returns 0 without touching the saved order.
        if (size <= 1) {
            return 0;
        }

        // Reshuffles on first use, once every index of the round has been handed out, or whenever
        // size differs from the previous call.
        if (shuffledValues == null || cursor >= shuffledValues.size() || shuffledValues.size() != size) {
            shuffledValues = createShuffledList(size);
            cursor = 0;
        }

        int next = shuffledValues.get(cursor++);
        Logger.log(TAG, "random next: " + next);
        return next;
    }

    private static ArrayList<Integer> createShuffledList(int n) {
        ArrayList<Integer> shuffledList = new ArrayList<>(n);

        for (int i = 0; i < n; i++) {
            shuffledList.add(i);
        }

        // Repeatedly move a random element of the not yet shuffled front part to the end
        for (; n > 0; n--) {
            shuffledList.add(shuffledList.remove(new Random().nextInt(n)));
        }

        Logger.log(TAG, "random list: " + shuffledList.toString());
        return shuffledList;
    }
}
