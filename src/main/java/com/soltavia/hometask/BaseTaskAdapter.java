/*
 * Flattens an ordered list of sections into adapter rows: one header row per section, followed by
 * its items. Every position is recomputed by walking the sections from the start. Subclasses
 * decide row types and build the row views; getView sends header rows to createSectionView and
 * item rows to createView. The adapter also keeps a two-way link between row views and the items
 * they show, so an item's view can be found again.
 */
package com.soltavia.hometask;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * A list of titled sections. Each section is one header row (its SectionInfo) followed by its
 * items. Header rows are built by createSectionView and item rows by createView; getViewType
 * gives each row's view type, from 0 to getViewTypeCount() - 1.
 */
public abstract class BaseTaskAdapter extends BaseAdapter {
    private ArrayList<SectionInfo> sections = new ArrayList<SectionInfo>();
    /**
     * viewsByItem and itemsByView are inverse maps that setViewForItem keeps in step.
     */
    private HashMap<Object, Object> viewsByItem = new HashMap<Object, Object>();
    private HashMap<Object, Object> itemsByView = new HashMap<Object, Object>();

    public abstract int getViewType(Object item);

    public abstract View createSectionView(int position, View convertView);

    public abstract View createView(int position, View convertView);

    public void clearGroups() {
        sections.clear();
    }

    /**
     * Appends a section. The tag is not kept.
     */
    public void addSection(String title, List<?> items, Object tag) {
        // The items list is stored, not copied, so later changes by the caller show up in counts
        // and rows.
        sections.add(new SectionInfo(title, items));
    }

    /**
     * Puts the section first when atTop is set, and last otherwise. The tag is not kept.
     */
    public void insertSection(String title, List<?> items, Object tag, boolean atTop) {
        if (atTop) {
            sections.add(0, new SectionInfo(title, items));
        } else {
            sections.add(new SectionInfo(title, items));
        }
    }

    /**
     * The section that the row at position belongs to, whether header or item; null past the end.
     */
    public SectionInfo getSectionInfo(int position) {
        for (SectionInfo section : sections) {
            // With sections of 2 and 3 items, rows 0 to 2 belong to the first section and rows 3
            // to 6 to the second.
            int rows = 1 + section.items.size();
            if (position < rows) {
                return section;
            }
            position -= rows;
        }
        return null;
    }

    /**
     * The items of every section in list order, without the headers.
     */
    public ArrayList<Object> getFlatItems() {
        ArrayList<Object> items = new ArrayList<Object>();
        for (SectionInfo section : sections) {
            items.addAll(section.items);
        }
        return items;
    }

    /**
     * Remembers the view (or holder) that shows item. A view shows one item at a time, so the
     * item it showed before is forgotten.
     */
    public void setViewForItem(Object view, Object item) {
        // put returns the item this view showed before. Removing that item stops getViewForItem
        // handing back a view that now shows something else.
        Object oldItem = itemsByView.put(view, item);
        if (oldItem != null) {
            viewsByItem.remove(oldItem);
        }
        viewsByItem.put(item, view);
    }

    public Object getViewForItem(Object item) {
        return viewsByItem.get(item);
    }

    @Override
    public int getCount() {
        int count = 0;
        for (SectionInfo section : sections) {
            count += 1 + section.items.size();
        }
        return count;
    }

    /**
     * The SectionInfo at a header row, the item at an item row, null past the end.
     */
    @Override
    public Object getItem(int position) {
        for (SectionInfo section : sections) {
            if (position == 0) {
                return section;
            }
            // Positions 1 to size are items, shifted by one for the header. With sizes 2 and 3,
            // position 4 becomes 1 in the second section and returns its first item.
            if (position <= section.items.size()) {
                return section.items.get(position - 1);
            }
            position -= 1 + section.items.size();
        }
        return null;
    }

    @Override
    public long getItemId(int position) {
        // Ids are row positions, so they shift when a section is inserted above.
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        return getViewType(getItem(position));
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Header rows are recognised by type, since getItem returns the SectionInfo itself there.
        if (getItem(position) instanceof SectionInfo) {
            return createSectionView(position, convertView);
        }
        return createView(position, convertView);
    }

    public static class SectionInfo {
        private String title;
        private List<?> items;

        SectionInfo(String title, List<?> items) {
            this.title = title;
            this.items = items;
        }

        public String getTitle() {
            return title;
        }

        public List<?> getItems() {
            return items;
        }
    }
}
