// Memo page (/memo.jsp): the memos and tasks as MemoLoadTreeById returns them (the tree around an id; id 0
// gives the tasks related to no other), one memo as MemoLoadById returns it; each opens its task
// (qm_task_detail). Also loaded by /qap.jsp, which has no #memo: then it does nothing.
const W = window;
const COLS = ['taskId', 'typeString', 'title', 'message', 'taskStatus', 'userFrom', 'userTo', 'classTo', 'relatedTo',
  'validFrom', 'expiresOn', 'createdOn', 'notes'];

const taskLink = (id) => '<a href="./qm_task_detail.do?TASK_tskid=' + encodeURIComponent(id) + '">' + W.qmEsc(id) + '</a>';
const val = (v) => W.qmEsc(v !== null && typeof v === 'object' ? JSON.stringify(v) : v);

function memosTable(memos) {
  return '<table border="1" cellspacing="0" cellpadding="3"><tr>' + COLS.map((c) => '<th>' + c + '</th>').join('') + '<th></th></tr>'
    + memos.map((m) => '<tr>' + COLS.map((c) => '<td>' + (c === 'taskId' ? taskLink(m.taskId) : val(m[c])) + '</td>').join('')
      + '<td><button type="button" data-tree="' + m.taskId + '" data-related="' + m.relatedTo + '">MemoLoadTreeById</button></td></tr>').join('')
    + '</table>';
}

function memoForm(m) {
  return '<form onsubmit="return false">' + Object.keys(m).map((k) => '<div><label>' + W.qmEsc(k) + ' <input readonly value="' + val(m[k]) + '"></label></div>').join('')
    + '<p>' + taskLink(m.taskId) + '</p></form>';
}

// Runs a service and shows its answer (or its status and message) in the result area.
async function show(memo, call, render) {
  const out = memo.querySelector('#memo-result');
  try {
    const r = await call;
    out.innerHTML = r.status === 'OK' ? render(r) : W.qmEsc(r.status + ' ' + r.message);
  } catch (e) { out.textContent = e.message; }
}

const loadTree = (memo, id, related) => show(memo, W.qmSvc('MemoLoadTreeById', { id: String(id), related_to: String(related) }), (r) => memosTable(r.memos));
const loadMemo = (memo, id) => show(memo, W.qmSvc('MemoLoadById', { id: String(id) }), (r) => memoForm(r.memo));

const memo = document.getElementById('memo');
if (memo) {
  W.qmContainer('memo');
  memo.innerHTML = '<p><input id="memo-id" size="8"> <button type="button" id="memo-load">MemoLoadById</button>'
    + ' <button type="button" id="memo-tree">MemoLoadTreeById</button></p><div id="memo-result"></div>';
  memo.addEventListener('click', (e) => {
    const id = memo.querySelector('#memo-id').value.trim();
    if (e.target.id === 'memo-load') loadMemo(memo, id);
    else if (e.target.id === 'memo-tree') loadTree(memo, id, '');
    else if (e.target.dataset.tree) loadTree(memo, e.target.dataset.tree, e.target.dataset.related);
  });
  loadTree(memo, '0', '0');
}
