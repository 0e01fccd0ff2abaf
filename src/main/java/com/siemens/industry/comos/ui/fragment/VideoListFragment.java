/*
 * Shows videos as inflated rows inside a scrolling LinearLayout. On the first activity creation,
 * VideoLoaderTask runs VideoLoader.loadVideos. It then reads videos whose language matches the
 * language resource or is empty, ordered by position. The result goes into mItems and
 * buildVideoList draws a row for each, with title, description, date and thumbnail. The instance
 * is retained, so a recreated activity rebuilds the rows from mItems without loading. Tapping a
 * row opens its link URL.
 */
package com.siemens.industry.comos.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.siemens.industry.comos.connect.R;
import com.siemens.industry.comos.data.Video;
import com.siemens.industry.comos.data.VideoDao;
import com.siemens.industry.comos.ui.MainActivity;
import com.siemens.industry.comos.util.ImageLoader;
import com.siemens.industry.comos.util.VideoLoader;

import java.text.SimpleDateFormat;
import java.util.List;

public class VideoListFragment extends ComosFragment {
	
	protected LayoutInflater mInflater;
	protected LinearLayout mListContainer;
	protected ScrollView mMainContainer;
	protected ImageLoader mImageLoader;
	protected List<Video> mItems;
	/**
	 * True after the first onActivityCreated, which then rebuilds from mItems instead of starting
	 * the task.
	 */
	protected Boolean mLoaded = false;
	protected SimpleDateFormat mDateFormat;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRetainInstance(true);
        setHasOptionsMenu(true);
    }
	
	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
		mInflater = inflater;
		return mInflater.inflate(R.layout.fragment_video_list, container, false);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        getSherlockActivity().getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Date pattern from a string resource, formatted in the device's current locale.
        mDateFormat = new SimpleDateFormat(getActivity().getString(R.string.newsdateformat), getActivity().getResources().getConfiguration().locale);
		mMainContainer = (ScrollView) getView().findViewById(R.id.viewsContainer);
		mListContainer = (LinearLayout) getView().findViewById(R.id.itemsContainer);
		// A new ImageLoader per activity, built on the application context.
		mImageLoader = new ImageLoader(getActivity().getApplicationContext(), null);
        if(!mLoaded){
    		VideoLoaderTask videoLoaderTask = new VideoLoaderTask();
    		videoLoaderTask.execute();
        } else
        	buildVideoList();
        mLoaded = true;
	}
	
	public void buildVideoList(){
		// Clearing first keeps a rebuild from duplicating rows.
		mListContainer.removeAllViews();
		// Before the task finishes, mItems is null and the list stays empty.
		if(getActivity() != null && mItems != null)
			for(Video item : mItems){
				View view = mInflater.inflate(R.layout.item_video, null);
				View itemView = view.findViewById(R.id.itemView);

				TextView titleView = (TextView)view.findViewById(R.id.textItemTitle);
				titleView.setText(item.getTitle());
				
				TextView descriptionView = (TextView)view.findViewById(R.id.textItemDescription);
				descriptionView.setText(item.getDescription());
				
				TextView dateView = (TextView)view.findViewById(R.id.textItemDate);
				// Each video needs a non-null publication date to format.
				dateView.setText(mDateFormat.format(item.getPubDate()));

	            ImageView thumbnail = (ImageView)view.findViewById(R.id.itemThumb);
	            // Only URLs starting with "http" are loaded; anything else, including null, shows
	            // the placeholder.
	            if(item.getImageUrl() != null && item.getImageUrl().startsWith("http"))
	            	mImageLoader.DisplayImage(item.getImageUrl(), thumbnail);
	            else
	            	thumbnail.setImageResource(R.drawable.placeholder_small);
	            
	            // indexOf returns the first equal element, so the tag is the position in mItems
	            // used by onClick.
	            addOnClickListener(itemView, mItems.indexOf(item));
	            
	            mListContainer.addView(view);
	    	}
	}

	protected void addOnClickListener(View view, int tag){
		view.setTag(tag);
		view.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View view) {
				// The tag set in addOnClickListener is an Integer, so the cast holds.
				VideoListFragment.this.onClick((Integer)view.getTag());
			}});
	}
	
	public void onClick(int index) {
		Video item = mItems.get(index);
		startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(item.getLinkUrl())));
	}

	private class VideoLoaderTask extends AsyncTask<Void, Void, List<Video>> {
		// Taken on the UI thread: once the list is left, getActivity() is null in the background.
		private Context mContext = getActivity().getApplicationContext();
		
		@Override
		protected List<Video> doInBackground(Void... params) {
			VideoLoader videoLoader = new VideoLoader();
			videoLoader.loadVideos(mContext);
			
			VideoDao videoDao = MainActivity.daoSession().getVideoDao();
			List<Video> list = videoDao
					.queryBuilder()
					.whereOr(VideoDao.Properties.Language.eq(mContext.getString(R.string.language)), 
					VideoDao.Properties.Language.eq(""))
					.orderAsc(VideoDao.Properties.Position)
					.list();

			return list;
		}

		@Override
		protected void onPostExecute(List<Video> videos) {
			// Runs on the UI thread; buildVideoList checks getActivity in case the fragment was
			// detached meanwhile.
			mItems = videos;
			buildVideoList();
		}
	}
}
