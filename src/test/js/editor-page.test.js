// 编辑页面(src/main/assets/xlsx/editor.html)在无头 Chromium 中的检查:
// 页面与 copy-assets 复制的库放在临时目录, 以 file:// 打开; 假的 Java 桥(window.android)记录每次 executeCallback
const { test, before, after } = require('node:test');
const assert = require('node:assert/strict');
const fs = require('fs');
const os = require('os');
const path = require('path');
const { execFileSync } = require('child_process');
const ExcelJS = require('exceljs');
const { chromium } = require('playwright-core');

const ROOT = path.join(__dirname, '..', '..', '..');
const MIME = 'application/octet-stream';
const sleep = (ms) => new Promise((r) => setTimeout(r, ms));
let browser, dir, page, calls;
const outside = [], errors = [];

before(async () => {
    dir = fs.mkdtempSync(path.join(os.tmpdir(), 'xlsx-page-'));
    execFileSync(process.execPath, [path.join(ROOT, 'tools/copy-assets.js'), dir]);
    fs.cpSync(path.join(ROOT, 'src/main/assets/xlsx'), dir, { recursive: true });
    browser = await chromium.launch({
        executablePath: '/usr/bin/chromium',
        args: ['--headless', '--no-sandbox', '--disable-gpu', '--disable-background-networking',
            '--disable-component-update', '--disable-sync', '--no-first-run'],
    });
});

after(async () => {
    if (browser) await browser.close();
    fs.rmSync(dir, { recursive: true, force: true });
});

// 打开页面, 之后的 calls 是这一页的 [command, result]
async function open() {
    page = await browser.newPage({ viewport: { width: 400, height: 700 }, hasTouch: true });
    calls = [];
    page.on('request', (r) => { if (!/^(file:\/\/\/|data:|blob:)/.test(r.url())) outside.push(r.url()); });
    page.on('pageerror', (e) => errors.push(e.message));
    await page.exposeFunction('__bridge', (c, r) => { calls.push([c, r]); });
    await page.addInitScript(() => { window.android = { executeCallback: (c, r) => window.__bridge(c, r) }; });
    await page.goto('file://' + path.join(dir, 'editor.html'));
}

// 执行 js, 等到其后出现 until 命令, 返回其后的全部命令
async function run(js, until, arg) {
    const from = calls.length;
    await page.evaluate(js, arg);
    for (let i = 0; i < 200; i++) {
        const got = calls.slice(from);
        if (got.some((c) => c[0] === until)) {
            await sleep(250); // 同一次改动随后的命令
            return calls.slice(from);
        }
        await sleep(50);
    }
    throw new Error('no ' + until + ' after ' + js + ': ' + calls.slice(from).map((c) => c[0]));
}
const names = (got) => got.map((c) => c[0]);
const last = (got, cmd) => got.filter((c) => c[0] === cmd).pop()[1];

// SHEETDATA 能被 Gson 读成 XlsxData: 字段名与类型
function gson(json) {
    const x = JSON.parse(json);
    assert.equal(typeof x.title, 'string');
    assert.ok(Array.isArray(x.data));
    for (const s of x.data) {
        assert.equal(typeof s.name, 'string');
        assert.ok(['string', 'number'].includes(typeof s.index));
        assert.ok(Number.isInteger(+s.order) && Number.isInteger(+s.status));
        assert.equal(typeof s.config, 'object');
        for (const cd of s.celldata) {
            assert.ok(Number.isInteger(cd.r) && Number.isInteger(cd.c) && typeof cd.v === 'object');
            for (const k of ['ht', 'vt', 'bl', 'it', 'un', 'cl', 'fs', 'tb', 'rt']) {
                if (cd.v[k] != null) assert.ok(Number.isInteger(+cd.v[k]), k + '=' + cd.v[k]);
            }
            for (const k of ['m', 'v', 'f', 'fc', 'bg']) if (cd.v[k] != null) assert.notEqual(typeof cd.v[k], 'object', k);
            if (cd.v.ct) for (const k of ['fa', 't']) if (cd.v.ct[k] != null) assert.equal(typeof cd.v.ct[k], 'string');
        }
    }
    return x;
}
const cellOf = (x, r, c, s = 0) => (x.data[s].celldata.find((cd) => cd.r === r && cd.c === c) || {}).v || {};
// 一次改动: 之后必有 SHEETDATA, 返回解析后的 XlsxData 和最后的 SETCELLSTYLES
async function change(js) {
    const got = await run(js, 'SHEETDATA');
    return { x: gson(last(got, 'SHEETDATA')), st: JSON.parse(last(got, 'SETCELLSTYLES')), got };
}
const select = (r, c, r1 = r, c1 = c) => run(`luckysheet.setRangeShow({row:[${r},${r1}],column:[${c},${c1}]})`, 'SETCELLSTYLES');

