/*
 * Decides, with process-wide static state, on which call a deal counts as a hit.
 */
package com.obvanor.hi7.hi7client.cards.util;

import com.orhanobut.logger.Logger;

public class DealCounter {
    private static int target = -1;
    private static int dealCount = 0;

    public static boolean isTargetReached() {
        if (target == -1) {
            // Picks a fresh target from 0 to 20. The call where dealCount equals it returns true
            // and resets, so target 3 hits on the fourth call.
            target = (int) (Math.random() * 21);
        }
        boolean isReached = false;
        if (dealCount == target) {
            target = -1;
            dealCount = 0;
            isReached = true;
        } else {
            dealCount++;
        }
        Logger.i("获取随机数 = " + target + ",搓牌次数 = " + dealCount);
        return isReached;
    }
}
