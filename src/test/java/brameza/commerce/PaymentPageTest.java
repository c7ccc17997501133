/*
 * Robolectric tests of V2OfflineQrCodeActivity against a local server that each test starts. A
 * test saves a user in preferences, launches the page, waits until the server has received a code
 * or the page reacts, then checks intents, toasts, views and saved state. Native graphics mode
 * lets real bitmaps be drawn and the page rendered to a file. waitFor advances the main looper
 * while sleeping, because the app's network work runs on background threads and posts results back
 * to the main thread.
 */
package brameza.commerce;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.*;
import android.database.*;
import android.graphics.*;
import android.graphics.drawable.BitmapDrawable;
import android.net.*;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.*;

import butterknife.internal.DebouncingOnClickListener;

import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.math.BigInteger;
import java.net.*;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.*;

import brameza.commerce.api.ApiConfig;
import brameza.commerce.model.UserMe;
import brameza.commerce.utils.PrefsUtil;
import brameza.commerce.views.*;
import brameza.commerce.views.offline_qrcode_tsm.V2OfflineQrCodeActivity;
import brameza.commerce.views.offlineqrcode.dialog.AccountSelectDialog;
import brameza.karics.library.zxing.android.CaptureActivity;
import standin.StandInServer;
import verify.synjones.com.authenmetric.app.util.ByteUtil;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PaymentPageTest {
    /**
     * assertSigned verifies codes with this key, so it must equal the first 32 characters of the
     * key carried in the server's pay list.
     */
    static final String HASH_KEY = "5f2b9c41d07e8a36c1b4e92f7a0d63c8";
    /**
     * Created before every test and stopped after it.
     */
    private StandInServer server;

    @Before
    public void startServer() throws Exception {
        server = new StandInServer();
        // Static fields of the page survive from one test to the next in the same JVM, so this one
        // is reset here.
        setStatic(V2OfflineQrCodeActivity.class, "refreshedByUser", false);
        // A click that a test ends on leaves ButterKnife's debounce off for the next test.
        setStatic(DebouncingOnClickListener.class, "enabled", true);
    }

    @After
    public void stopServer() throws Exception {
        server.stop();
    }

    /**
     * Reflection with setAccessible lets the tests reset static fields that are not public.
     */
    private static void setStatic(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    /**
     * Writes UserMe straight to preferences, as WebLoginActivity does after a login. Flag "0"
     * makes the tab clicks open WebLoginActivity, as the tabs test shows.
     */
    private static void login(String account, String token, String flag) {
        new UserMe(account, "2024001", token, flag).save();
    }

    private static ActivityController<V2OfflineQrCodeActivity> launch(Intent intent) {
        // setup runs create, start, postCreate, resume and visible, so the page is fully on screen
        // when this returns.
        return Robolectric.buildActivity(V2OfflineQrCodeActivity.class, intent).setup();
    }

    private static V2OfflineQrCodeActivity launch() {
        // ACTION_MAIN with no extras, as a launcher start would send.
        return launch(new Intent(Intent.ACTION_MAIN)).get();
    }

    private V2OfflineQrCodeActivity loaded(Intent intent) throws Exception {
        login("1001", "tok-1001", "1");
        // Cleared so that the wait below sees only the code this launch sends.
        server.shown.clear();
        var page = launch(intent).get();
        // The page counts as loaded once its code's hex has reached the server.
        waitFor(() -> !server.shown.isEmpty());
        return page;
    }

    static void idle() {
        // Runs everything already posted to the main looper without moving its clock. That
        // includes ButterKnife's re-enable runnable, so a following click is not ignored.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Gives up after about 500 rounds of 10 ms real sleep, roughly 5 seconds of wall time.
        for (int i = 0; !condition.getAsBoolean(); i++) {
            if (i > 500) {
                fail("timed out");
            }
            // Moves the paused looper's clock so delayed posts, and results posted from background
            // threads, run.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            // The real sleep lets server and socket threads make progress between checks.
            Thread.sleep(10);
        }
    }

    String sentCode() {
        // Takes the first hex key the server recorded and turns it back into bytes, read as
        // ISO-8859-1 to keep one char per byte. This works because the code starts with an ASCII
        // digit; a first byte of 0x80 or more would gain a leading zero byte.
        return new String(new BigInteger(server.shown.keySet().iterator().next(), 16).toByteArray(), StandardCharsets.ISO_8859_1);
    }

    static void assertSigned(String code) throws Exception {
        // Everything up to and including the last '|' is the signed text, and the rest is the hex
        // digest.
        int cut = code.lastIndexOf('|') + 1;
        // Example: for "a|b|<hex>" the digest is recomputed over "a|b|" followed by HASH_KEY.
        byte[] digest = MessageDigest.getInstance("SHA-256").digest((code.substring(0, cut) + HASH_KEY).getBytes(StandardCharsets.UTF_8));
        assertEquals(ByteUtil.bytesToHexString(digest), code.substring(cut));
    }

    static Intent assertStarted(Class<?> activity, Activity page) {
        // Consumes the next started intent, so consecutive calls see successive launches in order.
        Intent intent = shadowOf(page).getNextStartedActivity();
        assertEquals(activity.getName(), intent.getComponent().getClassName());
        return intent;
    }

    static ShadowConnectivityManager network() {
        // Shadow of the application's ConnectivityManager, used to remove the network or add
        // Wi-Fi.
        return shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE));
    }

    private static String text(Activity page, int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    /** The start (README): prints what the page shows and writes its screenshot. */
    @Test
    public void start() throws Exception {
        var page = loaded(new Intent(Intent.ACTION_MAIN));
        // Prints the close button's text, the decoded QR payload and the shown account name.
        System.out.println("Shows: " + text(page, R.id.close_page) + ", the QR code of " + sentCode() + ", " + text(page, R.id.accountName));
        View root = page.getWindow().getDecorView();
        // Draws the laid-out decor view into a bitmap; native graphics mode makes this real
        // rendering.
        Bitmap shot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(shot));
        // The path is relative to the working directory, and its target folder must already exist.
        try (FileOutputStream out = new FileOutputStream("target/page.png")) {
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    @Test
    public void onlineCodeIsSignedAndSentThenBuiltOfflineFromWhatWasSaved() throws Exception {
        // Online run: the code sent to the server must start with barcode, version and key id and
        // verify against HASH_KEY.
        loaded(new Intent());
        String code = sentCode();
        assertTrue(code.startsWith("6200012345678|2|7|"));
        assertSigned(code);
        // With no active network, the next launch must build its code offline from what the first
        // run saved.
        network().setActiveNetworkInfo(null);
        var page = launch();
        assertNotNull(((BitmapDrawable) ((ImageView) page.findViewById(R.id.offline_img_qr_code)).getDrawable()).getBitmap());
        page.findViewById(R.id.offline_img_qr_code).performClick();
        // The click hands the QR bytes to BarCodeActivity, and they are read as UTF-8, the
        // encoding QrCodeBuilder used.
        String offline = new String(shadowOf(page).getNextStartedActivity().getByteArrayExtra("qr_code"), StandardCharsets.UTF_8);
        // The first 18 characters are "6200012345678|2|7|": barcode, version and key id with their
        // separators.
        assertEquals(code.substring(0, 18), offline.substring(0, 18));
        // Field 3 is the timestamp, which is fresh for the offline build.
        assertNotEquals(code.split("\\|")[3], offline.split("\\|")[3]);
        // Field 6 is the pay way, where "0" marks offline.
        assertEquals("0", offline.split("\\|")[6]);
        assertSigned(offline);
        // The offline launch must not call the server, so only the first launch's pay-list request
        // is logged.
        assertEquals("[/paylist?account=1001]", server.requests.toString());
    }

    @Test
    public void unknownAccountClosesAndOfflineWithNothingSavedFailsButResizesAndCloses() throws Exception {
        // The server does not know account 9999; the page is expected to toast and finish.
        login("9999", "tok", "1");
        var unknown = launch();
        waitFor(unknown::isFinishing);
        assertEquals("Unknown account", ShadowToast.getTextOfLatestToast());
        // With the server stopped, the next launch must still dismiss its loading dialog.
        server.stop();
        launch();
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        // Offline with no saved parameters, building the code fails, a Chinese error toast shows
        // and no dialog stays open.
        network().setActiveNetworkInfo(null);
        var page = launch();
        assertEquals("脱机模式下生成二维码失败！", ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        View qr = page.findViewById(R.id.offline_img_qr_code);
        // The ImageView keeps a BitmapDrawable that has no bitmap, rather than having no drawable
        // at all.
        assertNull(((BitmapDrawable) ((ImageView) qr).getDrawable()).getBitmap());
        page.findViewById(R.id.offline_ll_qr_account).performClick();
        // Switching accounts needs the network, so offline a toast appears instead of the chooser.
        assertEquals("请联网后切换支付账户！", ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowDialog.getLatestDialog() instanceof AccountSelectDialog);
        // The expected sizes are in dp, so pixels scale with density: 125 dp at density 2 is 250
        // px.
        float density = page.getResources().getDisplayMetrics().density;
        ((Switch) page.findViewById(R.id.offline_switch)).setChecked(true);
        // Switch on: the QR shrinks to 125 dp wide.
        assertEquals(Math.round(125 * density), qr.getLayoutParams().width);
        ((Switch) page.findViewById(R.id.offline_switch)).setChecked(false);
        // Switch off: the QR returns to 185 dp high.
        assertEquals(Math.round(185 * density), qr.getLayoutParams().height);
        // The page must lay its content out behind the status bar.
        assertTrue((page.getWindow().getDecorView().getSystemUiVisibility() & View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN) != 0);
        // Re-enables ButterKnife clicks after the switch changes before the back button is tapped.
        idle();
        page.findViewById(R.id.offline_img_qr_back).performClick();
        assertTrue(page.isFinishing());
    }

    private static ListView openChooser(Activity page) {
        // Tapping the account row opens an AccountSelectDialog, and its list is returned for item
        // clicks.
        page.findViewById(R.id.offline_ll_qr_account).performClick();
        return ((AccountSelectDialog) ShadowDialog.getLatestDialog()).findViewById(R.id.account_list);
    }

    private static boolean checked(ListView list, int position) {
        // Builds a fresh row view from the adapter to read its radio button, apart from what is on
        // screen.
        return ((RadioButton) list.getAdapter().getView(position, null, list).findViewById(R.id.account_checked)).isChecked();
    }

    @Test
    public void pickingAnotherAccountShowsItEmptiesOfflineParamsAndIsAskedForOnRefresh() throws Exception {
        var page = loaded(new Intent());
        ListView list = openChooser(page);
        // The saved pay list offers two accounts, and the first is checked.
        assertEquals(2, list.getAdapter().getCount());
        assertTrue(checked(list, 0));
        // performItemClick at position 1 fires the dialog's item listener as a tap on the second
        // row.
        list.performItemClick(null, 1, 1);
        idle();
        assertEquals("Bank card", text(page, R.id.accountName));
        // Picking another account is expected to empty the offline parameters.
        assertEquals("", PrefsUtil.get("offline_qr_code_params"));
        page.findViewById(R.id.tv_net_data).performClick();
        // A refresh then asks for the pay list of account 1002, the one just picked.
        waitFor(() -> server.requests.contains("/paylist?account=1002"));
    }

    @Test
    public void barNumberAndQrOpenTheBigCodes() throws Exception {
        var page = loaded(new Intent());
        page.findViewById(R.id.offline_bar_code_til).performClick();
        // The bar-code number row opens BarCodeActivity with the bare barcode.
        assertEquals("6200012345678", assertStarted(BarCodeActivity.class, page).getStringExtra("code_num"));
        idle();
        page.findViewById(R.id.offline_img_qr_code).performClick();
        // The QR click hands over the signed payload bytes instead of a number.
        assertTrue(new String(assertStarted(BarCodeActivity.class, page).getByteArrayExtra("qr_code")).startsWith("6200012345678|2|7|"));
    }

    @Test
    public void tabsWebLoginAndPresetContent() throws Exception {
        // The key SHOP, a QuanID and content preset the page.
        var page = loaded(new Intent().putExtra("key", "SHOP").putExtra("QuanID", "Q7").putExtra("content", "Coffee voucher"));
        page.findViewById(R.id.offline_bar_code).performClick();
        Intent bar = assertStarted(BarCodeActivity.class, page);
        // Example: on the SHOP tab code_num is the barcode followed by "00", and the title is the
        // account name plus the QuanID.
        assertEquals("620001234567800", bar.getStringExtra("code_num"));
        assertEquals("Campus card Q7", bar.getStringExtra("title"));
        // With the saved user cleared, the next tab click asks the user to log in.
        login(null, null, null);
        idle();
        page.findViewById(R.id.offline_bar_code).performClick();
        assertEquals("Please log in first", ShadowToast.getTextOfLatestToast());
        // Login flag "0" sends the click to WebLoginActivity.
        login("1001", "tok-1001", "0");
        idle();
        page.findViewById(R.id.offline_bar_code).performClick();
        assertStarted(WebLoginActivity.class, page);
        var web = Robolectric.setupActivity(WebLoginActivity.class);
        WebView view = (WebView) shadowOf(web).getContentView();
        // Calls the client with a redirect URL directly; it must save the query as the new user
        // and close the page.
        shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, "brameza://login?account=2001&sno=2024002&token=tok-2&flag=1");
        assertEquals("tok-2", UserMe.load().getToken());
        assertTrue(web.isFinishing());
        idle();
        page.findViewById(R.id.offline_car_code).performClick();
        // The car-code tab only shows a Chinese notice toast.
        assertEquals("此功能正在开发中,敬请期待...", ShadowToast.getTextOfLatestToast());
        idle();
        // With preset content, the second row is labelled with that content instead of its account
        // name.
        openChooser(page).performItemClick(null, 1, 1);
        idle();
        assertEquals("Coffee voucher", text(page, R.id.accountName));
        // Without content, the second row shows its own name on both the HOME and the SHOP tab.
        for (String key : new String[]{"HOME", "SHOP"}) {
            var other = loaded(new Intent().putExtra("key", key));
            openChooser(other).performItemClick(null, 1, 1);
            idle();
            assertEquals("Bank card", text(other, R.id.accountName));
        }
    }

    private static void scan(Activity page, String result) {
        idle();
        page.findViewById(R.id.offline_scan).performClick();
        // Hands the scan back to the page as CaptureActivity would, with RESULT_OK and a "result"
        // extra.
        shadowOf(page).receiveResult(assertStarted(CaptureActivity.class, page), Activity.RESULT_OK, new Intent().putExtra("result", result));
    }

    @Test
    public void scanResultsAreCheckedAgainstTheToken() throws Exception {
        var page = loaded(new Intent());
        // A "user:" scan is expected to start nothing and, by the final count, to make no token
        // check.
        scan(page, "user:x");
        idle();
        assertNull(shadowOf(page).peekNextStartedActivity());
        scan(page, "a b&c");
        waitFor(() -> shadowOf(page).peekNextStartedActivity() != null);
        // The content is form-encoded ("a b&c" becomes "a+b%26c") and then URL-encoded again ('+'
        // becomes %2B and '%' becomes %25), which gives "a%2Bb%2526c".
        assertEquals("account=1001&sno=2024001&content=a%2Bb%2526c", assertStarted(WebOpenPaymentActivity.class, page).getStringExtra("param"));
        // The old token fails the server's check, so the scan leads to WebLoginActivity with an
        // expiry toast.
        login("1001", "tok-1001-old", "1");
        scan(page, "x");
        waitFor(() -> shadowOf(page).peekNextStartedActivity() != null);
        assertStarted(WebLoginActivity.class, page);
        assertEquals("Your login has expired, please log in again", ShadowToast.getTextOfLatestToast());
        // Exactly two token checks, one for each scan that is not a "user:" scan.
        assertEquals(2, server.requests.stream().filter(r -> r.startsWith("/token")).count());
    }

    private int reader(String query) throws Exception {
        // Calls the server's reader endpoint with the code the page sent, as a till or door reader
        // would.
        URL url = new URL(ApiConfig.getBaseUrl() + "reader?code=" + server.shown.keySet().iterator().next() + query);
        return ((HttpURLConnection) url.openConnection()).getResponseCode();
    }

    @Test
    public void tillAndDoorReaderResultsOpenTheirScreensAndCloseThePage() throws Exception {
        var page = loaded(new Intent());
        // A till payment of 12.50 must open ScanPayResultActivity with "Paid 12.50" and finish the
        // page.
        assertEquals(200, reader("&amount=12.50"));
        waitFor(page::isFinishing);
        assertEquals("Paid 12.50", assertStarted(ScanPayResultActivity.class, page).getStringExtra("PayResult"));
        var door = loaded(new Intent());
        // A door read must open OpenDoorSucActivity with a non-empty timestamp and finish the
        // page.
        assertEquals(200, reader("&door=1"));
        waitFor(door::isFinishing);
        assertFalse(assertStarted(OpenDoorSucActivity.class, door).getStringExtra("timestamp").isEmpty());
    }

    /**
     * Media provider for the screenshot test: every query returns one row whose display name
     * contains "Screenshot", so SecurityMonitor fires.
     */
    public static class Screenshots extends ContentProvider {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // The columns are whatever the caller projects; SecurityMonitor asks only for
            // DISPLAY_NAME, which the single value fills.
            MatrixCursor cursor = new MatrixCursor(projection);
            cursor.addRow(new Object[]{"Screenshot_20261215.png"});
            return cursor;
        }

        public boolean onCreate() { return true; }
        public String getType(Uri uri) { return null; }
        public Uri insert(Uri uri, ContentValues values) { return null; }
        public int delete(Uri uri, String selection, String[] args) { return 0; }
        public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    @Test
    public void screenshotSwapsCardForNoticeUntilClosedAndNotAfterDestroy() {
        // Registered under the "media" authority, so both the external images URI and the notified
        // URI resolve to it.
        Robolectric.setupContentProvider(Screenshots.class, "media");
        var controller = launch(new Intent());
        var page = controller.get();
        View notice = page.findViewById(R.id.ll_qr_security_notice);
        View card = page.findViewById(R.id.qr_cardV);
        Uri shot = Uri.parse("content://media/external/images/media/7");
        // A change to a single image URI reaches the observer because it registered for
        // descendants.
        page.getContentResolver().notifyChange(shot, null);
        idle();
        assertEquals(View.VISIBLE, notice.getVisibility());
        assertEquals(View.GONE, card.getVisibility());
        // Closing the notice brings the card back.
        page.findViewById(R.id.ll_qr_security_close).performClick();
        assertEquals(View.GONE, notice.getVisibility());
        assertEquals(View.VISIBLE, card.getVisibility());
        // After destroy the monitor must be unregistered, so a new change leaves the notice
        // hidden.
        controller.pause().stop().destroy();
        page.getContentResolver().notifyChange(shot, null);
        idle();
        assertEquals(View.GONE, notice.getVisibility());
    }


    /**
     * Replaces all networks with either none or one connected Wi-Fi network, then broadcasts
     * CONNECTIVITY_ACTION to the page.
     */
    private static int rowAfterNetworkChange(Activity page, boolean wifi) {
        network().clearAllNetworks();
        if (wifi) {
            NetworkInfo info = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
            network().addNetwork(ShadowNetwork.newInstance(1), info);
            network().setActiveNetworkInfo(info);
        }
        page.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idle();
        return page.findViewById(R.id.offline_ll_qr_account).getVisibility();
    }

    @Test
    public void accountRowFollowsTheNetworkUntilTheUserPulledOnline() {
        var page = launch();
        assertEquals(View.GONE, rowAfterNetworkChange(page, false));
        assertEquals(View.VISIBLE, rowAfterNetworkChange(page, true));
        page.findViewById(R.id.tv_net_data).performClick();
        // Two seconds of looper time let the refresh the user started settle.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // Once the user has refreshed, the account row stays hidden whatever the network does.
        assertEquals(View.GONE, rowAfterNetworkChange(page, false));
        assertEquals(View.GONE, rowAfterNetworkChange(page, true));
    }

}
