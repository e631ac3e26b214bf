/*
 * Supplies a fixed list of two labels, loaded from string resources at construction, for choosing
 * between the pick-photo and take-photo options. Each row uses the platform one-line dropdown
 * layout and keeps a ViewHolder in its tag.
 */
package de.zenvebex.billigste_tankstellen_sparfuchs.views;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import de.zenvebex.billigste_tankstellen_sparfuchs.R;

/**
 * PhotoChoiceAdapter is an Adapter displays options for the user to choose if
 * he wants to take a photo or select one from the device.
 */
class PhotoChoiceAdapter extends BaseAdapter {
	
	private LayoutInflater inflater;
	private String choosePhotoLabel, takePhotoLabel;
	
	
	public PhotoChoiceAdapter(Context context) {
		this.inflater = LayoutInflater.from(context);
		this.choosePhotoLabel = context.getString(R.string.pickPhotoChoosePhoto);
		this.takePhotoLabel = context.getString(R.string.pickPhotoTakePhoto);
	}
	
	
	@Override
	public int getCount() {
		// There are always two rows, and row 0 is the choose-photo label.
		return 2;
	}
	
	
	@Override
	public String getItem(int i) {
		// Any position other than 0 returns the take-photo label.
		if (i == 0)
			return choosePhotoLabel;
		else
			return takePhotoLabel;
	}
	
	
	@Override
	public long getItemId(int i) {
		return 0;
	}
	
	
	@Override
	public View getView(int i, View recycled, ViewGroup viewGroup) {
		ViewHolder holder;
		// A row is inflated only when there is none to recycle. Its holder is stored in the tag so
		// reused rows skip findViewById.
		if (recycled == null) {
			recycled = inflater.inflate(android.R.layout.simple_dropdown_item_1line, viewGroup, false);
			holder = new ViewHolder(recycled);
			recycled.setTag(holder);
		} else {
			holder = (ViewHolder) recycled.getTag();
		}
		holder.label.setText(getItem(i));
		return recycled;
	}
	
	
	private static class ViewHolder {
		
		public TextView label;
		
		
		public ViewHolder(View v) {
			label = (TextView) v.findViewById(android.R.id.text1);
		}
		
	}
	
}
