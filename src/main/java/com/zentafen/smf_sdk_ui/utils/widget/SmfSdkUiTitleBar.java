/*
 * FrameLayout title bar inflated from TitleBarBinding and attached to this view, with a title, an
 * optional right-side text and a back icon. Both constructors call initView, which reads the
 * TitleBar attributes once. No listeners are set here, so callers reach the back icon through
 * getIvBack.
 */
package com.zentafen.smf_sdk_ui.utils.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.smfsdk.ui.databinding.TitleBarBinding;

import com.zentafen.smf_sdk_ui.R;

public class SmfSdkUiTitleBar extends FrameLayout {

    /**
     * Null until initView runs from the constructor.
     */
    public TitleBarBinding binding = null;

    /**
     * With no attributes, the title is empty and the right text is hidden.
     */
    public SmfSdkUiTitleBar(@NonNull Context context) {
        super(context);
        initView(context, null);
    }

    public SmfSdkUiTitleBar(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context,attrs);
    }

    private void initView(Context context, AttributeSet attrs) {
        binding = TitleBarBinding.inflate(LayoutInflater.from(context),this,true);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.TitleBar);
        String title = typedArray.getString(R.styleable.TitleBar_title);
        String rightText = typedArray.getString(R.styleable.TitleBar_rightText);
        // Falls back to smf_sdk_ui_main_color when the attribute is absent.
        int textColor = typedArray.getColor(R.styleable.TitleBar_rightTextColor, context.getResources().getColor(R.color.smf_sdk_ui_main_color));
        typedArray.recycle();
        binding.tvTitle.setText(title);
        // Only a missing attribute hides the right text; an empty string leaves it visible but
        // blank.
        if (rightText != null) {
            binding.tvRight.setText(rightText);
            binding.tvRight.setTextColor(textColor);
        }else{
            binding.tvRight.setVisibility(View.GONE);
        }
    }

    public ImageView getIvBack() {
        return binding.ivBack;
    }
}
