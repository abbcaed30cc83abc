// The page of JSPlaygroundActivity. It talks to the app through the "android" bridge; the user's
// code runs only inside the result frame, never here.
var query = {};
location.search.substring(1).split('&').forEach(function (pair) {
    var parts = pair.split('=');
    if (parts[0]) query[parts[0]] = decodeURIComponent(parts[1] || '');
});
var code = document.getElementById('code');
var gutter = document.getElementById('gutter');
var resultFrame = document.getElementById('result');
var consoleView = document.getElementById('console');
var chars = document.getElementById('chars');
// Shows what the user's code logs, and still hands each line to the app's console.
var capture = '<pre id="out"></pre><script>(function () { var out = document.getElementById("out");' +
    '["log", "info", "warn", "error"].forEach(function (level) { var original = console[level];' +
    'console[level] = function () { out.textContent += Array.prototype.join.call(arguments, " ") + "\\n";' +
    'original.apply(console, arguments); }; });' +
    'window.onerror = function (message) { out.textContent += message + "\\n"; }; })();<\/script>';

function updateGutter() {
    var lines = code.value.split('\n').length, numbers = [];
    for (var i = 1; i <= lines; i++) numbers.push(i);
    gutter.textContent = numbers.join('\n');
    gutter.scrollTop = code.scrollTop;
}

function insertText(text) {
    var start = code.selectionStart, end = code.selectionEnd;
    code.value = code.value.substring(0, start) + text + code.value.substring(end);
    code.selectionStart = code.selectionEnd = start + text.length;
    code.focus();
    changed();
}

function changed() {
    updateGutter();
    android.pageChange(code.value);
}

function webeditor_updateBodyOnTabSwitch(index) {
    android.changeTabView(index, code.value);
}

function webeditor_setResult() {
    document.getElementById('editor').style.display = 'none';
    resultFrame.style.display = 'block';
    resultFrame.srcdoc = capture + '<script>' + android.getJS().replace(/<\/script/gi, '<\\/script') + '<\/script>';
}

function webeditor_addLog(line, level, message) {
    var entry = document.createElement('div');
    entry.className = level;
    entry.textContent = line + ': ' + message;
    consoleView.appendChild(entry);
}

function webeditor_clearConsoleLog() {
    consoleView.textContent = '';
}

function webeditor_showConsoleLog() {
    document.body.classList.add('console');
}

function webeditor_hideConsoleLog() {
    document.body.classList.remove('console');
}

function webeditor_showSpecialCharacters() {
    chars.style.display = 'block';
}

function webeditor_hideSpecialCharacters() {
    chars.style.display = 'none';
}

if (query.theme === 'blackboard') document.body.classList.add('dark');
code.setAttribute('wrap', query.wrap === 'true' ? 'soft' : 'off');
gutter.style.display = query.linenumbers === 'true' ? 'block' : 'none';
if (android.getTabIndex() === 0) code.value = android.getJS();
updateGutter();
code.addEventListener('input', changed);
code.addEventListener('scroll', updateGutter);
'( ) { } [ ] = " \' ; : < >'.split(' ').forEach(function (character) {
    var button = document.createElement('button');
    button.textContent = character;
    button.onmousedown = function (event) { event.preventDefault(); };
    button.onclick = function () { insertText(character); };
    chars.appendChild(button);
});
