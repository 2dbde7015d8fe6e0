/*
 * Shows each PermissionList entry as a text row with an icon for the kind of risk its permission
 * carries. The constructor copies six permission-name arrays from PLUtils into lists once. getView
 * then checks the entry's permission against those lists in a fixed order to pick a drawable. It
 * also makes the title bold and black up to just before its first hyphen. Rows are recycled, with
 * the row's TextView itself kept as the tag.
 */
package com.obrotro.av.app.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.obrotro.av.app.R;
import com.obrotro.av.app.model.PermissionList;
import com.obrotro.av.app.utils.PLUtils;

import java.util.ArrayList;
import java.util.Arrays;

public class PemAdapter extends ArrayAdapter<PermissionList>
{
  private final Context mContext;
  private final int mLayoutRes;
  private ArrayList<PermissionList> mList;
  private final int mType;
  private final LayoutInflater mInflater;

  /**
   * Permission names grouped by risk category. They are built once per adapter, so each getView
   * only does list lookups.
   */
  private final ArrayList<String> sytemPerms;
  private final ArrayList<String> trackPerms;
  private final ArrayList<String> personalPerms;
  private final ArrayList<String> readMsgPerms;
  private final ArrayList<String> readConactsPerms;
  private final ArrayList<String> costMoneyPerms;

  public PemAdapter(Context context, int layoutResourceId, ArrayList<PermissionList> data, int type)
  {
    super(context, layoutResourceId, data);
    this.mContext = context;
    this.mLayoutRes = layoutResourceId;
    this.mList = data;
    this.mType = type;

    mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

    this.sytemPerms = new ArrayList<String>(Arrays.asList(PLUtils.getSystemPermissions()));
    this.trackPerms = new ArrayList<String>(Arrays.asList(PLUtils.getTrackLocationPermissions()));
    this.personalPerms = new ArrayList<String>(Arrays.asList(PLUtils.getPersonalInformationPermissions()));
    this.readMsgPerms = new ArrayList<String>(Arrays.asList(PLUtils.getReadsMsgPermissions()));
    this.readConactsPerms = new ArrayList<String>(Arrays.asList(PLUtils.getReadsContactPermissions()));
    this.costMoneyPerms = new ArrayList<String>(Arrays.asList(PLUtils.getCostMoneyPermissions()));
  }
  
  
  /**
   * Logs, under the tag "Missing threats:", each name in perm that present does not contain. It
   * only writes to the debug log and changes no state.
   */
  private void dump(ArrayList<String> present, ArrayList<String> perm)
  {
    for(String permission: perm)
    {
      if(!present.contains(permission))
      {
        Log.d("Missing threats:", permission);
      }
    }
  }
  @Override
  public View getView(int position, View convertView, ViewGroup parent)
  {
    View row = convertView;
    // Here the holder is the TextView itself rather than a holder class, since the text is the
    // only view cached.
    TextView holder = null;
    if (row == null)
    {
      row = mInflater.inflate(mLayoutRes, parent, false);
      holder = (TextView) row.findViewById(R.id.textView);
      row.setTag(holder);
    }
    else
    {
      holder = (TextView) row.getTag();

    }

    // The image view is looked up on every bind, because only the text view is kept in the tag.
    ImageView image = (ImageView) row.findViewById(R.id.imageView);

    PermissionList item = mList.get(position);

    
    // The first list that contains the permission decides the icon, in this order. A permission in
    // none of the lists shows no icon.
    if (sytemPerms.contains(item.getPermission()))
    {
      image.setImageDrawable(getContext().getResources().getDrawable(R.drawable.system_prob));
    }
    else if (trackPerms.contains(item.getPermission()))
    {
      image.setImageDrawable(getContext().getResources().getDrawable(R.drawable.tracks_loc));
    }
    else if (personalPerms.contains(item.getPermission()))
    {
      image.setImageDrawable(getContext().getResources().getDrawable(R.drawable.personal_info));
    }
    else if (readMsgPerms.contains(item.getPermission()))
    {
      image.setImageDrawable(getContext().getResources().getDrawable(R.drawable.reads_email));
    }
    else if (readConactsPerms.contains(item.getPermission()))
    {
      image.setImageDrawable(getContext().getResources().getDrawable(R.drawable.sees_contact));
    }
    else if (costMoneyPerms.contains(item.getPermission()))
    {
      image.setImageDrawable(getContext().getResources().getDrawable(R.drawable.costs_money));
    }
    else
    {
      // The drawable is cleared explicitly so that a recycled row does not keep the icon of its
      // previous permission.
      image.setImageDrawable(null);
    }

    // Replacing "_" with " " keeps the length, so indices taken from the original title still
    // match the spannable.
    SpannableString spannable = new SpannableString(item.getTitle().replace("_", " "));
    StyleSpan bss = new StyleSpan(Typeface.BOLD);
    // The span ends one character before the first hyphen, leaving out the space before it. For
    // "SEND_SMS - costs" the hyphen is at 9, so characters 0 to 7 ("SEND SMS") are bold. The title
    // needs a hyphen at index 1 or later, or the end falls below 0 and setSpan throws.
    spannable.setSpan(bss, 0, item.getTitle().indexOf("-") - 1, 0);
    // 0xFF000000 is opaque black in ARGB, and it covers the same range as the bold span.
    spannable.setSpan(new ForegroundColorSpan(0xFF000000), 0, item.getTitle().indexOf("-") - 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    holder.setText(spannable);

    return row;
  }


}
