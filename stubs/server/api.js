// Stands in for the hotel's server (see server.js): the REST calls of the app's ApiService, at
// their paths, answering in the JSON shapes of the app's model classes.
'use strict';
const express = require('express');
const s = require('./store');

const router = express.Router();
const SUCCESS = { statusCode: '000', statusDesc: 'Success' };
const base = (req) => process.env.PUBLIC_URL || `${req.protocol}://${req.get('host')}/`;
const url = (req, path) => (path ? base(req) + path : path);

/** Runs a handler; a Refusal becomes its status code, with the message where each caller reads it. */
const handle = (fn) => (req, res) => {
  try {
    const reply = fn(req, res);
    if (reply !== undefined) res.json(reply);
  } catch (e) {
    if (!(e instanceof s.Refusal)) throw e;
    res.status(e.http).json({ status: { statusCode: e.statusCode, statusDesc: e.message }, message: e.message, listErrorsDto: [{ message: e.message }] });
  }
};
const ok = (fields) => ({ status: SUCCESS, ...fields });
const body = (req) => req.body || {};
const payload = (req) => body(req).payload || {};
const userOf = (req) => s.userOfToken(req.get('authorization') || req.get('accessToken'));
/** The token names a user, or (chat screen) a hotel. */
const userOrHotel = (req) => s.hotelByChatToken(req.get('accessToken')) || userOf(req);
const hotelOfKey = (req) => s.hotelByApiKey(req.get('apiKey')) || s.refuse('002', 'Unknown hotel API key');
const hotelOfId = (id, http) => s.hotelById(id) || s.refuse('002', 'Unknown hotel', http);
const hotelEntry = (h) => ({ hotelId: h.hotelId, hotelName: h.hotelName, apiKey: h.apiKey, accessToken: h.accessToken });
const dated = (req, p) => ({ id: p.id, judulPromo: p.judulPromo, gbrPromo: url(req, p.gbrPromo), tglMulaiPromo: s.dayOffset(p.startDay), tglAkhirPromo: s.dayOffset(p.endDay), deskripsiPromo: p.deskripsiPromo });

// ---- start, sign-in, registration, account, promotion, notifications ----
router.get('/mobile/config', handle((req) => {
  const hotel = s.hotelById(req.query.hotelId) || s.hotelById(s.seed.mobileConfigHotel);
  const c = { ...hotel.config };
  for (const k of ['splashScreen', 'homeBg', 'signInBanner', 'registerBg', 'otpBg', 'signupBgImg']) c[k] = url(req, c[k]);
  return ok({ payload: { hotelId: hotel.hotelId, ...c } });
}));

router.post('/signin/social', handle((req) => {
  const { email, name } = body(req);
  if (!s.isEmail(email)) s.refuse('002', 'The account gives no valid e-mail address', 400);
  const user = s.userByContact(email) || s.createUser({ name, email, statusEmail: 'verified' });
  return s.issueToken(user);
}));

router.post('/signin/password', handle((req) => {
  const { emailOrTelp, password } = body(req);
  const user = s.userByContact(emailOrTelp) || s.refuse('001', 'Phone Number or Email is not registered');
  if (!user.password) s.refuse('003', 'This account has no password yet, please sign in with an OTP');
  if (user.password !== password) s.refuse('002', 'Wrong password');
  return s.issueToken(user);
}));

router.post('/signin/otp', handle((req) => {
  const { emailOrTelp, otp } = body(req);
  const user = s.userByContact(emailOrTelp) || s.refuse('001', 'Phone Number or Email is not registered');
  s.useOtp(emailOrTelp, otp);
  return s.issueToken(user);
}));

router.post('/otp/send', handle((req) => {
  const { emailOrTelp } = body(req);
  if (!s.userByContact(emailOrTelp) && !s.registrations.has(s.contactKey(emailOrTelp))) s.refuse('001', 'Phone Number or Email is not registered');
  s.sendOtp(emailOrTelp);
  return ok({});
}));

router.post('/otp/verify', handle((req) => {
  const { emailOrTelp, otp } = body(req);
  s.checkOtp(emailOrTelp, otp);
  const user = s.userByContact(emailOrTelp);
  return ok({ userId: user ? user.userId : null });
}));

