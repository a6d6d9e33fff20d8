/*
 * Turns a MessageContent into a view tree ready for a window. bind() inflates the modal layout,
 * orders the title and image sections by content type and looks up the child views. bindContent
 * then fills in text, colors, the image link, the main and extra buttons, and back-press and
 * outside-touch handling. Clicks on any bound element go to the single ClickListener given to
 * bind, along with that element's URL and close type. bindContent also sets the dim amount in
 * DisplayParams, which MessageWindow reads later, and setImage fills the image view once a bitmap
 * is ready; both getRootView and setImage have views to work on only after bind.
 */
package com.galdetor.message.display;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.Looper;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.StyleSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galdetor.core.adid.SafeRunnable;
import com.galdetor.core.util.Logger;
import com.galdetor.message.model.MessageContent;
import com.galdetor.message.view.MessageRootLayout;
import com.galdetor.message.view.SafeClickListener;
import com.galdetor.message.view.SafeTouchListener;
import com.galdetor.sdk.R;

public class MessageBinder {
    public interface ClickListener {
        void onClick(View view, String url, MessageContent.CloseType closeType);
    }

    private Activity activity;
    private MessageContent message;
    /**
     * The message box inside the root layout; it takes the layout's background color.
     */
    private ViewGroup container;

    /**
     * The view that MessageWindow adds to the window manager and removes on dismiss; it also
     * receives back presses.
     */
    private MessageRootLayout rootLayout;

    private TextView titleView;
    private TextView subtitleView;
    private FrameLayout imageContainer;
    private ImageView imageView;
    private TextView mainButton;
    private LinearLayout buttonContainer;

    private LayoutInflater inflater;

    private DisplayParams displayParams;
    /**
     * Set by bind; the handlers created in bindContent read it when they fire, not when they are
     * created.
     */
    ClickListener clickListener;

    /**
     * Height is widened from the DisplayParams default of wrap-content to match-parent, so the
     * window covers the whole screen.
     */
    public MessageBinder(Activity ownerActivity, MessageContent message) {
        this.activity = ownerActivity;
        this.inflater = (LayoutInflater)this.activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.message = message;
        this.displayParams = new DisplayParams();
        this.displayParams.width = LayoutParams.MATCH_PARENT;
        this.displayParams.height = LayoutParams.MATCH_PARENT;
        this.displayParams.gravity = Gravity.CENTER;
    }

    private void applyBackgroundColor(int color) {
        int mask = 0x00FFFFFF & color;

        // a fully black color only sets the dim amount from its alpha
        if (mask != 0)
            rootLayout.setBackgroundColor(color);
        else
            displayParams.dimAmount = (((color & 0xFF000000) >> 24) & 0xFF) / 255f;
    }

