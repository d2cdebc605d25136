// Stands in for the hotel's server, which can't be had: one process on one port (env PORT,
// default 8088) serving the app's REST API (api.js), the Socket.IO chat (chat.js), uploaded
// images, placeholder images and the payment pages. Data lives in memory, seeded from data.json.
// Start: node stubs/server/server.js
'use strict';
const http = require('http');
const zlib = require('zlib');
const crypto = require('crypto');
const express = require('express');
const { Server } = require('socket.io');
const s = require('./store');
const { router, handle, ok, userOrHotel, url } = require('./api');
const chat = require('./chat');

const app = express();
const server = http.createServer(app);
const io = new Server(server, { allowEIO3: true, cors: { origin: '*' } });
const staffReply = chat.attach(io);
const uploads = new Map(); // file name -> { type, data }
const MAX_UPLOAD = 5 * 1024 * 1024;

app.use(express.json({ limit: '12mb' }));
app.use(express.urlencoded({ extended: false }));
app.use((req, res, next) => {
  if (req.path !== '/favicon.ico') console.log(`${req.method} ${req.path}`);
  next();
});
app.use(router);

// ---- uploads (chat images) ----
router.post('/upload-file', handle((req) => {
  userOrHotel(req);
  const m = /^data:(image\/[\w+.-]+);base64,(.*)$/s.exec(String((req.body || {}).image || ''));
  if (!m) s.refuse('002', 'No image in the request');
  const data = Buffer.from(m[2], 'base64');
  if (data.length > MAX_UPLOAD) s.refuse('001', 'File Size too Large, Max 5 MB');
  const magicJpeg = data[0] === 0xff && data[1] === 0xd8;
  const name = crypto.randomBytes(8).toString('hex') + (magicJpeg ? '.jpg' : '.png');
  uploads.set(name, { type: magicJpeg ? 'image/jpeg' : m[1], data });
  return ok({ payload: { url: url(req, `uploads/${name}`) } });
}));
app.get('/uploads/:name', (req, res) => {
  const f = uploads.get(req.params.name);
  if (!f) return res.status(404).send('Not found');
  res.type(f.type).send(f.data);
});

// ---- placeholder images: one solid colour per name ----
const crcTable = Array.from({ length: 256 }, (_, n) => {
  let c = n;
  for (let k = 0; k < 8; k++) c = c & 1 ? 0xedb88320 ^ (c >>> 1) : c >>> 1;
  return c >>> 0;
});
const crc32 = (buf) => {
  let c = 0xffffffff;
  for (const b of buf) c = crcTable[(c ^ b) & 0xff] ^ (c >>> 8);
  return (c ^ 0xffffffff) >>> 0;
};
function solidPng(rgb, size = 32) {
  const chunk = (type, data) => {
    const len = Buffer.alloc(4);
    len.writeUInt32BE(data.length);
    const td = Buffer.concat([Buffer.from(type), data]);
    const crc = Buffer.alloc(4);
    crc.writeUInt32BE(crc32(td));
    return Buffer.concat([len, td, crc]);
  };
  const ihdr = Buffer.alloc(13);
  ihdr.writeUInt32BE(size, 0);
  ihdr.writeUInt32BE(size, 4);
  ihdr.set([8, 2, 0, 0, 0], 8);
  const row = Buffer.concat([Buffer.from([0]), Buffer.from(Array(size).fill(rgb).flat())]);
  const raw = Buffer.concat(Array(size).fill(row));
  return Buffer.concat([Buffer.from([137, 80, 78, 71, 13, 10, 26, 10]), chunk('IHDR', ihdr), chunk('IDAT', zlib.deflateSync(raw)), chunk('IEND', Buffer.alloc(0))]);
}
app.get('/img/:name', (req, res) => {
  const h = crypto.createHash('md5').update(req.params.name).digest();
  res.type('image/png').send(solidPng([64 + (h[0] % 160), 64 + (h[1] % 160), 64 + (h[2] % 160)]));
});

