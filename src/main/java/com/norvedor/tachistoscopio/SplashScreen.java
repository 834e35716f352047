/*
 * Shows a splash screen while asking the Presage library for an interstitial ad, then opens
 * MainActivity and finishes. updateState drives a small state machine from the lifecycle callbacks
 * and the ad callbacks. The first resume requests the ad and arms a 5 s fallback, a found ad
 * cancels that fallback, and a missing or closed ad schedules the launch 2 s later. A pause after
 * the ad has closed cancels the pending launch, and the next resume schedules it again.
 */
package com.norvedor.tachistoscopio;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import io.presage.Presage;
import io.presage.utils.IADHandler;

public class SplashScreen extends Activity implements IADHandler {

	private Handler mHandler = new Handler();
	private final static int DELAY_BEFORE_ACTIVITY = 2000;
	private final static int DELAY_MAX = 5000;
	private AD_STATE mCurrentState;
	private static final String TAG = "Presage";
	private static final String INTERSTITIAL = "interstitial";
	private Intent mIntent;

	private Runnable mRunnableWaiting = new Runnable() {
		@Override
		public void run() {
			launchNextActivity();
		}
	};

	/**
	 * Kept separate from mRunnableWaiting so that the 2 s launch and the 5 s fallback can each be
	 * cancelled without the other.
	 */
	private Runnable mRunnableAfterResponse = new Runnable() {
		@Override
		public void run() {
			launchNextActivity();
		}
	};

	private enum AD_STATE {
		INIT, WAITING, AD_FOUND, AD_NOT_FOUND, AD_CLOSED, AD_CLICKED
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_splash_screen);
		Presage.getInstance().setContext(getBaseContext());
		Presage.getInstance().start();
		// INIT means the ad has not been requested yet. onResume makes the request only from this
		// state.
		mCurrentState = AD_STATE.INIT;
		mIntent = new Intent(SplashScreen.this, MainActivity.class);
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (mCurrentState == AD_STATE.INIT)
			updateState(AD_STATE.WAITING);
		else if (mCurrentState == AD_STATE.AD_CLICKED)
			mHandler.postDelayed(mRunnableAfterResponse, DELAY_BEFORE_ACTIVITY);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// A pause once the ad has closed turns the state into AD_CLICKED, which drops the
		// scheduled launch until onResume posts it again.
		if (mCurrentState == AD_STATE.AD_CLOSED || mCurrentState == AD_STATE.AD_CLICKED)
			updateState(AD_STATE.AD_CLICKED);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Leaving the splash cancels the pending launch and ignores a later ad answer.
		mCurrentState = null;
		mHandler.removeCallbacksAndMessages(null);
	}

	@Override
	public void onAdFound() {
		Log.d(TAG, "Ad Found");
		updateState(AD_STATE.AD_FOUND);
	}

	@Override
	public void onAdNotFound() {
		Log.d(TAG, "Ad Not Found");
		updateState(AD_STATE.AD_NOT_FOUND);
	}

	@Override
	public void onAdClosed() {
		Log.d(TAG, "Ad Closed");
		updateState(AD_STATE.AD_CLOSED);
	}

	private void updateState(final AD_STATE aNewState) {
		// A null state means launchNextActivity already ran or the splash is gone, so late ad
		// callbacks are ignored.
		if (mCurrentState == null)
			return;

		switch (aNewState) {
		case WAITING:
			Presage.getInstance().adToServe(INTERSTITIAL, this);
			mHandler.postDelayed(mRunnableWaiting, DELAY_MAX);
			break;
		case AD_FOUND:
			mHandler.removeCallbacks(mRunnableWaiting);
			break;
		case AD_NOT_FOUND:
			mHandler.removeCallbacks(mRunnableWaiting);
			mHandler.postDelayed(mRunnableAfterResponse, DELAY_BEFORE_ACTIVITY);
			break;
		case AD_CLOSED:
			mHandler.postDelayed(mRunnableAfterResponse, DELAY_BEFORE_ACTIVITY);
			break;
		case AD_CLICKED:
			mHandler.removeCallbacks(mRunnableAfterResponse);
			break;
		default:
			break;
		}

		mCurrentState = aNewState;

	}

	private void launchNextActivity() {
		mCurrentState = null;
		this.startActivity(mIntent);
		finish();
	}
}
