// 表格编辑页面: XlsxWebView 通过 evaluateJavascript 调用下面的全局函数(OnXlsxSettingListener 的同名方法),
// 页面通过 window.android.executeCallback(command, result) 把结果交给 JsCallbackReceiver
var wbTitle = '', ready = false, done = 0, undone = 0, quiet = false, timer = null, last = 0, pinch = null, typed = null;

function send(command, result) {
    window.android.executeCallback(command, result == null ? '' : String(result));
}

// ---------- 工作簿 ----------
function build(lang, title, sheets) {
    wbTitle = title || '';
    ready = false;
    done = undone = 0;
    if (!sheets || !sheets.length) sheets = [{name: 'Sheet1', index: '0', status: 1, celldata: []}];
    sheets.forEach(function (s, i) {
        s.order = i;
        s.config = s.config || {};
        s.config.merge = s.config.merge || {}; // 没有 merge 时 setRangeMerge 会报错
        (s.celldata || []).forEach(function (cd) {
            if (cd.v && !(cd.v.fs > 0)) delete cd.v.fs; // Gson 把缺省字号存成 0
            if (cd.v && cd.v.ct && cd.v.ct.fa == '@' && cd.v.ct.t == 'n') cd.v.ct.fa = 'General'; // DaoManager 把数字也存成文本格式
        });
        s.calcChain = (s.celldata || []).filter(function (cd) { return cd.v && cd.v.f; }).map(function (cd) {
            return {r: cd.r, c: cd.c, index: s.index}; // 公式单元格, 建好后重新计算
        });
    });
    luckysheet.create({
        container: 'luckysheet', lang: lang == 0 ? 'en' : 'zh', title: wbTitle, data: sheets, plugins: [],
        showtoolbar: false, showinfobar: false, showsheetbar: false, showstatisticBar: false,
        sheetFormulaBar: false, enableAddRow: false, enableAddBackTop: false, forceCalculation: true,
        hook: {
            workbookCreateAfter: function () {
                setTimeout(function () {
                    sheetActive();
                    luckysheet.setRangeShow({row: [0, 0], column: [0, 0]});
                    ready = true;
                    selected();
                    sendData(); // Java 把第一次 SHEETDATA 当作未改动的数据
                }, 0);
            },
            rangeSelect: function () {
                if (ready) {
                    commit();
                    selected();
                }
            },
            updated: function () { // 每次进入撤销栈(含撤销/重做)
                if (!quiet) {
                    done++;
                    undone = 0;
                }
                changed();
            }
        }
    });
}

function create(lang, title, json) {
    var data = json ? JSON.parse(json) : [];
    build(lang, title, data.data || data);
}

function importData(base64, filename) {
    var bin = atob(base64), bytes = new Uint8Array(bin.length);
    for (var i = 0; i < bin.length; i++) bytes[i] = bin.charCodeAt(i);
    if (bin.slice(0, 2) != 'PK') return build(1, filename, []); // 不是 xlsx(zip)
    // 损坏的 xlsx 会让 luckyexcel 只打印错误、不回调: 先用 exceljs 读一遍
    new ExcelJS.Workbook().xlsx.load(bytes).then(function () {
        LuckyExcel.transformExcelToLucky(new File([bytes], filename + '.xlsx'), function (json) {
            build(1, filename, json.sheets);
        });
    }, function () {
        build(1, filename, []);
    });
}

function sheetDestroy() {
    ready = false;
    luckysheet.destroy();
}

function sheetActive() {
    var files = luckysheet.getLuckysheetfile(), active = 0;
    files.forEach(function (s, i) {
        if (s.status == 1) active = i;
    });
    send('SHEETACTIVE', JSON.stringify(files.map(function () { return 1; })));
    send('SETSHEETACTIVE', active);
}

function setSheetIndex(i) {
    var n = luckysheet.getLuckysheetfile().length;
    commit();
    if (i == n) luckysheet.setSheetAdd({sheetObject: {name: 'Sheet' + (i + 1), celldata: [], config: {merge: {}}}, order: i});
    if (i <= n) luckysheet.setSheetActive(i);
    sheetActive();
    selected();
}

