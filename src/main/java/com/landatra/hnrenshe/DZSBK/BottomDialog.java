/*
 * A bottom-anchored dialog that cannot be cancelled and lets the user pick one of three server
 * environments, then applies the choice. Picking a radio button only stores a number in flag. The
 * OK button reads that number, passes a label to the registered listener, initialises EsscSDK
 * again with that environment's base address, writes the matching sign address to App.signUrl, and
 * dismisses. setOnDialogListener must be called before a selection is confirmed, because onClick
 * calls the listener in every non-zero case.
 */
package com.landatra.hnrenshe.DZSBK;

import android.os.Bundle;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.landatra.hnrenshe.R;

import hc.mhis.paic.com.essclibrary.EsscSDK;

public class BottomDialog  extends DialogFragment implements View.OnClickListener{

    /**
     * 0 means nothing is picked yet; 1, 2 and 3 stand for rb_test, rb_pro and rb_dev. The value
     * keeps the last checked button.
     */
    private int     flag          = 0;
    private Button  but_ok;
    private RadioGroup   rg_en;
    /**
     * Receives the label of the chosen environment. It is set through setOnDialogListener.
     */
    public  OnDialogListener mlistener;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Back presses and outside taps do not close the dialog, so it only closes through
        // dismiss() in onClick once an environment is picked.
        setCancelable(false);

    }
    @Override
    public void onStart() {
        super.onStart();
        // The window exists by onStart, so the layout goes full width with height wrapping the
        // content. A null background drops the default dialog frame, so only the inflated layout's
        // own background shows.
        getDialog().getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        getDialog().getWindow().setBackgroundDrawable(null);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // A window feature has to be requested before content is attached, which is why this runs
        // here before the view is returned.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);

        Window dialogWindow = getDialog().getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        // 设置窗口的位置(左右上下)
        lp.gravity = Gravity.BOTTOM;
        // Full width together with bottom gravity makes the dialog span the bottom edge of the
        // screen.
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        dialogWindow.setAttributes(lp);

        View view = inflater.inflate(R.layout.bottom_dialog, container, false);
        but_ok = (Button) view.findViewById(R.id.but_ok);
        rg_en  = (RadioGroup) view.findViewById(R.id.rg_en);

        but_ok = (Button) view.findViewById(R.id.but_ok);
        but_ok.setOnClickListener(this);

        // This only records the choice; nothing is applied until OK is pressed.
        rg_en.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Any other checked id leaves flag at its previous value.
                switch (checkedId){
                    case R.id.rb_test:
                        flag = 1;
                        break;
                    case R.id.rb_pro:
                        flag = 2;
                        break;
                    case R.id.rb_dev:
                        flag = 3;
                        break;
                }
            }
        });


        return view;
    }

    @Override
    public void onClick(View v) {
        // Case 0 shows a prompt and keeps the dialog open. Each other case follows the same order:
        // notify the listener, init the SDK, set the title colour, set App.signUrl, then dismiss.
        // The sign address is always the SDK base address followed by /portal/token/sign.
        switch (flag){
            case 0:
                Toast.makeText(getActivity(),"请选择接入环境",Toast.LENGTH_SHORT).show();
                break;
            case 1:
                mlistener.onDialogClick("测试环境");
                EsscSDK.init(App.getApp(),"https://test-ssc.mohrss.gov.cn");
                EsscSDK.getInstance().setTitleColor("#666F78");
                App.signUrl="https://test-ssc.mohrss.gov.cn/portal/token/sign";
                dismiss();
                break;
            case 2:
                mlistener.onDialogClick("生产环境");
                EsscSDK.init(App.getApp(),"https://ssc.mohrss.gov.cn");
                EsscSDK.getInstance().setTitleColor("#666F78");
                App.signUrl="https://ssc.mohrss.gov.cn/portal/token/sign";
                dismiss();
                break;
            case 3:
                mlistener.onDialogClick("开发环境");
                EsscSDK.init(App.getApp(),"http://203.0.113.10");
                EsscSDK.getInstance().setTitleColor("#666F78");
                App.signUrl="http://203.0.113.10/portal/token/sign";
                dismiss();
                break;
        }
    }

    /**
     * The callback receives the Chinese label of the chosen environment, for example 测试环境 when
     * flag is 1.
     */
    public interface OnDialogListener {
        public void onDialogClick(String zh);
    }

    public void setOnDialogListener(OnDialogListener mlistener) {
        this.mlistener = mlistener;
    }
}