// DaoManager 存下的样子(Gson 把缺省 int 写成 0): 两张表, 合并与边框在 config 中
const v0 = { ht: 1, vt: 0, bl: 0, it: 0, un: 0, cl: 0, fs: 0, tb: 0, rt: 0 };
const STORED = JSON.stringify([
    {
        name: 'Sheet1', index: '0', order: 0, status: 1, celldata: [
            { r: 0, c: 0, v: { ...v0, ct: { fa: '@', t: 's' }, m: 'hello', v: 'hello', bl: 1 } },
            { r: 1, c: 1, v: { ...v0, ct: { fa: 'General', t: 'n' }, m: '123', v: '123', fs: 14 } },
            { r: 2, c: 0, v: { ...v0, m: 'merged', v: 'merged', ht: 0 } }],
        config: {
            merge: { '2_0': { r: 2, c: 0, rs: 1, cs: 2 } },
            borderInfo: [{ rangeType: 'range', borderType: 'border-all', style: '1', color: '#000000', range: [{ row: [0, 1], column: [0, 1] }] }],
        },
    },
    { name: 'Sheet2', index: '1', order: 1, status: 0, celldata: [{ r: 0, c: 0, v: { ...v0, m: 's2', v: 's2' } }], config: {} },
]);

test('create from stored JSON shows it and answers SHEETACTIVE, SETSHEETACTIVE, the selection of A1, SHEETDATA', async () => {
    await open();
    const got = await run((j) => create(1, 'T', j), 'SETCELLSTYLES', STORED);
    assert.deepEqual(names(got), ['SHEETACTIVE', 'SETSHEETACTIVE', 'SELECTED', 'SELECTCELLTAG', 'GETCELLVALUE', 'SETCELLSTYLES', 'SHEETDATA']);
    assert.deepEqual(got.slice(0, 2).map((c) => c[1]), ['[1,1]', '0']);
    assert.equal(last(got, 'SELECTCELLTAG'), 'A1');
    assert.equal(last(got, 'GETCELLVALUE'), 'hello');
    const st = JSON.parse(last(got, 'SETCELLSTYLES'));
    assert.deepEqual([st.bold, st.fontSize, st.undo, st.redo, st.rowNum, st.merge], [true, 10, false, false, 1, false]);
    const shown = await page.evaluate(() => [luckysheet.getCellValue(1, 1), luckysheet.flowdata()[2][1].mc, luckysheet.getConfig().borderInfo.length]);
    assert.deepEqual(shown, [123, { r: 2, c: 0 }, 1]);
    const sel = await select(2, 1); // 合并单元格: 选区扩展为 A3:B3
    assert.equal(last(sel, 'SELECTCELLTAG'), 'A3');
    assert.equal(JSON.parse(last(sel, 'SETCELLSTYLES')).merge, true);
});

