package com.telririx.xlsxlib;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.telririx.xlsx.R;
import com.telririx.xlsx.activity.MainActivity;
import com.telririx.xlsxlib.activity.XlsxEditorActivity;
import com.telririx.xlsxlib.dao.DaoManager;
import com.telririx.xlsxlib.event.XlsxEventMsg;
import com.telririx.xlsxlib.utils.SharedUtils;
import com.telririx.xlsxlib.web.callback.JsCallbackReceiver;
import com.telririx.xlsxlib.web.data.XlsxData;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * The app from its start, the editor page played by the test (Robolectric runs no script): the
 * page's answers go to JsCallbackReceiver, what Java sent is read from the WebView's shadow.
 */
public abstract class EditorTestBase extends AppTestBase {

    protected final Application app = RuntimeEnvironment.getApplication();
    protected final DaoManager dao = DaoManager.getInstance(app);
    protected MainActivity main;
    /** Types of the XlsxEventMsg posted since home(). */
    protected final List<Integer> events = new ArrayList<>();

    @Subscribe
    public void onXlsxEvent(XlsxEventMsg msg) {
        events.add(msg.getType());
    }

    @After
    public void stopListening() {
        EventBus.getDefault().unregister(this);
    }

    /** Starts the app as the launcher does. */
    protected void home() {
        SharedUtils.setAgreement(app, true);
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        EventBus.getDefault().register(this);
        idle(500);
    }

    protected static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Waits for other threads, running the main looper 25 ms a turn. */
    protected static boolean poll(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(25);
            idle(25);
        }
        return done.getAsBoolean();
    }

    /** SHEETDATA as the page sends it: one sheet, A1 holding {@code text}. */
    protected static String sheetData(String title, String text) {
        return "{\"title\":\"" + title + "\",\"data\":[{\"name\":\"Sheet1\",\"index\":\"0\",\"order\":0,\"status\":1,\"celldata\":[{\"r\":0,"
                + "\"c\":0,\"v\":{\"v\":\"" + text + "\",\"m\":\"" + text + "\",\"ht\":1,\"ct\":{\"fa\":\"General\",\"t\":\"g\"}}}],\"config\":{\"merge\":{}}}]}";
    }

    /** Stores the sheet's JSON as the app saves sheet data. */
    protected void store(long id, String title, String text) throws InterruptedException {
        dao.updateXlsx(id, new Gson().fromJson(sheetData(title, text), XlsxData.class), false);
        assertTrue(poll(() -> dao.readFileJson(dao.getXlsx(id).getFile()).contains(text)));
    }

    /** View {@code id} of a list's row, once the list has laid out. */
    protected static View row(RecyclerView list, int position, int id) {
        idle(500);
        return list.findViewHolderForAdapterPosition(position).itemView.findViewById(id);
    }

    protected RecyclerView homeList() {
        return main.findViewById(R.id.recyclerXlsxs);
    }

    /** Taps the home list's row and builds the editor from the started intent. */
    protected ActivityController<XlsxEditorActivity> open(int position) {
        row(homeList(), position, R.id.rlXlsxItem).performClick();
        return Robolectric.buildActivity(XlsxEditorActivity.class, shadowOf(main).getNextStartedActivity()).setup();
    }

    /** The page has loaded: the calls queued until now run. */
    protected static void loaded(WebView web) {
        shadowOf(web).getWebViewClient().onPageFinished(web, shadowOf(web).getLastLoadedUrl());
    }

    /** The page calls window.android.executeCallback(command, result), on the WebView's bridge thread. */
    protected static void page(String command, String result) {
        bridge(command, result);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The same call, with nothing yet run on the UI thread. */
    protected static void bridge(String command, String result) {
        Throwable[] thrown = new Throwable[1];
        Thread bridge = new Thread(() -> JsCallbackReceiver.create().executeCallback(command, result));
        bridge.setUncaughtExceptionHandler((thread, e) -> thrown[0] = e);
        bridge.start();
        try {
            bridge.join();
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        if (thrown[0] != null) throw new AssertionError(command + " on the bridge thread", thrown[0]);
    }

    /** The page's answers to create: one sheet, A1 selected. */
    protected static void pageCreated(String value) {
        page("SHEETACTIVE", "[1]");
        page("SETSHEETACTIVE", "0");
        page("SELECTED", "");
        page("SELECTCELLTAG", "A1");
        page("GETCELLVALUE", value);
        page("SETCELLSTYLES", styles(""));
        idle(200);
    }

    /** SETCELLSTYLES of one plain cell of an 84 x 60 sheet, {@code more} overriding fields. */
    protected static String styles(String more) {
        return "{\"justifyType\":1,\"fontSize\":10,\"fontColor\":\"\",\"backgroundColor\":\"\",\"rowNum\":1,\"columnNum\":1,"
                + "\"allRowNum\":84,\"allColumnNum\":60" + more + "}";
    }

    /** A string argument as XlsxWebView quotes it. */
    protected static String quote(String text) {
        return new GsonBuilder().disableHtmlEscaping().create().toJson(text);
    }

    protected static String js(WebView web) {
        return shadowOf(web).getLastEvaluatedJavascript();
    }

    /** Taps the view of the latest dialog whose text is exactly {@code text}. */
    protected static void tap(String text) {
        ArrayList<View> views = new ArrayList<>();
        ShadowDialog.getLatestDialog().getWindow().getDecorView().findViewsWithText(views, text, View.FIND_VIEWS_WITH_TEXT);
        for (View view : views) {
            if (((TextView) view).getText().toString().equals(text)) {
                while (!view.hasOnClickListeners()) view = (View) view.getParent();
                view.performClick();
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        fail("no " + text);
    }

    protected static String dialogText() {
        return texts(ShadowDialog.getLatestDialog().getWindow().getDecorView());
    }

    protected static EditText dialogInput() {
        ArrayList<View> views = new ArrayList<>();
        ShadowDialog.getLatestDialog().getWindow().getDecorView().addFocusables(views, View.FOCUS_DOWN);
        for (View view : views) if (view instanceof EditText) return (EditText) view;
        throw new AssertionError("no input");
    }

    /** The texts shown under {@code view}, joined. */
    protected static String texts(View view) {
        if (view instanceof TextView) return ((TextView) view).getText() + "|";
        StringBuilder text = new StringBuilder();
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            text.append(texts(((ViewGroup) view).getChildAt(i)));
        }
        return text.toString();
    }
}
