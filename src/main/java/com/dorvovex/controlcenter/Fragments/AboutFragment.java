/*
 * Builds the About screen: onCreateView inflates the layout and keeps its root in a field, and
 * onViewCreated then binds the rows, fills the version label, wires the report swipe panel and the
 * developer's app rows, and loads a native ad unless Utils.isPro reports a pro install. The
 * fragment is itself the click listener for the rows, the like button and the swipe panel buttons,
 * and onClick dispatches by view id to launch an activity, open the share chooser or start the
 * rate flow. The like button's checked state is read from the Utils.LIKE preference and written
 * back by feedback, so it persists between visits.
 */
package com.dorvovex.controlcenter.Fragments;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.daimajia.swipe.SwipeLayout;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.NativeExpressAdView;
import com.hanks.library.AnimateCheckBox;
import com.sackcentury.shinebuttonlib.ShineButton;
import com.dorvovex.controlcenter.Activities.Developer;
import com.dorvovex.controlcenter.Activities.FAQActivity;
import com.dorvovex.controlcenter.Activities.ReportActivity;
import com.dorvovex.controlcenter.R;
import com.dorvovex.controlcenter.Tools.Utils;

import java.util.ArrayList;
import java.util.List;

public class AboutFragment extends Fragment implements View.OnClickListener {


