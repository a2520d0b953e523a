/*
 * How many praises a user's posts got in total.
 */
package com.elnoren.study.mine;

public class StatisticCount {
    private long totalPraiseCount;

    public long getTotalPraiseCount() {
        return totalPraiseCount;
    }
}
