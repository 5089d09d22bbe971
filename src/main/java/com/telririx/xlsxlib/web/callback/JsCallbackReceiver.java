/*
 * Receives commands that the spreadsheet page script sends through a WebView JavaScript bridge and
 * forwards each one to a single OnJsCallbackListener. Script calls executeCallback with a command
 * name and a string payload. The name is matched against the constants below and routed to one
 * listener method, with the payload passed on unchanged. One shared instance comes from create(),
 * and a listener must be set on it before commands do anything. Unknown commands, and calls made
 * before a listener is set, are logged and then dropped.
 */
package com.telririx.xlsxlib.web.callback;

import android.util.Log;
import android.webkit.JavascriptInterface;

/**
 * html通信接收类
 */
public class JsCallbackReceiver {

    /**
     * Command names must match, character for character, the strings the page script passes as
     * executeCallback's first argument; any mismatch falls silently into the default branch.
     */
    private static final String SELECTED = "SELECTED";    //单元格选中后操作

    private static final String SETSHEETACTIVE = "SETSHEETACTIVE";  //切换表格

    private static final String DBSELECTCELLTAG = "DBSELECTCELLTAG";    //双击单元格操作

    private static final String CANCELSELECTED = "CANCELSELECTED";//取消单元格选中

    private static final String SETCELLSTYLES = "SETCELLSTYLES";//设置单元格属性

    private static final String SELECTCELLTAG = "SELECTCELLTAG";

    private static final String GETCELLVALUE = "GETCELLVALUE";

    private static final String SETCELLVALUE = "SETCELLVALUE";

    private static final String CLEARCELLVALUE = "CLEARCELLVALUE";

    private static final String SETRANGEBORDER = "SETRANGEBORDER";

    private static final String SETSHEETZOOM = "SETSHEETZOOM";

    private static final String SHEETDATA = "SHEETDATA";

    /**
     * Also used as a command name: a command equal to this MIME type string delivers its payload
     * to setSheetXlsxSave.
     */
    public static final String OCTET_STREAM = "application/octet-stream";

    public static final String SHEETZOOM = "SHEETZOOM";

    private static final String SHEETACTIVE = "SHEETACTIVE";

    /**
     * Lazily created shared instance handed out by create().
     */
    private static JsCallbackReceiver jsCallbackReceiver;

    private OnJsCallbackListener onJsCallbackListener;

    private String id;


    /**
     * Replaces any earlier listener; because create() hands out one shared instance, the last
     * caller to register receives every callback.
     */
    public void setOnJsCallbackListener(OnJsCallbackListener onJsCallbackListener) {
        this.onJsCallbackListener = onJsCallbackListener;
    }

    public static JsCallbackReceiver create() {
        if (jsCallbackReceiver == null) {
            jsCallbackReceiver = new JsCallbackReceiver();
        }
        return jsCallbackReceiver;
    }

    /**
     * Invoked by page script through the WebView bridge, which Android runs off the main thread,
     * so listener code that touches views has to move its work to the main thread.
     */
    @JavascriptInterface
    public void executeCallback(String command, String result) {
        // Logged before the listener check so every bridge call shows up, even when nothing
        // handles it.
        Log.e(command, "params:" + result);
        if (null == onJsCallbackListener) {
            return;
        }
        // A null command makes the String switch throw NullPointerException; SELECTED and
        // CANCELSELECTED ignore result and map to setSelectCell(true) and setSelectCell(false).
        switch (command) {
            case CANCELSELECTED:
                onJsCallbackListener.setSelectCell(false);
                break;
            case SELECTCELLTAG:
                onJsCallbackListener.setCellTag(result);
                break;
            case SHEETACTIVE:
                onJsCallbackListener.setSheetActive(result);
                break;
            case SETCELLSTYLES:
                onJsCallbackListener.setStyles(result);
                break;
            case DBSELECTCELLTAG:
                onJsCallbackListener.onDbclickCell();
                break;
            case GETCELLVALUE:
                onJsCallbackListener.setCellVal(result);
                break;
            case SETSHEETACTIVE:
                onJsCallbackListener.setSelectSheet(result);
                break;
            case SELECTED:
                onJsCallbackListener.setSelectCell(true);
                break;
            case SETRANGEBORDER:
                onJsCallbackListener.setBorderCall(result);
                break;
            case SHEETDATA:
                onJsCallbackListener.setXlsxData(result);
                break;
            case SHEETZOOM:
                onJsCallbackListener.setSheetScale(result);
                break;
            case SETSHEETZOOM:
                onJsCallbackListener.setSheetZoom(result);
                break;
            case OCTET_STREAM:
                onJsCallbackListener.setSheetXlsxSave(result);
                break;
            default:
                break;
        }
    }

}
