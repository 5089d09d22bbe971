/*
 * Drives the bundled spreadsheet page from Java: each public method becomes a JavaScript call
 * string built by call() and run through evaluateJavascript. Calls made before the page finishes
 * loading, including during a reload, wait in listCalls and are replayed in order from
 * onPageFinished. The isLoaded flag and that list are the shared state. Results come back later
 * through the object bound as window.android, not as return values.
 */
package com.telririx.xlsxlib.web;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.telririx.xlsxlib.web.callback.JsCallbackReceiver;
import com.telririx.xlsxlib.web.callback.OnXlsxSettingListener;
import com.telririx.xlsxlib.web.utils.SheetCellUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 表格页面（assets/xlsx/editor.html）：每个调用执行页面中同名的全局函数，
 * 页面通过 window.android.executeCallback(command, result) 回调 JsCallbackReceiver
 */
public class XlsxWebView extends WebView implements OnXlsxSettingListener {

    private static final String URL = "file:///android_asset/xlsx/editor.html";
    //页面加载完成前的调用先排队，加载完成后依次执行
    private boolean isLoaded = false;
    /**
     * call() and the WebViewClient callbacks both use this list; WebView methods belong on the
     * main thread, so callers should stay there.
     */
    private final List<String> listCalls = new ArrayList<>();
    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();

    public XlsxWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        WebSettings settings = getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setAllowFileAccess(true);
        addJavascriptInterface(JsCallbackReceiver.create(), "android");
        setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // A new load, such as a reload, makes later calls wait in the queue again until it
                // finishes.
                isLoaded = false;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                isLoaded = true;
                // Replays queued calls in the order they were made, then empties the queue so none
                // runs twice.
                for (String js : listCalls) {
                    evaluateJavascript(js, null);
                }
                listCalls.clear();
            }
        });
        // Loading starts last, after the client is set, so onPageStarted and onPageFinished are
        // seen for this load.
        loadUrl(URL);
    }

    /**
     * 调用页面函数，字符串参数按 JSON 加引号（null 传空字符串）
     */
    private void call(String function, Object... args) {
        StringBuilder js = new StringBuilder(function).append("(");
        for (int i = 0; i < args.length; i++) {
            if (i > 0) {
                js.append(",");
            }
            // Strings and null go through Gson to get quotes and escapes, and null is sent as an
            // empty string; numbers and booleans use String.valueOf. For example,
            // setRangeBorder("border-all", 1, "#000000") produces
            // setRangeBorder("border-all",1,"#000000"), and initScale(1f) produces initScale(1.0).
            js.append(args[i] instanceof String || args[i] == null ? gson.toJson(args[i] == null ? "" : args[i]) : String.valueOf(args[i]));
        }
        js.append(")");
        // Before the first onPageFinished, or between a restart and its finish, the script only
        // goes into the queue.
        if (isLoaded) {
            evaluateJavascript(js.toString(), null);
        } else {
            listCalls.add(js.toString());
        }
    }

    /**
     * 设置缩放比例（1 为 100%）
     */
    public void initScale(float scale) {
        call("initScale", scale);
    }

    @Override
    public void create(int lang, String id, String url) {
        // lang is passed as a number and id and url as quoted strings; a null url reaches the page
        // as "".
        call("create", lang, id, url);
    }

    @Override
    public void save(String id) {
        call("save", id);
    }

    @Override
    public void undo() {
        call("undo");
    }

    @Override
    public void redo() {
        call("redo");
    }

    @Override
    public void setCellValue(String cellVal) {
        //换行转为 &enter;，页面再转回换行
        call("setCellValue", SheetCellUtils.changeStr(cellVal));
    }

    @Override
    public void setBold() {
        call("setBold");
    }

    @Override
    public void setItalic() {
        call("setItalic");
    }

    @Override
    public void setUnderline() {
        call("setUnderline");
    }

    @Override
    public void setStrikeThrough() {
        call("setStrikeThrough");
    }

    @Override
    public void setFontSize(int fontSize) {
        call("setFontSize", fontSize);
    }

    @Override
    public void setFontColor(String fontColor) {
        call("setFontColor", fontColor);
    }

    @Override
    public void setBackgroundColor(String color) {
        call("setBackgroundColor", color);
    }

    @Override
    public void setJustifyLeft() {
        call("setJustifyLeft");
    }

    @Override
    public void setJustifyCenter() {
        call("setJustifyCenter");
    }

    @Override
    public void setJustifyRight() {
        call("setJustifyRight");
    }

    @Override
    public void setRangeBorder(String type, int line, String color) {
        call("setRangeBorder", type, line, color);
    }

    @Override
    public void setVerticalTop() {
        call("setVerticalTop");
    }

    @Override
    public void setVerticalCenter() {
        call("setVerticalCenter");
    }

    @Override
    public void setVerticalBottom() {
        call("setVerticalBottom");
    }

    @Override
    public void setRangeMerge() {
        call("setRangeMerge");
    }

    @Override
    public void cancelRangeMerge() {
        call("cancelRangeMerge");
    }

    @Override
    public void clearCell() {
        call("clearCell");
    }

    @Override
    public void setEnter() {
        call("setEnter");
    }

    @Override
    public void insertRow(int index) {
        call("insertRow", index);
    }

    @Override
    public void deleteRow() {
        call("deleteRow");
    }

    @Override
    public void insertColumn(int index) {
        call("insertColumn", index);
    }

    @Override
    public void deleteColumn() {
        call("deleteColumn");
    }

    @Override
    public void sheetDestroy() {
        call("sheetDestroy");
    }

    @Override
    public void setNextCell() {
        call("setNextCell");
    }

    @Override
    public void setSheetIndex(int position) {
        call("setSheetIndex", position);
    }

    @Override
    public void importData(String base64, String fileName) {
        // The base64 payload is put whole into the script as one JSON string literal.
        call("importData", base64, fileName);
    }

    @Override
    public void setSheetZoom(float defaultZoom, int defaultWidth) {
        // defaultZoom is a float, so 1f arrives as 1.0 and 0.5f as 0.5.
        call("setSheetZoom", defaultZoom, defaultWidth);
    }

    @Override
    public void scrollCell() {
        call("scrollCell");
    }
}
