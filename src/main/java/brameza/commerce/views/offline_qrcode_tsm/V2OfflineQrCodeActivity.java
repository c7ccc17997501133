/*
 * Shows a payment QR code for the current account, built online from a pay-list response or, when
 * there is no connection, from local data through OfflineQrHelper. onCreate binds the views,
 * copies the launch extras into static fields, and checks connectivity. It then either requests
 * the pay list or builds an offline code. The request callback stores the list, derives a key of
 * at most 32 characters, renders the code and sends its hex form to the socket helper. A
 * pull-to-refresh listener, a connectivity receiver registered in onResume and a main-thread
 * handler coordinate reloading and account switching, while socket results open a door or payment
 * result screen and close this page.
 */
package brameza.commerce.views.offline_qrcode_tsm;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v7.widget.CardView;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnCheckedChanged;
import butterknife.OnClick;

import com.bigkoo.convenientbanner.utils.ScreenUtil;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.gson.Gson;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.concurrent.BasicThreadFactory;
import org.json.JSONException;
import org.json.JSONObject;

import timber.log.Timber;

import brameza.commerce.R;
import brameza.commerce.api.ApiConfig;
import brameza.commerce.component.LoadingDialog;
import brameza.commerce.model.UserMe;
import brameza.commerce.session.LoginState;
import brameza.commerce.session.RequestCallback;
import brameza.commerce.session.SessionManager;
import brameza.commerce.session.TokenValidator;
import brameza.commerce.utils.BarcodeUtils2;
import brameza.commerce.utils.LanguageUtil;
import brameza.commerce.utils.NetworkUtil;
import brameza.commerce.utils.PrefsUtil;
import brameza.commerce.utils.StatusBarUtil;
import brameza.commerce.utils.ToastUtil;
import brameza.commerce.views.BarCodeActivity;
import brameza.commerce.views.BaseActivity;
import brameza.commerce.views.OpenDoorSucActivity;
import brameza.commerce.views.ScanPayResultActivity;
import brameza.commerce.views.SecurityMonitor;
import brameza.commerce.views.WebLoginActivity;
import brameza.commerce.views.WebOpenPaymentActivity;
import brameza.commerce.views.offline_qrcode_tsm.model.V2PayList;
import brameza.commerce.views.offline_qrcode_tsm.qrcode.QrCodeBuilder;
import brameza.commerce.views.offline_qrcode_tsm.qrcode.crypto.HashKeyCipher;
import brameza.commerce.views.offlineqrcode.NoticeDialogFragment;
import brameza.commerce.views.offlineqrcode.ScheduledPool;
import brameza.commerce.views.offlineqrcode.dialog.AccountItem;
import brameza.commerce.views.offlineqrcode.dialog.AccountSelectDialog;
import brameza.karics.library.zxing.android.CaptureActivity;

import verify.synjones.com.authenmetric.app.util.ByteUtil;

/**
 * Implements QrSocketHelper.ResultListener, so the socket opened in onCreate reports back through
 * onDoorOpened and onPayResult, and each of these ends the page with finish.
 */