// ---------- 选区 ----------
function range() {
    var r = luckysheet.getRange();
    return r[r.length - 1];
}

function cell(r, c) {
    var v = luckysheet.flowdata()[r][c];
    return v == null ? {} : typeof v == 'object' ? v : {v: v, m: String(v)};
}

function text(v) {
    if (v.ct && v.ct.t == 'inlineStr') return v.ct.s.map(function (s) { return s.v; }).join('');
    return v.m != null ? String(v.m) : v.v != null ? String(v.v) : '';
}

function tag(r, c) {
    var s = '';
    for (c++; c > 0; c = Math.floor((c - 1) / 26)) s = String.fromCharCode(65 + (c - 1) % 26) + s;
    return s + (r + 1);
}

function selected() {
    var rg = range(), v = cell(rg.row[0], rg.column[0]);
    send('SELECTED', '');
    send('SELECTCELLTAG', tag(rg.row[0], rg.column[0]));
    send('GETCELLVALUE', v.f || text(v)); // 公式单元格给出公式, 供底部输入框编辑
    styles();
}

function styles() {
    var rg = range(), d = luckysheet.flowdata(), v = cell(rg.row[0], rg.column[0]);
    send('SETCELLSTYLES', JSON.stringify({
        bold: v.bl == 1, italic: v.it == 1, underline: v.un == 1, strikeThrough: v.cl == 1,
        justifyType: v.ht == null ? 1 : +v.ht, verticalType: v.vt == null ? 0 : +v.vt,
        fontSize: Math.round(v.fs || 10), fontColor: v.fc || '', backgroundColor: v.bg || '',
        undo: done > 0, redo: undone > 0,
        rowNum: rg.row[1] - rg.row[0] + 1, columnNum: rg.column[1] - rg.column[0] + 1,
        allRowNum: d.length, allColumnNum: d[0].length, merge: !!v.mc
    }));
}

function move(r, c) {
    var d = luckysheet.flowdata();
    r = Math.min(r, d.length - 1);
    c = Math.min(c, d[0].length - 1);
    luckysheet.setRangeShow({row: [r, r], column: [c, c]});
}

function setEnter() {
    var rg = range();
    move(rg.row[1] + 1, rg.column[0]);
}

function setNextCell() {
    var rg = range();
    move(rg.row[0], rg.column[1] + 1);
}

function scrollCell() {
    var rg = range();
    luckysheet.scroll({targetRow: rg.row[0], targetColumn: rg.column[0]});
}

// ---------- 内容变化: 合并 150ms 内的变化, 只发一次 SHEETDATA(Java 丢弃 100ms 内的第二次) ----------
function changed() {
    clearTimeout(timer);
    timer = setTimeout(function () {
        sendData();
        styles();
    }, 150);
}

function sheetData() {
    return JSON.stringify({
        title: wbTitle, data: luckysheet.getAllSheets().map(function (s) {
            return {
                name: s.name, index: s.index, order: s.order, status: s.status, config: s.config || {},
                celldata: (s.celldata || []).map(function (cd) {
                    var v = typeof cd.v == 'object' ? cd.v : {v: cd.v, m: String(cd.v)};
                    if (v.ht == null) v.ht = 1; // Gson 缺省为 0(居中)
                    ['ht', 'vt', 'bl', 'it', 'un', 'cl', 'fs', 'tb', 'rt'].forEach(function (k) {
                        if (v[k] != null) v[k] = Math.round(v[k]) || 0; // vData 中为 int
                    });
                    return {r: cd.r, c: cd.c, v: v};
                })
            };
        })
    });
}

function sendData() {
    clearTimeout(timer);
    last = Date.now();
    send('SHEETDATA', sheetData());
}