router.post('/password/reset', handle((req) => {
  const { userId, otp, newPassword, confirmPassword } = body(req);
  const user = s.userById(userId) || s.refuse('001', 'Account not found');
  const contacts = [user.phoneNumber, user.email].filter(Boolean);
  const target = contacts.find((c) => (s.otps.get(s.contactKey(c)) || {}).code === String(otp).trim()) || contacts[0];
  s.checkOtp(target, otp);
  if (!newPassword || String(newPassword).length < 6) s.refuse('004', 'The password needs at least 6 characters');
  if (newPassword !== confirmPassword) s.refuse('004', 'Password and Confirm Password do not match');
  s.useOtp(target, otp);
  user.password = newPassword;
  return ok({});
}));

router.post('/register/phone', handle((req) => {
  const { phoneNumber } = body(req);
  if (!s.isPhone(phoneNumber)) s.refuse('002', 'Please enter a valid phone number');
  if (s.userByContact(phoneNumber)) s.refuse('001', 'This phone number is already registered, please sign in');
  s.registrations.set(s.normalizePhone(phoneNumber), {});
  s.sendOtp(phoneNumber);
  return ok({});
}));

router.post('/register', handle((req) => {
  const { phoneNumber, name, email, password, confirmPassword } = body(req);
  const otp = s.otps.get(s.normalizePhone(phoneNumber));
  if (!s.registrations.has(s.normalizePhone(phoneNumber)) || !otp || !otp.verified) s.refuse('002', 'Please verify your phone number first');
  if (s.userByContact(phoneNumber)) s.refuse('001', 'This phone number is already registered, please sign in');
  if (!name) s.refuse('004', 'Full Name is Empty');
  if (!s.isEmail(email)) s.refuse('004', 'Please enter a valid e-mail address');
  if (s.userByContact(email)) s.refuse('001', 'This e-mail address is already registered');
  if (!password || String(password).length < 6) s.refuse('004', 'The password needs at least 6 characters');
  if (password !== confirmPassword) s.refuse('004', 'Password and Confirm Password do not match');
  s.registrations.delete(s.normalizePhone(phoneNumber));
  s.otps.delete(s.normalizePhone(phoneNumber));
  return s.issueToken(s.createUser({ phoneNumber, name, email, password }));
}));

router.get('/profile', handle((req) => s.profileOf(userOf(req))));

router.post('/profile/verify-password', handle((req) => {
  const user = userOf(req);
  if (!user.password || user.password !== payload(req).password) s.refuse('002', 'Wrong password');
  return ok({});
}));

router.post('/profile/update', handle((req) => {
  const user = userOf(req);
  const p = payload(req);
  for (const k of ['name', 'address', 'birthdayPlace', 'birthdayDate']) if (p[k] !== undefined && p[k] !== null) user[k] = String(p[k]);
  if (!user.name) s.refuse('004', 'Name is empty');
  return ok({});
}));

router.post('/profile/email', handle((req) => {
  const user = userOf(req);
  const { email } = payload(req);
  if (!s.isEmail(email)) s.refuse('002', 'Please enter a valid e-mail address');
  const other = s.userByContact(email);
  if (other && other !== user) s.refuse('001', 'This e-mail address is already used by another account');
  user.email = String(email).trim();
  user.statusEmail = 'unverified';
  console.log(`E-mail to ${user.email}: please confirm your new address`);
  return ok({});
}));

router.post('/profile/phone/otp', handle((req) => {
  const user = userOf(req);
  const { phoneNumber } = payload(req);
  if (!s.isPhone(phoneNumber)) s.refuse('002', 'Please enter a valid phone number');
  const other = s.userByContact(phoneNumber);
  if (other && other !== user) s.refuse('001', 'This phone number is already used by another account');
  s.sendOtp(phoneNumber);
  return ok({});
}));

router.post('/profile/phone/verify', handle((req) => {
  const user = userOf(req);
  const { phoneNumber, otp } = payload(req);
  s.useOtp(phoneNumber, otp);
  user.phoneNumber = s.normalizePhone(phoneNumber);
  user.statusPhoneNumber = 'verified';
  return ok({});
}));

router.post('/promotion/list', handle((req) => ok({ payload: hotelOfKey(req).promotions.filter(s.activeBetween).map((p) => dated(req, p)) })));

router.post('/promotion/exclusive-offer', handle((req) => ok({ payload: s.seed.exclusiveOffers.filter(s.activeBetween).map((p) => dated(req, p)) })));

