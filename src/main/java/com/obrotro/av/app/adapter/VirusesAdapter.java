/*
 * Lists detected Virus entries, one row per app showing its label, its icon, the threat text and a
 * remove button. getView recycles rows through a holder in the tag and resolves the icon and label
 * from the PackageManager by the entry's package name. It stores that name in the button's tag.
 * The shared click listener reads the name back, saves it in preferences under
 * "package_uninstall_name" and opens the system uninstall screen for that package with request
 * code 555.
 */
package com.obrotro.av.app.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.v7.app.ActionBarActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.obrotro.av.app.PLApplication;
import com.obrotro.av.app.R;
import com.obrotro.av.app.model.Virus;

import java.util.ArrayList;

public class VirusesAdapter extends ArrayAdapter<Virus>
{
  private final Context mContext;
  private final int mLayoutRes;
  private ArrayList<Virus> mList;
  private final LayoutInflater mInflater;

  public VirusesAdapter(Context context, int layoutResourceId, ArrayList<Virus> data)
  {
    super(context, layoutResourceId, data);
    mContext = context;
    mLayoutRes = layoutResourceId;
    mList = data;
    mInflater = (LayoutInflater) context
        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent)
  {

    View row = convertView;
    VirusListItem holder = null;
    if (row == null)
    {
      holder = new VirusListItem();
      row = mInflater.inflate(mLayoutRes, parent, false);
      holder.title = (TextView) row.findViewById(R.id.text_virus_app_name);
      holder.subtitle = (TextView) row.findViewById(R.id.text_virus_name);
      holder.icon = (ImageView) row.findViewById(R.id.imageView);
      holder.button = (Button) row.findViewById(R.id.button_remove);

      row.setTag(holder);
    }
    else
    {
      holder = (VirusListItem) row.getTag();

    }

    Virus item = mList.get(position);
    holder.subtitle.setText(item.getThreats());
    // The package name travels in the button's tag, so one listener serves every row. It is reset
    // on each bind because a recycled row may now show a different entry.
    holder.button.setTag(item.getPackage());
    holder.button.setOnClickListener(removeAppClickListener);
    

    Drawable icon = null;
    try
    {
      // When the package is missing, icon stays null, so the next step clears any icon left from a
      // recycled row.
      icon = getContext().getPackageManager().getApplicationIcon(item.getPackage());
    }
    catch (PackageManager.NameNotFoundException e)
    {
      e.printStackTrace();
    }
    holder.icon.setImageDrawable(icon);
    
    final PackageManager pm = mContext.getPackageManager();
    ApplicationInfo ai = null;
    try
    {
      // Flags 0 request the basic ApplicationInfo only; a missing package leaves ai null.
      ai = pm.getApplicationInfo(item.getPackage(), 0);
    }
    catch (final PackageManager.NameNotFoundException e)
    {
      ai = null;
    }

    // When the package cannot be found, the label falls back to "(unknown)".
    final String applicationName = (String) (ai != null ? pm.getApplicationLabel(ai) : "(unknown)");
    holder.title.setText(applicationName);

    return row;
  }

  /**
   * A single listener shared by all rows; it knows which app to remove only through the clicked
   * view's tag.
   */
  private View.OnClickListener removeAppClickListener = new View.OnClickListener()
  {
    public void onClick(View v)
    {
      final String packageName = (String) v.getTag();
      //  take user to un-install app
      final Uri packageURI = Uri.parse(String.format("package:%s", packageName));

      final Intent uninstallIntent =
          new Intent(Intent.ACTION_DELETE, packageURI);

      // The name is stored before the uninstall screen opens. The call that follows needs mContext
      // to be an ActionBarActivity, which gets the result under request code 555.
      PLApplication.putStringToPrefs("package_uninstall_name", packageName);

      ((ActionBarActivity) mContext).startActivityForResult(uninstallIntent,
                                                            555);
    }
  };

  /**
   * Caches the four child views of one row, so rebinding a recycled row needs no view search.
   */
  static class VirusListItem
  {
    TextView title;
    TextView subtitle;
    ImageView icon;
    Button button;
  }
}
