/*
 * Binds a list of Contour templates into padded item views. getView reuses a ViewHolder kept in
 * the view tag, gives each template the list size, its position and the current AspectRatio, and
 * colors it by whether it is the selected index. It also shows a crown icon on smooth templates
 * when billing is on and nothing was bought. Selection changes through setSelectedIndex, which
 * rebinds every view, or through selectItem, which recolors the children already on screen.
 */
package com.syneno.function.collage.ui;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import com.android.absbase.utils.ScreenUtils;
import com.syneno.R;
import com.syneno.function.billing.BillingConfig;
import com.syneno.function.collage.layout.AspectRatio;
import com.syneno.function.collage.layout.Contour;

import java.util.ArrayList;

public class CollageTemplateAdapter extends ArrayAdapter {
	
	/**
	 * Outer padding on the first item's left and the last item's right, 33dp in pixels;
	 * halfPadding is its integer half and spaces neighbouring items.
	 */
	private final int endPadding;
	private final int startPadding;
	private final int halfPadding;
	private final int itemLeftPadding;
	
	private Context context;
	private LayoutInflater inflater;
	
	/**
	 * Position drawn in the selected color; it starts at the first template.
	 */
	private int selectedIndex = 0;
	private ArrayList<Contour> templets;
	private AspectRatio  ratioProvider;
	
	public CollageTemplateAdapter(Context context, ArrayList<Contour> templets, AspectRatio ratioProvider) {
		super(context, 0, templets);
		this.templets      = templets;
		this.ratioProvider = ratioProvider;
		// The cast requires an Activity as the context.
		this.inflater      = ((Activity) context).getLayoutInflater();
		this.context = context;
		
		endPadding = ScreenUtils.dpToPx(this.context, 33.0F);
		startPadding = endPadding;
		halfPadding = startPadding / 2;
		itemLeftPadding = halfPadding;
	}
	
	@Override
	public Object getItem(int position) {
		return this.getTemplet(position);
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Contour templet = this.templets.get(position);
		
		if(templet.hasType(1)){
			CollageTemplateView tmpl;
			
			ViewHolder viewHolder;
			// Inflate once, and keep the holder in the tag for recycled views. A view made for
			// another type has no holder and is inflated anew.
			if(convertView == null || convertView.getTag() == null){
				convertView = this.inflater.inflate(R.layout.collage_templet_item, null);
				
				tmpl = (CollageTemplateView) convertView.findViewById(R.id.collage_templet);
				viewHolder = new ViewHolder();
				viewHolder.templateView = tmpl;
				viewHolder.crownView = (ImageView) convertView.findViewById(R.id.iv_crown);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			
			// Each bind gives the template the list size and its own position before the view
			// receives it.
			templet.setCursor(this.templets.size());
			templet.setLastIndex(position);
			viewHolder.templateView.setRatio(this.ratioProvider);
			viewHolder.templateView.setTemplet(templet);
			
			if (selectedIndex == position) {
				viewHolder.templateView.setColor(getContext().getResources().getColor(R.color.edit_bottom_select_color));
			} else {
				viewHolder.templateView.setColor(getContext().getResources().getColor(R.color.edit_bottom_unselect_color));
			}
			
			// The crown shows only when all three conditions hold; otherwise it is set to GONE,
			// which also clears it on a recycled view.
			if (!BillingConfig.instance.hasPurchaseHistory()
					&& BillingConfig.instance.isBillingEnabled()
					&& templet.isSmooth()) {
				viewHolder.crownView.setVisibility(View.VISIBLE);
			} else  {
				viewHolder.crownView.setVisibility(View.GONE);
			}
		} else {
			templet.hasType(2);
			// Other types get an item view of their own, with no template and no holder bound.
			convertView = this.inflater.inflate(R.layout.collage_templet_item, null);
		}
		
		// Example at 1 px per dp: 33 becomes a half of 16, so the first item is padded 33/16,
		// middle items 16/16 and the last 16/33, giving a 32 px gap between neighbours. A list of
		// one item takes the first branch and ends with 16.
		if(position == 0){
			convertView.setPadding(startPadding, 0, halfPadding, 0);
		} else if(position == this.getCount() - 1){
			convertView.setPadding(itemLeftPadding, 0, endPadding, 0);
		} else {
			convertView.setPadding(itemLeftPadding, 0, halfPadding, 0);
		}
		
		return convertView;
	}
	
	/**
	 * Cached child views of an inflated item, stored as that item view's tag.
	 */
	public class ViewHolder{
		CollageTemplateView templateView;
		ImageView crownView;
	}
	
	/**
	 * Returns null only when no list is set; an index out of range still throws from
	 * ArrayList.get.
	 */
	public Contour getTemplet(int index) {
		if(this.templets != null){
			return templets.get(index);
		}
		return null;
	}
	
	/**
	 * The count follows the list given last, to the constructor or to setTemplets.
	 */
	@Override
	public int getCount() {
		return this.templets.size();
	}
	
	/**
	 * Replacing the list and notifying makes the views rebind; selectedIndex stays as it is, even
	 * past the end of the new list.
	 */
	public void setTemplets(ArrayList<Contour> templets) {
		this.templets = templets;
		this.notifyDataSetChanged();
	}
	public void setRatioProvider(AspectRatio provider) {
		this.ratioProvider = provider;
		this.notifyDataSetChanged();
	}
	
	/**
	 * Recolors without rebinding: the tapped item turns selected and every sibling under the same
	 * parent turns unselected, so each child must contain a collage_templet view.
	 */
	public void selectItem(int position, View view) {
		selectedIndex = position;
		CollageTemplateView tmpl = (CollageTemplateView)view.findViewById(R.id.collage_templet);
		tmpl.setColor(context.getResources().getColor(R.color.edit_bottom_select_color));
		ViewGroup p = (ViewGroup) view.getParent();
		final int childCount = p.getChildCount();
		for (int i = 0; i < childCount; i++) {
			View v = p.getChildAt(i);
			if (v != view) {
				tmpl = (CollageTemplateView) v.findViewById(R.id.collage_templet);
				tmpl.setColor(context.getResources().getColor(R.color.edit_bottom_unselect_color));
			}
		}
	}
	
	public void setSelectedIndex(int index) {
		this.selectedIndex = index;
		notifyDataSetChanged();
	}
	
	public int getSelectedIndex() {
		return this.selectedIndex;
	}
}
