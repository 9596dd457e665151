// The agent page (/qap.jsp): the agent's state and queues, phone actions, the calls with their outcome,
// features and variables, outbound reservation, notifications and memos, cases, clients and preferences.
// Reads EnvironmentSetup (TpfLoadPageQAP.QAPSystemSettings: agent, extension, platform features, polling rate); renders into #qap.
const W = window;
const cfg = W.EnvironmentSetup || {};
const esc = W.qmEsc;
const $q = (sel) => document.querySelector('#qap ' + sel);
const val = (name) => ($q('[name="' + name + '"]') || {}).value || '';
const setVal = (name, v) => { const e = $q('[name="' + name + '"]'); if (e) e.value = v == null ? '' : v; };
const ts = (sec) => (sec > 0 ? new Date(sec * 1000).toLocaleString() : '');
const opts = (list, key, label) => list.map((x) => '<option value="' + esc(x[key]) + '">' + esc(x[label]) + '</option>').join('');

let settings = { codePossibili: [], pausePossibili: [], outcomesPossibili: [] };
let agentState = { queuesLoggedOn: [], agentsCalls: [] };

// The reply of a webservice call (an OutputReply): a status other than OK fails as "status message".
async function ok(call) {
  const r = await call;
  if (r && r.status && r.status !== 'OK') throw new Error(r.status + ' ' + (r.message || ''));
  return r;
}

// Shows a result (HTML) or a failure in a section's output line.
const out = (id, html) => { $q('#' + id).innerHTML = html; };
const fail = (id, e) => out(id, '<b style="color:red">' + esc(e.message) + '</b>');
const run = (id, fn) => fn().catch((e) => fail(id, e));
const form = (obj) => '<table border="1" cellspacing="0" cellpadding="3">' + Object.keys(obj || {}).map((k) => '<tr><th>' + esc(k) + '</th><td>'
  + esc(obj[k] !== null && typeof obj[k] === 'object' ? JSON.stringify(obj[k]) : obj[k]) + '</td></tr>').join('') + '</table>';

const section = (id, title, body) => '<div id="' + id + '"><h3>' + esc(title) + '</h3>' + body + '<div id="' + id + '-out"></div></div>';
const btn = (act, text, show) => (show === false ? '' : '<button type="button" data-act="' + act + '">' + esc(text) + '</button> ');
const input = (name, ph, v) => '<input name="' + name + '" placeholder="' + esc(ph) + '" value="' + esc(v || '') + '"> ';

