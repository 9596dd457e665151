// RT3 wallboard page (/realtime3.jsp): the wallboard EnvironmentSetup names, one table per widget from SvcRt3Blocks,
// each page shown for its "duration" seconds, then the next one is loaded (so the blocks refresh at that interval).
// Outside kiosk mode also: the queues watched (ContextSetValues), table and phone preferences, the PBX actions, the
// wallboard list and, for users holding WALLBOARD_ADD, the designer (create, edit, delete, schema export and import).
const W = window;
const ES = W.EnvironmentSetup || {};
const esc = W.qmEsc;
const root = W.qmContainer('realtime3');
const kiosk = ES.kioskMode;
const canDesign = (ES.login_keys || '').split(' ').includes('WALLBOARD_ADD');
const byId = (id) => document.getElementById(id);
let wb = ES.wallboard;
let pageNo = 0;
let timer = null;
let sortPrefs = {};
let draft = null;

// The block each widget shows: the block its settings name, else the one for its type (counters read the queue summary).
const TYPE_BLOCKS = { TC01: 'RealTimeDO.RTAgentsLoggedIn', TC02: 'RealTimeDO.RTCallsBeingProc', TC03: 'RealTimeDO.RTRiassunto',
  PC: 'RealTimeDO.RTRiassunto' };
const blockOf = (w) => (w.cfg && w.cfg.dataBlockView && w.cfg.dataBlockView.value)
  || TYPE_BLOCKS[w.type] || TYPE_BLOCKS[String(w.type).slice(0, 2)] || '';

// A reply whose status is not OK, or a failed call, is shown as its status and message.
const say = (id, text) => { byId(id).textContent = text || ''; };
const failed = (r) => (r && r.status && r.status !== 'OK' ? r.status + ' ' + (r.message || r.error || '') : '');
async function call(out, run) {
  try {
    const r = await run();
    say(out, failed(r));
    return failed(r) ? null : r;
  } catch (e) {
    say(out, e.message);
    return null;
  }
}
const opts = (list, sel) => list.map(([v, t]) => '<option value="' + esc(v) + '"' + (sel.includes(v) ? ' selected' : '') + '>'
  + esc(t) + '</option>').join('');
const field = (name, value, type) => '<label>' + name + ' <input id="rt3-f-' + name + '" type="' + (type || 'text')
  + '" value="' + esc(value == null ? '' : value) + '"></label> ';

// ------------------------------------------------------------------ the board
function showPage(n) {
  clearTimeout(timer);
  pageNo = n;
  byId('rt3-pages').innerHTML = wb.pages.map((p, i) => '<button type="button" data-page="' + i + '"' + (i === n ? ' disabled' : '')
    + '>' + esc(p.name) + '</button>').join(' ');
  loadBlocks();
}

function blockFor(page, w) {
  const s = sortPrefs[w.wid] || {};
  return { dispatchName: blockOf(w), filters: page.filters || wb.filters || '', sortBy: s.sortBy || '', isAsc: s.asc !== false };
}
const keyOf = (b) => [b.dispatchName, b.filters, b.sortBy, b.isAsc].join('|');

async function loadBlocks() {
  const page = wb.pages[pageNo];
  if (!page) return;
  const r = await call('rt3-board-msg', () => W.qmPost('SvcRt3Blocks', { blocks: JSON.stringify(page.widgets.map((w) => blockFor(page, w))) }));
  const got = {};
  ((r && r.blocks) || []).forEach((b) => { got[keyOf(b.blockInfo)] = b; });
  const widgets = [...page.widgets].sort((a, b) => a.pos.row - b.pos.row || a.pos.col - b.pos.col);
  byId('rt3-board').innerHTML = widgets.map((w) => widgetHtml(w, got[keyOf(blockFor(page, w))])).join('');
  clearTimeout(timer);
  if (page.duration > 0) timer = setTimeout(() => showPage((pageNo + 1) % wb.pages.length), page.duration * 1000);
}

// Cells the server renders as HTML are shown as their text, without the action menus it marks as not for export.
const cellText = (v) => new DOMParser().parseFromString(String(v).split('<!-- __DO_NOT_EXPORT__ -->')[0], 'text/html').body.textContent;

