/*
 * Collects a PIN for one of five certificate or PIN operations, chosen by an integer id in the
 * launching intent's bundle, validates it and hands the work to a PinPresenter. onCreate reads the
 * operation type and request code, labels the submit button and shows either the single-PIN panel
 * or the new-PIN pair panel. onSubmit checks the entered fields, builds a SimpleCertMgrConfig from
 * a serialized bean for the certificate and reset operations, and calls the matching start method.
 * The presenter reports back through the PinView success and failure callbacks, which stop the
 * button's loading state and then either show an error or set an activity result and finish.
 */
package com.zentafen.smf_sdk_ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;

import smf.sdkui.core.SdkUiManager;
import smf.sdkui.core.databinding.ActivityPinBinding;
import smf.sdkui.core.mvp.base.BaseMvpActivity;
import smf.sdkui.core.pin.contract.PinContract;
import smf.sdkui.core.pin.presenter.PinPresenter;

import com.zentafen.smf.constant.CertOption;
import com.zentafen.smf.exception.SmfException;
import com.zentafen.smf.model.config.cert.SimpleCertMgrConfig;
import com.zentafen.smf_sdk_ui.bean.SimpleCertMgrConfigBean;

public class SMf_SDK_UI_PinActivity
        extends BaseMvpActivity<PinPresenter> implements
        PinContract.PinView {
    /**
     * Built in onSubmit for enroll, delay, revoke and reset and then passed to a start method;
     * null until the first such submit and rebuilt on each one.
     */
    public SimpleCertMgrConfig certConfig = null;
    /**
     * Assigned only in createPresenter; every start method calls through it.
     */
    public PinPresenter presenter;
    public ActivityPinBinding binding;


    /**
     * Toggles masking of the single PIN field when the show-PIN checkbox changes.
     */
    private void onVerifyVisibilityChanged(CompoundButton buttonView, boolean isChecked) {
        setPasswordVisible(binding.etPin, isChecked);
    }

    /**
     * Returns the operation key and a success state to the caller, then closes; every
     * finish...Success method here has this same shape, differing only in the enum constant.
     */
    private void finishEnrollSuccess(int requestCode) {
        Intent intent = new Intent();
        intent.putExtra("RESULT_OPER_TYPE_KEY", OperTypeEnum.CERT_ENROLL.toString());
        intent.putExtra("RESULT_STATE", "success");
        setResult(requestCode, intent);
        finish();
    }

    /**
     * One checkbox controls both new-PIN fields, so they mask and unmask together.
     */
    private void onNewPinVisibilityChanged(CompoundButton buttonView, boolean isChecked) {
        setPasswordVisible(binding.etConfirmPin, isChecked);
        setPasswordVisible(binding.etNewPin, isChecked);
    }

    private void finishPinResetSuccess(int requestCode) {
        Intent intent = new Intent();
        intent.putExtra("RESULT_OPER_TYPE_KEY", OperTypeEnum.PIN_RESET.toString());
        intent.putExtra("RESULT_STATE", "success");
        setResult(requestCode, intent);
        finish();
    }

    /**
     * Switches the button's loading label and marks the config as a renewal before the presenter
     * sends it; the presenter's success or failure callback later stops the loading state.
     */
    private void startCertDelay(SimpleCertMgrConfig config, int requestCode) {
        binding.btnSubmit.setLoadingText("续期");
        config.setCertOption(CertOption.CERTMGR_CERT_DELAY);
        presenter.delayCert(config, requestCode);
    }

    private void startCertEnroll(SimpleCertMgrConfig config, int requestCode) {
        binding.btnSubmit.setLoadingText("签发证书");
        config.setCertOption(CertOption.CERTMGR_CERT_ENROLL);
        presenter.enrollCert(config, requestCode);
    }

    private void startCertRevoke(SimpleCertMgrConfig config, int requestCode) {
        binding.btnSubmit.setLoadingText("废除证书");
        config.setCertOption(CertOption.CERTMGR_CERT_REVOKE);
        presenter.revokeCert(config, requestCode);
    }

    private void finishPinVerifySuccess(int requestCode) {
        Intent intent = new Intent();
        intent.putExtra("RESULT_OPER_TYPE_KEY", OperTypeEnum.PIN_VERIFY.toString());
        intent.putExtra("RESULT_STATE", "success");
        setResult(requestCode, intent);
        finish();
    }

    private void finishRevokeSuccess(int requestCode) {
        Intent intent = new Intent();
        intent.putExtra("RESULT_OPER_TYPE_KEY", OperTypeEnum.CERT_REVOKE.toString());
        intent.putExtra("RESULT_STATE", "success");
        setResult(requestCode, intent);
        finish();
    }

    /**
     * HideReturnsTransformationMethod shows the raw text, while PasswordTransformationMethod
     * replaces each character with a dot.
     */
    private void setPasswordVisible(EditText editText, boolean isVisible) {
        if (isVisible) {
            editText.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
        } else {
            editText.setTransformationMethod(PasswordTransformationMethod.getInstance());
        }
    }

    /**
     * Rules are checked in order (empty, then too short, then mismatch), so only the first failing
     * one is shown. Example: 12345 with confirm 12345 fails on length (5 < 6) before equality is
     * tried, while 123456 with 123465 fails on mismatch.
     */
    private boolean validatePinPair(String newPin, String confirmPin) {
        String tip = null;
        if (newPin.isEmpty()) {
            tip = "PIN不能为空";
        } else {
            if (newPin.length() < 6) {
                tip = "PIN码长度需大于6位";
            } else {
                if (!newPin.equals(confirmPin)) {
                    tip = "两次输入的PIN码不一致";
                }
            }
        }
        if (tip != null) {
            showTip(tip);
            return false;
        }
        return true;
    }

    /**
     * prefixTip is put in front of either message; every caller here passes an empty prefix. A PIN
     * of exactly six characters passes.
     */
    private boolean validatePin(String prefixTip, String pin) {
        String tip = null;
        if (pin.isEmpty()) {
            tip = prefixTip + "PIN不能为空";
        } else {
            if (pin.length() < 6) {
                tip = prefixTip + "PIN码长度需大于6位";
            }
        }
        if (tip != null) {
            showTip(tip);
            return false;
        }
        return true;
    }

    private void startPinReset(SimpleCertMgrConfig config, int requestCode) {
        binding.btnSubmit.setLoadingText("重置PIN码");
        // PIN reset is sent under the unlock cert option.
        config.setCertOption(CertOption.CERTMGR_CERT_UNLOCK);
        presenter.resetPin(config, requestCode);
    }

    private void startPinVerify(String pin, int requestCode) {
        binding.btnSubmit.setLoadingText("校验");
        // Verification sends only the PIN, with no config object.
        presenter.verifyPin(pin, requestCode);
    }

    // true: show the single PIN input, false: show the new PIN pair inputs
    private void setVerifyPinVisible(boolean isVisible) {
        // INVISIBLE rather than GONE keeps the hidden panel's space, so the layout does not shift
        // between modes.
        if (isVisible) {
            binding.llNewPin.setVisibility(View.INVISIBLE);
            binding.llVerifyPin.setVisibility(View.VISIBLE);
        } else {
            binding.llNewPin.setVisibility(View.VISIBLE);
            binding.llVerifyPin.setVisibility(View.INVISIBLE);
        }
    }

    private void finishCertDelaySuccess(int requestCode) {
        Intent intent = new Intent();
        intent.putExtra("RESULT_OPER_TYPE_KEY", OperTypeEnum.CERT_DELAY.toString());
        intent.putExtra("RESULT_STATE", "success");
        setResult(requestCode, intent);
        finish();
    }

    /**
     * Validates by mode, then builds the config and dispatches. Delay, revoke and verify read the
     * single PIN field into newPin, replacing the new-PIN text; reset and enroll check the new-PIN
     * pair. Any failed check shows a tip and returns before loading starts.
     */
    private void onSubmit(int operType, Bundle param, int operRequestCode, View v) {
        //获取新PIN码
        String newPin = binding.etNewPin.getText().toString().trim();
        //确认新PIN码
        String confirmNewPin = binding.etConfirmPin.getText().toString().trim();

        //校验输入参数的合法性
        if (operType == OperTypeEnum.CERT_DELAY.getId()
                || operType == OperTypeEnum.CERT_REVOKE.getId()
                || operType == OperTypeEnum.PIN_VERIFY.getId()) {
            //输入PIN码
            newPin = binding.etPin.getText().toString().trim();
            // Only emptiness and length are checked, since these modes show no confirm field.
            if (!validatePin("", newPin)) {
                return;
            }
        } else if (operType == OperTypeEnum.PIN_RESET.getId()) {
            if (!validatePin("", newPin)) {
                return;
            }
            if (!validatePinPair(newPin, confirmNewPin)) {
                return;
            }
        } else {
            // Enroll relies on the pair check alone, which already covers empty and short PINs.
            if (!validatePinPair(newPin, confirmNewPin)) {
                return;
            }
        }
        // Loading starts only once validation passes; each presenter callback stops it.
        binding.btnSubmit.startLoading();
        if ((operType == OperTypeEnum.CERT_ENROLL.getId())
                || (operType == OperTypeEnum.CERT_DELAY.getId())
                || (operType == OperTypeEnum.CERT_REVOKE.getId())
                || (operType == OperTypeEnum.PIN_RESET.getId())
        ) {

            // For these four operations the launch bundle must hold this bean; without it bean is
            // null and the getter calls below throw.
            SimpleCertMgrConfigBean bean = (SimpleCertMgrConfigBean) param.getSerializable("PARAM_BEAN_SIMPLE_CERT_MGR_CONFIG");
            // The entered PIN, user id and app id go to the constructor; the setters below copy
            // the other bean fields onto the config.
            certConfig = new SimpleCertMgrConfig(newPin, bean.getUserId(), bean.getAppId());
            certConfig.setAuthExt(bean.getCertPath());
            certConfig.setThirdAuth(bean.isEnabled());
            certConfig.setCertAlias(bean.getServerUrl());
            certConfig.setCertDir(bean.getServerName());
            certConfig.setCertId(bean.getKeyAlias());
            certConfig.setCertIds(bean.getExtensions());
            certConfig.setDevDfk(bean.getPassword());
        }
        if (operType == OperTypeEnum.CERT_ENROLL.getId()) {
            startCertEnroll(certConfig, operRequestCode);
        } else if (operType == OperTypeEnum.CERT_DELAY.getId()) {
            startCertDelay(certConfig, operRequestCode);
        } else if (operType == OperTypeEnum.CERT_REVOKE.getId()) {
            startCertRevoke(certConfig, operRequestCode);
        } else if (operType == OperTypeEnum.PIN_RESET.getId()) {
            startPinReset(certConfig, operRequestCode);
        } else if (operType == OperTypeEnum.PIN_VERIFY.getId()) {
            // newPin here holds the single-PIN field's text, set in the first validation branch.
            startPinVerify(newPin, operRequestCode);
        }
    }

    private void onBackClicked(View v) {
        finish();
    }


    /**
     * With no throwable, only the message is shown. Otherwise the message is shown, with the
     * code and message appended when the cause is an SmfException.
     */
    public void showError(Throwable t, String uiErrorMessage) {
        if (t == null) {
            showTip(uiErrorMessage);
            return;
        }
        t.printStackTrace();
        // Only the direct cause is inspected, so an SmfException passed as t itself, or nested
        // deeper, is shown without its code and message.
        Throwable cause = t.getCause();
        if (cause instanceof SmfException) { // smf异常
            SmfException smfException = (SmfException) cause;
            showTip(uiErrorMessage + "\ncode:" + smfException.getCode() +
                    "\nmessage:" + smfException.getMessage());
        } else {
            showTip(uiErrorMessage);
        }
    }

    @Override
    public PinPresenter createPresenter() {
        // The presenter is built on the client held by the SdkUiManager singleton, and the field
        // keeps the same instance that is returned to the base class.
        presenter = new PinPresenter(((SdkUiManager) SdkUiManager.getInstance()).getClient());
        return presenter;
    }

    @Override
    public void onCertEnrollFailed(Throwable t, String message, int remainRetries) {
        // Each failure callback stops loading first so the button can be pressed again; the tip
        // adds the remaining retry count on a second line, e.g. message "bad pin" with
        // remainRetries 3 shows the failure label, "bad pin", then 3.
        binding.btnSubmit.stopLoading();
        showError(t, "证书签发失败:" + message + "\n剩余试错次数：" + remainRetries);
    }

    @Override
    public void onCertDelayFailed(Throwable t, String message, int remainRetries) {
        binding.btnSubmit.stopLoading();
        showError(t, "证书续期失败:" + message + "\n剩余试错次数：" + remainRetries);
    }

    @Override
    public void onPinVerifyFailed(Throwable t, String message, int remainRetries) {
        binding.btnSubmit.stopLoading();
        showError(t, "PIN码验证失败:" + message + "\n剩余试错次数：" + remainRetries);
    }

    @Override
    public void onCertRevokeSuccess(int requestCode) {
        binding.btnSubmit.stopLoading();
        // The result is set and the screen closed inside showTipThen's callback, after the tip,
        // not at once.
        showTipThen("证书废除成功", () -> finishRevokeSuccess(requestCode));
    }

    @Override
    public void onPinResetSuccess(int requestCode) {
        binding.btnSubmit.stopLoading();
        showTipThen("PIN码重置成功", () -> finishPinResetSuccess(requestCode));
    }

    @Override
    public void onPinResetFailed(Throwable t, String message, int remainRetries) {
        binding.btnSubmit.stopLoading();
        showError(t, "PIN码重置失败:" + message + "\n剩余试错次数：" + remainRetries);
    }

    @Override
    public void onCertRevokeFailed(Throwable t, String message, int remainRetries) {
        binding.btnSubmit.stopLoading();
        showError(t, "证书废除失败:" + message + "\n剩余试错次数：" + remainRetries);
    }

    @Override
    public void onCertEnrollSuccess(int requestCode) {
        binding.btnSubmit.stopLoading();
        showTipThen("证书签发成功", () -> finishEnrollSuccess(requestCode));
    }

    @Override
    public void onPinVerifySuccess(int requestCode) {
        binding.btnSubmit.stopLoading();
        showTipThen("PIN码验证成功", () -> finishPinVerifySuccess(requestCode));
    }

    @Override
    public void onCertDelaySuccess(int requestCode) {
        binding.btnSubmit.stopLoading();
        showTipThen("证书续期成功", () -> finishCertDelaySuccess(requestCode));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The binding must be inflated before any listener or text is set, since every later step
        // goes through it.
        binding = ActivityPinBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        binding.titleBar.getIvBack().setOnClickListener(v -> onBackClicked(v));
        // The launch intent must carry this bundle; the getInt calls below throw if it is null.
        final Bundle param = getIntent().getBundleExtra("PARAM_BUNDLE_KEY");

        // -1 marks a missing type; it matches no branch below, so the button keeps its default
        // text and neither panel is switched.
        int operType = param.getInt("PARAM_OPER_TYPE_KEY", -1);
        // getInt falls back to 0 when the key is absent.
        int operRequestCode = param.getInt("PARAM_OPER_TYPE_REQUEST_CODE_KEY");

        if (operType == OperTypeEnum.CERT_ENROLL.getId()) {
            binding.btnSubmit.setNormalText("签发证书");
            setVerifyPinVisible(false);
        } else if (operType == OperTypeEnum.CERT_DELAY.getId()) {
            binding.btnSubmit.setNormalText("续期");
            setVerifyPinVisible(true);
        } else if (operType == OperTypeEnum.CERT_REVOKE.getId()) {
            binding.btnSubmit.setNormalText("废除证书");
            setVerifyPinVisible(true);
        } else if (operType == OperTypeEnum.PIN_RESET.getId()) {
            binding.btnSubmit.setNormalText("重置PIN码");
            setVerifyPinVisible(false);
        } else if (operType == OperTypeEnum.PIN_VERIFY.getId()) {
            binding.btnSubmit.setNormalText("校验");
            setVerifyPinVisible(true);
        }
        binding.cbShowPin.setOnCheckedChangeListener((buttonView, isChecked) -> onVerifyVisibilityChanged(buttonView, isChecked));
        binding.cbShowNewPin.setOnCheckedChangeListener((buttonView, isChecked) -> onNewPinVisibilityChanged(buttonView, isChecked));

        // operType, param and the request code are captured once here, so every submit uses the
        // values from launch.
        binding.btnSubmit.setOnClickListener(v -> onSubmit(operType, param, operRequestCode, v));
    }

    @Override
    public void onInit() {
        // Adds nothing to the base behaviour.
        super.onInit();
    }

}