// 复制当前表的数据, 改动 rg 中的单元格后整体刷新(一次撤销步骤, 触发 updated)
function apply(rg, fn, cfg) {
    var d = $.extend(true, [], luckysheet.flowdata());
    for (var r = rg.row[0]; r <= rg.row[1]; r++) {
        for (var c = rg.column[0]; c <= rg.column[1]; c++) {
            if (fn) d[r][c] = fn($.extend(true, {}, cell(r, c)));
        }
    }
    luckysheet.jfrefreshgrid(d, [{row: rg.row, column: rg.column}], cfg ? {cfg: cfg} : undefined);
}

function format(attr, value) {
    apply(range(), function (v) {
        var runs = v.ct && v.ct.t == 'inlineStr' ? v.ct.s : [];
        [v].concat(runs).forEach(function (o) {
            if (value === '' || value == null) delete o[attr]; else o[attr] = value;
        });
        return v;
    });
}

function toggle(attr) {
    var rg = range();
    format(attr, cell(rg.row[0], rg.column[0])[attr] == 1 ? 0 : 1);
}

function setBold() { toggle('bl'); }
function setItalic() { toggle('it'); }
function setUnderline() { toggle('un'); }
function setStrikeThrough() { toggle('cl'); }
function setFontSize(n) { format('fs', n); }
function setFontColor(c) { format('fc', c); }
function setBackgroundColor(c) { format('bg', c); }
function setJustifyLeft() { format('ht', 1); }
function setJustifyCenter() { format('ht', 0); }
function setJustifyRight() { format('ht', 2); }
function setVerticalTop() { format('vt', 1); }
function setVerticalCenter() { format('vt', 0); }
function setVerticalBottom() { format('vt', 2); }

// 边框: setRangeFormat('bd') 不画边框, 写入 config.borderInfo
function setRangeBorder(type, style, color) {
    var rg = range(), cfg = $.extend(true, {}, luckysheet.getConfig());
    cfg.borderInfo = cfg.borderInfo || [];
    cfg.borderInfo.push({rangeType: 'range', borderType: type, style: String(style), color: color, range: [{row: rg.row, column: rg.column}]});
    apply(rg, null, cfg);
    send('SETRANGEBORDER', JSON.stringify({borderType: type, borderStyle: +style, borderColor: color}));
}

function setRangeMerge() {
    var rg = range();
    luckysheet.getSheet().config.merge = luckysheet.getSheet().config.merge || {};
    luckysheet.setRangeMerge('all', {range: {row: rg.row, column: rg.column}});
}

function cancelRangeMerge() {
    var rg = range();
    luckysheet.cancelRangeMerge({range: {row: rg.row, column: rg.column}});
}

function clearCell() {
    var rg = range();
    luckysheet.clearRange({range: {row: rg.row, column: rg.column}});
    send('GETCELLVALUE', '');
}

function setCellValue(value) {
    var rg = range(), r = rg.row[0], c = rg.column[0], s = String(value).replace(/&enter;/g, '\n');
    typed = s.charAt(0) == '=' ? [r, c] : null;
    if (typed) return apply({row: [r, r], column: [c, c]}, function (v) {
        delete v.f;
        delete v.ct;
        v.v = v.m = s; // 输入中的公式先作文本, 离开单元格时才计算(commit)
        return v;
    });
    if (s.indexOf('\n') < 0) return luckysheet.setCellValue(r, c, s);
    apply({row: [r, r], column: [c, c]}, function (v) {
        delete v.v;
        delete v.m;
        v.ct = {fa: 'General', t: 'inlineStr', s: [{v: s}]}; // 换行文本
        return v;
    });
}

// 离开单元格: 计算输入的公式. 单元格的值与公式文本相同时 Luckysheet 不计算, 先去掉
function commit() {
    var t = typed, v = t && cell(t[0], t[1]), s = v && text(v);
    typed = null;
    if (!s || s.charAt(0) != '=') return;
    delete v.v;
    delete v.m;
    luckysheet.setCellValue(t[0], t[1], s);
}

function insertRow(type) {
    var rg = range();
    luckysheet.insertRow(type == 1 ? rg.row[1] + 1 : rg.row[0]);
}

