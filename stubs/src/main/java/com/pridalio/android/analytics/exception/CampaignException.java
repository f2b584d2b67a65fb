// Stand-in for the analytics SDK's campaign error (com.pridalio.android.analytics.exception): the
// SDK cannot be had here. Named by GameAnalytics.CampaignListener.onCampaignLoadFail.
package com.pridalio.android.analytics.exception;

public class CampaignException extends Exception {
}
