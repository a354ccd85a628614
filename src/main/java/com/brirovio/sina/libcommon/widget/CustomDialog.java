/*
 * A dialog with a title, a message and up to two buttons, laid out from zhibo_customdialog and
 * assembled by the nested Builder. The setters store texts, click listeners and optional colors.
 * create inflates the layout, fills in the title and message, and shows or hides each button
 * depending on whether its text was set. The dialog class itself only passes the theme on to
 * Dialog.
 */
package com.brirovio.sina.libcommon.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.brirovio.sina.libcommon.R;

/**
 * Dialog自定义类
 */
public class CustomDialog extends Dialog {

    /**
     * create passes R.style.CustomDialog as the theme.
     */
    public CustomDialog(Context context, int theme) {
        super(context, theme);
    }

    /**
     * Dialog构造类
     */
    public static class Builder {
        private Context context;
        private String message;
        private String title;
        private String confirmText;
        private String cancelText;

        /**
         * These resolve to DialogInterface.OnClickListener through Dialog, so they receive the
         * dialog and a button constant.
         */
        private OnClickListener confirmListener;
        private OnClickListener cancelListener;
        private View contentView;

        int titleColor;
        int cancelColor;
        int confirmColor;
        /**
         * Set only by setTextColors. Without it the three color ints stay 0, which is transparent,
         * so create skips applying them.
         */
        boolean hasTextColors;
        public Builder(Context context) {
            this.context = context;
        }

        /**
         * 设置Dialog内容
         *
         * @param message 文本内容
         */
        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        /**
         * 设置Dialog标题
         *
         * @param title 标题文本
         */
        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        /**
         * 设置确定按钮
         *
         * @param confirmText 确定按钮文本
         * @param listener    点击事件
         */
        public Builder setConfirmButton(String confirmText,
                                        OnClickListener listener) {
            this.confirmText = confirmText;
            this.confirmListener = listener;
            return this;
        }

        /**
         * 设置取消按钮
         *
         * @param cancelText 按钮文本
         * @param listener   点击事件
         */
        public Builder setCancelButton(String cancelText,
                                       OnClickListener listener) {
            this.cancelText = cancelText;
            this.cancelListener = listener;
            return this;
        }

        /**
         *
         * 创建dialog
         */
        public CustomDialog create() {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // 实例化自定义Dialog
            final CustomDialog dialog = new CustomDialog(context,
                    R.style.CustomDialog);
            View layout = inflater.inflate(R.layout.zhibo_customdialog, null);
            dialog.addContentView(layout, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            // 设置标题
            TextView tv_title = (TextView) layout.findViewById(R.id.title);
            // A null title leaves the title view empty.
            tv_title.setText(title);
            if (hasTextColors) {
                tv_title.setTextColor(titleColor);
            }
            ((TextView) layout.findViewById(R.id.title)).getPaint().setFakeBoldText(true);
            // 设置确定按钮
            Button confirmButton = ((Button) layout.findViewById(R.id.confirm_btn));
            if (hasTextColors) {
                confirmButton.setTextColor(confirmColor);
            }
            // A null confirm text hides the button and the id_line_line divider. The divider is
            // also hidden when the cancel text is null, so it shows only when both buttons are
            // present.
            if (confirmText != null) {
                confirmButton.setText(confirmText);
                // Without a listener the button is shown but clicking it does nothing. The dialog
                // is never dismissed automatically here, so listeners must call dismiss
                // themselves.
                if (confirmListener != null) {
                    confirmButton
                            .setOnClickListener(new View.OnClickListener() {
                                public void onClick(View v) {
                                    // BUTTON_POSITIVE here and BUTTON_NEGATIVE for cancel let a
                                    // single listener tell the two buttons apart.
                                    confirmListener.onClick(dialog,
                                            DialogInterface.BUTTON_POSITIVE);
                                }
                            });
                }
            } else {

                layout.findViewById(R.id.confirm_btn)
                        .setVisibility(View.GONE);
                layout.findViewById(R.id.id_line_line).setVisibility(View.GONE);


            }
            // 设置取消按钮
            Button cancel_btn = (Button) layout.findViewById(R.id.cancel_btn);
            if (hasTextColors) {
                cancel_btn.setTextColor(cancelColor);
            }
            if (cancelText != null) {
                cancel_btn.setText(cancelText);
                if (cancelListener != null) {
                    cancel_btn.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            cancelListener.onClick(dialog,
                                    DialogInterface.BUTTON_NEGATIVE);
                        }
                    });
                }
            } else {
                layout.findViewById(R.id.cancel_btn).setVisibility(
                        View.GONE);
                layout.findViewById(R.id.id_line_line).setVisibility(View.GONE);
            }
            // 设置内容
            if (message != null) {
                TextView tv_message = (TextView) layout
                        .findViewById(R.id.message);
                tv_message.setText(message);
            } else if (contentView != null) {

            }

            dialog.setContentView(layout);
            return dialog;
        }

        /**
         * 设置文本颜色
         */
        public void setTextColors(int titleColor, int confirmColor, int cancelColor) {
            this.hasTextColors = true;
            this.cancelColor = cancelColor;
            this.confirmColor = confirmColor;
            this.titleColor = titleColor;
        }
    }

}
