// Grading a call (/qa.jsp, container #qa): the forms LoadQAData returns for the call in EnvironmentSetup, each item as
// its input by type, the live score from UpdateQAForm, commit, comments, and edit and delete of a stored grade.
// /qm/reports.jsp loads this bundle too (no #qa there): it gets window.qaGrade(call, element), which opens the same
// grading in element for call, the LoadQAData input ({callId, agent, tstEnter, queue, caller, statusCode, formId, qaFormDataId}).
const esc = window.qmEsc;
const L = window.qmLabel;
let call = null;
let forms = [];
let form = null;
let box = null;

// A refused request answers status ERROR with its message: it fails as a failing HTTP status does.
const ok = (a) => { if (a && a.status === 'ERROR') throw new Error('ERROR ' + a.message); return a; };
const say = (text) => { box.querySelector('[data-qa=msg]').textContent = text; };
const when = (s) => (Number(s) > 0 ? new Date(Number(s) * 1000).toLocaleString() : '');
const btn = (act, text, id) => '<button type="button" data-act="' + act + '"' + (id ? ' data-id="' + esc(id) + '"' : '') + '>'
  + esc(text) + '</button> ';

async function run(fn) {
  say('');
  try { await fn(); } catch (e) { say(e.message); }
}

// Loads the forms of the call; the form asked for (or the one a grade is edited in) comes first.
async function load(formId, qaFormDataId) {
  forms = ok(await qmSvc('LoadQAData', { ...call, formId, qaFormDataId })).forms;
  form = forms[0] || null;
  render();
}

// Scores the form as it stands: values, N/A, section and total scores come back from the service.
async function update() {
  const i = forms.indexOf(form);
  form = forms[i] = ok(await qmSvc('UpdateQAForm', { form, callIdWithServerInfo: form.callId })).form;
  render();
}

function input(it, dis) {
  const v = it.value == null || it.na ? '' : String(it.value);
  if (it.valueType === 'yesno') {
    return [['100', L('td_yesno_yes')], ['0', L('td_yesno_no')]].map(([x, t]) => '<label><input type="radio" data-qa="val" name="qa_'
      + esc(it.code) + '" value="' + x + '"' + (v === x ? ' checked' : '') + dis + '> ' + esc(t) + '</label>').join(' ');
  }
  if (it.valueType === 'dropdown' && it.ddRanges) {
    return '<select data-qa="val"' + dis + '><option value="">-</option>' + it.ddRanges.split('|').map((o) => o.split(':'))
      .map(([x, t]) => '<option value="' + esc(x.trim()) + '"' + (v === x.trim() ? ' selected' : '') + '>' + esc(t) + '</option>')
      .join('') + '</select>';
  }
  return '<input data-qa="val" size="4" maxlength="3" value="' + esc(v) + '"' + dis + '>';
}

function itemRow(it, n, dis) {
  return '<tr data-item="' + n + '"><td>' + esc(it.code) + '</td><td>' + esc(it.description)
    + (it.explanation ? '<br><small>' + esc(it.explanation) + '</small>' : '') + '</td><td>' + input(it, dis) + '</td><td>'
    + (it.isMandatory ? esc(L('qa_frm_mandatory'))
      : '<label><input type="checkbox" data-qa="na"' + (it.na ? ' checked' : '') + dis + '> N/A</label>')
    + '</td><td>' + esc(it.weight) + '</td><td>' + (it.statusLabel === '&nbsp;' ? '' : esc(it.statusLabel)) + '</td></tr>';
}

// The items in their sections (each section holds the next `length` items), with each section's score.
function items(dis) {
  let h = '<table border="1" cellspacing="0" cellpadding="3">';
  let i = 0;
  form.sections.forEach((s) => {
    const n = Number(s.length) || 0;
    if (!n) return;
    h += '<tr><th colspan="6">' + esc(L('qa_section')) + ' ' + esc(s.title) + '</th></tr>';
    form.items.slice(i, i + n).forEach((it, k) => { h += itemRow(it, i + k, dis); });
    i += n;
    h += '<tr><td colspan="6">' + esc(s.sum) + ' / ' + esc(s.weight) + ' = ' + esc(s.average) + '</td></tr>';
  });
  return h + '</table>';
}

function comments() {
  return '<h3>' + esc(L('qa_comments')) + '</h3><table border="1" cellspacing="0" cellpadding="3">'
    + form.comments.map((c) => '<tr><td>' + esc(c.timestamp) + '</td><td>' + esc(c.user) + '</td><td>' + esc(c.itemId) + '</td><td>'
      + esc(c.comment) + '</td><td>' + btn('uncomment', L('edit_record_delete'), c.commentId) + '</td></tr>').join('') + '</table>'
    + '<p><select data-qa="on"><option value="">' + esc(L('qagrader_callid')) + '</option>'
    + form.items.map((it) => '<option>' + esc(it.code) + '</option>').join('') + '</select> <textarea data-qa="text" rows="2" cols="50">'
    + '</textarea> ' + btn('comment', L('qa_add_comment')) + btn('uncommentall', L('qa_delete_all_comments')) + '</p>';
}

