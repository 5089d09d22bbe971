// 把编辑页面(src/main/assets/xlsx/editor.html)需要的库文件从 node_modules 复制到目标目录,
// 保持各包的相对目录(luckysheet 的 CSS 用相对路径引用图片和字体)。
// 用法: node tools/copy-assets.js <目标目录>,例如 target/assets/xlsx
const fs = require('fs');
const path = require('path');

const dest = process.argv[2];
if (!dest) {
    console.error('usage: node tools/copy-assets.js <dest>');
    process.exit(1);
}
const root = path.join(__dirname, '..', 'node_modules');
const ls = 'luckysheet/dist/';
const files = [
    ls + 'luckysheet.umd.js',
    ls + 'plugins/js/plugin.js',
    ls + 'plugins/css/pluginsCss.css',
    ls + 'plugins/plugins.css',
    ls + 'assets/iconfont/iconfont.css', // 字体以 data: woff2 内嵌
    ls + 'fonts/fontawesome-webfont.woff2',
    'exceljs/dist/exceljs.min.js',
    'luckyexcel/dist/luckyexcel.umd.js',
];
// dist/css 下的样式和图片, dist/plugins/images 下的图片
for (const dir of [ls + 'css', ls + 'plugins/images']) {
    for (const f of fs.readdirSync(path.join(root, dir))) files.push(dir + '/' + f);
}
for (const f of files) {
    const to = path.join(dest, f);
    fs.mkdirSync(path.dirname(to), { recursive: true });
    fs.copyFileSync(path.join(root, f), to);
}
console.log('copied ' + files.length + ' files to ' + dest);
