/*
 * Lists display names as underlined text rows, each with the icon of the app that mDict maps the
 * name to. The row's TextView is cached in its tag. The image view is looked up on each bind, and
 * the icon is fetched from the PackageManager by package name.
 */
package com.obrotro.av.app.adapter;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.obrotro.av.app.R;

import java.util.ArrayList;
import java.util.HashMap;

public class PemAppAdapter extends ArrayAdapter<String>
{
  private final Context mContext;
  private final int mLayoutRes;
  private ArrayList<String> mList;
  /**
   * Maps each display name in mList to the package name used to look up its icon.
   */
  private HashMap<String, String> mDict;
  private final LayoutInflater mInflater;

  public PemAppAdapter(Context context, int layoutResourceId, ArrayList<String> data, HashMap<String, String> dict)
  {
    super(context, layoutResourceId, data);
    mContext = context;
    mLayoutRes = layoutResourceId;
    mList = data;
    mDict = dict;
    mInflater = (LayoutInflater) context
        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent)
  {
    View row = convertView;
    TextView holder = null;
    if (row == null)
    {
      row = mInflater.inflate(mLayoutRes, parent, false);
      holder = (TextView) row.findViewById(R.id.textView);
      row.setTag(holder);
    } else
    {
      holder = (TextView) row.getTag();
    }

    ImageView iv = (ImageView) row.findViewById(R.id.imageView);
    String item = mList.get(position);
    // If the package is not installed, the row shows the name with no icon.
    try
    {
      String value = mDict.get(item);

      SpannableString spannable = new SpannableString(item);
      // The underline spans the whole name, from 0 to its length; flag 0 gives the default span
      // behaviour.
      spannable.setSpan(new UnderlineSpan(), 0, item.length(), 0);

      holder.setText(spannable);
      // The text is set before this lookup, so the name shows even when the lookup throws
      // NameNotFoundException and control jumps to the catch.
      Drawable icon = getContext().getPackageManager().getApplicationIcon(value);
      iv.setImageDrawable(icon);
    }
    catch (PackageManager.NameNotFoundException e)
    {
      // Clearing the image keeps a recycled row from showing the icon of the app it showed before.
      iv.setImageDrawable(null);
    }
    return row;
  }

}
