// Stands in for the hotel's server (see server.js): the in-memory data, seeded from data.json,
// and the rules that work on it: users, OTPs, tokens, availability, prices, bookings, orders, chat.
'use strict';
const crypto = require('crypto');
const seed = require('./data.json');

const DAY = 86400000;
const TOKEN_TTL_MINUTES = Number(process.env.TOKEN_TTL_MINUTES || 1440);
const OTP_TTL_MINUTES = 5;

const pad = (n) => String(n).padStart(2, '0');
const dateOf = (ms) => new Date(ms).toISOString().slice(0, 10);
const today = () => dateOf(Date.now());
const dayOffset = (days) => dateOf(Date.now() + days * DAY);
const timestamp = (ms = Date.now()) => new Date(ms).toISOString().slice(0, 19).replace('T', ' ');
const parseDate = (s) => (/^\d{4}-\d{2}-\d{2}$/.test(String(s || '').trim()) ? Date.parse(String(s).trim() + 'T00:00:00Z') : NaN);
const nightsBetween = (start, end) => Math.round((parseDate(end) - parseDate(start)) / DAY);
const toInt = (v, dflt) => (Number.isFinite(parseInt(v, 10)) ? parseInt(v, 10) : dflt);
const blank = (v) => v === undefined || v === null || String(v).trim() === '' || String(v).trim() === '-';

/** A refusal: the status code and text the app shows, and the HTTP code. */
class Refusal extends Error {
  constructor(statusCode, statusDesc, http = 200) {
    super(statusDesc);
    this.statusCode = statusCode;
    this.http = http;
  }
}
const refuse = (code, desc, http) => { throw new Refusal(code, desc, http); };

const hotels = seed.hotels;
const users = seed.users.map(({ pastBookings, ...u }) => ({
  ...u, statusEmail: u.email ? 'verified' : 'unverified', statusPhoneNumber: u.phoneNumber ? 'verified' : 'unverified',
}));
const bookings = [];
const orders = [];
const payments = new Map(); // payment id -> { id, kind: 'booking'|'order', refs, amount, method, paid }
const notifications = seed.notifications.map((n) => ({ ...n, status: 'default', created: timestamp() }));
const tokens = new Map(); // token -> { userId, expires }
const otps = new Map(); // normalized phone or email -> { code, expires, verified }
const registrations = new Map(); // normalized phone -> { fullName, email, address } waiting for OTP / create
const chats = new Map(); // userId|hotelId -> [{ sender, content, tipe, dtm, fromStaff, read }]
const counters = { user: 100, booking: 1000, order: 0, payment: 0 };

// ---- hotels and their data ----
const hotelById = (id) => hotels.find((h) => h.hotelId === String(id));
const hotelByApiKey = (key) => hotels.find((h) => h.apiKey === String(key || '').trim());
const hotelByChatToken = (token) => hotels.find((h) => h.accessToken === String(token || '').trim());
const hotelOfRoom = (roomId) => hotels.find((h) => h.rooms.some((r) => r.roomId === String(roomId).trim()));
const roomById = (hotel, roomId) => hotel.rooms.find((r) => r.roomId === String(roomId).trim());
const roomTitle = (room) => `${room.name} - ${room.bed}`;
const activeBetween = (item) => dayOffset(item.startDay) <= today() && today() <= dayOffset(item.endDay);
const restaurant = (hotel, code) => hotel.restaurants.find((r) => r.code === String(code));

// ---- users, OTPs and tokens ----
const normalizePhone = (p) => String(p || '').replace(/[\s-]/g, '').replace(/^\+62/, '0').replace(/^62/, '0');
const isEmail = (s) => /^[^@\s]+@[^@\s]+\.[^@\s]+$/.test(String(s || '').trim());
const isPhone = (s) => /^0\d{8,13}$/.test(normalizePhone(s));
const contactKey = (s) => (isEmail(s) ? String(s).trim().toLowerCase() : normalizePhone(s));
const userById = (id) => users.find((u) => u.userId === String(id));
function userByContact(emailOrTelp) {
  const key = contactKey(emailOrTelp);
  if (!key) return undefined;
  return users.find((u) => (u.email && u.email.toLowerCase() === key) || (u.phoneNumber && normalizePhone(u.phoneNumber) === key));
}

function sendOtp(target) {
  const code = String(crypto.randomInt(0, 1000000)).padStart(6, '0');
  otps.set(contactKey(target), { code, expires: Date.now() + OTP_TTL_MINUTES * 60000, verified: false });
  console.log(`OTP for ${String(target).trim()}: ${code}`);
  return code;
}

