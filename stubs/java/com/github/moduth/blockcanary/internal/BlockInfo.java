// Stand-in for BlockCanary 1.5's com.github.moduth.blockcanary.internal.BlockInfo (1.5 is not served;
// the served 1.2.1 has another API): one main-thread block, its duration and the main thread's stack.
package com.github.moduth.blockcanary.internal;

public class BlockInfo {
    public final long timeCost;
    public final String threadStack;

    public BlockInfo(long timeCost, String threadStack) {
        this.timeCost = timeCost;
        this.threadStack = threadStack;
    }

    @Override
    public String toString() {
        return "block " + timeCost + " ms\n" + threadStack;
    }
}
