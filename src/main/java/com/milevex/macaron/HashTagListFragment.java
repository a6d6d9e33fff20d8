/*
 * Lists the stored hashtags in a DragSortListView where rows can be reordered by dragging, removed
 * after a confirm dialog, or opened for editing in HashTagInputActivity; the OK button starts that
 * activity without an extra to add a tag. The list and its revision are read from
 * CameraPreferences when the view is created, and onResume rereads both when the stored revision
 * has changed, refilling the same list the adapter wraps. Reorders and removals set mIsChanged,
 * after which onPause and done write the list back; done then tells the host through
 * OnFragmentListener.
 */
package com.milevex.macaron;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.fragment.app.ListFragment;

import com.milevex.macaron.submenu.HashTagManager;
import com.milevex.macaron.ui.R;
import com.mobeta.android.dslv.DragSortListView;

import java.util.ArrayList;
import java.util.List;

public class HashTagListFragment extends ListFragment {

    public static final String TAG = "HashTagListFragment";

    private View mRootView;
    /**
     * Host set in onAttach and cleared in onDetach; done skips the callback while it is null.
     */
    private OnFragmentListener mListener;
    private HashtagListAdapter adapter;
    /**
     * The adapter wraps this list, so drops and removals through the adapter change it directly.
     */
    private ArrayList<HashTagManager.HashTag> mHashtagList;
    private AlertDialog mAlertDialog;
    /**
     * Revision last read; onResume reloads only when the stored one differs.
     */
    private long mHashTagRevision = 0;
    /**
     * Set by a drop or removal; tells onPause and done to write the list back.
     */
    private boolean mIsChanged = false;
    /**
     * Row position of the pending delete, taken from the tapped remove view's tag.
     */
    private int mDeleteIndex;

