package app.pay.card

/**
 * The notice card that a card container registers; it has no members of its own.
 */
interface NoticeCard
