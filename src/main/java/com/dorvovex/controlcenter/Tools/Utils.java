/*
 * Static helpers shared across the app: preference keys with their defaults, typed get/save
 * wrappers over one SharedPreferences file, the stored list of menu-bar items held in a
 * DatabaseHelper table, icon lookup and encoding, store and dialog launchers, and toggles for
 * system features such as Wi-Fi, Bluetooth, rotation, torch, airplane mode and media volume. The
 * first call to getAllinDB seeds the table with installed apps that match DEFAULT_PACKAGES, plus a
 * placeholder row that reserves the shortcut id. Later calls read the table back and renumber the
 * orders from zero. addItem, removeItem, updateItem, saveSelectedList and deleteList call
 * MenuBar.updateList after writing. The torch helpers share state through static fields, so every
 * caller sees the same held camera and the same last torch value.
 */
package com.dorvovex.controlcenter.Tools;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.AppOpsManager;
import android.bluetooth.BluetoothAdapter;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.ContentUris;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.SurfaceTexture;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.hardware.Camera;
import android.hardware.camera2.CameraManager;
import android.media.AudioManager;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.util.Pair;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.WindowManager;
import android.widget.Toast;

import com.dorvovex.controlcenter.DataTypes.MyAppInfo;
import com.dorvovex.controlcenter.Elements.IconPackManager;
import com.dorvovex.controlcenter.Elements.MenuBar;
import com.dorvovex.controlcenter.R;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.URISyntaxException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Random;
import java.util.Set;

/**
 * Every member is static, so the class is used without an instance.
 */
public class Utils {

    //Constants

    public static final int OVERLAY_PERMISSION_REQUEST_CODE = 100;
    /**
     * The three request codes are distinct, so one result callback can tell these requests apart.
     */
    public static final int SYSTEM_WRITE_PERMISSION_REQUEST_CODE = 200;
    public static final int PERMISSION_REQUEST_CODE = 300;
    /**
     * Unlike the request codes above, this one is not final and could be reassigned at run time.
     */
    public static int PERMISSION_USAGE_ACCESS_CODE = 13254;

    public static String SERVICE_CHANGE_EDGE = "changeEdge";
    public static String SERVICE_STOP_SERVICE = "stopService";

    //Setting to check if tutorial has been done
    public static String FIRST_TIME_DONE = "firstLaunch";

    //Variable for adding predefined stuff in database when setup is done
    private static String FIRST_TIME = "firstTime";

    /**
     * Result code paired with the tutorial flag FIRST_TIME_DONE above.
     */
    public static int TUTORIAL_RESULT_CODE = 324;

    public static String FIRST_TIME_SYSREQ = "firstSysReq";

    public static boolean DEFAULT_SYSREQ = false;

    //settings file name
    public static String PREF_NAME = "prefs";

    /**
     * ONBOOT and ENABLED are preference keys; like every key string here, changing one would
     * orphan values already saved under the old string.
     */
    public static String ONBOOT = "onboot";

    public static String ENABLED = "enabled";

    //Assistive touch enable or not
    public static String ASSISTIVE_TOUCH_ENABLE = "ATEnable";

    public static boolean DEFAULT_AT_ENABLE = true;

    //Menu bar enable or not
    public static String MENU_BAR_ENABLE = "menuBarEnable";

    public static boolean DEFAULT_MB_ENABLE = true;

    /**
     * Key for the customized-enabled flag; its default follows.
     */
    public static String ENABLED_CUST = "enabled_cust";

    public static boolean ENABLED_CUST_DEFAULT = false;

    //how to start menu bar
    public static String SHOW_TRIGGER = "showTrigger";

    /**
     * Keys for the trigger area's side, width, height and position; HEIGHT_DEFAULT, WIDTH_DEFAULT
     * and POSITION_DEFAULT below are their defaults.
     */
    public static String TRIGGER_SIDE_RIGHT = "side";

    public static String TRIGGER_WIDTH = "width";

    public static String TRIGGER_HEIGHT = "height";

    public static String TRIGGER_POSITION = "position";

    /**
     * Defaults for the trigger area size and position, read with getInt and the keys above.
     */
    public static int HEIGHT_DEFAULT = 30;

    public static int WIDTH_DEFAULT = 50;

    public static int POSITION_DEFAULT = 0;

    /**
     * Key for the auto-hide delay; DEFAULT_AUTO_HIDE_TIMER holds 10 * 1000, which is 10000.
     */
    public static String AUTO_HIDE_TIME = "autohide";

    public static int DEFAULT_AUTO_HIDE_TIMER = 10 * 1000;

    //When click on app scroll to the side
    public static String SCROLLTOCENTER = "clickanyApp";

    public static boolean SCROLLTOCENTER_DEFAULT = false;


    /**
     * Default value read with the DIM key on the next line.
     */
    public static int DIM_DEFAULT = 50;

    public static String DIM = "dim";

    //ListView getHidden, status bar hidden or shown background customized
    public static String CUSTOMIZED = "customized";

    /**
     * The stored key string differs from the field name; saved values live under the string, so
     * the string must stay as it is.
     */
    public static String GREY_SCALE = "infiniteScroll";

    public static boolean DEFAULT_GREY_SCALE = false;

    //Show names below the apps or not
    public static String APP_NAMES = "appNames";

    public static boolean APP_NAMES_DEFAULT = true;

    //Use notif or not
    public static String NOTIF_ENABLED = "notifEnabled";

    /**
     * Holds the chosen icon pack name. getAllApps, updateIcons and getDrawableForTarget treat a
     * missing value (null) as "use the system icons".
     */
    public static String ICON_PACK = "iconPack";

    //What is the size of icon
    public static String ICON_SIZE = "iconSize";

    public static int DEFAULT_ICON_SIZE = 216;

    public static String SHORTCUT_ID = "shortcutID";

    /**
     * getAllinDB uses this value both as the id of the placeholder row and as the first value
     * stored under SHORTCUT_ID.
     */
    public static int SHORTCUT_ID_DEFAULT = 20000;

    public static String LIKE = "like";

    public static String REPORT = "report";

    /**
     * Keys for the blacklist feature: an unlock flag and the set of blacklisted apps.
     */
    public static String BLACKLIST_UNLOCK = "blackListUnlock";

    public static boolean DEFAULT_BLACKLIST_UNLOCK = false;