test('formats: bold, size, colours, alignment, border, merge/cancel', async () => {
    await select(1, 1);
    let r = await change('setBold()');
    assert.deepEqual([cellOf(r.x, 1, 1).bl, r.st.bold, r.st.undo], [1, true, true]);
    assert.equal(cellOf((await change('setFontSize(18)')).x, 1, 1).fs, 18);
    assert.equal(cellOf((await change("setFontColor('#ff0000')")).x, 1, 1).fc, '#ff0000');
    r = await change("setBackgroundColor('#fcf1b4')");
    assert.deepEqual([cellOf(r.x, 1, 1).bg, r.st.backgroundColor], ['#fcf1b4', '#fcf1b4']);
    assert.equal(cellOf((await change("setBackgroundColor('')")).x, 1, 1).bg, undefined);
    for (const [f, k, n] of [['setJustifyCenter', 'ht', 0], ['setJustifyRight', 'ht', 2], ['setJustifyLeft', 'ht', 1],
        ['setVerticalTop', 'vt', 1], ['setVerticalBottom', 'vt', 2], ['setVerticalCenter', 'vt', 0]]) {
        r = await change(f + '()');
        assert.equal(cellOf(r.x, 1, 1)[k], n, f);
        assert.equal(r.st[k === 'ht' ? 'justifyType' : 'verticalType'], n, f);
    }
    for (const f of ['setItalic', 'setUnderline', 'setStrikeThrough']) r = await change(f + '()');
    assert.deepEqual([r.st.bold, r.st.italic, r.st.underline, r.st.strikeThrough], [true, true, true, true]);
    assert.deepEqual(['it', 'un', 'cl'].map((k) => cellOf(r.x, 1, 1)[k]), [1, 1, 1]);
    r = await change("setRangeBorder('border-outside', 13, '#0000ff')");
    assert.deepEqual(JSON.parse(last(r.got, 'SETRANGEBORDER')), { borderType: 'border-outside', borderStyle: 13, borderColor: '#0000ff' });
    assert.deepEqual(r.x.data[0].config.borderInfo[1], { rangeType: 'range', borderType: 'border-outside', style: '13', color: '#0000ff', range: [{ row: [1, 1], column: [1, 1] }] });
    await select(4, 0, 5, 1);
    r = await change('setRangeMerge()');
    assert.deepEqual([r.x.data[0].config.merge['4_0'], r.st.merge], [{ r: 4, c: 0, rs: 2, cs: 2 }, true]);
    r = await change('cancelRangeMerge()');
    assert.deepEqual([r.x.data[0].config.merge['4_0'], r.st.merge], [undefined, false]);
});

test('rows, columns, values, moves, undo/redo', async () => {
    await select(1, 1);
    let r = await change('insertRow(0)');
    assert.deepEqual([cellOf(r.x, 2, 1).v, r.st.allRowNum], [123, 85]);
    assert.equal(cellOf((await change('deleteRow()')).x, 1, 1).v, 123);
    await select(1, 1);
    r = await change('insertColumn(0)');
    assert.deepEqual([cellOf(r.x, 1, 2).v, r.st.allColumnNum], [123, 61]);
    assert.equal(cellOf((await change('deleteColumn()')).x, 1, 1).v, 123);
    await select(0, 3);
    r = await change("setCellValue('a&enter;b')");
    assert.equal(cellOf(r.x, 0, 3).ct.s[0].v, 'a\nb');
    assert.equal(cellOf((await change("setCellValue('42')")).x, 0, 3).v, 42);
    r = await change('undo()');
    assert.deepEqual([cellOf(r.x, 0, 3).ct.s[0].v, r.st.redo], ['a\nb', true]);
    r = await change('redo()');
    assert.deepEqual([cellOf(r.x, 0, 3).v, r.st.redo], [42, false]);
    r = await change('clearCell()'); // 输入框随之清空
    assert.deepEqual([cellOf(r.x, 0, 3).v, last(r.got, 'GETCELLVALUE')], [undefined, '']);
    let got = await run('setEnter()', 'SETCELLSTYLES');
    assert.deepEqual(names(got), ['SELECTED', 'SELECTCELLTAG', 'GETCELLVALUE', 'SETCELLSTYLES']);
    assert.equal(last(got, 'SELECTCELLTAG'), 'D2');
    got = await run('setNextCell()', 'SETCELLSTYLES');
    assert.equal(last(got, 'SELECTCELLTAG'), 'E2');
    await page.evaluate('scrollCell()');
});

