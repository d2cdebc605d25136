// Stands in for the hotel's chat server (see server.js): Socket.IO events of the app's chat and
// home screens, and the staff side (a REST reply), on the stored messages of store.js.
'use strict';
const s = require('./store');

/** Who a socket payload's accessToken names: a hotel (its chat token) or a signed-in user. */
function tokenOwner(token) {
  const hotel = s.hotelByChatToken(token);
  if (hotel) return { hotel };
  try {
    return { user: s.userOfToken(token) };
  } catch (e) {
    return null;
  }
}

function attach(io) {
  const emitUnread = (socket, userId) => {
    const n = s.unreadCount(userId, socket.data.hotelId);
    socket.emit(`chat.unread.${userId}`, { totalUnread: n, result: String(n) });
  };

  io.on('connection', (socket) => {
    /** Runs a handler when the payload is an object with a token the server knows. */
    const on = (event, fn) => socket.on(event, (data) => {
      try {
        const d = typeof data === 'string' ? JSON.parse(data) : data || {};
        const owner = tokenOwner(d.accessToken);
        if (!owner) return console.log(`chat: ${event} refused, unknown accessToken`);
        if (owner.hotel && !socket.data.hotelId) socket.data.hotelId = owner.hotel.hotelId;
        fn(d, owner);
      } catch (e) {
        console.log(`chat: ${event} failed: ${e.message}`);
      }
    });

    // joinRoom with a hotelCode joins; without one (the leave before a disconnect, or the home screen) it only names the user.
    on('joinRoom', (d) => {
      if (s.blank(d.room)) return;
      socket.data.userId = String(d.room);
      socket.data.sender = d.sender;
      if (s.hotelById(d.hotelCode)) socket.data.hotelId = String(d.hotelCode);
      if (d.hotelCode !== undefined) console.log(`chat: ${d.room} joins ${d.hotelCode}`);
      socket.join(`user:${d.room}`);
    });

    on('chat.unread', (d) => emitUnread(socket, String(d.userId)));

    on('chat.history', (d) => {
      const userId = String(d.userId);
      if (s.hotelById(d.hotelCode)) socket.data.hotelId = String(d.hotelCode);
      if (!socket.data.hotelId) return;
      socket.data.userId = userId;
      socket.join(`user:${userId}`);
      const list = s.chatOf(userId, socket.data.hotelId);
      const limit = s.toInt(d.limit, 20);
      const page = s.toInt(d.pageNumber, 0);
      const rows = list.slice(Math.max(0, list.length - limit * (page + 1)), list.length - limit * page);
      list.forEach((m) => { m.read = true; });
      socket.emit(`chat.history.${userId}`, {
        chatHistory: rows.map((m) => ({ username: m.sender, message: m.content, tipe: m.tipe, cdate: m.dtm })),
      });
    });

    on('sendmessage', (d) => {
      const userId = String(d.room || socket.data.userId);
      const hotelId = socket.data.hotelId;
      if (!hotelId || s.blank(d.content)) return;
      const msg = s.addMessage(userId, hotelId, d.sender || socket.data.sender || 'Guest', d.content, d.tipe, false);
      console.log(`chat ${hotelId} <- ${userId}: ${msg.content}`);
      io.to(`user:${userId}`).emit(`message.${userId}`, { sender: msg.sender, content: msg.content, tipe: msg.tipe, dtm: msg.dtm });
    });
  });

  /** The hotel staff's answer, stored and pushed to the user's open sockets. */
  return function staffReply({ userId, hotelId, content, tipe }) {
    const hotel = s.hotelById(hotelId) || s.refuse('002', 'Unknown hotel', 404);
    if (!s.userById(userId)) s.refuse('002', 'Unknown user', 404);
    if (s.blank(content)) s.refuse('002', 'content is required', 400);
    const msg = s.addMessage(String(userId), hotel.hotelId, hotel.hotelName, content, tipe, true);
    io.to(`user:${userId}`).emit(`message.${userId}`, { sender: msg.sender, content: msg.content, tipe: msg.tipe, dtm: msg.dtm });
    return msg;
  };
}

module.exports = { attach };
