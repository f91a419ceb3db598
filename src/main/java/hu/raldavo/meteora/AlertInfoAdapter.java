/*
 * List adapter that shows AlertWarningInfo entries as rows with an image, a title and a text,
 * inflated from alertinfo_row.
 */
package hu.raldavo.meteora;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

class AlertInfoAdapter extends BaseAdapter {
	
	Context context;
	List<AlertWarningInfo> data;
	/**
	 * Static and shared, so each new adapter replaces the inflater used by every instance.
	 */
	private static LayoutInflater inflater = null;
	
	public AlertInfoAdapter(Context context, List<AlertWarningInfo> data) {
		this.context = context;
		this.data = data;
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are list positions, so an id changes when the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {


		View vi = convertView;
		// A recycled row is reused as it is. Its three child views are still looked up and
		// refilled on every call, so no stale content remains.
		if (convertView == null)
			vi = inflater.inflate(R.layout.alertinfo_row, null);

		ImageView img = (ImageView) vi.findViewById(R.id.image);
		img.setImageResource(data.get(position).infoImageID);
		
		TextView titleView = (TextView) vi.findViewById(R.id.title);
		titleView.setText(data.get(position).infoTitle);

		TextView textView = (TextView) vi.findViewById(R.id.text);
		textView.setText(data.get(position).infoText);
		
		
		return vi;
	}

}