function page() {
  const f = (k) => cfg['platform_feature_' + k];
  return section('qap-state', 'Agent ' + cfg.agentCode + ' - ' + (cfg.agent_name || cfg.login_fullname || ''),
    '<div id="qap-agent"></div><div id="qap-queues"></div>'
    + 'Extension ' + input('extension', 'extension', cfg.agent_extension)
    + btn('login', 'Log on', f('AGENTLOGIN')) + btn('logout', 'Log off', f('AGENTLOGOUT'))
    + btn('join', 'Join selected queues', f('ADDMEMBER')) + btn('remove', 'Leave selected queues', f('REMOVEMEMBER'))
    + (f('PAUSE') ? '<select name="pause"></select> ' + btn('pause', 'Pause') : '') + btn('unpause', 'Unpause', f('UNPAUSE')))
    + section('qap-stats', 'Daily stats', btn('stats', 'Refresh') + '<div id="qap-statsbox"></div>')
    + section('qap-calls', 'Calls', '<div id="qap-calllist"></div>'
      + (f('CALLOUTCOME') ? '<div>Outcome <select name="outcome"></select> ' + btn('outcome', 'Apply outcome') + '</div>' : '')
      + (f('ADDFEATURECODE') || f('REMOVEFEATURECODE') ? '<div>Feature <select name="feature"></select> ' + input('ftext', 'text')
        + btn('featA', 'Add feature', f('ADDFEATURECODE')) + btn('featR', 'Remove feature', f('REMOVEFEATURECODE')) + '</div>' : '')
      + '<div><select name="vtype"><option value="VARIABLE">Variable</option><option value="CASE_COMMENT">Case comment</option></select> '
      + input('vname', 'name / title') + input('vvalue', 'value / text') + input('vxref', 'case ref (comment)')
      + btn('variable', 'Commit', f('WRITE_INFO_VAR')) + '</div>'
      + (f('CUSTOMDIAL') && !cfg.agent_nodialout ? '<div>Dial out ' + input('dialnumber', 'number') + '<select name="dialqueue"></select> '
        + btn('dialout', 'Dial') + '</div>' : ''))
    + section('qap-outbound', 'Outbound', '<div id="qap-amo" style="display:none">AMO: <span id="qap-amocount"></span> '
      + btn('amocount', 'Count') + btn('amoreserve', 'Reserve and dial') + input('amoid', 'AMO id') + btn('amolookup', 'Look up') + '</div>'
      + '<div id="qap-dlr" style="display:none">Dialer: <span id="qap-dlrcount"></span> ' + btn('dlrcount', 'Count')
      + (cfg.platform_dialer_SCHEDULE_RECALLS ? '<div>Recall ' + input('rnumber', 'number') + '<select name="rcampaign"></select> <input type="datetime-local" name="rwhen"> '
      + input('rcomments', 'comments') + btn('recall', 'Schedule recall') + '</div>' : '') + '</div>')
    + section('qap-notes', 'Notifications and memos', btn('notes', 'Refresh') + '<div id="qap-notif"></div><div id="qap-memos"></div>'
      + '<div>Process note ' + input('ptask', 'task id') + '<select name="pop"><option value="d">done</option><option value="p">in progress</option>'
      + '<option value="u">undone</option><option value="r">refused</option><option value="j">rejected</option></select> '
      + input('pmessage', 'message') + input('pnotes', 'notes') + btn('process', 'Process') + '</div>'
      + '<div>New note <select name="ntype"><option value="100">Note</option><option value="105">Recall</option></select> '
      + input('nmessage', 'message') + input('nnotes', 'notes') + input('ncaller', 'caller id (recall)')
      + 'to <select name="nuser"><option value="0">-</option>' + opts(cfg.utentiPossibili || [], 'userId', 'realName') + '</select> '
      + 'or group <select name="ngroup"><option value="0">-</option>' + opts(cfg.gruppiPossibili || [], 'groupId', 'groupName') + '</select> '
      + 'valid <input type="datetime-local" name="nvalid"> expires <input type="datetime-local" name="nexpires"> '
      + btn('create', 'Create') + '</div>')
    + section('qap-cases', 'Cases', input('cquery', 'search') + btn('csearch', 'Search') + input('cref', 'external ref') + btn('cload', 'Load')
      + btn('cnew', 'New') + '<div id="qap-caselist"></div><div id="qap-caseform">'
      + ['id', 'title', 'externalRef', 'clientId', 'contact', 'email', 'status', 'notes', 'secKey', 'optilock'].map((k) => k + ' ' + input('case_' + k, k)).join('')
      + btn('csave', 'Save case') + '</div><div id="qap-casetx"></div>')
    + section('qap-clients', 'Clients', input('kquery', 'search') + btn('ksearch', 'Search') + btn('kall', 'Load all') + btn('knew', 'New')
      + '<div id="qap-clientlist"></div><div>'
      + ['id', 'name', 'externalRef', 'contact', 'email', 'status', 'notes', 'secKey', 'optilock'].map((k) => k + ' ' + input('client_' + k, k)).join('')
      + btn('ksave', 'Save client') + '</div>')
    + section('qap-prefs', 'Preferences', btn('prefs', 'Reload') + '<div id="qap-preflist"></div>' + input('prefkey', 'key') + input('prefvalue', 'value')
      + btn('prefsave', 'Save preference'));
}

// ---- State and queues ----
const myQueues = () => settings.codePossibili.filter((q) => agentState.queuesLoggedOn.includes(q.id));
const selectedQueues = () => [...document.querySelectorAll('#qap input[name=queue]:checked')].map((c) => c.value);