    public static String BLACKLIST_APPS = "blackList";

    public static String VIBRATE_ENABLED = "vibrateEnabled";

    public static boolean VIBRATE_ENABLED_DEFAULT = true;

    /**
     * Key for vibration intensity; the default that follows is read with getInt.
     */
    public static String VIBRATE_INTENSITY = "vibrateIntensity";

    public static int VIBRATE_INTENSITY_DEFAULT = 15;

    public static String DONT_KILL_SERVICE = "dontKillService";

    public static int DEFAULT_SCREEN_BRIGHTNESS = 125;

    /**
     * Per-feature blacklist switches for the menu bar and the assistive touch button, both on by
     * default.
     */
    public static String BLACKLIST_MB_ENABLE = "blackListMB";

    public static boolean DEFAULT_BLACKLIST_MB_ENABLE = true;

    //Assistive touch blacklist enable or not
    public static String BLACKLIST_AT_ENABLE = "blackListAT";

    public static boolean DEFAULT_BLACKLIST_AT_ENABLE = true;

    //Assistive touch app icon
    public static String AT_ICON = "at_icon";

    //Size of assistive touch icon
    public static String AT_ICON_SIZE = "at_icon_size";

    /**
     * Default value read with the AT_ICON_SIZE key.
     */
    public static int DEFAULT_AT_ICON_SIZE = 50;

    //Assistive touch app actions
    public static String AT_SINGLE_CLICK_ACTION = "singleAction";

    public static String AT_DOUBLE_CLICK_ACTION = "doubleAction";

    public static String AT_LONG_CLICK_ACTION = "longAction";


    //if single click or long click based on menu bar open or click on app
    public static final int DEFAULT_AT_CLICK_NOACTION = 0;

    /**
     * Each constant has a distinct value from 0 to 3, so a single int can carry which of the four
     * behaviours a click uses.
     */
    public static final int DEFAULT_AT_CLICK_ACTION = 1;

    public static final int MENUOPEN_AT_CLICK_ACTION = 2;

    public static final int APPOPEN_AT_CLICK_ACTION = 3;

    //Parent key for parsing settings
    public static String AT_SCLICK_APPOPEN_ACTION = "sAppAction";

    public static String AT_DCLICK_APPOPEN_ACTION = "dAppAction";

    public static String AT_LCLICK_APPOPEN_ACTION = "lAppAction";

    /**
     * Feedback switch and intensity for the assistive touch button, each followed by its default.
     */
    public static String AT_FEEDBACK_ENABLE = "at_feedback";

    public static boolean DEFAULT_AT_FEEDBACK_ENABLE = false;

    public static String AT_FEEDBACK_INTENSITY = "at_feedback_intensity";

    public static int DEFAULT_AT_FEEDBACK_INTENSITY = 10;


    /**
     * Switch for the assistive touch trash option, on by default.
     */
    public static String AT_TRASH_ENABLE = "at_trash_enable";

    public static boolean DEFAULT_AT_TRASH_ENABLE = true;

    public static String AT_STYLE = "at_style";

    /**
     * Two distinct style values for the assistive touch button, read and written with the AT_STYLE
     * key.
     */
    public static int AT_LEGACY_STYLE = 111;

    public static int AT_IOS10_STYLE = 222;

    //Torch state on API 23 and above
    public static boolean mTorchState = false;
    // Below API 23: the camera held while the torch is on, released when it is turned off.
    private static Camera mCamera;

    //LOG String
    public static String LOG = "CONTROL CENTER Error : ";

    /**
     * The position of a package in this array becomes its initial order in getDefaultApps, so
     * earlier entries show first. Packages that are not installed are skipped, and sort then
     * closes the gaps.
     */
    public static final String[] DEFAULT_PACKAGES = new String[]{"com.example.controlcenterpro", "com.example.controlcenter", "com.android.settings", "com.android.phone", "com.android.contacts",
            "com.android.mms", "com.android.dialer", "com.android.chrome", "com.android.camera2",
            "com.android.deskclock", "com.facebook.katana", "com.example.circlesidebar", "com.example.circlesidebarpro",
            "com.google.android.gm", "com.android.vending", "com.whatsapp", "com.android.calculator2",
            "com.google.android.youtube"};

    /**
     * Orders apps by label with a Collator for the default locale, so labels sort the way the
     * user's language expects and not by raw character codes.
     */
    private static final Comparator<MyAppInfo> sDisplayNameComparator = new Comparator<MyAppInfo>() {
        private final Collator collator = Collator.getInstance();

        @Override
        public int compare(MyAppInfo lhs, MyAppInfo rhs) {
            return collator.compare(lhs.label, rhs.label);
        }
    };

    /**
     * Returns DefVal when the key is absent. A key stored with another type makes
     * SharedPreferences throw ClassCastException.
     */
    public static int getInt(String key, int DefVal, Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        return sharedPreferences.getInt(key, DefVal);
    }

    /**
     * All savers and getters here open the same private file named by PREF_NAME. apply() updates
     * the in-memory copy at once and writes to disk in the background.
     */
    public static void saveInt(String key, int value, Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        sharedPreferences.edit().putInt(key, value).apply();
    }

    public static float getFloat(String key, float DefVal, Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        return sharedPreferences.getFloat(key, DefVal);
    }

    public static void saveFloat(String key, float value, Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        sharedPreferences.edit().putFloat(key, value).apply();
    }

    public static boolean getBoolean(String key, boolean DefVal, Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        return sharedPreferences.getBoolean(key, DefVal);
    }

    public static void saveBoolean(String key, boolean value, Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        sharedPreferences.edit().putBoolean(key, value).apply();
    }

    public static String getString(String key, String DefVal, Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        return sharedPreferences.getString(key, DefVal);
    }