    private RelativeLayout dev;
    private RelativeLayout rate;
    private RelativeLayout share;
    private RelativeLayout report;
    private ShineButton like;
    private SwipeLayout swipeLayout;
    private TextView appVersion;
    private NativeExpressAdView adViewBig;
    /**
     * Root of the inflated layout; setupViews and the helpers it calls find their children through
     * this field, so onCreateView must have run first.
     */
    private View view;
    /**
     * Reused for each row in setUpAppsFromDev; the click handlers capture the App, not this field,
     * so after the loop it holds only the third row.
     */
    private RelativeLayout appLayout;

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        view = inflater.inflate(R.layout.fragment_about,container ,false);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setupViews();
        setupAd();
    }

    private void setupViews() {
        dev = (RelativeLayout) view.findViewById(R.id.dev);
        rate = (RelativeLayout) view.findViewById(R.id.rate);
        share = (RelativeLayout) view.findViewById(R.id.share);
        report = (RelativeLayout) view.findViewById(R.id.report);
        like = (ShineButton) view.findViewById(R.id.like);
        appVersion = (TextView) view.findViewById(R.id.app_version);
        swipeLayout = (SwipeLayout) view.findViewById(R.id.report_swipe);


        dev.setOnClickListener(this);
        rate.setOnClickListener(this);
        share.setOnClickListener(this);
        report.setOnClickListener(this);
        like.setOnClickListener(this);
        view.findViewById(R.id.faq).setOnClickListener(this);

        // Defaults to unchecked when the flag has never been saved; feedback is the only place
        // here that sets it to true.
        like.setChecked(Utils.getBoolean(Utils.LIKE, false, getContext()));

        // The installed versionName is appended after the localized label; if the package lookup
        // fails, the label is blanked rather than shown without a number.
        try {
            appVersion.setText(getContext().getString(R.string.fragment_about_about_card_version) + " " + getContext().getPackageManager().getPackageInfo(getContext().getPackageName(), 0).versionName);
        } catch (PackageManager.NameNotFoundException e) {
            appVersion.setText("");
            e.printStackTrace();
        }

        // Both helpers look views up through the view field, so they run only after the rows above
        // are bound.
        setUpSwipeLayout();
        setUpAppsFromDev();
    }

    /**
     * Fills three fixed rows (app1 to app3) with a label, an icon and a store target; the third
     * row points at the other edition, the free package on a pro install and the pro package
     * otherwise.
     */
    private void setUpAppsFromDev() {
        List<App> list = new ArrayList<>();
        list.add(new App(R.id.app1, "Circle Sidebar", "com.dorvovex.circlesidebar", R.drawable.circlesidebar));
        list.add(new App(R.id.app2, "Circle Sidebar Pro", "com.dorvovex.circlesidebarpro", R.drawable.circlesidebar));
        if (Utils.isPro(getContext().getApplicationContext())){
            list.add(new App(R.id.app3, "Control Center", "com.dorvovex.controlcenter", R.mipmap.ic_launcher));
        }else{
            list.add(new App(R.id.app3, "Control Center Pro", "com.dorvovex.controlcenterpro", R.mipmap.ic_launcher));
        }

        for (int i = 0; i < list.size(); i++){
            // Copied into a final local so each anonymous listener captures its own App; the loop
            // index can't be captured.
            final App app = list.get(i);
            appLayout = (RelativeLayout) view.findViewById(app.layout);
            ((ImageView)appLayout.findViewById(R.id.app_icon)).setImageResource(app.icon);
            ((TextView)appLayout.findViewById(R.id.app_name)).setText(app.name);
            ((AnimateCheckBox)appLayout.findViewById(R.id.app_checkbox)).setVisibility(View.GONE);
            appLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Utils.playstoreOpen(getContext().getApplicationContext(), app.packageName);
                }
            });
        }
    }

    /**
     * One handler serves the top rows, the like button, the FAQ row and the three buttons inside
     * the report panel, with rate and like sharing the feedback path. Any other id, including the
     * swipe layout that setUpSwipeLayout also registers, falls through with no action.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.dev:
                dev();
                break;
            case R.id.rate:
            case R.id.like:
                feedback();
                break;
            case R.id.share:
                share();
                break;
            case R.id.faq:
                faq();
                break;
            case R.id.issues:
                report(getString(R.string.issue_report));
                break;
            case R.id.questions:
                report(getString(R.string.ask_question));
                break;
            case R.id.suggestions:
                report(getString(R.string.suggestion_submit));
                break;
            case R.id.report:
                // Tapping the report row only slides the panel out from the left; the report
                // itself starts from one of the panel's three buttons.
                swipeLayout.open(true, SwipeLayout.DragEdge.Left);
                break;
        }
    }

    private void dev() {
        startActivity(new Intent(getContext(), Developer.class));
    }

    /**
     * The chosen prompt string travels under the Utils.REPORT extra so ReportActivity knows which
     * kind of report was picked.
     */
    private void report(String s) {
        startActivity(new Intent(getContext(), ReportActivity.class).putExtra(Utils.REPORT, s));
    }

    private void faq() {
        startActivity(new Intent(getContext(), FAQActivity.class));
    }

    private void setUpSwipeLayout() {
        swipeLayout.setOnClickListener(this);
        swipeLayout.setShowMode(SwipeLayout.ShowMode.PullOut);
        // The left drag edge is bound to report_base, the panel that slides out on swipe or on
        // open(true, Left).
        swipeLayout.addDrag(SwipeLayout.DragEdge.Left, view.findViewById(R.id.report_base));
        // The buttons are found inside the swipe layout and routed to onClick, which maps each one
        // to its report string.
        final Button issues = (Button) swipeLayout.findViewById(R.id.issues);
        final Button questions = (Button) swipeLayout.findViewById(R.id.questions);
        final Button suggestions = (Button) swipeLayout.findViewById(R.id.suggestions);
        issues.setOnClickListener(this);
        suggestions.setOnClickListener(this);
        questions.setOnClickListener(this);
    }


    /**
     * Plays the like animation and marks the button checked, then on a worker thread waits 500 ms
     * before calling Utils.playstore; an interrupt skips the wait but still makes the call. The
     * like flag is saved at once, before the delayed call runs.
     */
    private void feedback() {
        like.showAnim();
        like.setChecked(true);
        like.setAnimDuration(200);

        // Taken now, as the fragment may be detached by the time the worker thread wakes.
        final Context context = getContext();
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(500);
                    Utils.playstore(context, "");
                } catch (InterruptedException e) {
                    Utils.playstore(context, "");
                    e.printStackTrace();
                }
            }
        }).start();

        Utils.saveBoolean(Utils.LIKE, true, getContext());
    }

    private void share() {
        Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
        sharingIntent.setType("text/plain");
        // The store link is built from this install's own package name, so each edition shares its
        // own listing.
        String shareBody = "http://play.google.com/store/apps/details?id=" + getContext().getPackageName();
        sharingIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "Download the Circle SideBar App");
        sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareBody);
        startActivity(Intent.createChooser(sharingIntent, "Share via"));
    }

    /**
     * Pro installs hide the whole native_big container; other installs load a fresh request into
     * the ad view inside it.
     */
    private void setupAd() {
        if (!Utils.isPro(getContext())){
            adViewBig = (NativeExpressAdView)view.findViewById(R.id.native_big_ad);
            refreshAd();
        }else {
            view.findViewById(R.id.native_big).setVisibility(View.GONE);
        }
    }

    private void refreshAd(){
        AdRequest request =  new AdRequest.Builder().build();
        adViewBig.loadAd(request);
    }

    /**
     * Holder for one row of setUpAppsFromDev: the row's layout id, label, target package and icon
     * resource.
     */
    private class App{
        int layout;
        String name;
        String packageName;
        int icon;

        public App(int layout, String name, String packageName, int icon){
            this.layout = layout;
            this.name = name;
            this.packageName = packageName;
            this.icon = icon;
        }
    }

}