/** The developer test list: the hotels' events as posts. */
router.get('/posts', (req, res) => res.json(s.hotels.flatMap((h) => h.events.map((e) => ({ title: e.namaEvent, body: `${h.hotelName}: ${e.deskripsi}` })))));

router.post('/notification/list', handle((req) => {
  const user = userOf(req);
  return s.notifications.filter((n) => n.userId === user.userId).reverse().map(({ title, message, status, created }) => ({ title, message, status, created }));
}));

// ---- booking ----
router.post(['/hotel/list', '/room/available'], handle((req) => {
  const list = payload(req).chat === 'true' && process.env.CHAT_CLOSED ? [] : s.hotels.map(hotelEntry);
  return req.path === '/hotel/list' ? ok({ payload: list }) : ok({ data: list });
}));

/** Room search: the rooms with enough free for the dates, guests and rooms asked. */
router.post('/room/search', handle((req) => {
  const hotel = hotelOfKey(req);
  const p = payload(req);
  const stay = { startDate: p.startDate, endDate: p.endDate, guest: s.toInt(p.guest, 1), totalRoom: s.toInt(p.totalRoom, 1) };
  s.checkDates(stay);
  const rooms = [];
  for (const room of hotel.rooms) {
    try {
      const q = s.quoteStay(hotel, room, stay, []);
      const promo = s.roomPromo(hotel, room);
      const cut = (price) => (!promo ? price : promo.discType === '%' ? Math.round(price * (1 - promo.value / 100)) : Math.max(0, price - promo.value));
      rooms.push({
        roomId: room.roomId, room: s.roomTitle(room), type: room.type, image: url(req, room.image), stock: q.free,
        price: q.pkg.price, priceAfterDisc: cut(q.pkg.price), discCode: promo ? promo.discCode : '-',
        typeDisc: promo ? promo.discType : '-', disc: promo ? String(promo.value) : '0', bigSale: !!(promo && promo.bigSale),
        paket: room.packages.map((k) => ({ id: k.paketId, paketId: k.paketId, packageName: k.packageName, category: k.category, breakfast: k.breakfast, price: k.price, priceAfterDisc: cut(k.price) })),
      });
    } catch (e) {
      if (!(e instanceof s.Refusal)) throw e; // too small or fully booked: not listed
    }
  }
  return ok({ payload: rooms });
}));

const stayOf = (p) => ({ startDate: String(p.startDate || '').trim(), endDate: String(p.endDate || '').trim(), guest: s.toInt(p.guest, 1), totalRoom: s.toInt(p.totalRoom, 1), paketId: p.paketId });
const codesOf = (p) => (p.voucher || []).map((v) => v.discCode);

router.post('/room/detail', handle((req) => {
  const hotel = hotelOfKey(req);
  const p = payload(req);
  const room = s.roomById(hotel, p.roomId || '') || s.refuse('002', 'Room not found');
  const stay = stayOf(p);
  const q = s.quoteStay(hotel, room, stay, codesOf(p));
  const disc = q.totalSoc - q.totalSocAfterDisc;
  const fmt = (d) => new Date(d + 'T00:00:00Z').toUTCString().slice(5, 16);
  return ok({ payload: { detailRoomAvailable: {
    room: s.roomTitle(room), image: url(req, room.image), kebijakanPembatalan: room.cancelPolicy, totalMalam: q.nights,
    totalSoc: q.totalSoc, totalSocAfterDisc: q.totalSocAfterDisc,
    stayInformation: `${fmt(stay.startDate)} - ${fmt(stay.endDate)}, ${q.nights} Night(s)`, guest: `${stay.guest} Guest`,
    totalRoom: stay.totalRoom, capacity: room.capacity, canBeCombine: q.discounts.length ? q.discounts[0].canBeCombine : '-',
    listVoucher: { totalDisc: String(disc), discList: q.discounts.map((d) => ({ discType: d.discType, value: d.amount, discCode: d.discCode, canBeCombine: d.canBeCombine })) },
    listImage: room.images.map((i) => ({ urlImg: url(req, i) })),
    bookingDetail: { roomId: room.roomId, price: q.pkg.price, room: s.roomTitle(room), dataSoc: `${q.nights} night(s) x ${stay.totalRoom} room(s)` },
    paket: { id: q.pkg.paketId, paketId: q.pkg.paketId, packageName: q.pkg.packageName, category: q.pkg.category, breakfast: q.pkg.breakfast, price: q.pkg.price, priceAfterDisc: q.pkg.price },
    facility: room.facilities.map((f) => ({ name: f.name, icon: url(req, f.icon) })),
    summaryOfCharges: q.charges,
  } } });
}));

