package com.dorvovex.controlcenter.Elements;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.graphics.drawable.Drawable;
import android.util.Xml;

import com.dorvovex.controlcenter.DataTypes.MyAppInfo;
import com.dorvovex.controlcenter.R;
import com.dorvovex.controlcenter.Tools.Utils;

import org.xmlpull.v1.XmlPullParser;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Finds installed launcher icon packs and reads their appfilter to map apps to the pack's icons.
 */
public class IconPackManager {

    // Intent actions that icon packs declare for the launchers they support
    private static final String[] THEME_ACTIONS = {"org.adw.launcher.THEMES",
            "com.gau.go.launcherex.theme", "com.novalauncher.THEME", "com.teslacoilsw.launcher.THEME"};

    /**
     * Entry 0 is the default (no pack, null packageName, the app's own launcher icon); the rest are
     * the installed packs, one entry per package.
     */
    public List<MyAppInfo> getIconPacks(Context context) {
        List<MyAppInfo> packs = new ArrayList<>();
        packs.add(new MyAppInfo(null, null, "Default",
                context.getResources().getDrawable(R.mipmap.ic_launcher), 0, 0));

        PackageManager pm = context.getPackageManager();
        Set<String> seen = new HashSet<>();
        for (String action : THEME_ACTIONS) {
            try {
                List<ResolveInfo> infos = pm.queryIntentActivities(new Intent(action), 0);
                for (ResolveInfo info : infos) {
                    String packageName = info.activityInfo.packageName;
                    if (!seen.add(packageName))
                        continue;
                    ApplicationInfo appInfo = info.activityInfo.applicationInfo;
                    packs.add(new MyAppInfo(packageName, info.activityInfo.name,
                            pm.getApplicationLabel(appInfo).toString(),
                            pm.getApplicationIcon(appInfo), 0, packs.size()));
                }
            } catch (Exception e) {
                Utils.printSysMsg(Utils.LOG + e.getMessage());
            }
        }
        return packs;
    }

    /**
     * One icon pack. The appfilter is read on first use; a pack that fails to load gives the
     * fallback icon and an empty icon list.
     */
    public static class IconPack {

        private final String packageName;
        private final Context mContext;
        private Resources mResources;
        private boolean mLoaded;
        // "ComponentInfo{pkg/cls}" -> drawable name, first mapping wins
        private final Map<String, String> mComponents = new HashMap<>();
        // Every drawable name in appfilter order
        private final Set<String> mDrawables = new LinkedHashSet<>();

        public IconPack(String packageName, Context context) {
            this.packageName = packageName;
            this.mContext = context;
        }

        /**
         * The pack's icon for the app's launch activity, or defaultDrawable when the pack has none.
         */
        public Drawable getDrawableIconForPackage(String appPackageName, Drawable defaultDrawable) {
            load();
            if (mResources == null || appPackageName == null)
                return defaultDrawable;
            try {
                Intent launch = mContext.getPackageManager().getLaunchIntentForPackage(appPackageName);
                ComponentName cn = launch == null ? null : launch.getComponent();
                if (cn == null)
                    return defaultDrawable;
                String name = mComponents.get("ComponentInfo{" + cn.getPackageName() + "/"
                        + cn.getClassName() + "}");
                Drawable drawable = name == null ? null : loadDrawable(drawableId(name));
                return drawable != null ? drawable : defaultDrawable;
            } catch (Exception e) {
                Utils.printSysMsg(Utils.LOG + e.getMessage());
                return defaultDrawable;
            }
        }

        // Every distinct icon the appfilter names that the pack resolves, in appfilter order
        public List<Drawable> getAllIcons() {
            load();
            List<Drawable> icons = new ArrayList<>();
            if (mResources == null)
                return icons;
            Set<Integer> ids = new HashSet<>();
            for (String name : mDrawables) {
                int id = drawableId(name);
                if (id == 0 || !ids.add(id))
                    continue;
                Drawable drawable = loadDrawable(id);
                if (drawable != null)
                    icons.add(drawable);
            }
            return icons;
        }

        private int drawableId(String name) {
            return mResources.getIdentifier(name, "drawable", packageName);
        }

        // Null for id 0 or a drawable the pack cannot load
        private Drawable loadDrawable(int id) {
            try {
                return id == 0 ? null : mResources.getDrawable(id);
            } catch (Exception e) {
                Utils.printSysMsg(Utils.LOG + e.getMessage());
                return null;
            }
        }

        /**
         * Reads res/xml/appfilter, or else a raw or asset appfilter file.
         */
        private void load() {
            if (mLoaded)
                return;
            mLoaded = true;
            InputStream stream = null;
            XmlPullParser parser = null;
            try {
                Resources res = mContext.getPackageManager().getResourcesForApplication(packageName);
                int xmlId = res.getIdentifier("appfilter", "xml", packageName);
                if (xmlId > 0) {
                    parser = res.getXml(xmlId);
                } else {
                    int rawId = res.getIdentifier("appfilter", "raw", packageName);
                    stream = rawId > 0 ? res.openRawResource(rawId) : res.getAssets().open("appfilter.xml");
                    parser = Xml.newPullParser();
                    parser.setInput(stream, "utf-8");
                }
                parse(parser);
                mResources = res;
            } catch (Exception e) {
                Utils.printSysMsg(Utils.LOG + e.getMessage());
                mComponents.clear();
                mDrawables.clear();
            } finally {
                if (parser instanceof XmlResourceParser)
                    ((XmlResourceParser) parser).close();
                if (stream != null) {
                    try {
                        stream.close();
                    } catch (Exception ignored) {
                    }
                }
            }
        }

        // Collects <item component="ComponentInfo{pkg/cls}" drawable="name"/> entries
        private void parse(XmlPullParser parser) throws Exception {
            int type = parser.getEventType();
            while (type != XmlPullParser.END_DOCUMENT) {
                if (type == XmlPullParser.START_TAG && "item".equals(parser.getName())) {
                    String component = parser.getAttributeValue(null, "component");
                    String drawable = parser.getAttributeValue(null, "drawable");
                    if (component != null && drawable != null && !drawable.trim().isEmpty()) {
                        component = component.trim();
                        drawable = drawable.trim();
                        if (!mComponents.containsKey(component))
                            mComponents.put(component, drawable);
                        mDrawables.add(drawable);
                    }
                }
                type = parser.next();
            }
        }
    }
}
