/*
 * A horizontal submenu bar built on an HListView that shows ImageMenuItem entries through an inner
 * ArrayAdapter, keeps one checked position, and reports taps to an OnSubMenuLayoutListener. Long
 * presses toggle favorites while a favorite listener is set. The listener returns a list index,
 * and the layout inserts or removes a copy of the item at the front of the list, keeps a separator
 * after that favorites block, and finds the selection again by item id. Scroll events show left
 * and right jump buttons, which a Handler-posted runnable hides later. onFinishInflate must run
 * before setFavoriteChangeListener, setItems or selectItem, because they use the list view it
 * looks up.
 */
package com.milevex.macaron.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.milevex.macaron.submenu.ImageMenuItem;
import com.milevex.macaron.utils.DebugLog;

import it.sephiroth.android.library.widget.AbsHListView;
import it.sephiroth.android.library.widget.AdapterView;
import it.sephiroth.android.library.widget.HListView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SubMenuLayout extends LinearLayout implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {

    private static final String TAG = "SubMenuLayout";
	private HListView mListView;
	private MenuItemAdapter mAdapter;

	/**
	 * -1 means nothing is selected; onItemClick, selectItem, clearSelection and
	 * updateSelectedPosition write this index.
	 */
	private int mSelectedPosition = -1;
	/**
	 * Drawable resource id that getView puts on every row's overlay image.
	 */
	private int mDrawableSelected;

	private TranslateAnimation mAnim;

	private Handler	mHandler;
	private View   mLeftScrollView;
	private View   mRightScrollView;
	
	/**
	 * Last firstVisibleItem seen by onScroll; the next call compares against it to tell the scroll
	 * direction.
	 */
	private int    mFirstVisibleItem;
	/**
	 * 1 after scrolling toward later items, -1 toward earlier ones, 0 when idle or at either end
	 * of the list.
	 */
	private int    mScrollTracking;

	private OnSubMenuLayoutListener mListener;
	/**
	 * Ids (ImageMenuItem mId) of items that get the new indicator in getView and the isNew flag on
	 * click.
	 */
	private Map<Integer, ImageMenuItem> mNewItems = new HashMap<Integer, ImageMenuItem>();

    private static final long FAVORITE_ANI_DURATION = 600;
	/**
	 * Number of favorite entries at the front of the adapter's list; while it is above zero, a
	 * separator entry follows them.
	 */
	private int mFavoriteCount;
    private OnFavoriteChangedListener mOnFavoriteChangeListener;

	public SubMenuLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Created on the constructing thread and used to post and cancel the delayed hiding of the
		// scroll buttons.
		mHandler = new Handler();
	}

	public void setListener(OnSubMenuLayoutListener l) {
		mListener = l;
	}
	
	/**
	 * Long presses reach toggleFavorite only while a listener is set; passing null detaches this
	 * layout from long clicks.
	 */
	public void setFavoriteChangeListener(OnFavoriteChangedListener l) {
        mOnFavoriteChangeListener = l;
        if (l != null) {
            mListView.setOnItemLongClickListener(this);
        } else {
            mListView.setOnItemLongClickListener(null);
        }
	}
	
	public void refresh() {
		if (mAdapter != null) {
			mAdapter.notifyDataSetChanged();
		}
	}

	@Override
	protected void onFinishInflate() {
		mListView = (HListView) findViewById(R.id.submenu_list);
		mListView.setOnItemClickListener(this);
		mListView.setChoiceMode(HListView.CHOICE_MODE_SINGLE);

		mLeftScrollView  = findViewById(R.id.submenu_left_scroll);
		mLeftScrollView.setOnClickListener(mScrollOnClickListener);
		mRightScrollView = findViewById(R.id.submenu_right_scroll);
		mRightScrollView.setOnClickListener(mScrollOnClickListener);

		mListView.setOnScrollListener(new AbsHListView.OnScrollListener() {
			
			@Override
			public void onScrollStateChanged(AbsHListView view, int scrollState) {
				// On a fling, the button for the current direction is shown for 3 s: toward later
				// items the right (jump to end) button, toward earlier items the left one.
				if (scrollState == AbsHListView.OnScrollListener.SCROLL_STATE_IDLE) {
					mScrollTracking = 0;
				} else if (scrollState == AbsHListView.OnScrollListener.SCROLL_STATE_FLING) {
					if (mScrollTracking > 0) {
						showScrollView(false, 3000);
					} else if (mScrollTracking < 0) {
						showScrollView(true, 3000);
					}
				}
			}

			@Override
			public void onScroll(AbsHListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// At either end both buttons hide at once. For example, with 10 items, 4 visible
				// and the first visible at 6, 6 + 4 = 10 counts as the end.
				if (firstVisibleItem == 0 || (visibleItemCount + firstVisibleItem) == totalItemCount) {
					mScrollTracking = 0;
					mHideScrollRunnable.run();
				} else {
					// An unchanged first index keeps the previous direction.
					if (mFirstVisibleItem < firstVisibleItem) {
						mScrollTracking = 1;
					} else if (mFirstVisibleItem > firstVisibleItem) {
						mScrollTracking = -1;
					}
				}
				mFirstVisibleItem = firstVisibleItem;
			}
		});

		super.onFinishInflate();
	}

	/**
	 * Only the adapter reference is dropped; the list view keeps the adapter it was last given,
	 * and isLayoutItemsReady reports false until setItems runs again.
	 */
	public void clear() {
		mAdapter = null;
        mFavoriteCount = 0;
	}

    private ImageMenuItem getSeparatorItem() {
        // Id -1 marks the separator; getView draws it as a thin grey bar, and toggleFavorite and
        // onItemLongClick ignore negative ids.
        return new ImageMenuItem(-1);
    }

	public boolean isLayoutItemsReady() {
		return (mAdapter != null);
	}

	public void setNewItems(Map<Integer, ImageMenuItem> items) {
		// The earlier map is emptied before being replaced, so a map passed in before is cleared
		// as well; the same map passed again is kept.
		if (mNewItems != items) mNewItems.clear();
		mNewItems = items;
	}

    public void setItemsWithFavorites(Context context, List<ImageMenuItem> items, int favoriteCount) {
        // The count is set before setItems because the new adapter's rows read mFavoriteCount to
        // decide which entries show the favorite mark.
        mFavoriteCount = favoriteCount;
        setItems(context, items);
    }

	public void setItems(Context context, List<ImageMenuItem> items) {
		// A null argument leaves the previous adapter in place.
		if (context == null || items == null) return;

        // The adapter keeps the given list as mItems, so the inserts and removals in
        // toggleFavorite change this same list object.
        mAdapter = new MenuItemAdapter(context, R.layout.submenu_item, R.id.menu_title, items);
        mListView.setAdapter(mAdapter);
    }

	public void setDrawableSelected(int resId) {
		mDrawableSelected = resId;
	}
	
	public void selectItem(int position, boolean scroll) {
		DebugLog.d(TAG, "selectItem, position:" + position);
		if (mListView == null || mAdapter == null) return;

		// Out-of-range positions, including -1, clear the selection instead.
		if (position >=0 && position < mAdapter.getCount()) {
            int itemSize = getResources().getDimensionPixelSize(R.dimen.submenu_item_size);
            // Offset that centers the item: for a 720 px bar and 120 px items, (720 - 120) / 2 =
            // 300 px from the left.
            int offset = (getWidth() - itemSize) / 2;
	
	        if (scroll) {
	            // Jumps to the item first, then a 100 ms smooth scroll moves it to the centering
	            // offset.
	            mListView.setSelection(position);
	            mListView.smoothScrollToPositionFromLeft(position, offset, 100);
	        }
	        else {
	        	mListView.setSelectionFromLeft(position, offset);
	        }
	
	        // The checked state is what getView reads to mark the overlay as selected.
	        mListView.setItemChecked(position, true);
	        mSelectedPosition = position;
		} else {
			clearSelection();
		}
	}

	public void clearSelection() {
		// The bounds check guards against a list that has shrunk since the position was stored.
		if (mListView != null && mSelectedPosition >= 0 && mSelectedPosition < mListView.getCount()) {
			mListView.setItemChecked(mSelectedPosition, false);
		}
		mSelectedPosition = -1;
	}

	public int getItemCount() {
		return (mAdapter != null) ? mAdapter.getCount() : 0;  
	}
	
	public ImageMenuItem getItem(int position) {
		return (mAdapter != null) ? mAdapter.getItem(position) : null;
	}
	
	public int getSelectedPosition() {
		return mSelectedPosition;
	}
	
	/**
	 * Returns true once no new items remain.
	 */
	public boolean removeNewItem(int id) {
		mNewItems.remove(Integer.valueOf(id));
		return mNewItems.isEmpty();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Log.i(TAG, "onItemClick: " + position + ", isChecked:" + mListView.isItemChecked(position));
		// A click outside any item arrives as INVALID_POSITION and is ignored.
		if (position == (int)AdapterView.INVALID_POSITION) {
			return;
		}

        // Tapping the selected item again reports reSelected as true and skips the redraw.
        boolean wasSelected = (position == mSelectedPosition);

        if (!wasSelected) {
            mSelectedPosition = position;
            mAdapter.notifyDataSetChanged();
        }

        if (mListener != null) {
            // With stable ids, id is the item's mId; isNew reports whether that id is still in
            // mNewItems.
            mListener.onItemSelected(position, (int)id, wasSelected, mNewItems.containsKey((int)id));
        }
    }
	
	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
	    toggleFavorite(view, position, id);
		// Returning true consumes the long press, so no click follows it.
		return true;
	}

    public void toggleFavorite(final View v, int position, long id) {
        DebugLog.d(TAG, "toggleFavorite");
        // Negative ids, such as the separator's -1, cannot be favorited.
        if (id < 0) {
            return;
        }

        // Records whether the old selection lay inside the favorites block, so
        // updateSelectedPosition knows where to start its search. With no selection (-1) this is
        // true.
        boolean isBeforeFavorites = (mSelectedPosition < mFavoriteCount);

        // The selection is remembered as an item, because inserts and removals shift every index
        // after them.
        ImageMenuItem oldItem = null;
        if (mSelectedPosition >= 0) {
            oldItem = getItem(mSelectedPosition);
        }

        // The new state is the opposite of what the row shows now.
        boolean isFavorite = !mAdapter.isFavorite(v, position, id);
        if (mOnFavoriteChangeListener != null) {
            // The listener picks the index where the copy is inserted or from which it is removed;
            // a negative result cancels the change.
            int newPosition = mOnFavoriteChangeListener.onFavoriteChanged(position, (int)id, isFavorite);
            if (newPosition >= 0) {
                if (isFavorite) {
                    // WHEN FAVORITE
                    mAdapter.mItems.add(newPosition, mAdapter.getItem(position));

                    mFavoriteCount++;
                    if (mFavoriteCount == 1) {
                        mAdapter.mItems.add(mFavoriteCount, getSeparatorItem());
                    }
                    // The adapter's list was written directly, so the change is signalled before
                    // any layout pass reads the new count.
                    mAdapter.notifyDataSetChanged();

                    updateSelectedPosition(oldItem, isBeforeFavorites);

                    // The pressed row slides left past its own right edge. At the end it snaps
                    // back and the list scrolls by one row width to make up for the inserted
                    // entries.
                    float endX = -v.getRight();
                    v.animate().setDuration(FAVORITE_ANI_DURATION).setInterpolator(new AccelerateDecelerateInterpolator())
                            .translationX(endX).withEndAction(new Runnable() {
                        @Override
                        public void run() {
                            v.setTranslationX(0);
                            mListView.smoothScrollBy(v.getWidth(), 500);
                            mAdapter.notifyDataSetChanged();
                            mListView.setItemChecked(mSelectedPosition, true);
                        }
                    }).start();

                    // Visible Favorite Mark
                    visibleFavorite(v, true);
                    // The left button is shown so the user can jump to the front, where the new
                    // favorite now is.
                    showScrollView(true, 3000);
                } else {
                    // WHEN UNFAVORITE
                    mAdapter.mItems.remove(newPosition);

                    mFavoriteCount--;
                    // Check if all favorite items are unfavorite
                    if (mFavoriteCount <= 0) {
                        // Once the last favorite is gone, the separator has moved to index 0.
                        // Trace: [C,|,A,B,C] becomes [|,A,B,C] and then [A,B,C].
                        mAdapter.mItems.remove(0);
                    }

                    // Update selected position
                    boolean needReselect = (newPosition == mSelectedPosition);
                    // If the removed copy was the selected entry, the search finds the remaining
                    // entry with the same id, and its check is set again below.
                    updateSelectedPosition(oldItem, isBeforeFavorites);
                    if (needReselect) {
                        mListView.setItemChecked(mSelectedPosition, true);
                    }

                    // Hide Favorite Mark
                    if (newPosition == position) {
                        // The pressed item itself was removed from the list
                        mAdapter.notifyDataSetChanged();
                    } else {
                        // A long press on the lower original row fades its mark out, then hides it
                        // and scrolls back by one row width.
                        final ImageView favorImage = (ImageView)v.findViewById(R.id.menu_favorite);
                        if (favorImage != null) {
                            favorImage.animate().setDuration(FAVORITE_ANI_DURATION).setInterpolator(new AccelerateDecelerateInterpolator())
                                    .alpha(0).withEndAction(new Runnable() {
                                @Override
                                public void run() {
                                    visibleFavorite(v, false);
                                    mListView.smoothScrollBy(-v.getWidth(), 500);
                                    mAdapter.notifyDataSetChanged();
                                }
                            }).start();
                        }
                    }
                }
            }
        }
    }

    private void updateSelectedPosition(ImageMenuItem oldItem, boolean updatedBeforeSelected) {
        if (oldItem != null) {
            // The search starts at 0 when the old selection was among the favorites, otherwise at
            // mFavoriteCount. If no entry has a matching id, mSelectedPosition keeps its old
            // value.
            int i = (updatedBeforeSelected) ? 0 : mFavoriteCount;
            for (int cnt=getItemCount(); i<cnt; i++) {
                ImageMenuItem newItem = getItem(i);
                if (newItem.mId == oldItem.mId) {
                    mSelectedPosition = i;
                    break;
                }
            }
        }
    }

    private void visibleFavorite(View v, boolean visible) {
        // Rows without a favorite image view are left untouched.
        ImageView favorImage = (ImageView)v.findViewById(R.id.menu_favorite);
        if (favorImage != null) {
            if (visible) {
                favorImage.setVisibility(View.VISIBLE);
                favorImage.setImageResource(R.drawable.ic_favorite);
                favorImage.setAlpha(1.f);
            } else {
                favorImage.setVisibility(View.GONE);
                favorImage.setImageDrawable(null);
            }
        }
    }

    /**
     * An inner class, so rows can read mFavoriteCount, mListView, mNewItems and mDrawableSelected
     * from the enclosing layout.
     */
    class MenuItemAdapter extends ArrayAdapter<ImageMenuItem> {
		LayoutInflater mInflater;
		int            mTextResId;
		int            mResource;

		/**
		 * The same list object is given to the ArrayAdapter super constructor, so getItem and
		 * getCount see edits made through this field.
		 */
		final List<ImageMenuItem> mItems;

		public MenuItemAdapter(Context context, int resource, int textViewResourceId, List<ImageMenuItem> objects) {
			super(context, resource, textViewResourceId, objects);
			mInflater   = LayoutInflater.from(context);
			mResource   = resource;
			mTextResId  = textViewResourceId;
			mItems      = objects;
		}

		@Override
		public boolean hasStableIds() {
			// Ids are the items' mId values. A favorite copy shares its id with the original
			// entry, so two rows can carry one id.
			return true;
		}

		@Override
		public long getItemId(int position) {
			return getItem(position).mId;
		}

		/**
		 * An entry inside the first mFavoriteCount positions is a favorite; any other entry counts
		 * too when its id matches one in that block, so the original row below also shows the
		 * mark. A view without the favorite image returns false.
		 */
		public boolean isFavorite(View v, int position, long id) {
            ImageView favorImage = (ImageView)v.findViewById(R.id.menu_favorite);
            if (favorImage != null) {
                boolean isFavorite = (position < mFavoriteCount);

                if (mFavoriteCount > 0 && !isFavorite) {
                    for (int i = 0; i < mFavoriteCount; i++) {
                        ImageMenuItem item = getItem(i);
                        if (item != null && item.mId == id) {
                            isFavorite = true;
                            break;
                        }
                    }
                }

                return isFavorite;
            } else {
                return false;
            }
        }

		@Override
		public int getViewTypeCount() {
			return 1;
		}
		
		@Override
		public int getItemViewType(int position) {
			return 0;
		}
		
		/**
		 * There is one view type, so separator and item rows recycle into each other, and each
		 * branch resets width, background and visibility.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = mInflater.inflate(mResource, parent, false);
			} 

			TextView titleView = (TextView) convertView.findViewById(mTextResId);
			ImageView imageView = (ImageView) convertView.findViewById(R.id.menu_image);

			ImageMenuItem item = getItem(position);
			if (item == null) return null;
			
			ViewGroup.LayoutParams params = convertView.getLayoutParams();
			// Separator between favorites and the other items
			if (item.mId == -1) {
                // Separator between favorites and the other items, drawn as a thin bar whose width
                // comes from the list height, for example 200 px / 25 = 8 px.
                convertView.setBackgroundColor(0x80cfcfcf);
				// The separator is a thin bar sized from the list height, for example 200 px / 25
				// = 8 px.
				params.width = mListView.getHeight() / 25;
				// Title and image show again in the item branch only when there is a name or a
				// bitmap, so a recycled separator view without them stays blank.
				titleView.setVisibility(View.GONE);
				imageView.setVisibility(View.GONE);
			} else {
                convertView.setBackgroundColor(Color.TRANSPARENT);
				params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
				String menuName = item.getName(getContext()); 
				if (menuName != null && titleView != null) {
					titleView.setText(menuName);
					titleView.setVisibility(View.VISIBLE);
				}
				
				Bitmap bitmap = item.getMenuBitmap(getContext());
				if (bitmap != null && imageView != null) {
					imageView.setImageBitmap(bitmap);
					imageView.setVisibility(View.VISIBLE);
				}

				// Visible Favorite
                boolean isFavorite = isFavorite(convertView, position, item.mId);
                visibleFavorite(convertView, isFavorite);
			}
			
			// The overlay's selected state follows the list's checked position.
			ImageView overlay = (ImageView) convertView.findViewById(R.id.overlay_capture);
			if(overlay != null) {
				overlay.setImageResource(mDrawableSelected);
				overlay.setSelected(mListView.isItemChecked(position));
			}
			
			// Check has a new item.
			ImageView indNew = (ImageView) convertView.findViewById(R.id.indi_new_item);
			if (indNew != null) {
				if (mNewItems.containsKey(item.mId)) {
					indNew.setImageResource(R.drawable.ic_new_indicator);
					indNew.setVisibility(View.VISIBLE);
				} else {
					indNew.setVisibility(View.GONE);
				}
			}
			
			return convertView;
		}
	}

	/**
	 * Hides whichever scroll button is visible with a slide-out animation; it is run directly or
	 * posted through mHandler.
	 */
	private Runnable mHideScrollRunnable = new Runnable() {

		@Override
		public void run() {
			if (mLeftScrollView != null && mLeftScrollView.getVisibility() == View.VISIBLE) {
				mLeftScrollView.clearAnimation();
				mLeftScrollView.startAnimation(AnimationUtils.makeOutAnimation(SubMenuLayout.this.getContext(), false));
				mLeftScrollView.setVisibility(View.GONE);
			}

			if (mRightScrollView != null && mRightScrollView.getVisibility() == View.VISIBLE) {
				mRightScrollView.clearAnimation();
				mRightScrollView.startAnimation(AnimationUtils.makeOutAnimation(SubMenuLayout.this.getContext(), true));
				mRightScrollView.setVisibility(View.GONE);
			}
		}
	};

	private OnClickListener mScrollOnClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			if (mListView == null) return;

			if (v.getId() == R.id.submenu_left_scroll) {
				// The buttons jump to the first or last entry, and both hide 500 ms later,
				// replacing any hide that was already pending.
				scrollTo(0);
			} else if (v.getId() == R.id.submenu_right_scroll) {
				scrollTo(mListView.getCount() - 1);
			}

			mHandler.removeCallbacks(mHideScrollRunnable);
			mHandler.postDelayed(mHideScrollRunnable, 500);
		}
	};

	private void showScrollView(boolean left, long delay) {
		// Both buttons are hidden first, so only one is visible at a time; the later hide replaces
		// any earlier pending one.
		mHideScrollRunnable.run();

		if (left) {
			if (mLeftScrollView == null) return;

			mLeftScrollView.clearAnimation();
			mLeftScrollView.setVisibility(View.VISIBLE);
		} else {
			if (mRightScrollView == null) return;

			mRightScrollView.clearAnimation();
			mRightScrollView.setVisibility(View.VISIBLE);
		}

		mHandler.removeCallbacks(mHideScrollRunnable);
		mHandler.postDelayed(mHideScrollRunnable, delay);
	}

	public void show(boolean isShow) {
		if (isShow) {
			this.setVisibility(View.VISIBLE);
			startAnimation(true);
		} else {
			startAnimation(false);
			this.setVisibility(View.INVISIBLE);			
		}
	}

	private void startAnimation(boolean slideIn) {
		// A running slide is cancelled first so quick show/hide calls do not overlap. Sliding in
		// starts one full own height below; sliding out ends there, over 300 ms.
		if (mAnim != null && mAnim.hasStarted()) {
			mAnim.cancel();
		}

		if (slideIn) {
			mAnim = new TranslateAnimation
					(TranslateAnimation.RELATIVE_TO_SELF, 0.0f, 
							TranslateAnimation.RELATIVE_TO_SELF, 0.0f, 
							TranslateAnimation.RELATIVE_TO_SELF, 1.0f, 
							TranslateAnimation.RELATIVE_TO_SELF, 0.0f);
		} else {
			mAnim = new TranslateAnimation
					(TranslateAnimation.RELATIVE_TO_SELF, 0.0f, 
							TranslateAnimation.RELATIVE_TO_SELF, 0.0f, 
							TranslateAnimation.RELATIVE_TO_SELF, 0.0f, 
							TranslateAnimation.RELATIVE_TO_SELF, 1.0f);
		}

		mAnim.setDuration(300);
		startAnimation(mAnim);
	}

	public void scrollTo(int pos) {
        // Only scrolls; the checked position and mSelectedPosition stay as they are.
        mListView.smoothScrollToPosition(pos);
	}

    /*--------------------------------------------------------------------------
     * Interface
     *------------------------------------------------------------------------*/
    public interface OnSubMenuLayoutListener {
        /**
         * reSelected is true when the tapped item was already the selected one.
         */
        void onItemSelected(int position, int id, boolean reSelected, boolean isNew);
    }

    public interface OnFavoriteChangedListener {
        /**
         * Returns the index to insert the copy at (added) or to remove it from (not added), or a
         * negative value to leave the list unchanged.
         */
        int onFavoriteChanged(int position, int id, boolean added);
    }
}
