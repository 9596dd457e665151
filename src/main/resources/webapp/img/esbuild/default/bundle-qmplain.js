// Plain helpers for the server-rendered pages: navigation, posting, list editing, dialogs, charts.
// Loaded as a module, so everything the pages call is put on window. jQuery, jQuery UI and Flot are the
// published files in thirdParty/ (see README); AssetManager loads jQuery and jQuery UI as classic scripts before
// this module, so $ and jQuery are on window while the page is parsed.
const BASE = new URL(import.meta.url).pathname.split('/img/esbuild/')[0];
const W = window;
W.Colors = W.Colors || { 'theme-classname': 'qm-theme-default' };

const byId = (id) => document.getElementById(id) || document.getElementsByName(id)[0];
const tpfForm = () => { const i = document.querySelector('form input[name=TPF_VERBO]'); return i ? i.form : null; };
const setField = (form, name, value) => {
  let f = form.elements[name];
  if (!f) { f = document.createElement('input'); f.type = 'hidden'; f.name = name; form.appendChild(f); }
  f.value = value;
};
const post = (verb, par) => fetch(BASE + '/tpf', { method: 'POST', credentials: 'same-origin',
  body: new URLSearchParams({ TPF_VERBO: verb, TPF_XPAR1: par }) });

// Runs a verb: posts the page form (so its fields reach the verb) or goes to verb.do?param.
function startTransaction(verb, par) {
  par = par == null ? '' : String(par);
  const f = tpfForm();
  if (f) { f.elements.TPF_VERBO.value = verb; f.elements.TPF_XPAR1.value = par; f.submit(); }
  else location.href = BASE + '/' + verb + '.do' + (par ? '?' + encodeURIComponent(par) : '');
}

function myhref(url) { location.href = url; }
function setFocus(id) { const e = byId(id); if (e && e.focus) e.focus(); }
function selectAll(cb) { document.querySelectorAll('input[name=cb]').forEach((c) => { c.checked = cb.checked; }); }
function checkUncheckSmartTable(name) {
  const boxes = [...document.querySelectorAll('input[type=checkbox]')].filter((c) => c.name.includes(name));
  const on = boxes.some((c) => !c.checked);
  boxes.forEach((c) => { c.checked = on; });
}

// List editors: each record is loaded (<prefix>_edit with its id), then deleted with op "D".
async function deleteSelected(prefix) {
  const ids = [...document.querySelectorAll('input[name=cb]:checked')].map((c) => c.value);
  if (!ids.length || !confirm('Delete ' + ids.length + ' record(s)?')) return;
  for (const id of ids) { await post(prefix + '_edit', id); await post(prefix + '_edit', 'D'); }
  startTransaction(prefix + '_list', '');
}
function deleteSingleRecord(prefix, name) {
  if (confirm('Delete "' + name + '"?')) startTransaction(prefix + '_edit', 'D');
}

// Called by every page on load: shows the last error and runs the page's own setup.
function doOnLoad(disableBack, errorMsg) {
  if (doOnLoad.done) return; doOnLoad.done = true; // qm_adm/users_page.jsp calls it when ready and again on load
  if (errorMsg) alert(errorMsg);
  if (typeof W.onLoadApplicativo === 'function') W.onLoadApplicativo();
  if (W.json_sources_comments) {
    const c = W.json_sources_comments;
    (byId('filteredoldcomments') || {}).innerHTML = c.filteredcomments || '';
    (byId('unfilteredoldcomments') || {}).innerHTML = c.unfilteredcomments || '';
    hideUnfiltered();
  }
}