    public static void saveString(String key, String value, Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        sharedPreferences.edit().putString(key, value).apply();
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public static Set<String> getStringSet(String key, Set<String> DefVal, Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        // The returned set must not be modified in place; save a changed copy with saveStringSet
        // instead.
        return sharedPreferences.getStringSet(key, DefVal);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public static void saveStringSet(String key, Set<String> value, Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        sharedPreferences.edit().putStringSet(key, value).apply();
    }

    /**
     * Toasts need a thread with a Looper, normally the main thread.
     */
    public static void showToast(String message, Context context) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * Both overloads print to standard output.
     */
    public static void printSysMsg(String message) {
        System.out.println(message);
    }

    public static void printSysMsg(int message) {
        System.out.println(message);
    }


    //get App list from database
    public static List<MyAppInfo> getAllinDB(final Context context) {
        // On first run the result comes from getDefaultApps, which also saves it. On later runs it
        // is the stored rows, minus the placeholder, renumbered 0..n-1.
        List<MyAppInfo> list;
        DatabaseHelper db = new DatabaseHelper(context);
        // FIRST_TIME is cleared before seeding, so the seeding branch runs at most once even if a
        // later step throws.
        if (Utils.getBoolean(FIRST_TIME, true, context)) {
            Utils.saveBoolean(FIRST_TIME, false, context);
            //Add the shortcut place holder
            db.add(new MyAppInfo(null, null, null, null, Utils.SHORTCUT_ID_DEFAULT, -1));
            // The shortcut-id counter starts at the same value as the placeholder row's id.
            Utils.saveInt(Utils.SHORTCUT_ID, Utils.SHORTCUT_ID_DEFAULT, context);

            list = Utils.getDefaultApps(context);
        } else {
            list = db.getAll();
            // The shortcut id placeholder (order -1) only reserves its id, so it is left out
            // before sort would renumber it into the list.
            for (int i = list.size() - 1; i >= 0; i--)
                if (list.get(i).order == -1)
                    list.remove(i);
            // sort renumbers in memory only. For example, stored orders 3, 7 and 5 come back in
            // the order 3, 5, 7 with new orders 0, 1 and 2, and nothing is written back to the
            // table here.
            list = sort(list);
        }

        return list;
    }

    /**
     * Shows each item's label, id and order in one long toast, one item per line.
     */
    public static void tester(List<MyAppInfo> list, Context context) {
        StringBuilder builder = new StringBuilder();
        for (MyAppInfo info :
                list) {
            builder.append(info.label + " " + info.id + " " + info.order + "\n");
        }
        Toast.makeText(context, builder.toString(), Toast.LENGTH_LONG).show();
    }

    /**
     * Items without an intent are apps and items with one are shortcuts, as getShortcuts shows.
     * Each call reads and sorts the whole table again, and on first run it triggers the seeding in
     * getAllinDB.
     */
    public static List<MyAppInfo> getSelectedApps(final Context context) {
        List<MyAppInfo> list = getAllinDB(context);
        List<MyAppInfo> selectedApps = new ArrayList<>();
        for (MyAppInfo info :
                list) {
            // The order check keeps the shortcut placeholder out even if it reaches this list.
            if (info.intent == null && info.order != -1)
                selectedApps.add(info);
        }
        return selectedApps;
    }


    /**
     * Counterpart of getSelectedApps, keeping only items that carry an intent.
     */
    public static List<MyAppInfo> getShortcuts(final Context context) {
        List<MyAppInfo> list = getAllinDB(context);
        List<MyAppInfo> shortcuts = new ArrayList<>();
        for (MyAppInfo info :
                list) {
            if (info.intent != null && info.order != -1)
                shortcuts.add(info);
        }
        return shortcuts;
    }

    //Saves the selected list persistently
    public static void saveSelectedList(List<MyAppInfo> list, final Context context) {
        // Upserts by id: existing rows are updated and new ids are added. Rows whose ids are not
        // in the list stay untouched, so removals need deleteList or removeItem.
        DatabaseHelper db = new DatabaseHelper(context);
        for (MyAppInfo info :
                list) {
            if (db.exists(info.id))
                db.update(info);
            else
                db.add(info);
        }
        MenuBar.updateList(context);
    }

    /**
     * Ids that are not in the table are skipped. The menu bar is refreshed once, after the whole
     * list is processed.
     */
    public static void deleteList(List<MyAppInfo> list, final Context context) {
        DatabaseHelper db = new DatabaseHelper(context);
        for (MyAppInfo info :
                list) {
            //Check other app id if it already exists
            if (db.exists(info.id))
                db.delete(info.id);
        }

        MenuBar.updateList(context);
    }

    /**
     * Gives the order for a newly added item. If db.getLastRow returns a positive number, the
     * result is that number plus one: 5 gives 6. Otherwise the result is the item count plus one:
     * with 0 and three items it gives 4. The fallback goes through getAllinDB, so on first run it
     * also seeds the table.
     */
    public static int getLastRow(final Context context) {
        DatabaseHelper db = new DatabaseHelper(context);
        int lastIndex = db.getLastRow();
        if (lastIndex > 0 && lastIndex != -1)
            return lastIndex + 1;
        else
            return Utils.getAllinDB(context).size() + 1;
    }

    /**
     * Only new ids are added. A duplicate id leaves the table and info.order unchanged and skips
     * the refresh.
     */
    public static void addItem(MyAppInfo info, final Context context) {
        DatabaseHelper db = new DatabaseHelper(context);
        if (!db.exists(info.id)) {
            info.order = getLastRow(context);
            db.add(info);
            MenuBar.updateList(context);
        }
    }

    /**
     * The menu bar refresh runs even when no row was deleted.
     */
    public static void removeItem(MyAppInfo info, final Context context) {
        DatabaseHelper db = new DatabaseHelper(context);
        if (db.exists(info.id))
            db.delete(info.id);

        MenuBar.updateList(context);
    }

    /**
     * Unknown ids are ignored, with no add and no refresh.
     */
    public static void updateItem(MyAppInfo info, final Context context) {
        DatabaseHelper db = new DatabaseHelper(context);
        if (db.exists(info.id)) {
            db.update(info);
            MenuBar.updateList(context);
        }
    }

    //Removes the item if no launcher app with its id is installed anymore
    public static void packageChangeCheck(MyAppInfo info, Context context) {
        // Item ids hold application uids, as built in getAllApps, so the item survives while any
        // launcher activity of that uid is installed. Apps that share a uid keep each other's
        // items alive.
        PackageManager packageManager = context.getPackageManager();
        Intent i = new Intent(Intent.ACTION_MAIN, null);
        i.addCategory(Intent.CATEGORY_LAUNCHER);
        List<ResolveInfo> availableActivities = packageManager.queryIntentActivities(i, PackageManager.GET_META_DATA);
        for (ResolveInfo ri : availableActivities) {
            if (ri.activityInfo.applicationInfo.uid == info.id) {
                return;
            }
        }
        Utils.removeItem(info, context);
    }

    /**
     * Checks by id only, so two items with the same uid count as the same item.
     */
    public static boolean isIncluded(MyAppInfo info, final Context context) {
        DatabaseHelper db = new DatabaseHelper(context);
        return db.exists(info.id);
    }

    public static List<MyAppInfo> getDefaultApps(final Context context) {
        // Starts from the name-sorted list of getAllApps, then overwrites each matching app's
        // order with its index in DEFAULT_PACKAGES. For example, if only the entries at indexes 2
        // and 9 are installed, they get orders 2 and 9, sort keeps that sequence and renumbers
        // them 0 and 1, and saveSelectedList writes both rows.
        List<MyAppInfo> list = getAllApps(context, true);
        List<MyAppInfo> def = new ArrayList<>();
        List<String> s = Arrays.asList(DEFAULT_PACKAGES);
        for (MyAppInfo info :
                list) {
            // A package with several launcher activities appears once per activity in the list, so
            // each of its entries is added with the same order.
            for (int i = 0; i < s.size(); i++) {
                String app = s.get(i);
                if (app.equals(info.packageName)) {
                    info.order = i;
                    def.add(info);
                }
            }
        }
        def = sort(def);
        saveSelectedList(def, context);
        return def;
    }

    /**
     * Bubble sort on order, then renumbering from zero. Swaps happen only on a strict
     * greater-than, so items with equal orders keep their relative position: orders 4, 1, 4 become
     * 1, 4, 4 and then 0, 1, 2.
     */
    private static List<MyAppInfo> sort(List<MyAppInfo> list) {
        for (int x = 0; x < list.size(); x++) {
            // After pass x the last x+1 slots already hold the largest orders, so each pass stops
            // one slot earlier.
            for (int i = 0; i < list.size() - x - 1; i++) {
                if (list.get(i).order > list.get(i + 1).order) {
                    MyAppInfo info = list.get(i);
                    list.set(i, list.get(i + 1));
                    list.set(i + 1, info);
                }
            }
        }
        return updateOrder(list);
    }

    /**
     * Changes the items in place and returns the same list object.
     */
    public static List<MyAppInfo> updateOrder(List<MyAppInfo> list) {
        for (int y = 0; y < list.size(); y++) {
            list.get(y).order = y;
        }
        return list;
    }

    //Gets all launchable apps as a list
    public static List<MyAppInfo> getAllApps(final Context context, boolean sort) {
        List<MyAppInfo> allApps = new ArrayList<>();
        // Lists every activity that answers the launcher intent, so one package can yield several
        // entries.
        PackageManager packageManager = context.getPackageManager();
        Intent i = new Intent(Intent.ACTION_MAIN, null);
        i.addCategory(Intent.CATEGORY_LAUNCHER);
        List<ResolveInfo> availableActivities = packageManager.queryIntentActivities(i, PackageManager.GET_META_DATA);
        String iconPack = Utils.getString(ICON_PACK, null, context);
        IconPackManager.IconPack pack = null;
        // The icon pack is built once and reused for every app in the loop.
        if (iconPack != null)
            pack = new IconPackManager.IconPack(iconPack, context);
        for (int f = 0; f < availableActivities.size(); f++) {
            ResolveInfo ai = availableActivities.get(f);
            // Only packages that also have a launch intent are kept.
            if (packageManager.getLaunchIntentForPackage(ai.activityInfo.packageName) != null) {
                MyAppInfo shortcut;
                if (pack == null) {
                    // The initial order is the activity's index in the query result, and the id is
                    // the application uid.
                    shortcut = new MyAppInfo(ai.activityInfo.packageName,
                            ai.activityInfo.name,
                            ai.loadLabel(packageManager).toString(), ai.loadIcon(packageManager), ai.activityInfo.applicationInfo.uid, f);
                } else {
                    shortcut = new MyAppInfo(ai.activityInfo.packageName,
                            ai.activityInfo.name,
                            ai.loadLabel(packageManager).toString(), pack.getDrawableIconForPackage(ai.activityInfo.packageName, ai.loadIcon(packageManager)), ai.activityInfo.applicationInfo.uid, f);
                }
                allApps.add(shortcut);
            }
        }
        // With sort set, apps are ordered by label and orders are renumbered 0..n-1. Without it,
        // orders keep the raw query indexes, which can skip numbers where activities were filtered
        // out.
        if (sort) {
            Collections.sort(allApps, sDisplayNameComparator);
            for (int index = 0; index < allApps.size(); index++) {
                allApps.get(index).order = index;
            }
        }
        return allApps;
    }


    /**
     * Returns the first launchable app whose label equals name exactly, in query order. A null
     * name returns null without querying.
     */
    public static MyAppInfo getAppInfoFromName(final Context context, String name) {
        if (name != null) {
            List<MyAppInfo> list = getAllApps(context, false);
            for (MyAppInfo info :
                    list) {
                if (info.label.equals(name))
                    return info;
            }
        }
        return null;
    }

    public static void updateIcons(String iconPack, final Context context) {

        // Only the icons stored in the table change. The menu bar is not refreshed here.
        DatabaseHelper db = new DatabaseHelper(context);

        //Only get selected apps as only they need to be updated
        List<MyAppInfo> list = Utils.getSelectedApps(context);
        for (MyAppInfo info :
                list) {
            if (iconPack != null) {
                // With a pack, the stored icon is passed as the fallback for packages the pack
                // does not cover. A new IconPack is built for each item.
                IconPackManager.IconPack pack = new IconPackManager.IconPack(iconPack, context);
                info.icon = pack.getDrawableIconForPackage(info.packageName, info.icon);
            } else {
                // Without a pack, the icon is reloaded from the activity named by the item's
                // package and class.
                PackageManager manager = context.getPackageManager();
                Intent i = new Intent();
                i.setComponent(new ComponentName(info.packageName, info.className));
                ResolveInfo res = manager.resolveActivity(i, 0);

                info.icon = res.loadIcon(manager);
            }
            db.update(info);
        }
    }

    //Generates assistive touch icon based of byte array
    public static Drawable genIcon(byte[] bytes, Context context) {
        // A null array gives null. decodeByteArray yields a null bitmap for data it cannot decode.
        if (bytes != null) {
            Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
            return new BitmapDrawable(context.getResources(), bitmap);
        } else
            return null;
    }

    public static Drawable genATIcon(Context context) {
        // With no saved icon the bundled drawable is used. Otherwise the base64 PNG saved by
        // savebytes is decoded.
        String base64String = Utils.getString(AT_ICON, null, context);
        if (base64String == null)
            return context.getResources().getDrawable(R.drawable.assistive_touch);
        else {
            return Utils.genIcon(Utils.getBytes(context, base64String), context);
        }
    }

    //Generates byte array based of assistive touch icon
    public static byte[] genBytes(Drawable icon) {
        // A null icon gives an empty array. A non-null icon must be a BitmapDrawable, or the cast
        // throws ClassCastException. PNG is lossless, so the quality value 100 has no effect.
        byte[] bytes = new byte[0];
        if (icon != null) {
            BitmapDrawable b = (BitmapDrawable) icon;
            Bitmap bit = b.getBitmap();
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            bit.compress(Bitmap.CompressFormat.PNG, 100, stream);
            bytes = stream.toByteArray();
        }
        return bytes;
    }

    /**
     * Parses appString as an intent URI and returns the icon of the activity it resolves to,
     * passed through the icon pack when one is set. A parse failure or an unresolved intent gives
     * null.
     */
    public static Drawable getDrawableForTarget(String appString, Context context) {
        Drawable drawable = null;
        Intent appIntent = null;
        try {
            appIntent = Intent.parseUri(appString, 0);
        } catch (URISyntaxException e) {
            e.printStackTrace();
        }

        String iconPack = Utils.getString(ICON_PACK, null, context);
        if (appIntent != null) {
            PackageManager packageManager = context.getPackageManager();
            ActivityInfo actInfo = appIntent.resolveActivityInfo(packageManager, PackageManager.GET_ACTIVITIES);
            if (actInfo != null) {
                if (iconPack != null) {
                    IconPackManager.IconPack pack = new IconPackManager.IconPack(iconPack, context);
                    drawable = pack.getDrawableIconForPackage(actInfo.packageName, actInfo.loadIcon(packageManager));
                } else
                    drawable = actInfo.loadIcon(packageManager);
            }
        }
        return drawable;
    }

    /**
     * Builds "label: shortcut name" from the shortcut-name extra of the parsed intent; for example
     * "Mail" and "Inbox" give "Mail: Inbox". A null label returns just the name. A missing name
     * returns the intent in URI form.
     */
    public static String getFriendlyShortcutName(String uri, String label) {
        Intent appIntent = null;
        try {
            appIntent = Intent.parseUri(uri, 0);
        } catch (URISyntaxException e) {
            e.printStackTrace();
        }
        String intentName = appIntent.getStringExtra(Intent.EXTRA_SHORTCUT_NAME);

        if (label != null && intentName != null) {
            return label + ": " + intentName;
        } else if (intentName == null) {
            return appIntent.toUri(0);
        }
        return intentName;
    }

    public static boolean isPro(final Context context) {
        // This is an exact match on the package name, while showComingSoon only checks that the
        // package name contains "pro".
        return context.getPackageName().equals("com.example.controlcenterpro");
    }

    //get Byte array from base64 string
    public static byte[] getBytes(Context context, String base64String) {
        // Decodes the string saved under AT_ICON, the one savebytes writes.
        return Base64.decode(Utils.getString(AT_ICON, null, context), Base64.DEFAULT);
    }

    //Save assistive touch icon in preferences as base64 string
    public static void savebytes(Context context, byte[] bytes) {
        // Base64.DEFAULT inserts line breaks, and decoding with Base64.DEFAULT in getBytes accepts
        // them.
        Utils.saveString(AT_ICON, Base64.encodeToString(bytes, Base64.DEFAULT), context);
    }

    //Window flags for the overlay with key events enabled
    public static int enableKeyEvents() {
        // Leaves out FLAG_NOT_FOCUSABLE, so the overlay window can take focus and receive key
        // events. FLAG_NOT_TOUCH_MODAL still passes touches outside it to the windows behind.
        return (WindowManager.LayoutParams.FLAG_SPLIT_TOUCH |
                WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH |
                WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
    }


    public static int disableKeyEvents() {
        // Adds FLAG_NOT_FOCUSABLE, so key events go to the window behind the overlay, and
        // FLAG_TOUCHABLE_WHEN_WAKING.
        return (WindowManager.LayoutParams.FLAG_SPLIT_TOUCH |
                WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH |
                WindowManager.LayoutParams.FLAG_TOUCHABLE_WHEN_WAKING |
                WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL |
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
    }


    /**
     * The positive button opens the store listing for this package name with "pro" appended.
     */
    public static void showProAppDialog(final Context context) {
        AlertDialog.Builder dialog = new AlertDialog.Builder(context);
        dialog.setTitle(R.string.pro_app_dialog_title);
        dialog.setMessage(context.getString(R.string.pro_app_dialog_body));
        dialog.setPositiveButton("BUY NOW", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Utils.playstore(context, "pro");
                dialog.dismiss();
            }
        });
        dialog.setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    public static void showComingSoon(final Context context) {
        android.support.v7.app.AlertDialog.Builder dialog = new android.support.v7.app.AlertDialog.Builder(context);
        dialog.setTitle("Coming Soon...");
        // Any package name containing "pro" counts, which is a looser test than isPro.
        final boolean pro = context.getPackageName().contains("pro");
        dialog.setMessage(!(pro) ? "This feature is a work in progress. Please be patient, it'll be added in a " +
                "future update!\nTo speed up the process please support the developer by giving a " +
                "feedback on playstore or by buying the pro version of the app :)" : "This feature is a work in progress. Please be patience, will be added in a " +
                "future update!\nTo speed up the process please support the developer by giving a " +
                "feedback on playstore :)");
        dialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        // The buy button is only added for non-pro builds.
        if (!pro)
            dialog.setNegativeButton("BUY PRO", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Utils.playstore(context, "pro");
                    dialog.dismiss();
                }
            });
        dialog.setNeutralButton("RATE", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // This app's own listing: a pro package name already ends in "pro".
                Utils.playstore(context, "");
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    public static void playstore(Context context, String pro) {
        // The suffix is appended directly: package "a.b" with "pro" opens "a.bpro", and "" opens
        // this app itself.
        String packageName = context.getPackageName() + pro;
        Uri uri = Uri.parse("market://details?id=" + packageName);
        Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
        // NEW_TASK lets a non-activity context start the store. NO_HISTORY keeps the store out of
        // the back stack once the user leaves it.
        goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                Intent.FLAG_ACTIVITY_NEW_DOCUMENT |
                Intent.FLAG_ACTIVITY_MULTIPLE_TASK |
                Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(goToMarket);
        } catch (ActivityNotFoundException e) {
            context.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("http://play.google.com/store/apps/details?id=" + packageName)));
        }
    }