function drawState() {
  const s = agentState;
  $q('#qap-agent').innerHTML = form({ extension: cfg.agent_extension, queuesLoggedOn: s.loggedOn, sessionStarted: ts(s.sessionStarted),
    paused: s.pauseCode ? s.pauseCode.nome + ' (' + s.pauseCode.id + ')' : '', pauseStarted: ts(s.pauseStarted) });
  const sel = selectedQueues();
  $q('#qap-queues').innerHTML = '<table border="1" cellspacing="0" cellpadding="3"><tr><th></th><th>queue</th><th>name</th><th>logged on</th>'
    + '<th>level</th><th>AMO</th><th>campaigns</th></tr>' + settings.codePossibili.map((q) => '<tr><td><input type="checkbox" name="queue" value="'
    + esc(q.id) + '"' + (sel.includes(q.id) ? ' checked' : '') + '></td><td>' + esc(q.id) + '</td><td>' + esc(q.nome) + '</td><td>'
    + (s.queuesLoggedOn.includes(q.id) ? 'yes' : '') + '</td><td>' + esc(q.level) + '</td><td>' + (q.isAMO ? 'yes' : '') + '</td><td>'
    + esc(q.wbCampaings) + '</td></tr>').join('') + '</table>';
  drawCalls();
  drawOutbound();
}

async function loadState(initial) {
  const r = initial ? await ok(W.qmSvc('QAPInitialAgentState', {}))
    : await ok(W.qmSvc('QAPAgentState', { agentCode: cfg.agentCode, serverId: cfg.agent_server }));
  if (r.agentState && r.agentState.stateUpdated) { agentState = r.agentState; drawState(); }
}

function poll() {
  setTimeout(() => loadState(false).catch((e) => fail('qap-state-out', e)).finally(poll), (cfg.cfg_activepolling_rate || 5) * 1000);
}

async function platformAction(action) {
  const r = await ok(W.qmSvc('PlatformAction', { action, agentCode: cfg.agentCode, agentExtension: val('extension'), server: cfg.agent_server,
    queue: selectedQueues().join('|'), pause: action === 'pause' ? val('pause') : '' }));
  const v = r.actionVector || {};
  out('qap-state-out', action + ': ' + (v.resultStatus === 'OK' ? 'OK' : '<b style="color:red">' + esc(v.resultStatus + ' ' + (v.message || '')) + '</b>'));
  await loadState(false);
}

// ---- Daily stats ----
async function loadStats() {
  const r = await ok(W.qmSvc('QAPDailyStats', {}));
  $q('#qap-statsbox').innerHTML = W.qmTable([r], ['agent', 'handledCalls', 'failedAttempts', 'talkTimeSec', 'pauseTimeSec', 'idleTimeSec'])
    + W.qmTable(r.queues, ['queueId', 'allOfferedCalls', 'allHandledCalls', 'agentHandledCalls', 'agentLostAttempts', 'agentTalkSec']);
  out('qap-stats-out', '');
}

// ---- Calls: outcome, features, variables, dial-out ----
const currentCall = () => {
  const c = $q('input[name=call]:checked');
  return agentState.agentsCalls.find((x) => c && x.uniqueId === c.value) || agentState.agentsCalls.find((x) => x.ongoing) || {};
};

function drawCalls() {
  const cur = currentCall().uniqueId;
  $q('#qap-calllist').innerHTML = '<table border="1" cellspacing="0" cellpadding="3"><tr><th></th><th>call</th><th>queue</th><th>caller</th>'
    + '<th>ongoing</th><th>started</th><th>wait</th><th>talk</th><th>outcome</th><th>features</th><th>variables</th><th>client</th><th>case</th></tr>'
    + agentState.agentsCalls.map((c) => '<tr><td><input type="radio" name="call" value="' + esc(c.uniqueId) + '"'
      + (c.uniqueId === cur ? ' checked' : '') + '></td><td>' + [c.uniqueId, c.queueName, c.callerId, c.ongoing ? 'yes' : '', ts(c.timeStarted),
      c.waitTime, c.talkTime, c.outcome, (c.features || []).map((x) => x.description || x.code).join(', '),
      JSON.stringify(c.callVariables || {}), c.clientName, c.caseName].map((x) => esc(x)).join('</td><td>') + '</td></tr>').join('') + '</table>';
}

