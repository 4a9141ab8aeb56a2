/*
 * Shows the user's saved apps from Utils.getAllinDB in a vertical drag-to-reorder list and saves
 * the new order when a drag ends. The customize dialog lets the user rename an entry and change
 * its icon. The icon can go back to the default, come from a picked and cropped picture, or come
 * from an installed icon pack. Icon packs and their icons load in AsyncTasks. Static methods and
 * both tasks share state with the fragment instance through static fields. The fragment sets these
 * fields in onCreateView and clears them in onDestroy, so the static helpers only work while a
 * view exists.
 */
package com.dorvovex.controlcenter.Fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.camera.CropImageIntentBuilder;
import com.hanks.library.AnimateCheckBox;
import com.woxthebox.draglistview.DragItem;
import com.woxthebox.draglistview.DragListView;
import com.dorvovex.controlcenter.Adapter.AppsReorderAdapter;
import com.dorvovex.controlcenter.DataTypes.MyAppInfo;
import com.dorvovex.controlcenter.Elements.IconPackManager;
import com.dorvovex.controlcenter.Elements.MySwipeRefreshLayout;
import com.dorvovex.controlcenter.R;
import com.dorvovex.controlcenter.Tools.Utils;

import fr.castorflex.android.circularprogressbar.CircularProgressBar;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class SortAppsFragment extends Fragment implements
    DragListView.DragListListener, SwipeRefreshLayout.OnRefreshListener {

  /**
   * onActivityResult tells the two results apart by these request codes: the gallery pick comes
   * first and then the crop step.
   */
  private static int REQUEST_PICTURE = 1;
  private static int REQUEST_CROP_PICTURE = 2;

  /**
   * Static so that the static helpers can reach it; updateList replaces the whole reference with a
   * fresh load, and onDestroy sets it to null.
   */
  private static List<MyAppInfo> list = new ArrayList<>();
  private static AppsReorderAdapter listAdapter;

  /**
   * Set in onCreateView and read by onActivityResult and by getIcons.doInBackground, which use it
   * rather than a context passed in.
   */
  private static Context mContext;
  private DragListView mDragListView;
  private View view;
  private MySwipeRefreshLayout mySwipeRefreshLayout;
  /**
   * Shared by both tasks: each onPreExecute points it at the progress bar of the dialog it has
   * just built, and each onPostExecute stops whichever bar the field holds at that moment.
   */
  private static CircularProgressBar circularProgressBar;
  private static FragmentActivity activity;

  static RecyclerView iconsList;
  static RecyclerView.Adapter<ViewHolder> allIconsAdapter;
  static ListView iconPacks;
  static ArrayAdapter<MyAppInfo> iconPacksAdapter;
  static List<MyAppInfo> allIconPacks;

  /**
   * Holds the entry whose picture is being chosen, because the picked image arrives later in a
   * separate callback; onActivityResult reads it once the crop is done.
   */
  private static MyAppInfo myAppInfo;

  @Override
  public void onCreate(Bundle savedInstanceState) {

    super.onCreate(savedInstanceState);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
      @Nullable Bundle savedInstanceState) {
    // The order matters: setupRefreshLayout uses the DragListView found by setupViews, and the
    // list must be loaded before setupListRecyclerView hands it to the adapter.
    view = inflater.inflate(R.layout.list_layout, container, false);
    activity = getActivity();
    mContext = getContext();
    setupViews();
    setupRefreshLayout();
    list = Utils.getAllinDB(getContext());
    setupListRecyclerView();

    return view;
  }

  private void setupViews() {
    mDragListView = (DragListView) view.findViewById(R.id.drag_list_view);
    mySwipeRefreshLayout = (MySwipeRefreshLayout) view.findViewById(R.id.swiperefresh);
    mDragListView.getRecyclerView().setVerticalScrollBarEnabled(true);
    mDragListView.setDragListListener(this);
  }

  private void setupRefreshLayout() {
    mySwipeRefreshLayout.setScrollingView(mDragListView.getRecyclerView());
    mySwipeRefreshLayout.setOnRefreshListener(this);
  }

  private void setupListRecyclerView() {
    mDragListView.setLayoutManager(new LinearLayoutManager(getContext()));
    listAdapter = new AppsReorderAdapter(getContext(), list, R.layout.reorder_list_item, R.id.app_order,
        false);
    mDragListView.setAdapter(listAdapter, true);
    // Items can only move up or down the list.
    mDragListView.setCanDragHorizontally(false);
    // Replaces the default floating view with MyDragItem, which copies the touched row.
    mDragListView.setCustomDragItem(new MyDragItem(getContext(), R.layout.reorder_list_item));

  }

  /**
   * Removes the entry from storage, then from the in-memory list, then redraws. It must only be
   * called while the view exists, because listAdapter is null before onCreateView and after
   * onDestroy.
   */
  public static void removeItem(MyAppInfo info, Context context) {
    Utils.removeItem(info, context);

    list.remove(info);
    listAdapter.notifyDataSetChanged();
  }

  /**
   * Builds the floating view for a drag by copying the name text and icon drawable from the row
   * being dragged into a fresh row of the same layout.
   */
  private static class MyDragItem extends DragItem {
    public MyDragItem(Context context, int layoutId) {
      super(context, layoutId);
    }

    @Override
    public void onBindDragView(View clickedView, View dragView) {
      CharSequence text = ((TextView) clickedView.findViewById(R.id.app_name)).getText();
      Drawable icon = ((ImageView) clickedView.findViewById(R.id.app_icon)).getDrawable();
      ((TextView) dragView.findViewById(R.id.app_name)).setText(text);
      ((ImageView) dragView.findViewById(R.id.app_icon)).setImageDrawable(icon);
      // Gives the floating copy the list-item background colour.
      dragView.setBackgroundColor(dragView.getResources().getColor(R.color.list_item_background));
    }

  }

  @Override
  public void onItemDragStarted(int position) {
    // Turns pull-to-refresh off during a drag so a downward drag is not taken as a refresh
    // gesture; onItemDragEnded turns it back on.
    mySwipeRefreshLayout.setEnabled(false);
  }

  @Override
  public void onItemDragging(int itemPosition, float x, float y) {

  }

  @Override
  public void onItemDragEnded(int fromPosition, int toPosition) {
    mySwipeRefreshLayout.setEnabled(true);
    // This local list shadows the static field. The adapter's list, already in its new order, goes
    // through Utils.updateOrder and is then saved; the static field is not reassigned here.
    List<MyAppInfo> list = mDragListView.getAdapter().getItemList();
    list = Utils.updateOrder(list);
    Utils.saveSelectedList(list, getContext());
  }

  @Override
  public void onRefresh() {
    // Keeps the refresh spinner visible for 2000 ms, then hides it and reloads the list from
    // storage, with the context taken now in case the fragment is detached by then.
    final Context context = getContext();
    mySwipeRefreshLayout.postDelayed(new Runnable() {
      @Override
      public void run() {
        mySwipeRefreshLayout.setRefreshing(false);
        updateList(context);
      }
    }, 2000);

  }

  @Override
  public void onResume() {
    super.onResume();
    // Reloads on each resume so that changes saved elsewhere show up.
    updateList(getContext());
  }

  /**
   * Always reloads from storage. The null check lets it run before the adapter exists or after
   * onDestroy, in which case only the static reference is updated.
   */
  private static void updateList(Context context) {
    list = Utils.getAllinDB(context);
    if (listAdapter != null) {
      listAdapter.setItemList(list);
      listAdapter.notifyDataSetChanged();
    }
  }

  /**
   * Shows the dialog and returns at once, before the user acts. The returned object is the same
   * info that was passed in, and the listeners change it later.
   */
  public static MyAppInfo customize(final MyAppInfo info, Context context) {
    View view = LayoutInflater.from(context).inflate(R.layout.customize, null, false);
    final EditText name;
    final ImageView icon;
    final Button ok, cancel;
    final AlertDialog dialog;

    name = (EditText) view.findViewById(R.id.app_name);
    icon = (ImageView) view.findViewById(R.id.app_icon);
    ok = (Button) view.findViewById(R.id.ok);
    cancel = (Button) view.findViewById(R.id.cancel);
    name.setText(info.label);
    icon.setImageDrawable(info.icon);
    // Not cancelable, so only OK with a non-blank name, Cancel, or a tap on the icon closes it.
    dialog = new AlertDialog.Builder(context).setView(view).setCancelable(false).create();
    dialog.show();

    // A tap on the icon first saves a non-blank name without reloading the list, then opens the
    // icon picker. Any exception from the picker is swallowed, and the dialog closes either way.
    icon.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        if (!name.getText().toString().trim().isEmpty()) {
          info.label = name.getText().toString().trim();
          Utils.updateItem(info, context);
        }
        try {
          customIconPicker(info, v.getContext());
        } catch (Exception e) {

        }
        dialog.dismiss();
      }
    });

    ok.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Names are trimmed before the check and the save, so "  Mail " is stored as "Mail". A
        // name of only spaces shows a toast and keeps the dialog open.
        if (!name.getText().toString().trim().isEmpty()) {
          info.label = name.getText().toString().trim();
          Utils.updateItem(info, context);
          updateList(context);
          dialog.dismiss();
        } else
          Utils.showToast(v.getContext().getString(R.string.edit_app_error_toast), v.getContext());
      }
    });

    cancel.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        dialog.dismiss();
      }
    });

    return info;
  }

  /**
   * Lets the user pick the default icon, a picture or an icon from an icon pack
   */
  private static void customIconPicker(final MyAppInfo info, final Context context) {

    // The order of the array fixes the indexes in the switch below: 0 is the default icon, 1 is a
    // picture and 2 is an icon pack.
    String[] items = new String[]{context.getString(R.string.customize_default_icon),
        context.getString(R.string.customize_select_pic), context.getString(R.string.customize_select_pack)};
    AlertDialog.Builder dialog = new AlertDialog.Builder(context);

    dialog.setItems(items, new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialog, int which) {

        switch (which) {
          case 0:
            defaultIcon(info, context);
            break;
          case 1:
            // Uses the static activity field, which exists only between onCreateView and
            // onDestroy.
            selectPic(info, getActivityForStatic());
            break;
          case 2:
            // Loads the installed packs in the background, and a chosen pack then starts getIcons.
            new getIconPacks().execute(info, context);
            break;
          default:
            break;
        }
        dialog.dismiss();
      }

    });
    dialog.show();

  }

  /**
   * Puts back the icon that Utils.getIconForApp returns, saves it, reloads the list and sets the
   * CUSTOMIZED flag, as the other two icon paths also do.
   */
  private static void defaultIcon(MyAppInfo info, Context context) {
    info.icon = Utils.getIconForApp(info, context);
    Utils.updateItem(info, context);
    updateList(context);
    Utils.saveBoolean(Utils.CUSTOMIZED, true, context);
  }

  private static void selectPic(MyAppInfo info, FragmentActivity activity) {
    // Stored in a static field so that onActivityResult can find the entry after the picker
    // returns.
    myAppInfo = info;
    activity.startActivityForResult(getPickImageIntent(), REQUEST_PICTURE);
  }

  public static FragmentActivity getActivityForStatic() {
    return activity;
  }

  /**
   * Shows a chooser of the pack labels, or a message dialog when the list has no entry after the
   * first. Exceptions while building the chooser are swallowed.
   */
  private static void preparePacks(MyAppInfo info, List<MyAppInfo> list, Context context) {
    // the first entry of the list is skipped, icon packs start at the second position
    if (list.size() > 1) {
      try {
        String[] items = new String[list.size() - 1];
        items[0] = context.getString(R.string.customize_no_packs);
        for (int i = 1; i < list.size(); i++) {
          items[i - 1] = list.get(i).label;
        }
        AlertDialog.Builder dialog = new AlertDialog.Builder(context);
        dialog.setItems(items, new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int which) {
            // Adds one to the tapped index to undo the skipped first entry, so tap 0 opens list
            // entry 1.
            new getIcons().execute(list.get(which + 1).packageName, info, context);
            dialog.dismiss();
          }
        });
        dialog.show();
      } catch (Exception e) {

      }
    } else {
      AlertDialog.Builder dialog = new AlertDialog.Builder(context);
      dialog.setTitle("No Icon packs found!");
      dialog.setMessage("There are no icon packs installed on your phone currently. Please install them from Play Store!");
      dialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
          dialog.dismiss();
        }
      });
      dialog.show();
    }

  }

  /*
   * The image picker intent
   */

  public static Intent getPickImageIntent() {
    // Asks for any image through ACTION_GET_CONTENT, wrapped in a system chooser so that the user
    // picks the source app.
    Intent intent = new Intent();
    intent.setType("image/*");
    intent.setAction(Intent.ACTION_GET_CONTENT);
    return Intent.createChooser(intent, "Select picture");
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // One file with a fixed name in internal storage is both the crop output and the file read
    // back, so each new crop overwrites the last one.
    File croppedImageFile = new File(getContext().getFilesDir(), "controlcenter.jpg");

    if (requestCode == REQUEST_PICTURE && resultCode == Activity.RESULT_OK) {

      Uri croppedImage = Uri.fromFile(croppedImageFile);

      // Asks the crop activity for a 200 by 200 pixel result written to the file above; the
      // outline colour is an ARGB int.
      CropImageIntentBuilder cropImage = new CropImageIntentBuilder(200, 200, croppedImage);
      cropImage.setOutlineColor(0xFF03A9F4);
      // The URI of the picked image, from the pick result, becomes the crop source.
      cropImage.setSourceImage(data.getData());

      startActivityForResult(cropImage.getIntent(getContext()), REQUEST_CROP_PICTURE);
    } else if (requestCode == REQUEST_CROP_PICTURE && resultCode == Activity.RESULT_OK) {

      // Both fields are cleared in onDestroy, so a crop result that arrives after that point is
      // ignored.
      if (myAppInfo != null && mContext != null) {
        myAppInfo.icon = new BitmapDrawable(mContext.getResources(),
            BitmapFactory.decodeFile(croppedImageFile.getAbsolutePath()));
        Utils.updateItem(myAppInfo, mContext);
        updateList(mContext);
        Utils.saveBoolean(Utils.CUSTOMIZED, true, mContext);
      }
    }
  }

  /**
   * Loads every drawable of one icon pack off the main thread and shows them in a four-column
   * grid; a tap on one assigns it to the entry and saves it.
   */
  public static class getIcons extends AsyncTask<List<Drawable>, Void, List<Drawable>> {

    String iconPack;
    MyAppInfo info;
    Context context;
    AlertDialog dialog;
    ImageView cancel;

    /**
     * Stores the arguments in fields and then starts the task with an empty array, which
     * doInBackground ignores. Each AsyncTask runs only once, so callers create a new getIcons each
     * time.
     */
    public void execute(String packageName, MyAppInfo info, Context context) {
      this.iconPack = packageName;
      this.info = info;
      this.context = context;
      execute(new List[]{});
    }

    @Override
    protected void onPreExecute() {
      super.onPreExecute();
      View view = LayoutInflater.from(context).inflate(R.layout.icon_selector_list, null, false);
      dialog = new AlertDialog.Builder(context).setView(view).setCancelable(false).create();
      iconsList = (RecyclerView) view.findViewById(R.id.icon_list);
      cancel = (ImageView) view.findViewById(R.id.close);
      // The close button stays hidden until the icons load, and since the dialog is not cancelable
      // it cannot be closed during loading.
      cancel.setVisibility(View.GONE);
      RecyclerView.LayoutManager grid = new GridLayoutManager(context, 4, GridLayoutManager.VERTICAL, false);
      iconsList.setLayoutManager(grid);
      circularProgressBar = (CircularProgressBar) view.findViewById(R.id.progress);
      dialog.show();
    }

    @Override
    protected List<Drawable> doInBackground(List<Drawable>... l) {
      // Passes the static mContext, not this task's context field.
      return new IconPackManager.IconPack(iconPack, mContext).getAllIcons();
    }

    @Override
    protected void onPostExecute(final List<Drawable> iconList) {
      // Once loading finishes, stops and hides the spinner and shows the close button.
      circularProgressBar.progressiveStop();
      circularProgressBar.setVisibility(View.INVISIBLE);
      cancel.setVisibility(View.VISIBLE);
      cancel.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          dialog.dismiss();
        }
      });
      // The adapter reads the loaded list directly, so the grid has one cell per returned
      // drawable.
      allIconsAdapter = new RecyclerView.Adapter<ViewHolder>() {
        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
          View v = LayoutInflater.from(context).inflate(R.layout.icon_selector_list_item, parent, false);
          return new ViewHolder(v);
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, final int position) {
          holder.icon.setImageDrawable(getItem(position));
          holder.icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
              // Uses the position captured at bind time to pick the drawable, then saves, reloads
              // and sets the CUSTOMIZED flag before closing the grid dialog.
              info.icon = getItem(position);
              Utils.updateItem(info, v.getContext());
              updateList(v.getContext());
              Utils.saveBoolean(Utils.CUSTOMIZED, true, v.getContext());
              if (dialog != null)
                dialog.dismiss();
            }
          });
        }

        @Override
        public int getItemCount() {
          return iconList.size();
        }

        public Drawable getItem(int position) {
          return iconList.get(position);
        }
      };
      iconsList.setAdapter(allIconsAdapter);
    }
  }

  /**
   * Holds the single icon view of a grid cell.
   */
  static class ViewHolder extends RecyclerView.ViewHolder {
    private ImageView icon;

    public ViewHolder(View itemView) {
      super(itemView);
      icon = (ImageView) itemView.findViewById(R.id.icon);
    }
  }

  /**
   * Lists the installed icon packs after skipping the first entry returned by IconPackManager;
   * picking one starts getIcons for that pack.
   */
  public static class getIconPacks extends AsyncTask<List<MyAppInfo>, Void, List<MyAppInfo>> {

    MyAppInfo info;
    Context context;
    AlertDialog dialog;
    TextView msg;

    public void execute(MyAppInfo info, Context context) {
      this.info = info;
      this.context = context;
      execute(new List[]{});
    }

    @Override
    protected void onPreExecute() {
      super.onPreExecute();
      View view = LayoutInflater.from(context).inflate(R.layout.customize_iconpacklist, null, false);
      dialog = new AlertDialog.Builder(context).setView(view).setCancelable(true).create();
      iconPacks = (ListView) view.findViewById(R.id.list);
      circularProgressBar = (CircularProgressBar) view.findViewById(R.id.progress);
      msg = (TextView) view.findViewById(R.id.msg);
      msg.setVisibility(View.GONE);
      dialog.show();
    }

    @Override
    protected List<MyAppInfo> doInBackground(List<MyAppInfo>... l) {
      // The result is cached in a static field, so later pickers reuse it until onDestroy clears
      // it.
      if (allIconPacks == null) {
        allIconPacks = new IconPackManager().getIconPacks(context);
      }
      return allIconPacks;
    }

    @Override
    protected void onPostExecute(List<MyAppInfo> myAppInfos) {
      circularProgressBar.progressiveStop();
      circularProgressBar.setVisibility(View.INVISIBLE);
      // More than one entry is needed because the first is dropped; for example, 3 entries list 2
      // packs, and 1 entry shows the message.
      if (myAppInfos.size() > 1) {
        final List<MyAppInfo> list = new ArrayList<>();
        for (int i = 1; i < myAppInfos.size(); i++) {
          list.add(myAppInfos.get(i));
        }
        // The resource id is -1 because getView is overridden and inflates its own row layout.
        iconPacksAdapter = new ArrayAdapter<MyAppInfo>(context, -1, list) {
          @Override
          public int getCount() {
            return list.size();
          }

          @Nullable
          @Override
          public MyAppInfo getItem(int position) {
            return list.get(position);
          }

          @Override
          public
          @NonNull
          View getView(int position, View convertView, ViewGroup parent) {
            View view = LayoutInflater.from(context).inflate(R.layout.app_list_item, parent, false);
            TextView name = (TextView) view.findViewById(R.id.app_name);
            ImageView icon = (ImageView) view.findViewById(R.id.app_icon);
            AnimateCheckBox checkBox = (AnimateCheckBox) view.findViewById(R.id.app_checkbox);
            checkBox.setVisibility(View.GONE);
            name.setText(getItem(position).label);
            icon.setImageDrawable(getItem(position).icon);
            return view;
          }
        };
        iconPacks.setAdapter(iconPacksAdapter);
        iconPacks.setOnItemClickListener(new AdapterView.OnItemClickListener() {
          @Override
          public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The position indexes the already filtered list, so no +1 offset is needed here.
            new getIcons().execute(list.get(position).packageName, info, context);
            dialog.dismiss();
          }
        });
      } else {
        // With no packs, hides the list and shows the message view.
        iconPacks.setVisibility(View.GONE);
        msg.setVisibility(View.VISIBLE);
      }
    }
  }

  @Override
  public void onDestroy() {
    // Clears every static field so that none keeps the destroyed activity, its context or its
    // views reachable; static helpers called after this see nulls.
    list = null;
    listAdapter = null;
    activity = null;
    mContext = null;

    iconPacks = null;
    allIconPacks = null;
    iconPacksAdapter = null;

    iconsList = null;
    allIconsAdapter = null;
    circularProgressBar = null;
    myAppInfo = null;
    super.onDestroy();
  }
}
