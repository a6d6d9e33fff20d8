/*
 * Shows red, green and blue sliders in an AlertDialog. okButtonText and showAlphaSlider are
 * ignored, so OK keeps the platform's label and the alpha of initialColor is kept, whereas the
 * library's dialog uses both arguments.
 */
package afzkl.development.colorpickerview.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.SeekBar;

/**
 * Stand-in for a colour picker library that no registry serves: a dialog with red, green and blue
 * sliders. OK hands the colour to the listener; closing the dialog in any way reports dismissal.
 */
public class ColorPickerDialogFragment extends DialogFragment {

    public interface ColorPickerDialogListener {
        void onColorSelected(int dialogId, int color);

        void onDialogDismissed(int dialogId);
    }

    private int mDialogId;
    private String mTitle;
    private int mColor;
    private ColorPickerDialogListener mListener;
    private final SeekBar[] mChannels = new SeekBar[3];

    public static ColorPickerDialogFragment newInstance(int dialogId, String title, String okButtonText,
            int initialColor, boolean showAlphaSlider, ColorPickerDialogListener listener) {
        ColorPickerDialogFragment fragment = new ColorPickerDialogFragment();
        fragment.mDialogId = dialogId;
        fragment.mTitle = title;
        fragment.mColor = initialColor;
        fragment.mListener = listener;
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        LinearLayout layout = new LinearLayout(getActivity());
        layout.setOrientation(LinearLayout.VERTICAL);
        int[] values = {Color.red(mColor), Color.green(mColor), Color.blue(mColor)};
        for (int i = 0; i < 3; i++) {
            mChannels[i] = new SeekBar(getActivity());
            mChannels[i].setMax(255);
            mChannels[i].setProgress(values[i]);
            layout.addView(mChannels[i]);
        }
        return new AlertDialog.Builder(getActivity()).setTitle(mTitle).setView(layout)
                .setNegativeButton(android.R.string.cancel, null)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        mListener.onColorSelected(mDialogId, Color.argb(Color.alpha(mColor),
                                mChannels[0].getProgress(), mChannels[1].getProgress(), mChannels[2].getProgress()));
                    }
                }).create();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        mListener.onDialogDismissed(mDialogId);
    }
}