// Header links, submit buttons, quick links (verb on the container, param on the link) and tabs. Capture phase:
// the header's .header-buttons stops clicks from bubbling.
document.addEventListener('click', (e) => {
  const b = e.target.closest('button[onclick*="startTransaction"]');
  if (b) e.preventDefault();
  const v = e.target.closest('[data-verb]');
  if (v) { const p = e.target.closest('[data-param]'); e.preventDefault(); startTransaction(v.dataset.verb, p ? p.dataset.param : ''); return; }
  const t = e.target.closest('[data-tab-target]');
  if (t) {
    e.preventDefault();
    const ul = t.parentElement; const panel = document.querySelector(t.dataset.tabTarget);
    ul.querySelectorAll('[data-tab-target]').forEach((x) => x.classList.toggle('active', x === t));
    if (panel) panel.parentElement.querySelectorAll(':scope > .garlevan-tab-panel').forEach((p) => p.classList.toggle('active', p === panel));
  }
  if (e.target.closest('.qm-PayrollInsertNewComment')) startTransaction('qm_payroll_add_note', '');
  if (e.target.closest('.rt_reloadpage')) startTransaction('qm_realtime2', '');
  if (e.target.closest('.submitNewKey')) {
    e.preventDefault(); setField(tpfForm(), 'KEY_value', byId('KEY_value_notinform').value); startTransaction('qm_licence_update', '');
  }
  if (e.target.closest('.qm-search-icon') && W.stVerbPrefix) startTransaction(W.stVerbPrefix + '_list', 'WithQuery');
  const m = e.target.closest('[garlevan-modal] [id$="-cancel"], [garlevan-modal] .garlevan-modal-close');
  if (m) closeModal(m.closest('[garlevan-modal]'));
}, true);
// Admin lists: Enter in the search box reloads the list with the query.
document.addEventListener('keydown', (e) => {
  if (e.key === 'Enter' && e.target.matches('.LSearchBar-input') && W.stVerbPrefix) {
    e.preventDefault(); startTransaction(W.stVerbPrefix + '_list', 'WithQuery');
  }
});
// A form whose verb is blank (pressing Enter on an edit page) is not sent.
document.addEventListener('submit', (e) => { const v = e.target.elements.TPF_VERBO; if (v && !v.value) e.preventDefault(); });
// htmx sends the enclosing page form's fields too; a blank TPF_VERBO would override the verb of the hx-* URL.
document.addEventListener('htmx:configRequest', (e) => { if (e.detail.parameters.TPF_VERBO === '') delete e.detail.parameters.TPF_VERBO; });

// Modal dialogs ([garlevan-modal]) and the full-page pop-up.
const css = document.createElement('style');
css.textContent = '[garlevan-modal]{display:none}[garlevan-modal].open{display:block;position:fixed;inset:5%;z-index:99;'
  + 'background:#fff;border:1px solid #999;overflow:auto;padding:16px}.garlevan-tab-panel:not(.active){display:none}';
document.head.appendChild(css);
function openModal(el) { el = typeof el === 'string' ? document.querySelector(el) : el; if (el) el.classList.add('open'); }
function closeModal(el) { el = typeof el === 'string' ? document.querySelector(el) : el; if (el) el.classList.remove('open'); }
const openGarlevanModal = (id) => openModal(byId(id));
const closeGarlevanModal = (id) => closeModal(byId(id));
const GarlevanDialog = (message) => alert(message);
document.addEventListener('keydown', (e) => { if (e.key === 'Escape') document.querySelectorAll('[garlevan-modal].open').forEach(closeModal); });
function openFullPagePopUp(url) {
  const f = byId('full_page_pop_up_iframe');
  if (f) { f.src = url; openModal(f.closest('[garlevan-modal]')); } else W.open(url, '_blank');
}
const popup = (url, w, h) => W.open(BASE + '/' + url, '_blank', w ? 'width=' + w + ',height=' + h + ',scrollbars=1,resizable=1' : '');
function openSmallPopUp(url) { popup(url, 640, 420); }
function openPopUp(row) { popup('qm_popup_ok.do?POPUP_row=' + row, 900, 700); }
function openPopUpKo(row) { popup('qm_popup_ko.do?POPUP_row=' + row, 900, 700); }
function openPopUpListen(agent, queue, dir) {
  popup('qm_popup_audiomon.do?POPUP_agent=' + agent + '&POPUP_direction=' + dir, 500, 300);
}
function viewTaskDetail(id) { location.href = BASE + '/qm_task_detail.do?TASK_tskid=' + encodeURIComponent(id); }
function openCallDetailFiltered(agent) { startTransaction('qm_qa_perftrack_agent_detail', agent); }
function agentTimeline(agent) { popup('qm_at_load.do?agent=' + encodeURIComponent(agent)); }

