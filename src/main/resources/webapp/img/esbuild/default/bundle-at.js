// Agent timeline (/at.jsp, opened as qm_at_load.do?agent=...): for the agent in EnvironmentSetup and the period
// analysed in the session, the session overview (GetAgentSessionOverview) and the agent's sessions
// (GetSessionDetails); choosing a session shows its talk/idle split (GetTalkIdleDetails).
const W = window;
const cfg = W.EnvironmentSetup || {};
const agent = cfg.agent || '';

// A JsTable (columns by position, values by column) as rows of its columns' titles; the overview holds
// every agent's sessions, so only the rows of this agent are kept.
function jsTableHtml(t) {
  const cols = Object.values((t && t.cols) || {}).sort((a, b) => a.pos - b.pos);
  const n = Math.max(0, ...cols.map((c) => (t.data[c.id] || []).length));
  const rows = Array.from({ length: n }, (x, i) => cols.map((c) => (t.data[c.id] || [])[i]))
    .filter((r) => !agent || r[cols.findIndex((c) => c.id === 'clage_agent')] === agent);
  return W.qmTable(rows.map((r) => Object.fromEntries(r.map((v, i) => [cols[i].ttl, v]))), cols.map((c) => c.ttl));
}

const when = (s) => new Date(s * 1000).toLocaleString();

function sessionsHtml(segments) {
  return '<table border="1" cellspacing="0" cellpadding="3"><tr><th>type</th><th>start</th><th>end</th><th>queues</th><th>pauseCode</th>'
    + '<th>takenCalls</th><th>lostAttempts</th><th>talkTime</th><th>idleTime</th><th></th></tr>'
    + segments.map((s) => '<tr>' + [s.type, when(s.start), when(s.end), (s.queues || []).join(', '), s.pauseCode, s.takenCalls,
      s.lostAttempts, s.talkTime, s.idleTime].map((v) => '<td>' + W.qmEsc(v) + '</td>').join('')
      + '<td><button type="button" data-start="' + s.start + '" data-end="' + s.end + '">GetTalkIdleDetails</button></td></tr>').join('')
    + '</table>';
}

// Runs a service into one area: its answer, or its status and message.
async function show(area, call, render) {
  try {
    const r = await call;
    area.innerHTML = r.status === 'OK' ? render(r) : W.qmEsc(r.status + ' ' + r.message);
  } catch (e) { area.textContent = e.message; }
}

const at = W.qmContainer('at');
if (at) {
  at.innerHTML = '<h2>' + W.qmEsc(agent) + '</h2><div id="at-overview"></div><div id="at-sessions"></div><div id="at-talkidle"></div>';
  const area = (id) => at.querySelector('#' + id);
  show(area('at-overview'), W.qmSvc('GetAgentSessionOverview', { queryTag: '', agent, agentSessionOverviewDataBlockView:
    { dataBlockViewId: 'at', doName: 'AgentsDO', dispatchName: 'AgentSessionOverview', parameters: '', recordsPerPage: -1 } }),
  (r) => jsTableHtml(r.agentSessionOverview.table));
  show(area('at-sessions'), W.qmSvc('GetSessionDetails', { agent }), (r) => sessionsHtml(r.sessionSegments));
  at.addEventListener('click', (e) => {
    const d = e.target.dataset;
    if (d.start) show(area('at-talkidle'), W.qmSvc('GetTalkIdleDetails', { agent, start: Number(d.start), end: Number(d.end) }), (r) => W.qmTable(r.talkIdleDetails));
  });
}
