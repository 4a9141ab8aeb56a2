package com.dorvovex.controlcenter.Tools;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * Lets the user pick a shortcut (through an app's create-shortcut activity) or a plain app with
 * the system activity picker, and hands the result back as an intent URI. The parent activity
 * must pass its onActivityResult calls on to this helper.
 */
public class ShortcutPickHelper {

    public interface OnPickListener {
        void shortcutPicked(String uri, String friendlyName, boolean isApplication);
    }

    // Picker entry that opens the application list instead of a create-shortcut activity
    private static final String APPLICATIONS = "Applications";

    /**
     * The parent forwards every result here, so these codes must not match request codes the
     * parent uses itself.
     */
    private static final int REQUEST_PICK_SHORTCUT = 1001;
    private static final int REQUEST_PICK_APPLICATION = 1002;
    private static final int REQUEST_CREATE_SHORTCUT = 1003;

    private final Activity mParent;
    private final OnPickListener mListener;
    // The create-shortcut activity last started, whose label prefixes the shortcut name
    private ComponentName mShortcutProvider;

    public ShortcutPickHelper(Activity parent, OnPickListener listener) {
        mParent = parent;
        mListener = listener;
    }

    /**
     * Opens the picker. names and icons are extra entries shown above the create-shortcut
     * activities (icons may be null, or must match names one to one); an "Applications" entry is
     * always added. A title of 0 keeps the picker's default title. With appsOnly the application
     * list is opened straight away.
     */
    public void pickShortcut(String[] names, Intent.ShortcutIconResource[] icons, int title,
                             boolean appsOnly) {
        if (appsOnly) {
            pickApplication(title);
            return;
        }
        ArrayList<String> shortcutNames = new ArrayList<>();
        ArrayList<Parcelable> shortcutIcons = new ArrayList<>();
        Intent.ShortcutIconResource defaultIcon = Intent.ShortcutIconResource.fromContext(mParent,
                android.R.drawable.sym_def_app_icon);
        if (names != null) {
            for (int i = 0; i < names.length; i++) {
                shortcutNames.add(names[i]);
                // Icons are kept the same length as names because the picker pairs them by index.
                // A missing or null icon gets the default app icon.
                shortcutIcons.add(icons != null && i < icons.length && icons[i] != null
                        ? icons[i] : defaultIcon);
            }
        }
        // The Applications entry always comes last, after the caller's names.
        shortcutNames.add(APPLICATIONS);
        shortcutIcons.add(defaultIcon);

        Intent pickIntent = new Intent(Intent.ACTION_PICK_ACTIVITY);
        // The picker lists the activities that answer ACTION_CREATE_SHORTCUT.
        pickIntent.putExtra(Intent.EXTRA_INTENT, new Intent(Intent.ACTION_CREATE_SHORTCUT));
        if (title != 0)
            pickIntent.putExtra(Intent.EXTRA_TITLE, mParent.getText(title));
        pickIntent.putStringArrayListExtra(Intent.EXTRA_SHORTCUT_NAME, shortcutNames);
        pickIntent.putParcelableArrayListExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, shortcutIcons);
        start(pickIntent, REQUEST_PICK_SHORTCUT);
    }

    /**
     * Call from the parent's onActivityResult. Cancelled picks and other request codes are ignored.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A missing data intent is ignored just like a cancel, so the listener is not called.
        if (resultCode != Activity.RESULT_OK || data == null)
            return;
        switch (requestCode) {
            case REQUEST_PICK_SHORTCUT:
                processPick(data);
                break;
            case REQUEST_PICK_APPLICATION:
                completeApplication(data);
                break;
            case REQUEST_CREATE_SHORTCUT:
                completeShortcut(data);
                break;
        }
    }

    // The picked entry is either an extra name entry or a create-shortcut activity
    private void processPick(Intent data) {
        // An extra name entry comes back without a component and with its name in
        // EXTRA_SHORTCUT_NAME. A picked activity comes back with its component set.
        if (data.getComponent() == null) {
            if (APPLICATIONS.equals(data.getStringExtra(Intent.EXTRA_SHORTCUT_NAME))) {
                // Title 0 is passed, so the application list shows the default title, not the
                // caller's.
                pickApplication(0);
            } else {
                // One of the caller's own names: handed back as is, named by its shortcut name
                String uri = data.toUri(0);
                mListener.shortcutPicked(uri, Utils.getFriendlyShortcutName(uri, null), false);
            }
        } else {
            // Stored before starting so completeShortcut can add the provider's label. It is kept
            // until the next pick.
            mShortcutProvider = data.getComponent();
            start(data, REQUEST_CREATE_SHORTCUT);
        }
    }

    private void pickApplication(int title) {
        // Only launcher activities, meaning apps a user can open, are offered.
        Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
        mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        Intent pickIntent = new Intent(Intent.ACTION_PICK_ACTIVITY);
        pickIntent.putExtra(Intent.EXTRA_INTENT, mainIntent);
        if (title != 0)
            pickIntent.putExtra(Intent.EXTRA_TITLE, mParent.getText(title));
        start(pickIntent, REQUEST_PICK_APPLICATION);
    }

    /**
     * data is the app's launch intent. It has no shortcut name, so getFriendlyShortcutName would
     * give the URI back; the activity label is used as the name instead.
     */
    private void completeApplication(Intent data) {
        String uri = data.toUri(0);
        String label = getLabel(data);
        mListener.shortcutPicked(uri, label != null ? label
                : Utils.getFriendlyShortcutName(uri, null), true);
    }

    // The shortcut's name is kept on its intent, so the name reads "App label: shortcut name"
    private void completeShortcut(Intent data) {
        // With no shortcut intent in the result, the listener is never called.
        Intent intent = data.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
        if (intent == null)
            return;
        String name = data.getStringExtra(Intent.EXTRA_SHORTCUT_NAME);
        // A name the shortcut intent already carries is kept; the result's name only fills a gap.
        if (intent.getStringExtra(Intent.EXTRA_SHORTCUT_NAME) == null && name != null)
            intent.putExtra(Intent.EXTRA_SHORTCUT_NAME, name);

        String appLabel = null;
        // appLabel stays null when no provider was stored or it no longer resolves.
        if (mShortcutProvider != null)
            appLabel = getLabel(new Intent().setComponent(mShortcutProvider));
        String uri = intent.toUri(0);
        mListener.shortcutPicked(uri, Utils.getFriendlyShortcutName(uri, appLabel), false);
    }

    private String getLabel(Intent intent) {
        PackageManager pm = mParent.getPackageManager();
        ActivityInfo info = intent.resolveActivityInfo(pm, 0);
        // Null when no installed activity matches the intent.
        return info == null ? null : info.loadLabel(pm).toString();
    }

    private void start(Intent intent, int requestCode) {
        try {
            mParent.startActivityForResult(intent, requestCode);
        } catch (ActivityNotFoundException | SecurityException e) {
            Utils.printSysMsg(Utils.LOG + e.getMessage());
        }
    }
}
