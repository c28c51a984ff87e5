/*
 * A static bridge, called from a Unity game, that reports app activity to Google Analytics and,
 * once enabled, to Facebook app events and AdWords conversion and remarketing. The tracker exists
 * only after init runs, so every logging method needs init first. setDimension collects custom
 * dimensions that submitDimension sends together in one event. logTransaction sends a Google
 * Analytics transaction and item, then uses facebookEnabled and adwordsConversionID, set by the
 * two other init methods, to decide whether to also report the purchase to Facebook and AdWords.
 */
package mobi.galrador.tracking;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.facebook.appevents.AppEventsLogger;
import com.google.ads.conversiontracking.AdWordsAutomatedUsageReporter;
import com.google.ads.conversiontracking.AdWordsConversionReporter;
import com.google.ads.conversiontracking.AdWordsRemarketingReporter;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.unity3d.player.UnityPlayer;

import java.math.BigDecimal;
import java.util.Currency;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

public class Analytics {

	public static GoogleAnalytics analytics;
	/**
	 * Assigned only in init; until then it is null and the logging methods cannot send.
	 */
	public static Tracker tracker;
	/**
	 * Becomes true only when activateApp returns without throwing; logTransaction reads it.
	 */
	public static Boolean facebookEnabled = false;
	/**
	 * Keyed by dimension index, so setting an index again replaces its value; it is never cleared,
	 * so each submitDimension resends every value set so far.
	 */
	public static Hashtable<Integer, String> dimensions = new Hashtable<Integer, String>();
	/**
	 * An empty value turns AdWords remarketing off in logTransaction.
	 */
	public static String adwordsConversionID = "";

	public static void initFacebook()
	{
		try
		{
			AppEventsLogger.activateApp(UnityPlayer.currentActivity);
			facebookEnabled = true;
		}
		catch(Exception e)
		{
			Log.d("Galrador.Analytics",e.getMessage());
			Log.d("Galrador.Analytics",e.getStackTrace().toString());
		}
	}
	
	/**
	 * Looks the ID up once and caches it in the "galrador" preferences.
	 */
	public static String getAdvertisingID()
	{
		SharedPreferences sharedPref = UnityPlayer.currentActivity.getSharedPreferences("galrador", Context.MODE_PRIVATE);
		String advertisingId = sharedPref.getString("advertisingID", "");
		
		if(advertisingId.equals(""))
		{
			// This fallback is also written to the cache, so after one failed lookup later calls
			// return "error" without trying again.
			advertisingId = "error";
			try
			{
				AdvertisingIdClient.Info adInfo = AdvertisingIdClient.getAdvertisingIdInfo(UnityPlayer.currentActivity);
				// This call blocks while it asks Google Play services for the ID; any exception
				// leaves "error" as the value.
				advertisingId = adInfo.getId();
			}
			catch(Exception e)
			{
			}
			
			sharedPref.edit().putString("advertisingID", advertisingId).commit();
		}
				
		return advertisingId;
	}
	
	public static void initAdwordsTracking(String conversionID, String conversionLabel)
	{
		try
		{
			// Stored before the reporter calls, so it stays set even if they throw.
			adwordsConversionID = conversionID;
			// Reports a zero-value conversion; the false flag marks it as not repeatable.
			AdWordsConversionReporter.reportWithConversionId(UnityPlayer.currentActivity,conversionID, 
					 conversionLabel, "0.00", false);
			
			AdWordsAutomatedUsageReporter.enableAutomatedUsageReporting(UnityPlayer.currentActivity.getApplicationContext(),
					conversionID);
		}
		catch(Exception e)
		{
			Log.d("Galrador.Analytics",e.getMessage());
			Log.d("Galrador.Analytics",e.getStackTrace().toString());
		}
	}
	
	public static void init(String gaTrackingID, String appName, String appVersion)
	{
		
		//google analytics
		analytics = GoogleAnalytics.getInstance(UnityPlayer.currentActivity);
		// Hits are batched and dispatched every 1800 seconds, that is every 30 minutes.
		analytics.setLocalDispatchPeriod(1800);
		 
		tracker = analytics.newTracker(gaTrackingID);
		tracker.setAppName(appName);
		tracker.setAppVersion(appVersion);
		tracker.enableExceptionReporting(true);
		tracker.enableAdvertisingIdCollection(true);
		// Screens are recorded only through logScreen.
		tracker.enableAutoActivityTracking(false);
		
	}
	
	public static void setDimension(int dimensionID, String value)
	{
		dimensions.put(dimensionID, value);
	}
	
	public static void submitDimension()
	{
		// With no dimensions set, no event is sent.
		if(dimensions.size() < 1) return;
		HitBuilders.EventBuilder eventBuilder = new HitBuilders.EventBuilder().setCategory("DIMENSION_SETTING");

		for(Map.Entry<Integer, String> dimension : dimensions.entrySet()){
			eventBuilder.setCustomDimension(dimension.getKey(),dimension.getValue());
		}
		
		tracker.send(eventBuilder.build());
	}
	
	/*
	 * ScreenLog
	 */
	public static void logScreen(String name){
		// The screen name stays on the tracker, so later hits also carry it.
		tracker.setScreenName(name);
		tracker.send(new HitBuilders.ScreenViewBuilder().build());
	}
	
	/*
	 * EventLog
	 */
	public static void logEvent(String category, String action, String label){
		 tracker.send(new HitBuilders.EventBuilder()
	        .setCategory(category)
	        .setAction(action)
	        .setLabel(label)
	        .build());
	}

	/*
	 * TransactionLog
	 */
	public static void logTransaction(String orderId, String affiliation, double price, String currencyCode, String itemName, String sku) {
		try{
			// The transaction and item hits share orderId; revenue equals one item's price because
			// quantity is 1.
			tracker.send(new HitBuilders.TransactionBuilder()
			.setTransactionId(orderId)
			.setAffiliation(affiliation)
			.setRevenue(price)
			.setTax(0)
			.setShipping(0)
			.setCurrencyCode(currencyCode)
			.build());
			 
			tracker.send(new HitBuilders.ItemBuilder()
			    .setTransactionId(orderId)
			    .setName(itemName)
			    .setSku(sku)
			    .setPrice(price)
			    .setQuantity(1)
			    .setCurrencyCode(currencyCode)
			    .build());
			
			if(facebookEnabled)
			{	
				
				AppEventsLogger logger = AppEventsLogger.newLogger(UnityPlayer.currentActivity);
				// Currency.getInstance throws for an unknown code; the catch below swallows it,
				// and by then the Google Analytics hits are already sent.
				logger.logPurchase(
					new BigDecimal(price), 
					Currency.getInstance(currencyCode));
			}
			
			// Runs only after initAdwordsTracking has stored a non-empty ID.
			if(!adwordsConversionID.equals(""))
			{
				Map<String, Object> params = new HashMap<String, Object>();  
				params.put("action_type", "purchase");  
				params.put("product_category", itemName);  
				// For example, a price of 0.99 is sent as "0.99".
				params.put("value", String.valueOf(price));
				params.put("product_id",sku);
				AdWordsRemarketingReporter.reportWithConversionId(UnityPlayer.currentActivity.getApplicationContext(), adwordsConversionID, params);
			}
			
		}catch(Exception e){e.printStackTrace();}
	}
	
}
