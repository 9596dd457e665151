// Queue reports (/qm/reports.jsp): choose a report, its queues, period and filters, run ProcessQuery and show the
// data blocks of each report page as tables, page by page; drill into a row or a call; export; design the report;
// its scheduled e-mail exports. Plain DOM over the page's webservice verbs (bundle-qmplain.js helpers).
const W = window;
const ENV = W.EnvironmentSetup || {};
const BASE = new URL(import.meta.url).pathname.split('/img/esbuild/')[0];
const PAGE_SIZE = 25;
const L = (key) => W.qmLabel(key);
const esc = (t) => W.qmEsc(t);
// Titles and cells carry label keys as #key#, as the server writes missing labels.
const tr = (t) => String(t == null ? '' : t).replace(/#([A-Za-z0-9_.-]+)#/g, (m, k) => L(k));
const $id = (id) => document.getElementById(id);
const val = (id) => ($id(id) || {}).value || '';

let reports = { reports: [], pages: [], dataBlockViews: [] }; // GetAvailableReportsForUser
let report = null; // the chosen report
let perms = {}; // UpdatePermissions for it
let call = null; // GetInteractionDetails of the call shown
let ran = false; // ProcessQuery has run for this report, so its blocks can be fetched
const shown = {}; // block id -> { view, grouping }: what each table on screen was fetched with

// ---- answers and errors

// A webservice reply whose status is not OK is a failure, as a failing HTTP status is.
async function ok(promise) {
  const r = await promise;
  if (r && typeof r === 'object' && r.status && r.status !== 'OK') throw new Error(r.status + ' ' + (r.message || ''));
  return r;
}
function say(id, html) { const e = $id(id); if (e) e.innerHTML = html; }
function fail(id, e) { say(id, '<p><b>' + esc(L('reports_fetch_error')) + '</b> ' + esc(e.message || e) + '</p>'); }
async function guard(msgId, fn) {
  say(msgId, '');
  try { await fn(); } catch (e) { fail(msgId, e); }
}
const button = (act, text, arg) => '<button type="button" data-act="' + act + '"' + (arg == null ? '' : ' data-arg="' + esc(arg) + '"')
  + '>' + esc(text) + '</button>';
const field = (id, label, value, type) => '<label>' + esc(L(label)) + ' <input id="' + id + '" type="' + (type || 'text')
  + '" value="' + esc(value == null ? '' : value) + '"></label> ';
const options = (list, sel) => list.map(([v, t]) => '<option value="' + esc(v) + '"' + (sel.includes(String(v)) ? ' selected' : '')
  + '>' + esc(t) + '</option>').join('');
// One record as a form: a row per field, leaving out the reply's own status fields.
const REPLY = ['status', 'runTimeMs', 'srvTime', 'message'];
const form = (obj) => '<table border="1" cellspacing="0" cellpadding="3">' + Object.keys(obj)
  .filter((k) => typeof obj[k] !== 'object' && !REPLY.includes(k)).map((k) => '<tr><th>' + esc(k) + '</th><td>' + esc(obj[k]) + '</td></tr>').join('') + '</table>';
const grid = (head, rows) => '<table border="1" cellspacing="0" cellpadding="3"><tr>' + head.map((h) => '<th>' + esc(h) + '</th>').join('') + '</tr>'
  + rows + '</table>';
const show = (id, on) => { const e = $id(id); if (e) e.style.display = on ? '' : 'none'; };

// ---- the view

function layout() {
  return '<div id="rp-msg"></div>'
    + '<div id="rp-form"></div>'
    + '<div id="rp-info"></div>'
    + '<div id="rp-pages"></div><div id="rp-blocks"></div>'
    + '<div id="rp-group"></div>'
    + '<div id="rp-call"></div>'
    + '<div id="rp-design" style="display:none"></div>'
    + '<div id="rp-cron" style="display:none"></div>';
}

function init() {
  const c = W.qmContainer('reports');
  if (!c) return;
  c.innerHTML = layout();
  c.addEventListener('click', onClick);
  c.addEventListener('change', onChange);
  W.timeline = openCall;
  W.groupBy = groupBy;
  guard('rp-msg', start);
}

// The reports the user may run; the page's own report first, if it is one of them.
async function start() {
  reports = await ok(W.qmSvc('GetAvailableReportsForUser', { query: '' }));
  const first = reports.reports.find((r) => r.reportId === ENV.reportId) || reports.reports[0];
  if (!first) { say('rp-msg', '<p>' + esc(L('reports_none')) + '</p>'); return; }
  await chooseReport(first.reportId);
  await runExternal();
}

// A permalink or realtime link brings its own query: shown in the form and run at once.
function runExternal() {
  if (!ENV.externalQuery) return null;
  report = Object.assign({}, report, { query: JSON.parse(ENV.externalQuery) });
  renderForm();
  return run();
}

// The report, its queues, the period and the filters, then Run.
function renderForm() {
  const q = report.query || {};
  const tRange = q.timeRange || { type: 'DATETIME', from: '', to: '' };
  say('rp-form', '<p><label>' + esc(L('reports_report')) + ' <select id="rp-report">'
    + options(reports.reports.map((r) => [r.reportId, tr(r.title)]), [report.reportId]) + '</select></label> '
    + '<label>' + esc(L('reports_queues')) + ' <select id="rp-queues" multiple size="3">'
    + options((ENV.availableQueues || []).map((x) => [x.id_coda, x.nome_coda]), (q.queues || []).map(String)) + '</select></label> '
    + '<label>' + esc(L('reports_period')) + ' <select id="rp-ptype">' + options([['DATETIME', 'DATETIME'], ['FORMULA', 'FORMULA']], [tRange.type])
    + '</select></label> ' + '<span id="rp-period"></span>'
    + field('rp-filters', 'reports_filters', q.filters) + button('run', L('reports_run')) + '</p>');
  renderPeriod(tRange);
}
function renderPeriod(t) {
  const dt = t.type === 'DATETIME';
  const v = (x) => (dt ? toLocal(x) : x);
  say('rp-period', field('rp-from', 'reports_from', v(t.from), dt ? 'datetime-local' : 'text')
    + field('rp-to', 'reports_to', v(t.to), dt ? 'datetime-local' : 'text'));
}
function toLocal(ms) {
  const n = Number(ms);
  if (!ms || isNaN(n)) return '';
  const d = new Date(n);
  return new Date(n - d.getTimezoneOffset() * 60000).toISOString().slice(0, 16);
}
const fromLocal = (v) => (v ? String(new Date(v).getTime()) : '');

// The query as the form sets it, on top of the report's own (settings, tag).
function formQuery() {
  const type = val('rp-ptype');
  const conv = (x) => (type === 'DATETIME' ? fromLocal(x) : x);
  const queues = [...$id('rp-queues').selectedOptions].map((o) => o.value);
  return Object.assign({}, report.query, { queryId: 'q', timeRange: { type, from: conv(val('rp-from')), to: conv(val('rp-to')) },
    queues, filters: val('rp-filters') });
}

async function chooseReport(reportId) {
  report = reports.reports.find((r) => r.reportId === String(reportId));
  if (!report) return;
  ran = false;
  renderForm();
  say('rp-info', ''); say('rp-blocks', ''); say('rp-group', ''); say('rp-call', '');
  renderPages();
  perms = {};
  perms = await ok(W.qmSvc('UpdatePermissions', { reportId: report.reportId }));
  renderDesign();
  await guard('rp-cron-msg', loadCronJobs);
}

const pagesOf = (r) => reports.pages.filter((p) => p.reportId === r.reportId).sort((a, b) => a.sortOrder - b.sortOrder);
const viewsOf = (pageId) => reports.dataBlockViews.filter((v) => v.pageId === String(pageId)).sort((a, b) => a.sortOrder - b.sortOrder);
const curPageId = () => val('rp-page');

// ---- running the report (ProcessQuery) and its data blocks (GetDataBlocks)

async function run() {
  ran = false; say('rp-info', ''); say('rp-blocks', '');
  const r = await ok(W.qmSvc('ProcessQuery', { queries: [formQuery()], reportId: report.reportId, reportName: report.title }));
  say('rp-info', W.qmTable(r.queryInfo, ['offered', 'taken', 'lost', 'pTaken', 'pLost']));
  ran = true;
  await showPage();
}

function renderPages() {
  const pages = pagesOf(report);
  const exp = (type) => '<a target="_blank" href="' + BASE + '/qm_export_report.do?REPORTS_EXPORT_type=' + type
    + '&REPORTS_EXPORT_reportId=' + encodeURIComponent(report.reportId) + '&REPORTS_EXPORT_dataBlockViewId=0">' + esc(L(type === 'XLS'
      ? 'reports_export_mode_excel' : 'reports_export_mode_pdf')) + '</a> ';
  say('rp-pages', '<p><label>' + esc(L('reports_page')) + ' <select id="rp-page">'
    + options(pages.map((p) => [p.pageId, tr(p.title)]), [pages[0] ? pages[0].pageId : '']) + '</select></label> '
    + esc(L('reports_export')) + ': ' + exp('XLS') + exp('PDF') + '</p><div id="rp-page-msg"></div>');
}

async function showPage() {
  renderDesign();
  if (!ran) return;
  const views = viewsOf(curPageId()).map((v) => Object.assign({}, v, { pagePosition: 0, recordsPerPage: PAGE_SIZE }));
  say('rp-blocks', views.map((v) => '<div id="blk-' + esc(v.dataBlockViewId) + '"></div>').join(''));
  if (!views.length) return;
  const r = await ok(W.qmSvc('GetDataBlocks', { queryTag: 'q', dataBlockViews: views }));
  r.dataBlocks.forEach((b, i) => drawBlock(views[i], b.table, false));
  r.graphDataBlocks.forEach(drawGraph);
}

// One block again, at another page of rows or sorted by a column.
async function refetch(id) {
  const s = shown[id];
  const r = s.grouping
    ? await ok(W.qmSvc('GetGroupings', { queryTag: 'q', groupingDataBlockViews: [s.view] }))
    : await ok(W.qmSvc('GetDataBlocks', { queryTag: 'q', dataBlockViews: [s.view] }));
  drawBlock(s.view, r.dataBlocks[0].table, s.grouping);
  r.graphDataBlocks.forEach(drawGraph);
}

function drawBlock(view, table, grouping) {
  const id = view.dataBlockViewId;
  shown[id] = { view, grouping };
  const el = $id('blk-' + id);
  if (!el) return;
  el.innerHTML = '<h3>' + esc(tr(view.title)) + '</h3><div id="blk-msg-' + esc(id) + '"></div><div id="blk-graph-' + esc(id) + '"></div>' + jsTable(id, table)
    + pager(id, table.finf) + (grouping ? '' : blockExports(view));
  fillIcons(el);
}

// A block whose view has a chart recipe comes again in graphDataBlocks with all its rows, drawn above its table: a pie
// of the first y column by the x column, or a line for each y column. The recipe names a column by id or as #position.
function drawGraph(g) {
  const rcp = shown[g.dataBlockViewId].view.reactGraphRecipe; const t = g.table; const id = 'blk-graph-' + g.dataBlockViewId;
  const col = (c) => t.data[Object.keys(t.cols).find((k) => k === c || '#' + t.cols[k].pos === c)] || [];
  const xs = col(rcp.xColumn);
  if (!$id(id) || !xs.length) return; // no rows, no chart (Flot's pie fails on none)
  const xAt = (i) => { const n = Number(String(xs[i]).split(':')[0]); return isNaN(n) ? i : n; }; // "08:00" is 8; a date or a name, its row
  if (rcp.chartTypes.includes('PIE')) W.flotPieGraph(id, '600x200', xs.map((x, i) => ({ label: tr(x), data: num(col(rcp.yColumns[0])[i]) })));
  else W.flotSimpleLinesGraph(id, '800x200', rcp.yColumns.map((c) => ({ data: col(c).map((y, i) => [xAt(i), num(y)]) })));
}
// A cell as a number: "0:01:14" is 74 (seconds), "12.0%" 12, "-" 0.
const num = (v) => String(v).split(':').reduce((s, p) => s * 60 + parseFloat(p), 0) || 0;

// A JsTable is held by column: cols (id -> pos, ttl, cont, srt), data (id -> values), recap (id -> value).
function jsTable(id, t) {
  const cols = Object.keys(t.cols || {}).sort((a, b) => t.cols[a].pos - t.cols[b].pos);
  const rows = Math.max(0, ...cols.map((c) => (t.data[c] || []).length));
  const head = cols.map((c) => '<th>' + (t.cols[c].srt ? '<a href="#" data-act="sort" data-arg="' + esc(id) + '" data-col="' + esc(c) + '">'
    + esc(tr(t.cols[c].ttl)) + '</a>' : esc(tr(t.cols[c].ttl))) + '</th>').join('');
  let body = '';
  for (let r = 0; r < rows; r++) body += '<tr>' + cols.map((c) => cellHtml(t.cols[c], (t.data[c] || [])[r])).join('') + '</tr>';
  if (Object.keys(t.recap || {}).length) body += '<tr>' + cols.map((c) => cellHtml(t.cols[c], t.recap[c])).join('') + '</tr>';
  return '<table border="1" cellspacing="0" cellpadding="3"><tr>' + head + '</tr>' + body + '</table>';
}
function cellHtml(col, v) {
  v = v == null ? '' : v;
  if (col.cont === 'HTML_TD') return '<td>' + tr(v) + '</td>';
  if (col.cont === 'LOCALIZED_TEXT') return '<td>' + esc(L(v)) + '</td>';
  if (col.cont === 'HMS_DURATION' && /^\d+$/.test(v)) return '<td>' + esc(hms(Number(v))) + '</td>';
  return '<td>' + esc(String(v).replace('T', ' ')) + '</td>';
}
const hms = (s) => Math.floor(s / 3600) + ':' + String(Math.floor(s / 60) % 60).padStart(2, '0') + ':' + String(s % 60).padStart(2, '0');
function fillIcons(el) {
  el.querySelectorAll('[garlevan-icon]').forEach((e) => { if (!e.textContent.trim()) e.textContent = '[' + e.getAttribute('garlevan-icon') + ']'; });
}

function pager(id, f) {
  if (!f || f.totPg < 2) return '';
  return '<p>' + (f.curPg > 0 ? button('prev', '<', id) : '') + ' ' + (f.curPg + 1) + ' / ' + f.totPg + ' (' + f.totRs + ') '
    + (f.curPg + 1 < f.totPg ? button('next', '>', id) : '') + '</p>';
}

// qm_export_table takes format.DataObject.method (S = spreadsheet, C = CSV, X = XML); qm_export_report one block of the report.
function blockExports(v) {
  const tbl = (f) => '<a target="_blank" href="' + BASE + '/qm_export_table.do?' + f + '.' + encodeURIComponent(v.doName) + '.'
    + encodeURIComponent(v.dispatchName) + '">' + f + '</a> ';
  const rep = (type) => (/^\d+$/.test(v.dataBlockViewId) && /^\d+$/.test(report.reportId) ? '<a target="_blank" href="' + BASE
    + '/qm_export_report.do?REPORTS_EXPORT_type=' + type + '&REPORTS_EXPORT_reportId=' + report.reportId
    + '&REPORTS_EXPORT_dataBlockViewId=' + v.dataBlockViewId + '">' + type + '</a> ' : '');
  return '<p>' + esc(L('reports_export')) + ': ' + tbl('S') + tbl('C') + tbl('X') + rep('XLS') + rep('PDF') + '</p>';
}

// ---- a row's calls (GetGroupings), and the filter its block's grouping recipe gives

function groupBy(method, key1, key2) {
  const dec = (k) => (k == null ? '' : decodeURIComponent(String(k).replace(/\+/g, ' ')));
  const p1 = dec(key1); const p2 = dec(key2);
  const parameters = 'GROUPING_REQUESTOR=' + method + '\nGROUPING_PARM1=' + p1 + (key2 == null ? '' : '\nGROUPING_PARM2=' + p2);
  const kinds = [['g-ok', 'TakenCallsGrouping', 'grp_taken_calls'], ['g-ko', 'LostCallsGrouping', 'grp_lost_calls'], ['g-ivr', 'IvrGrouping', 'grp_ivr_calls']];
  const views = kinds.map(([id, disp, title]) => ({ dataBlockViewId: id, doName: 'GroupingsDO', dispatchName: disp, title: '#' + title + '#',
    parameters, pagePosition: 0, recordsPerPage: PAGE_SIZE, sortBy: '', asc: true }));
  const own = reports.dataBlockViews.find((v) => v.doName + '.' + v.dispatchName === method && v.groupingRecipe);
  const recipe = own && own.groupingRecipe.filterString !== '(and )' ? own.groupingRecipe.filterString.split('$1').join(p1).split('$2').join(p2) : '';
  say('rp-group', '<h2>' + esc(method) + ': ' + esc(p1) + (p2 ? ' / ' + esc(p2) : '') + '</h2>'
    + (recipe ? '<p>' + esc(recipe) + ' ' + button('filter', L('reports_filter_by_this'), recipe) + '</p>' : '')
    + '<div id="rp-group-msg"></div>' + views.map((v) => '<div id="blk-' + v.dataBlockViewId + '"></div>').join(''));
  guard('rp-group-msg', async () => {
    const r = await ok(W.qmSvc('GetGroupings', { queryTag: 'q', groupingDataBlockViews: views }));
    r.dataBlocks.forEach((b, i) => drawBlock(views[i], b.table, true));
  });
  $id('rp-group').scrollIntoView();
}

// ---- one call: details, queue log, recordings, chats, markers

function openCall(interactionId) {
  say('rp-call', '<h2>' + esc(L('reports_call')) + ' ' + esc(interactionId) + ' ' + button('closecall', 'X') + '</h2>'
    + '<div id="rp-call-msg"></div><div id="rp-call-det"></div><div id="rp-call-ql"></div><div id="rp-call-rec"></div>'
    + '<div id="rp-call-chat"></div><div id="rp-call-mk"></div>');
  $id('rp-call').scrollIntoView();
  guard('rp-call-msg', async () => {
    call = await ok(W.qmSvc('GetInteractionDetails', { interactionId, server: '' }));
    if (!call.callId) { say('rp-call-msg', '<p>' + esc(call.message) + '</p>'); return; } // not found: the reply says why
    say('rp-call-det', form(call) + W.qmTable(call.callEvents, ['timestamp', 'dur', 'type', 'agent', 'parm', 'freetext']));
    await Promise.all([guard('rp-call-ql', loadQueueLog), guard('rp-call-rec', loadRecordings), renderChats(), guard('rp-call-mk', loadMarkers)]);
  });
}
const callUid = () => call.callId + (call.server ? '@' + call.server : '');

async function loadQueueLog() {
  const r = await ok(W.qmSvc('GetInteractionQueueLog', { interactionId: call.callId, server: call.server }));
  say('rp-call-ql', '<h3>' + esc(L('reports_queue_log')) + '</h3><pre>' + esc(r.queueLog) + '</pre>');
}

// Each recording's url is a stream verb link ('qm_popup_streamAudio.do' or 'qm_popup_streamAudio_enswitch.do').
async function loadRecordings() {
  const r = await ok(W.qmSvc('GetInteractionRecordings', { interactionId: call.callId, callId: call.callId, server: call.server,
    agent: call.agent, queue: call.queue, tstEnter: call.tstEnter }));
  const rows = r.recordingList.map((x) => '<tr><td>' + esc(x.name) + '</td><td>' + esc(x.type) + '</td><td><a target="_blank" href="'
    + esc(BASE + '/' + x.url) + '">' + esc(L('reports_play')) + '</a> <audio controls preload="none" src="' + esc(BASE + '/' + x.url)
    + '"></audio></td></tr>').join('');
  say('rp-call-rec', '<h3>' + esc(L('reports_recordings')) + '</h3>' + grid(['name', 'type', 'url'], rows));
}

function renderChats() {
  say('rp-call-chat', '<h3>' + esc(L('reports_chats')) + '</h3><select id="rp-chat-type">'
    + options([['Transcription', 'Transcription'], ['Chat', 'Chat'], ['WhatsApp', 'WhatsApp']], ['Transcription'])
    + '</select> ' + button('chat', L('reports_show')) + '<div id="rp-chat-msg"></div><div id="rp-chat"></div>');
}
async function loadChat() {
  const r = await ok(W.qmSvc('GetInteractionChats', { callId: call.callId, type: val('rp-chat-type') }));
  say('rp-chat', W.qmTable(r.chat.segments, ['speaker', 'start', 'mime', 'text']));
}

// DeleteMarker hides a marker (visible 0); GetMarkers still lists it.
async function loadMarkers() {
  const r = await ok(W.qmSvc('GetMarkers', { call_id: callUid() }));
  const rows = r.markerList.filter((m) => m.visible !== '0').map((m) => '<tr><td>' + [m.id, m.record_title, m.message, m.color, m.time, m.duration].map(esc).join('</td><td>')
    + '</td><td>' + button('delmarker', 'X', m.id + ':' + m.optilock) + '</td></tr>').join('');
  say('rp-call-mk', '<h3>' + esc(L('reports_markers')) + '</h3><div id="rp-mk-msg"></div>'
    + grid(['id', 'record_title', 'message', 'color', 'time', 'duration', ''], rows) + '<p>'
    + field('mk-title', 'record_title', '') + field('mk-message', 'message', '') + field('mk-color', 'color', '#FF0000')
    + field('mk-time', 'time', '0') + field('mk-duration', 'duration', '0') + button('addmarker', L('reports_add')) + '</p>');
}
async function addMarker() {
  await ok(W.qmSvc('AddMarker', { call_id: callUid(), record_title: val('mk-title'), message: val('mk-message'), color: val('mk-color'),
    time: val('mk-time'), duration: val('mk-duration') }));
  await loadMarkers();
}
async function deleteMarker(arg) {
  const [id, optilock] = arg.split(':');
  await ok(W.qmSvc('DeleteMarker', { id, optilock }));
  await loadMarkers();
}

// ---- report design: only where UpdatePermissions says the user may edit

function renderDesign() {
  show('rp-design', perms.canEdit || perms.canCreate);
  if (!perms.canEdit && !perms.canCreate) return;
  const page = curPageId();
  const pageRows = pagesOf(report).map((p) => '<tr><td>' + [p.pageId, tr(p.title), tr(p.shortTitle), p.sortOrder].map(esc).join('</td><td>')
    + '</td><td>' + button('delpage', 'X', p.pageId) + '</td></tr>').join('');
  const viewRows = viewsOf(page).map((v) => '<tr><td>' + [v.dataBlockViewId, tr(v.title), v.doName + '.' + v.dispatchName, v.sortOrder]
    .map(esc).join('</td><td>') + '</td><td>' + button('delview', 'X', v.dataBlockViewId) + '</td></tr>').join('');
  const edit = perms.canEdit ? '<p>' + field('ds-title', 'reports_title', report.title) + field('ds-subtitle', 'reports_subtitle', report.subtitle)
    + field('ds-vkey', 'reports_visibility_key', report.visibilityKey) + field('ds-ekey', 'reports_editing_key', report.editingKey)
    + (perms.canPublish ? '<label>' + esc(L('reports_public')) + ' <input id="ds-public" type="checkbox"' + (report.public ? ' checked' : '') + '></label> ' : '')
    + button('save', L('reports_save')) + (perms.canCreate ? button('saveasnew', L('reports_save_as_new')) : '')
    + button('delreport', L('reports_delete')) + '</p>'
    + '<h3>' + esc(L('reports_pages')) + '</h3>' + grid(['pageId', 'title', 'shortTitle', 'sortOrder', ''], pageRows) + '<p>'
    + field('pg-title', 'reports_title', '') + field('pg-short', 'reports_short_title', '') + field('pg-sort', 'reports_sort_order', '100')
    + button('addpage', L('reports_add')) + '</p>'
    + (page ? '<h3>' + esc(L('reports_blocks')) + ': ' + esc(tr((pagesOf(report).find((p) => p.pageId === page) || {}).title)) + '</h3>'
      + grid(['dataBlockViewId', 'title', 'doName.dispatchName', 'sortOrder', ''], viewRows) + '<p><select id="bl-new">'
      + options((ENV.availableDataBlockViews || []).map((v, i) => [i, tr(v.title) + ' (' + v.subtitle + ')']), []) + '</select> '
      + button('addview', L('reports_add')) + '</p>' : '') : '';
  say('rp-design', '<h2>' + esc(L('reports_design')) + '</h2><div id="rp-design-msg"></div>'
    + W.qmTable([perms], ['currentUser', 'isOwner', 'canEdit', 'canCreate', 'canPublish', 'isSSAR']) + edit
    + '<h3>' + esc(L('reports_schema')) + '</h3><p>' + (perms.canEdit ? button('export', L('reports_schema_export')) : '')
    + (perms.canCreate ? button('import', L('reports_schema_import')) : '') + ' <span id="ds-dl"></span></p>'
    + '<textarea id="ds-schema" rows="6" cols="100"></textarea>');
}

// Saves the report with the pages and blocks given (SaveReport commits what it is sent), then loads all again.
async function saveReport(rep, pages, views, query) {
  const r = await ok(W.qmSvc('SaveReport', { report: rep, pages, dataBlockViews: views, query }));
  await reload(r.reportId);
  say('rp-design-msg', '<p>' + esc(L('reports_saved')) + ' ' + esc(r.reportId) + '</p>');
}
async function reload(reportId) {
  const page = curPageId();
  const again = ran && report && report.reportId === String(reportId);
  reports = await ok(W.qmSvc('GetAvailableReportsForUser', { query: '' }));
  const found = reports.reports.find((r) => r.reportId === String(reportId)) || reports.reports[0];
  if (!found) { report = null; say('rp-form', ''); show('rp-design', false); show('rp-cron', false); return; }
  await chooseReport(found.reportId);
  if (pagesOf(report).some((p) => p.pageId === page)) $id('rp-page').value = page;
  ran = again;
  await showPage();
}
function designed() {
  return Object.assign({}, report, { title: val('ds-title'), subtitle: val('ds-subtitle'), visibilityKey: val('ds-vkey'),
    editingKey: val('ds-ekey'), public: $id('ds-public') ? $id('ds-public').checked : report.public });
}
const save = () => saveReport(designed(), pagesOf(report), reports.dataBlockViews.filter((v) => pagesOf(report).some((p) => p.pageId === v.pageId)), formQuery());

// A copy: new ids are any that are not positive numbers, distinct between pages and blocks.
function saveAsNew() {
  const pages = pagesOf(report);
  const rep = Object.assign(designed(), { reportId: '', optilock: '' });
  const newPages = pages.map((p) => Object.assign({}, p, { pageId: 'p' + p.pageId, reportId: '', optilock: '' }));
  const views = reports.dataBlockViews.filter((v) => pages.some((p) => p.pageId === v.pageId))
    .map((v) => Object.assign({}, v, { dataBlockViewId: 'v' + v.dataBlockViewId, pageId: 'p' + v.pageId, optilock: '' }));
  return saveReport(rep, newPages, views, formQuery());
}

async function deleteReport() {
  if (!confirm(L('reports_delete') + ' "' + tr(report.title) + '"?')) return;
  await ok(W.qmSvc('DeleteReport', { reportId: report.reportId }));
  await reload('');
}

async function addPage() {
  const r = await ok(W.qmSvc('CreatePage', { page: { pageId: '0', reportId: report.reportId, title: val('pg-title'), shortTitle: val('pg-short'),
    sortOrder: Number(val('pg-sort')) || 0 } }));
  await reload(report.reportId);
  say('rp-design-msg', '<p>' + esc(L('reports_saved')) + ' ' + esc(r.pageId) + '</p>');
}
async function deletePage(pageId) {
  if (!confirm(L('reports_delete') + ' ' + pageId + '?')) return;
  await ok(W.qmSvc('DeletePage', { page: { pageId, reportId: report.reportId } }));
  await reload(report.reportId);
}

function curPage() { return pagesOf(report).find((p) => p.pageId === curPageId()); }
function addView() {
  const src = (ENV.availableDataBlockViews || [])[Number(val('bl-new'))];
  const views = viewsOf(curPageId());
  const v = Object.assign({}, src, { dataBlockViewId: '-1', pageId: curPageId(), optilock: '', subtitle: '',
    sortOrder: views.reduce((m, x) => Math.max(m, x.sortOrder), 0) + 10 });
  return saveReport(report, [curPage()], [v], report.query);
}
function deleteView(id) {
  const v = reports.dataBlockViews.find((x) => x.dataBlockViewId === id);
  return saveReport(report, [curPage()], [Object.assign({}, v, { deleted: true })], report.query);
}

// ExportReportSchema reads a plain reportId field; SaveReportSchema the schema as JSON text.
async function exportSchema() {
  const r = await ok(W.qmPost('ExportReportSchema', { reportId: report.reportId }));
  const text = JSON.stringify(r.schema, null, 1);
  $id('ds-schema').value = text;
  const url = URL.createObjectURL(new Blob([text], { type: 'application/json' }));
  say('ds-dl', '<a href="' + url + '" download="report-' + esc(report.reportId) + '.json">' + esc(L('reports_download')) + '</a>');
}
async function importSchema() {
  const r = await ok(W.qmSvc('SaveReportSchema', { schemaJsonData: val('ds-schema') }));
  await reload(r.reportId);
  say('rp-design-msg', '<p>' + esc(L('reports_saved')) + ' ' + esc(r.reportId) + '</p>');
}

// ---- scheduled e-mail exports of the report

// The form to add one shows once the list has loaded (both services need the same keys).
async function loadCronJobs() {
  show('rp-cron', true);
  say('rp-cron', '<h2>' + esc(L('reports_scheduled_exports')) + '</h2><div id="rp-cron-msg"></div><div id="rp-cron-list"></div>'
    + '<p id="rp-cron-add" style="display:none">' + field('cj-title', 'reports_title', '') + '<select id="cj-type">' + options([['XLS', L('reports_export_mode_excel')], ['PDF', L('reports_export_mode_pdf')]], ['PDF'])
    + '</select> <select id="cj-orientation">' + options([['PORTRAIT', L('reports_export_mode_portrait')], ['LANDSCAPE', L('reports_export_mode_landscape')]], ['PORTRAIT'])
    + '</select> ' + field('cj-keys', 'reports_visibility_key', '') + field('cj-emails', 'reports_emails', '')
    + field('cj-description', 'reports_description', '') + field('cj-time', 'reports_time', '08:00', 'time')
    + button('addcron', L('reports_add')) + '</p>');
  const r = await ok(W.qmSvc('GetExportCronJobs', { reportId: report.reportId }));
  say('rp-cron-list', W.qmTable(r.exportCronJobs || [], ['exportId', 'cronId', 'name', 'description', 'lastRun', 'lastRunState']));
  show('rp-cron-add', true);
}
async function addCronJob() {
  const r = await ok(W.qmSvc('SaveReportCronJob', { title: val('cj-title'), reportId: report.reportId, reportType: val('cj-type'),
    orientation: val('cj-orientation'), visibilityKeys: val('cj-keys'), emails: val('cj-emails'), description: val('cj-description'),
    time: val('cj-time') }));
  await loadCronJobs();
  say('rp-cron-msg', '<p>' + esc(L('reports_saved')) + ' ' + r.exportJobId + ' / ' + r.cronJobId + '</p>');
}

// ---- controls

function turn(id, by) {
  shown[id].view = Object.assign({}, shown[id].view, { pagePosition: (shown[id].view.pagePosition || 0) + by });
  return refetch(id);
}
function sortBy(id, col) {
  const v = shown[id].view;
  shown[id].view = Object.assign({}, v, { sortBy: col, asc: v.sortBy === col ? !v.asc : true, pagePosition: 0 });
  return refetch(id);
}
function filterBy(recipe) {
  $id('rp-filters').value = recipe;
  return run();
}

const ACTIONS = {
  run: ['rp-msg', run],
  prev: [(a) => 'blk-msg-' + a, (a) => turn(a, -1)],
  next: [(a) => 'blk-msg-' + a, (a) => turn(a, 1)],
  filter: ['rp-msg', filterBy],
  closecall: ['rp-call-msg', () => say('rp-call', '')],
  chat: ['rp-chat-msg', loadChat],
  addmarker: ['rp-mk-msg', addMarker],
  delmarker: ['rp-mk-msg', deleteMarker],
  save: ['rp-design-msg', save],
  saveasnew: ['rp-design-msg', saveAsNew],
  delreport: ['rp-design-msg', deleteReport],
  addpage: ['rp-design-msg', addPage],
  delpage: ['rp-design-msg', deletePage],
  addview: ['rp-design-msg', addView],
  delview: ['rp-design-msg', deleteView],
  export: ['rp-design-msg', exportSchema],
  import: ['rp-design-msg', importSchema],
  addcron: ['rp-cron-msg', addCronJob],
};
function onClick(e) {
  const b = e.target.closest('[data-act]');
  if (!b) return;
  e.preventDefault();
  const act = b.dataset.act; const arg = b.dataset.arg;
  if (act === 'sort') { guard('blk-msg-' + arg, () => sortBy(arg, b.dataset.col)); return; }
  const [msg, fn] = ACTIONS[act];
  guard(typeof msg === 'function' ? msg(arg) : msg, () => fn(arg));
}
function onChange(e) {
  const id = e.target.id;
  if (id === 'rp-report') guard('rp-msg', () => chooseReport(e.target.value));
  else if (id === 'rp-ptype') renderPeriod({ type: e.target.value, from: '', to: '' });
  else if (id === 'rp-page') guard('rp-page-msg', showPage);
}

init();
