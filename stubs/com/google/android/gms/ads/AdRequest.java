// Stand-in for Google Mobile Ads' AdRequest (com.google.android.gms.ads.AdRequest), which is not
// rebuilt here.
package com.google.android.gms.ads;

public class AdRequest {
    /**
     * The error code for "no ad to show".
     */
    public static final int ERROR_CODE_NO_FILL = 3;

    private AdRequest() {
    }

    /**
     * Offers only build(), none of the real Builder's setters such as addKeyword.
     */
    public static class Builder {

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