// ---- payment pages: they call the app's DipMobile.postMessage bridge; Pay marks the booking or order paid ----
const rupiah = (n) => 'Rp ' + Math.round(n).toLocaleString('id-ID');
const esc = (t) => String(t).replace(/[&<>"']/g, (c) => `&#${c.charCodeAt(0)};`);
const page = (title, inner) => `<!DOCTYPE html><html><head><meta charset="utf-8"><meta name="viewport" content="width=device-width,initial-scale=1">
<title>${esc(title)}</title><style>body{font-family:sans-serif;margin:16px;color:#222}button{display:block;width:100%;margin:8px 0;padding:12px;font-size:16px;border:0;border-radius:6px;background:#1e88e5;color:#fff}
button.plain{background:#e0e0e0;color:#222}.va{font-size:22px;font-weight:bold;letter-spacing:1px}.paid{color:#2e7d32;font-weight:bold}</style>
<script>function bridge(act, data) { var m = JSON.stringify({ act: act, data: data });
if (window.DipMobile) { DipMobile.postMessage(m); } else { document.getElementById('log').textContent = m; } }</script></head>
<body><h2>${esc(title)}</h2>${inner}<pre id="log"></pre></body></html>`;
const INSTRUCTIONS = {
  bniva: ['Open BNI Mobile Banking.', 'Choose Transfer, then Virtual Account Billing.', 'Enter the virtual account number and confirm the amount.'],
  banktransfer: ['Open your bank application.', 'Transfer the exact amount to the account number below.', 'Keep the receipt.'],
};
function paymentPage(req, p, method = 'bniva') {
  const what = p.kind === 'booking'
    ? `Booking ${s.bookings.find((b) => b.id === p.refs[0]).confirmationNumber}`
    : `Food order ${p.refs.join(', ')}`;
  const steps = (INSTRUCTIONS[method] || INSTRUCTIONS.bniva).map((t) => `<li>${esc(t)}</li>`).join('');
  const receipt = url(req, `img/receipt-${p.id}.png`);
  const other = url(req, `payment/paymentinstruction?method=${method === 'bniva' ? 'banktransfer' : 'bniva'}&lang=en&id=${p.id}`);
  return page(`Payment ${p.id}`, `<p>${esc(what)}</p><p>Total: <b>${rupiah(p.amount)}</b></p>
<p>Virtual account number</p><p class="va">${p.va}</p>
<button class="plain" onclick="bridge('copy', '${p.va}')">Copy number</button>
<ol>${steps}</ol>
<button class="plain" onclick="bridge('download', '${esc(receipt)}')">Download instructions</button>
<button class="plain" onclick="bridge('redirect', '${esc(other)}')">Other payment method</button>
${p.paid ? '<p class="paid">Paid. Thank you!</p>' : `<form method="post" action="/pay/${p.id}"><button type="submit">Pay ${rupiah(p.amount)}</button></form>`}`);
}
app.get('/pay/:id', (req, res) => {
  const p = s.payments.get(req.params.id);
  if (!p) return res.status(404).send(page('Payment not found', '<p>This payment does not exist.</p>'));
  res.send(paymentPage(req, p));
});
app.post('/pay/:id', (req, res) => {
  const p = s.pay(req.params.id);
  if (!p) return res.status(404).send(page('Payment not found', '<p>This payment does not exist.</p>'));
  console.log(`paid ${p.id}: ${p.kind} ${p.refs.join(', ')}`);
  res.send(paymentPage(req, p));
});
app.get('/payment/paymentinstruction', (req, res) => {
  const method = INSTRUCTIONS[req.query.method] ? req.query.method : 'bniva';
  const p = s.payments.get(String(req.query.id || ''));
  if (p) return res.send(paymentPage(req, p, method));
  const steps = INSTRUCTIONS[method].map((t) => `<li>${esc(t)}</li>`).join('');
  res.send(page(method === 'bniva' ? 'BNI Virtual Account' : 'Bank Transfer', `<ol>${steps}</ol>
<p>Account for transfers: <span class="va">8808000001</span></p><button class="plain" onclick="bridge('copy', '8808000001')">Copy number</button>`));
});

// ---- staff side and test hooks ----
app.post('/staff/reply', handle((req) => ok({ payload: staffReply(req.body || {}) })));
app.get('/staff/messages', (req, res) => res.json(s.chatOf(String(req.query.userId), String(req.query.hotelId))));
app.get('/test/otp', (req, res) => {
  const otp = s.otps.get(s.contactKey(req.query.to));
  res.status(otp ? 200 : 404).json({ otp: otp ? otp.code : null });
});
/** Expires the tokens of a user, or one token. */
app.post('/test/expire-token', (req, res) => {
  let n = 0;
  for (const [token, entry] of s.tokens) {
    if (entry.userId === (req.body || {}).userId || token === (req.body || {}).accessToken) {
      entry.expires = 0;
      n++;
    }
  }
  res.json({ expired: n });
});

/** Takes the hotel's room system (PMS) down or up: {"up": false}. */
app.post('/test/pms', (req, res) => {
  if ((req.body || {}).up === false) process.env.PMS_DOWN = '1';
  else delete process.env.PMS_DOWN;
  res.json({ up: !process.env.PMS_DOWN });
});

/** Closes or opens the hotels' chat: {"open": false} leaves the chat screen's hotel list empty. */
app.post('/test/chat', (req, res) => {
  if ((req.body || {}).open === false) process.env.CHAT_CLOSED = '1';
  else delete process.env.CHAT_CLOSED;
  res.json({ open: !process.env.CHAT_CLOSED });
});

app.use((req, res) => res.status(404).json({ status: { statusCode: '404', statusDesc: `No such call: ${req.method} ${req.path}` }, message: 'Not found' }));

const port = Number(process.env.PORT || 8088);
server.listen(port, () => console.log(`listening on ${port}`));