/** Checks the OTP last sent to target; a wrong or expired code is refused. */
function checkOtp(target, code) {
  const otp = otps.get(contactKey(target));
  if (!otp || otp.code !== String(code || '').trim()) refuse('002', 'Invalid OTP code');
  if (otp.expires < Date.now()) refuse('003', 'The OTP code has expired, please request a new one');
  otp.verified = true;
  return otp;
}

/** Checks the OTP and uses it up. */
function useOtp(target, code) {
  checkOtp(target, code);
  otps.delete(contactKey(target));
}

function issueToken(user) {
  const token = crypto.randomBytes(24).toString('hex');
  const expires = Date.now() + TOKEN_TTL_MINUTES * 60000;
  tokens.set(token, { userId: user.userId, expires });
  return { status: { statusCode: '000', statusDesc: 'Success' }, userId: user.userId, accessToken: token, expired: timestamp(expires) };
}

/** The user of a token ("Bearer " is dropped); 401 for an unknown or expired one. */
function userOfToken(raw) {
  const token = String(raw || '').replace(/^Bearer\s+/i, '').trim();
  const entry = tokens.get(token);
  if (!entry) refuse('401', 'Invalid access token, please sign in', 401);
  if (entry.expires < Date.now()) refuse('401', 'Your session has expired, please sign in again', 401);
  return userById(entry.userId);
}

function createUser(fields) {
  const user = {
    userId: 'U' + ++counters.user, name: fields.name || '', email: fields.email || '', phoneNumber: fields.phoneNumber || '',
    password: fields.password || null, address: fields.address || '', birthdayPlace: '', birthdayDate: '', point: 0,
    statusEmail: fields.statusEmail || 'unverified', statusPhoneNumber: fields.phoneNumber ? 'verified' : 'unverified',
  };
  users.push(user);
  notify(user.userId, 'Welcome', `Welcome to Mra Hotels, ${user.name || 'guest'}.`);
  return user;
}

// A field never set is answered as the text "null", as the app reads it ("It's empty"); a JSON null
// would be dropped when the app stores the profile.
const unset = (v) => v || 'null';
const profileOf = (u) => ({
  userId: u.userId, name: unset(u.name), email: unset(u.email), statusEmail: u.statusEmail, phoneNumber: unset(u.phoneNumber),
  statusPhoneNumber: u.statusPhoneNumber, address: unset(u.address), birthdayPlace: unset(u.birthdayPlace), birthdayDate: unset(u.birthdayDate),
});

function notify(userId, title, message) {
  notifications.push({ userId, title, message, status: 'default', created: timestamp() });
}

// ---- rooms: availability and prices ----
/** Rooms of roomId taken on some night of [start, end) by bookings still holding them. */
function roomsTaken(roomId, start, end, exceptId) {
  let most = 0;
  for (let d = parseDate(start); d < parseDate(end); d += DAY) {
    const night = dateOf(d);
    const used = bookings
      .filter((b) => b.id !== exceptId && b.roomId === roomId && holdsRoom(b) && b.startDate <= night && night < b.endDate)
      .reduce((sum, b) => sum + b.rooms, 0);
    most = Math.max(most, used);
  }
  return most;
}
const holdsRoom = (b) => b.state !== 'CANCELED' && !(b.state === 'BOOKED' && b.endDate <= today());
const roomsFree = (room, start, end) => room.roomNumbers.length - roomsTaken(room.roomId, start, end);

/** The nights of a stay; refused unless it starts today or later and has guests and rooms. */
function checkDates({ startDate, endDate, guest, totalRoom }) {
  const nights = nightsBetween(startDate, endDate);
  if (!(nights >= 1) || startDate < today()) refuse('002', 'Please choose a check-in date from today and a check-out date after it');
  if (!(totalRoom >= 1) || !(guest >= 1)) refuse('002', 'Please choose at least one guest and one room');
  return nights;
}

function checkStay(room, { startDate, endDate, guest, totalRoom }) {
  const nights = checkDates({ startDate, endDate, guest, totalRoom });
  if (guest > room.capacity * totalRoom) refuse('002', `At most ${room.capacity} guests per room`);
  return nights;
}

