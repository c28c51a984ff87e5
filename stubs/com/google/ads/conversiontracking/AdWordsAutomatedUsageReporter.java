// Stand-in for AdWords automated usage reporting (an ad service, not reached here): it logs, under the
// tag "AdWords", that reporting is enabled.
package com.google.ads.conversiontracking;

import android.content.Context;
import android.util.Log;

public class AdWordsAutomatedUsageReporter {
    public static void enableAutomatedUsageReporting(Context context, String conversionId) {
        Log.i("AdWords", "automated usage reporting " + conversionId);
    }
}