test('setSheetIndex adds Sheet3 and answers the shown sheet\'s selection, zoom, pinch and double tap', async () => {
    let r = await change('setSheetIndex(2)');
    assert.ok(names(r.got).indexOf('SHEETACTIVE') < names(r.got).indexOf('SETSHEETACTIVE'));
    assert.equal(last(r.got, 'SHEETACTIVE'), '[1,1,1]');
    assert.equal(last(r.got, 'SETSHEETACTIVE'), '2');
    assert.deepEqual(r.x.data.map((s) => [s.name, s.status]), [['Sheet1', 0], ['Sheet2', 0], ['Sheet3', 1]]);
    r = await run('setSheetIndex(1)', 'SETCELLSTYLES');
    assert.deepEqual(names(r), ['SHEETACTIVE', 'SETSHEETACTIVE', 'SELECTED', 'SELECTCELLTAG', 'GETCELLVALUE', 'SETCELLSTYLES']);
    assert.deepEqual(['SETSHEETACTIVE', 'SELECTCELLTAG', 'GETCELLVALUE'].map((c) => last(r, c)), ['1', 'A1', 's2']);
    let from = calls.length;
    await page.evaluate('setSheetZoom(1.5, 400)');
    await sleep(300);
    assert.equal(await page.evaluate(() => luckysheet.getSheet().zoomRatio), 1.5);
    assert.deepEqual(calls.slice(from), []); // 缩放不改内容, 不发 SHEETDATA
    r = await run(() => {
        const el = document.getElementById('luckysheet-cell-main');
        const t = (id, x) => new Touch({ identifier: id, target: el, clientX: x, clientY: 100 });
        const ev = (type, ts) => el.dispatchEvent(new TouchEvent(type, { touches: ts, changedTouches: ts, bubbles: true, cancelable: true }));
        ev('touchstart', [t(1, 100), t(2, 200)]);
        ev('touchmove', [t(1, 50), t(2, 250)]);
        ev('touchend', []);
    }, 'SHEETZOOM');
    assert.deepEqual(r, [['SHEETZOOM', 'ScaleBegin'], ['SETSHEETZOOM', '3'], ['SHEETZOOM', 'ScaleEnd']]);
    await page.evaluate('initScale(1)');
    const box = await page.locator('#luckysheet-cell-main').boundingBox();
    from = calls.length;
    await page.mouse.dblclick(box.x + 100, box.y + 30);
    await sleep(300);
    assert.ok(names(calls.slice(from)).includes('DBSELECTCELLTAG'));
    await page.close();
});

test('save sends SHEETDATA, then an .xlsx as base64 with values and formats', async () => {
    await open();
    await run((j) => create(1, 'T', j), 'SETCELLSTYLES', STORED);
    await select(1, 1);
    for (const f of ['setBold()', 'setFontSize(18)', "setBackgroundColor('#fcf1b4')", "setRangeBorder('border-outside', 13, '#0000ff')"]) await change(f);
    const got = await run((m) => save(m), MIME, MIME);
    assert.deepEqual(names(got), ['SHEETDATA', MIME]);
    assert.equal(cellOf(gson(got[0][1]), 1, 1).fs, 18);
    const wb = new ExcelJS.Workbook();
    await wb.xlsx.load(Buffer.from(got[1][1], 'base64'));
    assert.deepEqual(wb.worksheets.map((w) => w.name), ['Sheet1', 'Sheet2']);
    const ws = wb.worksheets[0];
    assert.equal(ws.getCell('A1').value, 'hello');
    assert.equal(ws.getCell('A1').font.bold, true);
    const b2 = ws.getCell('B2');
    assert.equal(b2.value, 123);
    assert.deepEqual([b2.font.bold, b2.font.size, b2.fill.fgColor.argb], [true, 18, 'FFFCF1B4']);
    assert.deepEqual([b2.border.top.style, b2.border.top.color.argb, b2.border.left.style], ['thick', 'FF0000FF', 'thick']);
    assert.equal(ws.getCell('A1').border.top.style, 'thin');
    assert.equal(ws.getCell('A3').value, 'merged');
    assert.equal(ws.getCell('B3').isMerged, true);
    assert.equal(ws.getCell('B3').master.address, 'A3');
    assert.equal(ws.getCell('A3').alignment.horizontal, 'center');
    assert.equal(wb.worksheets[1].getCell('A1').value, 's2');
    await page.close();
});