    private void debugLog(String message) {
        Log.d(TAG, message);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        debugLog("onCreate");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        debugLog("onCreateView");

        // Inflating the layout for this fragment
        mRootView = inflater.inflate(R.layout.fragment_hashtag_list, container, false);

        mHashtagList = CameraPreferences.readHashTagList(getContext());
        mHashTagRevision = CameraPreferences.readHashTagRevision(getContext());

        adapter = new HashtagListAdapter(getContext(), R.layout.hashtag_list_item, mHashtagList);
        setListAdapter(adapter);

        // OK
        View okButton = mRootView.findViewById(R.id.btn_ok);
        if (okButton != null) {
            okButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // No extra is attached, so the input screen creates a new tag.
                    Intent intent = new Intent(getActivity(), HashTagInputActivity.class);
                    getActivity().startActivity(intent);
                }
            });
        }

        // Back
        View backButton = mRootView.findViewById(R.id.btn_back);
        if (backButton != null) {
            backButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    done();
                }
            });
        }

        return mRootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        debugLog("onViewCreated");

        DragSortListView listView = getListView();
        if (listView != null) {
            listView.setDropListener(onDrop);
            listView.setRemoveListener(onRemove);
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        debugLog("onPause");

        if (mAlertDialog != null && mAlertDialog.isShowing()) {
            mAlertDialog.cancel();
        }

        // Reorders and removals are stored before the input screen can change the stored list,
        // which onResume then reloads.
        if (mIsChanged) {
            CameraPreferences.writeHashTagList(getContext(), mHashtagList);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        debugLog("onResume");

        // Compares the stored revision with the one last read: a stored 4 against a held 3
        // triggers a reload, while equal values keep the current rows.
        long revision = CameraPreferences.readHashTagRevision(getContext());
        if (revision != mHashTagRevision) {
            // Row count before the reload, used below to tell whether a tag was added.
            int oldCount = adapter.getCount();

            ArrayList<HashTagManager.HashTag> list = CameraPreferences.readHashTagList(getContext());
            if (mHashtagList == null) {
                mHashtagList = list;
            } else {
                // Refilled in place rather than replaced, so the adapter keeps showing this same
                // list.
                mHashtagList.clear();
                for (HashTagManager.HashTag tag : list) {
                    mHashtagList.add(tag);
                }
            }

            mHashTagRevision = revision;

            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }

            // 新規追加時のスクロール
            final DragSortListView listView = getListView();
            // Jumps to the top only when rows existed before and the count grew, e.g. from 5 to 6,
            // because new tags are inserted at index 0.
            if (listView != null && oldCount > 0) {
                if (adapter != null && adapter.getCount() > oldCount) {
                    listView.setSelection(0);
                }
            }
        }
    }

    /**
     * HashTagListActivity forwards the system back key here.
     */
    public void onBackPressed() {
        done();
    }

    private void done() {
        if (mIsChanged) {
            // Copies the adapter's rows in their current order, including any drag reorder.
            ArrayList<HashTagManager.HashTag> list = new ArrayList<HashTagManager.HashTag>();

            int count = adapter.getCount();
            for (int i = 0; i < count; i++) {
                HashTagManager.HashTag tag = adapter.getItem(i);
                list.add(tag);
            }

            // Preferencesに保存
            CameraPreferences.writeHashTagList(getContext(), list);
        }

        // The host decides what finishing means; HashTagListActivity closes itself.
        if (mListener != null) {
            mListener.onFragmentFinished(this);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        debugLog("onAttach");

        // Attaching to a host that does not implement OnFragmentListener throws, so an attached
        // fragment always has a listener.
        if (context instanceof OnFragmentListener) {
            mListener = (OnFragmentListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {

        debugLog("onDetach");

        mListener = null;
        super.onDetach();
    }

    @Override
    public DragSortListView getListView() {
        return (DragSortListView) super.getListView();
    }

    //-----------------------------------
    // Inner Class
    //-----------------------------------

    private class HashtagListAdapter extends ArrayAdapter<HashTagManager.HashTag> {

        LayoutInflater mInflater;

        public HashtagListAdapter(Context context, int layoutId, List<HashTagManager.HashTag> items) {
            super(context, layoutId, items);

            mInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = null;

            // Reuses the recycled row when one is given, otherwise inflates a new one without a
            // parent.
            if (convertView != null) {
                view = convertView;
            } else {
                view = mInflater.inflate( R.layout.hashtag_list_item, null, true);
            }

            HashTagManager.HashTag tag = getItem(position);

            TextView textView = (TextView)view.findViewById(R.id.hashtag_item_text);
            if (textView != null) {
                textView.setText(tag.mText);
            }

            View editView = view.findViewById(R.id.click_edit);
            if (editView != null) {
                // The edit view carries the HashTag itself, while the remove view carries the row
                // position, rebound on each getView so recycled rows stay current.
                editView.setTag(tag);
                editView.setOnClickListener(mOnEditClickListener);
            }

            View removeView = view.findViewById(R.id.click_remove);
            if (removeView != null) {
                removeView.setTag(Integer.valueOf(position));
                removeView.setOnClickListener(mOnRemoveClickListener);
            }

            return view;
        }
    }

    //-----------------------------------
    // Listener
    //-----------------------------------

    private DragSortListView.DropListener onDrop = new DragSortListView.DropListener() {
        @Override
        public void drop(int from, int to) {

            // A drop onto the same position changes nothing. Otherwise the item is removed and
            // reinserted at to: dragging A from 0 to 2 in [A, B, C] gives [B, C] and then [B, C,
            // A].
            if (from != to) {
                DragSortListView list = getListView();

                HashTagManager.HashTag item = adapter.getItem(from);

                adapter.remove(item);
                adapter.insert(item, to);
                // Moves the list's check state to match the adapter's new order.
                list.moveCheckState(from, to);

                mIsChanged = true;
            }
        }
    };

    private DragSortListView.RemoveListener onRemove = new DragSortListView.RemoveListener() {
        @Override
        public void remove(int which) {

            // Removes the row at which from both the adapter and the list's check state, then
            // marks the list as changed.
            DragSortListView list = getListView();

            HashTagManager.HashTag item = adapter.getItem(which);

            adapter.remove(item);
            list.removeCheckState(which);

            mIsChanged = true;
        }
    };

    private View.OnClickListener mOnEditClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            HashTagManager.HashTag tag = (HashTagManager.HashTag) v.getTag();

            if (tag != null) {
                Intent intent = new Intent(getActivity(), HashTagInputActivity.class);
                // Sends the tag as a Serializable extra; the input screen finds the stored tag by
                // its mId.
                intent.putExtra(HashTagInputActivity.KEY_HASHTAG_INPUT_EDIT, tag);
                getActivity().startActivity(intent);
            }
        }
    };

    private View.OnClickListener mOnRemoveClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Unboxes the Integer position stored by getView.
            mDeleteIndex = (int)v.getTag();

            mAlertDialog = new AlertDialog.Builder(getContext())
                    .setMessage(R.string.dialog_message_delete_confirm)
                    .setPositiveButton(R.string.dialog_button_delete, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            DragSortListView listView = getListView();
                            // DragSortListView reports this removal to onRemove, where the adapter
                            // and mIsChanged are updated.
                            listView.removeItem(mDeleteIndex);
                        }
                    })
                    .setNegativeButton(android.R.string.cancel, null)
                    .show();
        }
    };

}