function widgetHtml(w, b) {
  const cols = b ? Object.values(b.cols).sort((x, y) => x.pos - y.pos) : [];
  const rows = cols.length ? b.data[cols[0].id].length : 0;
  const s = sortPrefs[w.wid] || {};
  const head = cols.map((c) => '<th data-wid="' + esc(w.wid) + '" data-col="' + esc(c.id) + '">' + esc(c.ttl)
    + (s.sortBy === c.id ? (s.asc !== false ? ' ^' : ' v') : '') + '</th>').join('');
  let body = '';
  for (let i = 0; i < rows; i++) {
    body += '<tr>' + cols.map((c) => '<td>' + esc(c.cont === 'HTML_TD' ? cellText(b.data[c.id][i]) : b.data[c.id][i]) + '</td>').join('') + '</tr>';
  }
  return '<h3>' + esc(w.title) + ' (' + esc(w.type) + ')</h3><table border="1" cellspacing="0" cellpadding="3"><tr>' + head + '</tr>'
    + body + '</table>';
}

// A click on a column heading sorts that widget's table by it (again: the other way) and keeps it in the user's preferences.
async function sortBy(wid, col) {
  const s = sortPrefs[wid] || {};
  const pref = { tableId: wid, sortBy: col, asc: s.sortBy === col ? s.asc === false : true };
  const r = await call('rt3-board-msg', () => W.qmPost('SvcWbTableUserPrefs', { tableUserPrefs: JSON.stringify({ sortSettings: [pref] }) }));
  if (!r) return;
  sortPrefs[wid] = pref;
  loadTablePrefs();
  showPage(pageNo);
}

async function loadTablePrefs() {
  const r = await call(kiosk ? 'rt3-board-msg' : 'rt3-prefs-msg', () => W.qmPost('SvcFetchWbTableUserPrefs', {}));
  if (!r) return;
  r.sortSettings.forEach((s) => { sortPrefs[s.tableId] = s; });
  if (!kiosk) byId('rt3-tableprefs').innerHTML = W.qmTable(r.sortSettings, ['tableId', 'sortBy', 'asc']);
}

// The queues the realtime analysis watches are set in the session context.
async function applyQueues() {
  const q = [...byId('rt3-queues').selectedOptions].map((o) => o.value);
  await call('rt3-queues-msg', () => W.qmSvc('ContextSetValues', { contextValuesToSet: [{ key: 'CODA_queuesIn', value: q.join('|') },
    { key: 'CODA_input', value: '0' }] }));
  showPage(pageNo);
}

// ------------------------------------------------------------------ phone preferences
const PHONE_TEXT = ['display_name', 'username', 'password', 'server', 'webSocketUrl', 'maxSessions', 'no_answer_timeout',
  'connection_recovery_min_interval', 'connection_recovery_max_interval'];

async function loadPhonePrefs() {
  const p = await call('rt3-prefs-msg', () => W.qmPost('SvcFetchWbPhoneUserPrefs', {}));
  if (!p) return;
  byId('rt3-phone').innerHTML = PHONE_TEXT.map((k) => field(k, p[k], k === 'password' ? 'password' : 'text')).join('<br>')
    + '<br>' + field('iceServers', p.iceServers.join(','))
    + '<br><label><input id="rt3-f-register" type="checkbox"' + (p.register ? ' checked' : '') + '> register</label>'
    + ' <label><input id="rt3-f-auto_answer" type="checkbox"' + (p.auto_answer ? ' checked' : '') + '> auto_answer</label>';
}

async function savePhonePrefs() {
  const p = {};
  PHONE_TEXT.forEach((k) => { p[k] = byId('rt3-f-' + k).value; });
  p.iceServers = byId('rt3-f-iceServers').value.split(',').filter((s) => s);
  p.register = byId('rt3-f-register').checked;
  p.auto_answer = byId('rt3-f-auto_answer').checked;
  if (await call('rt3-prefs-msg', () => W.qmPost('SvcWbPhoneUserPrefs', { phoneSettings: JSON.stringify(p) }))) loadPhonePrefs();
}

