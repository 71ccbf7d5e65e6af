/*
 * Draws a start screen in code and ties its hide timer to the view's lifetime: onViewCreated posts
 * hideLayer on the view, and onDestroyView removes it, so a screen torn down before the delay
 * never asks the window to hide anything.
 */
package core.shell.app.ui.fragment;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.obvaren.base.R;
import com.obvaren.base.ui.activity.WindowActivity;

/**
 * The top layer of the root window: a start screen with the app's name over the first page while
 * it loads. After SHOW_MILLIS it asks the window to hide the layer, uncovering the page.
 */
public class RootFragment extends Fragment {
    public static final long SHOW_MILLIS = 1500;

    private final Runnable hideLayer = new Runnable() {
        @Override
        public void run() {
            // The post can outlive the fragment's attachment, and both checks keep
            // hideFragmentLayer from being called on a missing or different host.
            if (getActivity() instanceof WindowActivity && isAdded()) {
                ((WindowActivity) getActivity()).hideFragmentLayer();
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout layout = new FrameLayout(inflater.getContext());
        layout.setBackgroundColor(ContextCompat.getColor(inflater.getContext(), R.color.window_splash_bg));
        // Clickable so taps on the start screen are consumed rather than reaching the page
        // underneath.
        layout.setClickable(true);
        TextView name = new TextView(inflater.getContext());
        name.setText(R.string.app_name);
        name.setTextSize(22);
        layout.addView(name, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        return layout;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        view.postDelayed(hideLayer, SHOW_MILLIS);
    }

    @Override
    public void onDestroyView() {
        if (getView() != null) {
            // For example, if the fragment is replaced 500 ms after its view was created, the
            // pending 1500 ms callback is dropped here.
            getView().removeCallbacks(hideLayer);
        }
        super.onDestroyView();
    }
}