function drawCallChoices() {
  const outcomes = settings.outcomesPossibili;
  const features = [...new Map(outcomes.flatMap((o) => o.featureCodes || []).map((f) => [f.code, f])).values()];
  if ($q('[name=outcome]')) $q('[name=outcome]').innerHTML = opts(outcomes, 'code', 'description');
  if ($q('[name=feature]')) $q('[name=feature]').innerHTML = opts(features, 'code', 'description');
  if ($q('[name=pause]')) $q('[name=pause]').innerHTML = '<option value="">-</option>' + opts(settings.pausePossibili, 'id', 'nome');
  if ($q('[name=dialqueue]')) $q('[name=dialqueue]').innerHTML = opts(settings.codePossibili, 'id', 'nome');
}

async function callAction(call, what) {
  await ok(call);
  out('qap-calls-out', esc(what) + ': OK');
}

// ---- Outbound: AMO and dialer reservation ----
const amoQueues = () => myQueues().filter((q) => q.isAMO).map((q) => q.id);
const dlrQueues = () => myQueues().filter((q) => q.wbCampaings);

function drawOutbound() {
  $q('#qap-amo').style.display = amoQueues().length ? '' : 'none';
  $q('#qap-dlr').style.display = dlrQueues().length ? '' : 'none';
  if ($q('[name=rcampaign]')) $q('[name=rcampaign]').innerHTML = dlrQueues().flatMap((q) => q.wbCampaings.split(/[ ,|]+/)).filter(Boolean)
    .map((c) => '<option>' + esc(c) + '</option>').join('');
}

async function amo(params) {
  const r = await ok(W.qmSvc('ReserveAMOCall', params));
  out('qap-outbound-out', form({ callMatched: r.callMatched, number: r.number, numberId: r.numberId, queueName: r.queueName, listName: r.listName,
    reservedUpTo: ts(r.reserverdUpTo), currentRecall: r.currentRecall, attributes: r.attributes })
    + W.qmTable(r.previousAttempts || []));
}

// ---- Notifications and memos ----
async function loadNotes() {
  const n = await ok(W.qmSvc('QAPFetchNotifications', { knownQueues: settings.codePossibili.map((q) => q.id) }));
  $q('#qap-notif').innerHTML = '<h4>Notifications</h4>' + W.qmTable(n.notifications.map((x) => ({ type: x.msgType === 2 ? 'task' : 'message',
    from: x.fromUser, created: ts(x.createdOn), message: x.msg, taskId: x.taskId || '' })));
  const m = await ok(W.qmSvc('QAPFetchMemos', {}));
  $q('#qap-memos').innerHTML = '<h4>Memos</h4>' + W.qmTable(m.memos.map((x) => ({ taskId: x.taskId, title: x.title, message: x.message,
    notes: x.notes, callerId: x.typeId === 105 ? x.data1 : '', status: x.taskStatus, created: ts(x.createdOn / 1000),
    validFrom: ts(x.validFrom / 1000), expiresOn: ts(x.expiresOn / 1000) })));
  out('qap-notes-out', '');
}

const ms = (name) => (val(name) ? String(new Date(val(name)).getTime()) : '-1');

// ---- Cases and clients ----
const CASE = ['id', 'title', 'externalRef', 'clientId', 'contact', 'email', 'status', 'notes', 'secKey', 'optilock'];
const CLIENT = ['id', 'name', 'externalRef', 'contact', 'email', 'status', 'notes', 'secKey', 'optilock'];
let cases = [];
let clients = [];

function showCase(c) {
  c = c || {};
  CASE.forEach((k) => setVal('case_' + k, k === 'secKey' ? c.securityKey : c[k]));
  $q('#qap-casetx').innerHTML = c.transactions && c.transactions.length ? W.qmTable(c.transactions) : '';
}
function showClient(c) { c = c || {}; CLIENT.forEach((k) => setVal('client_' + k, c[k])); }
const fields = (prefix, keys, ints) => Object.fromEntries(keys.filter((k) => !ints.includes(k) || val(prefix + k) !== '')
  .map((k) => [k, ints.includes(k) ? Number(val(prefix + k)) : val(prefix + k)]));