    /**
     * Same as playstore, but for any package name given by the caller.
     */
    public static void playstoreOpen(Context context, String packageName) {
        Uri uri = Uri.parse("market://details?id=" + packageName);
        Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
        goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                Intent.FLAG_ACTIVITY_NEW_DOCUMENT |
                Intent.FLAG_ACTIVITY_MULTIPLE_TASK |
                Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(goToMarket);
        } catch (ActivityNotFoundException e) {
            context.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("http://play.google.com/store/apps/details?id=" + packageName)));
        }
    }

    /**
     * Returns the icon of the package's first launcher activity and ignores any icon pack. The
     * stored icon is used when the package has no launcher activity.
     */
    public static Drawable getIconForApp(MyAppInfo info, Context context) {
        PackageManager packageManager = context.getPackageManager();
        Intent i = new Intent(Intent.ACTION_MAIN, null);
        i.addCategory(Intent.CATEGORY_LAUNCHER);
        List<ResolveInfo> availableActivities = packageManager.queryIntentActivities(i, PackageManager.GET_META_DATA);
        for (ResolveInfo resolveInfo :
                availableActivities) {
            if (info.packageName.equals(resolveInfo.activityInfo.packageName))
                return resolveInfo.loadIcon(packageManager);
        }
        return info.icon;
    }

    public static float getDensity(Context context) {
        return context.getResources().getDisplayMetrics().density;
    }

    public static int getDefaultIconSize(Context context) {
        // Converts 70 dp to pixels and truncates: density 3.0 gives 210, and density 2.625 gives
        // 183.75, which becomes 183.
        return (int) (70 * Utils.getDensity(context));
    }

    public static boolean hasPermissions(Context context, String... permissions) {
        // Below API 23, or with a null context or array, the method returns true without checking.
        // An empty array also returns true.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && context != null && permissions != null) {
            for (String permission : permissions) {
                if (ActivityCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
        }
        return true;
    }

    public static boolean hasUsageStatsPermission(Context context) {
        boolean granted = false;

        // From API 21 the usage-stats app op decides. At API 19 and below the result is true. API
        // 20 matches neither branch, so granted stays false.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            AppOpsManager appOps = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);

            int mode = appOps.checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS,
                    android.os.Process.myUid(), context.getPackageName());

            // Only MODE_ALLOWED counts. MODE_DEFAULT and the other modes count as not granted.
            granted = (mode == AppOpsManager.MODE_ALLOWED);
        } else if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
            granted = true;
        }

        return granted;
    }

    public static void requestUsageStatsPermission(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP &&
                !Utils.hasUsageStatsPermission(context)) {
            // Opens the usage-access settings screen; NEW_TASK lets a non-activity context start
            // it.
            context.startActivity(new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }
    }

    public static String getDeviceId(Context context) {
        // Returns 32 upper-case hex characters, the MD5 of the device's ANDROID_ID.
        return md5(Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID)).toUpperCase();
    }

    public static final String md5(final String s) {
        final String MD5 = "MD5";
        try {
            // Create MD5 Hash
            MessageDigest digest = java.security.MessageDigest
                    .getInstance(MD5);
            // String.getBytes uses the platform default charset.
            digest.update(s.getBytes());
            byte messageDigest[] = digest.digest();

            // Create Hex String
            StringBuffer hexString = new StringBuffer();
            for (int i = 0; i < messageDigest.length; i++) {
                // Masking with 0xFF turns a signed byte into 0..255, so -1 becomes "ff", and 10
                // becomes "a", which the loop pads to "0a".
                String h = Integer.toHexString(0xFF & messageDigest[i]);
                while (h.length() < 2)
                    h = "0" + h;
                hexString.append(h);
            }
            return hexString.toString();

        } catch (NoSuchAlgorithmException e) {
        }
        // Reached only when MD5 is unavailable.
        return "";
    }

    //WIFI
    public static boolean getWifiStatus(final Context context) {
        try {
            WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            // Any failure, including a missing service, is logged and reported as disabled.
            return wifiManager.isWifiEnabled();
        } catch (Exception e) {
            System.out.println(Utils.LOG + e.getMessage());
            return false;
        }
    }

    public static boolean setWifiStatus(final Context context, boolean state) {
        try {
            WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            // The boolean from setWifiEnabled is not checked, so true only means that no exception
            // was thrown.
            wifiManager.setWifiEnabled(state);

            return true;
        } catch (Exception e) {
            System.out.println(Utils.LOG + e.getMessage());
            return false;
        }
    }

    //BLUETOOTH
    public static boolean getBluetoothStatus() {
        try {
            // getDefaultAdapter returns null on devices without Bluetooth; the call on it then
            // throws, and the catch reports false.
            BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
            return bluetoothAdapter.isEnabled();
        } catch (Exception e) {
            System.out.println(Utils.LOG + e.getMessage());
            return false;
        }
    }

    public static boolean setBluetoothStatus(boolean state) {
        try {
            BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
            // enable and disable only start the change and return before it completes. True means
            // the request was made or no change was needed.
            if (state) {
                if (!bluetoothAdapter.isEnabled()) {
                    bluetoothAdapter.enable();
                }
            } else {
                if (bluetoothAdapter.isEnabled()) {
                    bluetoothAdapter.disable();
                }
            }

            return true;
        } catch (Exception e) {
            System.out.println(Utils.LOG + e.getMessage());
            return false;
        }
    }

    //Screen rotation

    public static boolean getOrientationState(final Context context) {
        try {
            // Auto-rotate is on only when the setting equals 1. A missing setting reads as 0.
            if (android.provider.Settings.System.getInt(context.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0) == 1) {
                return true;
            }
            return false;
        } catch (Exception e) {
            System.out.println(Utils.LOG + e.getMessage());
            return false;
        }
    }

    public static boolean setOrientationState(final Context context, boolean state) {
        try {
            // Writing system settings needs the write-settings grant. Without it the
            // SecurityException lands in the catch and false is returned.
            android.provider.Settings.System.putInt(context.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, state ? 1 : 0);
            return true;
        } catch (Exception e) {
            System.out.println(Utils.LOG + e.getMessage());
            return false;
        }
    }

    //Flash
    public static boolean getFlashState(final Context context) {
        // From API 23 the torch state is not queried. mTorchState is the last value set through
        // setFlashState, so changes made elsewhere are not seen.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return Utils.mTorchState;
        } else {
            try {
                // The camera held for the torch is asked directly; any other is released again.
                Camera camera = mCamera != null ? mCamera : Camera.open();
                Camera.Parameters p = camera.getParameters();
                if (camera != mCamera)
                    camera.release();
                // Parameters are read before the release, so p stays usable. A device with no
                // flash mode makes getFlashMode return null, the comparison throws, and the result
                // is false.
                return p.getFlashMode().equals(Camera.Parameters.FLASH_MODE_TORCH);
            } catch (Exception e) {
                System.out.println(Utils.LOG + e.getMessage());
                return false;
            }
        }
    }

    //True for on and false for off
    public static boolean setFlashState(final Context context, boolean state) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            try {
                CameraManager cameraManager = (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);
                // Always uses the first camera id. An empty id list throws, which is caught and
                // returns false.
                String cameraId = cameraManager.getCameraIdList()[0];
                cameraManager.setTorchMode(cameraId, state);
                // Updated only after setTorchMode succeeds, so a failed call leaves the previous
                // state.
                Utils.mTorchState = state;
                return true;
            } catch (Exception e) {
                System.out.println(Utils.LOG + e.getMessage());
                return false;
            }
        } else {
            try {
                // Before API 23 the torch mode only takes effect with a running preview. A
                // throwaway SurfaceTexture serves as the preview target. The camera stays held
                // while the torch is on and is released when it is turned off.
                if (mCamera == null)
                    mCamera = Camera.open();
                Camera.Parameters p = mCamera.getParameters();
                p.setFlashMode(state ? Camera.Parameters.FLASH_MODE_TORCH : Camera.Parameters.FLASH_MODE_OFF);
                mCamera.setParameters(p);
                if (state) {
                    mCamera.setPreviewTexture(new SurfaceTexture(0));
                    mCamera.startPreview();
                } else {
                    mCamera.stopPreview();
                    mCamera.release();
                    // Clearing the field makes the next call open a fresh camera.
                    mCamera = null;
                }
                return true;
            } catch (IOException | RuntimeException e) {
                System.out.println(Utils.LOG + e.getMessage());
                return false;
            }
        }
    }

    //Airplane Mode
    public static boolean getAirplaneState(final Context context) {
        try {
            // From API 17 the flag lives in Settings.Global, before that in Settings.System. Both
            // read 1 as on.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                if (Settings.Global.getInt(context.getContentResolver(),
                        Settings.Global.AIRPLANE_MODE_ON, 0) == 1)
                    return true;
                else
                    return false;
            } else {
                if (Settings.System.getInt(context.getContentResolver(),
                        Settings.System.AIRPLANE_MODE_ON, 0) == 1)
                    return true;
                else
                    return false;
            }
        } catch (Exception e) {
            System.out.println(Utils.LOG + e.getMessage());
            return false;
        }
    }

    public static boolean setAirplaneState(final Context context, boolean state) {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                // Writing Settings.Global needs a permission reserved for system apps, so from API
                // 17 this write throws and the catch below runs.
                Settings.Global.putInt(context.getContentResolver(),
                        Settings.Global.AIRPLANE_MODE_ON, state ? 1 : 0);
                return true;
            } else {
                Settings.System.putInt(context.getContentResolver(),
                        Settings.System.AIRPLANE_MODE_ON, state ? 1 : 0);
                return true;
            }
        } catch (Exception e) {
            System.out.println(Utils.LOG + e.getMessage());
            // On failure the matching settings screen opens so the user can switch the mode by
            // hand, and false is still returned.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
                try {
                    Intent intentAirplaneMode = new Intent(
                            Settings.ACTION_AIRPLANE_MODE_SETTINGS);
                    intentAirplaneMode.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intentAirplaneMode);
                } catch (ActivityNotFoundException er) {
                }

            } else {
                try {
                    Intent intent = new Intent(Settings.ACTION_WIRELESS_SETTINGS);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                } catch (Exception e1) {
                }
            }
            return false;
        }
    }

    //Music Player
    public static boolean isMusicPlaying(final Context context) {
        try {
            AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
            // Any failure is logged and reported as not playing.
            return audioManager.isMusicActive();
        } catch (Exception e) {
            System.out.println(Utils.LOG + e.getMessage());
            return false;
        }
    }

    /**
     * key is a KeyEvent key code, such as KEYCODE_MEDIA_NEXT. A down event and then an up event
     * are dispatched, as a full press. Below API 19 nothing is sent and the result is false.
     */
    public static boolean MPControls(final Context context, int key) {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
                long eventtime = SystemClock.uptimeMillis();

                KeyEvent downEvent = new KeyEvent(eventtime, eventtime, KeyEvent.ACTION_DOWN, key, 0);
                audioManager.dispatchMediaKeyEvent(downEvent);

                // changeAction copies the down event with the same times and only the action
                // changed.
                KeyEvent upEvent = KeyEvent.changeAction(downEvent, KeyEvent.ACTION_UP);
                audioManager.dispatchMediaKeyEvent(upEvent);
                return true;
            }
        } catch (Exception e) {
            System.out.println(Utils.LOG + e.getMessage());
        }
        return false;
    }


    /**
     * Scans every music row and returns the art of the first row whose album and title both equal
     * the arguments. No match, no art, or any exception gives null, and a null argument also ends
     * in the catch.
     */
    public static Bitmap getAlbumArt(final Context context, String mAlbum, String mTrack) {
        try {
            Uri uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
            final String[] cursor_cols = {MediaStore.Audio.Media._ID,
                    MediaStore.Audio.Media.ARTIST,
                    MediaStore.Audio.Media.ALBUM,
                    MediaStore.Audio.Media.TITLE,
                    MediaStore.Audio.Media.DATA,
                    MediaStore.Audio.Media.ALBUM_ID,
                    MediaStore.Audio.Media.DURATION};
            String where = MediaStore.Audio.Media.IS_MUSIC + "=1";
            Cursor cursor = context.getContentResolver().query(uri, cursor_cols, where, null, null);
            while (cursor.moveToNext()) {
                cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.ARTIST));
                String album = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.ALBUM));
                String track = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.TITLE));
                cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DATA));
                Long albumId = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.ALBUM_ID));
                cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DURATION));
                if (mAlbum.equals(album) && mTrack.equals(track)) {
                    final Uri sArtworkUri = Uri.parse("content://media/external/audio/albumart");
                    final Uri albumArtUri = ContentUris.withAppendedId(sArtworkUri, albumId);
                    Bitmap bitmap;
                    try {
                        bitmap = MediaStore.Images.Media.getBitmap(context.getContentResolver(), albumArtUri);
                        cursor.close();
                        return bitmap;
                    } catch (FileNotFoundException e) {
                        BitmapFactory.decodeResource(context.getResources(), R.drawable.facebook);
                    } catch (IOException e) {
                    }
                }
            }
            cursor.close();
        } catch (Exception e) {
            System.out.println(Utils.LOG + e.getMessage());
        }
        return null;
    }

    public static void musicPlayers(Context context) {
        // Opens whatever app handles the music-player action. With no handler,
        // ActivityNotFoundException reaches the caller.
        Intent intent = new Intent("android.intent.action.MUSIC_PLAYER");
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    //Volume control
    public static int getVolume(final Context context) {
        try {
            AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
            // Returns the music stream's current index, from 0 to getMaxVolume; a failure gives 0.
            return audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        } catch (Exception e) {
            System.out.println(Utils.LOG + e.getMessage());
            return 0;
        }
    }

    public static void setVolume(final Context context, int volume) {
        try {
            AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
            // Flag 0 changes the volume without showing the system volume UI or playing a sound.
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volume, 0);
        } catch (Exception e) {
            System.out.println(Utils.LOG + e.getMessage());
        }
    }

    public static int getMaxVolume(final Context context) {
        try {
            AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
            return audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        } catch (Exception e) {
            System.out.println(Utils.LOG + e.getMessage());
        }
        return 0;
    }


    public static void simulateKeyPress(final Context context) {
        // Starts the home screen, the same result as pressing Home. The first attempt has no
        // NEW_TASK flag, so from a non-activity context it throws and the retry adds the flag.
        try {
            Intent i = new Intent(Intent.ACTION_MAIN);
            i.addCategory(Intent.CATEGORY_HOME);
            context.startActivity(i);
        } catch (Exception e) {
            try {
                Intent i = new Intent(Intent.ACTION_MAIN);
                i.addCategory(Intent.CATEGORY_HOME);
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(i);
            } catch (Exception er) {
            }
        }
    }

    //Dimensions

    public static int getDisplayHeight(final Context context) {
        // Pixel size from the current resources, which changes with orientation.
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return metrics.heightPixels;
    }

    public static int getDisplayWidth(final Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return metrics.widthPixels;
    }

    /**
     * Returns a random pair of color resource ids: index 0 holds the main color and index 1 its
     * status-bar variant. These are resource ids, so they must be resolved before use. nextInt(19)
     * picks each of the 19 pairs with equal chance.
     */
    public static int[] getColor() {
        List<Pair<Integer, Integer>> list = new ArrayList<>();
        list.add(new Pair<>(R.color.red, R.color.red_status));
        list.add(new Pair<>(R.color.pink, R.color.pink_status));
        list.add(new Pair<>(R.color.purple, R.color.purple_status));
        list.add(new Pair<>(R.color.deep_purple, R.color.deep_purple_status));
        list.add(new Pair<>(R.color.indigo, R.color.indigo_status));
        list.add(new Pair<>(R.color.blue, R.color.blue_status));
        list.add(new Pair<>(R.color.light_blue, R.color.light_blue_status));
        list.add(new Pair<>(R.color.cyan, R.color.cyan_status));
        list.add(new Pair<>(R.color.teal, R.color.teal_status));
        list.add(new Pair<>(R.color.green, R.color.green_status));
        list.add(new Pair<>(R.color.light_green, R.color.light_green_status));
        list.add(new Pair<>(R.color.lime, R.color.lime_status));
        list.add(new Pair<>(R.color.yellow, R.color.yellow_status));
        list.add(new Pair<>(R.color.amber, R.color.amber_status));
        list.add(new Pair<>(R.color.orange, R.color.orange_status));
        list.add(new Pair<>(R.color.deep_orange, R.color.deep_orange_status));
        list.add(new Pair<>(R.color.brown, R.color.brown_status));
        list.add(new Pair<>(R.color.grey, R.color.grey_status));
        list.add(new Pair<>(R.color.blue_grey, R.color.blue_grey_status));
        int[] colors = new int[2];
        Pair<Integer, Integer> pair = list.get(new Random().nextInt(list.size()));
        colors[0] = pair.first;
        colors[1] = pair.second;
        return colors;
    }

    //Music Player Params
    public static final String MP_SERVICE_CMD = "com.kodarkooperativet.blackplayerex";

    /**
     * The string constants that follow are player command names.
     */
    public static final String MP_CMD_NAME = "command";

    public static final String MP_TOGGLEPAUSE = "togglepause";

    public static final String MP_STOP = "stop";

    public static final String MP_PLAY = "play";

    public static final String MP_PAUSE = "pause";

    public static final String MP_PREVIOUS = "previous";

    public static final String MP_NEXT = "next";

    /**
     * Album-art display settings, each key followed by its default.
     */
    public static String MP_ALBUM_ART_BIG = "albumArtBig";

    public static boolean DEFAULT_MP_ALBUM_ART_BIG = true;

    public static String MP_ALBUM_ART_SCALING = "artScaling";

    public static int DEFAULT_MP_AA_SCALING = 5;

    public static String MP_ALBUM_ART_RADIUS = "artRadius";

    public static int DEFAULT_MP_AA_RADIUS = 75;

    /**
     * Evaluates to 60000.
     */
    public static final int AD_REFRESH_RATE = 60 * 1000;
}