/** The vouchers of the codes for this room, refused when unknown or not combinable. */
function roomVouchers(hotel, room, codes) {
  const wanted = [...new Set((codes || []).filter((c) => !blank(c)).map((c) => String(c).trim().toUpperCase()))];
  const vouchers = wanted.map((code) => {
    const v = hotel.roomVouchers.find((x) => x.discCode === code);
    if (!v || (v.promoRooms && !v.promoRooms.includes(room.roomId))) refuse('003', `Voucher ${code} is not valid for this room`);
    return v;
  });
  if (vouchers.length > 2) refuse('004', 'At most two vouchers can be used');
  if (vouchers.length === 2 && !(vouchers[0].canBeCombine === vouchers[1].discType || vouchers[1].canBeCombine === vouchers[0].discType)) {
    refuse('004', `Vouchers ${vouchers[0].discCode} and ${vouchers[1].discCode} cannot be combined`);
  }
  return vouchers;
}

const withServiceAndTax = (hotel, amount) => {
  const service = Math.round((amount * hotel.service) / 100);
  const tax = Math.round(((amount + service) * hotel.tax) / 100);
  return { service, tax, total: amount + service + tax };
};

/** Prices a stay: nights x rooms x package price, less vouchers, plus service and tax. */
function quoteStay(hotel, room, stay, codes) {
  const nights = checkStay(room, stay);
  const free = roomsFree(room, stay.startDate, stay.endDate);
  if (free < stay.totalRoom) refuse('005', free > 0 ? `Only ${free} room(s) left for these dates` : 'No rooms left for these dates');
  const pkg = room.packages.find((p) => p.paketId === String(stay.paketId || '').trim()) || room.packages[0];
  const base = pkg.price * nights * stay.totalRoom;
  const vouchers = roomVouchers(hotel, room, codes);
  const discounts = vouchers.map((v) => ({ ...v, amount: v.discType === '%' ? Math.round((base * v.value) / 100) : v.value }));
  const disc = Math.min(base, discounts.reduce((s, d) => s + d.amount, 0));
  const before = withServiceAndTax(hotel, base);
  const after = withServiceAndTax(hotel, base - disc);
  const charges = [{ description: `${roomTitle(room)}, ${pkg.packageName}: ${nights} night(s) x ${stay.totalRoom} room(s)`, amount: base }]
    .concat(discounts.map((d) => ({ description: `Voucher ${d.discCode}`, amount: -d.amount })))
    .concat([{ description: `Service ${hotel.service}%`, amount: after.service }, { description: `Tax ${hotel.tax}%`, amount: after.tax }]);
  return { nights, free, pkg, base, discounts, totalSoc: before.total, totalSocAfterDisc: after.total, charges };
}

/** A room's own promotion, the first promo voucher naming it. */
const roomPromo = (hotel, room) => hotel.roomVouchers.find((v) => v.promoRooms && v.promoRooms.includes(room.roomId));

// ---- bookings ----
function tripType(b) {
  if (b.state === 'CANCELED') return 'CANCELED';
  if (b.state === 'CHECKED_IN') return b.endDate < today() ? 'COMPLETED' : 'ONGOING';
  if (b.endDate <= today()) return b.paid ? 'NO SHOW' : 'EXPIRED';
  return 'UPCOMING';
}

function createBooking(user, hotel, room, stay, codes, guestInfo, extrasWanted) {
  const q = quoteStay(hotel, room, stay, codes);
  const extras = (extrasWanted || []).filter((e) => toInt(e.qtyEkstra, 0) > 0).map((e) => {
    const x = hotel.extras.find((y) => y.id === String(e.idEkstra));
    if (!x) refuse('006', `Extra ${e.idEkstra} is not offered by this hotel`);
    const qty = toInt(e.qtyEkstra, 0);
    if (qty > x.maxQtyEkstra) refuse('006', `At most ${x.maxQtyEkstra} x ${x.namaEkstra}`);
    return { id: x.id, name: x.namaEkstra, qty, amount: x.hargaEkstra * qty };
  });
  const id = String(++counters.booking);
  const booking = {
    id, confirmationNumber: 'MRA-' + id, userId: user.userId, hotelId: hotel.hotelId, roomId: room.roomId, paketId: q.pkg.paketId,
    startDate: stay.startDate, endDate: stay.endDate, nights: q.nights, rooms: stay.totalRoom, guests: stay.guest,
    name: guestInfo.name || user.name, email: guestInfo.email || user.email, phoneNumber: guestInfo.phoneNumber || user.phoneNumber,
    address: guestInfo.address || user.address, vouchers: q.discounts.map((d) => d.discCode), extras,
    charges: q.charges.concat(extras.map((e) => ({ description: `${e.name} x ${e.qty}`, amount: e.amount }))),
    totalPrice: q.totalSocAfterDisc + extras.reduce((s, e) => s + e.amount, 0),
    state: 'BOOKED', paid: false, roomNumber: null, usedBreakfast: 0, created: timestamp(),
  };
  bookings.push(booking);
  booking.paymentId = createPayment('booking', [id], booking.totalPrice);
  notify(user.userId, 'Booking created', `Booking ${booking.confirmationNumber} at ${hotel.hotelName} is waiting for payment.`);
  return booking;
}

