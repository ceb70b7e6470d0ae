package com.selvalio.common.concurrent.priorityexecutor;

import java.util.Arrays;

/**
 * Priority given as levels, most significant first. Compared level by level; the smaller value
 * is the higher priority and runs first.
 */
public class Priority implements Comparable<Priority> {

    private final int[] levels;

    public Priority(int[] levels) {
        this.levels = levels.clone();
    }

    @Override
    public int compareTo(Priority that) {
        for (int i = 0; i < Math.min(levels.length, that.levels.length); i++) {
            int result = Integer.compare(levels[i], that.levels[i]);
            if (result != 0) {
                return result;
            }
        }
        return Integer.compare(levels.length, that.levels.length);
    }

    @Override
    public String toString() {
        return "Priority " + Arrays.toString(levels);
    }
}