test('importData builds the workbook from an .xlsx, then SHEETDATA', async () => {
    const wb = new ExcelJS.Workbook();
    const ws = wb.addWorksheet('Data');
    ws.getCell('A1').value = 'name';
    ws.getCell('A1').font = { bold: true };
    ws.getCell('B2').value = 7;
    ws.getCell('A4').value = 'wide';
    ws.mergeCells('A4:C4');
    wb.addWorksheet('More').getCell('A1').value = 'x';
    const b64 = Buffer.from(await wb.xlsx.writeBuffer()).toString('base64');
    await open();
    const got = await run((a) => importData(a, 'imp'), 'SHEETDATA', b64);
    assert.deepEqual(names(got).slice(0, 7), ['SHEETACTIVE', 'SETSHEETACTIVE', 'SELECTED', 'SELECTCELLTAG', 'GETCELLVALUE', 'SETCELLSTYLES', 'SHEETDATA']);
    assert.equal(got[0][1], '[1,1]');
    assert.equal(last(got, 'GETCELLVALUE'), 'name');
    const x = gson(last(got, 'SHEETDATA'));
    assert.equal(x.title, 'imp');
    assert.deepEqual(x.data.map((s) => s.name), ['Data', 'More']);
    assert.deepEqual([cellOf(x, 0, 0).v, cellOf(x, 0, 0).bl, cellOf(x, 1, 1).v, cellOf(x, 0, 0, 1).v], ['name', 1, 7, 'x']);
    assert.deepEqual(x.data[0].config.merge['3_0'], { r: 3, c: 0, rs: 1, cs: 3 });
    assert.equal(await page.evaluate(() => luckysheet.getCellValue(3, 0)), 'wide');
    // 截断的 xlsx: luckyexcel 不回调, 页面给出空的 Sheet1
    const bad = await run((a) => importData(a, 'bad'), 'SHEETDATA', b64.slice(0, 400));
    assert.deepEqual(names(bad), names(got).slice(0, 7));
    assert.deepEqual(gson(last(bad, 'SHEETDATA')).data.map((s) => [s.name, s.celldata.length]), [['Sheet1', 0]]);
    await page.close();
});

test('empty create gives one empty Sheet1; sheetDestroy removes the workbook and answers nothing', async () => {
    await open();
    const got = await run(() => create(1, '', ''), 'SETCELLSTYLES');
    assert.deepEqual(got.slice(0, 2), [['SHEETACTIVE', '[1]'], ['SETSHEETACTIVE', '0']]);
    assert.deepEqual(await page.evaluate(() => luckysheet.getAllSheets().map((s) => [s.name, s.celldata.length])), [['Sheet1', 0]]);
    const from = calls.length;
    await page.evaluate('sheetDestroy()');
    await sleep(300);
    assert.deepEqual(calls.slice(from), []); // 历史版本的恢复在任何 SELECTED/CANCELSELECTED 上开始
    assert.equal(await page.evaluate(() => document.getElementById('luckysheet').children.length), 0);
    assert.equal(last(await run((j) => create(1, 'T', j), 'SHEETACTIVE', STORED), 'SHEETACTIVE'), '[1,1]'); // 历史版本: 销毁后再建
    await page.close();
});

