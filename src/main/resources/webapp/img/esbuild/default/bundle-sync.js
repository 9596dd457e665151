// Synchronizer page (/synchronizer.jsp): choose a source and read it (SyncReadConfigurationInSessionSvc),
// compare it with the database as read by SOURCETYPE_CURRENT (SyncCompareConfigurationInSessionSvc), tick the
// actions to run and commit them (SyncCommitActionsInSessionSvc); each step shows its answer.
const W = window;
const props = (W.EnvironmentSetup || {}).configurationProperties || {};
const READERS = ['SOURCETYPE_FILE', 'SOURCETYPE_AMI_SINGLE', 'SOURCETYPE_AMI_CLUSTER', 'SOURCETYPE_QUEUELOG', 'SOURCETYPE_QUEUELOGDB',
  'SOURCETYPE_URL', 'SOURCETYPE_CURRENT'];
const MODES = ['CR_UPD_DEL_USR', 'CR_UPD_DEL', 'CR_DEL_USR', 'CR_UPD_USR', 'CR_UPD', 'CREATEONLY_USR', 'CR_DEL', 'CREATEONLY',
  'DEL_UPD_USR', 'DEL_UPD', 'DELETEONLY_USR', 'DELETEONLY', 'UPDATEONLY_USR', 'UPDATEONLY', 'NONE'];
const LISTS = ['createInstructions', 'updateInstructions', 'deleteInstructions'];
const state = { read: null, actionSet: null };

const options = (list, sel) => list.map((v) => '<option' + (v === sel ? ' selected' : '') + '>' + v + '</option>').join('');
const $id = (id) => document.getElementById(id);

// The source a reader starts from: the configured queue_log file or URL.
function defaultSource(type) {
  if (type === 'SOURCETYPE_QUEUELOG') return 'quef:' + (props['synchronizer.default_file_queuelog'] || '');
  return type === 'SOURCETYPE_URL' ? props['synchronizer.url_source'] || '' : '';
}

// Each answer is shown in its step's area: its tables, or its status and message, or the failing HTTP answer.
async function step(areaId, call, render) {
  const area = $id(areaId);
  try {
    const r = await call;
    area.innerHTML = W.qmEsc(r.status + ' ' + (r.message || '')) + (r.status === 'OK' ? render(r) : '');
    return r.status === 'OK' ? r : null;
  } catch (e) { area.textContent = e.message; return null; }
}

function cfgHtml(c) {
  return (c.tenants || []).map((t) => '<h4>' + W.qmEsc(t.tenant_id) + '</h4>' + W.qmTable(t.agents) + W.qmTable(t.queues)).join('')
    + (c.pbx && c.pbx.length ? W.qmTable(c.pbx) : '');
}

function actionsHtml(set) {
  return LISTS.map((l) => '<h4>' + l + '</h4><table border="1" cellspacing="0" cellpadding="3">'
    + (set[l] || []).map((a, i) => '<tr><td><input type="checkbox" data-list="' + l + '" data-i="' + i + '"' + (a.enabled ? ' checked' : '')
      + '></td>' + [a.type, a.mode, a.descriptor].map((v) => '<td>' + W.qmEsc(v) + '</td>').join('') + '</tr>').join('') + '</table>').join('');
}

// The ticks decide which actions (with their children) are enabled.
function setEnabled(a, on) { a.enabled = on; (a.children || []).forEach((c) => setEnabled(c, on)); }

async function read() {
  const input = { sourceType: $id('sync-type').value, source: $id('sync-source').value };
  const r = await step('sync-read', W.qmPost('SyncReadConfigurationInSessionSvc', { sourceInput: JSON.stringify(input) }), (x) => cfgHtml(x.configuration));
  state.read = r && r.configuration;
}

async function compare() {
  if (!state.read) return;
  const cur = await step('sync-compare', W.qmPost('SyncReadConfigurationInSessionSvc',
    { sourceInput: JSON.stringify({ sourceType: 'SOURCETYPE_CURRENT' }) }), () => '');
  if (!cur) return;
  const r = await step('sync-compare', W.qmPost('SyncCompareConfigurationInSessionSvc', { configurationInput:
    JSON.stringify({ oldCfg: cur.configuration, newCfg: state.read, mode: $id('sync-mode').value }) }), (x) => actionsHtml(x.actionSet));
  state.actionSet = r && r.actionSet;
}

async function commit() {
  if (!state.actionSet) return;
  document.querySelectorAll('#sync-compare input[data-list]').forEach((c) => setEnabled(state.actionSet[c.dataset.list][c.dataset.i], c.checked));
  await step('sync-commit', W.qmPost('SyncCommitActionsInSessionSvc', { actionsInput: JSON.stringify({ actionSet: state.actionSet }) }),
    (x) => '<p>' + W.qmEsc(x.result) + '</p>' + W.qmTable(Object.entries(x.errorMap || {}), [0, 1]));
}

const sync = W.qmContainer('synchronizer');
if (sync) {
  const type = READERS.includes(props['default.synchronizer_reader']) ? props['default.synchronizer_reader'] : 'SOURCETYPE_FILE';
  sync.innerHTML = '<p><select id="sync-type">' + options(READERS, type) + '</select> <input id="sync-source" size="60" value="'
    + W.qmEsc(defaultSource(type)) + '"> <select id="sync-mode">' + options(MODES, props['default.synchronizer_mode']) + '</select>'
    + ' <button type="button" id="sync-do-read">SyncReadConfigurationInSessionSvc</button></p><div id="sync-read"></div>'
    + '<p><button type="button" id="sync-do-compare">SyncCompareConfigurationInSessionSvc</button></p><div id="sync-compare"></div>'
    + '<p><button type="button" id="sync-do-commit">SyncCommitActionsInSessionSvc</button></p><div id="sync-commit"></div>';
  $id('sync-type').addEventListener('change', (e) => { $id('sync-source').value = defaultSource(e.target.value); });
  $id('sync-do-read').addEventListener('click', read);
  $id('sync-do-compare').addEventListener('click', compare);
  $id('sync-do-commit').addEventListener('click', commit);
}
