// Stand-in for the analytics SDK's campaign error (com.pridalio.android.analytics.exception): the
// SDK cannot be had here. Handed to GameAnalytics.CampaignListener.onCampaignLoadFail.
package com.pridalio.android.analytics.exception;

public class CampaignException extends Exception {
    private static final long serialVersionUID = 1L;

    public CampaignException(String message) {
        super(message);
    }

    public CampaignException(String message, Throwable cause) {
        super(message, cause);
    }
}
