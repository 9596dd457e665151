// Transcription monitor (/transcription.jsp): each server with its live channels (EnvironmentSetup, then
// SvcLoadLiveTranscription), its pause/resume (SvcUpdateTranscriptionServerStatus) and its channel history
// page by page (SvcLoadHistoryTranscriptionPerServer), whose delete links call SvcDeleteTranscriptionChannel.
const W = window;
const COLS = ['channelId', 'agent', 'mediaFile', 'state', 'tokensIn', 'tokensOut', 'reservedAt', 'lastSeen', 'completedAt'];
const $id = (id) => document.getElementById(id);
const answer = (text) => { $id('tr-answer').textContent = text; };
let historyOf = 0;

const when = (ms) => (ms ? new Date(ms).toLocaleString() : '');
const channelRow = (c) => ({ ...c, reservedAt: when(c.reservedAt), lastSeen: when(c.lastSeen), completedAt: when(c.completedAt) });

function serverHtml(s) {
  const c = s.candidate;
  return '<h3>' + W.qmEsc(c.serverName) + ' (' + W.qmEsc(c.status) + ', ' + c.activeChannels + '/' + c.maxChannels + ')</h3>'
    + '<p><button type="button" data-server="' + c.serverId + '" data-status="' + (c.status === 'active' ? 'paused' : 'active') + '">'
    + (c.status === 'active' ? 'pause' : 'resume') + '</button> <button type="button" data-history="' + c.serverId + '">history</button></p>'
    + W.qmTable((s.channelList || []).map(channelRow), COLS) + '<div id="tr-history-' + c.serverId + '"></div>';
}

// The history is a JsTable of server-made HTML cells (the delete link among them), with paging.
function historyHtml(t) {
  const cols = Object.values(t.cols).sort((a, b) => a.pos - b.pos);
  const n = Math.max(0, ...cols.map((c) => (t.data[c.id] || []).length));
  return '<table border="1" cellspacing="0" cellpadding="3"><tr>' + cols.map((c) => '<th>' + W.qmEsc(c.ttl) + '</th>').join('') + '</tr>'
    + Array.from({ length: n }, (x, i) => '<tr>' + cols.map((c) => '<td>' + (t.data[c.id] || [])[i] + '</td>').join('') + '</tr>').join('')
    + '</table><p>' + t.finf.curPg + '/' + t.finf.totPg + ' (' + t.finf.totRs + ') <button type="button" data-page="P">&lt;</button>'
    + ' <button type="button" data-page="N">&gt;</button></p>';
}

function render(statuses) { $id('tr-servers').innerHTML = statuses.map(serverHtml).join(''); }

async function loadLive() {
  try {
    const r = await W.qmPost('SvcLoadLiveTranscription', { data: '{}' });
    if (r.status !== 'OK') return answer(r.status);
    render(r.liveTranscriptionStatuses);
    if (historyOf) await loadHistory(historyOf, '');
  } catch (e) { answer(e.message); }
}

async function loadHistory(serverId, action) {
  historyOf = serverId;
  const area = $id('tr-history-' + serverId);
  try {
    const r = await W.qmPost('SvcLoadHistoryTranscriptionPerServer', { data: JSON.stringify({ serverId, action }) });
    area.innerHTML = r.status === 'OK' ? historyHtml(r.data) : W.qmEsc(r.status + ' ' + r.error);
    area.querySelectorAll('[garlevan-icon]:empty').forEach((e) => { e.textContent = e.title; });
  } catch (e) { area.textContent = e.message; }
}

async function updateStatus(id, status) {
  try {
    const r = await W.qmPost('SvcUpdateTranscriptionServerStatus', { data: JSON.stringify({ id, status }) });
    answer(r.status);
  } catch (e) { answer(e.message); }
  loadLive();
}

// Called by the delete links of the history table, after their confirm().
async function qmDeleteTranscriptionChannel(channelId) {
  try {
    const r = await W.qmPost('SvcDeleteTranscriptionChannel', { data: JSON.stringify({ channelId: Number(channelId) }) });
    answer(r.status + ' ' + r.error);
  } catch (e) { answer(e.message); }
  loadLive();
}
W.qmDeleteTranscriptionChannel = qmDeleteTranscriptionChannel;

const tr = W.qmContainer('transcription');
if (tr) {
  tr.innerHTML = '<p><button type="button" id="tr-refresh">SvcLoadLiveTranscription</button></p><p id="tr-answer"></p><div id="tr-servers"></div>';
  render((W.EnvironmentSetup || {}).liveTranscriptionStatuses || []);
  tr.addEventListener('click', (e) => {
    const d = e.target.dataset || {};
    if (e.target.id === 'tr-refresh') loadLive();
    else if (d.server) updateStatus(Number(d.server), d.status);
    else if (d.history) loadHistory(Number(d.history), '');
    else if (d.page) loadHistory(historyOf, d.page);
  });
}
