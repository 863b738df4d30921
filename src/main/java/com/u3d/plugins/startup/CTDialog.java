/*
 * A two-button confirmation dialog fragment whose content comes from a layout and resources found
 * by name, and which can be drawn rotated by quarter turns. The nested builder inflates the view,
 * fills in the title, the HTML message and the button labels, wires the clicks to optional
 * listeners, and shows the fragment at once with a rotation. When the dialog first shows, it
 * measures the content and then calls setRotation, which resizes the window and rotates and shifts
 * the content. The first rotation has zero duration; later ones animate over 200 ms.
 */
package com.u3d.plugins.startup;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.annotation.StringRes;

import com.u3d.plugins.tools.CTResource;
import com.u3d.plugins.view.dialog.BaseDialogFragment;
import com.u3d.plugins.view.util.DipPixelUtil;
import com.u3d.plugins.view.util.WindowUtil;

public class CTDialog extends BaseDialogFragment {
    /**
     * Content view given by setView before showing and returned from onCreateView; setRotation
     * does nothing while it is null.
     */
    private View mContent;
    /**
     * Measured size of the unrotated content, taken in the show listener; the stored height
     * carries an extra 24 dp, which setRotation subtracts again.
     */
    private int mBeginDialogWidth;
    private int mBeginDialogHeight;

    /**
     * Stays true until the first rotation animation ends, which makes that first rotation instant.
     */
    protected boolean isFirstCreateDialog = true;

    public static class Builder {
        private Activity _context;
        private TextView _labTitle;
        private TextView _labMessage;
        private TextView _labCancel;
        private TextView _labOk;

        private String _title;
        private String _message;
        private String _cancelText;
        private String _okText;

        private DialogInterface.OnClickListener _cancelListener;
        private DialogInterface.OnClickListener _okListener;
        private int _rotation;
        private boolean _isCloseOnClickCancel = true;//点击后是否自动关闭
        private boolean _isCloseOnClickOk = true;//点击后是否自动关闭

        /**
         * The context must be an Activity, because the cast throws otherwise and create needs its
         * fragment manager. The button labels start from string resources, while the title and
         * message start empty.
         */
        public Builder(Context context) {
            this._context = (Activity) context;
            this._title = "";
            this._message = "";
            this._rotation = 0;

            _cancelText = getResString(CTResource.getIdByName(_context, "string", "dialog_cancel_default_text"));
            _okText = getResString(CTResource.getIdByName(_context, "string", "dialog_ok_default_text"));
        }

        public Builder setTitle(String title) {
            // A null title falls back to a default title resource, whereas setMessage turns a null
            // message into empty text.
            this._title = title == null ? getResString(CTResource.getIdByName(_context, "string", "dialog_title_default_text")) : title;
            return this;
        }

        public Builder setMessage(String message) {
            this._message = message == null ? "" : message;
            return this;
        }

        public Builder setCancelText(String text) {
            this._cancelText = text == null ? getResString(CTResource.getIdByName(_context, "string", "dialog_cancel_default_text")) : text;
            return this;
        }

        public Builder setRotation(int rotation) {
            this._rotation = rotation;
            return this;
        }

        public Builder setCancelListener(DialogInterface.OnClickListener listener) {
            this._cancelListener = listener;
            return this;
        }

        /**
         * Passing false keeps the dialog open after the cancel listener runs, so that listener
         * must dismiss the dialog itself.
         */
        public Builder setCancelListener(DialogInterface.OnClickListener listener, boolean isCloseOnClickCancel) {
            setCancelListener(listener);
            this._isCloseOnClickCancel = isCloseOnClickCancel;
            return this;
        }

        public Builder setOkText(String text) {
            this._okText = text == null ? getResString(CTResource.getIdByName(_context, "string", "dialog_ok_default_text")) : text;
            return this;
        }

        public Builder setOkListener(DialogInterface.OnClickListener listener) {
            this._okListener = listener;
            return this;
        }

        public Builder setOkListener(DialogInterface.OnClickListener listener, boolean isCloseOnClickOk) {
            setOkListener(listener);
            this._isCloseOnClickOk = isCloseOnClickOk;
            return this;
        }

        /**
         * Returns empty text when there is no Activity; if a resource name resolves to id 0,
         * getString throws.
         */
        private String getResString(@StringRes int pResId) {
            if (_context == null) return "";
            return _context.getResources().getString(pResId);
        }

