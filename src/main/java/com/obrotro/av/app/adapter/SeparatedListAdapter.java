/*
 * Joins several child adapters into one list, with a header row before each section. Sections keep
 * insertion order in a LinkedHashMap. Each position method walks them in that order, subtracting
 * each section's size (its item count plus one for the header) until the position falls inside
 * one. Offset 0 is then the header and offset k is child item k−1. View types are 0 for headers,
 * followed by a separate block of types for each section.
 */
package com.obrotro.av.app.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;

import com.obrotro.av.app.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class SeparatedListAdapter extends BaseAdapter
{

  /**
   * Insertion order matters: every position lookup walks keySet in this order, and header indices
   * in headers follow the same order.
   */
  public final Map<String, Adapter> sections = new LinkedHashMap<String, Adapter>();
  public final ArrayAdapter<String> headers;
  public final static int TYPE_SECTION_HEADER = 0;
  /**
   * Maps each section name to the flat position of its header. The offsets are taken from item
   * counts at the time each section was added.
   */
  public final Map<String, Integer> indexer = new HashMap<String, Integer>();
  private int itemCount = 0;
  private final ArrayList<Object> sectionNames;

  public SeparatedListAdapter(Context context)
  {
    headers = new ArrayAdapter<String>(context, R.layout.list_header);
    sectionNames = new ArrayList<Object>();
  }

  /**
   * Adding a name already present replaces that section's adapter in sections but appends another
   * header and another name.
   */
  public void addSection(String section, Adapter adapter)
  {
    headers.add(section);
    sections.put(section, adapter);
    sectionNames.add(section);
    indexer.put(section, itemCount);
    // For example, after a first section of 3 items, itemCount is 4, so the next section's header
    // is recorded at position 4.
    itemCount += adapter.getCount() + 1;
  }

  /**
   * Example with section A (2 items) and section B (3 items): position 4 is not within A's 3 rows,
   * leaving 1, which is B's item 0. A position past the end returns null.
   */
  public Object getItem(int position)
  {
    for (Object section : this.sections.keySet())
    {
      Adapter adapter = sections.get(section);
      int size = adapter.getCount() + 1;

      if (position == 0)
        return section;
      if (position < size)
        return adapter.getItem(position - 1);

      position -= size;
    }
    return null;
  }


  public int getCount()
  {

    int total = 0;
    for (Adapter adapter : sections.values())
      total += adapter.getCount() + 1;
    return total;
  }

  @Override
  public int getViewTypeCount()
  {
    // Starts at 1 for the shared header type, then reserves each child's type count.
    int total = 1;
    for (Adapter adapter : sections.values())
      total += adapter.getViewTypeCount();
    return total;
  }

  @Override
  public int getItemViewType(int position)
  {
    // type starts at 1 so that section types follow header type 0. If A has 2 types, B's types
    // start at 3.
    int type = 1;
    for (Object section : this.sections.keySet())
    {
      Adapter adapter = sections.get(section);
      int size = adapter.getCount() + 1;

      if (position == 0)
        return TYPE_SECTION_HEADER;
      if (position < size)
        return type + adapter.getItemViewType(position - 1);

      position -= size;
      type += adapter.getViewTypeCount();
    }
    return -1;
  }

  public boolean areAllItemsSelectable()
  {
    return false;
  }

  @Override
  public boolean isEnabled(int position)
  {
    // Header rows are disabled, so they cannot be clicked or selected.
    return (getItemViewType(position) != TYPE_SECTION_HEADER);
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent)
  {
    int sectionnum = 0;
    for (Object section : this.sections.keySet())
    {
      Adapter adapter = sections.get(section);
      int size = adapter.getCount() + 1;

      if (position == 0)
        return headers.getView(sectionnum, convertView, parent);
      if (position < size)
        return adapter.getView(position - 1, convertView, parent);

      position -= size;
      sectionnum++;
    }
    return null;
  }

  @Override
  public long getItemId(int position)
  {
    // Ids are the flat positions themselves.
    return position;
  }

  public void clear()
  {
    sections.clear();
    headers.clear();
    indexer.clear();
    sectionNames.clear();
    itemCount = 0;
  }
}
