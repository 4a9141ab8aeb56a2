/*
 * Shows the black list screen: onCreate wires the toolbar, the list and progress views and, for
 * non-pro users, an interstitial ad, then starts getAppsTask. That task loads the installed apps
 * off the main thread and fills the list through a BlackListAdapter. Pausing or destroying the
 * screen stops MainService and starts it again only when the ENABLED setting holds. For non-pro
 * users, back and toolbar navigation go through the ad before the activity finishes.
 */
package com.dorvovex.controlcenter.Activities;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ListView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.dorvovex.controlcenter.Adapter.BlackListAdapter;
import com.dorvovex.controlcenter.DataTypes.MyAppInfo;
import com.dorvovex.controlcenter.R;
import com.dorvovex.controlcenter.Services.MainService;
import com.dorvovex.controlcenter.Tools.Utils;

import fr.castorflex.android.circularprogressbar.CircularProgressBar;

import java.util.List;

public class BlackListActivity extends AppCompatActivity {
    private ListView listView;
    private CircularProgressBar circularProgressBar;
    private BlackListAdapter adapter;
    private Toolbar toolbar;

    public BlackListActivity() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_black_list);
        setupToolbar();
        setupViews();
        setUpInterstitial();
        // The task starts last because onPostExecute uses listView and circularProgressBar, which
        // setupViews must have assigned first.
        new getAppsTask().execute();
    }

    private void setupViews() {
        listView = this.findViewById(R.id.list);
        circularProgressBar = this.findViewById(R.id.progress);
    }

    private void setupToolbar() {
        toolbar =  findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(R.string.main_activity_title);
            actionBar.setDisplayHomeAsUpEnabled(true);
            // This second setTitle replaces the first one, so the toolbar shows the black list
            // title.
            actionBar.setTitle(R.string.black_list_title);
        }

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
    }

    /**
     * A service the user disabled stays stopped.
     */
    private void startNstopService() {
        // The service is always stopped first, so an enabled service is recreated rather than left
        // running as is; ENABLED counts as true when it was never saved.
        stopService(new Intent(BlackListActivity.this, MainService.class));
        if (Utils.getBoolean(Utils.ENABLED, true, this))
            startService(new Intent(BlackListActivity.this, MainService.class));
    }

    @Override
    protected void onDestroy() {
        startNstopService();
        // SHOW_TRIGGER is written false here and in onPause and true in onResume, so it is true
        // only while this screen is resumed.
        Utils.saveBoolean(Utils.SHOW_TRIGGER, false, this);
        Runtime.getRuntime().gc();
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        Utils.saveBoolean(Utils.SHOW_TRIGGER, false, this);
        super.onPause();
        // Also called from onDestroy, so leaving the screen can stop and start the service twice.
        startNstopService();
    }

    @Override
    protected void onResume() {
        Utils.saveBoolean(Utils.SHOW_TRIGGER, true, this);
        super.onResume();
    }


    /**
     * Fetches the app list with Utils.getAllApps(context, true) on a background thread; the
     * execute params are ignored.
     */
    public class getAppsTask extends AsyncTask<List<MyAppInfo>, Void, List<MyAppInfo>> {

        @Override
        protected List<MyAppInfo> doInBackground(List<MyAppInfo>... params) {
            return Utils.getAllApps(BlackListActivity.this, true);
        }

        @Override
        protected void onPostExecute(List<MyAppInfo> myAppInfos) {
            // The spinner is stopped and hidden before the adapter is set, so the list replaces
            // the loading indicator.
            circularProgressBar.progressiveStop();
            circularProgressBar.setVisibility(View.GONE);
            adapter = new BlackListAdapter(BlackListActivity.this, myAppInfos);
            listView.setAdapter(adapter);
        }
    }

    /**
     * Created only for non-pro users and null otherwise, which is why requestAd and
     * showInterstitial test isPro before touching it.
     */
    private InterstitialAd mInterstitialAd;

    private void setUpInterstitial() {

        if (!Utils.isPro(this)) {
            MobileAds.initialize(this,
                    getString(R.string.app_id));

            mInterstitialAd = new InterstitialAd(this);
            mInterstitialAd.setAdUnitId(getString(R.string.interstitial_unit));
            // Back shows the ad first; closing it leaves the screen.
            mInterstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {
                    finish();
                }
            });
            requestAd();
        }

    }

    private void requestAd() {
        if (!Utils.isPro(this)) {
            // Skips a new request while one is in flight or an ad is already waiting.
            if (mInterstitialAd.isLoading() || mInterstitialAd.isLoaded()) {
                return;
            }
            AdRequest adRequest = new AdRequest.Builder()
                    .build();
            mInterstitialAd.loadAd(adRequest);
        }
    }


    /**
     * When no ad is ready the activity finishes at once, so back never waits on a load; pro users
     * never reach here.
     */
    private void showInterstitial() {
        if (!Utils.isPro(this)) {
            if (mInterstitialAd != null && mInterstitialAd.isLoaded()) {
                mInterstitialAd.show();
            } else {
                finish();
            }
        }

    }

    @Override
    public void onBackPressed() {
        // Pro users get the default back behavior; others finish either directly or after the ad
        // closes.
        if (Utils.isPro(this)) {
            super.onBackPressed();
        } else
            showInterstitial();
    }
}