router.post('/room/voucher', handle((req) => {
  const hotel = hotelOfKey(req);
  const room = s.roomById(hotel, payload(req).roomId || '') || s.refuse('002', 'Room not found');
  const list = hotel.roomVouchers.filter((v) => !v.promoRooms || v.promoRooms.includes(room.roomId));
  return ok({ payload: list.map((v) => ({ discCode: v.discCode, discType: v.discType, value: v.value, canBeCombine: v.canBeCombine })) });
}));

/** A booking, from the order summary (payload.booking, bookingDetail, ekstra) or from the room detail (payload.roomId...). */
router.post('/booking/create', handle((req) => {
  const user = userOf(req);
  const p = payload(req);
  const b = p.booking || {};
  const d = p.bookingDetail || {};
  const roomId = String(d.roomId || p.roomId || '').trim();
  const hotel = s.hotelOfRoom(roomId) || s.refuse('002', 'Room not found');
  const stay = stayOf({
    startDate: b.checkinDate || p.startDate, endDate: b.checkoutDate || p.endDate, guest: b.qtyPerson || p.guest,
    totalRoom: b.qtyRoom || p.totalRoom, paketId: d.paketId || p.paketId,
  });
  const guest = { name: b.orderName, email: b.orderEmail, phoneNumber: b.orderTelp, address: b.orderAddress };
  for (const k of Object.keys(guest)) if (s.blank(guest[k])) delete guest[k];
  const booking = s.createBooking(user, hotel, s.roomById(hotel, roomId), stay, codesOf(p), guest, p.ekstra);
  return ok({ payload: { id: booking.id, confirmationNumber: booking.confirmationNumber, webviewPayment: url(req, `pay/${booking.paymentId}`) } });
}));

router.get('/booking/extras', handle((req) => {
  const extras = hotelOfKey(req).extras;
  if (!extras.length) s.refuse('001', 'This hotel offers no extras');
  return ok({ payload: extras.map((x) => ({ ...x, idEkstra: x.id, gambarEkstra: url(req, x.gambarEkstra) })) });
}));

router.post('/member/point', handle((req) => {
  const user = userOf(req);
  return { name: user.name, point: user.point };
}));

router.post('/notification/total', handle((req) => {
  const user = s.userOfToken(body(req).accessToken);
  return { result: String(s.unreadCount(user.userId)) };
}));

router.post('/chat/check-user', handle((req) => {
  const user = s.userByContact(body(req).emailOrTelp) || s.refuse('001', 'Phone Number or Email is not registered', 404);
  return ok({ name: user.name, statusPassword: user.password ? 0 : 1 });
}));

router.post('/register/booking', handle((req) => {
  const { fullName, phoneNumber, email, address } = body(req);
  if (!s.isPhone(phoneNumber)) s.refuse('002', 'Please enter a valid phone number');
  if (s.userByContact(phoneNumber)) s.refuse('001', 'This phone number is already registered, please sign in');
  if (!s.blank(email) && !s.isEmail(email)) s.refuse('002', 'Please enter a valid e-mail address');
  s.registrations.set(s.normalizePhone(phoneNumber), { fullName, email, address });
  s.sendOtp(phoneNumber);
  return ok({});
}));

router.post('/register/booking/verify', handle((req) => {
  const { fullName, phoneNumber, email, address, otp } = body(req);
  if (!s.registrations.has(s.normalizePhone(phoneNumber))) s.refuse('002', 'Please ask for an OTP first');
  if (s.userByContact(phoneNumber)) s.refuse('001', 'This phone number is already registered, please sign in');
  s.useOtp(phoneNumber, otp);
  s.registrations.delete(s.normalizePhone(phoneNumber));
  const taken = !s.blank(email) && s.userByContact(email);
  return s.issueToken(s.createUser({ phoneNumber, name: fullName, email: taken ? '' : email, address }));
}));

