/*
 * A user's counts: num16 = users they follow, num17 = their fans.
 */
package com.elnoren.study.mine;

public class UserStatistic {
    private long num16;
    private long num17;

    public long getNum16() {
        return num16;
    }

    public long getNum17() {
        return num17;
    }
}