function deleteRow() {
    var rg = range();
    luckysheet.deleteRow(rg.row[0], rg.row[1]);
}

function insertColumn(type) {
    var rg = range();
    luckysheet.insertColumn(type == 1 ? rg.column[1] + 1 : rg.column[0]);
}

function deleteColumn() {
    var rg = range();
    luckysheet.deleteColumn(rg.column[0], rg.column[1]);
}

function undo() {
    if (done > 0) {
        quiet = true;
        luckysheet.undo();
        quiet = false;
        done--;
        undone++;
        sheetActive(); // 撤销可能切换或删除工作表
        changed();
    }
}

function redo() {
    if (undone > 0) {
        quiet = true;
        luckysheet.redo();
        quiet = false;
        undone--;
        done++;
        sheetActive();
        changed();
    }
}

// ---------- 缩放 ----------
function zoom(z) {
    var was = ready;
    ready = false; // 缩放会重发 rangeSelect, 不算新选区
    luckysheet.setSheetZoom(z);
    ready = was;
}

function setSheetZoom(z, width) { // width: 视图宽度, 页面按容器自适应, 不需要
    zoom(z);
}

function initScale(scale) {
    zoom(scale);
}

function distance(e) {
    return Math.hypot(e.touches[0].clientX - e.touches[1].clientX, e.touches[0].clientY - e.touches[1].clientY);
}

document.addEventListener('DOMContentLoaded', function () {
    var el = document.getElementById('luckysheet');
    el.addEventListener('touchstart', function (e) {
        if (e.touches.length == 2) {
            pinch = {d: distance(e), z: luckysheet.getSheet().zoomRatio || 1};
            send('SHEETZOOM', 'ScaleBegin');
        }
    }, true);
    el.addEventListener('touchmove', function (e) {
        if (pinch && e.touches.length == 2) {
            var z = Math.round(Math.min(4, Math.max(0.1, pinch.z * distance(e) / pinch.d)) * 100) / 100;
            e.stopPropagation();
            e.preventDefault();
            if (z != luckysheet.getSheet().zoomRatio) {
                zoom(z);
                send('SETSHEETZOOM', z);
            }
        }
    }, {capture: true, passive: false});
    el.addEventListener('touchend', function (e) {
        if (pinch && e.touches.length < 2) {
            pinch = null;
            send('SHEETZOOM', 'ScaleEnd');
        }
    }, true);
    // 双击交给 Java 的输入框, 不打开 Luckysheet 的单元格编辑
    el.addEventListener('dblclick', function (e) {
        e.stopPropagation();
        var rg = range();
        send('DBSELECTCELLTAG', tag(rg.row[0], rg.column[0]));
    }, true);
});

// ---------- 保存: 先发 SHEETDATA, 再把每张表导出为 xlsx(base64) ----------
var BORDER = ['', 'thin', 'hair', 'dotted', 'dashed', 'dashDot', 'dashDotDot', 'double', 'medium',
    'mediumDashed', 'mediumDashDot', 'mediumDashDotDot', 'slantDashDot', 'thick'];

function argb(c) {
    var m = /(\d+)\D+(\d+)\D+(\d+)/.exec(c);
    if (/rgb/.test(c) && m) return 'FF' + m.slice(1).map(function (x) { return (256 + +x).toString(16).slice(1); }).join('').toUpperCase();
    c = c.replace('#', '');
    return 'FF' + (c.length == 3 ? c.replace(/./g, '$&$&') : c).toUpperCase();
}

