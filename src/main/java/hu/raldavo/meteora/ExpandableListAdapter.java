/*
 * Feeds an ExpandableListView from a list of group elements and a map from each group element to
 * its child list. Group positions index the header list, and child positions index that group's
 * list in the map. Each row shows the element's getmText() in a TextView. Row views are inflated
 * only when no recycled convertView is supplied, otherwise they are reused.
 */
package hu.raldavo.meteora;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import java.util.HashMap;
import java.util.List;

public class ExpandableListAdapter extends BaseExpandableListAdapter {
    private Context _context;
    /**
     * Order here defines group positions. Every header must be a key in _listDataChild: a missing
     * key makes the map return null, and the following get/size call throws a
     * NullPointerException.
     */
    private List<MetDroidActivity.ListElement> _listDataHeader; // header titles
    // child data in format of header title, child title
    private HashMap<MetDroidActivity.ListElement, List<MetDroidActivity.ListElement>> _listDataChild;
    public ExpandableListAdapter(Context context, List<MetDroidActivity.ListElement> listDataHeader,
                                 HashMap<MetDroidActivity.ListElement, List<MetDroidActivity.ListElement>> listChildData) {
        this._context = context;
        this._listDataHeader = listDataHeader;
        this._listDataChild = listChildData;
    }
    @Override
    public Object getChild(int groupPosition, int childPosititon) {
        // Two lookups: position to header element, then header to its child list, then the index
        // within that list.
        return this._listDataChild.get(this._listDataHeader.get(groupPosition)).get(childPosititon);
    }
    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Ids are plain positions, in line with hasStableIds returning false, since an id changes
        // whenever items shift.
        return childPosition;
    }
    @Override
    public View getChildView(int groupPosition, final int childPosition,
                             boolean isLastChild, View convertView, ViewGroup parent) {
        final MetDroidActivity.ListElement childText = (MetDroidActivity.ListElement) getChild(groupPosition, childPosition);
        // A recycled row already has the list_item layout, so only its text is replaced.
        if (convertView == null) {
            LayoutInflater infalInflater = (LayoutInflater) this._context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = infalInflater.inflate(R.layout.list_item, null);
        }
        TextView txtListChild = (TextView) convertView
                .findViewById(R.id.lblListItem);
        txtListChild.setText(childText.getmText());
        return convertView;
    }
    @Override
    public int getChildrenCount(int groupPosition) {
        return this._listDataChild.get(this._listDataHeader.get(groupPosition))
                .size();
    }
    @Override
    public Object getGroup(int groupPosition) {
        return this._listDataHeader.get(groupPosition);
    }
    @Override
    public int getGroupCount() {
        return this._listDataHeader.size();
    }
    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }
    @Override
    public View getGroupView(int groupPosition, boolean isExpanded,
                             View convertView, ViewGroup parent) {
        final MetDroidActivity.ListElement headerTitle = (MetDroidActivity.ListElement) getGroup(groupPosition);
        if (convertView == null) {
            LayoutInflater infalInflater = (LayoutInflater) this._context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = infalInflater.inflate(R.layout.list_group, null);
        }
        TextView lblListHeader = (TextView) convertView
                .findViewById(R.id.lblListHeader);
        // Every header is set bold, including recycled views, so none keeps another style.
        lblListHeader.setTypeface(null, Typeface.BOLD);
        lblListHeader.setText(headerTitle.getmText());
        return convertView;
    }
    @Override
    public boolean hasStableIds() {
        return false;
    }
    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }
}