// DaoManager 存下的样子: 格式都是 "@", 数字存成字符串; C3 的公式带着旧结果
const SAVED = JSON.stringify([{ name: 'Sheet1', index: '0', order: 0, status: 1, config: {}, celldata: [
    { r: 1, c: 1, v: { ...v0, ct: { fa: '@', t: 'n' }, m: '3', v: '3' } },
    { r: 2, c: 1, v: { ...v0, ct: { fa: '@', t: 'n' }, m: '8000', v: '8000' } },
    { r: 2, c: 2, v: { ...v0, ct: { fa: '@', t: 'n' }, m: '0', v: '0', f: '=B2+2' } }] }]);

test('a reopened sheet sends SHEETDATA once built, has numbers again, recalculates formulas, saves them with results', async () => {
    await open();
    let x = gson(last(await run((j) => create(1, 'T', j), 'SHEETDATA', SAVED), 'SHEETDATA'));
    assert.deepEqual([cellOf(x, 1, 1).v, cellOf(x, 2, 2).v, cellOf(x, 2, 2).f], [3, 5, '=B2+2']);
    await select(2, 1);
    assert.equal(cellOf((await change("setCellValue('9')")).x, 2, 1).v, 9);
    await select(1, 1);
    assert.equal(cellOf((await change("setCellValue('4')")).x, 2, 2).v, 6);
    const got = await run((m) => save(m), MIME, MIME);
    const wb = new ExcelJS.Workbook();
    await wb.xlsx.load(Buffer.from(last(got, MIME), 'base64'));
    assert.deepEqual(['B3', 'C3'].map((a) => wb.worksheets[0].getCell(a).value), [9, { formula: 'B2+2', result: 6 }]);
});

// 按键逐个送来的文本
const typeIn = async (t) => { for (let i = 1; i <= t.length; i++) await page.evaluate((s) => setCellValue(s), t.slice(0, i)); };

test('a formula typed key by key stays text, with no error box, until the cell is left; then it is evaluated once', async () => {
    await select(0, 0);
    await typeIn('=B2*');
    assert.deepEqual(await page.evaluate(() => [luckysheet.flowdata()[0][0].f, luckysheet.flowdata()[0][0].v, $('.luckysheet-modal-dialog:visible').length]), [undefined, '=B2*', 0]);
    await typeIn('=B2*2');
    let x = (await change('setEnter()')).x;
    assert.deepEqual([cellOf(x, 0, 0).v, cellOf(x, 0, 0).f, cellOf(x, 0, 0).ct.t], [8, '=B2*2', 'n']);
    await typeIn('=SUM(B3:C3)');
    assert.equal(cellOf((await change('setNextCell()')).x, 1, 0).v, 15);
    await select(3, 0);
    await typeIn('=A1+1');
    assert.equal(cellOf((await change('luckysheet.setRangeShow({row:[4,4],column:[0,0]})')).x, 3, 0).v, 9);
    await typeIn('=A4*2');
    x = gson(last(await run((m) => save(m), MIME, MIME), 'SHEETDATA'));
    assert.deepEqual([cellOf(x, 4, 0).v, cellOf(x, 4, 0).f], [18, '=A4*2']);
    assert.equal(last(await select(0, 0), 'GETCELLVALUE'), '=B2*2'); // 公式单元格: 底部输入框得到公式, 按键改的是公式
    for (const s of ['=B2*2+', '=B2*2+1']) await page.evaluate((t) => setCellValue(t), s);
    const left = await change('setEnter()');
    assert.deepEqual([cellOf(left.x, 0, 0).v, cellOf(left.x, 0, 0).f, last(left.got, 'GETCELLVALUE')], [9, '=B2*2+1', '=SUM(B3:C3)']);
    await page.close();
});

test('the page loads nothing from the network and throws no error', () => {
    assert.deepEqual(outside, []);
    assert.deepEqual(errors, []);
});