// borderInfo → {"r_c": {t, b, l, r}}
function borders(list) {
    var map = {};
    list.forEach(function (b) {
        if (b.rangeType == 'cell') {
            var v = b.value, k = v.row_index + '_' + v.col_index;
            map[k] = Object.assign(map[k] || {}, {t: v.t, b: v.b, l: v.l, r: v.r});
            return;
        }
        var t = b.borderType, all = t == 'border-all', out = t == 'border-outside', inn = t == 'border-inside';
        var s = {style: b.style, color: b.color};
        (b.range || []).forEach(function (rg) {
            var r0 = rg.row[0], r1 = rg.row[1], c0 = rg.column[0], c1 = rg.column[1];
            for (var r = r0; r <= r1; r++) {
                for (var c = c0; c <= c1; c++) {
                    var e = map[r + '_' + c] = t == 'border-none' ? {} : map[r + '_' + c] || {};
                    if (all || out && r == r0 || inn && r > r0 || t == 'border-top' && r == r0) e.t = s;
                    if (all || out && r == r1 || inn && r < r1 || t == 'border-bottom' && r == r1) e.b = s;
                    if (all || out && c == c0 || inn && c > c0 || t == 'border-left' && c == c0) e.l = s;
                    if (all || out && c == c1 || inn && c < c1 || t == 'border-right' && c == c1) e.r = s;
                }
            }
        });
    });
    return map;
}

function exportXlsx() {
    var wb = new ExcelJS.Workbook();
    luckysheet.getAllSheets().forEach(function (s) {
        var ws = wb.addWorksheet(s.name), cfg = s.config || {}, bd = borders(cfg.borderInfo || []);
        (s.celldata || []).forEach(function (cd) {
            var v = typeof cd.v == 'object' ? cd.v : {v: cd.v}, st = {}, f = {};
            if (v == null || v.mc && v.mc.rs == null) return; // 被合并覆盖的单元格
            var x = ws.getCell(cd.r + 1, cd.c + 1);
            if (v.ct && v.ct.t == 'inlineStr') x.value = text(v); else if (v.f) x.value = {formula: v.f.slice(1), result: v.v}; else if (v.v != null) x.value = v.v;
            if (v.bl == 1) f.bold = true;
            if (v.it == 1) f.italic = true;
            if (v.un == 1) f.underline = true;
            if (v.cl == 1) f.strike = true;
            if (v.fs) f.size = +v.fs;
            if (v.fc) f.color = {argb: argb(v.fc)};
            if (Object.keys(f).length) st.font = f;
            if (v.bg) st.fill = {type: 'pattern', pattern: 'solid', fgColor: {argb: argb(v.bg)}};
            st.alignment = {};
            if (v.ht != null) st.alignment.horizontal = ['center', 'left', 'right'][v.ht];
            if (v.vt != null) st.alignment.vertical = ['middle', 'top', 'bottom'][v.vt];
            if (v.tb == 2 || /\n/.test(x.value)) st.alignment.wrapText = true;
            x.style = Object.assign({}, x.style, st);
        });
        Object.keys(bd).forEach(function (k) {
            var e = bd[k], x = ws.getCell(+k.split('_')[0] + 1, +k.split('_')[1] + 1), b = {};
            [['t', 'top'], ['b', 'bottom'], ['l', 'left'], ['r', 'right']].forEach(function (p) {
                if (e[p[0]] && BORDER[e[p[0]].style]) b[p[1]] = {style: BORDER[e[p[0]].style], color: {argb: argb(e[p[0]].color || '#000')}};
            });
            x.style = Object.assign({}, x.style, {border: b});
        });
        Object.keys(cfg.merge || {}).forEach(function (k) {
            var m = cfg.merge[k];
            ws.mergeCellsWithoutStyle(m.r + 1, m.c + 1, m.r + m.rs, m.c + m.cs);
        });
    });
    return wb.xlsx.writeBuffer();
}

function save(mime) {
    commit();
    clearTimeout(timer);
    setTimeout(function () { // 与上一次 SHEETDATA 相隔 120ms 以上, 否则 Java 会丢弃
        sendData();
        Promise.resolve().then(exportXlsx).then(function (buf) {
            var bytes = new Uint8Array(buf), s = '';
            for (var i = 0; i < bytes.length; i += 0x8000) s += String.fromCharCode.apply(null, bytes.subarray(i, i + 0x8000));
            send(mime, btoa(s));
        }).catch(function () {
            send(mime, '');
        });
    }, Math.max(0, last + 120 - Date.now()));
}