    /**
     * Leaves the view without a click handler when it has neither a URL nor a close type, so
     * tapping such an element does nothing.
     */
    private void bindClick(View view, final String url, final MessageContent.CloseType closeType, final ClickListener clickListener) {
        if (view == null || clickListener == null)
            return;

        if (url == null && closeType == null)
            return;

        view.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                if (clickListener != null)
                    clickListener.onClick(v, url, closeType);
            }
        });
    }

    private void setTextSize(TextView tv, int sp){
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, sp);
    }

    /**
     * Each button gets exactly the configured number of lines, with long labels ending in an
     * ellipsis; a click handler is wired only when the button model reports that it is actionable.
     */
    private void bindButton(TextView btn, MessageContent.Button button, ClickListener clickListener) {
        int maxLine = activity.getResources().getInteger(R.integer.spr_iam_button_max_lines);

        btn.setSingleLine(false);
        btn.setLines(maxLine);
        btn.setEllipsize(TextUtils.TruncateAt.END);

        bindText(btn, button.label);

        btn.setBackgroundColor(button.backgroundColor);

        if (button.isActionable())
            bindClick(btn, button.url, button.closeType, clickListener);
    }

    /**
     * Bold is applied to the whole view through its typeface, while italic is applied as a span
     * over the text, so the two can combine.
     */
    private void bindText(TextView tv, MessageContent.Text text) {
        tv.setTextColor(text.color);
        setTextSize(tv, text.size);
        tv.setGravity(text.align.toGravity());

        if(text.isBold()) {
            Typeface tf = tv.getTypeface();
            tv.setTypeface(tf, Typeface.BOLD);
        }

        if(text.isItalic()) {
            SpannableString content = new SpannableString(text.text);
            content.setSpan(new StyleSpan(Typeface.ITALIC), 0, content.length(), 0);
            tv.setText(content);
        } else
            tv.setText(text.text);
    }

    /**
     * Applies the message content to the views found by bind. Returns false, after logging, when
     * no extra button was added or when the title, body and image are all absent. A title,
     * subtitle, image or button-row view missing from the layout is skipped.
     */
    private boolean bindContent(Context c) {
        if(message.close != null) {
            rootLayout.setBackPressListener(new SafeClickListener() {
                @Override
                public void onSafeClick(View v) {
                    // Forwards a back press with no URL and the close section's close type.
                    clickListener.onClick(v, null, message.close.closeType);
                }
            });
        }

        if(this.message.dismiss != null) {
            applyBackgroundColor(this.message.dismiss.backgroundColor);

            if (this.message.dismiss.isEnabled()) {
                // Touch handling goes on the top view of the inflated tree. An up or outside event
                // closes the message with the dismiss close type, and a down is consumed so that
                // the rest of the gesture is delivered here.
                rootLayout.getRootView().setOnTouchListener(new SafeTouchListener() {
                    @Override
                    public boolean onSafeTouch(View view, MotionEvent event) {
                        int action = event.getAction();

                        if (Logger.isDebugEnabled())
                            Logger.debug("MessageBinder", "onTouch, action = " + action);

                        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_OUTSIDE) {
                            clickListener.onClick(view, null, message.dismiss.closeType);
                            return true;
                        } else if (action == MotionEvent.ACTION_DOWN)
                            return true;

                        return false;
                    }
                });
            }
        }
        else
            applyBackgroundColor(0x5f000000);

        container.setBackgroundColor(this.message.layout.backgroundColor);

        if(titleView != null) {
            if(this.message.title != null) {
                bindText(titleView, this.message.title);
                titleView.setVisibility(View.VISIBLE);
            } else
                titleView.setVisibility(View.GONE);
        }

        if(subtitleView != null) {
            if(this.message.body != null) {
                bindText(subtitleView, this.message.body);

                // With no image, the body may use more lines, with the count taken from a
                // resource.
                if(message.image == null)
                    subtitleView.setMaxLines(activity.getResources().getInteger(R.integer.spr_iam_subtitle_no_image_max_lines));

                subtitleView.setVisibility(View.VISIBLE);
            } else
                subtitleView.setVisibility(View.GONE);
        }

        // The image container is hidden first and shown again if there is an image or a main
        // button to display; a tap on the image is wired only when the image has a link.
        if (imageContainer != null) {
            imageContainer.setVisibility(View.GONE);

            if (this.message.image != null) {
                if(this.message.image.hasLink()) {
                    bindClick(this.imageView, this.message.image.link, this.message.image.closeType, this.clickListener);
                }

                imageContainer.setVisibility(View.VISIBLE);
            }

            if (this.message.mainButton != null && mainButton != null) {
                bindButton(this.mainButton, this.message.mainButton, this.clickListener);

                // A failure here is logged and does not stop binding.
                try
                {
                    this.mainButton.setGravity(this.message.mainButton.label.align.toGravity());
                }
                catch (Throwable t)
                {
                    Logger.logException(t);
                }

                mainButton.setVisibility(View.VISIBLE);
                imageContainer.setVisibility(View.VISIBLE);
            }
        }

        if (buttonContainer != null) {
            buttonContainer.setBackgroundColor(this.message.layout.backgroundColor);

            if (this.message.buttons != null) {
                for (MessageContent.Button button : this.message.buttons) {
                    if (button != null) {
                        // Each extra button gets zero width and equal weight, so the buttons share
                        // the row's width evenly.
                        TextView b = new TextView(c);
                        int padding = c.getResources().getDimensionPixelSize(R.dimen.spr_iam_button_padding);
                        b.setPadding(0, padding, 0, padding);
                        bindButton(b, button, this.clickListener);

                        LinearLayout.LayoutParams lp =
                                new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);
                        lp.gravity = Gravity.CENTER;
                        buttonContainer.addView(b, lp);
                    }
                }
            }
        }

        String logText = null;

        // The message needs at least one extra button and some title, body or image; a main button
        // alone does not count.
        if(buttonContainer == null || buttonContainer.getChildCount() == 0)
            logText = "No buttons";
        else if(message.title == null && message.body == null && message.image == null)
            logText = "No message contents";

        if(logText != null) {
            Logger.error("MessageBinder", logText);
            return false;
        }

        return true;
    }

    public Activity getActivity() {
        return activity;
    }

    /**
     * Sets the bitmap only when both the image view and the bitmap exist. Off the main thread, the
     * call is posted to the view so that the view is touched only on the UI thread.
     */
    public void setImage(final Bitmap bitmap) {
        if (this.imageView == null) {
            Logger.error("MessageBinder", "setImageBitmap, mImageView is null.");
            return;
        }

        if (bitmap == null) {
            Logger.error("MessageBinder", "setImageBitmap, bitmap is null.");
            return;
        }

        try {
            if(this.imageView != null)
                this.imageView.setVisibility(bitmap != null ? View.VISIBLE : View.GONE);

            if (Looper.myLooper() == Looper.getMainLooper())
                this.imageView.setImageBitmap(bitmap);
            else {
                this.imageView.post(new SafeRunnable() {
                    @Override
                    public void runSafely() {
                        imageView.setImageBitmap(bitmap);
                    }
                });
            }
        } catch(Throwable t) {
            Logger.logException(t);
        }
    }

    /**
     * IMAGE_TEXT places the image section above the title section; any other type puts the title
     * first.
     */
    public void inflateMessageContent(ViewGroup messageDialogLayoutContainer) {
        if (messageDialogLayoutContainer == null) {
            Logger.error("MessageBinder", "inflateMessageContent, Dialog layout container is null.");
            return;
        }

        View messageTitleLayout = this.inflater.inflate(R.layout.spr_iam_title_layout, null);
        View messageImageLayout = this.inflater.inflate(R.layout.spr_iam_image_layout, null);

        if ((this.message.layout.type == MessageContent.ContentType.IMAGE_TEXT)) {
            if(messageImageLayout != null)
                messageDialogLayoutContainer.addView(messageImageLayout);

            if(messageTitleLayout != null)
                messageDialogLayoutContainer.addView(messageTitleLayout);
        } else {
            if(messageTitleLayout != null)
                messageDialogLayoutContainer.addView(messageTitleLayout);

            if(messageImageLayout != null)
                messageDialogLayoutContainer.addView(messageImageLayout);
        }
    }

    /**
     * Stores the listener before bindContent, which wires it into every click handler. Any
     * exception during inflation or binding is logged and makes bind return false.
     */
    public boolean bind(Context context, final ClickListener clickListener) {
        try {
            View bindMessageDialogView = inflater.inflate(R.layout.spr_iam_modal, null);

            this.rootLayout = (MessageRootLayout)bindMessageDialogView.findViewById(R.id.spr_iam_root_layout);

            this.container = (ViewGroup)bindMessageDialogView.findViewById(R.id.spr_iam_message_layout);
            ViewGroup messageDialogLayoutContainer = (ViewGroup)this.container.findViewById(R.id.spr_iam_message_content);

            inflateMessageContent(messageDialogLayoutContainer);

            this.titleView = (TextView)this.container.findViewById(R.id.spr_iam_title);
            this.subtitleView = (TextView)this.container.findViewById(R.id.spr_iam_subtitle);
            this.imageContainer = (FrameLayout) this.container.findViewById(R.id.spr_iam_image_container);
            this.imageView = (ImageView)this.container.findViewById(R.id.spr_iam_image);
            this.mainButton = (TextView)this.container.findViewById(R.id.spr_iam_main_button);
            this.buttonContainer = (LinearLayout)this.container.findViewById(R.id.spr_iam_button_container);

            this.clickListener = clickListener;

            return bindContent(context);
        }
        catch(Throwable t)
        {
            Logger.logException(t);
            return false;
        }
    }

    /**
     * Returns null when there is no message. A non-null result makes InAppMessageDisplay wait for
     * an image download before opening the window.
     */
    public String getImageUrl() {
        if(message != null)
            return message.getImageUrl();

        return null;
    }

    public DisplayParams getDisplayParams() {
        return displayParams;
    }
    public ViewGroup getRootView() {
        return rootLayout;
    }
}