// QA grader and performance tracker: the dialog fields are copied to the hidden posted ones.
const copyFields = (pairs) => { const f = tpfForm(); pairs.forEach(([to, from]) => setField(f, to, (byId(from) || {}).value || '')); return f; };
function openCBTModal(callId, agent) {
  const f = tpfForm(); setField(f, 'QA_TASK_CBTCallId', callId || ''); setField(f, 'QA_TASK_CBTAgentCode', agent || '');
  openModal('#qa-sendTasks-modal');
}
function onMoveToGroup() {
  copyFields([['QA_TASK_reason', 'QA_TASK_reason_MoveGroup']]);
  startTransaction('qm_qa_perftrack_movetogroup', '');
}
function onSendCBT() {
  copyFields([['QA_TASK_CBTName', 'QA_TASK_CBTName_CBT'], ['QA_TASK_CBTText', 'QA_TASK_CBTText_CBT'],
    ['QA_TASK_CBTNote', 'QA_TASK_CBTNote_CBT'], ['QA_TASK_reason', 'QA_TASK_reason_CBT']]);
  startTransaction(W.stSendCBTTransaction || 'qm_qa_perftrack_sendcbt', '');
}
function onSendMeeting() {
  copyFields([['QA_TASK_CHCTitle', 'QA_TASK_CHCTitle_Meeting'], ['QA_TASK_CHCMessage', 'QA_TASK_CHCMessage_Meeting'],
    ['QA_TASK_CHCDuration', 'QA_TASK_CHCDuration_Meeting'], ['QA_TASK_CBTNote', 'QA_TASK_CBTNote_Meeting'],
    ['QA_TASK_reason', 'QA_TASK_reason_Meeting']]);
  startTransaction(W.stSendMeetingTransaction || 'qm_qa_perftrack_sendmeeting', '');
}

// Payroll notes.
function showUnfiltered() { byId('unfilteredoldcomments_unfolded').style.display = ''; byId('unfilteredoldcomments_folded').style.display = 'none'; }
function hideUnfiltered() {
  const u = byId('unfilteredoldcomments_unfolded'); const f = byId('unfilteredoldcomments_folded');
  if (u && f) { u.style.display = 'none'; f.style.display = ''; }
}
function deleteComment(id) {
  if (!confirm(W.oDeckprl_delcommentsalert || 'Delete?')) return;
  setField(tpfForm(), 'PAYROLL_DeleteNoteId', id);
  startTransaction('qm_payroll_del_note', '');
}
// Payroll pencils (smartTableDecorators/payroll/editSessionDecor): D<row>, and D<pause row>S<session row>.
function editSession(row) { startTransaction('qm_payroll_edit_session', 'D' + row); }
function editPause(row, session) { startTransaction('qm_payroll_edit_pause', 'D' + row + 'S' + session); }

// Properties wizard, user page, call pop-up.
function onOptionSelection(name, descriptions) {
  const s = byId('item_' + name); const d = byId('desc_' + name);
  if (s && d) d.textContent = descriptions[s.selectedIndex] || '';
}
function onFreeTextChange(name, min, max) {
  const i = byId('item_' + name); const n = Number(i.value);
  i.style.color = i.value !== '' && (isNaN(n) || n < min || n > max) ? 'red' : '';
}
// The wizard's search box hides the keys whose searchable text (the lowercase .keysearchcontents after each row) lacks it.
document.addEventListener('input', (e) => {
  if (!W.page_props_editor_wizard || e.target.id !== 'searchbox') return;
  const q = e.target.value.toLowerCase();
  document.querySelectorAll('.keysearchcontents').forEach((d) => {
    d.style.display = d.previousElementSibling.style.display = d.textContent.includes(q) ? '' : 'none';
  });
});
function setCookie(name, value, days) {
  document.cookie = name + '=' + encodeURIComponent(value) + ';path=/;max-age=' + days * 86400;
}
function updatePlaybackSpeed() { const a = byId('jp_audio_0'); if (a) a.playbackRate = Number(byId('playbackspeed').value); }
function openTagEditor() {
  const text = prompt('Tag');
  if (!text) return;
  const a = byId('jp_audio_0'); const f = tpfForm();
  setField(f, 'RECORD_TAG_TEXT', text); setField(f, 'RECORD_TAG_TIME', a ? Math.round(a.currentTime) : 0);
  startTransaction('qm_addrecord_tag', '');
}
function logS(s) { console.log(s); }