public class V2OfflineQrCodeActivity extends BaseActivity implements QrSocketHelper.ResultListener {
    /**
     * Filled from the "content" extra only when the launch key is not "HOME". When it is
     * non-empty, handler message 2 shows it as the account name and skips loading the entry image.
     */
    private static String presetContent = "";
    /**
     * Set to true by any pull-to-refresh made while connected. Once true, the network receiver no
     * longer makes the account row visible. Nothing in this class sets it back to false, and
     * because it is static it carries over to later instances of the page.
     */
    private static boolean refreshedByUser = false;
    private static int maxItems = 15;
    private static int pendingCount = 0;
    /**
     * Holds the barcode from the last online build. Both bar-code click handlers pass it on as
     * "code_num", so it stays empty until an online response has been handled.
     */
    private static String barCodeNum = "";
    private static String lastPayload = "";
    /**
     * Starts as the logged-in user's account in loadIntentData and is the account the pay-list
     * request asks for. Handler message 2 replaces it with the selected entry's ACCOUNT, so the
     * next request uses that entry.
     */
    private static String account = "";
    private static String accountValue = "";
    /**
     * Defaults to "HOME" and is replaced by the "key" extra whenever the launch intent carries
     * extras. Any other value also makes loadIntentData read quanId and presetContent.
     */
    private static String sourceKey = "HOME";
    /**
     * Passed unchanged to OfflineQrHelper.createBarCodeIntent together with the selected index and
     * quanId.
     */
    private static String payCode = "00";
    private static String quanId;
    @BindView(R.id.accountImg)
    ImageView accountImg;
    @BindView(R.id.accountName)
    TextView accountName;
    @BindView(R.id.btn_offline_qr_fail_retry)
    Button btnOfflineQrFailRetry;
    private LoadingDialog loadingDialog;
    @BindView(R.id.ll_qr_fail_notice)
    LinearLayout llQrFailNotice;
    @BindView(R.id.ll_qr_security_notice)
    LinearLayout llQrSecurityNotice;
    @BindView(R.id.offline_bar_code)
    RadioButton mBarCode;
    @BindView(R.id.offline_car_code)
    RadioButton mCarCode;
    @BindView(R.id.offline_switch)
    Switch mOfflineSwitch;
    @BindView(R.id.offline_scan)
    RadioButton mScan;
    @BindView(R.id.tv_refresh)
    TextView mTvRefresh;
    @BindView(R.id.offline_img_qr_back)
    ImageView offlineImgQrBack;
    @BindView(R.id.offline_img_qr_code)
    ImageView offlineImgQrCode;
    @BindView(R.id.offline_ll_Bar_qr)
    LinearLayout offlineLlBarQr;
    @BindView(R.id.offline_ll_qr_account)
    RelativeLayout offlineLlQrAccount;
    @BindView(R.id.offline_notice)
    TextView offlineNotice;
    @BindView(R.id.qr_cardV)
    CardView qrCardView;
    @BindView(R.id.qr_security_button)
    Button qrSecurityButton;
    @BindView(R.id.close_page)
    TextView titleBack;
    private String unusedText = "";
    private String unusedLabel = "";
    private Gson gson = new Gson();
    private String unusedCode = "";
    /**
     * Replaced in full after each successful request, which keeps the order of the response's
     * LIST. selectedIndex indexes into it, and the account dialog builds one item per entry.
     */
    private List<V2PayList.ObjBean.LISTBean> payList = new ArrayList<>();
    private String unusedValue = "";
    /**
     * Position in payList of the active payment entry; it starts at 0. It changes only when the
     * account dialog reports a different index.
     */
    private int selectedIndex = 0;
    NoticeDialogFragment noticeDialog = new NoticeDialogFragment();
    @BindView(R.id.v_refresh)
    SmartRefreshLayout smartRefreshLayout;
    private SecurityMonitor securityMonitor;
    /**
     * Created on the first onResume and reused afterwards. It is registered in onResume and
     * unregistered in onDestroy.
     */
    private BroadcastReceiver netReceiver = null;
    private Context context = null;
    private AccountSelectDialog accountDialog = null;
    /**
     * Guards startSecurityMonitor and stopSecurityMonitor, so the monitor is started once and
     * stopped once however often onResume runs.
     */
    private boolean securityStarted = false;
    /**
     * Read only by the refresh listener. When true, a pull just ends the refresh animation and
     * loads nothing.
     */
    private boolean dataLoaded = false;
    String qrPayload = "";
    String qrSignature = "";
    String qrTimestamp = "";
    String qrVersion = "";
    String qrKeyId = "";
    /**
     * Connected in onCreate before any code exists. It receives the hex string of every
     * online-built code and is disconnected in onDestroy.
     */
    private QrSocketHelper socketHelper = new QrSocketHelper();
    @SuppressLint({"HandlerLeak"})
    private Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    V2OfflineQrCodeActivity.this.smartRefreshLayout.autoRefresh();
                    return;
                case 2:
                    if (!V2OfflineQrCodeActivity.presetContent.isEmpty()) {
                        V2OfflineQrCodeActivity.this.accountName.setText(V2OfflineQrCodeActivity.presetContent);
                    } else {
                        V2OfflineQrCodeActivity.this.accountName.setText(V2OfflineQrCodeActivity.this.payList.get(V2OfflineQrCodeActivity.this.selectedIndex).getSNAME());
                        // The image URL is the API base URL, then "phonepaymentimages/", then the
                        // entry's PICURL. Disk caching is off, so the icon is fetched again on
                        // each switch, and the card icon is shown while loading or on error.
                        Glide.with(V2OfflineQrCodeActivity.this.context).load(ApiConfig.getBaseUrl() + "phonepaymentimages/" + V2OfflineQrCodeActivity.this.payList.get(V2OfflineQrCodeActivity.this.selectedIndex).getPICURL()).placeholder(R.drawable.card_icon).error(R.drawable.card_icon).diskCacheStrategy(DiskCacheStrategy.NONE).into(V2OfflineQrCodeActivity.this.accountImg);
                    }
                    // The "" + concatenation turns whatever type getACCOUNT returns into a String.
                    // For example, choosing entry 2 makes the static account that entry's value,
                    // and the next pay-list request uses it.
                    V2OfflineQrCodeActivity.account = "" + V2OfflineQrCodeActivity.this.payList.get(V2OfflineQrCodeActivity.this.selectedIndex).getACCOUNT();
                    V2OfflineQrCodeActivity.accountValue = V2OfflineQrCodeActivity.this.payList.get(V2OfflineQrCodeActivity.this.selectedIndex).getVALUE();
                    // Clears the stored "offline_qr_code_params" preference whenever the selected
                    // account changes.
                    PrefsUtil.put("offline_qr_code_params", "");
                    return;
                default:
                    return;
            }
        }
    };
    /**
     * A single daemon thread with a fixed name pattern. The only use here is shutdownNow in
     * onDestroy.
     */
    ScheduledPool schedulePool = new ScheduledPool(1, new BasicThreadFactory.Builder().namingPattern("brameza-pause-resume-schedule-pool-%d").daemon(true).build());

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_offline_qr_code_new);
        this.context = this;
        ButterKnife.bind(this);
        this.loadingDialog = new LoadingDialog(this);
        this.securityMonitor = SecurityMonitor.create(this);
        loadIntentData();
        this.socketHelper.connectSocket(this);
        initRefresh();
        setTranslucentStatus();
    }

    private void initRefresh() {
        // On a pull, a connected device reloads the pay list; without a connection it rebuilds the
        // offline code. In both branches the refresh animation ends in requestPayList's callback
        // or in generateOfflineQrCode, unless dataLoaded is true.
        this.smartRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                if (NetworkUtil.isConnected(V2OfflineQrCodeActivity.this.context)) {
                    V2OfflineQrCodeActivity.refreshedByUser = true;
                    if (V2OfflineQrCodeActivity.this.dataLoaded) {
                        V2OfflineQrCodeActivity.this.smartRefreshLayout.finishRefresh();
                        return;
                    } else {
                        Toast.makeText(V2OfflineQrCodeActivity.this, "refresh", Toast.LENGTH_SHORT).show();
                        V2OfflineQrCodeActivity.this.requestPayList();
                        return;
                    }
                }
                if (V2OfflineQrCodeActivity.this.dataLoaded) {
                    V2OfflineQrCodeActivity.this.smartRefreshLayout.finishRefresh();
                } else {
                    V2OfflineQrCodeActivity.this.generateOfflineQrCode();
                }
            }
        });
    }

    /**
     * Shows the loading dialog first, because both checkNetworkAndLoad paths dismiss it once a
     * result or failure comes in.
     */
    private void loadIntentData() {
        this.loadingDialog.show();
        Intent intent = getIntent();
        // quanId and presetContent are read only for sources other than "HOME"; each launch clears them.
        quanId = null;
        presetContent = "";
        if (intent.getExtras() != null) {
            sourceKey = intent.getStringExtra("key");
            if (!sourceKey.equals("HOME")) {
                quanId = intent.getStringExtra("QuanID");
                presetContent = intent.getExtras().getString("content", "");
            }
        }
        // Sets the request account from the stored user, which replaces any account left in this
        // static field by an earlier selection.
        account = UserMe.load().getAccount();
        checkNetworkAndLoad();
    }

    private void checkNetworkAndLoad() {
        if (!NetworkUtil.isConnected(this)) {
            generateOfflineQrCode();
        } else {
            // The offline notice is hidden whenever the page starts online.
            this.offlineNotice.setVisibility(View.GONE);
            requestPayList();
        }
    }

    /**
     * Results arrive in a callback taking code, msg and response. Both the refresh animation and
     * the loading dialog end before the outcome is checked, so a failure never leaves either one
     * running.
     */
    private void requestPayList() {
        OfflineQrApi.getInstance().getPayList(account, (code, msg, response) -> {
            this.smartRefreshLayout.finishRefresh();
            this.loadingDialog.dismiss();
            // Here msg carries the status; on failure the response text itself is shown.
            if (msg == 0) {
                try {
                    JSONObject jsonObject = new JSONObject(response.toString());
                    // A retcode of "0" is success. Any other value shows errmsg as a toast and
                    // closes the page.
                    if ("0".equals(jsonObject.optString("retcode"))) {
                        Timber.d("获取脱机二维码带有支付方式的接口V2------>%s", jsonObject.toString());
                        V2PayList v2PayList = this.gson.fromJson(response.toString(), V2PayList.class);
                        // The parsed list goes to OfflineQrHelper before the code is built from
                        // the same object.
                        OfflineQrHelper.savePayList(v2PayList);
                        String hashKey = "";
                        // If USERHASHKEY is absent, or decrypting it throws, hashKey stays "" and
                        // is still passed to the builder.
                        String userHashKey = v2PayList.getObj().getUSERHASHKEY();
                        if (userHashKey != null) {
                            try {
                                hashKey = HashKeyCipher.decrypt(userHashKey);
                                // only the first 32 characters are used as key
                                if (hashKey.length() > 32) {
                                    // For example, a 40-character decrypted value keeps characters
                                    // 0 to 31. A value of 32 characters or fewer passes through
                                    // unchanged.
                                    hashKey = hashKey.substring(0, 32);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        String barcode = v2PayList.getObj().getBARCODE();
                        String version = v2PayList.getObj().getVERSION();
                        String keyId = v2PayList.getObj().getKEYID();
                        String offlineEffectiveTime = v2PayList.getObj().getOFFLINEEFFECTIVETIME();
                        String quanxi = v2PayList.getObj().getOFFLINEUSERDATA();
                        // Both qrPayCode and payWayCode are passed as the literal "1" on this
                        // online path.
                        generateQrCode(barcode, version, keyId, "1", offlineEffectiveTime, "1", quanxi, hashKey);
                        // The list is replaced only after the code is rendered. selectedIndex is
                        // left as it was.
                        this.payList.clear();
                        this.payList.addAll(v2PayList.getObj().getLIST());
                        return;
                    }
                    Toast.makeText(this.context, jsonObject.optString("errmsg"), Toast.LENGTH_SHORT).show();
                    finish();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                Toast.makeText(this.context, response.toString(), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Stores the barcode for the bar-code screens, builds the code bytes, sends them to the socket
     * as a hex string, and renders the same bytes as the QR bitmap.
     */
    private void generateQrCode(String barCode, String version, String keyId, String qrPayCode, String offlineEffectiveTime, String payWayCode, String quanxi, String hashKey) {
        Timber.d("联机时生成二维码!!!");
        barCodeNum = barCode;
        // The timestamp is taken at build time, so each call produces new bytes even when every
        // other argument is the same.
        byte[] value = QrCodeBuilder.build(barCode, version, keyId, QrCodeBuilder.timestamp(), qrPayCode, offlineEffectiveTime, payWayCode, quanxi, hashKey);
        this.socketHelper.send(ByteUtil.bytesToHexString(value));
        Bitmap bitmap = BarcodeUtils2.createQrBitmap(value, 0);
        this.offlineImgQrCode.setImageBitmap(bitmap);
    }

    /**
     * Uses only data OfflineQrHelper can supply without the network. A null result clears the
     * image instead of leaving an older code on screen.
     */
    private void generateOfflineQrCode() {
        Timber.d("脱机时生成二维码!!!");
        byte[] value = OfflineQrHelper.createOfflineCode(true);
        // Both end before the null check, whether or not a code could be built.
        this.smartRefreshLayout.finishRefresh();
        this.loadingDialog.dismiss();
        if (value == null) {
            ToastUtil.show(this, "脱机模式下生成二维码失败！");
            this.offlineImgQrCode.setImageBitmap(null);
            return;
        }
        Bitmap bitmap = BarcodeUtils2.createQrBitmap(value, 0);
        this.offlineImgQrCode.setImageBitmap(bitmap);
    }

    /**
     * Checked shrinks the code to 125 by 125 dp; unchecked restores 185 by 185 dp. Both keep 30 dp
     * top and bottom margins.
     */
    @OnCheckedChanged({R.id.offline_switch})
    void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (isChecked) {
            setQrSize(125, 125, 30, 30);
        } else {
            setQrSize(185, 185, 30, 30);
        }
    }

    /**
     * ButterKnife calls this after the click has changed the radio state, so checked reflects the
     * new state. An unchecked button does nothing.
     */
    @OnClick({R.id.offline_scan, R.id.offline_bar_code, R.id.offline_car_code})
    void onRadioButtonClicked(View view) {
        boolean checked = ((RadioButton) view).isChecked();
        switch (view.getId()) {
            case R.id.offline_bar_code:
                if (checked) {
                    if (NetworkUtil.isAvailable(this.context)) {
                        // checkLoginState returns false only when the user may go on. A true
                        // result means it has already shown a toast or opened the login page.
                        if (!checkLoginState()) {
                            Intent intent = OfflineQrHelper.createBarCodeIntent(this, this.selectedIndex, payCode, quanId);
                            startActivity(intent);
                            overridePendingTransition(R.anim.alpha_in, R.anim.alpha_out);
                            return;
                        }
                        return;
                    }
                    // With no network, this shows the err_unauthed string resource.
                    ToastUtil.showRes(this.context, R.string.err_unauthed);
                    return;
                }
                return;
            case R.id.offline_car_code:
                if (checked) {
                    Toast.makeText(this.context, "此功能正在开发中,敬请期待...", Toast.LENGTH_SHORT).show();
                    return;
                }
                return;
            case R.id.offline_scan:
                // The request code 10001 is the one onActivityResult matches to read the scan
                // result.
                if (checked && NetworkUtil.isAvailable(this.context)) {
                    if (checkLoginState()) {
                        return;
                    }
                    Intent intent2 = new Intent(this.context, CaptureActivity.class);
                    intent2.putExtra("TYPE", "OFFLINEACTIVITY");
                    startActivityForResult(intent2, 10001);
                    return;
                }
                return;
            default:
                return;
        }
    }

    /**
     * Returns true when the caller must stop. If the user is not logged in, it shows err_unauthed.
     * If the user is logged in but the session login flag is "0", it opens WebLoginActivity. It
     * returns false only for a logged-in user whose flag is not "0".
     */
    private boolean checkLoginState() {
        if (LoginState.isLoggedIn()) {
            if (SessionManager.getInstance().getLoginFlag().equals("0")) {
                startActivity(WebLoginActivity.class);
                return true;
            }
            return false;
        }
        ToastUtil.showRes(this.context, R.string.err_unauthed);
        return true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 10001) {
            // A cancelled or failed scan that still returns data shows its
            // "result" text.
            if (resultCode == RESULT_OK && data != null) {
                String content = data.getStringExtra("result");
                if (NetworkUtil.isAvailable(this.context)) {
                    // Content is skipped when it is longer than five characters and starts with
                    // "user:". For example, "user:abc" is ignored, while "user:" alone and
                    // "pay123" go on to handleScanContent.
                    if (!(content.length() > 5 && content.substring(0, 5).equals("user:"))) {
                        handleScanContent(content);
                        return;
                    }
                    return;
                }
                ToastUtil.showRes(this.context, R.string.err_network_unaviliable);
            } else if (data != null) {
                ToastUtil.show(this.context, data.getStringExtra("result"));
            }
        }
    }

    /**
     * Validates the session token before opening the payment page. Result 0 continues, result 2
     * means the token has expired and sends the user to log in, and any other result shows a load
     * error.
     */
    private void handleScanContent(final String content) {
        TokenValidator.getInstance().validate(new RequestCallback() {
            @Override
            public void onResult(int requestCode, int resultCode, Object msg) {
                if (resultCode == 0) {
                    // A missing, empty or "0" account counts as no payment account, so nothing is
                    // opened.
                    if (SessionManager.getInstance().getUser().getAccount() == null || SessionManager.getInstance().getUser().getAccount().equals("") || SessionManager.getInstance().getUser().getAccount().equals("0")) {
                        ToastUtil.showRes(V2OfflineQrCodeActivity.this.context, R.string.error_accountList);
                        return;
                    }
                    Intent intent = new Intent(V2OfflineQrCodeActivity.this.context, WebOpenPaymentActivity.class);
                    try {
                        // The content is URL-encoded twice as UTF-8. For example, "a b" becomes
                        // "a+b" and then "a%2Bb", and "%" becomes "%25". If encoding throws, the
                        // page still starts, but without the "param" extra.
                        intent.putExtra("param", "account=" + SessionManager.getInstance().getUser().getAccount() + "&sno=" + SessionManager.getInstance().getUser().getUserSno() + "&" + ("content=" + URLEncoder.encode(URLEncoder.encode(content, "UTF-8"), "utf-8")));
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                    V2OfflineQrCodeActivity.this.startActivity(intent);
                } else if (resultCode == 2) {
                    ToastUtil.showRes(V2OfflineQrCodeActivity.this.context, R.string.err_token_expired);
                    V2OfflineQrCodeActivity.this.startActivity(WebLoginActivity.class);
                } else {
                    ToastUtil.showRes(V2OfflineQrCodeActivity.this.context, R.string.err_load_data);
                }
            }
        });
    }

    /**
     * Takes sizes in dp and converts each one to pixels with ScreenUtil.dip2px. The cast needs the
     * QR image's parent to be a RelativeLayout.
     */
    private void setQrSize(int width, int height, int bMargin, int tMargin) {
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) this.offlineImgQrCode.getLayoutParams();
        layoutParams.width = ScreenUtil.dip2px(this, width);
        layoutParams.height = ScreenUtil.dip2px(this, height);
        layoutParams.bottomMargin = ScreenUtil.dip2px(this, bMargin);
        layoutParams.topMargin = ScreenUtil.dip2px(this, tMargin);
        this.offlineImgQrCode.setLayoutParams(layoutParams);
    }

    /**
     * Switching needs a network, because an empty list is reloaded from the server before the
     * chooser can show.
     */
    @OnClick({R.id.offline_ll_qr_account})
    void switchAccount() {
        if (NetworkUtil.isAvailable(this)) {
            showAccountChooser();
        } else {
            Toast.makeText(this.context, "请联网后切换支付账户！", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * If the list is empty, message 1 starts a refresh and no dialog opens; the user taps again
     * once the list has loaded.
     */
    private void showAccountChooser() {
        if (this.payList == null || this.payList.size() == 0) {
            this.uiHandler.sendEmptyMessage(1);
            return;
        }
        List<AccountItem> list = new ArrayList<>();
        for (int i = 0; i < this.payList.size(); i++) {
            // Each item carries the name, image URL and description of its entry. Only the entry
            // at selectedIndex is marked as selected.
            list.add(new AccountItem(this.payList.get(i).getSNAME(), ApiConfig.getBaseUrl() + "phonepaymentimages/" + this.payList.get(i).getPICURL(), this.payList.get(i).getDESCPAY(), i == this.selectedIndex));
        }
        this.accountDialog = new AccountSelectDialog(this.context, R.style.Theme_Light_Dialog, list);
        Window window = this.accountDialog.getWindow();
        Display defaultDisplay = getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams lp = window.getAttributes();
        // Sets the dialog width to the display width in pixels.
        lp.width = defaultDisplay.getWidth();
        window.setAttributes(lp);
        // With the width set to the display width, the dialog spans the
        // bottom edge of the screen.
        window.setGravity(Gravity.BOTTOM);
        // Uses the title string resource when the app language is Chinese and the literal English
        // title otherwise.
        if (LanguageUtil.getInstance().isChinese()) {
            this.accountDialog.setTitle(R.string.pay_type_choice);
        } else {
            this.accountDialog.setTitleText("Select Account");
        }
        this.accountDialog.show();
        // Only a different index updates the selection and posts message 2, so picking the current
        // entry again changes nothing.
        this.accountDialog.setOnSelectListener(() -> {
            int i2 = this.accountDialog.getSelectedIndex();
            if (this.selectedIndex != i2) {
                this.selectedIndex = i2;
                this.uiHandler.sendEmptyMessage(2);
            }
        });
    }

    @OnClick({R.id.offline_img_qr_back})
    void closePage() {
        finish();
    }

    @OnClick({R.id.offline_ll_Bar_qr})
    void showBigBar() {
        // Opens the bar-code screen with the last online barcode and type 2, using fade
        // animations.
        Intent intent = new Intent(this.context, BarCodeActivity.class);
        intent.putExtra("code_num", barCodeNum);
        intent.putExtra("type", 2);
        startActivity(intent);
        overridePendingTransition(R.anim.alpha_in, R.anim.alpha_out);
    }

    @OnClick({R.id.offline_bar_code_til})
    void showBarNum() {
        // Does the same as showBigBar, triggered from a different view.
        Intent intent = new Intent(this.context, BarCodeActivity.class);
        intent.putExtra("code_num", barCodeNum);
        intent.putExtra("type", 2);
        startActivity(intent);
        overridePendingTransition(R.anim.alpha_in, R.anim.alpha_out);
    }

    @OnClick({R.id.offline_img_qr_code})
    void showBigQr() {
        // Animates the QR image into the enlarged screen as a shared element named "profile".
        Intent intent = OfflineQrHelper.createBigQrIntent(this);
        ActivityOptionsCompat transitionActivityOptions = ActivityOptionsCompat.makeSceneTransitionAnimation(this, this.offlineImgQrCode, "profile");
        ActivityCompat.startActivity(this.context, intent, transitionActivityOptions.toBundle());
    }

    @OnClick({R.id.tv_net_data})
    void checkNetData() {
        // autoRefresh runs the refresh listener, which reloads the pay list while connected.
        if (NetworkUtil.isAvailable(this.context)) {
            this.smartRefreshLayout.autoRefresh();
        } else {
            Toast.makeText(this.context, "请连接网络后重试！", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * The unregister call pairs with the registration in onResume. Removing every pending handler
     * message stops a queued refresh or selection from touching views after destruction.
     */
    @Override
    protected void onDestroy() {
        unregisterReceiver(this.netReceiver);
        Timber.d("注销");
        super.onDestroy();
        if (this.loadingDialog != null) {
            this.loadingDialog.dismiss();
        }
        stopSecurityMonitor();
        this.socketHelper.disconnect();
        this.schedulePool.shutdownNow();
        this.uiHandler.removeCallbacksAndMessages(null);
    }

    public void setTranslucentStatus() {
        StatusBarUtil.setTranslucent(this, 255);
    }

    @Override
    protected void onResume() {
        // The receiver is registered on every resume for connectivity-change broadcasts. The
        // security monitor starts after super.onResume.
        if (this.netReceiver == null) {
            this.netReceiver = new NetWorkStateReceiver();
        }
        IntentFilter filter = new IntentFilter();
        filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        registerReceiver(this.netReceiver, filter);
        Timber.d("注册");
        super.onResume();
        startSecurityMonitor();
    }

    /**
     * Shows the account row whenever any WiFi or mobile connection exists, unless the row is
     * already visible or the user has pulled to refresh. It hides the row when neither kind of
     * connection exists.
     */
    public class NetWorkStateReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            Timber.d("网络状态发生变化");
            // Before Lollipop, the state is read per network type, WiFi and mobile, instead of by
            // looping over all networks.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService("connectivity");
                NetworkInfo wifiInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                NetworkInfo mobileInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
                if (wifiInfo.isConnected() && mobileInfo.isConnected()) {
                    Timber.d("WIFI已连接,移动数据已连接");
                    if (V2OfflineQrCodeActivity.this.offlineLlQrAccount.getVisibility() != View.VISIBLE && !V2OfflineQrCodeActivity.refreshedByUser) {
                        V2OfflineQrCodeActivity.this.offlineLlQrAccount.setVisibility(View.VISIBLE);
                    }
                } else if (wifiInfo.isConnected() && !mobileInfo.isConnected()) {
                    Timber.d("WIFI已连接,移动数据已断开");
                    if (V2OfflineQrCodeActivity.this.offlineLlQrAccount.getVisibility() != View.VISIBLE && !V2OfflineQrCodeActivity.refreshedByUser) {
                        V2OfflineQrCodeActivity.this.offlineLlQrAccount.setVisibility(View.VISIBLE);
                    }
                } else if (!wifiInfo.isConnected() && mobileInfo.isConnected()) {
                    Timber.d("WIFI已断开,移动数据已连接");
                    if (V2OfflineQrCodeActivity.this.offlineLlQrAccount.getVisibility() != View.VISIBLE && !V2OfflineQrCodeActivity.refreshedByUser) {
                        V2OfflineQrCodeActivity.this.offlineLlQrAccount.setVisibility(View.VISIBLE);
                    }
                } else {
                    V2OfflineQrCodeActivity.this.offlineLlQrAccount.setVisibility(View.GONE);
                    Timber.d("WIFI已断开,移动数据已断开");
                }
            } else {
                ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService("connectivity");
                Network[] allNetworks = connectivityManager.getAllNetworks();
                // flags: 1 = mobile disconnected, 2 = mobile connected, 4 = wifi present
                int networkState = 0;
                for (int i = 0; i < allNetworks.length; i++) {
                    NetworkInfo networkInfo = connectivityManager.getNetworkInfo(allNetworks[i]);
                    if (networkInfo.getType() == ConnectivityManager.TYPE_MOBILE && !networkInfo.isConnected()) {
                        networkState++;
                    }
                    if (networkInfo.getType() == ConnectivityManager.TYPE_MOBILE && networkInfo.isConnected()) {
                        networkState += 2;
                    }
                    if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                        networkState += 4;
                    }
                }
                // For example, one WiFi network plus a connected mobile network gives 4 + 2 = 6.
                // WiFi plus a disconnected mobile network gives 5. A disconnected mobile network
                // alone gives 1, and two WiFi networks give 8; both fall to default and change
                // nothing.
                switch (networkState) {
                    case 0:
                        Timber.d("WIFI已断开,移动数据已断开");
                        V2OfflineQrCodeActivity.this.offlineLlQrAccount.setVisibility(View.GONE);
                        break;
                    case 2:
                        Timber.d("WIFI已断开,移动数据已连接");
                        if (V2OfflineQrCodeActivity.this.offlineLlQrAccount.getVisibility() != View.VISIBLE && !V2OfflineQrCodeActivity.refreshedByUser) {
                            V2OfflineQrCodeActivity.this.offlineLlQrAccount.setVisibility(View.VISIBLE);
                        }
                        break;
                    case 4:
                    case 5:
                        Timber.d("WIFI已连接,移动数据已断开");
                        if (V2OfflineQrCodeActivity.this.offlineLlQrAccount.getVisibility() != View.VISIBLE && !V2OfflineQrCodeActivity.refreshedByUser) {
                            V2OfflineQrCodeActivity.this.offlineLlQrAccount.setVisibility(View.VISIBLE);
                        }
                        break;
                    case 6:
                        Timber.d("WIFI已连接,移动数据已连接");
                        if (V2OfflineQrCodeActivity.this.offlineLlQrAccount.getVisibility() != View.VISIBLE && !V2OfflineQrCodeActivity.refreshedByUser) {
                            V2OfflineQrCodeActivity.this.offlineLlQrAccount.setVisibility(View.VISIBLE);
                        }
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * Undoes what the security listener does: it hides the notice and shows the QR card again.
     */
    @OnClick({R.id.ll_qr_security_close})
    void closeNotice() {
        this.llQrSecurityNotice.setVisibility(View.GONE);
        this.qrCardView.setVisibility(View.VISIBLE);
    }

    /**
     * Runs on every onResume, but the flag lets it start only once until stopSecurityMonitor runs
     * in onDestroy. A trigger hides the QR card and shows the security notice.
     */
    private void startSecurityMonitor() {
        if (!this.securityStarted && this.securityMonitor != null) {
            this.securityMonitor.setListener(new SecurityMonitor.Listener() {
                @Override
                public void onTriggered(String info) {
                    V2OfflineQrCodeActivity.this.llQrSecurityNotice.setVisibility(View.VISIBLE);
                    V2OfflineQrCodeActivity.this.qrCardView.setVisibility(View.GONE);
                }
            });
            this.securityMonitor.start();
            this.securityStarted = true;
        }
    }

    private void stopSecurityMonitor() {
        if (this.securityStarted && this.securityMonitor != null) {
            this.securityMonitor.stop();
            this.securityStarted = false;
        }
    }

    /**
     * Passes the reported value as the "timestamp" extra and closes this page, so going back does
     * not return to the code.
     */
    @Override
    public void onDoorOpened(String blDoor) {
        Intent intent = new Intent(this.context, OpenDoorSucActivity.class);
        intent.putExtra("timestamp", blDoor);
        startActivity(intent);
        finish();
    }

    /**
     * Passes the message as the "PayResult" extra to the result screen and closes this page.
     */
    @Override
    public void onPayResult(String message) {
        Intent intent = new Intent(this.context, ScanPayResultActivity.class);
        intent.putExtra("PayResult", message);
        startActivity(intent);
        finish();
    }
}
