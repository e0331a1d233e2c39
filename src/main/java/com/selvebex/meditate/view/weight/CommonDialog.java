/*
 * Shows a centered, full-width dialog with an optional title, a message and up to two buttons.
 * onCreate inflates the layout, sizes the window, looks up the views, then fills them from the
 * stored strings, so setContentView must come first or the lookups find nothing. Each string is
 * parsed as HTML, and a button appears only when its text is non-empty. Either button calls its
 * static notify method and then dismisses the dialog.
 */
package com.selvebex.meditate.view.weight;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.cssq.sign_utils.R;

public class CommonDialog extends Dialog {

    private String titleText;
    private String messageText;
    private String leftText;
    private String rightText;
    private View divider;
    private TextView leftButton;
    private TextView rightButton;
    private TextView messageView;
    private TextView titleView;

    public CommonDialog(@NonNull Context context) {
        super(context, R.style.common_dialog);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(www.cslxmmo.superlflashbright.R.layout.dialog_common_sg);

        applyWindowLayout();
        bindViews();
        // bindData uses the views found by bindViews, so these two calls must keep this order.
        bindData();

    }

    private void applyWindowLayout() {
        Window window = getWindow();
        if (window != null){
            WindowManager.LayoutParams params = window.getAttributes();
            if (params != null ){
                // Full width with content height, centered on screen.
                params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                params.width = ViewGroup.LayoutParams.MATCH_PARENT;
                params.gravity = Gravity.CENTER;
                window.setAttributes(params);
            }
        }
    }

    private void bindViews() {
        messageView = findViewById(com.cssq.tools.R.id.tv_message);
        leftButton = findViewById(com.cssq.ad.R.id.tv_left);
        rightButton = findViewById(com.cssq.ad.R.id.tv_right);
        titleView = findViewById(com.cssq.ad.R.id.tv_title);
        divider = findViewById(com.cssq.ad.R.id.line);
    }

    /**
     * Reads the text fields only when called from onCreate, so changes made to them afterwards do
     * not reach the views.
     */
    private void bindData(){
        // The title is shown only when it has text; otherwise it keeps the visibility the layout
        // gives it.
        if (!TextUtils.isEmpty(titleText)){
            titleView.setVisibility(View.VISIBLE);
            titleView.setText(Html.fromHtml(titleText));
        }
        
        // An empty message leaves the layout's own text in place.
        if (!TextUtils.isEmpty(messageText)){
            messageView.setText(Html.fromHtml(messageText));
        }

        if (!TextUtils.isEmpty(leftText)){
            leftButton.setText(Html.fromHtml(leftText));
            leftButton.setVisibility(View.VISIBLE); 
        }

        if (!TextUtils.isEmpty(rightText)){
            rightButton.setText(Html.fromHtml(rightText));
            rightButton.setVisibility(View.VISIBLE);
        }

        // The divider between the buttons is shown only when both buttons have text.
        if (!TextUtils.isEmpty(leftText) && !TextUtils.isEmpty(rightText)){
            divider.setVisibility(View.VISIBLE);
        }else{
            divider.setVisibility(View.GONE);
        }

        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                notifyLeftClick(CommonDialog.this);
                // The notify hook runs before dismiss, while the dialog is still showing.
                dismiss();
            }
        });

        rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                notifyRightClick(CommonDialog.this);
                dismiss();
            }
        });

    }

    /**
     * Declares no methods.
     */
    public interface CommonDialogCallback{

    }

    /**
     * Returns null; the click listeners ignore the result.
     */
    static CommonDialogCallback notifyLeftClick(CommonDialog dialog) {
        return null;

    }

    static CommonDialogCallback notifyRightClick(CommonDialog dialog) {
        return null;

    }
}
