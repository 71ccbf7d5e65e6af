/*
 * FrameLayout showing a text label and, while loading, a spinning image with alternate text.
 * initViews builds the child view and reads the optional text and loadingText attributes.
 * startLoading and stopLoading change the loading flag, label, spinner visibility, animation and
 * enabled state together. Detaching from the window stops any load and records it in resumeLoading
 * so onAttachedToWindow can restart it.
 */
package com.zentafen.smf_sdk_ui.utils.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.zentafen.smf_sdk_ui.R;

/**
 * 动画Button
 */
public class LoadingButton extends FrameLayout {
    public View contentView;
    //加载动画view
    public ImageView spinnerView;
    //文字
    public TextView label;
    //加载动画
    public Animation loadingAnimation;
    //状态
    public boolean loading = false;
    //普通文本
    public String normalText = "\u70b9\u51fb\u5f00\u59cb\u52a0\u8f7d";
    //加载文本
    public String loadingText = "\u52a0\u8f7d\u4e2d";
    //恢复加载，如果我在加载中的时候退出了页面，则回来的时候需要重新加载
    public boolean resumeLoading = false;


    private void initViews(Context context, AttributeSet attrs) {
        // Inflated without attaching and then added explicitly below, so contentView is the single
        // child of this FrameLayout.
        contentView = LayoutInflater.from(getContext()).inflate(R.layout.smf_sdk_ui_widget_loading_button, this, false);
        spinnerView = contentView.findViewById(R.id.id_loadingButton_img);
        label = contentView.findViewById(R.id.id_loadingButton_text);
        loadingAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.smf_sdk_ui_anim_loading);
        //匀速
        loadingAnimation.setInterpolator(new LinearInterpolator());
        // Hidden until startLoading; GONE also frees its space beside the label.
        spinnerView.setVisibility(GONE);
        this.addView(contentView);
        if (attrs != null) {
            TypedArray typedArray = context.obtainStyledAttributes(attrs,
                    R.styleable.LoadingButton);
            String text = typedArray.getString(R.styleable.LoadingButton_text);
            String loadingText = typedArray.getString(R.styleable.LoadingButton_loadingText);
            typedArray.recycle();
            // A missing or empty attribute keeps the built-in default text.
            if (!TextUtils.isEmpty(text)) {
                this.normalText = text;
            }
            if (!TextUtils.isEmpty(loadingText)) {
                this.loadingText = loadingText;
            }
        }
        label.setText(normalText);
    }

    //重置加载动画状态
    public void resetLoading() {
        resumeLoading = false;
        stopLoading();
    }



    public LoadingButton(Context context) {
        super(context);
        initViews(context, null);
    }

    public LoadingButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context, attrs);
    }

    public LoadingButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context, attrs);
    }


    public LoadingButton(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initViews(context, attrs);
    }

    public boolean isLoading() {
        return loading;
    }

    public void startLoading() {
        // Repeat calls return here, so the animation is not restarted.
        if (loading) {
            return;
        }
        loading = true;
        label.setText(loadingText);
        spinnerView.setVisibility(VISIBLE);
        spinnerView.startAnimation(loadingAnimation);
        setEnabled(false);
    }

    public void startLoadingWithText(String text) {
        // The text is stored even during a load, but the label only changes on a fresh start;
        // setLoadingText updates a running load.
        this.loadingText = text;
        if (loading) {
            return;
        }
        loading = true;
        label.setText(loadingText);
        spinnerView.setVisibility(VISIBLE);
        spinnerView.startAnimation(loadingAnimation);
        setEnabled(false);
    }



    /**
     * Not guarded by loading, so calling it while idle still re-enables the view and resets the
     * label to normalText.
     */
    public void stopLoading() {
        loading = false;
        setEnabled(true);
        label.setText(normalText);
        spinnerView.setVisibility(GONE);
        spinnerView.clearAnimation();
    }

    public void stopLoadingWithText(String text) {
        // Unlike stopLoading, this also replaces normalText for every later stop.
        this.normalText = text;
        loading = false;
        setEnabled(true);
        label.setText(normalText);
        spinnerView.setVisibility(GONE);
        spinnerView.clearAnimation();
    }


    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Cleared after starting, so a later attach without a detach in between does not start it
        // again.
        if (resumeLoading) {
            startLoading();
            resumeLoading = false;
        }
    }


    @Override
    public void onDetachedFromWindow() {
        // Every detach stops loading; a detach during a load sets resumeLoading, so the next attach
        // calls startLoading unless resetLoading runs first.
        super.onDetachedFromWindow();
        resumeLoading = loading;
        stopLoading();
    }

    /**
     * setEnabled on a ViewGroup does not reach its children, so contentView is set too;
     * startLoading and stopLoading change only this view's own enabled state.
     */
    public void setEnable(boolean enabled) {
        setEnabled(enabled);
        contentView.setEnabled(enabled);
    }

    public void setLoadingText(String loadingText) {
        // While idle the new text is only stored and appears at the next startLoading.
        this.loadingText = loadingText;
        if (loading) {
            label.setText(loadingText);
        }
    }

    public void setNormalText(String normalText) {
        this.normalText = normalText;
        if (!loading) {
            label.setText(normalText);
        }
    }
}
