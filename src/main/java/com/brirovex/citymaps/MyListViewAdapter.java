/*
 * Binds each MapObject in the adapter's list to a recycled row view and loads its icon with
 * Picasso at screen width and a 2.5:1 ratio. Tapping an ad row that has a package opens its store
 * link. Any other row replaces the list with a DetailFragment on the back stack and counts an
 * event toward the ad threshold.
 */
package com.brirovex.citymaps;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.FragmentTransaction;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.rennerix.fragment.BaseFragmentAdapter;
import com.lib.common.Utils;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

public class MyListViewAdapter extends BaseFragmentAdapter {
	public MyListViewAdapter(Activity act) {
		super(act);
	}

	@SuppressLint({ "NewApi", "InflateParams" })
	@Override
	protected View GetView(final int position, View convertView, ViewGroup parent) {

		final MapObject object = (MapObject) ObjectList.get(position);
		ViewHolder holder;
		// Rows are recycled through the holder kept in the tag, so every view field below is reset
		// on each call, not only when the row is new.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.list_item, null);
			holder.Title = convertView.findViewById(R.id.list_item_title);
			holder.ImageIcon = convertView.findViewById(R.id.list_item_image);
			holder.Progress = convertView.findViewById(R.id.grid_item_progress);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		final int ImageIconWidth = Utils.getScreenSize(activity).x;
		// Example: a screen 1080 pixels wide gives a 1080 by 432 icon area.
		final int ImageIconHeight = (int) (ImageIconWidth / 2.5f);
		holder.ImageIcon.getLayoutParams().width = ImageIconWidth;
		holder.ImageIcon.getLayoutParams().height = ImageIconHeight;
		
		holder.Progress.setVisibility(View.VISIBLE);
		holder.Title.setText(object.TitleFilter);
		// The color is reset to black because a recycled row may still show an ad's blue.
		holder.Title.setTextColor(Color.BLACK);

		if (object.Icon != null && object.Icon.length() > 0) {
			final ViewHolder holder1 = holder;
			final String Url = object.Icon;
			Picasso.with(activity).load(Url).resize(ImageIconWidth, ImageIconHeight).error(R.drawable.icon)
					.centerCrop().into(holder.ImageIcon, new Callback() {
						@Override
						public void onSuccess() {
							holder1.Progress.setVisibility(View.INVISIBLE);
							// Ad titles turn blue only once their icon has loaded; a failed load
							// leaves them black.
							if (object.IsAds){
								holder1.Title.setTextColor(Color.BLUE);
							}
						}
						@Override
						public void onError() {
							Utils.Log("Error: " + Url);
							holder1.Progress.setVisibility(View.INVISIBLE);
						}
					});
		} else {
			// No icon: a recycled row's pending load is dropped and the app icon shows, as for a
			// failed load.
			Picasso.with(activity).cancelRequest(holder.ImageIcon);
			holder.ImageIcon.setImageResource(R.drawable.icon);
			holder.Progress.setVisibility(View.INVISIBLE);
		}

		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (object.IsAds && object.Html.length() > 0) {
					Utils.OpenStoreLink(activity, object.Html);
				} else {
					activity.getActionBar().setTitle( object.TitleFilter);
					FragmentTransaction transaction = activity.getFragmentManager().beginTransaction();
					transaction.replace(R.id.fragment, new DetailFragment(activity, (MapObject)ObjectList.get(position)),
							"DetailFragment");
					// Adding to the back stack lets back return to the list. The change also fires
					// MainActivity's back-stack counter, so with the increment below a tap counts
					// twice.
					transaction.addToBackStack(null);
					// commitAllowingStateLoss lets the switch go through even after the activity
					// has saved its state, at the cost of the switch being lost on restore.
					transaction.commitAllowingStateLoss();
					Utils.CountEvent++;
				}
			}
		});

		return convertView;
	}

	public class ViewHolder {
		TextView Title;
		ImageView ImageIcon;
		ProgressBar Progress;
	}
}