// Charts written by html/FlotChart: the div gets the "WxH" size, then Flot draws the series in it. Flot's dist file
// is a plain script (it declares a function twice, which a module may not), so it and its pie plugin are added
// as ordered classic scripts, and the charts wait for them.
const flotReady = new Promise((ok) => ['jquery.flot.js', 'jquery.flot.pie.js'].forEach((f, i) => {
  const s = document.createElement('script');
  s.src = new URL('../../../thirdParty/' + f, import.meta.url); s.async = false; if (i) s.onload = ok;
  document.head.appendChild(s);
}));
const flotBox = (id, size) => { const [w, h] = size.split('x'); return W.$('#' + id).css({ width: w + 'px', height: h + 'px' }); };
function flotSimpleLinesGraph(id, size, data) { flotReady.then(() => W.$.plot(flotBox(id, size), data)); }
function flotPieGraph(id, size, data) { flotReady.then(() => W.$.plot(flotBox(id, size), data, { series: { pie: { show: true } } })); }

// Icons: the pages mark them with garlevan-icon="name"; a glyph stands in for the icon font.
const ICONS = { menu: '\u2630', album: '\u2709', refresh: '\u21bb', info: '\u24d8', 'file-text': '\u2139', home: '\u2302',
  'sign-out': '\u23fb', 'chevron-left': '\u2039', 'chevron-right': '\u203a', 'chevron-up': '\u02c4', warning: '\u26a0',
  pencil: '\u270e', trash: '\u2716', search: '\u2315', play: '\u25b6', stop: '\u25a0', pause: '\u2016', user: '\u263a',
  group: '\u263b', users: '\u263b', check: '\u2713', 'check-circle': '\u2713', 'close-circle': '\u2715', clock: '\u231a' };
const fillIcons = () => document.querySelectorAll('[garlevan-icon]').forEach((e) => {
  if (!e.textContent.trim()) e.textContent = ICONS[e.getAttribute('garlevan-icon')] || '\u2022';
});
document.addEventListener('DOMContentLoaded', fillIcons);
document.addEventListener('htmx:load', fillIcons); // and in what htmx swaps in

// For the single-page bundles: webservice verbs (a failing answer throws "status message"), labels as the
// server writes them, lists as tables, and the page's container shown in place of the spinner.
const esc = (t) => String(t == null ? '' : t).replace(/[&<>"']/g, (c) => '&#' + c.charCodeAt(0) + ';');
async function qmPost(verb, fields) {
  const r = await fetch(BASE + '/' + verb + '.do', { method: 'POST', credentials: 'same-origin', body: new URLSearchParams(fields || {}) });
  const t = await r.text();
  if (!r.ok) throw new Error(r.status + ' ' + t.trim());
  try { return JSON.parse(t); } catch (x) { return t; }
}
const qmSvc = (verb, parameters) => qmPost(verb, { parameters: JSON.stringify(parameters == null ? {} : parameters) });
const qmLabel = (key) => (W.CurrentLanguage && W.CurrentLanguage[key]) || '#' + key + '#';
const cell = (v) => (v !== null && typeof v === 'object' ? JSON.stringify(v) : v);
function qmTable(rows, cols) {
  rows = rows || [];
  cols = cols || [...new Set(rows.flatMap((r) => (Array.isArray(r) ? r.map((x, i) => i) : Object.keys(r || {}))))];
  return '<table border="1" cellspacing="0" cellpadding="3"><tr>' + cols.map((c) => '<th>' + esc(c) + '</th>').join('') + '</tr>'
    + rows.map((r) => '<tr>' + cols.map((c) => '<td>' + esc(cell((r || {})[c])) + '</td>').join('') + '</tr>').join('') + '</table>';
}
function qmContainer(id) {
  const sp = byId('spinner'); if (sp) sp.style.display = 'none';
  return document.getElementById(id);
}

// A page's own qmPost (qm_adm/cfg2_amo_lists_edit.jsp defines one for its CSV import) is left in place.
Object.assign(W, { qmPost: W.qmPost || qmPost, qmSvc, qmLabel, qmTable, qmContainer, qmEsc: esc });
Object.assign(W, { startTransaction, myhref, setFocus, selectAll, checkUncheckSmartTable, deleteSelected, deleteSingleRecord,
  doOnLoad, openModal, closeModal, openFullPagePopUp, openSmallPopUp, openPopUp, openPopUpKo, openPopUpListen,
  viewTaskDetail, openCallDetailFiltered, agentTimeline, openCBTModal, onMoveToGroup, onSendCBT, onSendMeeting,
  showUnfiltered, hideUnfiltered, deleteComment, editSession, editPause, onOptionSelection, onFreeTextChange, setCookie, updatePlaybackSpeed,
  openTagEditor, logS, openGarlevanModal, closeGarlevanModal, GarlevanDialog, flotSimpleLinesGraph, flotPieGraph });
