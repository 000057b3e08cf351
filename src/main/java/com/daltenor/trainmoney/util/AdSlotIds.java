/*
 * Ad slot id strings. openRewardDialog sends the first as the ad id and the second as the video ad
 * id.
 */
package com.daltenor.trainmoney.util;

public class AdSlotIds {
    public static final String adSlotId1 = "YOUR_AD_SLOT_ID_1";
    public static final String adSlotId2 = "YOUR_AD_SLOT_ID_2";
    public static final String adSlotId3 = "YOUR_AD_SLOT_ID_3";
    public static final String adSlotId4 = "YOUR_AD_SLOT_ID_4";
}