// ------------------------------------------------------------------ PBX actions
async function pbxForm() {
  const actions = Object.keys(ES.platform_features || {}).filter((a) => ES.platform_features[a]);
  const pc = await call('rt3-pbx-msg', () => W.qmPost('SvcFetchWbPauseCodes', {}));
  const pauses = ((pc && pc.entries) || []).map((e) => [e.code, e.code + ' - ' + e.descr]);
  byId('rt3-pbx').innerHTML = '<label>action <select id="rt3-f-action">' + opts(actions.map((a) => [a, a]), []) + '</select></label> '
    + '<label>agentCode <select id="rt3-f-agentCode">' + opts([['', '']].concat((ES.availableAgents || []).map((a) => [a.nome_agente,
      a.nome_agente + ' ' + a.descr_agente])), []) + '</select></label> '
    + field('agentExtension', '')
    + '<label>queue <select id="rt3-f-queue">' + opts([['', '']].concat((ES.queueOptions || []).map((q) => [q.asteriskName, q.fullName])), [])
    + '</select></label> '
    + '<label>pause <select id="rt3-f-pause">' + opts([['', '']].concat(pauses), []) + '</select></label> '
    + '<label>server <select id="rt3-f-server">' + opts([['', '']].concat((ES.servers || []).map((s) => [s.id, s.description])), [])
    + '</select></label> '
    + field('call', '') + field('localExtension', '')
    + '<label>monitorMode <select id="rt3-f-monitorMode">' + opts([['b', 'spy'], ['B', 'barge'], ['w', 'whisper']], []) + '</select></label> '
    + '<button type="button" id="rt3-pbx-run">Run</button>';
  if (!actions.length) byId('rt3-pbx-run').disabled = true;
}

async function runPbx() {
  const cmd = {};
  ['action', 'agentCode', 'agentExtension', 'queue', 'pause', 'server', 'call', 'localExtension', 'monitorMode']
    .forEach((k) => { cmd[k] = byId('rt3-f-' + k).value; });
  byId('rt3-pbx-out').innerHTML = '';
  const r = await call('rt3-pbx-msg', () => W.qmPost('SvcWbPbxActions', { commandParms: JSON.stringify(cmd) }));
  const resp = r ? r.resp : '';
  let shown = resp;
  try { shown = W.qmTable([JSON.parse(resp)]); } catch (e) { shown = esc(resp); }
  byId('rt3-pbx-out').innerHTML = shown;
}

// ------------------------------------------------------------------ wallboards and designer
async function loadList() {
  const r = await call('rt3-list-msg', () => W.qmPost('SvcListWallboards', {}));
  if (!r) return;
  byId('rt3-list').innerHTML = '<table border="1" cellspacing="0" cellpadding="3"><tr><th>id</th><th>title</th><th>comment</th><th>isPublic</th>'
    + '<th></th></tr>' + r.entries.map((e) => '<tr><td>' + e.id + '</td><td>' + esc(e.title) + '</td><td>' + esc(e.comment) + '</td><td>'
    + e.isPublic + '</td><td><a href="qm_realtime3_load_fromhome.do?' + e.id + '">open</a>'
    + (canDesign ? ' <button type="button" data-del="' + e.id + '">delete</button> <button type="button" data-exp="' + e.id
      + '">export</button>' : '') + '</td></tr>').join('') + '</table>';
}

// The designer edits one wallboard as its JSON holds it: its own fields, and its pages (with their widgets) as JSON.
function edit(w) {
  draft = w;
  byId('rt3-design').innerHTML = '<p>wallboardId ' + w.wallboardId + '</p>' + field('wallboardName', w.wallboardName) + field('comment', w.comment)
    + field('secKey', w.secKey) + field('filters', w.filters)
    + '<label><input id="rt3-f-isPublic" type="checkbox"' + (w.isPublic ? ' checked' : '') + '> isPublic</label><br>'
    + '<label>pages<br><textarea id="rt3-f-pages" rows="20" cols="100">' + esc(JSON.stringify(w.pages, null, 2)) + '</textarea></label><br>'
    + '<button type="button" id="rt3-save">Save</button>';
}

const newWallboard = () => ({ wallboardId: 0, optilock: '', wallboardName: 'New wallboard', comment: '', secKey: '', isPublic: false,
  filters: '', pages: [{ wiewId: '', name: 'First page', filters: '', duration: 30, columns: 6,
    widgets: [{ wid: 'TC03.1', pos: { row: 0, col: 0, width: 6, height: 1 }, type: 'TC03', title: 'Live Queues', cfg: {} }] }] });

