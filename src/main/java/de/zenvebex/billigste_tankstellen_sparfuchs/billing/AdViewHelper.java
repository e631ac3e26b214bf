/*
 * Builds AdMob banner views from a layout and loads a request into them, using fixed network
 * extras for ad colours and a set of registered test devices.
 */
package de.zenvebex.billigste_tankstellen_sparfuchs.billing;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.mediation.admob.AdMobExtras;

import de.zenvebex.billigste_tankstellen_sparfuchs.R;

public class AdViewHelper {

	/**
	 * The view is inflated without attaching it to parent, so the caller decides where to add it;
	 * loading starts before it is shown.
	 */
	public static AdView createAdView(Context context, ViewGroup parent) {
		LayoutInflater inflater = LayoutInflater.from(context);
		AdView adView = (AdView) inflater.inflate(R.layout.ad_view, parent, false);
		loadAd(adView);
		return adView;
	}

	/**
	 * Can be called again on an existing view to request a new ad with the same extras and test
	 * devices.
	 */
	public static void loadAd(AdView adView) {
		Bundle extras = new Bundle();
		extras.putString("color_bg", "FFFFFF");
		extras.putString("color_bg_top", "FFFFFF");
		extras.putString("color_border", "FFFFFF");
		extras.putString("color_link", "33B5E5");
		extras.putString("color_text", "555555");
		extras.putString("color_url", "008000");
		AdMobExtras networkExtras = new AdMobExtras(extras);

		AdRequest.Builder builder = new AdRequest.Builder();
		builder.addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB");
		builder.addTestDevice("F2D1E49EDCD1D0D06C00A53FD93073E3");
		builder.addTestDevice("284AA7675EAC278609B3A444B6032574");
		builder.addTestDevice("FE25336F71DF41EE038B1C66C3926FFC");
		builder.addTestDevice("1DAB05C5CBB483B1EC91F36410B72AFF");
		builder.addTestDevice("FFDF7532E8FC07B3AC56BD33B14E097C");
		builder.addTestDevice("EF851C39E120CDA12C48B3F373977B9A");
		builder.addTestDevice("51D3009FEF40B7C999926A6BB9CB6771");
		builder.addNetworkExtras(networkExtras);

		adView.loadAd(builder.build());
	}
}