// A list with an Edit button on each row (data-act act, data-i its index).
const pickTable = (list, act, cols) => '<table border="1" cellspacing="0" cellpadding="3"><tr><th></th>' + cols.map((c) => '<th>' + esc(c) + '</th>').join('')
  + '</tr>' + list.map((x, i) => '<tr><td><button type="button" data-act="' + act + '" data-i="' + i + '">Edit</button></td>'
  + cols.map((c) => '<td>' + esc(x[c]) + '</td>').join('') + '</tr>').join('') + '</table>';
function listCases(list) {
  cases = list;
  $q('#qap-caselist').innerHTML = pickTable(list, 'cpick', ['id', 'title', 'externalRef', 'clientName', 'contact', 'status']);
}
function listClients(list) {
  clients = list;
  $q('#qap-clientlist').innerHTML = pickTable(list, 'kpick', ['id', 'name', 'externalRef', 'contact', 'email', 'status']);
}

// ---- Preferences ----
async function loadPrefs() {
  const r = await ok(W.qmSvc('QAPGetUserPreferences', {}));
  $q('#qap-preflist').innerHTML = W.qmTable(Object.entries(r.userPreferences || {}).map(([key, value]) => ({ key, value })), ['key', 'value']);
}

// One handler per button (data-act).
const ACTIONS = {
  login: () => run('qap-state-out', () => platformAction('login')),
  logout: () => run('qap-state-out', () => platformAction('logout')),
  join: () => run('qap-state-out', () => platformAction('join')),
  remove: () => run('qap-state-out', () => platformAction('remove')),
  pause: () => run('qap-state-out', () => platformAction('pause')),
  unpause: () => run('qap-state-out', () => platformAction('unpause')),
  stats: () => run('qap-stats-out', loadStats),
  outcome: () => run('qap-calls-out', () => callAction(W.qmSvc('QAPApplyOutcome', { agent: cfg.agentCode, server: currentCall().server || '',
    uniqueId: currentCall().uniqueId || '', outcome: val('outcome'), amoId: currentCall().amoNumberId || '' }), 'Outcome ' + val('outcome'))),
  featA: () => run('qap-calls-out', () => callAction(W.qmSvc('QAPApplyFeature', { action: 'A', server: currentCall().server || '',
    uniqueId: currentCall().uniqueId || '', feature: val('feature'), text: val('ftext') }), 'Feature added')),
  featR: () => run('qap-calls-out', () => callAction(W.qmSvc('QAPApplyFeature', { action: 'R', server: currentCall().server || '',
    uniqueId: currentCall().uniqueId || '', feature: val('feature'), text: val('ftext') }), 'Feature removed')),
  variable: () => run('qap-calls-out', () => callAction(W.qmSvc('QAPCommitVariable', { type: val('vtype'), variable: val('vname'), value: val('vvalue'),
    xref: val('vxref'), callId: currentCall().uniqueId || '', callStartTst: currentCall().timeEntered || 0, serverId: currentCall().server || '',
    queue: currentCall().queueId || '' }), 'Committed')),
  dialout: () => run('qap-calls-out', () => callAction(W.qmSvc('QAPAgentDialout', { extension: val('extension'), queue: val('dialqueue'),
    number: val('dialnumber'), server: cfg.agent_server }), 'Dialing ' + val('dialnumber'))),
  amocount: () => run('qap-outbound-out', async () => {
    $q('#qap-amocount').textContent = (await ok(W.qmSvc('QAPAmoReservable', { queues: amoQueues() }))).nReservableCalls + ' reservable';
  }),
  amoreserve: () => run('qap-outbound-out', () => amo({ currentAmoQueues: amoQueues() })),
  amolookup: () => run('qap-outbound-out', () => amo({ existingAmoId: val('amoid') })),
  dlrcount: () => run('qap-outbound-out', async () => {
    $q('#qap-dlrcount').textContent = (await ok(W.qmSvc('QAPWombatReservable', { queues: dlrQueues().map((q) => q.id) }))).nReservableCalls + ' reservable';
  }),
  recall: () => run('qap-outbound-out', async () => {
    await ok(W.qmSvc('QAPWBTRecall', { agCode: cfg.agentCode, agExtension: val('extension'), extension: val('rnumber'), campaign: val('rcampaign'),
      recallTs: val('rwhen') ? String(new Date(val('rwhen')).getTime()) : '', comments: val('rcomments') }));
    out('qap-outbound-out', 'Recall scheduled');
  }),
  notes: () => run('qap-notes-out', loadNotes),
  process: () => run('qap-notes-out', async () => {
    await ok(W.qmSvc('QAPProcessNote', { taskId: val('ptask'), operation: val('pop'), message: val('pmessage'), notes: val('pnotes') }));
    await loadNotes();
    out('qap-notes-out', 'Note ' + esc(val('ptask')) + ' processed');
  }),
  create: () => run('qap-notes-out', async () => {
    const r = await ok(W.qmSvc('QAPCreateNote', { type: Number(val('ntype')), message: val('nmessage'), notes: val('nnotes'), callerId: val('ncaller'),
      toUser: Number(val('nuser')), classTo: Number(val('ngroup')), interactionId: currentCall().uniqueId || '',
      validFrom: ms('nvalid'), expiresOn: ms('nexpires') }));
    await loadNotes();
    out('qap-notes-out', 'Created ' + esc(r.task && r.task.title));
  }),
  csearch: () => run('qap-cases-out', async () => { listCases((await ok(W.qmSvc('QAPSearchCases', { query: val('cquery') }))).cases); out('qap-cases-out', ''); }),
  cload: () => run('qap-cases-out', async () => {
    const c = (await ok(W.qmSvc('QAPLoadCase', { external_ref: val('cref') }))).c;
    showCase(c);
    out('qap-cases-out', c ? '' : 'No case ' + esc(val('cref')));
  }),
  cnew: () => { showCase({}); out('qap-cases-out', ''); },
  cpick: (b) => run('qap-cases-out', async () => showCase((await ok(W.qmSvc('QAPLoadCase', { external_ref: cases[b.dataset.i].externalRef }))).c)),
  csave: () => run('qap-cases-out', async () => {
    showCase((await ok(W.qmSvc('QAPSaveCase', fields('case_', CASE, ['id', 'clientId', 'status'])))).c);
    out('qap-cases-out', 'Case saved');
  }),
  ksearch: () => run('qap-clients-out', async () => { listClients((await ok(W.qmSvc('QAPSearchClients', { query: val('kquery') }))).clients); out('qap-clients-out', ''); }),
  kall: () => run('qap-clients-out', async () => { listClients((await ok(W.qmSvc('QAPLoadClients', {}))).clients); out('qap-clients-out', ''); }),
  knew: () => { showClient({}); out('qap-clients-out', ''); },
  kpick: (b) => showClient(clients[b.dataset.i]),
  ksave: () => run('qap-clients-out', async () => {
    showClient((await ok(W.qmSvc('QAPSaveClient', fields('client_', CLIENT, ['id', 'status'])))).client);
    out('qap-clients-out', 'Client saved');
  }),
  prefs: () => run('qap-prefs-out', loadPrefs),
  prefsave: () => run('qap-prefs-out', async () => {
    await ok(W.qmSvc('QAPSaveUserPreferences', { keys: [val('prefkey')], values: [val('prefvalue')] }));
    await loadPrefs();
    out('qap-prefs-out', 'Saved');
  }),
};

async function start() {
  const root = W.qmContainer('qap');
  if (!root) return;
  root.innerHTML = page();
  root.addEventListener('click', (e) => {
    const b = e.target.closest('[data-act]');
    if (b && ACTIONS[b.dataset.act]) ACTIONS[b.dataset.act](b);
  });
  root.addEventListener('change', (e) => { if (e.target.name === 'call') drawCalls(); });
  await run('qap-state-out', async () => {
    settings = (await ok(W.qmSvc('QAPAgentSettings', {}))).agentSettings;
    drawCallChoices();
    await loadState(true);
  });
  poll();
  ACTIONS.stats();
  ACTIONS.notes();
  ACTIONS.prefs();
}

start();