// ---- in-stay services ----
const others = (list) => list.map((x) => ({ id: x.id, nama: x.nama || x.namaEvent, namaEvent: x.namaEvent || x.nama, deskripsi: x.deskripsi }));

router.get('/service/events', handle((req) => {
  const events = hotelOfKey(req).events;
  return ok({ payload: {
    onGoing: others(events.filter((e) => s.dayOffset(e.startDay) <= s.today() && s.today() <= s.dayOffset(e.endDay))),
    recently: others(events.filter((e) => s.dayOffset(e.endDay) < s.today())),
  } });
}));
router.get('/service/facilities', handle((req) => ok({ payload: others(hotelOfKey(req).facilities) })));
router.get('/service/recommendation', handle((req) => ok({ payload: others(hotelOfKey(req).places) })));
router.get('/service/wifi', handle((req) => ok({ payload: hotelOfKey(req).wifi })));

/** The stays going on now, each with its room and hotel. */
const ongoingStays = (user) => s.bookings.filter((b) => b.userId === user.userId && s.tripType(b) === 'ONGOING').map((b) => {
  const h = s.hotelById(b.hotelId);
  return { ...hotelEntry(h), id: b.id, roomId: b.roomId, roomNumber: b.roomNumber, roomCode: b.roomNumber, startDate: b.startDate, endDate: b.endDate };
});
router.post(['/service/rooms', '/service/ongoing'], handle((req) => ok({ payload: ongoingStays(userOf(req)) })));

router.get('/service/pms', handle(() => {
  if (process.env.PMS_DOWN) s.refuse('503', 'The hotel system is not reachable', 503);
  return ok({});
}));

router.post('/service/call-us', handle((req) => {
  userOf(req);
  return ok({ payload: { phoneNumber: hotelOfId(payload(req).hotelId).phoneNumber } });
}));

router.post('/my-request/list', handle((req) => {
  const user = userOf(req);
  const room = String(payload(req).roomNumber || '').replace(/^-$/, '').trim(); // "-": no room picked
  const stay = String(payload(req).id || '').trim(); // the activity hub names the stay (booking id)
  const mine = s.orders.filter((o) => o.userId === user.userId && (!room || o.roomNumber === room) && (!stay || o.bookingId === stay));
  return ok({ payload: mine.slice().reverse().map((o) => ({ kodeOrder: o.kodeOrder, namaResto: o.restoName, qty: o.items.reduce((n, i) => n + i.qty, 0), status: o.status })) });
}));

router.post('/my-request/detail', handle((req) => {
  const user = userOf(req);
  const o = s.orders.find((x) => x.kodeOrder === String(payload(req).kodeOrder || '').trim() && x.userId === user.userId) || s.refuse('001', 'Order not found');
  return ok({ payload: {
    roomNumber: o.roomNumber, restoName: o.restoName, status: o.status, paymentType: o.paymentType, subtotal: o.subtotal,
    voucher: o.voucher, totalService: o.totalService, totalTax: o.totalTax, total: o.total, urlPayNow: url(req, `pay/${o.paymentId}`),
    myRequest: o.items.map((i) => ({ namaItem: i.name, qty: i.qty, harga: i.price * i.qty })),
  } });
}));

// ---- trips ----
function tripView(req, b) {
  const h = s.hotelById(b.hotelId);
  const room = s.roomById(h, b.roomId);
  const pkg = room.packages.find((k) => k.paketId === b.paketId) || room.packages[0];
  return {
    ...hotelEntry(h), id: b.id, type: s.tripType(b), roomId: b.roomId, roomNumber: b.roomNumber, roomCode: b.roomNumber,
    roomName: room.name, bedCategory: room.bed, confirmationNumber: b.confirmationNumber, startDate: b.startDate, endDate: b.endDate,
    guest: b.guests, totalRoom: b.rooms, totalPrice: b.totalPrice, image: url(req, room.image), name: b.name, phoneNumber: b.phoneNumber,
    email: b.email, address: b.address, voucherBreakfast: pkg.breakfast ? `BF-${b.confirmationNumber}` : '', pax: pkg.breakfast ? b.guests : 0,
    usedBreakfast: b.usedBreakfast, paketId: b.paketId, webviewPayment: b.paid ? null : url(req, `pay/${b.paymentId}`),
    include: [{ name: pkg.packageName }].concat(b.extras.map((e) => ({ name: `${e.name} x ${e.qty}` }))),
    summaryOfCharges: b.charges,
    // the stay's folio: food orders add ("D"), their payments take off ("K")
    guestService: s.orders.filter((o) => o.bookingId === b.id).flatMap((o) => [{ type: 'D', serviceName: `${o.restoName} ${o.kodeOrder}`, pricePerUnit: o.total }]
      .concat(o.status === 'paid' ? [{ type: 'K', serviceName: `Payment ${o.kodeOrder}`, pricePerUnit: o.total }] : [])),
  };
}