async function save() {
  const w = { ...draft };
  ['wallboardName', 'comment', 'secKey', 'filters'].forEach((k) => { w[k] = byId('rt3-f-' + k).value; });
  w.isPublic = byId('rt3-f-isPublic').checked;
  try { w.pages = JSON.parse(byId('rt3-f-pages').value); } catch (e) { say('rt3-design-msg', 'pages: ' + e.message); return; }
  const r = await call('rt3-design-msg', () => W.qmPost('SvcSaveWallboard', { wallboard: JSON.stringify(w) }));
  if (!r) return;
  const isShown = w.wallboardId === wb.wallboardId;
  w.wallboardId = r.wallboardId;
  w.optilock = r.optilock;
  say('rt3-design-msg', r.status + ' wallboardId ' + r.wallboardId);
  edit(w);
  if (isShown) { wb = w; byId('rt3-title').textContent = w.wallboardName; showPage(0); }
  loadList();
}

async function del(id) {
  if (!confirm('Delete wallboard #' + id + '?')) return;
  const r = await call('rt3-list-msg', () => W.qmSvc('Rt3DeleteWallboard', { wallboardId: String(id) }));
  if (r) { await loadList(); say('rt3-list-msg', r.status + ' deleted #' + id); }
}

async function exportSchema(id) {
  const r = await call('rt3-schema-msg', () => W.qmPost('ExportWallboardSchema', { wallboardId: id }));
  if (r) byId('rt3-schema').value = JSON.stringify(r.schema, null, 2);
}

async function importSchema() {
  const r = await call('rt3-schema-msg', () => W.qmSvc('SaveWallboardSchema', { schemaJsonData: byId('rt3-schema').value }));
  if (r) { say('rt3-schema-msg', r.status + ' wallboardId ' + r.wallboardId); loadList(); }
}

// ------------------------------------------------------------------ page
function render() {
  const sel = (ES.queueSelected && ES.queueSelected.data && ES.queueSelected.data.composizione_coda) || [];
  let html = '<h2 id="rt3-title">' + esc(wb.wallboardName) + '</h2>';
  if (!kiosk) {
    html += '<p><label>queues <select id="rt3-queues" multiple>' + opts((ES.queueOptions || []).map((q) => [q.asteriskName, q.fullName]), sel)
      + '</select></label> <button type="button" id="rt3-apply">Apply</button></p><pre id="rt3-queues-msg"></pre>';
  }
  html += '<pre id="rt3-board-msg"></pre><p id="rt3-pages"></p><div id="rt3-board"></div>';
  if (!kiosk) {
    html += '<h3>Preferences</h3><pre id="rt3-prefs-msg"></pre><div id="rt3-tableprefs"></div><div id="rt3-phone"></div>'
      + '<button type="button" id="rt3-phone-save">Save phone settings</button>'
      + '<h3>PBX actions</h3><pre id="rt3-pbx-msg"></pre><div id="rt3-pbx"></div><div id="rt3-pbx-out"></div>'
      + '<h3>Wallboards</h3><pre id="rt3-list-msg"></pre><div id="rt3-list"></div>';
  }
  if (!kiosk && canDesign) {
    html += '<h3>Design</h3><button type="button" id="rt3-new">New wallboard</button> <button type="button" id="rt3-edit">Edit this wallboard</button>'
      + '<pre id="rt3-design-msg"></pre><div id="rt3-design"></div>'
      + '<h3>Schema</h3><pre id="rt3-schema-msg"></pre><textarea id="rt3-schema" rows="12" cols="100"></textarea><br>'
      + '<button type="button" id="rt3-import">Import as new wallboard</button>';
  }
  root.innerHTML = html;
}

root.addEventListener('click', (e) => {
  const t = e.target;
  if (t.dataset.page) showPage(Number(t.dataset.page));
  else if (t.dataset.col && !kiosk) sortBy(t.dataset.wid, t.dataset.col);
  else if (t.dataset.del) del(t.dataset.del);
  else if (t.dataset.exp) exportSchema(t.dataset.exp);
  else if (t.id === 'rt3-apply') applyQueues();
  else if (t.id === 'rt3-phone-save') savePhonePrefs();
  else if (t.id === 'rt3-pbx-run') runPbx();
  else if (t.id === 'rt3-new') edit(newWallboard());
  else if (t.id === 'rt3-edit') edit(JSON.parse(JSON.stringify(wb)));
  else if (t.id === 'rt3-save') save();
  else if (t.id === 'rt3-import') importSchema();
});

async function start() {
  render();
  await loadTablePrefs();
  if (!kiosk) {
    if (byId('rt3-queues').selectedOptions.length) await applyQueues();
    else showPage(0);
    loadPhonePrefs();
    pbxForm();
    loadList();
  } else {
    showPage(0);
  }
}

start();
