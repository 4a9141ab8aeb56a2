/*
 * Runs a first-launch walkthrough: a ViewPager of seven images, with a title and a text per page
 * taken from the parallel titles table, plus back, next and skip controls. On some pages the next
 * button first asks for a permission tied to that page (overlay, system settings write, storage,
 * phone for pro users, usage access) and only then moves on. The flags runPerm and backPressed
 * coordinate runActions with onPageSelected, so a page's prompt comes before the forward move and
 * stepping back does not run one by itself. Skipping, or moving past the last page, stores the
 * FIRST_TIME_DONE flag and finishes with result code 1.
 */
package com.dorvovex.controlcenter.Activities;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorvovex.controlcenter.R;
import com.dorvovex.controlcenter.Tools.Utils;

import me.relex.circleindicator.CircleIndicator;

public class TutorialActivity extends AppCompatActivity implements View.OnClickListener, ViewPager.OnPageChangeListener {

    private float MIN_SCALE = 0.85f;
    private float MIN_ALPHA = 0.5f;
    /**
     * When true, the next runActions call first runs the permission check for its page. The flag
     * is cleared on use and set again after each call that gets past the checks.
     */
    private boolean runPerm=false;

    /**
     * Set just before a backward page change, so the resulting onPageSelected skips runActions
     * once and then clears the flag.
     */
    private boolean backPressed=false;
    private ViewPager viewPager;
    private RelativeLayout back, next;

    /**
     * Page images. Their count sets getCount, and the last index is where next finishes the
     * tutorial.
     */
    public static int[] images = {R.drawable.intro1, R.drawable.intro2, R.drawable.intro3,R.drawable.intro4, R.drawable.intro5, R.drawable.intro6,
            R.drawable.intro8};
    /**
     * One {title, text} pair per page, indexed by page position in onPageSelected, so it needs as
     * many rows as images has entries.
     */
    public static int[][] titles = {{R.string.tutorial_desc_11, R.string.tutorial_desc_12},{R.string.tutorial_desc_21, R.string.tutorial_desc_22},
            {R.string.tutorial_desc_31, R.string.tutorial_desc_32},{R.string.tutorial_desc_41, R.string.tutorial_desc_42},
            {R.string.tutorial_desc_51, R.string.tutorial_desc_52},
            {R.string.tutorial_desc_61, R.string.tutorial_desc_62},
            {R.string.tutorial_desc_81, R.string.tutorial_desc_82}};

