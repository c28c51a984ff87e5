// Stand-in for AdWords remarketing (an ad service, not reached here): it logs, under the tag "AdWords",
// the remarketing report it would send.
package com.google.ads.conversiontracking;

import android.content.Context;
import android.util.Log;

import java.util.Map;
import java.util.TreeMap;

public class AdWordsRemarketingReporter {
    public static void reportWithConversionId(Context context, String conversionId, Map<String, Object> parameters) {
        Log.i("AdWords", "remarketing " + conversionId + " " + new TreeMap<>(parameters));
    }
}
