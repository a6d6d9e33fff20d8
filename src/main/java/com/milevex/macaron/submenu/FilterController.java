/*
 * Drives a camera filter submenu: it builds an item list of favorites, a separator and then every
 * filter, applies the chosen filter and its stored strength to a GL renderer, and saves each
 * choice to camera preferences. The filter seekbar and the optional beauty seekbar share one
 * listener, which updates the renderer while dragging and saves the fraction only when the touch
 * ends. initialize(camId, isFrontFacing) sets the per-camera preferences before the base
 * initialize runs, so onInit can read them. If the renderer is set before then, onInit also
 * applies the stored filter to it.
 */
package com.milevex.macaron.submenu;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.milevex.jimage.gl.GLFilterRenderer;
import com.milevex.macaron.BasePreferences;
import com.milevex.macaron.CameraPreferences;
import com.milevex.macaron.FavoriteManager;
import com.milevex.macaron.ui.HorizontalSeekbar;
import com.milevex.macaron.ui.MultiToggleButton;
import com.milevex.macaron.ui.R;
import com.milevex.macaron.ui.SubMenuController;
import com.milevex.macaron.ui.SubMenuLayout;
import com.milevex.macaron.utils.DebugLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class FilterController extends SubMenuController {
	
	private static final String TAG = "FilterController";
	    
    /**
     * Current filter id, loaded in onInit and replaced on each selection; it also keys the stored
     * strength of each filter.
     */
    private int mFilterId;
    	    
    /**
     * Number of entries in the favorites block at the head of mItems; when it is above zero the
     * separator sits at this index and the full list starts one past it.
     */
    private int mFavoriteCount;
    private boolean mIsFrontFacing;
    
    /**
     * Merged list from mergeItemsWithFavorites, so a favorite id appears twice: once in the
     * favorites block and once in the full list.
     */
    private List<ImageMenuItem> mItems;
    
    /**
     * Preferences for the current camera; null until initialize, so every use is guarded.
     */
    private BasePreferences mLocalPreferences;    
        
    private GLFilterRenderer mFilterRenderer;
    private SeekBar mSeekBarFilter;
    private TextView mFilterValueText;
    private TextView mFilterNameView;
    private ImageView mNewIndicator;
    
    private MultiToggleButton mBeautyButton;
    private HorizontalSeekbar mBeautySeekBar;
    
    private Animation mFilterChangeAnim;
                
    /**
     * Both seekbars use this listener, and it tells them apart by the filter bar's view id or by
     * mBeautySeekBar.isEqual.
     */
    private SeekBar.OnSeekBarChangeListener mSeekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {
		
    	@Override
    	public void onStopTrackingTouch(SeekBar seekBar) {
    		if (seekBar.getId() == R.id.seekbar_filter) {
	    		// Saves the value as a fraction of the bar's max, e.g. progress 30 of max 100 is
	    		// stored as 0.3.
	    		CameraPreferences.writeFilterValue(mContext, 
	    				mFilterId,
	    				(float)seekBar.getProgress() / seekBar.getMax());
    		} else if (mBeautySeekBar != null && mBeautySeekBar.isEqual(seekBar)){
    			if (mLocalPreferences != null) {    				
    				mLocalPreferences.putFloat("pref_camera_beauty_value_key", 
    					(float)seekBar.getProgress() / seekBar.getMax());
    			}
    		}
    	}
    	
    	@Override
    	public void onStartTrackingTouch(SeekBar seekBar) {}
    	
    	@Override
    	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
    		
    		// The label shows raw progress followed by "%", which is a true percentage only when
    		// max is 100, as it is for the beauty bar.
    		final float value = (float)progress / seekBar.getMax();
    		final String progressText = Integer.toString(progress) + " %";
    		
    		if (seekBar.getId() == R.id.seekbar_filter) {
	    		mFilterRenderer.setFilterValue(value);
	    		
	    		mFilterValueText.setText(progressText);
    		} else if (mBeautySeekBar != null && mBeautySeekBar.isEqual(seekBar)){
    			mBeautySeekBar.setText(progressText);
    			
    			if (mFilterRenderer != null) {
    				mFilterRenderer.setSkinSmoothingAmount(value);
    			}
    		}
    	}
	};
	
	public FilterController(Context context,
			ViewGroup submenu,
			int menuLayoutId,
			View topAnchor,
			ImageView newIndicator,
			TextView filterNameView,
			MultiToggleButton beautyButton,
			HorizontalSeekbar beautySeekBar
			) {
		
		super(context, 
				submenu, 
				menuLayoutId,
				topAnchor);
		
		mNewIndicator = newIndicator;
		mFilterNameView = filterNameView;
		
		mBeautyButton = beautyButton;
		
		mBeautySeekBar = beautySeekBar;
		
		// The container is optional in the layout, while the filter bar and the value text below
		// are looked up without a null check.
		View seekbarContainer = findViewById(R.id.submenu_seekbar_container);
		if (seekbarContainer != null) {
			seekbarContainer.setVisibility(View.VISIBLE);
		}
		
		mSeekBarFilter = (SeekBar) findViewById(R.id.seekbar_filter);		
		mSeekBarFilter.setOnSeekBarChangeListener(mSeekBarChangeListener);
		mSeekBarFilter.setVisibility(View.VISIBLE);
		
		mFilterValueText = (TextView)findViewById(R.id.filter_value_text);
		mFilterValueText.setVisibility(View.VISIBLE);		
		
		// set favorite listener
		
		setFavoriteChangeListener(new SubMenuLayout.OnFavoriteChangedListener() {
			
			@Override
			public int onFavoriteChanged(int index, int id, boolean on) {				
				// Keeps mFavoriteCount in step with the favorites block and returns the id from
				// FavoriteManager to the layout.
				int favoriteId = -1;
				if (on) {
					favoriteId = FavoriteManager.
							addFavorite(mContext, id);
					++mFavoriteCount;
				} else {
					favoriteId = FavoriteManager.
							removeFavoriteId(mContext, id);
		    		--mFavoriteCount;
		    		// When the current filter is unfavorited while it was picked from the
		    		// favorites block, the flag is cleared so later lookups search the full list
		    		// instead.
		    		if (id == mFilterId &&
		    				CameraPreferences.readFavoriteSelected(mContext)) {		    			
		    			CameraPreferences.writeFavoriteSelected(mContext, false);
		    		}   				    		
				}
				return favoriteId;
			}
		});	
		
		if (mBeautySeekBar != null) {
			// Passes the shared listener so beauty drags go through the same callbacks as the
			// filter bar.
			mBeautySeekBar.init(100, 0, mSeekBarChangeListener);
		}
		
		if (mBeautyButton != null) {
			mBeautyButton.setOnSelectedChangeListener(new MultiToggleButton.OnSelectedChangeListener() {
				
				@Override
				public void onSelectedChange(int index, boolean byUser) {
					
					// Index 0 means off and any higher index means on.
					final boolean enable = index > 0;					
					
					enableBeauty(enable);
					
					// Only changes made by the user are saved, so changes made in code do not
					// overwrite the stored setting.
					if (byUser && mLocalPreferences != null) {
						mLocalPreferences.putBoolean("pref_camera_beauty_enable_key",
								enable);
					}									
				}
			});
		}
	}
	
	/**
	 * Loads the animation once and reuses it; the listener shows the name when a run starts and
	 * hides it when the run ends. Resetting and clearing first lets a fast series of changes
	 * restart the animation.
	 */
	private void startFilterChangeAnimation(String filterName) {
		
		if (mFilterNameView == null) {
			return;
		}
		
		mFilterNameView.setText(filterName);
		
		if (mFilterChangeAnim == null) {
			mFilterChangeAnim = AnimationUtils.loadAnimation(mContext, R.anim.filter_change_anim);
			mFilterChangeAnim.setAnimationListener(new Animation.AnimationListener() {
				
				@Override
				public void onAnimationStart(Animation animation) {
					mFilterNameView.setVisibility(View.VISIBLE);
				}
				
				@Override
				public void onAnimationRepeat(Animation animation) {}
				
				@Override
				public void onAnimationEnd(Animation animation) {
					mFilterNameView.setVisibility(View.INVISIBLE);
				}
			});
		}
		
		mFilterChangeAnim.reset();
		
		mFilterNameView.clearAnimation();
		
		mFilterNameView.startAnimation(mFilterChangeAnim);
	}
	
	public void setFilterRenderer(GLFilterRenderer renderer) {		
		mFilterRenderer = renderer;
	}
	
	public void initialize(int camId, boolean isFrontFacing) {
		// Must precede super.initialize(), because onInit reads mLocalPreferences and
		// mIsFrontFacing.
		mLocalPreferences = CameraPreferences.getLocalPreferences(mContext, camId);
		mIsFrontFacing = isFrontFacing;
		super.initialize();
	}
	
	@Override
	protected void onInit() {
		DebugLog.d(TAG, "onInit");
		
		mFilterId = CameraPreferences.readFilter(mContext);
		if (mFilterRenderer != null) {
			mFilterRenderer.setFilter(mFilterId);
		}		
		
		if (mSeekBarFilter != null) {
			float filterValue = CameraPreferences.readFilterValue(mContext, mFilterId);
			// Converts the stored fraction back to progress, e.g. 0.75 on a max of 100 gives 75.
			mSeekBarFilter.setProgress((int)((float)mSeekBarFilter.getMax() * filterValue));
		}
		
		List<ImageMenuItem> allItems = 
				Arrays.asList(FilterMenu.getItems());
		List<Integer> favorites = FavoriteManager.getFavoriteList(mContext);
		mItems = mergeItemsWithFavorites(allItems, favorites);
		
		mFavoriteCount = favorites != null ? favorites.size() : 0;
		
		if (mLocalPreferences != null && mBeautyButton != null) {
			boolean beautyEnabled = mLocalPreferences.getBoolean(
					"pref_camera_beauty_enable_key", 
					mIsFrontFacing);
			if (beautyEnabled) {
				mBeautyButton.setSelectIndex(1);
			} else {
				mBeautyButton.setSelectIndex(0);
			}
		}
		
		updateNewItems();
	}
	
	private void enableBeauty(boolean enable) {
		
		if (mBeautySeekBar == null) {
			return;
		}
		
		// Stays 0 when disabling, so the bar is reset as it is hidden.
		float beautyValue = 0;
		
		if (enable && mLocalPreferences != null) {			
			beautyValue = mLocalPreferences.getFloat(
						"pref_camera_beauty_value_key",
						mIsFrontFacing ?
								0.5f 
								: 0.4f);
			// Scales the stored fraction to bar units; with no stored value and a max of 100, a
			// rear camera gives 0.4 → 40.
			beautyValue = (int) (beautyValue * mBeautySeekBar.getMax());
			
		}
		
		mBeautySeekBar.setProgress((int)beautyValue);
						
		if (mBeautySeekBar != null) {										
			mBeautySeekBar.setVisibility(enable ? View.VISIBLE : View.INVISIBLE);
		}
		
	}
	
	/**
	 * Favorites keep their stored order, and each id is matched to the first item with that id;
	 * ids with no match are skipped. The separator (id -1) is added only when at least one
	 * favorite matched, and then the full list follows. For example, favorites [5, 2] give [item5,
	 * item2, separator, every item…].
	 */
	private ArrayList<ImageMenuItem> mergeItemsWithFavorites(List<ImageMenuItem> all,
			List<Integer> favorites) {
		ArrayList<ImageMenuItem> result = new ArrayList<ImageMenuItem>();
		
		// add favorites
		if (favorites != null) {
			
			for (Integer id : favorites) {
				
				for (ImageMenuItem item : all) {
					if (id == item.mId) {
						result.add(item);
						break;
					}
				}
			
			}
			
			if (result.size() > 0) {
				// add separator
				result.add(new ImageMenuItem(-1));
			}
		}
		
		result.addAll(all);
		
		return result;
	}
	
	private void updateNewItems() {
		List<Integer> newItems = CameraPreferences.readNewFilters(mContext);
    	// The indicator is only shown here, never hidden; hiding happens when a new item is
    	// selected.
    	if (newItems != null && !newItems.isEmpty()) {
    		setNewItems(newItems);
    		
    		if (mNewIndicator != null) {
    			mNewIndicator.setImageResource(R.drawable.ic_new_indicator);
    			mNewIndicator.setVisibility(View.VISIBLE);
    		}
    	}
	}
	
	@Override
	public void showSubMenu(boolean show) {
		super.showSubMenu(show);
		
		if (mBeautySeekBar != null) {
			// The beauty bar is made transparent while the submenu is open and opaque when it
			// closes.
			mBeautySeekBar.setAlpha(show ? 0.0f : 1.0f);
		}
	}
	
	@Override
	public void onUpdateLayoutItems() {
		setLayoutItemsWithFavorite(mItems, mFavoriteCount);
		boolean isFavorite = CameraPreferences.readFavoriteSelected(mContext);
		// The start offset picks which copy of a duplicated id is found: the favorites copy, or
		// the copy in the full list after the separator, which exists only with favorites.
		int position = getItemPositionById(mItems, 
				mFilterId, 
				isFavorite ? 0 : (mFavoriteCount > 0 ? mFavoriteCount + 1 : 0));
		selectLayoutItem(position);
	}
	
	@Override
	public void onItemSelected(int position, int itemId, boolean capture, boolean isNew) {		
		DebugLog.d(TAG, "onItemSelected, position:" + position + " id:" + itemId);			
		
		if (capture) {
			if (mListener != null) {
				mListener.onCapture();
			}
			return;
		}
		
		mFilterId = itemId;
		
		// A position below mFavoriteCount lies in the favorites block, and onUpdateLayoutItems
		// uses this flag to pick which copy to highlight.
		CameraPreferences.writeFavoriteSelected(mContext, position < mFavoriteCount);		
		CameraPreferences.writeFilter(mContext, mFilterId);
		
		float filterValue = CameraPreferences.readFilterValue(mContext, mFilterId);		
		
		if (mFilterRenderer != null) {
			mFilterRenderer.setFilter(mFilterId);	
			mFilterRenderer.setFilterValue(filterValue);			
		}
		if (mSeekBarFilter != null) {
			// Same fraction-to-progress mapping as in onInit, so the bar matches the newly applied
			// strength.
			int seekProgress = (int)((float)mSeekBarFilter.getMax() * filterValue);
			mSeekBarFilter.setProgress(seekProgress);
		}
		
		if (isValid(mItems, position)) {
			String name = mItems.get(position).getName(mContext);
			startFilterChangeAnimation(name);
		}
		
		// Removes the id from the saved new-filter list and from the layout, and hides the
		// indicator only when removeNewItem returns true.
		if (isNew) {
			ArrayList<Integer> newFilters = CameraPreferences.readNewFilters(mContext);
			if (newFilters != null) {
				newFilters.remove(Integer.valueOf(mFilterId));
				CameraPreferences.writeNewFilters(mContext, newFilters);
			}
			
			if (removeNewItem(mFilterId)) {
				if (mNewIndicator != null) {
					mNewIndicator.setVisibility(View.GONE);
				}
			}
			
		}		
	}
	
	/**
	 * Steps one place and wraps at both ends, and skips the separator by recursing in the same
	 * direction. With size 5 and the separator at 2, next from 1 gives 3, and prev from 0 gives 4.
	 * Returns -1 when selectedPosition is out of range.
	 */
	private int getNextOrPrevPosition(int selectedPosition, boolean next) {
		
		final int size = mItems.size();
		
		if (size <= 0 || selectedPosition < 0 || 
				selectedPosition >= size) {
			return -1;
		}
		
		int nextPos = 0;
		if (next) {
			nextPos = selectedPosition + 1;
			if (nextPos >= size) {
				nextPos = 0;
			}
		} else {
			nextPos = selectedPosition - 1;
			if (nextPos < 0) {
				nextPos = size - 1;
			}
		}
		
		// skip the separator between favorites and all items
		ImageMenuItem item = mItems.get(nextPos);
		if (item != null && item.mId == -1) {
			nextPos = getNextOrPrevPosition(nextPos, next);
		}
 		
		return nextPos;
	}
	
	/**
	 * Returns the beauty strength as a fraction of the bar's max, or 0 when there is no beauty
	 * bar.
	 */
	public float getBeautyValue() {
		if (mBeautySeekBar != null) {
			return (float) mBeautySeekBar.getProgress() / mBeautySeekBar.getMax();
		}
		return 0f;
	}
	
	public boolean isBeautyEnabled() {
		return mBeautyButton != null ?
				mBeautyButton.getSelectIndex() == 1 :
					false;
	}
	
	public String getCurrentFilterName() {
		// With no start offset this finds the first copy, which is the favorites copy when one
		// exists; both copies hold the same item.
		int position = getItemPositionById(mItems, mFilterId);
		if (position >= 0 && position < mItems.size()) {
			return mItems.get(position).getName(mContext);
		}
		
		return null;
	}
	
	public void selectNextOrPrev(boolean next) {
    	if (mItems == null) {
    		return;
    	}
    	
    	// read favorite flag & select layout position
		boolean isFavorite = CameraPreferences.readFavoriteSelected(mContext);
		// Uses the same start-offset rule as onUpdateLayoutItems, so the step begins from the
		// entry that is shown as selected.
		int submenuHeaderPos = mFavoriteCount > 0 ? mFavoriteCount + 1 : 0;
		int selectedLayoutPos = getItemPositionById(mItems, 
				mFilterId, 
				isFavorite ? 0 : submenuHeaderPos);
		
		int nextOrPrev = getNextOrPrevPosition(selectedLayoutPos, next);
		if (isValid(mItems, nextOrPrev)) {
			ImageMenuItem item = mItems.get(nextOrPrev);
			// Ids of -1 mark the separator, so only real filters are selected.
			if (item != null && item.mId >= 0) {
				// The smooth scroll runs only when the layout is ready, but selectItem is called
				// either way.
				if (isLayoutItemsReady()) {
					selectLayoutItemSmooth(nextOrPrev);
				}
				selectItem(nextOrPrev, item.mId, false);
			}
		}
	}

}