    private TextView pagerTitle, pagerText;
    private TextView skip;
    private ImageView backImage;
    private CircleIndicator circleIndicator;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tutorial);
        setupViews();
        setupViewPager();

    }

    private void setupViews() {
        // setStatusBarColor exists only from API 21, hence the guard.
        if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP)
    {
        getWindow().setStatusBarColor(getResources().getColor(R.color.blue_status));}
        viewPager = (ViewPager) findViewById(R.id.pager_image);
        circleIndicator = (CircleIndicator) findViewById(R.id.indicator);
        pagerTitle = (TextView) findViewById(R.id.pager_title);
        pagerText = (TextView) findViewById(R.id.pager_text);
        backImage = (ImageView) findViewById(R.id.back_img);
        back = (RelativeLayout) findViewById(R.id.back);
        next = (RelativeLayout) findViewById(R.id.next);
        skip = (TextView) findViewById(R.id.skip);
        back.setOnClickListener(this);
        next.setOnClickListener(this);
        skip.setOnClickListener(this);
        viewPager.addOnPageChangeListener(this);
        // Page 0's texts, and its hidden back and skip controls, are set up front to match what
        // onPageSelected sets for position 0.
        pagerTitle.setText(titles[0][0]);
        pagerText.setText(titles[0][1]);
        backImage.setVisibility(View.GONE);
        skip.setVisibility(View.GONE);

    }

    private void setupViewPager() {
        if (viewPager != null) {
            Adapter adapter = new Adapter(getSupportFragmentManager());
            viewPager.setAdapter(adapter);
            // The adapter also serves as the page transformer; false keeps the default drawing
            // order.
            viewPager.setPageTransformer(false, adapter);
            viewPager.setCurrentItem(0);
            // Keeps up to three pages on each side alive, so their transforms stay applied while
            // they show at the edges.
            viewPager.setOffscreenPageLimit(3);
            // A negative margin of a third of the display width makes neighbouring pages overlap
            // the current one; a width of 1080 px gives -360 px.
            viewPager.setPageMargin((int) (-Utils.getDisplayWidth(this) / 3.0f));
            circleIndicator.setViewPager(viewPager);

        }
    }


    public static class ImageFragment extends Fragment {
        /**
         * Position and scale are stored as fragment arguments, so a fragment recreated by the
         * framework still gets them.
         */
        static ImageFragment newInstance(int position, float scale) {
            ImageFragment imageFragment = new ImageFragment();
            Bundle bundle = new Bundle();
            bundle.putInt("position", position);
            bundle.putFloat("scale", scale);
            imageFragment.setArguments(bundle);
            return imageFragment;
        }

        @Nullable
        @Override
        public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
            View view;
            // Without a parent container there is nothing to inflate into, and the fragment
            // returns no view.
            if (container == null) {
                view = null;
            } else {
                view = LayoutInflater.from(getContext()).inflate(R.layout.tutorial_image_layout, container, false);
                ImageView imageView = (ImageView) view.findViewById(R.id.image);
                int pos = this.getArguments().getInt("position");
                this.getArguments().getFloat("scale");
                // The image is picked from images by the saved position argument.
                imageView.setImageResource(images[pos]);
            }
            return view;
        }
    }

    public class Adapter extends FragmentPagerAdapter implements ViewPager.PageTransformer {
        private FragmentManager fm;
        private float scale;
        public static final float BIG_SCALE = 1.0f;
        public static final float SMALL_SCALE = 0.5f;
        public static final float DIFF_SCALE = BIG_SCALE - SMALL_SCALE;

        public Adapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {

            // Page 0 gets the full scale 1.0 and every other page 0.5; the value reaches the
            // fragment as its scale argument.
            if (position == 0) {
                scale = BIG_SCALE;
            } else {
                scale = SMALL_SCALE;
            }
            return ImageFragment.newInstance(position, scale);
        }

        @Override
        public int getCount() {
            return images.length;
        }

        @Override
        public void transformPage(View page, float position) {
            ImageView image;
            float scaleFactor = 0;
            image = (ImageView) page.findViewById(R.id.image);


            if (position > 0) {
                scaleFactor = 1-DIFF_SCALE * position;
            } else {
                scaleFactor = 1+DIFF_SCALE * position;
            }
            // Offsets beyond 2 would go negative (3 gives -0.5), so they are clamped to 0.
            if (scaleFactor < 0) {
                scaleFactor = 0;
            }
            image.setScaleY(scaleFactor);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.skip:
                finished();
                break;
            case R.id.back:
                // On the first page this does nothing; elsewhere the flag keeps the page change
                // from running a permission check.
                if (viewPager.getCurrentItem() != 0) {
                    backPressed=true;
                    viewPager.setCurrentItem(viewPager.getCurrentItem() - 1);
                }
                break;
            case R.id.next:
                    // Next does not move the pager directly; runActions decides whether to show
                    // the current page's prompt, advance, or finish.
                    runActions(viewPager.getCurrentItem(),true);
                break;
        }
    }

    /**
     * Marks the tutorial done in storage, then returns result code 1 with a data extra of 0 and
     * closes.
     */
    private void finished() {
        done();
        Intent intent = new Intent();
        intent.putExtra("data", 0);
        setResult(1, intent);
        finish();
    }

    private void done() {
        Utils.saveBoolean(Utils.FIRST_TIME_DONE,true,TutorialActivity.this);
    }


    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Back and skip are hidden only on the first page.
        if (position == 0) {
            backImage.setVisibility(View.GONE);
            skip.setVisibility(View.GONE);
        } else {
            backImage.setVisibility(View.VISIBLE);
            skip.setVisibility(View.VISIBLE);
        }
        if (pagerTitle != null && pagerText != null) {
            pagerTitle.setText(titles[position][0]);
            pagerText.setText(titles[position][1]);
        }
        // Any page change not caused by the back control or the back key calls runActions for the
        // new page without advancing. A change caused by back only resets the flag.
        if (!backPressed) {
            runActions(viewPager.getCurrentItem(),false);
        }
        else{
            backPressed=false;
        }
    }

    /**
     * Works in two phases driven by runPerm. When the flag is set, it is cleared and the page's
     * check runs; if that check shows a dialog or a permission request, the call returns and the
     * page stays. The next press then finds the flag clear, skips the checks and moves on. On page
     * 0 a set flag is cleared and the call returns at once, while page 5 has no case and passes
     * straight through. Example: on page 3 with storage not granted, the first next requests it
     * and stays, and the second advances to page 4.
     */
    public void runActions(int position, boolean next) {
        if (runPerm) {
            runPerm = false;
            switch (position) {
                case 0:
                    return;
                case 1:
                    if (overlayPermission()) {
                        return;
                    }
                    break;
                case 2:
                    if (checkWriteSettings()) {
                        return;
                    }
                    break;
                case 3:
                    if (checkStoragePerm()) {
                        return;
                    }
                    break;
                case 4:
                    if (checkPhonePerm()) {
                        return;
                    }
                    break;
                case 6:
                    if (checkUsagePerm()) {
                        return;
                    }
                    break;
                case 7:
                    finished();
                    return;
            }
        }
            if (next) {
                // Only the next button advances the pager; a call from onPageSelected leaves the
                // page as it is. Next on the last page, once its prompt is past, finishes the
                // tutorial.
                if (position == images.length - 1) {
                    finished();
                    return;
                }
                viewPager.setCurrentItem(position + 1);
            }
            // Re-armed after every call that gets past the checks, so the following call runs the
            // check for its page.
            runPerm = true;

    }


    /**
     * Returns true only when it has put up a dialog, which tells runActions to stay on the page. A
     * granted permission returns false, and so does any version below M.
     */
    private boolean checkWriteSettings() {
        boolean result = false;
        if (!checkSystemWritePermission()) {
            AlertDialog.Builder checkWrite = new AlertDialog.Builder(this);
            checkWrite.setTitle("Permission Require");
            checkWrite.setMessage("System write permission required for android M and above to use some features! You can choose to ignore this but some features might not be functional");
            checkWrite.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    // Opens the system screen where the user can allow this app to change system
                    // settings.
                    openAndroidPermissionsMenu();

                }
            });
            checkWrite.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();

                }
            });

            checkWrite.show();
            result = true;
        }
        return result;
    }

    private boolean checkSystemWritePermission() {

        // canWrite exists only from API 23; earlier versions are treated as granted.
        boolean retVal = true;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)

            retVal = Settings.System.canWrite(this);

        return retVal;
    }

    private void openAndroidPermissionsMenu() {
        Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
        intent.setData(Uri.parse("package:" + getPackageName()));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        this.startActivityForResult(intent, Utils.SYSTEM_WRITE_PERMISSION_REQUEST_CODE);
    }

    private boolean checkUsagePerm() {
        boolean result = false;
        // Shows the usage access dialog only when Utils reports the access missing; a true result
        // means the dialog is up.
        if (!Utils.hasUsageStatsPermission(this)) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(R.string.usage_access);
            builder.setMessage("In order to use the blacklist feature usage stat permissions are required!");
            builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    Utils.requestUsageStatsPermission(TutorialActivity.this);
                    dialog.dismiss();
                }
            });
            builder.setNegativeButton("NO", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.dismiss();
                }
            });
            builder.show();

            result = true;
        }
        return result;
    }

    private boolean checkPhonePerm() {
        boolean result = false;
        // Only pro users are asked for the call permission, so for other users this page never
        // holds the pager.
        if (Utils.isPro(this)) {
            String[] permissions = {Manifest.permission.CALL_PHONE};
            if (!Utils.hasPermissions(this, permissions)) {
                ActivityCompat.requestPermissions(this, permissions, Utils.PERMISSION_REQUEST_CODE);
                result = true;
            }
        }

        return result;
    }

    private boolean checkStoragePerm() {
        // Starts at true and is cleared only when the read permission is already held, so an
        // outstanding request keeps runActions on the page.
        boolean result = true;
        String[] permissions = {Manifest.permission.READ_EXTERNAL_STORAGE};
        if (!Utils.hasPermissions(this, permissions))
            ActivityCompat.requestPermissions(this, permissions, Utils.PERMISSION_REQUEST_CODE);
        else
            result = false;
        return result;
    }

    private boolean overlayPermission() {
        boolean result = false;
        // The overlay grant is checked only above API 22. The dialog cannot be cancelled and has
        // only a YES button, so leaving it means opening the overlay settings screen.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1 && !Settings.canDrawOverlays(this)) {
            AlertDialog.Builder alert = new AlertDialog.Builder(this);
            alert.setCancelable(false);
            alert.setTitle(R.string.draw_over_apps_perm);
            alert.setMessage(R.string.draw_over_apps_perm_summary);
            alert.setPositiveButton("YES", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    dialog.dismiss();
                    Intent myIntent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + getPackageName()));
                    startActivityForResult(myIntent, Utils.OVERLAY_PERMISSION_REQUEST_CODE);
                }
            });

            alert.show();
            result = true;
        }
        return result;
    }


    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    protected void onDestroy() {
        Runtime.getRuntime().gc();
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Mirrors the back control without calling super. On page 0 the key does nothing, so it
        // cannot close the tutorial.
        if (viewPager.getCurrentItem() != 0) {
            backPressed = true;
            viewPager.setCurrentItem(viewPager.getCurrentItem() - 1);
        }
    }


}