router.post('/trips/active', handle((req) => {
  const user = userOf(req);
  const active = s.bookings.filter((b) => b.userId === user.userId && ['UPCOMING', 'ONGOING'].includes(s.tripType(b)));
  return ok({ payload: active.map((b) => tripView(req, b)) });
}));

router.post('/trips/history', handle((req) => {
  const user = userOf(req);
  const hotelId = s.hotelById(payload(req).hotelId) ? String(payload(req).hotelId) : null;
  const past = s.bookings.filter((b) => b.userId === user.userId && !['UPCOMING', 'ONGOING'].includes(s.tripType(b)) && (!hotelId || b.hotelId === hotelId));
  return ok({ payload: past.reverse().map((b) => tripView(req, b)) });
}));

router.post(['/trips/upcoming/detail', '/trips/ongoing/detail'], handle((req) => {
  const user = userOf(req);
  const b = s.bookings.find((x) => x.id === String(payload(req).id || '').trim() && x.userId === user.userId) || s.refuse('002', 'Booking not found');
  return ok({ payload: tripView(req, b) });
}));
router.post('/trips/check-in', handle((req) => ok({ payload: tripView(req, s.checkIn(userOf(req), payload(req).id || '')) })));

// ---- restaurant ----
const restoHotel = (req) => {
  userOf(req);
  return hotelOfId(payload(req).hotelId, 404);
};
const menuOf = (req, r) => {
  const sections = r.sections.map((sec) => ({ name: sec.name, categories: sec.categories.map((c) => ({ name: c.name, items: c.items.map((i) => ({
    id: i.id, name: i.name, price: i.price, quantity: 0, specifications: '-', modifiers: '-', tax: i.tax, taxId: i.taxId,
    service: i.service, serviceId: i.serviceId, availableStatus: i.available ? 'AVAILABLE' : 'NOT AVAILABLE', photos: i.photos.map((p) => url(req, p)),
  })) })) }));
  return { name: r.name, code: r.code, sections, menuSectionListId: sections };
};

router.post('/resto/list', handle((req) => ok({ payload: restoHotel(req).restaurants.map((r) => ({ name: r.name, code: r.code })) })));
router.post(['/resto/menu', '/resto/sections'], handle((req) => {
  const r = s.restaurant(restoHotel(req), payload(req).code) || s.refuse('002', 'Restaurant not found', 404);
  return ok({ payload: menuOf(req, r) });
}));
router.post('/resto/voucher', handle((req) => {
  userOf(req);
  return ok({ payload: hotelOfId(payload(req).hotelId).restoVouchers });
}));

/** The carts of a food order: payload is one cart or a list of them; v2 calls carry no token. */
const orderUser = (req, v2) => (v2 ? s.userById((body(req).session || {}).userId) || s.refuse('401', 'Please sign in', 401) : userOf(req));
const carts = (req) => [].concat(payload(req));
router.post(['/resto/order', '/resto/order-multiple'], handle((req) => {
  const { paymentId } = s.createOrders(orderUser(req, false), carts(req));
  return ok({ payload: { webview: url(req, `pay/${paymentId}`) } });
}));
router.post(['/resto/v2/order', '/resto/v2/order-multiple'], handle((req) => {
  const { paymentId, orders } = s.createOrders(orderUser(req, true), carts(req));
  return { webView: url(req, `pay/${paymentId}`), kodeOrder: orders.map((o) => o.kodeOrder) };
}));

// ---- chat and calls ----
router.post('/ip-phone', handle((req) => {
  const who = userOrHotel(req);
  const list = who.hotelId ? [who] : s.hotels;
  return ok({ payload: list.flatMap((h) => h.ipPhones.map((p) => ({ name: p.name, image: url(req, p.image) }))) });
}));

module.exports = { router, handle, ok, userOrHotel, url };