        /**
         * Creates, fills and immediately shows the dialog, so there is no separate show step. Any
         * failure, such as a missing view id, is printed and yields null.
         */
        public CTDialog create() {
            try {
                final CTDialog dialog = new CTDialog();
                LayoutInflater layoutInflater = LayoutInflater.from(_context);
                View v = layoutInflater.inflate(CTResource.getIdByName(_context, "layout", "permission_dialog"), null);
                dialog.setView(v);

                _labTitle = v.findViewById(CTResource.getIdByName(_context, "id", "ct_dialog_title"));
                _labMessage = v.findViewById(CTResource.getIdByName(_context, "id", "ct_dialog_content"));
                _labCancel = v.findViewById(CTResource.getIdByName(_context, "id", "ct_dialog_cancel"));
                _labOk = v.findViewById(CTResource.getIdByName(_context, "id", "ct_dialog_ok"));
                _labTitle.setText(_title);
                // The message is parsed as HTML, so tags such as <b> render. API 24 and later take
                // the explicit legacy mode flag.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    _labMessage.setText(Html.fromHtml(_message, Html.FROM_HTML_MODE_LEGACY));
                } else {
                    _labMessage.setText(Html.fromHtml(_message));
                }
                _labCancel.setText(_cancelText);
                _labOk.setText(_okText);

                // The back key and outside touches cannot close the dialog; only the buttons
                // dismiss it.
                dialog.setCancelable(false);

                _labCancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The listener receives the underlying Dialog and BUTTON_NEGATIVE, the
                        // same arguments an AlertDialog button callback gets, before the optional
                        // dismiss.
                        if (_cancelListener != null)
                            _cancelListener.onClick(dialog.getDialog(), DialogInterface.BUTTON_NEGATIVE);
                        Log.w("CTDialog", "onClick:Cancel");
                        if (_isCloseOnClickCancel) {
                            dialog.dismiss();
                        }
                    }
                });
                _labOk.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (_okListener != null)
                            _okListener.onClick(dialog.getDialog(), DialogInterface.BUTTON_POSITIVE);
                        Log.w("CTDialog", "onClick:OK");
                        if (_isCloseOnClickOk) {
                            dialog.dismiss();
                        }
                    }
                });

                // readlyShow is defined in BaseDialogFragment; the show listener later rotates by
                // that class's mRotation field.
                dialog.readlyShow(_context.getFragmentManager(), _rotation);

                return dialog;
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            return null;
        }
    }//builder

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Log.e("CTDialog", "onActivityCreated: ");
        getDialog().setOnShowListener(new DialogInterface.OnShowListener() {
            public void onShow(DialogInterface dialog) {
                if (getDialog().getWindow() == null) return;
                //获取初始大小,干扰因素主要是 margin.让动画更加真实
                mBeginDialogWidth = mContent.getWidth();
                mBeginDialogHeight = mContent.getHeight() + dp2px(24);//因为旋转90度，所以左右的24gone掉了,得为他补上去

                setRotation(mRotation);
            }
        });
    }

    @Override
    public void setRotation(int rotation) {
        WindowUtil.getWindowSize();
        if (getDialog() == null) return;
        Window window = getDialog().getWindow();
        if (window == null) {
            Log.e("TAG", "setRotation: window = null");
            return;
        }
        if(mContent == null)return;
        int beginDialogWidth = mBeginDialogWidth;//wrap_content 时耍赖了.所以这里手动去取真实值
        int beginDialogHeight = mBeginDialogHeight - dp2px(24);
        int translationX = 0;
        int translationY = 0;
        if (rotation == 1 || rotation == 3) {
            translationX = (beginDialogHeight - beginDialogWidth) / 2;
            translationY = (beginDialogWidth - beginDialogHeight) / 2;

            window.setLayout(beginDialogHeight + 80, beginDialogWidth + 100);
        } else {
            window.setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
        }
        // Pins the content to its measured unrotated size so the resized window does not stretch
        // it or wrap it again.
        mContent.getLayoutParams().width = beginDialogWidth;
        mContent.getLayoutParams().height = beginDialogHeight;

        mContent.setLayoutParams(mContent.getLayoutParams());

        // A duration of 0 on first show makes the dialog appear already rotated. The flag clears
        // only in onAnimationEnd, so a second call before then also runs instantly.
        int duration = isFirstCreateDialog ? 0 : 200;
        mContent.animate().rotation(rotation * 90).translationX(translationX).translationY(translationY).setDuration(duration).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                isFirstCreateDialog = false;
            }
        });

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // Returns the view from setView instead of inflating one, so setView must come first.
        return mContent;
    }

    public void setView(View view) {
        Log.e("CTDialog", "SetView: ");
        mContent = view;
    }

    //辅助方法
    private int dp2px(int dip) {
        return DipPixelUtil.dip2px(getActivity(), dip);
    }
}
