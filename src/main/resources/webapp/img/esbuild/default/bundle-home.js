// Home page (/homepage.jsp): the system notification, the user's link boxes (EnvironmentSetup.infoBoxes,
// refreshed and searched through GetInfoBoxesFor), each link opening its verb; boxes are added from the
// available ones, moved and removed, and the list saved through SaveInfoBoxData; then the administration boxes.
const W = window;
const cfg = W.EnvironmentSetup || {};
const L = W.qmLabel;
let shown = cfg.infoBoxes || [];
let admin = cfg.administrationInfoBoxes || [];

// A QMVERB link runs its verb with parm2 as parameter; a report link opens parm1.do?parm2; a URL link is parm1.
function linkHtml(l) {
  if (l.type === 'QMVERB') return '<a href="" data-verb="' + W.qmEsc(l.parm1) + '" data-param="' + W.qmEsc(l.parm2 || '') + '">' + W.qmEsc(l.text) + '</a>';
  const href = l.type === 'URL' ? l.parm1 : './' + l.parm1 + '.do' + (l.parm2 ? '?' + l.parm2 : '');
  return '<a href="' + W.qmEsc(href) + '">' + W.qmEsc(l.text) + '</a>';
}

function boxHtml(b, i, editable) {
  const url = b.destination && b.destination.url;
  return '<div class="qm-infobox" style="display:' + (b.hidden ? 'none' : '') + '"><h3>'
    + (url ? '<a href="' + W.qmEsc(url) + '">' + W.qmEsc(b.title) + '</a>' : W.qmEsc(b.title)) + '</h3>'
    + '<div>' + W.qmEsc(b.subtitle) + '</div>'
    + (b.links || []).map((l) => '<div>' + linkHtml(l) + '</div>').join('')
    + (editable ? '<button type="button" data-up="' + i + '">&uarr;</button><button type="button" data-down="' + i + '">&darr;</button>'
      + '<button type="button" data-remove="' + i + '">' + L('home_remove') + '</button>' : '') + '</div>';
}

function render(home) {
  const ids = shown.map((b) => b.id);
  const addable = (cfg.availableInfoBoxes || []).filter((b) => !ids.includes(b.id));
  home.innerHTML = (cfg.showSystemNotification ? '<p id="home-notification">' + L('notification_' + cfg.updateType) + '</p>' : '')
    + '<p><input id="home-query" value="' + W.qmEsc(home.dataset.query || '') + '"> <button type="button" id="home-search">' + L('home_search') + '</button></p>'
    + '<p id="home-answer"></p>'
    + shown.map((b, i) => boxHtml(b, i, true)).join('')
    + '<p><select id="home-add-box">' + addable.map((b) => '<option value="' + W.qmEsc(b.id) + '">' + W.qmEsc(b.title) + '</option>').join('')
    + '</select> <button type="button" id="home-add">' + L('home_add') + '</button></p>'
    + admin.map((b, i) => boxHtml(b, i, false)).join('');
}

// Reloads the grid and the administration boxes as the server now has them, filtered by the search text.
async function loadGrid(home) {
  home.dataset.query = (document.getElementById('home-query') || {}).value || '';
  try {
    const [r, a] = await Promise.all(['INFOBOX_GRID', 'ADMIN_MENU'].map((location) => W.qmSvc('GetInfoBoxesFor', { location, query: home.dataset.query })));
    [r, a].forEach((x) => { if (x.status !== 'OK') throw new Error(x.status + ' ' + x.message); });
    shown = r.infoBoxes;
    admin = a.infoBoxes;
    render(home);
  } catch (e) { document.getElementById('home-answer').textContent = e.message; }
}

async function save(home, ids) {
  try {
    const r = await W.qmSvc('SaveInfoBoxData', { infoBoxData: ids.join(',') });
    if (r.status !== 'OK') throw new Error(r.status + ' ' + r.message);
    await loadGrid(home);
    document.getElementById('home-answer').textContent = r.message;
  } catch (e) { document.getElementById('home-answer').textContent = e.message; }
}

function onClick(home, e) {
  const t = e.target.closest('button');
  if (!t) return;
  const ids = shown.map((b) => b.id);
  const d = t.dataset;
  if (t.id === 'home-search') return loadGrid(home);
  if (t.id === 'home-add') ids.push(document.getElementById('home-add-box').value);
  else if (d.remove) ids.splice(Number(d.remove), 1);
  else if (d.up && Number(d.up) > 0) ids.splice(Number(d.up) - 1, 0, ids.splice(Number(d.up), 1)[0]);
  else if (d.down && Number(d.down) < ids.length - 1) ids.splice(Number(d.down) + 1, 0, ids.splice(Number(d.down), 1)[0]);
  else return;
  save(home, ids.filter(Boolean));
}

const home = W.qmContainer('homepage');
if (home) {
  render(home);
  home.addEventListener('click', (e) => onClick(home, e));
  home.addEventListener('keydown', (e) => { if (e.key === 'Enter' && e.target.id === 'home-query') { e.preventDefault(); loadGrid(home); } });
}