function checkIn(user, id) {
  const b = bookings.find((x) => x.id === String(id).trim() && x.userId === user.userId);
  if (!b) refuse('002', 'Booking not found');
  if (tripType(b) !== 'UPCOMING') refuse('004', `This booking cannot be checked in (${tripType(b).toLowerCase()})`);
  if (!b.paid) refuse('003', 'Please pay for this booking before checking in');
  const room = roomById(hotelById(b.hotelId), b.roomId);
  const busy = bookings.filter((x) => x.state === 'CHECKED_IN' && tripType(x) === 'ONGOING').map((x) => x.roomNumber);
  const number = room.roomNumbers.find((n) => !busy.includes(n));
  if (!number) refuse('005', 'No room is ready yet, please ask the front desk');
  b.state = 'CHECKED_IN';
  b.roomNumber = number;
  notify(user.userId, 'Checked in', `Welcome! Your room number is ${number}.`);
  return b;
}

// ---- food orders ----
function menuItem(resto, id) {
  for (const s of resto.sections) for (const c of s.categories) for (const i of c.items) if (i.id === String(id)) return i;
  return undefined;
}

/** Prices the carts of one order request; a nominal voucher is shared out by subtotal. */
function createOrders(user, carts, paymentType) {
  const priced = carts.map((cart) => {
    const hotel = hotelById(cart.hotelId);
    if (!hotel) refuse('002', 'Unknown hotel', 400);
    const stay = bookings.find((b) => b.id === String(cart.id) && b.userId === user.userId && tripType(b) === 'ONGOING');
    if (!stay) refuse('002', 'Food can be ordered only to a room you are staying in', 400);
    const data = cart.data || {};
    const resto = restaurant(hotel, data.kodeResto);
    if (!resto) refuse('002', 'Unknown restaurant', 400);
    const lines = (data.items || []).filter((l) => toInt(l.quantity, 0) > 0).map((l) => {
      const item = menuItem(resto, l.id);
      if (!item) refuse('002', `Item ${l.name || l.id} is not on the menu`, 400);
      if (!item.available) refuse('002', `${item.name} is not available now`, 400);
      const qty = toInt(l.quantity, 0);
      const amount = item.price * qty;
      const service = (amount * item.service) / 100;
      return { item, qty, amount, service, tax: ((amount + service) * item.tax) / 100, note: l.specifications };
    });
    if (!lines.length) refuse('002', 'The order has no items', 400);
    const subtotal = lines.reduce((s, l) => s + l.amount, 0);
    return { hotel, stay, data, resto, lines, subtotal, code: data.price && typeof data.price === 'object' ? data.price.voucherCode : undefined };
  });
  const code = priced.map((p) => p.code).find((c) => !blank(c));
  let voucher;
  if (code) {
    voucher = priced[0].hotel.restoVouchers.find((v) => v.id === String(code).trim().toUpperCase());
    if (!voucher) refuse('003', `Voucher ${code} is not valid`, 400);
  }
  const allSubtotal = priced.reduce((s, p) => s + p.subtotal, 0);
  const made = priced.map((p) => {
    const disc = !voucher ? 0 : voucher.jenisHarga === '%' ? (p.subtotal * voucher.harga) / 100 : Math.min(p.subtotal, (voucher.harga * p.subtotal) / allSubtotal);
    const share = p.subtotal ? (p.subtotal - disc) / p.subtotal : 0;
    const totalService = p.lines.reduce((s, l) => s + l.service, 0) * share;
    const totalTax = p.lines.reduce((s, l) => s + l.tax, 0) * share;
    const order = {
      kodeOrder: 'ORD-' + String(++counters.order).padStart(4, '0'), userId: user.userId, hotelId: p.hotel.hotelId, bookingId: p.stay.id,
      roomNumber: p.stay.roomNumber, kodeResto: p.resto.code, restoName: p.resto.name, deliveryLocation: p.data.deliveryLocation || '',
      items: p.lines.map((l) => ({ id: l.item.id, name: l.item.name, qty: l.qty, price: l.item.price, note: l.note })),
      subtotal: p.subtotal, voucher: Math.round(disc), voucherCode: voucher ? voucher.id : null,
      totalService: Math.round(totalService), totalTax: Math.round(totalTax), paymentType: paymentType || 'bank transfer',
      status: 'pending', created: timestamp(),
    };
    order.total = order.subtotal - order.voucher + order.totalService + order.totalTax;
    orders.push(order);
    return order;
  });
  const paymentId = createPayment('order', made.map((o) => o.kodeOrder), made.reduce((s, o) => s + o.total, 0));
  made.forEach((o) => { o.paymentId = paymentId; });
  notify(user.userId, 'Order received', `Your order ${made.map((o) => o.kodeOrder).join(', ')} is waiting for payment.`);
  return { orders: made, paymentId };
}

