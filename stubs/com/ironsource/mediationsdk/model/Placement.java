// Stand-in for the IronSource SDK's rewarded Placement (see IronSource).
package com.ironsource.mediationsdk.model;

public class Placement {
    /**
     * name reaches only toString; the SDK's Placement also offers getPlacementName.
     */
    private final String name, rewardName;
    private final int rewardAmount;

    public Placement(String name, String rewardName, int rewardAmount) {
        this.name = name;
        this.rewardName = rewardName;
        this.rewardAmount = rewardAmount;
    }

    public String getRewardName() {
        return rewardName;
    }

    public int getRewardAmount() {
        return rewardAmount;
    }

    @Override
    public String toString() {
        return "Placement(" + name + ", " + rewardAmount + " " + rewardName + ")";
    }
}