function render() {
  const el = box.querySelector('[data-qa=form]');
  if (!form) { el.innerHTML = esc(L('qa_frm_noformavailable')); return; }
  const editable = !form.isCompiled || form.isEditing;
  const info = { [L('qa_grader_col_agent')]: form.decodedAgent || form.agent, [L('qa_grader_col_queue')]: form.decodedQueue || form.queue,
    [L('qa_grader_col_caller')]: form.caller, [L('qa_grader_col_datetime')]: when(form.callTst),
    [L('qagrader_outcome')]: form.decodedStatusCode || form.statusCode, [L('qagrader_callid')]: form.callId };
  if (form.isCompiled) Object.assign(info, { [L('qa_gtype_grader')]: form.trackedBy, [L('qa_report_header_timestamp')]: when(form.trackDate) });
  el.innerHTML = qmTable([info]) + '<p>' + esc(L('qa_form')) + ' <select data-qa="pick">'
    + forms.map((f, i) => '<option value="' + i + '"' + (f === form ? ' selected' : '') + '>' + esc(f.formName) + (f.isCompiled ? ' \u2713' : '')
      + '</option>').join('') + '</select></p>' + items(editable ? '' : ' disabled')
    + '<p>' + esc(L('qa_grader_col_score')) + ': ' + esc(form.totSum) + ' / ' + esc(form.totMaxSum) + ' &nbsp; ' + esc(L('qa_average')) + ': <b>'
    + esc(form.average) + '</b></p>' + qmTable(form.ratings, ['range', 'label', 'items']) + '<p>'
    + (editable ? btn('commit', L('edit_record_save')) : btn('edit', L('qa_gradeedit')) + btn('delete', L('edit_record_delete'))) + '</p>'
    + comments();
}

const actions = {
  // CommitQAForm saves under the form the session scored last, so this form is scored just before.
  commit: async () => { await update(); ok(await qmSvc('CommitQAForm', { form })); await load(form.formId); say('OK'); },
  edit: async () => { ok(await qmSvc('EditQaForm', { formDataId: form.formDataId })); await load(form.formId, form.formDataId); },
  delete: async () => {
    if (!confirm(L('edit_record_delete') + '?')) return;
    ok(await qmSvc('DeleteQaForm', { formDataId: form.formDataId }));
    await load(form.formId);
  },
  comment: async () => {
    const on = box.querySelector('[data-qa=on]').value;
    ok(await qmSvc('AddQaComment', { callId: form.callId, commentType: on ? 'COMMENT_ITEM' : 'COMMENT_CALL', formId: form.formId, itemId: on,
      comment: box.querySelector('[data-qa=text]').value }));
    await load(form.formId);
  },
  uncomment: async (id) => { ok(await qmSvc('DeleteQAComment', { callId: form.callId, commentIds: [id] })); await load(form.formId); },
  uncommentall: async () => {
    if (!confirm(L('qa_delete_all_comments') + '?')) return;
    ok(await qmSvc('DeleteQAComment', { callId: form.callId, deleteType: 'DELETE_ALL' }));
    await load(form.formId);
  },
};

// Opens the grading of a call in element (the #qa container on /qa.jsp).
function qaGrade(c, element) {
  call = c;
  box = element;
  box.innerHTML = '<div data-qa="msg" style="color:red"></div><div data-qa="form"></div>';
  box.onchange = (e) => {
    const t = e.target;
    if (t.dataset.qa === 'pick') { form = forms[t.value]; render(); return; }
    const tr = t.closest('[data-item]');
    if (!tr) return;
    const it = form.items[tr.dataset.item];
    if (t.dataset.qa === 'na') it.na = t.checked; else it.value = t.value;
    run(update);
  };
  box.onclick = (e) => {
    const b = e.target.closest('[data-act]');
    if (b) run(() => actions[b.dataset.act](b.dataset.id));
  };
  run(() => load(call.formId, call.qaFormDataId));
}
window.qaGrade = qaGrade;

const qa = document.getElementById('qa');
if (qa) {
  const env = window.EnvironmentSetup || {};
  qaGrade({ callId: env.uniqueIdWithServerInfo, agent: env.agent, tstEnter: env.callTst, queue: env.queue, caller: env.caller,
    statusCode: env.statusCode, formId: env.formId, qaFormDataId: env.qaFormDataId }, qmContainer('qa'));
}