// ---- payments ----
function createPayment(kind, refs, amount) {
  const id = 'PAY' + ++counters.payment;
  payments.set(id, { id, kind, refs, amount, va: '8808' + String(Date.now()).slice(-8), paid: false });
  return id;
}

function pay(paymentId) {
  const p = payments.get(paymentId);
  if (!p) return undefined;
  if (!p.paid) {
    p.paid = true;
    const userId = p.kind === 'booking' ? bookings.find((b) => b.id === p.refs[0]).userId : orders.find((o) => o.kodeOrder === p.refs[0]).userId;
    for (const ref of p.refs) {
      if (p.kind === 'booking') {
        const b = bookings.find((x) => x.id === ref);
        b.paid = true;
        const points = Math.floor(b.totalPrice / 10000);
        userById(userId).point += points;
        notify(userId, 'Payment received', `Booking ${b.confirmationNumber} is paid. You earned ${points} points.`);
      } else {
        orders.find((o) => o.kodeOrder === ref).status = 'paid';
        notify(userId, 'Payment received', `Order ${ref} is paid and being prepared.`);
      }
    }
  }
  return p;
}

// ---- chat ----
const chatOf = (userId, hotelId) => {
  const key = `${userId}|${hotelId}`;
  if (!chats.has(key)) chats.set(key, []);
  return chats.get(key);
};
const chatTime = () => { const d = new Date(); return `${dateOf(d)} ${pad(d.getUTCHours())}:${pad(d.getUTCMinutes())}`; };
function addMessage(userId, hotelId, sender, content, tipe, fromStaff) {
  const msg = { sender, content: String(content), tipe: tipe === 'image' ? 'image' : 'chat', dtm: chatTime(), fromStaff, read: !fromStaff };
  chatOf(userId, hotelId).push(msg);
  return msg;
}
/** Unread hotel replies to the user, at one hotel or at all of them. */
function unreadCount(userId, hotelId) {
  let n = 0;
  for (const [key, list] of chats) {
    const [u, h] = key.split('|');
    if (u === String(userId) && (!hotelId || h === hotelId)) n += list.filter((m) => !m.read).length;
  }
  return n;
}

// ---- seed: the past stays of the seeded users ----
for (const u of seed.users) {
  for (const p of u.pastBookings) {
    const hotel = hotelById(p.hotelId);
    const room = roomById(hotel, p.roomId);
    const pkg = room.packages.find((x) => x.paketId === p.paketId);
    const nights = p.endDay - p.startDay;
    const { total } = withServiceAndTax(hotel, pkg.price * nights);
    const id = String(++counters.booking);
    bookings.push({
      id, confirmationNumber: 'MRA-' + id, userId: u.userId, hotelId: hotel.hotelId, roomId: room.roomId, paketId: pkg.paketId,
      startDate: dayOffset(p.startDay), endDate: dayOffset(p.endDay), nights, rooms: 1, guests: 2, name: u.name, email: u.email,
      phoneNumber: u.phoneNumber, address: u.address, vouchers: [], extras: [],
      charges: [{ description: `${roomTitle(room)}, ${pkg.packageName}: ${nights} night(s) x 1 room(s)`, amount: total }],
      totalPrice: total, state: 'CHECKED_IN', paid: true, roomNumber: p.roomNumber, usedBreakfast: nights, created: timestamp(),
    });
  }
}

module.exports = {
  Refusal, refuse, hotels, bookings, orders, payments, notifications, registrations, seed,
  today, dayOffset, toInt, blank, isEmail, isPhone, normalizePhone, contactKey,
  hotelById, hotelByApiKey, hotelByChatToken, hotelOfRoom, roomById, roomTitle, activeBetween, restaurant, roomPromo,
  userById, userByContact, sendOtp, checkOtp, useOtp, otps, issueToken, tokens, userOfToken, createUser, profileOf,
  checkDates, quoteStay, tripType, createBooking, checkIn, createOrders, pay, chatOf, addMessage, unreadCount,
};
